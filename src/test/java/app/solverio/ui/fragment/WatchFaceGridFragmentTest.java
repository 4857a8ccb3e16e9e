/*
 * Robolectric tests of WatchFaceGridFragment grids: the LiveWatch and free tabs in MainActivity's
 * pager, the favorites screen from the drawer, and a category with no faces. tab finds a grid
 * among the container fragment's child fragments by its value argument. titles reads face titles
 * from the grid's RealmListAdapter, and shows checks one view's visibility. HomeSupport starts the
 * home screen on a given pager page, and restore runs after every test.
 */
package app.solverio.ui.fragment;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dd.solverio.HomeSupport;
import dd.solverio.LikeManager;
import dd.solverio.NavigationMenu;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.activity.PreviewActivity;
import io.realm.Realm;

/** The LiveWatch and Free tabs and the favorites: grids of faces. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceGridFragmentTest {

    /**
     * This returns null when no child grid carries that value. The pager has to have created the
     * page first, which is why the tests idle after changing pages.
     */
    private static WatchFaceGridFragment tab(MainActivity home, String value) {
        for (Fragment page : home.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            // Calling equals on value means a missing value argument gives false rather than an
            // exception.
            if (page instanceof WatchFaceGridFragment && value.equals(page.getArguments().getString("value"))) {
                return (WatchFaceGridFragment) page;
            }
        }
        return null;
    }

    private static List<String> titles(Fragment grid) {
        // The cast requires the scroll view's adapter to be a RealmListAdapter of faces. Titles
        // are read in adapter order.
        RealmListAdapter<WatchFaceRealmObject> adapter = (RealmListAdapter<WatchFaceRealmObject>) ((AbsListView) grid.getView().findViewById(R.id.scroll)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItemAt(i).getTitle());
        }
        return titles;
    }

    private static boolean shows(Fragment fragment, int id) {
        // Only VISIBLE counts: both INVISIBLE and GONE give false, and unlike isShown, the parents
        // are not checked.
        return fragment.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @After
    public void restore() {
        HomeSupport.restore();
    }

    @Test
    public void liveWatchAndFreeTabsListTheirFacesAndOpenOne() {
        MainActivity home = HomeSupport.startHome(2);
        WatchFaceGridFragment live = tab(home, "LiveWatch");
        // The LiveWatch grid lists its two faces in this order, with their price labels in the
        // same order.
        assertEquals(asList("Ocean Live", "Aurora Live"), titles(live));
        assertEquals(asList("Free for a limited time", "$1.99"), HomeSupport.texts(live.getView(), R.id.item_home_watch_pay));

        // Tapping index 1, the Aurora face, starts PreviewActivity for a result, with isLive set.
        HomeSupport.tapRow((AbsListView) live.getView().findViewById(R.id.scroll), 1);
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wf_aurora", next.getStringExtra("KeyCurrentWatch"));
        assertTrue(next.getBooleanExtra("isLive", false));

        ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        HomeSupport.idle(300);
        WatchFaceGridFragment free = tab(home, "free");
        // faces tagged free, most liked first
        assertEquals(asList("Ocean Live", "Pulse Runner"), titles(free));
        assertEquals(asList("free", "free"), HomeSupport.texts(free.getView(), R.id.item_home_watch_pay));
    }

    @Test
    public void proHidesListPricesButNotLiveWatchPrices() {
        // The subscription flag is written before home starts, so the grids are built as for a
        // subscriber. LiveWatch prices stay, while the free grid shows no price labels.
        SolveRioApp2.getPreferences().edit().putBoolean("isSubscribed", true).commit();
        MainActivity home = HomeSupport.startHome(2);
        assertEquals(asList("Free for a limited time", "$1.99"), HomeSupport.texts(tab(home, "LiveWatch").getView(), R.id.item_home_watch_pay));
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        HomeSupport.idle(300);
        assertEquals(emptyList(), HomeSupport.texts(tab(home, "free").getView(), R.id.item_home_watch_pay));
    }

    @Test
    public void favoritesListTheLikedFacesAsLikesChange() {
        MainActivity home = HomeSupport.startHome(0);
        // The drawer index is looked up among the visible menus, so it stays correct if entries
        // are hidden.
        home.onNavigationDrawerItemSelected(NavigationMenu.getVisibleMenus().indexOf(NavigationMenu.favorite));
        HomeSupport.idle(300);
        Fragment favorites = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // nothing liked: the empty view, not the retry
        assertTrue(shows(favorites, android.R.id.empty));

        // Liking needs a signed-in user, so sign-in comes before the toggles.
        HomeSupport.signIn(favorites);
        Realm realm = Realm.getDefaultInstance();
        try {
            WatchFaceRealmObject neon = realm.where(WatchFaceRealmObject.class).equalTo("objectId", "wf_neon").findFirst();
            // The callback does nothing. The test checks the grid itself after idling instead.
            LikeManager.LikeCallback done = new LikeManager.LikeCallback() {
                @Override
                public void onLikeChanged() {
                }

                @Override
                public void onLikeChangeFailed() {
                }
            };
            // The first toggle likes the neon face, so the grid lists it and the scroll view
            // shows. The second toggle unlikes it, leaving no titles and bringing back the empty
            // view.
            assertTrue(LikeManager.getInstance().toggleLike(realm, favorites, neon, done));
            HomeSupport.idle(500);
            assertEquals(asList("Neon Digits"), titles(favorites));
            assertTrue(shows(favorites, R.id.scroll));

            assertTrue(LikeManager.getInstance().toggleLike(realm, favorites, neon, done));
            HomeSupport.idle(500);
            assertEquals(emptyList(), titles(favorites));
            assertTrue(shows(favorites, android.R.id.empty));
        } finally {
            // Both run in finally, so a failed assert still closes this Realm instance and ends
            // the session.
            realm.close();
            HomeSupport.signOut();
        }
    }

    @Test
    public void anEmptyTagListOffersARetry() {
        // The Steampunk tag has no faces in the loaded data. Its grid shows the connection-fail
        // layout, and retry shows the progress bar until, after 1000 ms, the fail layout returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("TAG", "Steampunk");
        CategoryActivity activity = HomeSupport.open(CategoryActivity.class, intent);
        HomeSupport.loadData();
        HomeSupport.idle(200);
        Fragment grid = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shows(grid, R.id.connection_fail_layout));

        activity.findViewById(R.id.connection_fail_retry_button).performClick();
        assertTrue(shows(grid, R.id.loading_progressbar));
        HomeSupport.idle(1000);
        assertTrue(shows(grid, R.id.connection_fail_layout));
    }
}
