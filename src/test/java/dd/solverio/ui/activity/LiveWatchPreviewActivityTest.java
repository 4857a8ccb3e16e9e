/*
 * Tests what happens when the phone's live wallpaper already is the app's LiveWatch service. The
 * editor's apply-back button then starts LiveWatchPreviewActivity for result 101, and the preview
 * built from that intent shows the ocean face over its background. Its Set button finishes with
 * OK, and that result makes the editor finish and save the wallpaper settings. A step-counter
 * sensor is added so that sensor listeners can be counted before the preview, while it is open,
 * and after it is destroyed.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import dd.solverio.LiveWatchUtil.LiveWallpaperSettings;
import dd.solverio.R;
import dd.solverio.service.LiveWatchWallPaperService;

/**
 * The editor's "Complete" when its live wallpaper is already the phone's: the full preview of the
 * edited face over its background, and "Set" saving it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchPreviewActivityTest {
    private static final int OCEAN_BACKGROUND = Color.rgb(0x0D, 0x47, 0xA1);

    @Rule
    public final LiveWatchSteps.ThisApplication thisApplication = new LiveWatchSteps.ThisApplication();

    @Test
    public void completeWhileTheLiveWallpaperIsSetShowsThePreviewAndSetSavesIt() throws Exception {
        // The ocean face counts steps.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // The shadow sensor manager gets a step counter so the face has a sensor to register
        // listeners on for the counts below.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        LiveWatchEditorActivity editor = LiveWatchSteps.openEditor("wf_ocean");
        // The system's wallpaper chooser set it earlier.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(editor).setWallpaperComponent(new ComponentName(editor, LiveWatchWallPaperService.class));
        editor.findViewById(R.id.applyBtnBack).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(new ComponentName(editor, LiveWatchPreviewActivity.class), started.intent.getComponent());
        assertEquals(101, started.requestCode);

        // The count is taken before the preview exists, so the preview's own listener can be told
        // apart from the editor's.
        int editorListeners = sensors.getListeners().size();
        ActivityController<LiveWatchPreviewActivity> previewScreen = Robolectric.buildActivity(LiveWatchPreviewActivity.class, started.intent).setup();
        LiveWatchPreviewActivity preview = previewScreen.get();
        ImageView face = preview.findViewById(R.id.preview);
        // waitFor polls until the preview image has a drawable, rather than relying on setup to
        // have drawn it.
        LiveWatchSteps.waitFor(() -> face.getDrawable() != null);
        Bitmap screen = LiveWatchSteps.screen(preview);
        LiveWatchSteps.save(screen, "livewatch-preview");
        assertEquals(OCEAN_BACKGROUND, screen.getPixel(screen.getWidth() / 2, screen.getHeight() * 3 / 4));
        // Counting starts at row 0 here, so the whole preview screen is scanned.
        assertTrue("the face over it", LiveWatchEditorActivityTest.countWhite(screen, 0) > 100);

        preview.findViewById(R.id.btn_set).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The preview's result code and intent are handed to the editor as the answer to request
        // 101, as would happen on return.
        shadowOf(editor).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        LiveWatchSteps.waitFor(editor::isFinishing);
        assertTrue("the wallpaper's settings saved", new LiveWallpaperSettings().loadSettings(editor, false));
        // With the preview still open, the listener count must be above the count taken before it
        // was built.
        assertTrue(sensors.getListeners().size() > editorListeners);
        // Destroying the preview must bring the listener count back to the value taken before it
        // opened.
        previewScreen.destroy();
        assertEquals("the preview's step listener let go", editorListeners, sensors.getListeners().size());
    }
}
