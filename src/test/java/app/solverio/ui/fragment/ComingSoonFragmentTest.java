/*
 * Robolectric tests of the coming-soon page. Each test starts home, moves the pager to index 5 and
 * idles, then reads the ComingSoonFragment list's name, price and remaining-time texts through
 * HomeSupport. The second test first adds a face due in 26 hours to the default Realm. It deletes
 * that face in finally, so the default Realm is left without it.
 */
package app.solverio.ui.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.activity.PreviewActivity;
import io.realm.Realm;

/** The coming-soon tab, faces whose release date is still ahead. */
@RunWith(RobolectricTestRunner.class)
public class ComingSoonFragmentTest {

    @After
    public void restore() {
        HomeSupport.restore();
    }

    @Test
    public void comingSoonTabCountsDownToTheFaceAndOpensIt() {
        MainActivity home = HomeSupport.startHome(2);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(5);
        HomeSupport.idle(300);
        ListView list = HomeSupport.page(home, ComingSoonFragment.class).getView().findViewById(R.id.list);
        assertEquals(asList("Orbit"), HomeSupport.texts(list, R.id.item_coming_watch_name));
        // The price text is formatted with a currency sign and two decimals.
        assertEquals(asList("$0.99"), HomeSupport.texts(list, R.id.item_coming_watch_pay));
        // out in 30 days, less the time since the stand-in started
        assertEquals(asList("D-29"), HomeSupport.texts(list, R.id.item_coming_watch_remain));

        // Tapping the only row opens the face detail page with the face id and the "commingsoon"
        // source tag, spelled as the code sends it.
        HomeSupport.tapRow(list, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wf_orbit", next.getStringExtra("KeyCurrentWatch"));
        assertEquals("commingsoon", next.getStringExtra("from"));
    }

    @Test
    public void aFaceDueWithinTwoDaysCountsDownInHours() throws Exception {
        MainActivity home = HomeSupport.startHome(2);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The date is now plus 26 hours in milliseconds: 26 × 3600 × 1000 = 93,600,000.
        realm.createOrUpdateObjectFromJson(WatchFaceRealmObject.class, new JSONObject("{\"objectId\":\"wf_soon\",\"title\":\"Soon\",\"tags\":\"[Space]\",\"artist\":\"Mina Park\","
                + "\"date\":" + (System.currentTimeMillis() + 26 * 3600 * 1000L) + ",\"preview_round\":\"r.png\",\"preview_square\":\"s.png\",\"watchface\":\"soon.ldw\"}"));
        realm.commitTransaction();
        try {
            ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(5);
            HomeSupport.idle(300);
            ListView list = HomeSupport.page(home, ComingSoonFragment.class).getView().findViewById(R.id.list);
            // The new face is listed before the face about 29 days out, so here the nearer release
            // comes first.
            assertEquals(asList("Soon", "Orbit"), HomeSupport.texts(list, R.id.item_coming_watch_name));
            List<String> remain = HomeSupport.texts(list, R.id.item_coming_watch_remain);
            // Within this range the countdown shows hours:minutes:seconds instead of D-n. Some
            // time has passed since the date was set, so 26 hours reads as 25:mm:ss. The message
            // argument shows the actual text if the match fails.
            assertTrue(remain.get(0), remain.get(0).matches("25:\\d\\d:\\d\\d"));
            assertEquals("D-29", remain.get(1));
        } finally {
            realm.beginTransaction();
            // The face added above is removed by objectId inside its own transaction.
            realm.where(WatchFaceRealmObject.class).equalTo("objectId", "wf_soon").findAll().deleteAllFromRealm();
            realm.commitTransaction();
            realm.close();
        }
    }
}
