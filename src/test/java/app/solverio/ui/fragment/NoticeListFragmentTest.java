/*
 * Opens NoticeActivity with NavigationMenu.notice's intent, optionally carrying a notice number,
 * and checks which fragment fills its container. That is either the NoticeListFragment with the
 * newest notice first, or the NoticeContentFragment for one notice, with its header and HTML body
 * in a WebView. Screens prepares the app and its data before each test, and settle() waits after
 * each step that starts work. Further tests cover a banner's in-app link, back after a recreate,
 * and a number the server does not know.
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import dd.solverio.NavigationMenu;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.ui.activity.NoticeActivity;

/** Notices from the drawer's entry: the list, newest first, and a notice's page, on the stand-in's notices. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListFragmentTest {

    @Before
    public void setUp() throws Exception {
        Screens.useThisTestsApp();
        Screens.loadData();
    }

    /**
     * With a number, the activity opens straight on that notice's page. With null, it shows the
     * list.
     */
    private static AppCompatActivity startNotices(String noticeNo) throws Exception {
        Intent intent = NavigationMenu.notice.createIntent(RuntimeEnvironment.getApplication());
        if (noticeNo != null) {
            intent.putExtra("KeyNoticeNo", noticeNo);
        }
        AppCompatActivity activity = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        Screens.settle();
        return activity;
    }

    private static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstAndATapOpensTheNotice() throws Exception {
        AppCompatActivity activity = startNotices(null);
        ListView list = activity.findViewById(R.id.notice_list);
        // The list gets no real layout pass here, so its rows are built explicitly before
        // getChildAt is used.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getChildAt(0);
        // Each row is tagged with its notice number, so 1001 at row 0 and 1002 at row 1 give the
        // expected order.
        assertEquals("1001", newest.getTag());
        assertEquals("1002", list.getChildAt(1).getTag());
        assertEquals("Live faces are here", text(newest, R.id.notice_item_title));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.notice_item_newtext).getVisibility());
        // Once the list has shown, WatchSettings holds a positive last notice display start.
        assertTrue(WatchSettings.getLastNoticeDisplayStart() > 0);

        shadowOf(list).performItemClick(0);
        Screens.settle();
        assertTrue(shown(activity) instanceof NoticeContentFragment);
        assertEquals("Live faces are here", text(activity.getWindow().getDecorView(), R.id.notice_content_header_title));
        // The body is loaded through loadDataWithBaseURL, so the page is read from the last such
        // call.
        String page = shadowOf((WebView) activity.findViewById(R.id.notice_content_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<p>Faces with live backgrounds: try Aurora Live and Ocean Live.</p>"));
    }

    @Test
    public void bannerLinkOfANoticeOpensInTheApp() throws Exception {
        AppCompatActivity activity = startNotices("1001");
        assertTrue(shown(activity) instanceof NoticeContentFragment);
        activity.findViewById(R.id.notice_content_banner_textview).performClick();

        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(SolveRioApp2.ACTION_APP_LINK, link.getAction());
        assertEquals("solverio://preview?id=wf_aurora", link.getDataString());
        // The link is started within the current task, so the new-task flag must be absent.
        assertEquals(0, link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void backFromANoticeOpenedByItsNumberReachesTheListAfterARecreate() throws Exception {
        Intent intent = NavigationMenu.notice.createIntent(RuntimeEnvironment.getApplication()).putExtra("KeyNoticeNo", "1001");
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class, intent).setup();
        Screens.settle();
        // Recreating rebuilds the activity from saved state, and the notice page must still be the
        // one shown.
        controller.recreate();
        Screens.settle();
        assertTrue(shown(controller.get()) instanceof NoticeContentFragment);
        // back returns to the list, which does not open the notice again
        controller.get().onBackPressed();
        Screens.settle();
        assertTrue(shown(controller.get()) instanceof NoticeListFragment);
    }

    @Test
    public void noticeTheServerDoesNotHoldGoesBackToTheList() throws Exception {
        // A number with no matching notice falls back to the list, and the activity stays open.
        AppCompatActivity activity = startNotices("9999");
        Screens.settle();
        assertTrue(shown(activity) instanceof NoticeListFragment);
        assertFalse(activity.isFinishing());
    }
}
