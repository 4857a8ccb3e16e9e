/*
 * Drives the first-run flow with Robolectric. firstRun resets the welcome state held in
 * WatchSettings, launches MainActivity with the launcher intent, follows the intent it starts into
 * WelcomeActivity, and idles the main looper for two seconds so the logo page gives way to the
 * choice page. Each test then taps views by id through tap, checks the page in welcome_container
 * with assertPage, and checks WatchSettings and the backend calls recorded by TestBackend. A
 * server call can arrive after its tap returns, so each test counts a path's calls before its last
 * Start, and nextCall waits for the call after that count. WatchSettings is static state, so
 * firstRun resets it before each run and forgetTheWatch clears the picked watch after every test.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import app.solverio.ui.fragment.WelcomeChoiceFragment;
import app.solverio.ui.fragment.WelcomeDeviceFragment;
import app.solverio.ui.fragment.WelcomeFinishFragment;
import app.solverio.ui.fragment.WelcomeGuide1Fragment;
import app.solverio.ui.fragment.WelcomeGuide2Fragment;
import app.solverio.ui.fragment.WelcomeLogoFragment;
import app.solverio.ui.fragment.WelcomeUsageFragment;
import dd.solverio.R;
import dd.solverio.TestBackend;
import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The first run: the launcher sends it to the welcome, whose Start leads to the home. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Paths of the backend calls the tests read back: the privacy agreement, the push setting and
     * the watch-or-phone choice.
     */
    private static final String POLICY = "v1/activity/config/privacy-agree";
    private static final String PUSH = "v1/push/setting/create";
    private static final String CHOICE = "v1/activity/config/is-watch-type";

    /** A first run started from the launcher; the welcome's logo has played and the choice shows. */
    private WelcomeActivity firstRun() {
        // Clears the choices an earlier test may have stored, so this launch sees no policy
        // agreement, type choice 0 and no watch.
        WatchSettings.setPolicyChecked(false);
        WatchSettings.setTypeChoice(0);
        WatchSettings.setWearDevice(null);
        Context app = RuntimeEnvironment.getApplication();
        // The same intent the launcher sends, so the test goes through the app's real entry path
        // and not straight to the welcome.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // On a first run MainActivity must finish at once and hand over to the welcome instead of
        // showing the home.
        assertTrue(main.isFinishing());
        // getNextStartedActivity takes the oldest intent from the shadow's queue of started
        // activities, here the one MainActivity sent.
        Intent welcome = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        // The welcome is built from exactly that intent, so any extras MainActivity put on it
        // reach the activity.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertPage(activity, WelcomeLogoFragment.class);
        // Moves the main looper's clock on by two seconds, so the delayed switch from the logo
        // page to the choice page runs before the assert.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertPage(activity, WelcomeChoiceFragment.class);
        return activity;
    }

    /** The watch picked here is not left for other tests. */
    @After
    public void forgetTheWatch() {
        WatchSettings.setWearDevice(null);
    }

    private static void assertPage(WelcomeActivity activity, Class<? extends Fragment> page) {
        // Compares exact classes, so a subclass of the expected page fails. If the container holds
        // no fragment, this throws a NullPointerException instead of failing an assert.
        assertEquals(page, activity.getSupportFragmentManager().findFragmentById(R.id.welcome_container).getClass());
    }

    private static void tap(WelcomeActivity activity, int id) {
        // Idling after every click lets the fragment transactions and toasts the click posts run
        // before the caller's next assert.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int calls(String path) throws Exception {
        // Counts every call recorded so far on the path, including earlier tests' calls; the tests
        // use it as a baseline before Start.
        return TestBackend.start().received(path).size();
    }

    /** The backend's next call on the path after the earlier ones, once it came. */
    private static Map<String, String> nextCall(String path, int earlier) throws Exception {
        // Polls for at most 200 × 25 ms = 5 s until more than earlier calls exist. Because earlier
        // is a count, the new call sits at that index; for example, 3 earlier calls give get(3),
        // the fourth.
        for (int i = 0; i < 200 && calls(path) <= earlier; i++) {
            Thread.sleep(25);
        }
        List<Map<String, String>> received = TestBackend.start().received(path);
        // The path is the failure message when no new call came within the wait.
        assertTrue(path, received.size() > earlier);
        return received.get(earlier);
    }

    @Test
    public void phoneUserAgreesAndStartsTheHome() throws Exception {
        WelcomeActivity activity = firstRun();

        tap(activity, R.id.choice_phone);
        tap(activity, R.id.btn_next);
        assertPage(activity, WelcomeGuide1Fragment.class);
        tap(activity, R.id.btn_next);
        assertPage(activity, WelcomeGuide2Fragment.class);
        tap(activity, R.id.btn_next);
        assertPage(activity, WelcomeFinishFragment.class);
        tap(activity, R.id.welcome_check_privacy_policy);
        tap(activity, R.id.welcome_check_terms_of_service);
        // Baselines are taken just before Start, so nextCall reads the calls that Start causes and
        // not calls left from earlier taps or tests.
        int policies = calls(POLICY), pushes = calls(PUSH), choices = calls(CHOICE);
        tap(activity, R.id.btn_start);

        Intent home = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Start must open the home as a new task with the stack above it cleared, with exactly
        // these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(activity.isFinishing());
        assertTrue(WatchSettings.isPolicyChecked());
        // Choosing the phone is stored as type choice 2.
        assertEquals(2, WatchSettings.getTypeChoice());
        // The choices reach the server.
        assertEquals("false", nextCall(CHOICE, choices).get("isWatchType"));
        // pushToReceive is false because this test never ticks the push box.
        assertEquals("false", nextCall(PUSH, pushes).get("pushToReceive"));
        // The privacy agreement only has to arrive; its parameters are not checked.
        nextCall(POLICY, policies);
    }

    @Test
    public void startNeedsAChoiceAndBothPolicies() throws Exception {
        WelcomeActivity activity = firstRun();

        // No use chosen: the choice page stays.
        tap(activity, R.id.btn_next);
        assertPage(activity, WelcomeChoiceFragment.class);
        // The refusal shows the choice page's footer text as a toast.
        assertEquals(activity.getString(R.string.welcome_choice_footer), ShadowToast.getTextOfLatestToast());

        tap(activity, R.id.choice_phone);
        // Three Next taps pass the choice page and the two guide pages, as in the phone test.
        for (int i = 0; i < 3; i++) {
            tap(activity, R.id.btn_next);
        }
        assertPage(activity, WelcomeFinishFragment.class);
        String agree = activity.getString(R.string.welcome_check_policy_agree);

        tap(activity, R.id.btn_start);
        // Start with no box ticked shows the agree toast.
        assertEquals(agree, ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.welcome_check_privacy_policy);
        tap(activity, R.id.welcome_check_push);
        // Clears the toast record, so the assert below proves that this press shows a fresh toast
        // and is not reading the old one.
        ShadowToast.reset();
        tap(activity, R.id.btn_start);
        // Privacy and push are ticked but terms is not, so Start is still refused: no activity
        // starts and the policy is not stored as checked.
        assertEquals(agree, ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(WatchSettings.isPolicyChecked());

        tap(activity, R.id.welcome_check_terms_of_service);
        int pushes = calls(PUSH);
        tap(activity, R.id.btn_start);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once terms is ticked Start goes through, and the push box ticked earlier is sent as
        // pushToReceive true.
        assertEquals("true", nextCall(PUSH, pushes).get("pushToReceive"));
    }

    @Test
    public void watchUserGoesOnOnlyWithAWatchPicked() throws Exception {
        WelcomeActivity activity = firstRun();

        tap(activity, R.id.choice_watch);
        tap(activity, R.id.btn_next);
        assertPage(activity, WelcomeDeviceFragment.class);
        tap(activity, R.id.btn_next);
        // Next on the device page is refused while no watch is picked.
        assertPage(activity, WelcomeDeviceFragment.class);

        tap(activity, R.id.welcome_device_tizen);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectDevice");
        // Pressing OK in the SelectDevice picker without changing anything stores a Tizen model,
        // which DeviceSelectDialogTest pins down as GearS2.
        picker.getView().findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(WatchDevice.DeviceOs.Tizen, WatchSettings.getWearDevice().getDeviceOs());

        tap(activity, R.id.btn_next);
        assertPage(activity, WelcomeUsageFragment.class);
        // Next on the usage page, then the two policy boxes on the page that follows.
        tap(activity, R.id.btn_next);
        tap(activity, R.id.welcome_check_privacy_policy);
        tap(activity, R.id.welcome_check_terms_of_service);
        int choices = calls(CHOICE);
        tap(activity, R.id.btn_start);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The watch choice reaches the server as isWatchType true.
        assertEquals("true", nextCall(CHOICE, choices).get("isWatchType"));
    }
}
