package dd.solverio.ui;

/**
 * Implemented by the drawer's host; position is the index of the tapped item.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
