/*
 * Robolectric tests of the category page and of DataStore's category counting. The first test
 * starts home and reads titles from the page's RealmListAdapter items and count texts from the
 * rows. It then taps the second row and checks the intent sent to CategoryActivity. The second
 * test fills a named in-memory Realm with four faces and four categories in one transaction. It
 * then runs updateCategoryCounts over all categories and reads each count back by name.
 */
package app.solverio.ui.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.store.DataStore;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.MainActivity;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/** The category tab. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest {

    @After
    public void restore() {
        HomeSupport.restore();
    }

    @Test
    public void categoryTabListsCategoriesWithCountsAndOpensOne() {
        MainActivity activity = HomeSupport.startHome(0);
        CategoryListFragment page = HomeSupport.page(activity, CategoryListFragment.class);
        ListView list = page.getView().findViewById(R.id.list);
        // An unchecked cast: a list adapter of any other type would throw ClassCastException here.
        RealmListAdapter<CategoryRealmObject> adapter = (RealmListAdapter<CategoryRealmObject>) list.getAdapter();

        List<String> shown = new ArrayList<>();
        // Titles are read from the adapter's items rather than from row views, so every item is
        // included whether or not it has a view.
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItemAt(i).getTitle());
        }
        assertEquals(asList("Sport", "Classic", "Digital"), shown);
        assertEquals(asList("2 designs", "2 designs", "3 designs"), HomeSupport.texts(list, R.id.item_category_count_textview));

        // Row 1 is the second category, Classic, so the TAG and Title extras both carry that name.
        HomeSupport.tapRow(list, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Classic", next.getStringExtra("TAG"));
        assertEquals("Classic", next.getStringExtra("Title"));
        assertEquals("categoryList", next.getStringExtra("from"));
    }

    /**
     * createOrUpdateObjectFromJson needs an open write transaction, so callers wrap it in
     * beginTransaction and commitTransaction; a repeated objectId updates the existing object
     * instead of adding another.
     */
    private static void store(Realm realm, Class clazz, String json) throws Exception {
        realm.createOrUpdateObjectFromJson(clazz, new JSONObject(json));
    }

    /**
     * The values are pasted into the JSON unescaped, so they must not contain quote characters;
     * date is written as a bare number.
     */
    private static String face(String id, String tags, long date, String file) {
        return "{\"objectId\":\"" + id + "\",\"tags\":\"" + tags + "\",\"date\":" + date
                + ",\"preview_round\":\"r.png\",\"preview_square\":\"s.png\",\"watchface\":\"" + file + "\"}";
    }

    @Test
    public void countsTakeReleasedFacesWithTheTagAndAllTakesEveryOneButAmbientOnly() throws Exception {
        // Faces are dated one day either side of now, so f3 is not yet released and the other
        // three are.
        long now = System.currentTimeMillis();
        long day = 24 * 60 * 60 * 1000L;
        // A separately named in-memory configuration keeps these objects out of the default Realm.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("category-counts").inMemory().build());
        try {
            realm.beginTransaction();
            store(realm, WatchFaceRealmObject.class, face("f1", "[Sport, free]", now - day, "f1.ldw"));
            store(realm, WatchFaceRealmObject.class, face("f2", "[Sport, ambientOnly]", now - day, "f2.ldw"));
            store(realm, WatchFaceRealmObject.class, face("f3", "[Sport]", now + day, "f3.ldw"));
            store(realm, WatchFaceRealmObject.class, face("f4", "[Sport]", now - day, ""));
            // Each category gets the objectId c_ plus its name; no face carries the Space tag.
            for (String name : new String[]{"All", "Sport", "ambientOnly", "Space"}) {
                store(realm, CategoryRealmObject.class, "{\"objectId\":\"c_" + name + "\",\"name\":\"" + name + "\"}");
            }
            realm.commitTransaction();

            // The count is written into each category passed in, and is read back below with fresh
            // queries.
            DataStore.getInstance().updateCategoryCounts(realm, realm.where(CategoryRealmObject.class).findAll());
            List<Integer> counts = new ArrayList<>();
            // Counts are collected in the same order as the names, so the list lines up with the
            // expected values.
            for (String name : new String[]{"All", "Sport", "ambientOnly", "Space"}) {
                counts.add(realm.where(CategoryRealmObject.class).equalTo("name", name).findFirst().getCount());
            }
            // f3 is not out yet and f4 has no face file
            assertEquals(asList(1, 1, 1, 0), counts);
        } finally {
            // Closing in finally releases the in-memory instance even when an assertion fails.
            realm.close();
        }
    }
}
