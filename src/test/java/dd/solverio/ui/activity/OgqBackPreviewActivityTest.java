/*
 * Takes a background from the LiveWatch editor's backgrounds button through the grid, a tap on the
 * first cell, and the preview's Select. Robolectric does not pass results between activities built
 * on their own, so each result is handed back with receiveResult: the preview's to the grid, then
 * the grid's to the editor. The preview's bitmap is compared with ROSE exactly. The editor's
 * background view and the backgroundimage file in the preview folder go through isRose.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dd.solverio.R;
import dd.solverio.common.watchface.WidgetFileUtil;

/**
 * A background picked in the image grid: its preview, "Select", and the picture becoming the
 * LiveWatch editor's background.
 */
@RunWith(RobolectricTestRunner.class)
public class OgqBackPreviewActivityTest {
    /** The stand-in's first background, "bg_rose". */
    private static final int ROSE = Color.rgb(0xF4, 0x8F, 0xB1);

    /**
     * Points the app's context holder and file cache at this test's application, so the preview
     * folder read at the end belongs to this test.
     */
    @Rule
    public final LiveWatchSteps.ThisApplication thisApplication = new LiveWatchSteps.ThisApplication();

    @Test
    public void pickedBackgroundIsPreviewedAndSavedForTheEditor() throws Exception {
        LiveWatchEditorActivity editor = LiveWatchSteps.openEditor("wf_ocean");
        editor.findViewById(R.id.iv_ogqBackgrounds).performClick();
        ShadowActivity.IntentForResult toGrid = shadowOf(editor).getNextStartedActivityForResult();
        OgqBackActivity grid = Robolectric.buildActivity(OgqBackActivity.class, toGrid.intent).setup().get();
        // Waits both for the grid view and for its first cell to be bound, since the tap needs a
        // laid-out view holder.
        LiveWatchSteps.waitFor(() -> grid.findViewById(R.id.recycler_ogq) != null
                && ((RecyclerView) grid.findViewById(R.id.recycler_ogq)).findViewHolderForAdapterPosition(0) != null);
        RecyclerView cells = grid.findViewById(R.id.recycler_ogq);
        cells.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();

        ShadowActivity.IntentForResult toPreview = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(new ComponentName(grid, OgqBackPreviewActivity.class), toPreview.intent.getComponent());
        // The preview is built from the intent the grid started for result, as the system would
        // launch it.
        OgqBackPreviewActivity preview = Robolectric.buildActivity(OgqBackPreviewActivity.class, toPreview.intent).setup().get();
        ImageView image = preview.findViewById(R.id.iv_preview);
        LiveWatchSteps.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(ROSE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));

        preview.findViewById(R.id.btn_select).performClick();
        // Select sets RESULT_OK on the preview, and its result intent is handed to the grid as if
        // the preview had returned.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(grid).receiveResult(toPreview.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        // Receiving that result makes the grid finish. Its own result code and intent are then
        // forwarded to the editor.
        assertTrue(grid.isFinishing());
        shadowOf(editor).receiveResult(toGrid.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        ImageView background = editor.findViewById(R.id.bg_image);
        // The editor's bg_image is polled until its centre shows the rose colour.
        LiveWatchSteps.waitFor(() -> isRose(((BitmapDrawable) background.getDrawable()).getBitmap()));
        // The file named backgroundimage in the LiveWatch preview folder must decode to the same
        // colour.
        assertTrue("saved as the editor's background", isRose(android.graphics.BitmapFactory.decodeFile(
                new File(WidgetFileUtil.getLivewallpaperPreviewDir(editor), "backgroundimage").getPath())));
    }

    /** The picture is saved as JPEG, which may shift its colour a little. */
    private static boolean isRose(Bitmap bitmap) {
        // Samples only the centre pixel and lets each channel differ by at most 7. For example,
        // red 0xF4 (244) accepts 237 to 251.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(ROSE)) < 8 && Math.abs(Color.green(pixel) - Color.green(ROSE)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(ROSE)) < 8;
    }
}
