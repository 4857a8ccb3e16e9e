/*
 * Opens the detail page of wf_aurora through DetailSupport and clicks its first screenshot. It
 * then builds ImagePagerActivity from the intent that click started, and checks that the pager
 * holds one page, shown at index 0 as an ImageView. DetailSupport is also applied as a rule around
 * the test.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import dd.solverio.DetailSupport;
import dd.solverio.R;

/** The screenshot viewer, opened from a screenshot on the detail page. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {
    @Rule public DetailSupport support = new DetailSupport();

    @Test
    public void aTappedScreenshotOpensThePagerOverTheFacesImages() throws Exception {
        DetailSupport.loadData();
        PreviewActivity page = DetailSupport.openFace("wf_aurora");
        LinearLayout screenshots = page.findViewById(R.id.image_holder);
        // The click's intent is recorded by the shadow activity instead of launching anything, so
        // it can be read on the next line.
        screenshots.getChildAt(0).findViewById(R.id.image).performClick();

        Intent intent = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer is built from the recorded intent, so it receives the same extras the detail
        // page sent.
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);

        // The face has one screenshot (image1), which is the page shown.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, pager.getChildCount());
        assertEquals(ImageView.class, pager.getChildAt(0).getClass());
    }
}
