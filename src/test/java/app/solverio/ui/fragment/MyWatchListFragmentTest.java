/*
 * Checks MyWatchListFragment, reached through the drawer's second entry, against three face files
 * placed by DetailSupport, with pulse_runner set as the applied face. The list's adapter is read
 * back through rows(), which turns headers and faces into one comparable string. This lets the
 * grouping and the applied face's place be asserted whatever order faces take under a header. The
 * second test goes through the edit fragment that a long press swaps into the container, and
 * checks which files survive a delete.
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dd.solverio.DetailSupport;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.HeaderRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.WearEvent;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.activity.PreviewActivity;

/** My watches (the drawer's second entry): the downloaded faces, and their edit mode. */
@RunWith(RobolectricTestRunner.class)
public class MyWatchListFragmentTest {
    @Rule public DetailSupport support = new DetailSupport();

    /**
     * Holds the policy flag and applied face as they were before the test. restore puts them back
     * because WatchSettings keeps them beyond this test.
     */
    private boolean policy;
    private String applied;

    @Before
    public void downloadedFaces() throws Exception {
        policy = WatchSettings.isPolicyChecked();
        applied = WatchSettings.getCurrentFaceProjectName();
        WatchSettings.setPolicyChecked(true);
        DetailSupport.loadData();
        DetailSupport.placeFace("pulse_runner", "pulse_runner.ldw");
        DetailSupport.placeFace("ivory_classic", "ivory_classic.ldw");
        DetailSupport.placeFace("neon_digits", "neon_digits.ldw");
        // The applied face decides which face lands under the Applied header.
        WatchSettings.setCurrentFaceProjectName(RuntimeEnvironment.getApplication(), "pulse_runner");
    }

    @After
    public void restore() {
        WatchSettings.setPolicyChecked(policy);
        WatchSettings.setCurrentFaceProjectName(RuntimeEnvironment.getApplication(), applied);
    }

    @Test
    public void listsTheDownloadedFacesWithTheAppliedOneFirst() throws Exception {
        MainActivity main = openMyWatches();
        MyWatchListFragment fragment = (MyWatchListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getView().findViewById(R.id.list);
        assertEquals("Applied: pulse_runner | 2: ivory_classic neon_digits", rows(list.getAdapter()));

        // A tap opens the face's page.
        list.performItemClick(null, 3, 3);
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), detail.getComponent().getClassName());
        // rows() sorts names, so which face sits at row 3 is not fixed; the expected id is
        // therefore read from the adapter.
        assertEquals(((WatchFaceRealmObject) list.getAdapter().getItem(3)).getObjectId(), detail.getStringExtra("KeyCurrentWatch"));

        // Another face applied on the watch: the list follows.
        WatchSettings.setCurrentFaceProjectName(main, "neon_digits");
        // The event makes the fragment re-read the applied face. Idling lets the rebuild finish
        // before the adapter is read again.
        SolveRioApp2.getEventBus().post(new WearEvent.ChangeAppliedWatchface());
        DetailSupport.idle(500);
        assertEquals("Applied: neon_digits | 2: ivory_classic pulse_runner", rows(list.getAdapter()));
    }

    @Test
    public void editModeDeletesTheChosenFacesButNeverTheAppliedOne() throws Exception {
        MainActivity main = openMyWatches();
        MyWatchListFragment fragment = (MyWatchListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getView().findViewById(R.id.list);
        // the applied face opens no edit mode
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3));
        DetailSupport.idle(300);

        // The edit screen has replaced the list in the same container.
        Fragment edit = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView faces = edit.getView().findViewById(R.id.edit_watch_list);
        TextView delete = edit.getView().findViewById(R.id.delete_btn);
        assertEquals("2: ivory_classic neon_digits", rows(faces.getAdapter()));
        edit.getView().findViewById(R.id.select_all_btn).performClick();
        assertEquals("Delete (2)", delete.getText().toString());
        // A second press clears all the selections the first one made.
        edit.getView().findViewById(R.id.select_all_btn).performClick();
        assertEquals("Delete (0)", delete.getText().toString());

        // Rows 1 and 2 hold the two faces in an order not asserted, so the index of neon_digits is
        // worked out from row 1.
        int neon = ((WatchFaceRealmObject) faces.getAdapter().getItem(1)).getProjectName().equals("neon_digits") ? 1 : 2;
        faces.performItemClick(null, neon, neon);
        assertEquals("Delete (1)", delete.getText().toString());
        delete.performClick();
        DetailSupport.idle(500);

        File files = main.getFilesDir();
        // Face files are named project;file in the files directory. Only neon_digits's file goes,
        // and the applied face's file stays.
        assertFalse(new File(files, "neon_digits;neon_digits.ldw").exists());
        assertTrue(new File(files, "ivory_classic;ivory_classic.ldw").exists());
        assertTrue(new File(files, "pulse_runner;pulse_runner.ldw").exists());
        // After the delete, the list fragment is back in the container with one face left under
        // the count header.
        MyWatchListFragment back = (MyWatchListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Applied: pulse_runner | 1: ivory_classic", rows(((ListView) back.getView().findViewById(R.id.list)).getAdapter()));
    }

    private static MainActivity openMyWatches() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DetailSupport.idle(300);
        ((NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).selectItem(1, false);
        DetailSupport.idle(500);
        return main;
    }

    /**
     * Each header (its title, or the count it shows) with the projects of the faces under it, in
     * name order: "Applied: a | 2: b c".
     */
    private static String rows(ListAdapter adapter) {
        List<String> groups = new ArrayList<>();
        List<String> faces = new ArrayList<>();
        String header = null;
        // The loop runs one step past the last row with a null row, so the final group is still
        // written out. Faces seen before any header are dropped because header is still null.
        for (int i = 0; i <= adapter.getCount(); i++) {
            Object row = i < adapter.getCount() ? adapter.getItem(i) : null;
            if (row instanceof WatchFaceRealmObject) {
                faces.add(((WatchFaceRealmObject) row).getProjectName());
                continue;
            }
            if (header != null) groups.add(header + ": " + String.join(" ", sorted(faces)));
            faces.clear();
            // Only the title's first word is kept, for example "Applied" or the count "2".
            if (row != null) header = ((HeaderRealmObject) row).getTitle().split(" ")[0];
        }
        return String.join(" | ", groups);
    }

    /**
     * Sorting by name makes each group's string independent of the adapter's order under a header.
     */
    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }
}
