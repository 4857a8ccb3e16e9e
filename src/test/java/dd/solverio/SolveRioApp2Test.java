/*
 * Checks the price labels and availability rules SolveRioApp2 gives faces and categories, and how
 * it shortens counts. Most tests read faces from the default Realm after HomeSupport.loadData,
 * through face(). Turning on the shared-preferences flag isSubscribed switches prices off, and
 * restore() runs HomeSupport.restore after every test.
 */
package dd.solverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import io.realm.Realm;

/** The list labels the home and list screens put on faces and categories. */
@RunWith(RobolectricTestRunner.class)
public class SolveRioApp2Test {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        HomeSupport.restore();
    }

    private static WatchFaceRealmObject face(String id) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // copyFromRealm returns an unmanaged copy, so the face can still be read after the
            // Realm is closed in the finally block.
            return realm.copyFromRealm(realm.where(WatchFaceRealmObject.class).equalTo("objectId", id).findFirst());
        } finally {
            realm.close();
        }
    }

    @Test
    public void listPricesSayFreeForFreeFacesAndNothingForPro() {
        HomeSupport.loadData();
        assertEquals("free", SolveRioApp2.getPriceText(context, face("wf_pulse")));
        assertEquals("$0.99", SolveRioApp2.getPriceText(context, face("wf_ivory")));
        assertEquals("Free for a limited time", SolveRioApp2.getLiveWatchPriceText(context, face("wf_ocean")));
        assertEquals("$1.99", SolveRioApp2.getLiveWatchPriceText(context, face("wf_aurora")));

        // commit writes synchronously, so isPriceHidden already sees the Pro flag on the next
        // line; from then on a paid face and a free one both get null instead of a price text.
        SolveRioApp2.getPreferences().edit().putBoolean("isSubscribed", true).commit();
        assertTrue(SolveRioApp2.isPriceHidden());
        assertNull(SolveRioApp2.getPriceText(context, face("wf_ivory")));
        assertNull(SolveRioApp2.getPriceText(context, face("wf_pulse")));
    }

    @Test
    public void aFaceWithoutPriceOrFileAndAnEmptyCategoryAreNotOffered() throws Exception {
        // A named in-memory Realm keeps these hand-made records out of the default Realm that the
        // other tests read.
        Realm realm = Realm.getInstance(new io.realm.RealmConfiguration.Builder().name("labels").inMemory().build());
        try {
            realm.beginTransaction();
            // The face carries only an id, tags and an empty price, and the test expects it to
            // have no price text and not to be available.
            WatchFaceRealmObject bare = realm.createOrUpdateObjectFromJson(WatchFaceRealmObject.class, new JSONObject("{\"objectId\":\"f\",\"tags\":\"[Sport]\",\"price\":\"\"}"));
            // The category has only an id and a name, and the test expects it not to be offered.
            CategoryRealmObject empty = realm.createOrUpdateObjectFromJson(CategoryRealmObject.class, new JSONObject("{\"objectId\":\"c\",\"name\":\"Space\"}"));
            realm.commitTransaction();
            assertNull(SolveRioApp2.getPriceText(context, bare));
            assertFalse(SolveRioApp2.isAvailable(bare));
            assertFalse(SolveRioApp2.isCategoryAvailable(empty));
        } finally {
            realm.close();
        }
    }

    @Test
    public void countsShortenPastAThousand() {
        // Below a thousand the digits stay as they are; 1234 becomes 1.2K and 1234567 becomes
        // 1.2M, each with one decimal here.
        assertEquals("999", SolveRioApp2.formatCount(999));
        assertEquals("1.2K", SolveRioApp2.formatCount(1234));
        assertEquals("1.2M", SolveRioApp2.formatCount(1234567));
    }
}
