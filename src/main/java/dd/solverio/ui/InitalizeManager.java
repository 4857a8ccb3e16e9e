/*
 * Decides at startup whether app data must be reloaded, and runs the chain of calls that reloads
 * it. loadDataIfNeeded acts only on first run or after a language change. It first marks the app
 * initialized, which also starts an asynchronous time zone lookup. It then checks login, fetches
 * the config, and refreshes the data store when the data version rose, the refresh interval passed
 * or the locale changed. Both failure paths still trigger a full data refresh. All saved state
 * lives in shared preferences under the four keys below.
 */
package dd.solverio.ui;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;

import dd.solverio.SolveRioApp;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.billing.BillingFactory;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.ConfigManager;
import dd.solverio.common.util.WmLogger;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.login.LoginManager;
import dd.solverio.store.ApiStore;
import dd.solverio.store.DataStore;
import dd.solverio.store.RemoteStoreManager;

import java.util.Locale;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitalizeManager
{
    private static String lastDataLoadTimeKey = "app_prefLastDataLoadTime";
    private static String savedDataVersionKey = "prefSavedDataVersion";
    private static String appInitKey = "prefAppInit";
    private static String savedLangKey = "prefSavedLang";

    /**
     * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
     */
    public static long refreshIntervalMs = 3 * 60 * 60 * 1000;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static InitalizeManager instance = new InitalizeManager();

    public static InitalizeManager getInstance()
    {
        return instance;
    }

    /**
     * commit writes synchronously, so the flag is saved before the time zone request is made.
     */
    public void setInitialized(boolean finished)
    {
        SolveRioApp2.getPreferences().edit().putBoolean(appInitKey, finished).commit();
        fetchTimeZone();
    }

    private boolean isAppInitialized()
    {
        return SolveRioApp2.getPreferences().getBoolean(appInitKey, false);
    }

    /**
     * This has a side effect: on a mismatch it stores the current language, so the same change is
     * reported only once.
     */
    private boolean hasLanguageChanged()
    {
        String savedLang = SolveRioApp2.getPreferences().getString(savedLangKey, null);
        String currentLang = SolveRioApp2.getLanguage();

        if (!StringUtils.equals(savedLang, currentLang))
        {
            SolveRioApp2.getPreferences().edit().putString(savedLangKey, currentLang).commit();
            return true;
        }

        return false;
    }

    /**
     * Because the method is synchronized and the flag is set before any network call, a second
     * caller sees the app as already initialized and does not start the chain again.
     */
    public synchronized void loadDataIfNeeded()
    {
        WmLogger.i(WmLogger.TAG.ETC, "[IM] loadTaskIfNeed : " + isAppInitialized());

        // Because of the short-circuit, hasLanguageChanged runs, and records the language, only
        // when the app is already initialized.
        if (!isAppInitialized() || hasLanguageChanged())
        {
            setInitialized(true);

            LoginManager.getInstance().checkLogin(new ApiStore.ApiCallback<Void>()
            {
                @Override
                public void onSuccess(Void aVoid)
                {
                    ApiStore.getInstance().getConfig2(new ApiStore.ApiCallback<JSONObject>()
                    {
                        @Override
                        public void onSuccess(JSONObject jsonObject)
                        {
                            ConfigManager.getInstance().updateConfig(jsonObject);
                            // s is the server's data version. It is compared with the last stored
                            // version, which is 0 when none was saved.
                            int s = ConfigManager.getInstance().getInt("dataVersion");
                            int savedVersion = SolveRioApp2.getPreferences().getInt(savedDataVersionKey, 0);

                            long now = System.currentTimeMillis();
                            long lastLoad = SolveRioApp2.getPreferences().getLong(lastDataLoadTimeKey, 0);

                            // A refresh happens when any one condition holds. For example, the
                            // saved version is 5 and the server's is 6. Or the last load is 0
                            // (never), so now − 0 exceeds 10,800,000 ms. Or the stored previous
                            // locale differs from the device language.
                            if (savedVersion < s || (now - lastLoad) > refreshIntervalMs || !WatchSettings.getPreviousLocale().equals(Locale.getDefault().getLanguage()))
                            {
                                // The timestamp and version are saved only when a refresh is
                                // triggered, so the interval counts from the last refresh.
                                SolveRioApp2.getPreferences().edit().putLong(lastDataLoadTimeKey, now).putInt(savedDataVersionKey, s).commit();
                                DataStore.getInstance().refreshData(new DataStoreEvent.AllRefreshData(true));
                            }

                            WatchSettings.setPreviousLocale(SolveRioApp2.getLanguage());

                            ApiStore.getInstance().sendDeviceInfo(AppContextHolder.getContext());

                            String token = FirebaseInstanceId.getInstance().getToken();
                            if (StringUtils.isNotEmpty(token))
                                ApiStore.getInstance().registerPushToken(token);
                        }

                        @Override
                        public void onFailed(Throwable t)
                        {
                            WmLogger.e(WmLogger.TAG.API, t);
                            // Records the load time even though the config call failed, then
                            // refreshes anyway.
                            SolveRioApp2.getPreferences().edit().putLong(lastDataLoadTimeKey, System.currentTimeMillis()).commit();
                            DataStore.getInstance().refreshData(new DataStoreEvent.AllRefreshData(true));
                        }
                    });
                }

                @Override
                public void onFailed(Throwable t)
                {
                    WmLogger.e(WmLogger.TAG.API, t);
                    // A login failure refreshes data without touching the stored time or version.
                    DataStore.getInstance().refreshData(new DataStoreEvent.AllRefreshData(true));
                }
            });

            // Runs right after the login chain is started, without waiting for it. If the
            // application cast or the tracker lookup throws, billing gets a null tracker instead.
            try {
                BillingFactory.getStore().setTracker(((SolveRioApp)AppContextHolder.getApplication()).getPrimaryTracker());
            } catch(Exception e) {
                BillingFactory.getStore().setTracker((Tracker)null);
                logError(e);
            }
        }
    }

    private void fetchTimeZone()
    {
        try {
            RemoteStoreManager.getInstance().getGeoStore().getTimeZone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    try{
                        if (response == null || response.body() == null)
                            return;

                        // A missing "timezone" field makes getString throw, which is caught and
                        // logged; an empty value leaves the setting unchanged.
                        JSONObject joTimezone = new JSONObject(response.body().string());
                        String timezone = joTimezone.getString("timezone");
                        if (timezone != null && !timezone.isEmpty())
                            WatchSettings.setTimeZone(timezone);
                    }catch(Exception e) {
                        logError(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    t.getMessage();
                }
            });
        } catch(Exception e) {
            logError(e);
        }
    }

    /**
     * When SolveRioApp2.debug is set, the stack trace is printed; otherwise the exception is
     * reported to Crashlytics. Any exception thrown while logging is swallowed, so callers never
     * fail here.
     */
    private void logError(Exception e)
    {
        try {
            if (SolveRioApp2.debug)
                e.printStackTrace();
            else
                Crashlytics.logException(e);
        } catch(Exception e2) {
        }
    }
}
