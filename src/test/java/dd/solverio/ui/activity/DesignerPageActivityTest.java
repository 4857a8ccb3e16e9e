/*
 * Tests DesignerPageActivity opened with a designer id, or with none, and with "from" set to
 * "search". An ordinary designer gets a DesignerPageFragment with a header and a grid of faces,
 * while the brand designer gets a BrandPageFragment with Story and Watches tabs. An unknown or
 * missing id finishes the activity. Grid titles are read from the RealmListAdapter, unwrapped
 * first when the grid has wrapped it to add header cells.
 */
package dd.solverio.ui.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.solverio.ui.fragment.BrandPageFragment;
import app.solverio.ui.fragment.DesignerPageFragment;
import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.realm.RealmListAdapter;

/** The designer page and the brand page: the two faces of DesignerPageActivity. */
@RunWith(RobolectricTestRunner.class)
public class DesignerPageActivityTest {

    @Before
    public void load() {
        HomeSupport.loadData();
    }

    private static DesignerPageActivity open(String designer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignerPageActivity.class).putExtra("from", "search");
        // A null designer leaves the extra out entirely, so the activity sees no
        // KeyCurrentDesigner rather than an empty one.
        if (designer != null) {
            intent.putExtra("KeyCurrentDesigner", designer);
        }
        DesignerPageActivity activity = HomeSupport.open(DesignerPageActivity.class, intent);
        HomeSupport.idle(300);
        return activity;
    }

    private static List<String> titles(AbsListView grid) {
        // A grid with header cells wraps its adapter in a WrapperListAdapter; getWrappedAdapter
        // reaches the faces adapter underneath, whose positions count faces only.
        RealmListAdapter<WatchFaceRealmObject> adapter = (RealmListAdapter<WatchFaceRealmObject>) (grid.getAdapter() instanceof RealmListAdapter
                ? grid.getAdapter() : ((android.widget.WrapperListAdapter) grid.getAdapter()).getWrappedAdapter());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItemAt(i).getTitle());
        }
        return titles;
    }

    @After
    public void restore() {
        HomeSupport.restore();
    }

    @Test
    public void designerPageShowsTheDesignerAndTheirFaces() {
        DesignerPageActivity activity = open("ds_leo");
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof DesignerPageFragment);
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(asList("Leo Grant"), HomeSupport.texts(activity.findViewById(R.id.container), R.id.actionbar_bg));
        assertEquals(asList("2 designs"), HomeSupport.texts(grid, R.id.watchCount));
        assertEquals(asList("Ocean Live", "Neon Digits"), titles(grid));

        // two header cells above the two faces
        HomeSupport.tapRow(grid, 3);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Grid position 3 is the second face, Neon Digits, so the started preview names wf_neon.
        assertEquals("wf_neon", next.getStringExtra("KeyCurrentWatch"));
        // The preview's "from" is the page's own "search" extra followed by "_designerPage".
        assertEquals("search_designerPage", next.getStringExtra("from"));
    }

    @Test
    public void aBrandsDesignerGetsTheBrandPageWithFacesAndStory() {
        DesignerPageActivity activity = open("ds_aurora");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BrandPageFragment);
        TabLayout tabs = activity.findViewById(R.id.brand_tab);
        assertEquals("Story", tabs.getTabAt(0).getText());
        assertEquals("Watches", tabs.getTabAt(1).getText());
        // Current item 1 means the brand page opens on the Watches tab, not on the Story tab at
        // index 0.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.brand_viewpager)).getCurrentItem());
        assertEquals(asList("Ivory Classic", "Aurora Live"), titles((AbsListView) activity.findViewById(R.id.brand_grid)));

        // the story's app links open in the app
        WebView story = activity.findViewById(R.id.brand_story_story);
        assertEquals(asList("Ivory Classic", "Aurora Live"), HomeSupport.texts(activity.findViewById(R.id.brand_story_watch_layout), R.id.item_home_watch_name));
        // The story WebView's client is called directly with an app link, as if a link on the page
        // were followed. The activity then starts an ACTION_OPEN_URL intent, which the package
        // manager resolves to PreviewActivity.
        shadowOf(story).getWebViewClient().shouldOverrideUrlLoading(story, "solverio://preview?id=wf_ivory");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(SolveRioApp2.ACTION_OPEN_URL, link.getAction());
        assertEquals(PreviewActivity.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    @Test
    public void aDesignerThatCannotBeFoundClosesThePage() {
        assertTrue(open("ds_nobody").isFinishing());
        // Both an id that matches no designer and a missing id leave the activity finishing once
        // it has been opened.
        assertTrue(open(null).isFinishing());
    }
}
