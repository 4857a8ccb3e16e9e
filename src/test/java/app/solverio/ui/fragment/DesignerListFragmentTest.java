/*
 * Robolectric tests of the designer list opened from the navigation drawer. openDesigners starts
 * home, selects the designer menu and returns the list, and both tests read row titles through
 * HomeSupport. The first test checks the header row and the intent a designer row starts. The
 * second checks that following needs a signed-in user, and that a followed designer moves under
 * its own header and moves back once unfollowed.
 */
package app.solverio.ui.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dd.solverio.HomeSupport;
import dd.solverio.NavigationMenu;
import dd.solverio.R;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.MainActivity;

/** The designers list from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DesignerListFragmentTest {

    /**
     * Set by openDesigners; the tests read started activities and fragments from it, so
     * openDesigners must run first.
     */
    private MainActivity home;

    @After
    public void restore() {
        HomeSupport.restore();
    }

    private ListView openDesigners() {
        home = HomeSupport.startHome(0);
        // The drawer position is the designer menu's index among the visible menus, so hidden
        // menus do not shift it.
        home.onNavigationDrawerItemSelected(NavigationMenu.getVisibleMenus().indexOf(NavigationMenu.designer));
        HomeSupport.idle(300);
        return home.findViewById(R.id.list);
    }

    @Test
    public void designersListUnderAHeaderAndOpenTheirPage() {
        ListView list = openDesigners();
        assertEquals(asList("3 Designers", "Aurora Watch Co.", "Leo Grant", "Mina Park"), HomeSupport.texts(list, R.id.title));
        // Child 2 is the second designer row after the header; its description joins followers and
        // designs with U+30FB, a katakana middle dot.
        assertEquals(asList("4 followers \u30fb 2 designs"), HomeSupport.texts(list.getChildAt(2), R.id.description));

        HomeSupport.tapRow(list, 0); // the header opens nothing
        // Row 2 is the designer with id ds_leo; tapping row 0 before it must start nothing, or the
        // next-activity check would see the wrong intent.
        HomeSupport.tapRow(list, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DesignerPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ds_leo", next.getStringExtra("KeyCurrentDesigner"));
        assertEquals("drawer_designer_list", next.getStringExtra("from"));
    }

    @Test
    public void followedDesignersComeFirstUnderTheirOwnHeader() {
        ListView list = openDesigners();
        // following needs an account: a guest is asked to sign in
        list.getChildAt(2).findViewById(R.id.btn_like_holder).performClick();
        // A guest's tap shows the LoginPopup fragment, which is dismissed before signing in.
        HomeSupport.idle(100);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("LoginPopup"));
        ((android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("LoginPopup")).dismiss();

        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment currently in R.id.container is handed to signIn; signOut in finally ends
        // the session even if an assertion fails.
        HomeSupport.signIn(page);
        try {
            // Following the same designer again gives a Following section of one above the
            // remaining two designers.
            list.getChildAt(2).findViewById(R.id.btn_like_holder).performClick();
            HomeSupport.idle(500);
            assertEquals(asList("1 Following", "Leo Grant", "2 Designers", "Aurora Watch Co.", "Mina Park"), HomeSupport.texts(list, R.id.title));

            // Child 1 is now the followed designer; tapping it again unfollows, and the list
            // returns to a single section of three.
            list.getChildAt(1).findViewById(R.id.btn_like_holder).performClick();
            HomeSupport.idle(500);
            assertEquals(asList("3 Designers", "Aurora Watch Co.", "Leo Grant", "Mina Park"), HomeSupport.texts(list, R.id.title));
        } finally {
            HomeSupport.signOut();
        }
    }
}
