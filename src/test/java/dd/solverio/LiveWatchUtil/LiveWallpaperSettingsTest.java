/*
 * Saves LiveWallpaperSettings twice, once with the preview flag true and once false, then loads
 * each into a new object. The checks show that the two saves land in separate files and that each
 * field comes back as saved. The second test deletes the wallpaper file to see loadSettings return
 * false. It then saves a four-value matrix, which a load must refuse.
 */
package dd.solverio.LiveWatchUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings the LiveWatch editor saves for its preview and for the set wallpaper, which the
 * preview screen and the wallpaper service read back.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {

    @Test
    public void savedSettingsReadBackAsSavedEachInItsOwnFile() {
        Context context = RuntimeEnvironment.getApplication();
        // Both are 3x3 matrices of 9 values. They are swapped between the two saves, so a load
        // that read the other file would fail the matrix assertions.
        float[] background = {1.5f, 0, 40, 0, 1.5f, -80, 0, 0, 1};
        float[] face = {1, 0, 60, 0, 1, 90, 0, 0, 1};
        assertTrue(new LiveWallpaperSettings().saveSettings(context, true, background, face, 720, 1280, 200, 210,
                false, true, "backgroundimage", true, Arrays.asList("theme;dark", "Ambient Mode;off")));
        // Positions, scales, the boolean pair and the name all differ from the first save, so any
        // field shared between the files would show up below.
        assertTrue(new LiveWallpaperSettings().saveSettings(context, false, face, background, 1, 2, 3, 4,
                true, false, "", false, Arrays.asList("theme;light")));

        LiveWallpaperSettings preview = new LiveWallpaperSettings();
        assertTrue(preview.loadSettings(context, true));
        assertArrayEquals(background, preview.getMatrix(), 0);
        assertArrayEquals(face, preview.getPreviewMatrix(), 0);
        // The getters return floats, hence the delta overload; a delta of 0 requires the exact
        // values.
        assertEquals(720, preview.getPositionX(), 0);
        assertEquals(1280, preview.getPositionY(), 0);
        assertEquals(200, preview.getScaleX(), 0);
        assertEquals(210, preview.getScaleY(), 0);
        assertFalse(preview.isWeatherEnabled());
        assertTrue(preview.isLogoEnabled());
        assertEquals("backgroundimage", preview.getWatchfaceName());
        assertEquals(Arrays.asList("theme;dark", "Ambient Mode;off"), preview.getTags());

        LiveWallpaperSettings wallpaper = new LiveWallpaperSettings();
        assertTrue(wallpaper.loadSettings(context, false));
        assertArrayEquals(face, wallpaper.getMatrix(), 0);
        assertEquals(Arrays.asList("theme;light"), wallpaper.getTags());
    }

    @Test
    public void nothingLoadsWithoutSavedSettingsOrFromAMatrixOfOtherSize() {
        Context context = RuntimeEnvironment.getApplication();
        // The test expects this path to hold the wallpaper settings, those saved with false. The
        // result of delete is ignored, so a missing file gives the same start.
        new java.io.File(context.getFilesDir(), "widget/livewallpaper/LiveWatchSettings").delete();
        assertFalse(new LiveWallpaperSettings().loadSettings(context, false));

        // The first matrix has 4 values instead of 9, so the load below must return false even
        // though a file now exists.
        new LiveWallpaperSettings().saveSettings(context, false, new float[4], new float[9], 0, 0, 0, 0,
                true, false, "", true, Arrays.asList("theme;dark"));
        assertFalse(new LiveWallpaperSettings().loadSettings(context, false));
    }
}
