/*
 * Drives a face's detail page through liking a face and following a designer. Sign-in goes through
 * the login pop-up with a Facebook account handed to SignInStandIn, and the test checks both the
 * like button and the requests the backend recorded. The DetailSupport rule wraps each test, and
 * guestSession runs before and after it, so every test starts and leaves signed out. Each test
 * first calls DetailSupport.loadData so the faces and designers are in Realm before a page opens.
 * The second test then checks which likes LikeManager keeps on the phone across sign-out and
 * sign-in.
 */
package dd.solverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.BackendServer;
import dd.solverio.login.LoginManager;
import dd.solverio.store.DataStore;
import dd.solverio.ui.activity.PreviewActivity;
import signin.SignInStandIn;

/** Liking faces and following designers from the detail page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LikeManagerTest {
    @Rule public DetailSupport support = new DetailSupport();

    /** Each test starts and ends as a guest, with no account handed to the sign-in stand-in. */
    @Before
    @After
    public void guestSession() throws Exception {
        // Clearing both providers keeps a later sign-in from picking up an account left by an
        // earlier test.
        SignInStandIn.setAccount("google", null);
        SignInStandIn.setAccount("facebook", null);
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().logout();
            DetailSupport.idleUntil(() -> !LoginManager.getInstance().isLoggedIn(), 3000);
        }
    }

    @Test
    public void likeAndFollowAskToSignInThenCountTheLikersOwnLike() throws Exception {
        // Keeps the server handle so the requests it received can be read back below.
        BackendServer backend = TestBackend.start();
        DetailSupport.loadData();
        PreviewActivity page = DetailSupport.openFace("wf_neon");
        TextView like = page.findViewById(R.id.btn_like);
        // The count shown before any sign-in holds only other accounts' likes. If it is 7, liking
        // must show 8 and unliking 7 again.
        int others = Integer.parseInt(like.getText().toString());

        // Signed out: the pop-up, for a face (2) and for a designer (3).
        like.performClick();
        // popup() idles first so the dialog's transaction has run. Dismissing it lets the designer
        // tap open a new pop-up whose LoginForWhy is 3.
        assertEquals(2, popup(page).getArguments().getInt("LoginForWhy"));
        popup(page).dismiss();
        page.findViewById(R.id.designer_follow).performClick();
        assertEquals(3, popup(page).getArguments().getInt("LoginForWhy"));
        // The account is registered before the tap so the Facebook sign-in has one to hand over.
        SignInStandIn.setAccount("facebook", new SignInStandIn.Account("fb-404", "rae@example.com", "Rae", null, null, "token-rae"));
        popup(page).getDialog().findViewById(R.id.sign_in_facebook).performClick();
        assertTrue(DetailSupport.idleUntil(() -> LoginManager.getInstance().isLoggedIn(), 3000));
        // Lets the work that follows the login settle before the like is tapped.
        DetailSupport.idle(200);

        like.performClick();
        // The selected state is the sign that the like went through, so the count is read only
        // after it.
        assertTrue(DetailSupport.idleUntil(like::isSelected, 3000));
        assertEquals(String.valueOf(others + 1), like.getText().toString());
        // last() takes the newest create request, and each entry of received() is a map of that
        // request's fields.
        Map<String, String> created = last(backend.received("v1/activity/like/create"));
        assertEquals("watchface", created.get("type"));
        assertEquals("wf_neon", created.get("target"));

        // Faces reloaded from the backend count everyone else's likes; the page adds the liker's own.
        final boolean[] reloaded = {false};
        // The one-element array lets the anonymous callback set a flag that the lambda below
        // reads, since captured locals must be effectively final.
        DataStore.getInstance().fetchWatchFaces(false, new DataStore.DataCallback() {
            @Override public void onSuccess(int result) { reloaded[0] = true; }
            @Override public void onError(int errorCode) { }
        });
        assertTrue(DetailSupport.idleUntil(() -> reloaded[0], 5000));
        // A second page, opened after the reload, must still show the own like selected and the
        // same others + 1 total.
        TextView again = DetailSupport.openFace("wf_neon").findViewById(R.id.btn_like);
        assertTrue(again.isSelected());
        assertEquals(String.valueOf(others + 1), again.getText().toString());

        // This taps the first page's button. Unliking must bring the count back to others and send
        // a delete request.
        like.performClick();
        assertTrue(DetailSupport.idleUntil(() -> !like.isSelected(), 3000));
        assertEquals(String.valueOf(others), like.getText().toString());
        assertEquals("wf_neon", last(backend.received("v1/activity/like/delete")).get("target"));

        // The designer follow is expected to go through the same create endpoint, with the
        // designer id ds_leo as its target.
        page.findViewById(R.id.designer_follow).performClick();
        assertTrue(DetailSupport.idleUntil(() -> page.findViewById(R.id.designer_follow).isSelected(), 3000));
        assertEquals("ds_leo", last(backend.received("v1/activity/like/create")).get("target"));
        page.findViewById(R.id.designer_follow).performClick();
        assertTrue(DetailSupport.idleUntil(() -> !page.findViewById(R.id.designer_follow).isSelected(), 3000));
    }

    @Test
    public void likesAreKeptOnThePhoneAndReadBackAsAGuest() throws Exception {
        DetailSupport.loadData();
        PreviewActivity page = DetailSupport.openFace("wf_ocean");
        SignInStandIn.setAccount("facebook", new SignInStandIn.Account("fb-505", "max@example.com", "Max", null, null, "token-max"));
        // While signed out, this tap only opens the pop-up. The like itself is made by the tap
        // after the login.
        page.findViewById(R.id.btn_like).performClick();
        DetailSupport.idle(100);
        popup(page).getDialog().findViewById(R.id.sign_in_facebook).performClick();
        assertTrue(DetailSupport.idleUntil(() -> LoginManager.getInstance().isLoggedIn(), 3000));
        DetailSupport.idle(200);
        page.findViewById(R.id.btn_like).performClick();
        assertTrue(DetailSupport.idleUntil(() -> LikeManager.getInstance().isLiked("wf_ocean"), 3000));

        // Signed out, the like list is read back from what the phone saved.
        LoginManager.getInstance().logout();
        assertTrue(DetailSupport.idleUntil(() -> !LoginManager.getInstance().isLoggedIn(), 3000));
        DetailSupport.idle(200);
        assertTrue(LikeManager.getInstance().isLiked("wf_ocean"));
        assertTrue(LikeManager.getInstance().getLikedWatchFaceIds().contains("wf_ocean"));

        // Signed in again, the account's likes come from the backend; taking the like back
        // leaves none saved on the phone either.
        page = DetailSupport.openFace("wf_ocean");
        page.findViewById(R.id.btn_like).performClick();
        DetailSupport.idle(100);
        popup(page).getDialog().findViewById(R.id.sign_in_facebook).performClick();
        assertTrue(DetailSupport.idleUntil(() -> LoginManager.getInstance().isLoggedIn(), 3000));
        DetailSupport.idle(300);
        page.findViewById(R.id.btn_like).performClick();
        assertTrue(DetailSupport.idleUntil(() -> !LikeManager.getInstance().isLiked("wf_ocean"), 3000));
        LoginManager.getInstance().logout();
        assertTrue(DetailSupport.idleUntil(() -> !LoginManager.getInstance().isLoggedIn(), 3000));
        DetailSupport.idle(200);
        // The like was taken back while signed in, so after logout the phone's saved likes no
        // longer hold wf_ocean.
        assertFalse(LikeManager.getInstance().isLiked("wf_ocean"));
    }

    /**
     * Idles 100 ms so a pending pop-up has been added. It returns null when no fragment has the
     * LoginPopup tag, and callers then fail with a NullPointerException.
     */
    private static DialogFragment popup(PreviewActivity page) throws InterruptedException {
        DetailSupport.idle(100);
        Fragment popup = page.getSupportFragmentManager().findFragmentByTag("LoginPopup");
        return (DialogFragment) popup;
    }

    /**
     * With no recorded request, size() - 1 is -1 and get throws IndexOutOfBoundsException, so the
     * test fails.
     */
    private static Map<String, String> last(List<Map<String, String>> calls) {
        return calls.get(calls.size() - 1);
    }
}
