/*
 * Checks that SettingActivity hosts a WebViewFragment whose WebView loads what the launching
 * intent asks for. One test follows the real path: Settings opens the sign-in pop-up, the pop-up's
 * terms link starts an activity, and that recorded intent is replayed into a new SettingActivity.
 * The other builds the intent by hand with both a URL and an HTML extra, to check that only the
 * HTML is loaded. Both read the result through page().
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import dd.solverio.R;
import dd.solverio.ui.activity.SettingActivity;

/** The in-app web page viewer: SettingActivity shows the page its extras name. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Before
    public void setUp() throws Exception {
        Screens.useThisTestsApp();
    }

    /**
     * Fails unless the container fragment is exactly WebViewFragment, since a subclass would fail
     * the class equality. The cast also requires the fragment's root view to be the WebView
     * itself.
     */
    private static ShadowWebView page(AppCompatActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(WebViewFragment.class, fragment.getClass());
        return shadowOf((WebView) fragment.getView());
    }

    @Test
    public void termsLinkOfTheSignInPopupOpensThePageWithItsTitle() throws Exception {
        AppCompatActivity settings = Screens.startSettings();
        settings.findViewById(R.id.pref_promotion).performClick();
        // The pop-up is added by a fragment transaction that runs later on the main thread, so
        // findFragmentByTag would find nothing before this.
        Screens.settle();
        settings.getSupportFragmentManager().findFragmentByTag("LoginPopup").getView().findViewById(R.id.login_term).performClick();
        // Robolectric records started intents instead of launching them, so the next step launches
        // this one itself with the same extras.
        Intent intent = shadowOf(settings).getNextStartedActivity();

        AppCompatActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.link_termsofservice), page(activity).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.setting_about_term_service), activity.getTitle().toString());
    }

    @Test
    public void htmlExtraWinsOverTheUrlExtra() {
        // Both content extras are set at once to see which one wins. The loopback URL is expected
        // never to be loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("KeyWebViewUrl", "http://127.0.0.1/unused.html")
                .putExtra("KeyWebViewHtml", "<p>Hello</p>")
                .putExtra("KeyTitle", "Notes");
        AppCompatActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        ShadowWebView page = page(activity);
        assertNull(page.getLastLoadedUrl());
        // getLastLoadData records only loadData calls. If the fragment used another loading call,
        // it would return null and this line would throw.
        assertEquals("<p>Hello</p>", page.getLastLoadData().data);
        assertEquals("Notes", activity.getTitle().toString());
    }
}
