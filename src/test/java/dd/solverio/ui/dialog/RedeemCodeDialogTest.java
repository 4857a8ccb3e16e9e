/*
 * Tests promotion-code redemption. redeemDialog starts settings, signs in through Screens, clicks
 * the promotion row and, after Screens.settle, finds the RedeemCodeDialog among the fragments.
 * redeem types a code and presses OK. Two tests skip the dialog: one calls
 * PromotionManager.checkPromotion directly, and one stores an expired promotion to check the app's
 * own rule on end dates. signOut runs after every test, so no test starts signed in from another.
 */
package dd.solverio.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import app.solverio.ui.fragment.ProFragment;
import app.solverio.ui.fragment.Screens;
import dd.solverio.R;
import dd.solverio.TestBackend;
import dd.solverio.login.LoginManager;
import dd.solverio.store.ApiStore;
import dd.solverio.ui.PromotionManager;

/** Redeeming a promotion code from the settings screen's promotion row, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeDialogTest {

    private static final String CREATE = "v1/activity/promotionUser/create";

    @Before
    public void setUp() throws Exception {
        Screens.useThisTestsApp();
    }

    @After
    public void signOut() throws Exception {
        Screens.signOut();
    }

    /** Signs in through the promotion row, then opens the redeem dialog from it. */
    private static RedeemCodeDialog redeemDialog() throws Exception {
        AppCompatActivity activity = Screens.startSettings();
        Screens.signIn(activity);
        assertTrue(LoginManager.getInstance().isLoggedIn());
        activity.findViewById(R.id.pref_promotion).performClick();
        Screens.settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RedeemCodeDialog) {
                return (RedeemCodeDialog) fragment;
            }
        }
        // Fails when the row opened something other than the redeem dialog, or nothing.
        throw new AssertionError("no redeem dialog");
    }

    private static void redeem(RedeemCodeDialog dialog, String code) throws Exception {
        ((EditText) dialog.getView().findViewById(R.id.redeem_code_edittext)).setText(code);
        dialog.getView().findViewById(R.id.redeem_code_ok).performClick();
        Screens.settle();
    }

    @Test
    public void codeTheServerDoesNotKnowIsRefused() throws Exception {
        RedeemCodeDialog dialog = redeemDialog();
        redeem(dialog, "SPRING-2024-XYZ");

        // BackendServer answers every promotionUser/create with PROMOTION_CODE_NOT_EXISTS. The
        // refusal leaves the dialog open and no code registered.
        assertEquals("SPRING-2024-XYZ", Screens.lastCall(CREATE).get("code"));
        assertEquals(dialog.getString(R.string.promotion_not_found_code), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertNull(PromotionManager.getRegisteredPromotionCode());
    }

    @Test
    public void shortCodeIsRefusedWithoutAskingTheServer() throws Exception {
        RedeemCodeDialog dialog = redeemDialog();
        int asked = TestBackend.start().received(CREATE).size();
        redeem(dialog, "SHORT-CODE");

        // The 10-character code never reaches the server, which the unchanged count of create
        // calls shows, while the 15-character code in the test above is sent.
        assertEquals(asked, TestBackend.start().received(CREATE).size());
        assertEquals(dialog.getString(R.string.promotion_invalid_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverCheckOfACodeItDoesNotHoldFails() throws Exception {
        // The callback may run off the test thread, so its result, a status or an exception, goes
        // through an AtomicReference.
        final AtomicReference<Object> answer = new AtomicReference<>();
        PromotionManager.checkPromotion("SPRING-2024-XYZ", new PromotionManager.PromotionCallback() {
            @Override
            public void done(PromotionManager.ResultStatus status, String promoCode, Date promoEnd) {
                answer.set(status);
            }

            @Override
            public void failed(Exception e) {
                answer.set(e);
            }
        });
        // Settles up to ten times, stopping once either callback has fired.
        for (int i = 0; i < 10 && answer.get() == null; i++) {
            Screens.settle();
        }
        // 1013 is BackendServer's DATA_NOT_FOUND, the only answer its promotionUser/check case
        // gives. If done were called instead, the cast would throw.
        assertEquals(1013, ((ApiStore.ApiException) answer.get()).getCode());
    }

    @Test
    public void expiredStoredPromotionDoesNotCount() {
        // The promotion ends 60000 ms in the past, so it is neither returned nor counted, and
        // ProFragment.onLoaded gives false.
        PromotionManager.saveRegisteredPromotion("SPRING-2024-XYZ", new Date(System.currentTimeMillis() - 60000));
        assertNull(PromotionManager.getRegisteredPromotionCode());
        assertFalse(PromotionManager.hasRegisteredPromotion());
        assertFalse(ProFragment.onLoaded());
    }
}
