/*
 * Stores rows built from backend-style JSON in an in-memory Realm and checks the values the models
 * derive from them. A review's author name, image and designer come from its nested userModel, and
 * are null when that object is absent. A notice's category number is mapped to a string resource,
 * with 0 for a number that has no label.
 */
package dd.solverio.data.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dd.solverio.R;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The models' own rules on rows stored from the backend's JSON. */
public class RealmModelsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own empty
     * in-memory Realm and writes nothing to disk.
     */
    private final Realm realm = Realm.getInstance(new RealmConfiguration.Builder().inMemory().build());

    @After
    public void close() {
        // Closing here releases the instance opened by the field initializer; objects returned by
        // store are only readable before this.
        realm.close();
    }

    private <T extends io.realm.RealmModel> T store(Class<T> clazz, String json) throws Exception {
        // Realm rejects writes made outside a transaction, so the JSON import is wrapped between
        // begin and commit.
        realm.beginTransaction();
        T object = realm.createOrUpdateObjectFromJson(clazz, new JSONObject(json));
        realm.commitTransaction();
        return object;
    }

    @Test
    public void reviewAuthorComesFromItsLinkedUser() throws Exception {
        ReviewRealmObject review = store(ReviewRealmObject.class, "{\"objectId\":\"r1\",\"content\":\"Nice\","
                + "\"userModel\":{\"displayName\":\"Ann\",\"profile\":\"http://p/a.png\",\"designer\":\"d1\"}}");
        assertEquals("Ann", review.getAuthorProfileName());
        assertEquals("http://p/a.png", review.getAuthorProfileImage());
        assertEquals("d1", review.getAuthorDesigner());

        // This row has no userModel at all, so the author getters must return null instead of
        // failing on the missing link.
        ReviewRealmObject anonymous = store(ReviewRealmObject.class, "{\"objectId\":\"r2\",\"content\":\"Hm\"}");
        assertNull(anonymous.getAuthorProfileName());
        assertNull(anonymous.getAuthorDesigner());
    }

    @Test
    public void noticeCategoryNumberPicksItsLabel() throws Exception {
        assertEquals(R.string.notice_category_about_service,
                store(NoticeRealmObject.class, "{\"noticeNo\":\"1\",\"noticeCategoryNo\":101}").getCategoryStrId());
        assertEquals(R.string.notice_category_promotion,
                store(NoticeRealmObject.class, "{\"noticeNo\":\"2\",\"noticeCategoryNo\":105}").getCategoryStrId());
        // Category 100 maps to no label, and 0 is returned in place of a resource id.
        assertEquals(0, store(NoticeRealmObject.class, "{\"noticeNo\":\"3\",\"noticeCategoryNo\":100}").getCategoryStrId());
    }
}
