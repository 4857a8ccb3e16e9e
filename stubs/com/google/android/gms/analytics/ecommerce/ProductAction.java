// Stand-in for Google Analytics' e-commerce product action (see GoogleAnalytics).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setter puts one measurement-protocol field, such as &ti for the transaction id.
 */
public class ProductAction {
    public static final String ACTION_CHECKOUT_OPTION = "checkout_option";

    public final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    public ProductAction setTransactionId(String id) {
        fields.put("&ti", id);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("&tr", String.valueOf(revenue));
        return this;
    }
}
