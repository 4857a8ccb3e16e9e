/*
 * Sets up the process-wide state the rest of the app reads. In attachBaseContext it keeps a weak
 * reference to the base context and registers a callback that tracks the latest created or resumed
 * activity. In onCreate it starts, in order, crash reporting, Flurry, Firebase, the shared context
 * holders, Realm, the analytics trackers, the Picasso singleton and a wear-device error listener.
 * The static helpers then answer identity, signing-key, version, price and refresh queries for
 * other classes, mostly through AppContextHolder's context. Stats depends on the trackers built
 * here and on AppContextHolder already holding this Application.
 */
package dd.solverio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.util.Base64;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import wear.device.error.report.WearDeviceDetector;
import wear.device.error.report.WearDeviceInfo;
import util.AppInitializer;
import dd.solverio.ads.AdCheckManager;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.ContextProvider;
import dd.solverio.common.DeviceIds;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.realm.DataRealmModules;
import dd.solverio.ui.InitalizeManager;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.concurrency.PriorityThreadPoolExecutor;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;

public class SolveRioApp extends android.support.multidex.MultiDexApplication {
    /**
     * Weak references, so holding the base context or the last activity never keeps it from being
     * collected; anything reading them must expect get() to return null.
     */
    private static WeakReference<Context> appContext;
    /**
     * Replaced on every onActivityCreated and onActivityResumed by the callback registered in
     * attachBaseContext, so it points at the activity most recently created or brought to the
     * foreground.
     */
    private static WeakReference<Activity> currentActivity;

    /**
     * Lifecycle callback that only writes debug log lines on creation and destruction; the other
     * five hooks do nothing. It is used twice: as a plain logger registered at the end of
     * onCreate, and as the base of the anonymous activity tracker in attachBaseContext.
     */
    class ActivityLogger  implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle bundle) {
            WmLogger.d(WmLogger.TAG.UI, "[WA] onActivityCreated : " + activity.getLocalClassName());
        }
        @Override public void onActivityResumed(Activity activity) {
        }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
        @Override public void onActivityDestroyed(Activity activity) {
            WmLogger.d(WmLogger.TAG.UI, "[WA] onActivityDestroyed : " + activity.getLocalClassName());
        }
        @Override public void onActivityStarted(Activity activity) {
        }
        @Override public void onActivityStopped(Activity activity) {
        }
        @Override public void onActivityPaused(Activity activity) {
        }
    }

    /**
     * Both constants alias the same action string from SolveRioApp2, so comparing an intent action
     * against either gives the same result.
     */
    public static final String DEEP_LINK_ACTION = SolveRioApp2.ACTION_APP_LINK;
    public static final String ACTION_SOLVERIO = SolveRioApp2.ACTION_APP_LINK;

    private static String lastDataLoadTimeKey = "app_prefLastDataLoadTime";
    private static String firstInstallKey = "app_prefFirstInstallation";
    public GoogleAnalytics analytics;

    public Tracker primaryTracker;
    public Tracker secondaryTracker;

    /**
     * Null until initTrackers runs, and stays null if initTrackers threw before creating it; Stats
     * checks for null before sending.
     */
    public Tracker getPrimaryTracker() {
        return primaryTracker;
    }

    public Tracker getSecondaryTracker() {
        return secondaryTracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        setAppContext(base);
        // The anonymous subclass overrides onActivityCreated, so this registration records the
        // current activity instead of logging it. Registering here, before onCreate, means the
        // first activity is also recorded.
        registerActivityLifecycleCallbacks(new ActivityLogger() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrentActivity(activity);
            }

            @Override public void onActivityResumed(Activity activity) {
                setCurrentActivity(activity);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Crash and event reporting is started before the other setup steps, so failures in those
        // later steps can be reported. The executor gets availableProcessors() + 1 as its thread
        // count, e.g. 5 on a four-core device.
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics(), new CrashlyticsNdk(), new Answers())
                .threadPoolExecutor(PriorityThreadPoolExecutor.create(Runtime.getRuntime().availableProcessors() + 1))
                .build());

        // Flurry starts with its own logging switched off, and its session-started listener does
        // nothing.
        FlurryAgent.Builder flurryAgentBuilder = new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                    }
                });

        flurryAgentBuilder.build(this, "YOUR_FLURRY_API_KEY");
        FirebaseApp.initializeApp(this);

        // This must run before any Stats call, because Stats casts
        // AppContextHolder.getApplication() to SolveRioApp to reach the tracker.
        AppContextHolder.init(this);
        ContextProvider.intialize(this);

        AppInitializer.getInstance().init(this);
        AdCheckManager.getInstance().setContext(this);
        SolveRioApp2.getBus().register(this);


        // Initialize Realm
        Realm.init(this);
        // Realm.init above must run before this builder is created. With schema version 2 and
        // deleteRealmIfMigrationNeeded, Realm deletes the stored file instead of migrating when
        // the models in DataRealmModules no longer match it, so a schema change drops all local
        // Realm data.
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.name("solverio.realm").schemaVersion(2).deleteRealmIfMigrationNeeded().modules(new DataRealmModules());
        RealmConfiguration configuration = builder.build();
        Realm.setDefaultConfiguration(configuration);

        // The first-install flag is written only once. commit() stores it synchronously, so later
        // launches read true and skip the write.
        if (!(SolveRioApp2.getPreferences().getBoolean(firstInstallKey, false)))

        {
            SolveRioApp2.getPreferences().edit().putBoolean(firstInstallKey, true).commit();

        }

        initTrackers();

        InitalizeManager.getInstance()

                .setInitialized(false);
        initPicasso();

        // The listener copies the failing device's model, product, fingerprint and manufacturer
        // into Crashlytics keys before logging the throwable, so the non-fatal report carries
        // them. A null deviceInfo is ignored, and any exception inside is swallowed so that it
        // never propagates out of the listener.
        WearDeviceDetector.getInstance(this)

                .setListener(new WearDeviceDetector.WearDeviceListener() {
                    @Override
                    public void onWearDeviceError(WearDeviceInfo deviceInfo, String message) {
                        if (deviceInfo == null) {
                            return;
                        }
                        try {
                            Crashlytics.setString("WearModel", deviceInfo.getModel());
                            Crashlytics.setString("WearProduct", deviceInfo.getProduct());
                            Crashlytics.setString("WearFingerprint", deviceInfo.getFingerprint());
                            Crashlytics.setString("WearMeanufacturer", deviceInfo.getManufacturer());
                            if (org.apache.commons.lang3.StringUtils.isNotEmpty(message)) {
                                Crashlytics.log(message);
                            }
                            Crashlytics.logException(deviceInfo.getThrowable());
                            WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, deviceInfo.getThrowable());
                        } catch (Exception e) {
                        }
                    }
                });

        // This second, plain ActivityLogger keeps the base behaviour and so supplies the create
        // and destroy log lines.
        registerActivityLifecycleCallbacks(new

                ActivityLogger());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so this release cannot be relied on there.
        if (AdCheckManager.getInstance() != null) {
            AdCheckManager.getInstance().release();
        }
    }

    /**
     * Builds a Picasso instance whose OkHttp 3 downloader has a 16 MiB (16,777,216-byte) disk
     * cache, then installs it as the singleton. setSingletonInstance throws if a singleton already
     * exists; that exception is caught and logged, so startup continues with the existing
     * instance.
     */
    private void initPicasso() {
        Picasso.Builder picassoBuilder = new Picasso.Builder(this);
        picassoBuilder.downloader(new OkHttp3Downloader(this, 1024 * 1024 * 16));
        Picasso picasso = picassoBuilder.build();
        try

        {
            Picasso.setSingletonInstance(picasso);
        } catch (
                Exception e) {
            WmLogger.e(WmLogger.TAG.ETC, e);
        }
    }

    /**
     * Gives both trackers the same settings and tags their hits with the account id as the user id
     * field "&uid". Hits are dispatched locally every 1800 s (30 minutes), and a session ends
     * after 1000 s of inactivity. An exception stops setup at the step where it happened and is
     * logged; any tracker not yet created stays null, which Stats tolerates.
     */
    private void initTrackers() {
        WmLogger.i(WmLogger.TAG.UI, "[WMA] initParseAndTracker");
        String account_id = SolveRioApp2.getAccountId();
        try {
            analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);
            primaryTracker = analytics.newTracker("UA-00000000-1");
            secondaryTracker = analytics.newTracker("UA-00000000-2");
            primaryTracker.setSessionTimeout(1000);
            secondaryTracker.setSessionTimeout(1000);
            primaryTracker.enableExceptionReporting(true);
            secondaryTracker.enableExceptionReporting(true);
            primaryTracker.enableAutoActivityTracking(true);
            secondaryTracker.enableAutoActivityTracking(true);

            if (primaryTracker != null) {
                primaryTracker.set("&uid", account_id);
            }
            if (secondaryTracker != null) {
                secondaryTracker.set("&uid", account_id);
            }
        } catch (Exception ex) {
            WmLogger.e(WmLogger.TAG.ETC, ex);
        }
    }

    /** The id this install uses with the backend. */
    public static String getUuid() {
        return DeviceIds.getDeviceId2();
    }

    /**
     * Guest credentials are derived values: the id is the device id from getUuid, and the password
     * is the signing-key hash from getAuthKey.
     */
    public static String getGuestId() {
        return getUuid();
    }

    public static String getGuestPassword() {
        return getAuthKey();
    }

    /**
     * Uses AppContextHolder's context, so it needs AppContextHolder.init from onCreate to have run
     * first.
     */
    public static String getAuthKey() {
        return getAuthKeyFor(AppContextHolder.getContext());
    }

    /** The key hash of the app's signing certificate: Base64 of its SHA-1, or "" when unsigned. */
    public static String getAuthKeyFor(Context context) {
        try {
            // Only the first signature is hashed. The 20-byte digest encodes to 28 characters
            // ending in one '=', and NO_WRAP keeps a line break out of the result. Any exception
            // is logged under LOGIN and also yields the empty string.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(info.signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.LOGIN, e);
            return "";
        }
    }

    /** The platform whose faces and files the backend hands this app. */
    public static String getPlatformVersion() {
        return "android";
    }

    /**
     * Returns versionCode as decimal text, e.g. 42 becomes "42". A missing package gives "", and
     * other exceptions propagate to the caller.
     */
    public static String getVersionCode() {
        Context context = AppContextHolder.getContext();
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Where the install referrer is kept, under "referrer". */
    public static SharedPreferences getReferrerPreferences(Context context) {
        return context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
    }

    /** The price a face sells for, or null for a free face or one without a price. */
    public static String getPrice(Context context, WatchFaceRealmObject watchFace) {
        // A free face short-circuits to null before its price is read, even when a price is
        // stored.
        return watchFace.isFree() ? null : getOwnedPrice(context, watchFace);
    }

    /** The price of a face the user already has, or null when it has none. */
    public static String getOwnedPrice(Context context, WatchFaceRealmObject watchFace) {
        // defaultIfEmpty maps both null and "" to null, so an empty stored price counts as no
        // price; "1.99" is returned unchanged.
        return StringUtils.defaultIfEmpty(watchFace.getPrice(), null);
    }

    public static void loadPreview(Context context, WatchFaceRealmObject watchFace, ImageView imageView, boolean thumb) {
        SolveRioApp2.loadPreviewImage(context, watchFace, imageView, thumb);
    }

    /** True once the refresh interval has passed since the home feed last moved on. */
    public static boolean needsRefresh() {
        // The timestamp comes from WatchSettings. With an interval of 60,000 ms, a timestamp
        // 90,000 ms old gives true and one 30,000 ms old gives false; an age exactly equal to the
        // interval is not yet due.
        return System.currentTimeMillis() - WatchSettings.getTimerTimestamp() > InitalizeManager.refreshIntervalMs;
    }

    private static void setAppContext(Context context) {
        appContext = new WeakReference<Context>(context);
    }

    /**
     * Package-private so the lifecycle callback can call it. Each call replaces the whole
     * reference.
     */
    static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

}
