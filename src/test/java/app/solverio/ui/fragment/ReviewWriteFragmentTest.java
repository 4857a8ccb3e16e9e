/*
 * Robolectric tests that drive the review list and the detail page's review box on a face's
 * PreviewActivity, checking both the screen and the request bodies TestBackend records. Each test
 * starts TestBackend, loads data through DetailSupport and opens one face by its id. guestSession
 * runs both before and after each test, so the LoginManager singleton's session never carries from
 * one test into the next. The write, edit and delete steps share send and choose, which find
 * fragments or dialogs and then wait on DetailSupport's idle calls. last returns the newest
 * recorded body for a path.
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;
import dd.solverio.DetailSupport;
import dd.solverio.R;
import dd.solverio.TestBackend;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.login.LoginManager;
import dd.solverio.ui.activity.PreviewActivity;
import signin.SignInStandIn;

/** Writing, editing and deleting a review from the review list, and the detail page's review box. */
@RunWith(RobolectricTestRunner.class)
public class ReviewWriteFragmentTest {
    @Rule public DetailSupport support = new DetailSupport();

    /** Each test starts and ends as a guest, with no account handed to the sign-in stand-in. */
    @Before
    @After
    public void guestSession() throws Exception {
        // Both providers are cleared, so a test that signs in has to set the account it expects
        // first, as the first test does for google.
        SignInStandIn.setAccount("google", null);
        SignInStandIn.setAccount("facebook", null);
        // Logout runs only when someone is signed in. The wait of up to 3000 ms polls until the
        // state reads signed out rather than assuming logout has finished when it returns.
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().logout();
            DetailSupport.idleUntil(() -> !LoginManager.getInstance().isLoggedIn(), 3000);
        }
    }

    @Test
    public void aSignedInUserWritesEditsAndDeletesTheirReview() throws Exception {
        // received(path) on this object is read later to check what the screens sent.
        BackendServer backend = TestBackend.start();
        DetailSupport.loadData();
        PreviewActivity page = DetailSupport.openFace("wf_neon");
        // Load more brings up the full list. The 300 ms idle lets that fragment be added before it
        // is looked up under the tag ListReview.
        page.findViewById(R.id.review_load_more_btn).performClick();
        DetailSupport.idle(300);
        ReviewListFragment list = (ReviewListFragment) page.getSupportFragmentManager().findFragmentByTag("ListReview");
        ListView rows = list.getView().findViewById(R.id.review_lv);

        // Signed out, writing asks to sign in first.
        list.getView().findViewById(R.id.review_write).performClick();
        DetailSupport.idle(100);
        // A guest's write click opens LoginPopup and not the write page, so no WriteReviewReply
        // fragment may exist.
        LoginDialogFragment popup = (LoginDialogFragment) page.getSupportFragmentManager().findFragmentByTag("LoginPopup");
        assertNull(page.getSupportFragmentManager().findFragmentByTag("WriteReviewReply"));
        // The google account is set before the popup's google button is pressed. idleUntil returns
        // false, failing the assert, if login has not completed within 3000 ms.
        SignInStandIn.setAccount("google", new SignInStandIn.Account("g-303", "ana@example.com", "Ana", null, null, "token-ana"));
        popup.getDialog().findViewById(R.id.sign_in_google).performClick();
        assertTrue(DetailSupport.idleUntil(() -> LoginManager.getInstance().isLoggedIn(), 3000));

        // Now signed in, the same click opens WriteReviewReply, which send fills in and submits.
        list.getView().findViewById(R.id.review_write).performClick();
        DetailSupport.idle(100);
        send(page, "WriteReviewReply", "Crisp digits at night");
        // The adapter's count includes footer rows, so subtracting getFooterViewsCount leaves only
        // reviews. For example, one review plus a load-more footer gives 2 - 1 = 1.
        assertTrue(DetailSupport.idleUntil(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 1, 3000));
        assertEquals("Crisp digits at night", last(backend.received("v1/activity/review/create")).get("content"));
        View row = rows.getAdapter().getView(0, null, rows);
        // Position 0 is the new review, and its more control is shown. A click on its layout opens
        // the menu that choose reads.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_review_more).getVisibility());

        // Edit: the write page opens with the review's text.
        row.findViewById(R.id.item_review_layout).performClick();
        // Menu entry 0 opens the write page under WriteReviewEdit, prefilled with the review's
        // text and titled review_edit.
        choose(0);
        Fragment edit = page.getSupportFragmentManager().findFragmentByTag("WriteReviewEdit");
        assertEquals("Crisp digits at night", ((EditText) edit.getView().findViewById(R.id.review_write_edittext)).getText().toString());
        assertEquals(page.getString(R.string.review_edit), ((TextView) edit.getView().findViewById(R.id.actionbar_title)).getText().toString());
        send(page, "WriteReviewEdit", "Crisp digits, day and night");
        // The wait ends once item 0 carries the edited text. Its objectId must then match the one
        // in the newest update request.
        assertTrue(DetailSupport.idleUntil(() -> "Crisp digits, day and night".equals(review(rows, 0).getContent()), 3000));
        String objectId = review(rows, 0).getObjectId();
        assertEquals(objectId, last(backend.received("v1/activity/review/update")).get("objectId"));

        // Delete, then a reload from the backend no longer finds it.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_review_layout).performClick();
        // A fresh row view is built for this click, and then menu entry 1 deletes the review.
        choose(1);
        // The size check runs first, so last is never called on an empty list. The newest delete
        // must name the edited review.
        assertTrue(DetailSupport.idleUntil(() -> backend.received("v1/activity/review/delete").size() > 0
                && objectId.equals(last(backend.received("v1/activity/review/delete")).get("objectId")), 3000));
        // onSignChange(null) is used here as the reload. After 500 ms no review rows may remain,
        // footers excluded.
        list.onSignChange(null);
        DetailSupport.idle(500);
        assertEquals(0, rows.getAdapter().getCount() - rows.getFooterViewsCount());
    }

    @Test
    public void theDetailPagesReviewBoxNeedsTextAndASignedInUser() throws Exception {
        BackendServer backend = TestBackend.start();
        DetailSupport.loadData();
        PreviewActivity page = DetailSupport.openFace("wf_ivory");
        // This is a baseline count, so the final check holds however many create requests were
        // recorded before this test.
        int sent = backend.received("v1/activity/review/create").size();

        // With the text box empty, the button only shows the review_write toast.
        page.findViewById(R.id.review_write_btn).performClick();
        assertEquals(page.getString(R.string.review_write), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.review_write_edittext)).setText("Elegant");
        // With text but no user, the button opens LoginPopup explaining sign_in_for_review. No
        // create request is sent, and the user stays signed out.
        page.findViewById(R.id.review_write_btn).performClick();
        DetailSupport.idle(100);
        LoginDialogFragment popup = (LoginDialogFragment) page.getSupportFragmentManager().findFragmentByTag("LoginPopup");
        assertEquals(page.getString(R.string.sign_in_for_review), ((TextView) popup.getDialog().findViewById(R.id.sign_in_why)).getText().toString());
        assertEquals(sent, backend.received("v1/activity/review/create").size());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    /** Types the text once the page has brought up the keyboard, and sends it. */
    private static void send(PreviewActivity page, String tag, String text) throws InterruptedException {
        // The 400 ms idle lets the page open before the lookup by tag. The final wait ends when
        // the OK click has removed the fragment, or after 3000 ms; its result is not checked here,
        // and callers assert on what follows.
        DetailSupport.idle(400);
        Fragment write = page.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) write.getView().findViewById(R.id.review_write_edittext)).setText(text);
        write.getView().findViewById(R.id.action_ok).performClick();
        DetailSupport.idleUntil(() -> !write.isAdded(), 3000);
    }

    /** Picks an entry of the review's menu: 0 edit, 1 delete. */
    private static void choose(int which) throws InterruptedException {
        // The menu is taken as the latest dialog, so this must run right after the click that
        // opened it. Position and id are both passed as which.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, which, which);
        DetailSupport.idle(100);
    }

    private static ReviewRealmObject review(ListView rows, int position) {
        ListAdapter adapter = rows.getAdapter();
        // The cast requires the list's adapter to hold ReviewRealmObject items.
        return (ReviewRealmObject) adapter.getItem(position);
    }

    private static Map<String, String> last(List<Map<String, String>> calls) {
        // For an empty list this asks for index -1 and throws, so callers use it only once a call
        // is known to exist.
        return calls.get(calls.size() - 1);
    }
}
