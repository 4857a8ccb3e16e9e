/*
 * Checks the start-up sync against TestBackend, which records each request it receives by path.
 * Each test takes a request count first and compares against it afterwards, because the recorded
 * lists keep growing across tests. sync() resets the initialized flag, runs loadDataIfNeeded and
 * waits through StartupLoad for the load to end, reporting whether the data was refreshed;
 * config() drives a single gated call to its callback.
 */
package dd.solverio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import dd.solverio.SolveRioApp2;
import dd.solverio.TestBackend;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.BrandRealmObject;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.HelpRealmObject;
import dd.solverio.data.realm.NoticeRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.store.ApiStore;
import dd.solverio.store.RemoteStoreManager;
import dd.solverio.ui.activity.MainActivity;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start-up sync: guest login, config, the data refresh into Realm and the device info. */
@RunWith(RobolectricTestRunner.class)
public class InitalizeManagerTest {

    private static final String LOGIN = "v1/auth/login";
    private static final String CONFIG = "v1/activity/config/list";
    private static final String PUSH_TOKEN = "v1/push/pushtoken/create";

    /**
     * TestBackend.start() is called for every count and its received list is cumulative, so only
     * differences between counts mean anything.
     */
    private static int calls(String path) throws Exception {
        return TestBackend.start().received(path).size();
    }

    /** A new start of the app runs the sync again (SolveRioApp resets the flag as it starts). */
    private static StartupLoad sync() throws Exception {
        // Following begins before the load is triggered so that its end is not missed.
        StartupLoad load = StartupLoad.follow();
        InitalizeManager.getInstance().setInitialized(false);
        InitalizeManager.getInstance().loadDataIfNeeded();
        return load.await();
    }

    @Test
    public void launcherFillsTheDatabaseFromTheBackend() throws Exception {
        // A first start: no load recorded, nothing stored.
        SolveRioApp2.getPreferences().edit().remove("app_prefLastDataLoadTime").remove("prefSavedDataVersion").commit();
        // Every Realm object is deleted so that the counts below come only from this load.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        // Marks the policy as checked, as StartApp does for start.welcome=done, so the launch
        // behaves as after the welcome.
        WatchSettings.setPolicyChecked(true);
        int logins = calls(LOGIN);
        int deviceInfo = calls("v1/activity/user/updateAddtionalInfo");

        StartupLoad load = StartupLoad.follow();
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        load.await();

        assertTrue(load.refreshed());
        assertEquals(logins + 1, calls(LOGIN));
        // The expected sizes of the backend's data: six faces, three categories and three
        // designers.
        assertEquals(6, realm.where(WatchFaceRealmObject.class).findAll().size());
        assertNotNull(realm.where(WatchFaceRealmObject.class).equalTo("objectId", "wf_orbit").findFirst());
        assertEquals(3, realm.where(CategoryRealmObject.class).findAll().size());
        assertEquals(3, realm.where(DesignerRealmObject.class).findAll().size());
        assertNotNull(realm.where(BrandRealmObject.class).equalTo("objectId", "br_aurora").findFirst());
        assertFalse(realm.where(HelpRealmObject.class).findAll().isEmpty());
        assertNotNull(realm.where(NoticeRealmObject.class).equalTo("noticeNo", "1001").findFirst());
        realm.close();
        // The count taken before the launch is the index of the first request this launch sent.
        Map<String, String> device = TestBackend.start().received("v1/activity/user/updateAddtionalInfo").get(deviceInfo);
        assertEquals("android", device.get("osType"));
        assertEquals(WatchSettings.getTimeZone(), device.get("timeZone"));
    }

    /** The sync registers the installation's push token, the same at every start. */
    @Test
    public void syncRegistersTheInstallationsPushToken() throws Exception {
        int registered = calls(PUSH_TOKEN);
        sync();
        sync();
        // Registrations can still arrive after await returns, so this polls up to 200 times 25 ms,
        // about five seconds, for both of them.
        for (int i = 0; i < 200 && calls(PUSH_TOKEN) < registered + 2; i++) {
            Thread.sleep(25);
        }
        List<Map<String, String>> tokens = TestBackend.start().received(PUSH_TOKEN);
        assertEquals(registered + 2, tokens.size());
        // Index registered is the first of the two new registrations; both must carry the
        // instance's current token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), tokens.get(registered).get("pushToken"));
        assertEquals(tokens.get(registered).get("pushToken"), tokens.get(registered + 1).get("pushToken"));
    }

    /** Runs a gated call (the config) and waits for its answer: the config or the failure. */
    private static Object config() throws Exception {
        // A one-element array lets the anonymous callback hand its answer out; a failure is stored
        // like a success, so null means no answer yet.
        final Object[] answer = new Object[1];
        ApiStore.getInstance().getConfig2(new ApiStore.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                answer[0] = data;
            }

            @Override
            public void onFailed(Throwable tr) {
                answer[0] = tr;
            }
        });
        // Polls for up to five seconds, idling the main looper each round since the callback may
        // be posted there.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(answer[0]);
        return answer[0];
    }

    @Test
    public void unauthorizedAnswerMakesTheNextGatedCallLogInAgain() throws Exception {
        SharedPreferences prefs = SolveRioApp2.getPreferences();
        // A first successful gated call leaves the guest flag set.
        assertTrue(config() instanceof JSONObject);
        assertTrue(prefs.getBoolean("pref_check_guest_loged", false));

        // The session cookies are gone while the app still counts itself logged in.
        RemoteStoreManager.getInstance().clearCookies();
        int logins = calls(LOGIN);
        // The refused call clears the flag but does not log in by itself, as the unchanged login
        // count shows.
        Object refused = config();
        assertEquals(ApiStore.ResultStatus.UNAUTHORIZED.getCode(), ((ApiStore.ApiException) refused).getCode());
        assertFalse(prefs.getBoolean("pref_check_guest_loged", true));
        assertEquals(logins, calls(LOGIN));

        // The next gated call sees the flag cleared, logs in first and then gets the config with
        // dataVersion 1.
        JSONObject config = (JSONObject) config();
        assertEquals(logins + 1, calls(LOGIN));
        assertEquals(1, config.getInt("dataVersion"));
        assertTrue(prefs.getBoolean("pref_check_guest_loged", false));
    }

    @Test
    public void refreshesOnlyWhenTheDataVersionGrewTheIntervalPassedOrTheLocaleChanged() throws Exception {
        SharedPreferences prefs = SolveRioApp2.getPreferences();
        sync();
        // Right after a sync nothing has changed, so the second one does not refresh.
        assertFalse(sync().refreshed());

        // Moves the last load time back by one interval plus a minute, past the refresh interval.
        prefs.edit().putLong("app_prefLastDataLoadTime", System.currentTimeMillis() - InitalizeManager.refreshIntervalMs - 60000).commit();
        assertTrue(sync().refreshed());

        // A saved version of 0 is below the backend's dataVersion 1, so the data is refreshed and
        // 1 is saved.
        prefs.edit().putInt("prefSavedDataVersion", 0).commit();
        assertTrue(sync().refreshed());
        assertEquals(1, prefs.getInt("prefSavedDataVersion", 0));

        // A previous locale of ko against the current en forces a refresh, after which en is
        // stored and the following sync does nothing.
        WatchSettings.setPreviousLocale("ko");
        assertTrue(sync().refreshed());
        assertEquals("en", WatchSettings.getPreviousLocale());
        assertFalse(sync().refreshed());
    }

    @Test
    public void loadsOncePerStartAndAgainWhenTheLanguageChanged() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.KOREAN);
            sync();
            int logins = calls(LOGIN);

            StartupLoad load = StartupLoad.follow();
            // A further call without resetting the flag still logs in once more and asks for the
            // config in ko.
            InitalizeManager.getInstance().loadDataIfNeeded();
            load.await();
            assertEquals(logins + 1, calls(LOGIN));
            List<Map<String, String>> configs = TestBackend.start().received(CONFIG);
            assertEquals("ko", configs.get(configs.size() - 1).get("lang"));

            // Same start, same language: nothing to do.
            InitalizeManager.getInstance().loadDataIfNeeded();
            // About 200 ms of polling gives a load, if one started, time to reach the backend
            // before the count is checked.
            for (int i = 0; i < 8; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(logins + 1, calls(LOGIN));
        } finally {
            // The default locale is restored and the same sync-then-load sequence is repeated, so
            // tests after this one start from English data.
            Locale.setDefault(locale);
            sync();
            StartupLoad load = StartupLoad.follow();
            InitalizeManager.getInstance().loadDataIfNeeded();
            load.await();
        }
    }
}
