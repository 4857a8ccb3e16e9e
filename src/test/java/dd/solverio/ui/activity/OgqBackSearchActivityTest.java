/*
 * Opens OgqBackSearchActivity the way the grid does, through openSearch. That helper clicks the
 * grid's search button and builds the search from the intent started for result with request code
 * 104. Typed text fills the ListView with Tags rows from the test backend, and row finds a row by
 * its tag text. Clicking a tag starts the grid for that tag with code 105, and the tag then
 * appears in a newly opened search. The second test counts the backend's tag-search requests to
 * check the minimum query.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import dd.solverio.LiveWatchUtil.Tags;
import dd.solverio.R;
import dd.solverio.TestBackend;

/**
 * The tag search the background grid's search button opens, answered by the image service
 * stand-in (tags of its six backgrounds).
 */
@RunWith(RobolectricTestRunner.class)
public class OgqBackSearchActivityTest {

    @Test
    public void typedTextFindsTagsAndAChosenTagOpensItsBackgrounds() throws Exception {
        OgqBackSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("nat");
        ListView list = search.findViewById(android.R.id.list);
        // Results come in later, so the list is polled until a nature row exists.
        LiveWatchSteps.waitFor(() -> row(list, "nature") >= 0);
        Tags nature = (Tags) list.getAdapter().getItem(row(list, "nature"));
        assertEquals(3, nature.getBackgroundsCount());

        // getView builds the row as the list would, and the click on that view runs the row's own
        // click handling.
        list.getAdapter().getView(row(list, "nature"), null, list).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(new ComponentName(search, OgqBackActivity.class), opened.intent.getComponent());
        assertEquals("nature", opened.intent.getStringExtra("PARAM_SEARCH_TAG"));
        // 105 is the request code for opening a tag's backgrounds, unlike 104 for the search.
        assertEquals(105, opened.requestCode);

        // The chosen tag is kept as a recent one, shown before anything is typed.
        ListView recent = openSearch().findViewById(android.R.id.list);
        // The new search is a separate activity, so the tag can only come from the stored recent
        // tags.
        assertTrue(row(recent, "nature") >= 0);
    }

    @Test
    public void aTagSearchNeedsThreeCharactersOrOneHangul() throws Exception {
        BackendServer server = TestBackend.start();
        // The backend's record may hold earlier calls, so the checks count from this base.
        int before = server.received("/api/v4/tags/search").size();
        OgqBackSearchActivity search = openSearch();
        EditText text = search.findViewById(R.id.search_edit_text);

        // Two Latin letters are below the minimum. After a one-second sleep and a one-second idle,
        // no request has been sent.
        text.setText("ab");
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(before, server.received("/api/v4/tags/search").size());

        // A single Hangul syllable is enough to send a search.
        text.setText("가");
        LiveWatchSteps.waitFor(() -> server.received("/api/v4/tags/search").size() == before + 1);
        // The empty view ends up visible for this query.
        LiveWatchSteps.waitFor(() -> search.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    /** The search screen as the grid's search button opens it. */
    private static OgqBackSearchActivity openSearch() {
        OgqBackActivity grid = Robolectric.buildActivity(OgqBackActivity.class, new Intent()).setup().get();
        grid.findViewById(R.id.btn_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();
        // The grid starts the search for result with code 104.
        assertEquals(104, started.requestCode);
        return Robolectric.buildActivity(OgqBackSearchActivity.class, started.intent).setup().get();
    }

    /** The list row of a tag, or -1. */
    private static int row(ListView list, String tag) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only Tags items are compared; rows of any other kind are passed over.
            if (adapter.getItem(i) instanceof Tags && tag.equals(((Tags) adapter.getItem(i)).getTag())) return i;
        }
        return -1;
    }
}
