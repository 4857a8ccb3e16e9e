/*
 * Drives sign-in through the sign-in page and the login pop-up, with SignInStandIn handing over or
 * withholding an account. Each test starts as a guest. Tests check what reaches the backend's
 * v1/auth/login, the neoId and user name LoginManager keeps, the neoId cookie, and the page's
 * progress overlay and navigation. Sign-out is checked by waiting for a new guest login, which is
 * a login call without snsCd.
 */
package dd.solverio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import app.solverio.ui.fragment.LoginDialogFragment;
import backend.BackendServer;
import dd.solverio.DetailSupport;
import dd.solverio.R;
import dd.solverio.TestBackend;
import dd.solverio.store.RemoteStoreManager;
import dd.solverio.ui.activity.LoginActivity;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.activity.PreviewActivity;
import signin.SignInStandIn;

/**
 * Sign-in and sign-out: the sign-in page (LoginActivity → SignInFragment) and the login pop-up,
 * LoginManager and the Google and Facebook sign-ins, which the sign-in stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /** Each test starts and ends as a guest, with no account handed to the sign-in stand-in. */
    @Before
    @After
    public void guestSession() throws Exception {
        // With no account set for either provider, a click on a sign-in button gets nothing back;
        // the cancelled-sign-in test relies on this.
        SignInStandIn.setAccount("google", null);
        SignInStandIn.setAccount("facebook", null);
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().logout();
            // Logout completes asynchronously, so the setup waits up to 3000 ms before the next
            // test can begin as a guest.
            DetailSupport.idleUntil(() -> !LoginManager.getInstance().isLoggedIn(), 3000);
        }
    }

    @Test
    public void signInPageSignsInTheHandedAccountAndSignOutReturnsToAGuestSession() throws Exception {
        BackendServer backend = TestBackend.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account is handed over after the activity is set up but before the click, which is
        // when the sign-in asks for it.
        SignInStandIn.setAccount("google", new SignInStandIn.Account("g-101", "kim@example.com", "Kim", "female", null, "token-kim"));

        activity.findViewById(R.id.sign_in_google).performClick();
        assertTrue(DetailSupport.idleUntil(() -> LoginManager.getInstance().isLoggedIn(), 3000));

        // The backend's record builds up across calls, so the newest login call is the one this
        // click made.
        Map<String, String> login = last(backend.received("v1/auth/login"));
        assertEquals("google", login.get("snsCd"));
        assertEquals("kim@example.com", login.get("snsId"));
        assertEquals("token-kim", login.get("snsAccessToken"));
        // For Google the neoId is built from the hex hashCode of the e-mail; for Facebook it is
        // built from the account id instead (see the pop-up test).
        assertEquals("neo_google_" + Integer.toHexString("kim@example.com".hashCode()), LoginManager.getInstance().getNeoId());
        assertEquals("Kim", LoginManager.getInstance().getUserName());
        assertTrue(RemoteStoreManager.getInstance().hasCookie("neoId"));
        Intent home = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.dimmedProgress).getVisibility());

        // Guest logins are counted before logout, so the wait below can only end on the guest
        // login that logout itself starts.
        int guestLogins = guestLogins(backend);
        LoginManager.getInstance().logout();
        assertTrue(DetailSupport.idleUntil(() -> guestLogins(backend) > guestLogins, 3000));
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(LoginManager.getInstance().getNeoId());
        assertFalse(RemoteStoreManager.getInstance().hasCookie("neoId"));
    }

    @Test
    public void aCancelledSignInLeavesTheGuestSession() throws Exception {
        BackendServer backend = TestBackend.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This counts every login call, guest ones included, so an unchanged total at the end
        // means the cancelled clicks sent nothing.
        int snsLogins = backend.received("v1/auth/login").size();

        for (int button : new int[]{R.id.sign_in_google, R.id.sign_in_facebook}) {
            activity.findViewById(button).performClick();
            // The overlay appears as soon as the button is clicked; after 300 ms of idling it must
            // be gone again, with no session and no navigation.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.dimmedProgress).getVisibility());
            DetailSupport.idle(300);

            assertEquals(View.GONE, activity.findViewById(R.id.dimmedProgress).getVisibility());
            assertFalse(LoginManager.getInstance().isLoggedIn());
            assertNull(LoginManager.getInstance().getNeoId());
            assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(snsLogins, backend.received("v1/auth/login").size());
    }

    @Test
    public void loginPopupTellsWhyAndClosesOnceSignedIn() throws Exception {
        DetailSupport.loadData();
        PreviewActivity activity = DetailSupport.openFace("wf_pulse");
        // Each pair is a LoginForWhy code and the text expected for it; code 2 gets the general
        // sign_in_for text.
        int[][] reasons = {{0, R.string.sign_in_for_review}, {1, R.string.sign_in_for_promotion}, {2, R.string.sign_in_for}};
        DialogFragment popup = null;
        for (int[] reason : reasons) {
            popup = new LoginDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("LoginForWhy", reason[0]);
            popup.setArguments(arguments);
            popup.show(activity.getSupportFragmentManager(), "LoginPopup");
            DetailSupport.idle(100);
            assertEquals(activity.getString(reason[1]), ((TextView) popup.getDialog().findViewById(R.id.sign_in_why)).getText().toString());
            // Only the last pop-up, code 2, stays open; its Facebook button is used for the
            // sign-in below.
            if (reason[0] < 2) popup.dismiss();
        }

        SignInStandIn.setAccount("facebook", new SignInStandIn.Account("fb-202", "jo@example.com", "Jo", "male", null, "token-jo"));
        popup.getDialog().findViewById(R.id.sign_in_facebook).performClick();
        assertTrue(DetailSupport.idleUntil(() -> LoginManager.getInstance().isLoggedIn(), 3000));
        assertEquals("neo_facebook_" + Integer.toHexString("fb-202".hashCode()), LoginManager.getInstance().getNeoId());
        DetailSupport.idle(100);
        // The pop-up removes itself once sign-in succeeds; the short idle lets that dismissal run.
        assertFalse(popup.isAdded());
    }

    /**
     * Guest logins are told apart from provider logins only by the missing snsCd field.
     */
    private static int guestLogins(BackendServer backend) {
        int count = 0;
        for (Map<String, String> call : backend.received("v1/auth/login")) {
            if (!call.containsKey("snsCd")) count++;
        }
        return count;
    }

    private static Map<String, String> last(List<Map<String, String>> calls) {
        // There is no guard for an empty list, so calling this before any login call throws
        // IndexOutOfBoundsException.
        return calls.get(calls.size() - 1);
    }
}
