/*
 * Opens SolveRioProActivity the way the upgrade deep link does and checks the subscription page
 * against PlayStore. The tests cover the price shown, a purchase attempt with nothing owned, and
 * the bundled image when the configured one is empty. They also cover an owned subscription, which
 * is stored and posted to the backend. clearStore empties PlayStore and drops the isSubscribed
 * preference after each test, so the next one starts unsubscribed.
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import billing.PlayStore;
import dd.solverio.R;
import dd.solverio.SolveRioApp;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.mobile.ConfigManager;
import dd.solverio.ui.activity.SolveRioProActivity;

/** The Pro subscription page, opened by the app's upgrade link, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProFragmentTest {

    @Before
    public void setUp() throws Exception {
        Screens.useThisTestsApp();
        Screens.loadData();
    }

    @After
    public void clearStore() {
        PlayStore.clear();
        SolveRioApp2.getPreferences().edit().remove("isSubscribed").commit();
    }

    /** The page as the subscription dialog's upgrade link opens it. */
    private static AppCompatActivity startPro() throws Exception {
        Intent link = new Intent(SolveRioApp.DEEP_LINK_ACTION, Uri.parse("solverio://upgradepro"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SolveRioProActivity.class.getName(), target.activityInfo.name);
        AppCompatActivity activity = Robolectric.buildActivity(SolveRioProActivity.class, link).setup().get();
        Screens.settle();
        return activity;
    }

    private static void subscribe(AppCompatActivity activity) throws Exception {
        View subscribe = activity.findViewById(R.id.pro_subscribe_layout);
        // The subscribe button must be visible, so the click below acts on a button the user could
        // see.
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        subscribe.performClick();
        Screens.settle();
    }

    @Test
    public void offerIsShownAndAPurchaseAttemptEndsUnpaid() throws Exception {
        AppCompatActivity activity = startPro();
        // The price is formatted into the pro_subscribe_price string, so "$1.99 / month" must
        // appear inside it.
        assertEquals(activity.getString(R.string.pro_subscribe_price, "$1.99 / month"),
                ((TextView) activity.findViewById(R.id.pro_subscribe_text)).getText().toString());

        subscribe(activity);
        // After the attempt ends without a purchase, the progress overlay is gone, nothing is
        // stored, and the page stays open.
        assertEquals(View.GONE, activity.findViewById(R.id.dimmedProgress).getVisibility());
        assertFalse(SolveRioApp2.getPreferences().getBoolean("isSubscribed", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyPageImageShowsTheBundledPicture() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        String image = config.getString("proPageImage");
        // The config is changed for the whole process. The old value is saved above and put back
        // in finally, even if an assertion fails.
        config.updateConfig(new JSONObject().put("proPageImage", ""));
        try {
            AppCompatActivity activity = startPro();
            ImageView picture = activity.findViewById(R.id.pro_image);
            assertEquals(R.drawable.pro_visual2, shadowOf(picture.getDrawable()).getCreatedFromResId());
        } finally {
            config.updateConfig(new JSONObject().put("proPageImage", image));
        }
    }

    @Test
    public void ownedSubscriptionIsRecordedAndThePageThenLeavesAtOnce() throws Exception {
        // Seeds an owned purchase for the subscribe flow to find.
        PlayStore.setOwnedForTest("GPA.pro-1", "solverio_pro_monthly", "token-pro-1");
        AppCompatActivity activity = startPro();
        subscribe(activity);

        assertTrue(SolveRioApp2.getPreferences().getBoolean("isSubscribed", false));
        assertTrue(activity.isFinishing());
        // The last call to the purchase endpoint carries the order id of the seeded purchase.
        Map<String, String> record = Screens.lastCall("v1/activity/purchaseInfo/upSert");
        assertEquals("GPA.pro-1", record.get("orderId"));
        assertEquals("SUBSCRIBE_AUTO_RENUWING", record.get("itemType"));
        assertEquals("VALID", record.get("orderStatus"));

        // With the flag now stored, a fresh page finishes as soon as it opens.
        assertTrue(startPro().isFinishing());
    }
}
