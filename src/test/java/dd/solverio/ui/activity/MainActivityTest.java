/*
 * Starts MainActivity through launch(), which marks the policy as checked and records a
 * StartupLoad that the @After method awaits before restoring HomeSupport and finishing the app's
 * tasks. The helpers drive the drawer RecyclerView by adapter position and read the current page
 * as the fragment in R.id.container. The notice tests clear the list of shown notice ids in
 * preferences first. They then poll the fragment manager for NoticeDialog fragments and close each
 * one through its dialog's cancel.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.solverio.ui.fragment.DesignerListFragment;
import app.solverio.ui.fragment.HomeTabsFragment;
import app.solverio.ui.fragment.MyWatchListFragment;
import app.solverio.ui.fragment.WatchFaceGridFragment;
import dd.solverio.DeviceSetup;
import dd.solverio.HomeSupport;
import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.TestBackend;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.ui.StartupLoad;
import dd.solverio.ui.dialog.NoticeDialog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/** The home: the launcher, its drawer, rate us and the pop-up notices shown at launch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StartupLoad load;

    /** Starts the launcher from the manifest as after the welcome; the start-up sync it begins is awaited after the test. */
    private MainActivity launch() throws Exception {
        // The load recorded here is the one awaitStartupSync waits on after the test.
        WatchSettings.setPolicyChecked(true);
        load = StartupLoad.follow();
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launch intent through the package manager checks that the manifest makes
        // MainActivity the launcher entry, rather than building the intent from the class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void awaitStartupSync() throws Exception {
        // Null when the test never called launch().
        if (load != null) {
            load.await();
        }
        // Runs only after the startup sync has been awaited, so that sync's work has finished
        // before HomeSupport is restored and the app's tasks are finished.
        HomeSupport.restore();
        DeviceSetup.finishAppTasks();
    }

    private static RecyclerView drawer(MainActivity activity) {
        return activity.findViewById(R.id.navigation_drawer);
    }

    /** Taps the row where the user taps it: the ripple's content. */
    private static void tapRow(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so a
        // position must be one the drawer shows. The click goes to the first child of the ripple
        // container, not to the row view.
        View row = drawer(activity).findViewHolderForAdapterPosition(position).itemView;
        ((ViewGroup) row.findViewById(R.id.ripple_action_primary)).getChildAt(0).performClick();
        // Idles the main looper so the fragment change or activity start posted by the click has
        // run before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment page(MainActivity activity) {
        // The page is whatever fragment R.id.container holds at that moment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void launcherShowsTheHomeWithTheDrawer() throws Exception {
        MainActivity activity = launch();

        assertTrue(page(activity) instanceof HomeTabsFragment);
        RecyclerView drawer = drawer(activity);
        // Expected titles in adapter order. The count check also rejects any extra rows.
        String[] titles = {"Home", "My Watches", "Favorites", "Designers", "Rate us", "SolveRio Pro", "Notice", "Help", "Settings"};
        assertEquals(titles.length, drawer.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            View row = drawer.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.item_name);
            TextView subtitle = row.findViewById(R.id.item_name2);
            // A row shows its title in whichever of item_name and item_name2 is visible. For
            // example, when item_name is hidden, item_name2's text is compared.
            assertEquals(titles[i], (name.getVisibility() == View.VISIBLE ? name : subtitle).getText().toString());
        }
        // The drawer starts closed.
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerPagesReplaceTheHomeAndScreensStartTheirActivities() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);

        // Each entry is {drawer position, expected fragment class, expected title}. Home comes
        // last, so the loop also checks the return to the home page.
        Object[][] pages = {{1, MyWatchListFragment.class, "My Watches"}, {2, WatchFaceGridFragment.class, "Favorites"},
                {3, DesignerListFragment.class, "Designers"}, {0, HomeTabsFragment.class, "Home"}};
        for (Object[] entry : pages) {
            // The drawer is opened before each tap and must be closed again after it.
            drawerLayout.openDrawer(GravityCompat.START);
            tapRow(activity, (Integer) entry[0]);
            assertEquals(entry[1], page(activity).getClass());
            assertEquals(entry[2], activity.getTitle().toString());
            assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
            // Page rows only swap the fragment and start no activity.
            assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        }
        // Taps Favorites again, from Home, to read its field argument. This also leaves the grid
        // page in place for the screen taps below.
        tapRow(activity, 2);
        assertEquals(WatchFaceGridFragment.favoriteFilter, page(activity).getArguments().getString("field"));

        // Each entry is {position, expected activity class}. These taps do not open the drawer
        // first.
        Object[][] screens = {{5, SolveRioProActivity.class}, {6, NoticeActivity.class}, {7, HelpActivity.class}, {8, SettingActivity.class}};
        for (Object[] entry : screens) {
            tapRow(activity, (Integer) entry[0]);
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // The page below stays.
            assertTrue(page(activity) instanceof WatchFaceGridFragment);
        }
    }

    /** The home's toolbar search opens the search, where a word finds a face. */
    @Test
    public void toolbarSearchOpensTheSearch() throws Exception {
        MainActivity activity = launch();
        // Loads the faces the search can then find.
        HomeSupport.loadData();
        // The RoboMenu is filled by the activity's own onCreateOptionsMenu, so the search item is
        // the one the toolbar inflates. onOptionsItemSelected must report that it handled the
        // item.
        Menu toolbar = new RoboMenu(activity);
        activity.onCreateOptionsMenu(toolbar);
        assertTrue(activity.onOptionsItemSelected(toolbar.findItem(R.id.menu_search)));

        SearchActivity search = HomeSupport.open(SearchActivity.class, Shadows.shadowOf(activity).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("AU");
        // Gives the search 400 ms of idle time so results for the typed text are in the list
        // before it is read.
        HomeSupport.idle(400);
        assertEquals(Collections.singletonList("Aurora Live"), HomeSupport.texts(search.findViewById(R.id.search_watchface_listview), R.id.item_search_title));
    }

    /** The drawer reads its counts again as it opens, so a new like shows in Favorites. */
    @Test
    public void openingTheDrawerShowsTheNewFavoritesCount() throws Exception {
        MainActivity activity = launch();
        HomeSupport.loadData();
        // Signs in on the current page before liking; the finally block signs out again.
        HomeSupport.signIn(page(activity));
        Realm realm = Realm.getDefaultInstance();
        try {
            WatchFaceRealmObject neon = realm.where(WatchFaceRealmObject.class).equalTo("objectId", "wf_neon").findFirst();
            // The callback does nothing; the test relies on idle time rather than on its calls.
            LikeManager.LikeCallback done = new LikeManager.LikeCallback() {
                @Override
                public void onLikeChanged() {
                }

                @Override
                public void onLikeChangeFailed() {
                }
            };
            // The first toggle likes wf_neon, and it must report true.
            assertTrue(LikeManager.getInstance().toggleLike(realm, page(activity), neon, done));
            HomeSupport.idle(500);
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            HomeSupport.idle(500);
            // Row 2 is Favorites. Its count must be visible and equal LikeManager's current like
            // count.
            TextView count = drawer(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.count);
            assertEquals(View.VISIBLE, count.getVisibility());
            assertEquals(String.valueOf(LikeManager.getInstance().getLikeCount()), count.getText().toString());
            // The backend keeps likes for the whole run: the face's count goes back for later tests.
            assertTrue(LikeManager.getInstance().toggleLike(realm, page(activity), neon, done));
            HomeSupport.idle(500);
        } finally {
            // Closes the realm and signs out even when an assertion fails, so later tests start
            // signed out.
            realm.close();
            HomeSupport.signOut();
        }
    }

    @Test
    public void rateUsOpensTheStorePage() throws Exception {
        MainActivity activity = launch();

        // Row 4 is Rate us.
        tapRow(activity, 4);

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store URI is built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), started.getData());
        // Rate us starts an activity and leaves the home page in place.
        assertTrue(page(activity) instanceof HomeTabsFragment);
    }

    /** The notice dialogs now showing, in the order they came. */
    private static List<NoticeDialog> notices(MainActivity activity) {
        // Keeps the fragment manager's order and skips dialogs that are being removed. A notice
        // that was just cancelled therefore does not count while its removal is pending.
        List<NoticeDialog> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoticeDialog && !fragment.isRemoving()) {
                shown.add((NoticeDialog) fragment);
            }
        }
        return shown;
    }

    private static NoticeDialog awaitNotice(MainActivity activity) throws Exception {
        // Polls up to 200 times, 25 ms apart (about five seconds), idling the main looper each
        // round so a notice posted during start-up gets shown.
        for (int i = 0; i < 200 && notices(activity).isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one notice at a time: the next appears only after the current one closes.
        assertEquals(1, notices(activity).size());
        return notices(activity).get(0);
    }

    /** Closes the notice as a tap outside it does. */
    private static void close(NoticeDialog notice) {
        // cancel goes through the dialog's cancel path, and the idle that follows lets the next
        // notice, if any, be posted.
        notice.getDialog().cancel();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchShowsThePopUpNoticesOneAfterAnother() throws Exception {
        // As on a new install: no notice shown yet.
        SolveRioApp2.getPreferences().edit().remove(WatchSettings.SHOWED_NOTICE_ID_LIST).commit();
        MainActivity activity = launch();

        // The first notice's html holds the welcome text, with its image placeholder swapped for
        // the path of the popup image file.
        NoticeDialog first = awaitNotice(activity);
        String html = first.getArguments().getString("html");
        assertTrue(html.contains("Welcome to SolveRio."));
        // The image placeholder is replaced by the notice's image.
        assertFalse(html.contains("parse/image1"));
        assertTrue(html.contains("/files/popup.png"));
        // The notice renders its html in a WebView.
        assertNotNull(first.getView().findViewById(R.id.webview_notice));

        close(first);
        NoticeDialog second = awaitNotice(activity);
        assertTrue(second.getArguments().getString("html").contains("Version 3.1 brings live faces."));

        close(second);
        // Once the second notice is closed, nothing is left to show.
        assertTrue(notices(activity).isEmpty());
    }

    @Test
    public void showOnceNoticeIsShownOnlyOnce() throws Exception {
        // With the shown list cleared, the first launch shows the show-once notice first.
        SolveRioApp2.getPreferences().edit().remove(WatchSettings.SHOWED_NOTICE_ID_LIST).commit();
        MainActivity first = launch();
        // Closing it records it as shown, so it is skipped on the next launch.
        close(awaitNotice(first));

        // The next launch shows only the notice that is not show-once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
        // The relaunch reuses the first activity's intent, so it goes through the same launcher
        // path.
        NoticeDialog notice = awaitNotice(again);
        assertTrue(notice.getArguments().getString("html").contains("Version 3.1 brings live faces."));
        close(notice);
        assertTrue(notices(again).isEmpty());
    }

    /** Follows a link in the notice as a tap on it does. */
    private static boolean follow(NoticeDialog notice, String url) {
        // Calls the WebView client's shouldOverrideUrlLoading directly. True means the app handled
        // the link itself instead of loading it inside the notice.
        WebView page = notice.getView().findViewById(R.id.webview_notice);
        return Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void noticeLinksOpenTheAppsOwnScreensOrTheBrowser() throws Exception {
        SolveRioApp2.getPreferences().edit().remove(WatchSettings.SHOWED_NOTICE_ID_LIST).commit();
        MainActivity activity = launch();

        // The app's own link goes out under the app's link action and closes the notice.
        assertTrue(follow(awaitNotice(activity), "solverio://upgradepro"));
        Intent own = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SolveRioApp2.ACTION_APP_LINK, own.getAction());
        assertEquals(Uri.parse("solverio://upgradepro"), own.getData());

        // Any other link opens in the browser.
        String web = TestBackend.start().url() + "/news";
        // Idles so the first notice's close finishes before waiting for the next one.
        ShadowLooper.idleMainLooper();
        // The link is followed from the second notice, which is now showing.
        assertTrue(follow(awaitNotice(activity), web));
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(web), browser.getData());
        // Following the browser link closes that notice too, so none remains.
        ShadowLooper.idleMainLooper();
        assertTrue(notices(activity).isEmpty());
    }
}
