// Stand-in for Google Play's in-app billing service (not available here): it sells nothing,
// so every account is unpaid. Only a test's own call can give an account a purchase.
package billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {

    public static final class Purchase {
        public final String orderId;
        public final String productId;
        public final String token;
        public final long time;

        Purchase(String orderId, String productId, String token, long time) {
            this.orderId = orderId;
            this.productId = productId;
            this.token = token;
            this.time = time;
        }
    }

    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private PlayStore() {
    }

    public static synchronized List<Purchase> queryPurchases() {
        return new ArrayList<>(owned.values());
    }

    public static synchronized boolean isValid(String orderId) {
        return owned.containsKey(orderId);
    }

    /**
     * The purchase screen: nothing can be bought here, so the buyer backs out, unless the account
     * already owns the product, which the store answers as owned.
     */
    public static synchronized boolean purchase(Activity activity, String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.productId.equals(productId)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void clear() {
        owned.clear();
    }

    /** For tests only: the store reports this purchase as owned. */
    public static synchronized void setOwnedForTest(String orderId, String productId, String token) {
        owned.put(orderId, new Purchase(orderId, productId, token, System.currentTimeMillis()));
    }
}
