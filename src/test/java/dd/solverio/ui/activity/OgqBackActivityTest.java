/*
 * Opens OgqBackActivity with a PARAM_SEARCH_TAG extra through browse, which waits for the grid
 * RecyclerView to exist. Each test counts the requests the test backend recorded for a path before
 * and after loading. Without a tag, the grid follows each page's next link until all six
 * backgrounds are in. With the tag nature, a single page of three has no next key, and scrolling
 * past its end asks for nothing more.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import dd.solverio.R;
import dd.solverio.TestBackend;

/**
 * The background image grid the LiveWatch editor opens, served by the image service stand-in
 * (six backgrounds, four a page).
 */
@RunWith(RobolectricTestRunner.class)
public class OgqBackActivityTest {

    @Test
    public void recentBackgroundsLoadPageAfterPageFollowingNext() throws Exception {
        BackendServer server = TestBackend.start();
        // The backend's record may already hold calls from earlier tests, so the checks count from
        // this base.
        int before = server.received("/api/v4/backgrounds").size();

        RecyclerView grid = browse("");
        LiveWatchSteps.waitFor(() -> grid.getAdapter().getItemCount() == 6);
        List<Map<String, String>> calls = server.received("/api/v4/backgrounds");
        assertEquals("the first page, then the one its next names", before + 2, calls.size());
        // With four a page, six backgrounds take pages 1 and 2, so the last request named page 2.
        assertEquals("2", calls.get(calls.size() - 1).get("page"));
    }

    @Test
    public void pagingStopsWhenNextIsNull() throws Exception {
        BackendServer server = TestBackend.start();
        int before = server.received("/api/v4/tags/nature/backgrounds").size();

        RecyclerView grid = browse("nature");
        LiveWatchSteps.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        OgqBackActivity activity = (OgqBackActivity) grid.getContext();
        assertEquals("nature", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // A null next key is what ends the paging.
        assertNull(activity.getNextPageKey());

        // Scrolls to the last cell and beyond it, the move that would ask for more. The sleep and
        // the one-second idle give any such request time to be sent.
        grid.scrollToPosition(2);
        grid.scrollBy(0, 1000);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(before + 1, server.received("/api/v4/tags/nature/backgrounds").size());
        // A request for the path /null would mean the null key had been used as a next link.
        assertTrue("no page asked for beyond the last", server.received("/null").isEmpty());
    }

    /** The grid as the editor (no tag) or the tag search opens it. */
    private static RecyclerView browse(String tag) throws InterruptedException {
        Intent intent = new Intent();
        intent.putExtra("PARAM_SEARCH_TAG", tag);
        OgqBackActivity activity = Robolectric.buildActivity(OgqBackActivity.class, intent).setup().get();
        // The grid view may not exist right after setup, so it is polled for.
        LiveWatchSteps.waitFor(() -> activity.findViewById(R.id.recycler_ogq) != null);
        return activity.findViewById(R.id.recycler_ogq);
    }
}
