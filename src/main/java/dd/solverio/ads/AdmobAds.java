/*
 * Owns at most one AdMob banner view and one interstitial at a time. showBanner tears down any
 * previous banner, builds a smart banner inside the given container and lets the load callbacks
 * set bannerLoaded and show or hide that container. loadInterstitial creates and requests a new
 * interstitial, and showInterstitial displays it if it has loaded, running the caller's task once
 * the ad is closed, or at once when no ad is ready.
 */
package dd.solverio.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;

import util.CountdownTimer;

public final class AdmobAds {

    private AdView bannerView;
    private InterstitialAd interstitialAd;
    private boolean bannerLoaded = false;

    public void init() {
    }

    public void showBanner(final Activity activity, final int containerId) {
        try {
            // The old view is detached before it is destroyed so the container does not keep a
            // dead banner.
            if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            // destroyBanner also clears the old listener, so late callbacks from the previous
            // banner cannot change bannerLoaded or hide the container.
            destroyBanner();
            bannerView = new AdView(activity);
            bannerView.setAdSize(AdSize.SMART_BANNER);
            bannerView.setAdUnitId(activity.getString(R.string.ads_admob_unit_id_banner));

            // If no view has containerId, addView throws, and the catch below logs it, leaving the
            // new AdView unattached.
            final ViewGroup container = (ViewGroup) activity.findViewById(containerId);
            container.addView(bannerView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            bannerView.loadAd(adRequest);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        bannerLoaded = true;
                        // Shows the container again if an earlier failed load had hidden it.
                        if (container != null && container.getVisibility() != View.VISIBLE) {
                            container.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    bannerLoaded = false;
                    if (container != null) {
                        // Hiding the container on failure keeps an empty ad slot from taking up
                        // space.
                        container.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            logError(e);
        }
    }

    public void showInterstitial(final Activity activity, final Runnable showTask) {
        try {
            final CountdownTimer countDownTimer = new CountdownTimer(10000L, 100L) {
                // Makes the task run at most once per timer, on the first tick where the activity
                // still exists; if every tick sees a destroyed activity, the task never runs,
                // because onFinish does nothing.
                private boolean taskDone = false;

                @Override
                public void onTick(long l) {
                    if (!taskDone && activity != null && !activity.isDestroyed()) {
                        taskDone = true;
                        showTask.run();
                        pauseBanner();
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            // If the interstitial is null or not yet loaded, no ad is shown and the task runs
            // immediately instead.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                AdListener mAdListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        // The timer starts only when the user closes the ad, so the task follows
                        // the dismissal rather than the show call.
                        countDownTimer.start();
                    }
                };
                interstitialAd.setAdListener(mAdListener);
                interstitialAd.show();
            } else {
                showTask.run();

            }
        } catch (Exception e) {
            logError(e);
        }

    }

    public void pauseBanner() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    public void resumeBanner() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    public void destroyBanner() {
        if (bannerView != null) {
            bannerView.setAdListener(null);
            bannerView.destroy();
            bannerView = null;

            // Resetting the flag lets AdController.showBanner build a fresh banner on its next
            // call.
            bannerLoaded = false;
        }
    }

    public boolean isBannerLoaded() {
        return bannerLoaded;
    }

    private void requestInterstitial() {
        try {
            AdRequest ad = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            // Precondition: interstitialAd is already set, and loadInterstitial assigns it just
            // before calling here.
            interstitialAd.loadAd(ad);
        } catch (Exception e) {
            logError(e);
        }
    }

    private void logError(Exception e) {
        try {
            if (SolveRioApp2.DEBUG) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
            }
        } catch (Exception ignore) {
        }
    }

    public void loadInterstitial(final Context context, String unitId) {
        try {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(unitId);
            requestInterstitial();
        } catch (Exception e) {
            logError(e);
        }
    }
}
