// Stand-in for Google Analytics' e-commerce product (see GoogleAnalytics).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields always use product index 1 here.
 */
public class Product {
    public final Map<String, String> fields = new HashMap<>();

    public Product setId(String id) {
        fields.put("&pr1id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("&pr1nm", name);
        return this;
    }
}
