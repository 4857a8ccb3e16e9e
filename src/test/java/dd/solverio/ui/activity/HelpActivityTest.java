/*
 * Tests HelpActivity opened through the navigation menu's help intent over data that Screens loads
 * before each test. The list's rows are populated through the Robolectric shadow so they exist as
 * children to read. One test checks question order and that taps open and close one row's answer.
 * The other empties the help table, asks DataStore for a full refresh, and waits for the list to
 * fill.
 */
package dd.solverio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.solverio.ui.fragment.Screens;
import dd.solverio.NavigationMenu;
import dd.solverio.R;
import dd.solverio.data.realm.HelpRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.store.DataStore;
import io.realm.Realm;

/** Help from the drawer's entry, on the stand-in's help entries. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.useThisTestsApp();
        Screens.loadData();
    }

    private static ListView startHelp() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                NavigationMenu.help.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Screens.settle();
        ListView list = activity.findViewById(R.id.list);
        // populateItems makes the adapter's rows into child views, which question and answer read
        // through getChildAt. The tests call it again after each click so the children show the
        // adapter's new state.
        shadowOf(list).populateItems();
        return list;
    }

    private static String question(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.question)).getText().toString();
    }

    private static int answer(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.ans).getVisibility();
    }

    @Test
    public void questionsInTheirOrderAndATapOpensOnlyThatAnswer() throws Exception {
        ListView list = startHelp();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("How do I put a face on my watch?", question(list, 0));
        assertEquals("What does Pro give me?", question(list, 2));
        assertEquals(View.GONE, answer(list, 1));

        shadowOf(list).performItemClick(1);
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, answer(list, 1));
        assertEquals(View.GONE, answer(list, 0));

        // A second click on the same row hides its answer again.
        shadowOf(list).performItemClick(1);
        shadowOf(list).populateItems();
        assertEquals(View.GONE, answer(list, 1));
    }

    @Test
    public void listFillsWhenHelpArrives() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // All help rows are deleted in a transaction of their own before the screen opens, so the
        // list starts at zero and can fill only from the refresh.
        realm.where(HelpRealmObject.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        ListView list = startHelp();
        assertEquals(0, list.getAdapter().getCount());

        DataStore.getInstance().refreshData(new DataStoreEvent.AllRefreshData(false));
        // Settles up to ten times, stopping as soon as the adapter has rows; the expected count of
        // 3 is the same as after setUp's load.
        for (int i = 0; i < 10 && list.getAdapter().getCount() == 0; i++) {
            Screens.settle();
        }
        assertEquals(3, list.getAdapter().getCount());
    }
}
