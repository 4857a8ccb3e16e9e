/*
 * Packs the sample face resources into a face file, loads it through WatchFaceLoadTask and checks
 * pixels drawn by WatchFaceRenderer; it also covers customization, ambient mode, text expressions,
 * the parcel round trip and broken input. loadSample zips the folder, loads it, builds the
 * customization tree and then applies its visibility, and every drawing test starts from that.
 * setUp clears the InstantData and AppContextHolder singletons by reflection, so battery values
 * and the context never carry over from one test to the next.
 */
package dd.solverio.common.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import dd.solverio.common.AppContextHolder;
import dd.solverio.common.watchface.ExpressionUtil;
import dd.solverio.common.watchface.WatchFaceRenderer;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A face file (src/test/resources/faces/sample, packed as the phone stores it) loaded by
 * WatchFaceLoadTask and drawn by WatchFaceRenderer, as the detail page and the customize screens do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceEngineTest {
    /**
     * These are the background colours sampled at pixel (5, 5): DARK for the default theme and
     * after a parcel round trip, LIGHT once the theme is set to light.
     */
    private static final int DARK = Color.rgb(0x1A, 0x23, 0x7E);
    private static final int LIGHT = Color.rgb(0x64, 0xB5, 0xF6);
    private static final Rect BOUNDS = new Rect(0, 0, 320, 320);

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Both are process-wide singletons; each test starts from a new application.
        Field instantData = InstantData.class.getDeclaredField("instance");
        instantData.setAccessible(true);
        // Clearing the static instance drops any battery values an earlier test set.
        instantData.set(null, null);
        Field holder = AppContextHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, new AppContextHolder());
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.init(context);
    }

    @Test
    public void faceFileIsLoadedAndDrawnWithItsObjects() throws Exception {
        WatchFaceRenderer renderer = loadSample();
        // The second argument is the watch battery, as textTokensAndFormulasAreFilled shows
        // through battery_watch; its 70 is the number drawn in digit images below.
        InstantData.getInstance().setBattery(50, 70);

        Bitmap face = renderer.draw(BOUNDS);
        // Writes the drawn face as a PNG under a path relative to the working directory; if the
        // target folder does not exist, FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/engine-sample-face.png")) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(DARK, face.getPixel(5, 5));
        // Thresholds instead of exact shapes: more than 200 pure white pixels in the time area and
        // more than 50 yellow pixels in the date area.
        assertTrue("time text", countPixels(face, new Rect(60, 70, 260, 135), Color.WHITE) > 200);
        assertTrue("date text", countPixels(face, new Rect(60, 155, 260, 186), Color.rgb(0xFF, 0xEB, 0x3B)) > 50);
        // "70" in digit images: digit_7 then digit_0, centred on x 160 from y 195.
        assertEquals(Color.rgb(0x2E, 120 + 7 * 12, 0x32), face.getPixel(150, 205));
        assertEquals(Color.rgb(0x2E, 120, 0x32), face.getPixel(166, 205));
    }

    @Test
    public void customizationChangesWhatIsDrawn() throws Exception {
        WatchFaceRenderer renderer = loadSample();
        // The root comes from getCustomizationFull with the file name sample.ldw; its theme child
        // is changed and saved, and updateCustomVisibility applies the change before the draw.
        Custom root = Custom.getCustomizationFull(context, renderer.getWatchData(), "sample.ldw");

        root.getChild("theme").setValue("light");
        root.save(context);
        Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());
        assertEquals(LIGHT, renderer.draw(BOUNDS).getPixel(5, 5));

        // A later load of the same face starts from the saved choice.
        WatchFaceRenderer again = loadSample();
        // loadSample repacks the file from the resources each time, so the light background here
        // can only come from what save stored.
        assertEquals(LIGHT, again.draw(BOUNDS).getPixel(5, 5));

        // A menu group that offers no choice lists ".. None" first, once however often it is built.
        Custom theme = Custom.getCustomizationFull(context, again.getWatchData(), "sample.ldw").getChild("theme");
        theme.put("menu", "true");
        theme.put("none", "true");
        // Building the tree twice more after setting menu and none checks that the none entry is
        // not added again; the count stays 3 and none stays first.
        Custom.getCustomizationFull(context, again.getWatchData(), "sample.ldw");
        Custom.getCustomizationFull(context, again.getWatchData(), "sample.ldw");
        assertEquals(3, theme.getChildList().size());
        assertEquals("none", theme.getChildList().get(0).getKey());
    }

    @Test
    public void ambientDrawsTheStatusObjectsOrTheChosenSimpleStyle() throws Exception {
        WatchFaceRenderer renderer = loadSample();
        Custom root = Custom.getCustomizationFull(context, renderer.getWatchData(), "sample.ldw");
        // The face has gray objects, so gray is the ambient default.
        assertEquals("gray", root.getChild(Custom.Customize.ambient.name()).getValue());

        // With the gray ambient style the background becomes transparent and the yellow date
        // disappears, while the white time stays.
        renderer.setAmbient(true);
        Bitmap gray = renderer.draw(BOUNDS);
        assertEquals(Color.TRANSPARENT, gray.getPixel(5, 5));
        assertEquals(0, countPixels(gray, new Rect(60, 155, 260, 186), Color.rgb(0xFF, 0xEB, 0x3B)));
        assertTrue(countPixels(gray, new Rect(60, 70, 260, 135), Color.WHITE) > 200);

        root.getChild(Custom.Customize.ambient.name()).setValue("simple_digital");
        // Choosing simple_digital and applying visibility again switches ambient mode to a style
        // with a black pixel at the same spot.
        Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());
        assertEquals(Color.BLACK, renderer.draw(BOUNDS).getPixel(5, 5));
    }

    @Test
    public void brokenDataJsonLoadsNoFace() throws Exception {
        File ldw = new File(context.getFilesDir(), "broken;broken.ldw");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ldw))) {
            zip.putNextEntry(new ZipEntry("data.json"));
            // The JSON stops right after the objects array opens, and loadWatchFace is expected to
            // return null instead of a renderer.
            zip.write("{\"title\": \"Broken\", \"objects\": [".getBytes(StandardCharsets.UTF_8));
        }

        assertNull(new WatchFaceLoadTask().loadWatchFace(ldw));
    }

    @Test
    public void brokenSavedLiveValuesAreReportedWithTheirText() {
        // commit writes synchronously, so newInstanceIfNeed reads this cut-off JSON from the
        // instant_data preferences.
        context.getSharedPreferences("instant_data", Context.MODE_PRIVATE).edit().putString("json", "{\"globalBatteryWatch\": [").commit();

        try {
            InstantData.newInstanceIfNeed(context);
            fail();
        } catch (InstantData.JsonSyntaxDataException e) {
            assertEquals("{\"globalBatteryWatch\": [", e.getJsonString());
        }
        assertEquals(0, InstantData.getInstance().globalBatteryWatch);
    }

    @Test
    public void textTokensAndFormulasAreFilled() throws Exception {
        WatchData watchData = loadSample().getWatchData();
        Calendar calendar = watchData.getCalendar();
        // At 09:05 on 2 March 2024 with watch battery 35, {battery_watch*2} gives 70,
        // [$battery_angle] gives 126 (35 × 360 / 100), and [d][th] gives 2nd.
        calendar.set(2024, Calendar.MARCH, 2, 9, 5);
        InstantData.getInstance().setBattery(50, 35);

        assertEquals("09:05 2nd 70 126", ExpressionUtil.expression(watchData, "[H1][H2]:[m1][m2] [d][th] {battery_watch*2} [$battery_angle]"));
        // months count from 1, and the k hours run 1 to 24
        assertEquals("03 09", ExpressionUtil.expression(watchData, "[M1][M2] [k1][k2]"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // In the k form, hour 0 prints as 24.
        assertEquals("24", ExpressionUtil.expression(watchData, "[k1][k2]"));
    }

    @Test
    public void watchDataTravelsAsParcel() throws Exception {
        WatchData watchData = loadSample().getWatchData();
        Parcel parcel = Parcel.obtain();
        // Parcels.wrap makes the WatchData parcelable; the data position must be reset to 0 before
        // reading back what was written.
        parcel.writeParcelable(Parcels.wrap(watchData), 0);
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(WatchData.class.getClassLoader());

        WatchData copy = Parcels.unwrap(read);
        assertEquals("Sample", copy.getTitle());
        // The copy keeps the title and the dark value of its second custom entry, and a renderer
        // built directly from it draws the DARK background once visibility is applied.
        assertEquals("dark", copy.customs.get(1).getValue());
        WatchFaceRenderer renderer = new WatchFaceRenderer(context, copy);
        Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());
        assertEquals(DARK, renderer.draw(BOUNDS).getPixel(5, 5));
    }

    /**
     * Packs the sample folder into the cache file the detail page downloads, then loads it.
     */
    private WatchFaceRenderer loadSample() throws Exception {
        // The URL of data.json locates the sample folder on disk; this only works while the
        // resources are plain files and not entries inside a jar.
        File folder = new File(getClass().getResource("/faces/sample/data.json").toURI()).getParentFile();
        File ldw = new File(context.getFilesDir(), "sample;sample.ldw");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ldw))) {
            // Each file becomes a top-level entry named after it, and the same target file is
            // overwritten on every call.
            for (File file : folder.listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        // loadWatchFace returns null when loading fails, as brokenDataJsonLoadsNoFace shows, and
        // assertNotNull stops the test here in that case.
        WatchFaceRenderer renderer = (WatchFaceRenderer) new WatchFaceLoadTask().loadWatchFace(ldw);
        assertNotNull(renderer);
        Custom.getCustomizationFull(context, renderer.getWatchData(), "sample.ldw");
        Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());
        return renderer;
    }

    /**
     * Counts pixels that match the colour exactly, alpha included, over left ≤ x < right and top ≤
     * y < bottom, so anti-aliased edge pixels are not counted.
     */
    private static int countPixels(Bitmap bitmap, Rect area, int color) {
        int count = 0;
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }
}
