/*
 * Without the stored policy flag, it opens WelcomeActivity and finishes. Otherwise it sets up the
 * drawer and its toggle and asks the initializer to load data. On a fresh start it selects drawer
 * item 0 and shows the notices. Drawer choices come back through onNavigationDrawerItemSelected,
 * which either starts an activity or swaps the fragment in the container.
 */
package dd.solverio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.solverio.ui.fragment.NavigationDrawerFragment;
import dd.solverio.NavigationMenu;
import dd.solverio.R;
import dd.solverio.WatchSettings;
import dd.solverio.ui.InitalizeManager;
import dd.solverio.ui.NavigationDrawerCallbacks;
import dd.solverio.ui.dialog.NoticeDialog;

/**
 * The launcher: sends a first run to the welcome, otherwise starts the data load and shows the
 * drawer's pages in its container, home first, with the pop-up notices on top.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerCallbacks {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerFragment drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!WatchSettings.isPolicyChecked()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            // The return stops the rest of onCreate, so no layout is set and drawerLayout stays
            // null; onBackPressed checks for that.
            return;
        }

        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The drawer is reloaded every time it opens, so its counts are current when seen.
                reloadDrawer();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // syncState after the listener is added makes the toggle's icon match the drawer's current
        // state.
        drawerToggle.syncState();

        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        InitalizeManager.getInstance().loadDataIfNeeded();

        // Only on a fresh start: after recreation the restored page stays, and the notices are not
        // shown again.
        if (savedInstanceState == null) {
            drawerFragment.selectItem(0, true);
            NoticeDialog.show(this);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // position is used as an index into getVisibleMenus().
        NavigationMenu menu = NavigationMenu.getVisibleMenus().get(position);
        Intent intent = menu.createIntent(this);
        // A menu item with an intent opens its own activity and leaves the current page and title
        // as they were.
        if (intent != null) {
            startActivity(intent);
            return;
        }
        Fragment fragment = menu.createFragment();
        // commitAllowingStateLoss lets the swap go through even after state was saved, but the
        // change can then be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        setTitle(menu.getTitle());
    }

    public void collapseDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** Shows the drawer's counts again after they changed. */
    public void reloadDrawer() {
        drawerFragment.reload();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        // Search is handled first. Other items go to the toggle, which handles the home button,
        // and only then to super.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            collapseDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
