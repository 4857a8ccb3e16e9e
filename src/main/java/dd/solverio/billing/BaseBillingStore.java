/*
 * Base for billing stores that decides whether the user has paid, while subclasses supply
 * store-specific setup, the purchase flow, order verification and checkPurchase. checkSubscribed
 * first looks at the local Realm record for a watch face, treating a free tag or an installed
 * companion package as paid, and otherwise defers to checkPurchase. checkWithoutSubscribe and its
 * ForInit variant ask PromotionManager first and then check the purchase record held by ApiStore.
 * The ForInit path also re-verifies that order through verifyOrder and reports failed orders as
 * INVALID. Answers travel through BillingFactory.CheckCallback, and reportPurchase and
 * reportOrderStatus push purchase state to analytics and the server.
 */
package dd.solverio.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.login.LoginManager;
import dd.solverio.store.ApiStore;
import dd.solverio.ui.PromotionManager;

import io.realm.Realm;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBillingStore {
    public BaseBillingStore() {
    }

    public abstract void initialize(FragmentActivity activity, String productId);

    /**
     * remoteSubscribe calls this on the ForInit path with the server's orderId, and its callback
     * result becomes the final answer; a false result also triggers an INVALID report.
     */
    protected abstract void verifyOrder(String orderId, BillingFactory.CheckCallback callback);

    public abstract void checkPurchase(BillingFactory.CheckCallback callback);

    public abstract boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void setTracker(Tracker tracker);

    public abstract void purchase(Activity activity, String productId);

    public abstract void clearPurchases(Tracker tracker);

    /**
     * Lookup order is free tag, then installed companion package, then checkPurchase, and the
     * first match answers and skips the later steps.
     */
    public void checkSubscribed(final Context context, final String projectName, final BillingFactory.CheckCallback callback) {

        try {
            WmLogger.i(WmLogger.TAG.BILLING, "[BBS] checkSubscribedAsync()");
        } catch (Exception ignore) {
        }

        // A null projectName skips both local checks and goes straight to checkPurchase.
        if (projectName != null) {
            // The early returns sit inside the try, so the finally closes the Realm only after the
            // callback has returned.
            Realm realm = Realm.getDefaultInstance();

            try {
                WatchFaceRealmObject watchFace = realm.where(WatchFaceRealmObject.class)
                        .equalTo("projectName", projectName).findFirst();
                // An invalid or unloaded record is treated like a missing one, and both local
                // checks are skipped.
                if (watchFace != null && watchFace.isValid() && watchFace.isLoaded()) {
                    try {
                        WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                                "[APPLY] BaseBillingStore checkSubscribedAsync() - getTags : " +
                                        watchFace.getTags());
                    } catch (Exception ignore) {
                    }
                    // A free tag answers paid at once, even when no companion app is installed.
                    if (watchFace.getTags().contains("free")) {
                        callback.onResult(true);
                        return;
                    }


                    // the watch face counts as owned when its companion app is installed
                    String pkgName = "";
                    // Example: with no stored Android package, projectName "Orbit" gives
                    // "dd.watchdesigner.orbit", while "infracto" in any letter case maps to
                    // "dd.watchdesigner" itself.
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(watchFace.getPackageNameAndroid())) {
                        pkgName = watchFace.getPackageNameAndroid();
                    } else {
                        if (projectName.equalsIgnoreCase("infracto")) {
                            pkgName = "dd.watchdesigner";
                        } else {
                            pkgName = "dd.watchdesigner" + "." + projectName.toLowerCase();
                        }
                    }

                    Intent s = new Intent();
                    s.setPackage(pkgName);
                    PackageManager packageManager = context.getPackageManager();

                    // The intent names only a package, so any service it resolves to counts; a
                    // null or empty list means no companion was found, and the flow falls through.
                    List<ResolveInfo> resInfoList = packageManager.queryIntentServices(s, 0);
                    if (resInfoList != null && resInfoList.size() > 0) {
                        callback.onResult(true);
                        return;
                    }


                }

            } finally {
                realm.close();
            }

        }

        // Reached when projectName is null, no valid record exists, or neither local check
        // matched.
        checkPurchase(callback);
    }

    /**
     * Nothing at all is reported when checkSign is null or empty. The analytics hit is sent only
     * when there is a tracker, but the token is stored and the server update is sent either way,
     * and the server's answer is ignored.
     */
    static void reportPurchase(final Tracker tracker, final String orderId,
                               final BillingFactory.BillingType type,
                               final BillingFactory.Status status, final double totalRevenue,
                               final String productId, final String productName, String checkSign,
                               Date date) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(checkSign)) {
            return;
        }

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .setProductAction(new ProductAction(ProductAction.ACTION_CHECKOUT_OPTION)
                                .setTransactionId(orderId)
                                .setTransactionRevenue(totalRevenue)
                ).addProduct(new Product()
                                .setId(productId)
                                .setName(productName)
                );
        if (tracker != null) {
            tracker.send(builder.build());
        }

        // The token is saved locally before the upload, so it is kept even if the server call
        // fails.
        dd.solverio.WatchSettings.setSubscriptionPurchaseToken(checkSign);
        ApiStore.getInstance().setPurchaseInfo2(productId, type, orderId, checkSign, status, date,
                new ApiStore.ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    /**
     * Sends only the order id, product and status, with type, token and date passed as null;
     * remoteSubscribe uses it to mark orders that fail verification as INVALID.
     */
    static void reportOrderStatus(final String orderId,
                                  final BillingFactory.Status status, final String productId) {
        ApiStore.getInstance().setPurchaseInfo2(productId, null, orderId, null, status, null,
                new ApiStore.ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    /**
     * Same as checkWithoutSubscribe, except that a valid server record is verified again with
     * verifyOrder before answering.
     */
    protected void checkWithoutSubscribeForInit(final BillingFactory.CheckCallback callback) {
        WmLogger.i(WmLogger.TAG.BILLING, "[BBS] checkWithoutSubscribeAsyncForInit");
        checkPromotion(new BillingFactory.CheckCallback() {
            @Override
            public void onResult(final boolean promotionPaid) {
                if (promotionPaid) {
                    callback.onResult(true);
                } else {
                    remoteSubscribe(callback, true);
                }
            }

            @Override
            public void onError(final BillingFactory.BillingException err) {
                // A failed promotion lookup is treated as no promotion and falls through to the
                // server record.
                remoteSubscribe(callback, true);
            }
        });
    }

    /**
     * Answers paid when a promotion succeeds; otherwise it accepts a VALID server record whose
     * itemType is a paid BillingType.
     */
    protected void checkWithoutSubscribe(final BillingFactory.CheckCallback callback) {
        WmLogger.i(WmLogger.TAG.BILLING, "[BBS] checkWithoutSubscribeAsync()");
        checkPromotion(new BillingFactory.CheckCallback() {
            @Override
            public void onResult(final boolean promotionPaid) {
                if (promotionPaid) {
                    callback.onResult(true);
                } else {
                    remoteSubscribe(callback, false);
                }
            }

            @Override
            public void onError(final BillingFactory.BillingException err) {
                remoteSubscribe(callback, false);
            }
        });
    }

    private void checkPromotion(final BillingFactory.CheckCallback callback) {
        WmLogger.i(WmLogger.TAG.BILLING, "[BBS] checkPromotion");
        // Without a login no promotion lookup is made, and the answer is false.
        if (!LoginManager.getInstance().isLoggedIn()) {
            WmLogger.w(WmLogger.TAG.BILLING, "[BBS] checkPromotion no login");
            callback.onResult(false);
            return;
        }

        PromotionManager.checkPromotion(PromotionManager.getRegisteredPromotionCode(),
                new PromotionManager.PromotionCallback() {
                    @Override
                    public void done(PromotionManager.ResultStatus resultStatus, String accountId, Date endDate) {
                        WmLogger.w(WmLogger.TAG.BILLING,
                                "[BBS] checkPromotion checkUserAsync " + resultStatus + " / " +
                                        accountId + " / " + endDate);
                        // SUCCESS is the only status that counts as paid; any other resultStatus
                        // gives false.
                        if (resultStatus == PromotionManager.ResultStatus.SUCCESS) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void failed(Exception e) {
                        if (e != null) {
                            WmLogger.e(WmLogger.TAG.BILLING, e);
                            Crashlytics.getInstance();
                            Crashlytics.logException(e);
                        }
                        // On a lookup error the locally stored promotion end date decides: an end
                        // date one day ahead gives true, while an end time of 0 or a date already
                        // passed gives false.
                        Long endTime = PromotionManager.getPromotionEndDate().getTime();
                        if (endTime > 0 && System.currentTimeMillis() < endTime) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * isCheckVerifyAndUpdate chooses between trusting a paid itemType directly (false) and
     * verifying the order again with verifyOrder (true).
     */
    private void remoteSubscribe(final BillingFactory.CheckCallback callback,
                                 final boolean isCheckVerifyAndUpdate) {
        WmLogger.i(WmLogger.TAG.BILLING,
                "[BBS] remoteSubscribeAsync / isCheckVerifyAndUpdate : " + isCheckVerifyAndUpdate);
        ApiStore.getInstance().getPurchaseInfo2(new ApiStore.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    WmLogger.i(WmLogger.TAG.BILLING,
                            "[BBS] remoteSubscribeAsync result : " + result.toString());
                    WmLogger.i(WmLogger.TAG.BILLING, "[BBS] remoteSubscribeAsync getProductType : " +
                            dd.solverio.SolveRioApp2.getProductType());
                    try {
                        // Both fields must match exactly, letter case included: productType must
                        // equal SolveRioApp2.getProductType() and orderStatus must be "VALID", the
                        // name of Status.VALID; a missing key makes getString throw JSONException.
                        if (!org.apache.commons.lang3.StringUtils.equals(dd.solverio.SolveRioApp2.getProductType(),
                                result.getString("productType")) ||
                                !org.apache.commons.lang3.StringUtils.equals(BillingFactory.Status.VALID.name(),
                                        result.getString("orderStatus"))) {
                            callback.onResult(false);
                        } else {
                            // fromName returns null for any name that matches no constant, and
                            // isPaid is true for every type except FREE, PROMOTION included.
                            final BillingFactory.BillingType type = BillingFactory.BillingType
                                    .fromName(result.getString("itemType"));
                            if (!isCheckVerifyAndUpdate) {
                                if (type != null && type.isPaid()) {
                                    callback.onResult(true);
                                }
                            } else {
                                final String orderId = result.getString("orderId");
                                final String itemId = result.getString("itemId");
                                WmLogger.i(WmLogger.TAG.BILLING,
                                        "[BBS] remoteSubscribeAsync orderId : " + orderId +
                                                " / itemId : " + itemId);
                                verifyOrder(result.getString("orderId"),
                                        new BillingFactory.CheckCallback() {
                                            @Override
                                            public void onResult(final boolean verifyCheck) {
                                                WmLogger.i(WmLogger.TAG.BILLING,
                                                        "[BBS] remoteSubscribeAsync checkVerify : " +
                                                                verifyCheck);
                                                // The caller is answered first, and only afterwards
                                                // is a failed verification reported to the server as
                                                // INVALID, with itemId used as the product id.
                                                callback.onResult(verifyCheck);
                                                if (!verifyCheck) {
                                                    reportOrderStatus(orderId,
                                                            BillingFactory.Status.INVALID, itemId);
                                                }
                                            }

                                            @Override
                                            public void onError(
                                                    final BillingFactory.BillingException err) {
                                                WmLogger.e(WmLogger.TAG.BILLING, err);
                                                Crashlytics.getInstance();
                                                Crashlytics.logException(err);
                                            }
                                        });
                            }
                        }
                    } catch (JSONException e) {
                        WmLogger.e(WmLogger.TAG.BILLING, e);
                    }
                } else {
                    // A null body means there is no stored purchase and is reported as unpaid.
                    callback.onResult(false);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                WmLogger.e(WmLogger.TAG.BILLING, e);
                // Network or server failures reach the caller as a BillingException with error
                // code -1 that wraps the original throwable.
                callback.onError(new BillingFactory.BillingException(e));
            }
        });
    }

}
