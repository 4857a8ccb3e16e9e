/*
 * Gatekeeper in front of a single AdmobAds instance: a banner or interstitial is shown only when
 * the user is not ad-free and AdCheckManager has ads enabled, while loading an interstitial checks
 * only the ad-free state. Each public method catches any exception and passes it to logError, so
 * ad failures never reach the calling screen. pause, resume and destroy pass the host's lifecycle
 * on to the banner.
 */
package dd.solverio.ads;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;

import util.AppInitializer;

public final class AdController {

    private AdmobAds admobAds = new AdmobAds();

    public void showBanner(Activity activity, int containerId) {
        try {
            // A banner that has already reported onAdLoaded is kept, so calling this again does
            // not reload it.
            if (!AppInitializer.getInstance().isAdFree() && AdCheckManager.getInstance().getAdsEnabled() &&
                    admobAds != null && !admobAds.isBannerLoaded()) {
                admobAds.showBanner(activity, containerId);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public void loadInterstitial(Context context) {
        try {
            if (!AppInitializer.getInstance().isAdFree() && admobAds != null) {
                // The unit id comes from string resources, and each call replaces any interstitial
                // that was loaded but not yet shown.
                admobAds.loadInterstitial(context, context.getString(R.string.ads_admob_unit_id_interstitial));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * When either gate fails, this method does not run showTask.
     */
    public void showInterstitial(Activity activity, Runnable showTask) {
        try {
            if (!AppInitializer.getInstance().isAdFree() &&
                    AdCheckManager.getInstance().getAdsEnabled() && admobAds != null) {
                admobAds.showInterstitial(activity, showTask);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public void init() {
        try {
            if (admobAds != null) {
                admobAds.init();
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public void pause() {
        try {
            if (admobAds != null) {
                admobAds.pauseBanner();
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public void resume() {
        try {
            if (admobAds != null) {
                admobAds.resumeBanner();
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public void destroy() {
        try {
            if (admobAds != null) {
                admobAds.destroyBanner();
            }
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
}
