/*
 * Process-wide singleton that holds the app's ads switch and ad bookkeeping, and AdController
 * reads getAdsEnabled() before it shows any banner or interstitial. The instance is created
 * eagerly when the class loads, so getInstance() never returns null. release() empties the three
 * collections, sets them to null and logs any error instead of throwing it.
 */
package dd.solverio.ads;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.NativeAdsManager;

import dd.solverio.SolveRioApp2;

import java.util.ArrayList;

public final class AdCheckManager {

    private static AdCheckManager instance = new AdCheckManager();

    /**
     * Starts false, so banners and interstitials stay hidden until setAdsEnabled(true) is called,
     * but loading an interstitial does not check this flag.
     */
    private boolean adsEnabled = false;

    public enum AdState {
        NOT_INITIALIZED,
        AVAILABLE,
        NOT_AVAILABLE
    }

    private AdState adState = AdState.NOT_INITIALIZED;
    private NativeAdsManager nativeAds = null;
    private NativeAdsManager nativeAdsBackup = null;

    private Context context;
    private ArrayList<Object> pendingObjects = new ArrayList<Object>();
    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
    private LongSparseArray<ArrayList<Object>> objectsByKey = new LongSparseArray<ArrayList<Object>>();
    private final Object lock = new Object();

    public static AdCheckManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * After this runs the three collection fields are null, so any later reader has to null-check
     * them the way this method does.
     */
    public void release() {
        try {
            if (pendingObjects != null && pendingObjects.size() > 0)
                pendingObjects.clear();
            pendingObjects = null;
            if (pendingTasks != null && pendingTasks.size() > 0)
                pendingTasks.clear();
            pendingTasks = null;
            if (objectsByKey != null && objectsByKey.size() > 0)
                objectsByKey.clear();
            objectsByKey = null;
        } catch (Exception e) {
            logError(e);
        }
    }

    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    public boolean getAdsEnabled() {
        return adsEnabled;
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
