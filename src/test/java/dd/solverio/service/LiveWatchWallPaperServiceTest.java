package dd.solverio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dd.solverio.LiveWatchUtil.ScreenSizeHelper;
import dd.solverio.ui.activity.LiveWatchEditorActivity;
import dd.solverio.ui.activity.LiveWatchSteps;

/**
 * The live wallpaper the editor set: the system creates the service and asks it for its engine,
 * which draws the face over its background. Robolectric has no wallpaper host to give the engine a
 * surface, so the frame is drawn on a Canvas through the engine's own drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchWallPaperServiceTest {
    private static final int OCEAN_BACKGROUND = Color.rgb(0x0D, 0x47, 0xA1);

    @Rule
    public final LiveWatchSteps.ThisApplication thisApplication = new LiveWatchSteps.ThisApplication();

    @Test
    public void setWallpaperDrawsTheEditedFaceOverItsBackground() throws Exception {
        LiveWatchEditorActivity editor = LiveWatchSteps.openEditor("wf_ocean");
        LiveWatchSteps.applyAsWallpaper(editor);

        LiveWatchWallPaperService service = Robolectric.setupService(LiveWatchWallPaperService.class);
        LiveWatchWallPaperService.LiveWatchEngine engine = (LiveWatchWallPaperService.LiveWatchEngine) service.onCreateEngine();
        engine.loadWatchFace(false);
        Point size = ScreenSizeHelper.getInstance().getRealScreenSize(service);
        Bitmap frame = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        engine.draw(new Canvas(frame));
        LiveWatchSteps.save(frame, "livewatch-wallpaper");

        assertEquals(OCEAN_BACKGROUND, frame.getPixel(size.x / 2, size.y - 2));
        int white = 0;
        for (int y = 0; y < size.y; y++) {
            for (int x = 0; x < size.x; x++) {
                if (frame.getPixel(x, y) == Color.WHITE) white++;
            }
        }
        assertTrue("the face's time and date", white > 100);
    }
}
