/*
 * Tests the LiveWatch editor under the ThisApplication rule from LiveWatchSteps. The first test
 * opens the editor for wf_ocean, renders and saves a screenshot, and checks the background colour
 * and the white face pixels below the action bar. It then applies the face as wallpaper and checks
 * the chooser intent and the saved settings. The second test checks the paid and free status
 * texts, and that for wf_aurora the primary action shows an update toast and starts no activity.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import dd.solverio.LiveWatchUtil.LiveWallpaperSettings;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.service.LiveWatchWallPaperService;
import io.realm.Realm;

/**
 * The LiveWatch editor as the detail page opens it for a LiveWatch face of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchEditorActivityTest {
    /** The stand-in's background of the Ocean Live face. */
    private static final int OCEAN_BACKGROUND = Color.rgb(0x0D, 0x47, 0xA1);

    @Rule
    public final LiveWatchSteps.ThisApplication thisApplication = new LiveWatchSteps.ThisApplication();

    @Test
    public void freeLiveWatchFaceOpensInTheEditorAndGoesToTheWallpaperChooser() throws Exception {
        LiveWatchEditorActivity editor = LiveWatchSteps.openEditor("wf_ocean");
        Bitmap screen = LiveWatchSteps.screen(editor);
        LiveWatchSteps.save(screen, "livewatch-editor");

        Bitmap background = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.bg_image)).getDrawable()).getBitmap();
        // Pixel (0,0) of the background bitmap must be the ocean colour, and so must a point at
        // mid-width three quarters down the rendered screen; on a 1080 by 1920 screen that point
        // is (540, 1440).
        assertEquals(OCEAN_BACKGROUND, background.getPixel(0, 0));
        assertEquals(OCEAN_BACKGROUND, screen.getPixel(screen.getWidth() / 2, screen.getHeight() * 3 / 4));
        // Counting starts at the action bar's bottom so that white in the bar is not counted; more
        // than 100 white pixels is taken as the face being drawn.
        assertTrue("face drawn over the background", countWhite(screen, editor.findViewById(R.id.actionbar).getBottom()) > 100);

        ShadowActivity.IntentForResult chooser = LiveWatchSteps.applyAsWallpaper(editor);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(editor, LiveWatchWallPaperService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The chooser is started for a result with request code 100, so its answer comes back to
        // the editor under that code.
        assertEquals(100, chooser.requestCode);
        // loadSettings returning true shows the wallpaper settings were written by the time the
        // chooser was started.
        assertTrue("the wallpaper's settings saved", new LiveWallpaperSettings().loadSettings(editor, false));
    }

    @Test
    public void liveWatchStatusOpensTheEditorOnlyForAFreeLiveWatchWithoutPro() throws Exception {
        PreviewActivity detail = LiveWatchSteps.openLiveDetail("wf_aurora");
        Realm realm = Realm.getDefaultInstance();
        WatchFaceRealmObject paid = realm.where(WatchFaceRealmObject.class).equalTo("objectId", "wf_aurora").findFirst();
        WatchFaceRealmObject free = realm.where(WatchFaceRealmObject.class).equalTo("objectId", "wf_ocean").findFirst();
        assertEquals("$1.99", SolveRioApp2.getLiveWatchStatus(detail, paid));
        assertEquals(detail.getString(R.string.watchface_free_for_limit), SolveRioApp2.getLiveWatchStatus(detail, free));
        realm.close();

        detail.findViewById(R.id.ripple_action_primary_click).performClick();
        // waitFor polls until a toast exists; idling the looper afterwards lets queued main-thread
        // work finish before the toast's text is read.
        LiveWatchSteps.waitFor(() -> ShadowToast.getLatestToast() != null);
        ShadowLooper.idleMainLooper();
        assertEquals(detail.getString(R.string.live_watch_request_update), ShadowToast.getTextOfLatestToast());
        // No activity was started, so this face's click does not reach the editor.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** White pixels (the face's time and date) below the given row. */
    static int countWhite(Bitmap bitmap, int top) {
        // Scans every pixel from row top down to the last row and counts exact Color.WHITE
        // matches, so blended edge pixels are not counted. A top at or past the height gives 0.
        // The preview test calls this with top 0 to scan the whole bitmap.
        int count = 0;
        for (int y = top; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == Color.WHITE) count++;
            }
        }
        return count;
    }
}
