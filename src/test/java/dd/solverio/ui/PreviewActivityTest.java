/*
 * Checks the preview screen that ends a customization or a face change on the watch. setUp starts
 * the face service, receives ivory_classic and applies it, so each test begins with that face and
 * its color custom at navy. A confirmed preview keeps the new state and saves it, while a cancel
 * or leaving without OK puts back the old option or the old face. previewBronze sets the engine's
 * value first, as the options list does, and builds the preview with the same extras.
 */
package dd.solverio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import dd.solverio.DeviceSetup;
import dd.solverio.R;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.wear.FaceManager;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.service.WatchFaceService;
import dd.solverio.start.WatchHost;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /** The face's messages to the phone are done before the test ends. */
    @After
    public void finishTasks() throws Exception {
        DeviceSetup.finishAppTasks();
    }
    private WatchFaceService service;
    private CommonWatchFaceService.Engine engine;
    /**
     * The received ivory_classic directory; its name is passed as oldWatchFaceDir when a face
     * change is undone.
     */
    private File ivory;

    @Before
    public void setUp() throws Exception {
        service = WatchHost.startFace();
        engine = CommonWatchFaceService.getEngine();
        ivory = WatchHost.receiveFace(service, "ivory_classic");
        new FaceManager(service, engine.getClient()).onMessageReceived(WatchHost.applyMessage("ivory_classic"));
    }

    /**
     * The first custom keyed color, or null when there is none.
     */
    private static Custom color(List<Custom> customs) {
        for (Custom custom : customs) {
            if (custom.getKey().equals("color")) return custom;
        }
        return null;
    }

    /** The preview as the options list opens it after "Bronze hands" was picked. */
    private ActivityController<PreviewActivity> previewBronze() {
        color(engine.getWidgetData().customs).setValue("bronze");
        Intent intent = new Intent(service, PreviewActivity.class).putExtra("ambient", false).putExtra("key", "color")
                .putExtra("newValue", "bronze").putExtra("oldValue", "navy").putExtra("custom", true);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
    }

    @Test
    public void okShowsAndKeepsTheCustomizationAndSavesIt() {
        ActivityController<PreviewActivity> controller = previewBronze();
        PreviewActivity preview = controller.get();
        // Lets the preview finish drawing on the main looper before its image is read.
        ShadowLooper.idleMainLooper();
        Bitmap drawn = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview)).getDrawable()).getBitmap();
        // The centre pixel, taken at half the width on both axes, must be fully opaque.
        assertEquals(0xFF, Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getWidth() / 2)));

        preview.findViewById(R.id.ok).performClick();
        // Pausing and stopping after OK checks that leaving does not undo a confirmed change.
        controller.pause().stop();

        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals("bronze", color(engine.getWidgetData().customs).getValue());
        // Reads the saved customization back by the face title, so the stored copy must hold
        // bronze as well as the engine's.
        assertEquals("bronze", color(Custom.getCustomizationData(service, "Ivory Classic").getChildList()).getValue());
    }

    @Test
    public void cancelOrLeavingRestoresTheOptionOrTheFace() throws Exception {
        previewBronze().get().findViewById(R.id.cancel).performClick();
        assertEquals("navy", color(engine.getWidgetData().customs).getValue());

        // A face chosen in the list, left without OK.
        File neon = WatchHost.receiveFace(service, "neon_digits");
        // The engine already shows neon_digits before the preview opens, as when the face is
        // picked in the list.
        engine.setNewWatchFace(neon.getName(), false);
        Intent intent = new Intent(service, PreviewActivity.class).putExtra("custom", false)
                .putExtra("newWatchFaceDir", neon.getName()).putExtra("oldWatchFaceDir", ivory.getName());
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        assertEquals("Neon Digits", engine.getWidgetData().getTitle());
        // Stopping without OK restores the old face named by oldWatchFaceDir.
        controller.pause().stop();
        assertEquals("Ivory Classic", engine.getWidgetData().getTitle());
    }
}
