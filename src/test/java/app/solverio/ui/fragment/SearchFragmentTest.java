/*
 * Robolectric tests for SearchActivity over data that HomeSupport loads into Realm: they type into
 * the search box, read the titles in the face, designer and category lists, and follow a tapped
 * row to the activity it starts. open runs before each test and restore runs after it. type idles
 * 400 ms after setting the text, so the search has responded before found or shows reads the
 * screen.
 */
package app.solverio.ui.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.PreviewActivity;
import dd.solverio.ui.activity.SearchActivity;

/** Search over the faces, designers and categories in Realm. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * This is recreated by open for every test.
     */
    private SearchActivity activity;

    @Before
    public void open() {
        HomeSupport.loadData();
        activity = HomeSupport.open(SearchActivity.class, null);
        HomeSupport.idle(100);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(text);
        HomeSupport.idle(400);
    }

    private List<String> found(int listId) {
        // These are the titles read from each row's item_search_title view in the given list.
        return HomeSupport.texts(activity.findViewById(listId), R.id.item_search_title);
    }

    private boolean shows(int id) {
        // isShown is true only when the view and all of its ancestors are visible, so a view
        // inside a hidden section counts as not shown.
        return activity.findViewById(id).isShown();
    }

    @After
    public void restore() {
        HomeSupport.restore();
    }

    @Test
    public void searchFindsFacesAndDesignersByATypedWordAndRemembersWhatWasOpened() {
        // Upper-case AU still matches Aurora, so matching here ignores case. No category matches,
        // so the tag section stays hidden.
        type("AU");
        assertEquals(asList("Aurora Live"), found(R.id.search_watchface_listview));
        assertEquals(asList("Aurora Watch Co."), found(R.id.search_desginer_listview));
        assertTrue(!shows(R.id.search_tag_layout));

        // Tapping the first face starts PreviewActivity for a result, carrying the face id and the
        // from value featured_au.
        HomeSupport.tapRow((ListView) activity.findViewById(R.id.search_watchface_listview), 0);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wf_aurora", next.getStringExtra("KeyCurrentWatch"));
        assertEquals("featured_au", next.getStringExtra("from"));

        // An empty query returns to search_content, whose list includes the face opened above.
        type("");
        assertTrue(shows(R.id.search_content));
        assertTrue(found(R.id.search_watchface_listview).contains("Aurora Live"));
    }

    @Test
    public void aWordMatchingNothingSaysSoAndOneLetterDoesNotSearch() {
        // A word with no match shows the no-result view, with the word quoted in its title.
        type("zzz");
        assertTrue(shows(R.id.search_no_result));
        assertEquals("Nothing found for \"zzz\"", ((TextView) activity.findViewById(R.id.search_no_result_title)).getText().toString());

        // A single letter does not search, so the no-result view from zzz stays.
        type("o");
        // the screen stays as it was
        assertTrue(shows(R.id.search_no_result));

        // Orbit is not out yet
        type("orbit");
        // orbit also matches nothing, which the test puts down to that face not being out yet.
        assertTrue(shows(R.id.search_no_result));
    }

    @Test
    public void categoriesAndDesignersOpenTheirScreens() {
        // The Digital category row shows its count of 3 designs and opens CategoryActivity with
        // TAG set to the category name.
        type("digital");
        assertEquals(asList("Digital"), found(R.id.search_tag_listview));
        assertEquals(asList("3 designs"), HomeSupport.texts(activity.findViewById(R.id.search_tag_listview), R.id.item_search_desc));
        HomeSupport.tapRow((ListView) activity.findViewById(R.id.search_tag_listview), 0);
        Intent tag = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("Digital", tag.getStringExtra("TAG"));

        // leo matches only a designer. Its row opens DesignerPageActivity with the designer id,
        // and the face section is GONE because no face matches.
        type("leo");
        assertEquals(asList("Leo Grant"), found(R.id.search_desginer_listview));
        HomeSupport.tapRow((ListView) activity.findViewById(R.id.search_desginer_listview), 0);
        Intent designer = shadowOf(activity).getNextStartedActivity();
        assertEquals(DesignerPageActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals("ds_leo", designer.getStringExtra("KeyCurrentDesigner"));
        assertEquals(View.GONE, activity.findViewById(R.id.search_watchface_layout).getVisibility());
    }
}
