/*
 * Decides the Pro status by scanning the store's current purchases for one subscription product.
 * The first match is reported through reportPurchase with the tracker, and the callback gets true.
 * With no match, the decision goes to checkWithoutSubscribe. initialize supplies the product id
 * and setTracker the tracker; both fields stay null until those calls run.
 */
package dd.solverio.billing;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;

import java.util.Date;

import billing.PlayStore;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.util.WmLogger;
import dd.solverio.event.BillingEvent;

/**
 * The Pro subscription through Google Play: paid when the store holds the subscription product,
 * otherwise when a promotion or the server's purchase record says so.
 */
public class DefaultBillingStore extends BaseBillingStore {

    /**
     * Null until setTracker runs; checkPurchase passes it to reportPurchase as it stands.
     */
    private Tracker tracker;
    private String productId;

    @Override
    public void initialize(FragmentActivity activity, String productId) {
        this.productId = productId;
    }

    @Override
    protected void verifyOrder(String orderId, BillingFactory.CheckCallback callback) {
        callback.onResult(PlayStore.isValid(orderId));
    }

    @Override
    public void checkPurchase(BillingFactory.CheckCallback callback) {
        // A null productId, as before initialize or after initialize(null), falls back to the
        // app's product type; the match below is an exact, case-sensitive equals.
        String subscription = productId != null ? productId : SolveRioApp2.getProductType();
        for (PlayStore.Purchase purchase : PlayStore.queryPurchases()) {
            if (purchase.productId.equals(subscription)) {
                WmLogger.i(WmLogger.TAG.BILLING, "[DBS] subscribed : " + purchase.orderId);
                // Reported as a valid auto-renewing subscription, with the product id in both name
                // slots and the purchase time in milliseconds turned into a Date.
                reportPurchase(tracker, purchase.orderId, BillingFactory.BillingType.SUBSCRIBE_AUTO_RENUWING,
                        BillingFactory.Status.VALID, 0, purchase.productId, purchase.productId,
                        purchase.token, new Date(purchase.time));
                callback.onResult(true);
                // Only the first matching purchase is reported; later ones are not looked at.
                return;
            }
        }
        // Reached on no match, including when queryPurchases returns an empty list.
        checkWithoutSubscribe(callback);
    }

    @Override
    public void purchase(Activity activity, String productId) {
        // Each call posts exactly one of the two bus events: OnProductPurchased for the requested
        // id on true, the cancel event on false.
        if (PlayStore.purchase(activity, productId)) {
            SolveRioApp2.getBus().post(new BillingEvent.OnProductPurchased(productId));
        } else {
            SolveRioApp2.getBus().post(new BillingEvent.OnProductPurchaseCancel());
        }
    }

    @Override
    public void clearPurchases(Tracker tracker) {
        PlayStore.clear();
        // The saved subscription token is cleared together with the store's purchases.
        WatchSettings.setSubscriptionPurchaseToken(null);
    }

    @Override
    public boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns false for every request, so the caller must treat each activity result as not
        // handled here.
        return false;
    }

    @Override
    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }
}
