/*
 * Robolectric test of the home screen's brand page. It starts home, moves the view pager to index
 * 3, idles, and then reads the name and description rows of the BrandFragment's list. It then taps
 * the banner, a content row and the two edge rows. After each tap it reads the started intent back
 * from the activity's shadow to check the target activity and its extras. HomeSupport.restore runs
 * after each test.
 */
package app.solverio.ui.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.activity.PreviewActivity;

/** The brand tab, a card per brand face with its designer. */
@RunWith(RobolectricTestRunner.class)
public class BrandFragmentTest {

    @After
    public void restore() {
        HomeSupport.restore();
    }

    @Test
    public void brandTabShowsTheBrandFacesAndOpensBrandAndFace() {
        MainActivity home = HomeSupport.startHome(2);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        // Idles so the page switch can settle before the fragment and its list are looked up.
        HomeSupport.idle(300);
        BrandFragment page = HomeSupport.page(home, BrandFragment.class);
        ListView list = page.getView().findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(asList("Aurora Watch Co."), HomeSupport.texts(list, R.id.item_brand_name_textview));
        assertEquals(asList("33 followers \u30fb 2 designs"), HomeSupport.texts(list, R.id.item_brand_desc_textview));

        // findViewById returns the first matching banner view, which here is the only brand's
        // banner.
        list.findViewById(R.id.item_brand_banner_imageview).performClick();
        // The banner starts its activity for a result, so the shadow's for-result queue is read
        // rather than the plain started-activity queue.
        Intent face = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("wf_ivory", face.getStringExtra("KeyCurrentWatch"));

        // the row below the header space opens the brand's page
        HomeSupport.tapRow(list, 1);
        // The content row uses a plain start, so it is read from the ordinary queue.
        Intent brand = shadowOf(home).getNextStartedActivity();
        assertEquals(DesignerPageActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("ds_aurora", brand.getStringExtra("KeyCurrentDesigner"));
        assertEquals("brand_br_aurora_List", brand.getStringExtra("from"));

        // the header and footer spaces open nothing
        shadowOf(home).clearNextStartedActivities();
        // The queue was cleared first, so a null next activity proves that neither tap started
        // anything; list.getCount() - 1 is the last, footer row.
        HomeSupport.tapRow(list, 0);
        HomeSupport.tapRow(list, list.getCount() - 1);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
