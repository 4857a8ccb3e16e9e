/*
 * Shows the navigation menu as a list in the drawer and passes a chosen entry on to the host
 * activity. onCreateView builds the adapter from the visible menus and registers this fragment as
 * its click listener, so a tap comes back through onNavigationDrawerItemSelected into selectItem.
 * selectItem and reload use the adapter, so onCreateView must run first. The host activity must
 * implement NavigationDrawerCallbacks, or the cast in selectItem fails.
 */
package app.solverio.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dd.solverio.NavigationMenu;
import dd.solverio.R;
import dd.solverio.ui.NavigationDrawerCallbacks;
import dd.solverio.ui.adapter.NavigationMenuAdapter;

/**
 * The drawer's menu. A chosen entry is marked and handed to the host activity, which opens it.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {

    private NavigationMenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NavigationMenuAdapter(getActivity(), NavigationMenu.getVisibleMenus());
        adapter.setDrawerFragment(this);
        adapter.setItemClickListener(this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // A tap always closes the drawer.
        selectItem(position, false);
    }

    /**
     * keepDrawerOpen leaves the drawer as it is; otherwise it closes once the entry is chosen.
     */
    public void selectItem(int position, boolean keepDrawerOpen) {
        // The entry is marked before the activity hears of it.
        adapter.setSelectedPosition(position);
        if (!keepDrawerOpen) {
            // The drawer belongs to the activity's layout, not to this fragment's list.
            DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }

    public void reload() {
        adapter.refreshCounts();
    }
}
