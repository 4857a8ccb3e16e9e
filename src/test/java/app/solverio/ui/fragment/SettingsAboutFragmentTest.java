/*
 * Robolectric tests of the about page reached from settings through startAbout, which opens
 * settings, clicks the about row and settles. One test taps the version row until the hidden debug
 * panel appears, then checks that its log upload writes a file under the temp directory and
 * removes the cached log. The other test opens the privacy policy in a WebViewFragment and returns
 * to the about page with back. setUp re-points AppContextHolder at this test's Application before
 * each test.
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import dd.solverio.R;

/** The about page from the settings screen: versions, legal pages, the hidden debug panel and its log upload. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutFragmentTest {

    @Before
    public void setUp() throws Exception {
        Screens.useThisTestsApp();
    }

    /**
     * The about page replaces the settings fragment in the container, so callers look it up there.
     */
    private static AppCompatActivity startAbout() throws Exception {
        AppCompatActivity activity = Screens.startSettings();
        activity.findViewById(R.id.pref_about).performClick();
        Screens.settle();
        return activity;
    }

    /**
     * Reads the text of the TextView with that id as a String.
     */
    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eighthTapOnTheVersionShowsTheDebugPanelWhoseUploadStoresTheLog() throws Exception {
        AppCompatActivity activity = startAbout();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsAboutFragment);
        // The debug server switch stays GONE until the panel is unlocked.
        assertEquals("3.1.56", text(activity, R.id.txt_about_current_version));
        assertEquals(View.GONE, activity.findViewById(R.id.change_server_layout).getVisibility());

        View version = activity.findViewById(R.id.pref_about_current_version);
        // Seven taps leave the panel hidden and the eighth shows it, so the unlock happens exactly
        // on the eighth tap.
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.setting_debug_layout).getVisibility());
        version.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_debug_layout).getVisibility());
        assertTrue(text(activity, R.id.setting_debug_textview).contains("UUID : "));

        File uploaded = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/YOUR_PROJECT_ID.appspot.com/Logs/logs.txt");
        // Deleting any earlier upload first means the isFile check proves that this click wrote
        // the file.
        uploaded.delete();
        activity.findViewById(R.id.setting_debug_uploadlog).performClick();
        Screens.settle();
        assertTrue(uploaded.isFile());
        assertEquals("Success upload Log File !!", ShadowToast.getTextOfLatestToast());
        // After a successful upload, logs.txt is no longer in the app's cache directory.
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs.txt").exists());
    }

    @Test
    public void legalPageOpensInTheWebViewAndBackReturnsToAbout() throws Exception {
        AppCompatActivity activity = startAbout();
        activity.findViewById(R.id.pref_about_privacypolicy).performClick();
        Screens.settle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof WebViewFragment);
        // The link is passed in the fragment's arguments under KeyWebViewUrl, and the activity
        // title becomes the page's name.
        assertEquals(activity.getString(R.string.link_privacypolicy), page.getArguments().getString("KeyWebViewUrl"));
        assertEquals(activity.getString(R.string.setting_about_privacy_policy), activity.getTitle().toString());

        // Back pops the web page and returns the container to SettingsAboutFragment.
        activity.onBackPressed();
        Screens.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsAboutFragment);
    }
}
