/*
 * Robolectric tests of the settings screen opened through Screens.startSettings. They check the
 * push and watch-type toggles against WatchSettings, ApiStore and the recorded server call, the
 * temperature unit dialog, the feedback mail intent with and without the log, and sign-out. setUp
 * re-points AppContextHolder at this test's Application before anything runs. cleanUp clears
 * PlayStore and signs out, so the next test starts with no purchases and no session. serverPush
 * and feedbackMail each drive one round trip and return what it produced.
 */
package app.solverio.ui.fragment;

import static app.solverio.ui.fragment.Screens.binding;
import static app.solverio.ui.fragment.Screens.settle;
import static app.solverio.ui.fragment.Screens.startSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import billing.PlayStore;
import dd.solverio.R;
import dd.solverio.WatchSettings;
import dd.solverio.databinding.SettingsFragmentBinding;
import dd.solverio.login.LoginManager;
import dd.solverio.store.ApiStore;

/** Settings and the feedback mail from the drawer's settings entry, on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Before
    public void setUp() throws Exception {
        Screens.useThisTestsApp();
    }

    @After
    public void cleanUp() throws Exception {
        PlayStore.clear();
        Screens.signOut();
    }

    /**
     * This asks ApiStore for the server's push flag and reads it after settle. It returns null if
     * onSuccess has not run by then or if onFailed ran, because failures leave the reference
     * unset.
     */
    private static Boolean serverPush() throws InterruptedException {
        // The anonymous callback can only write to an effectively final holder, not reassign a
        // local.
        final AtomicReference<Boolean> push = new AtomicReference<>();
        ApiStore.getInstance().getPushEnabled(new ApiStore.ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                push.set(value);
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
        settle();
        return push.get();
    }

    @Test
    public void pushAndWatchChoiceChangedOnThePhoneAreWhatTheServerHolds() throws Exception {
        AppCompatActivity activity = startSettings();
        SettingsFragmentBinding binding = binding(activity);
        // The toggle's starting state must already equal the server's flag.
        boolean push = binding.pushToggle.isChecked();
        assertEquals(serverPush(), push);

        // One click on the push row must flip the toggle, the stored setting and the server's
        // value together.
        activity.findViewById(R.id.pref_push).performClick();
        settle();
        assertEquals(!push, binding.pushToggle.isChecked());
        assertEquals(!push, WatchSettings.isPushEnabled());
        assertEquals(!push, serverPush());

        boolean watch = binding.choiceToggle.isChecked();
        activity.findViewById(R.id.pref_choice).performClick();
        settle();
        assertEquals(!watch, binding.choiceToggle.isChecked());
        assertEquals(!watch, WatchSettings.isTypeChoice());
        // The newest is-watch-type request carries the new choice as text. For example, a toggle
        // that was on sends "false".
        assertEquals(String.valueOf(!watch), Screens.lastCall("v1/activity/config/is-watch-type").get("isWatchType"));
    }

    @Test
    public void temperatureUnitChosenInTheDialogIsStoredAndShown() throws Exception {
        // Starting from true means a Fahrenheit pick has to change the setting to false.
        WatchSettings.setWeatherSystem(true);
        AppCompatActivity activity = startSettings();
        binding(activity).settingsLayout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click goes to the Fahrenheit view's parent row, not to the view itself.
        View fahrenheit = (View) dialog.findViewById(R.id.weather_farenheit).getParent();
        long now = SystemClock.uptimeMillis();
        // A down event at (1, 1) is dispatched before performClick, so the row has received a
        // touch before the click.
        fahrenheit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        fahrenheit.performClick();

        // The pick is stored, the row shows the Fahrenheit label and the dialog is closed.
        assertFalse(WatchSettings.isWeatherSystem());
        assertEquals(activity.getString(R.string.weather_unit_fah), binding(activity).displayCelfah.getText().toString());
        assertFalse(dialog.isShowing());
    }

    /**
     * This opens the help dialog, presses the given button, idles the main looper so anything the
     * click posted runs, and unwraps the started chooser to the ACTION_SEND intent inside it.
     */
    private static Intent feedbackMail(AppCompatActivity activity, int button) {
        binding(activity).helpLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    @Test
    public void feedbackMailAttachesTheLogFileThroughTheFileProvider() throws Exception {
        // The positive button attaches logs.txt as a content URI and addresses the mail to the
        // support address. The body ends with the divider line.
        Intent mail = feedbackMail(startSettings(), DialogInterface.BUTTON_POSITIVE);
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://dd.solverio/logs/logs.txt", log.toString());
        assertEquals("support@dialhub.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n== == == == == ==\n"));
    }

    @Test
    public void feedbackMailWithoutLogWhenDeclined() throws Exception {
        // The negative button attaches nothing, and the body reports device_info as Not Selected.
        Intent mail = feedbackMail(startSettings(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("device_info=Not Selected"));
    }

    @Test
    public void signOutEndsTheSessionAndClearsThePurchases() throws Exception {
        AppCompatActivity activity = startSettings();
        // A purchase is recorded only after sign-in. Confirming sign-out must then end the
        // session, empty PlayStore's purchases and show the sign-in button again.
        Screens.signIn(activity);
        assertEquals(View.VISIBLE, binding(activity).signOutButton.getVisibility());
        PlayStore.setOwnedForTest("GPA.signout-1", "solverio_pro_monthly", "token-signout");

        binding(activity).signOutLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(PlayStore.queryPurchases().isEmpty());
        assertEquals(View.VISIBLE, binding(activity).signInButton.getVisibility());
    }
}
