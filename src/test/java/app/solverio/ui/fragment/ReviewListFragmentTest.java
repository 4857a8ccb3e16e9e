/*
 * Opens the detail page of face wf_pulse through DetailSupport and presses the load-more button to
 * bring up ReviewListFragment under the tag ListReview. It then walks the adapter row by row,
 * checking the count header, the hidden menu on each review, and the reply placed straight after
 * the review it answers. Last, it checks that the back button closes the list.
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dd.solverio.DetailSupport;
import dd.solverio.R;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.ui.activity.PreviewActivity;

/** The full review list of a face, opened from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class ReviewListFragmentTest {
    @Rule public DetailSupport support = new DetailSupport();

    @Test
    public void listShowsEachReviewFollowedByItsRepliesAndNoMenuOnOthersReviews() throws Exception {
        DetailSupport.loadData();
        PreviewActivity page = DetailSupport.openFace("wf_pulse");
        page.findViewById(R.id.review_load_more_btn).performClick();
        DetailSupport.idle(500);

        ReviewListFragment list = (ReviewListFragment) page.getSupportFragmentManager().findFragmentByTag("ListReview");
        assertNotNull(list);
        ListView rows = list.getView().findViewById(R.id.review_lv);
        ListAdapter adapter = rows.getAdapter();
        // The adapter's count includes footer rows, so they are taken off to get the number of
        // reviews.
        int reviews = adapter.getCount() - rows.getFooterViewsCount();
        assertEquals(String.format(page.getString(R.string.preview_review), reviews),
                ((TextView) list.getView().findViewById(R.id.reviews_count_tv)).getText().toString());

        int question = -1;
        for (int i = 0; i < reviews; i++) {
            ReviewRealmObject review = (ReviewRealmObject) adapter.getItem(i);
            View row = adapter.getView(i, null, rows);
            // Remembers the row of rv_seed1 so its reply can be checked at the next position.
            if ("rv_seed1".equals(review.getObjectId())) question = i;
            // A guest may change no one's review.
            assertEquals(View.GONE, row.findViewById(R.id.item_review_more).getVisibility());
        }
        // A reply follows directly after its review, so rv_seed2 sits at question + 1.
        ReviewRealmObject reply = (ReviewRealmObject) adapter.getItem(question + 1);
        assertEquals("rv_seed2", reply.getObjectId());
        View replyRow = adapter.getView(question + 1, null, rows);
        assertEquals(View.VISIBLE, replyRow.findViewById(R.id.item_review_reply).getVisibility());
        // Reply rows show the reply marker and hide the author picture.
        assertEquals(View.GONE, replyRow.findViewById(R.id.item_review_author_image).getVisibility());
        assertEquals("Thanks! The weather icon updates every 15 minutes.", ((TextView) replyRow.findViewById(R.id.item_review_content)).getText().toString());
        // The date of rv_seed1 is shown relative to now, ending in "days ago".
        assertTrue(((TextView) adapter.getView(question, null, rows).findViewById(R.id.item_review_date)).getText().toString().endsWith("days ago"));

        list.getView().findViewById(R.id.noticeBtnBack).performClick();
        // This is checked without idling, so the list must be gone as soon as the back click
        // returns.
        assertEquals(null, page.getSupportFragmentManager().findFragmentByTag("ListReview"));
    }
}
