/*
 * Opens the live detail page of face wf_ocean and taps its background, then checks that the intent
 * names the review screen and carries the face id under KEY_UUID. It builds the review from that
 * intent, waits for its preview drawable, draws the window and saves it as a PNG. The pixel checks
 * look at the background colour near the bottom-left corner and need more than a hundred white
 * pixels from countWhite. A back press must finish the activity and leave the LiveWatch preview
 * folder empty.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dd.solverio.R;
import dd.solverio.common.watchface.WidgetFileUtil;

/**
 * The full look at a LiveWatch face that a tap on its background opens on the detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchReviewActivityTest {
    private static final int OCEAN_BACKGROUND = Color.rgb(0x0D, 0x47, 0xA1);

    /**
     * Points the app's context holder and file cache at this test's application, so the preview
     * folder checked at the end is this test's own.
     */
    @Rule
    public final LiveWatchSteps.ThisApplication thisApplication = new LiveWatchSteps.ThisApplication();

    @Test
    public void backgroundTapOnTheDetailPageShowsTheFaceOverItsBackground() throws Exception {
        PreviewActivity detail = LiveWatchSteps.openLiveDetail("wf_ocean");
        detail.findViewById(R.id.bg_live_watch).performClick();
        Intent intent = LiveWatchSteps.nextStarted(detail);
        assertEquals(new ComponentName(detail, LiveWatchReviewActivity.class), intent.getComponent());
        assertEquals("wf_ocean", intent.getStringExtra("KEY_UUID"));

        LiveWatchReviewActivity review = Robolectric.buildActivity(LiveWatchReviewActivity.class, intent).setup().get();
        ImageView face = review.findViewById(R.id.preview);
        LiveWatchSteps.waitFor(() -> face.getDrawable() != null);
        Bitmap screen = LiveWatchSteps.screen(review);
        LiveWatchSteps.save(screen, "livewatch-review");
        assertEquals(OCEAN_BACKGROUND, screen.getPixel(2, screen.getHeight() - 2));
        assertTrue("the face over it", LiveWatchEditorActivityTest.countWhite(screen, 0) > 100);

        review.onBackPressed();
        assertTrue(review.isFinishing());
        assertEquals("its working files removed", 0, WidgetFileUtil.getLivewallpaperPreviewDir(review).list().length);
    }
}
