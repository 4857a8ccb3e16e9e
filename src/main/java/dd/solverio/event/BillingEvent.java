/*
 * Groups billing message types as static nested classes: two carry one value set at construction
 * (a SKU string or a boolean flag) and two are empty, told apart only by their class.
 */
package dd.solverio.event;

public class BillingEvent {
    public static class OnProductPurchased {
        private String sku;

        public OnProductPurchased(String sku) {
            this.sku = sku;
        }

        public String getSku() {
            return sku;
        }
    }

    public static class OnProductPurchaseCancel {

    }

    public static class OnBillingCheckDone {
        private boolean isBilling;

        public OnBillingCheckDone(boolean isBilling) {
            this.isBilling = isBilling;
        }

        public boolean isBilling() {
            return isBilling;
        }
    }

    public static class OnPurchaseHistoryRestored {

    }
}
