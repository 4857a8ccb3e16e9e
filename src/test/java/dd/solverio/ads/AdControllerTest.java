/*
 * Tests AdController's interstitial and banner against AdCheckManager's ads switch and the
 * isSubscribed Pro flag in shared preferences. Activities are opened through HomeSupport, and the
 * loaded interstitial is read by reflection from the activity's adManager field. restore() turns
 * ads off and removes the Pro flag after every test, so neither carries over to the next test.
 */
package dd.solverio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.ui.activity.BaseActivity;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.SearchActivity;

/** Interstitial and banner ads, gated by AdCheckManager and Pro; the stand-in never has an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @After
    public void restore() {
        HomeSupport.restore();
        AdCheckManager.getInstance().setAdsEnabled(false);
        SolveRioApp2.getPreferences().edit().remove("isSubscribed").commit();
    }

    private static Object interstitialOf(BaseActivity activity) {
        // The helper reaches through the private fields adManager, admobAds and interstitialAd;
        // renaming any of them breaks it when it runs, not when it compiles.
        AdController controller = ReflectionHelpers.getField(activity, "adManager");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "admobAds"), "interstitialAd");
    }

    @Test
    public void comingBackFromAnAppliedFreeFaceAsksForTheInterstitial() {
        HomeSupport.loadData();
        // Ads are switched on before the activity opens, and the test expects an interstitial to
        // be loaded once the activity has idled.
        AdCheckManager.getInstance().setAdsEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("TAG", "free");
        CategoryActivity activity = HomeSupport.open(CategoryActivity.class, intent);
        HomeSupport.idle(200);
        Object loaded = interstitialOf(activity);
        assertNotNull(loaded);

        // Tapping the first row starts the detail screen for a result; its intent is then sent
        // back twice, with two different result codes.
        HomeSupport.tapRow((AbsListView) activity.findViewById(R.id.scroll), 0);
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Result code 0 leaves the same interstitial object in place.
        shadowOf(activity).receiveResult(detail, 0, null);
        assertSame(loaded, interstitialOf(activity));
        // 20000: a free face was applied; no ad came, so the next one is asked for at once
        shadowOf(activity).receiveResult(detail, 20000, null);
        assertNotSame(loaded, interstitialOf(activity));
    }

    @Test
    public void theInterstitialShowsOnlyWhileAdsAreOnAndNeverForPro() {
        SearchActivity activity = HomeSupport.open(SearchActivity.class, null);
        AdController ads = new AdController();
        ads.loadInterstitial(activity);
        // A one-element array lets the anonymous Runnable count its own runs; that count is what
        // the assertions check.
        final int[] shown = {0};
        Runnable next = new Runnable() {
            @Override
            public void run() {
                shown[0]++;
            }
        };
        ads.showInterstitial(activity, next);
        assertEquals(0, shown[0]); // off, as the app leaves AdCheckManager

        AdCheckManager.getInstance().setAdsEnabled(true);
        ads.showInterstitial(activity, next);
        // Once ads are on, showInterstitial runs the follow-up exactly once.
        assertEquals(1, shown[0]);

        SolveRioApp2.getPreferences().edit().putBoolean("isSubscribed", true).commit();
        // Pro overrides the ads switch, so the count stays at 1.
        ads.showInterstitial(activity, next);
        assertEquals(1, shown[0]);
    }

    @Test
    public void aBannerIsAskedForOnlyWhileAdsAreOnAndHiddenWhenNoneComes() {
        SearchActivity activity = HomeSupport.open(SearchActivity.class, null);
        ViewGroup container = activity.findViewById(R.id.container);
        // This is the baseline child count; a banner shows up as one extra child.
        int children = container.getChildCount();
        new AdController().showBanner(activity, R.id.container);
        assertEquals(children, container.getChildCount());

        SolveRioApp2.getPreferences().edit().putBoolean("isSubscribed", true).commit();
        AdCheckManager.getInstance().setAdsEnabled(true);
        new AdController().showBanner(activity, R.id.container);
        // Pro wins over ads being on, so still no banner is added.
        assertEquals(children, container.getChildCount());

        SolveRioApp2.getPreferences().edit().remove("isSubscribed").commit();
        new AdController().showBanner(activity, R.id.container);
        // With ads on and no Pro flag, one AdView is appended after the existing children.
        assertEquals(children + 1, container.getChildCount());
        assertEquals(AdView.class, container.getChildAt(children).getClass());
        HomeSupport.idle(100);
        // After idling with no ad delivered, the whole container is set to GONE.
        assertEquals(View.GONE, container.getVisibility());
    }
}
