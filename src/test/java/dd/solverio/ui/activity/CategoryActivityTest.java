/*
 * Tests CategoryActivity as opened from a "TAG" extra, from explicit field, value and order
 * extras, or from ACTION_LIST links. Each screen is opened over HomeSupport data and idled. Its
 * grid fragment's arguments are then joined into one "field|value|order|title|from" string, and
 * its adapter's face titles are read in order. Data is loaded before each test and restored after
 * it.
 */
package dd.solverio.ui.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.realm.RealmListAdapter;

/** The list screen of a tag, a category, all faces, favorites or a link's query. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Before
    public void load() {
        HomeSupport.loadData();
    }

    private static CategoryActivity open(Intent intent) {
        CategoryActivity activity = HomeSupport.open(CategoryActivity.class, intent);
        HomeSupport.idle(200);
        return activity;
    }

    private static Intent tag(String tag) {
        return new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("TAG", tag);
    }

    private static Intent link(String uri) {
        return new Intent(SolveRioApp2.ACTION_LIST, Uri.parse(uri));
    }

    private static Fragment grid(CategoryActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String args(CategoryActivity activity) {
        Bundle args = grid(activity).getArguments();
        // A missing argument shows as the word "null", because concatenation turns null into
        // "null", while an empty string leaves nothing between the bars. For example, tag
        // "favorite" gives "favorite||date|null|Drawer_Favorites_List": an empty value and no
        // title.
        return args.getString("field") + "|" + args.getString("value") + "|" + args.getString("order") + "|"
                + args.getString("title") + "|" + args.getString("from");
    }

    private static List<String> titles(CategoryActivity activity) {
        // Titles come straight from the adapter rather than from laid-out rows, so faces scrolled
        // out of view still count. The unchecked cast expects the scroll view's adapter to be a
        // RealmListAdapter of faces.
        RealmListAdapter<WatchFaceRealmObject> adapter = (RealmListAdapter<WatchFaceRealmObject>) ((AbsListView) activity.findViewById(R.id.scroll)).getAdapter();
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
    public void categoryListsItsReleasedFacesNewestFirstAndOpensOne() {
        CategoryActivity activity = open(tag("Classic").putExtra("Title", "Classic").putExtra("from", "categoryList"));
        assertEquals("Classic", activity.getTitle());
        assertEquals(asList("Aurora Live", "Ivory Classic"), titles(activity));

        // Row 1 is the second title, Ivory Classic, so the preview started by the tap should name
        // wf_ivory.
        HomeSupport.tapRow((AbsListView) activity.findViewById(R.id.scroll), 1);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wf_ivory", next.getStringExtra("KeyCurrentWatch"));
        // The preview's "from" is the category's title "Classic", not the "categoryList" extra the
        // list was opened with.
        assertEquals("Classic", next.getStringExtra("from"));
    }

    @Test
    public void theTagPicksTheList() {
        assertEquals("tags|free|likesCount|null|null", args(open(tag("free"))));
        assertEquals("favorite||date|null|Drawer_Favorites_List", args(open(tag("favorite"))));
        CategoryActivity all = open(tag("All").putExtra("Title", "All faces"));
        assertEquals("All||date|null|null", args(all));
        assertEquals("All faces", all.getTitle());
        // every released face, newest first; Orbit is not out yet
        assertEquals(asList("Neon Digits", "Ocean Live", "Aurora Live", "Pulse Runner", "Ivory Classic"), titles(all));

        // With no TAG extra, the field, value, order and from extras pass through unchanged, and
        // the title falls back to the value "ds_leo", as the next lines assert.
        CategoryActivity extras = open(new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("field", "artistId").putExtra("value", "ds_leo").putExtra("order", "likesCount").putExtra("from", "x"));
        assertEquals("artistId|ds_leo|likesCount|null|x", args(extras));
        assertEquals("ds_leo", extras.getTitle());
    }

    @Test
    public void aLinksMissingParametersFallBack() {
        CategoryActivity sport = open(link("solverio://list?field=tags&value=Sport"));
        // A link without a title or order gets its value "Sport" as the title and "date" as the
        // order.
        assertEquals("tags|Sport|date|Sport|null", args(sport));
        assertEquals("Sport", sport.getTitle());
        assertEquals(asList("Ocean Live", "Pulse Runner"), titles(sport));

        // A link with only field=All still gets the order "date", but its title is an empty string
        // rather than null, unlike the TAG path above.
        assertEquals("All||date||null", args(open(link("solverio://list?field=All"))));
        assertEquals("tags|free|likesCount|Free|home", args(open(link("solverio://list?field=tags&value=free&order=likesCount&title=Free&from=home"))));
    }
}
