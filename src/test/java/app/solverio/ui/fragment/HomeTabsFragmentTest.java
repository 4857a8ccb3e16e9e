/*
 * Starts MainActivity through HomeSupport.startHome with different arguments and checks the
 * HomeTabsFragment in its container. The tests cover the six tab titles, the page the ViewPager
 * opens on, and switching pages by tab. They also cover the LiveWatch tooltip, together with the
 * WatchSettings flag that records it was seen. HomeSupport.restore runs after each test.
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.WatchSettings;
import dd.solverio.ui.activity.MainActivity;

/** The home's six tabs, as the drawer's Home shows them after the start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsFragmentTest {

    /**
     * The tabs fragment is whatever sits in the activity's container view.
     */
    private static HomeTabsFragment home(MainActivity activity) {
        return (HomeTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @After
    public void restore() {
        HomeSupport.restore();
    }

    @Test
    public void homeShowsSixTabsAndOpensTheOneChosen() {
        HomeTabsFragment home = home(HomeSupport.startHome(2));
        TabLayout tabs = home.getView().findViewById(R.id.sliding_tabs);
        ViewPager pager = home.getView().findViewById(R.id.pager);

        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTabAt(i).getText().toString();
        }
        assertArrayEquals(new String[]{"CATEGORY", "HOME", "LIVEWATCH", "BRAND", "FREE", "COMING SOON"}, titles);
        // With startHome(2), the pager opens on index 2, which is the LIVEWATCH tab.
        assertEquals(2, pager.getCurrentItem());

        tabs.getTabAt(5).select();
        // Idling lets the page change and the child fragment's resume finish before they are
        // checked.
        HomeSupport.idle(200);
        assertEquals(5, pager.getCurrentItem());
        boolean shown = false;
        for (android.support.v4.app.Fragment page : home.getChildFragmentManager().getFragments()) {
            // Pages live in the child fragment manager, so the Coming soon page is looked up
            // there. It must be resumed, not just attached.
            shown |= page instanceof ComingSoonFragment && page.isResumed();
        }
        assertTrue(shown);
    }

    @Test
    public void liveWatchTooltipShowsOnceForWatchUsersAndLeadsToItsTab() {
        // Clearing the flag first makes the tooltip due. The flag stays false while the tooltip is
        // only being shown.
        WatchSettings.setNewFeatureLivewatch(false);
        HomeTabsFragment home = home(HomeSupport.startHome(1));
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tooltip);
        assertTrue(tooltip.isShowing());
        assertEquals("New: LiveWatch", ((TextView) tooltip.getContentView().findViewById(R.id.tooltip_title)).getText());
        assertFalse(WatchSettings.isNewFeatureLivewatch());

        // A tap on the tooltip closes it, marks the feature as seen, and moves the pager to index
        // 2, the LIVEWATCH tab.
        tooltip.getContentView().performClick();
        HomeSupport.idle(200);
        assertFalse(tooltip.isShowing());
        assertTrue(WatchSettings.isNewFeatureLivewatch());
        assertEquals(2, ((ViewPager) home.getView().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void noTooltipWhenNotAWatchUser() {
        HomeTabsFragment home = home(HomeSupport.startHome(0));
        // With startHome(0), no popup is ever created and the pager stays on index 0.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(WatchSettings.isNewFeatureLivewatch());
        assertEquals(0, ((ViewPager) home.getView().findViewById(R.id.pager)).getCurrentItem());
    }
}
