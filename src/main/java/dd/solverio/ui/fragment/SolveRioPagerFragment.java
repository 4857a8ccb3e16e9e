/*
 * Hosts a five-page ViewPager of list and grid fragments under a SlidingTabLayout strip, and opens
 * on the second page. onCreateView does all the wiring. It builds NavigationAdapter on the child
 * fragment manager, styles the pager, binds the tab strip to it and registers this fragment as the
 * strip's page-change listener. It then reads the activity toolbar, several pixel sizes, a
 * density-based scale and the touch slop into fields. NavigationAdapter creates each page's
 * fragment on first request and keeps it in an array. After that, a page index keeps returning the
 * same fragment instance for the adapter's lifetime.
 */
package dd.solverio.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import dd.solverio.R;
import dd.solverio.ui.SlidingTabLayout;

public class SolveRioPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static final String FRAGMENT_TAG = "fragment";

    private SlidingTabLayout slidingTabLayout;
    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;

    private Toolbar mToolbar;

    private boolean mScrolled;
    private int toolBarHeight;
    private int tabHeight;

    private int mSlop;

    private float scale;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpagertabfragment_parent, container, false);

        // The child fragment manager is used because the page fragments are nested inside this
        // fragment, so their lifecycle follows this fragment rather than the activity.
        mPagerAdapter = new NavigationAdapter(getChildFragmentManager());

        mPager = (ViewPager) view.findViewById(R.id.pager);


        mPager.setAdapter(mPagerAdapter);
        // Index 1 is HOME in TITLES, so the pager opens on the home list rather than on the
        // leftmost CATEGORY page.
        mPager.setCurrentItem(1);

        // This pixel gap between pages is filled by the divider-coloured drawable set on the next
        // line, and shows while a swipe is in progress.
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.pager_divider)));

        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        // Each tab is inflated from tab_indicator, and its title is written into the view with id
        // text1 inside that layout.
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.colorPoint));
        // Set the distribute evenly to true, to evenly distribute all tabs
        // to fill the available space
        slidingTabLayout.setDistributeEvenly(true);

        // Viewpager should be linked via the setViewPager method on SlidingTabLayout
        slidingTabLayout.setViewPager(mPager);

        slidingTabLayout.setOnPageChangeListener(this);

        // The toolbar belongs to the host activity's layout, not this fragment's view, so it is
        // looked up through getActivity(); findViewById returns null if the activity layout has no
        // such id.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_actionbar);

        toolBarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);


        scale = getActivity().getResources().getDisplayMetrics().density;

        // The density is 1.0 on mdpi and 2.0 on xhdpi, so after subtracting 0.5 an xhdpi screen
        // gives 1.5.
        scale -= 0.5f;

        ViewConfiguration vc = ViewConfiguration.get (getActivity());
        // Touch slop is the minimum finger travel, in pixels for this device, before a movement
        // counts as a scroll.
        mSlop = vc.getScaledTouchSlop();

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The TITLES order must match the switch cases in getFragment, because the same index picks
     * both the tab label and the fragment class.
     */
    private class NavigationAdapter extends FragmentStatePagerAdapter {
        private final String[] TITLES = {"CATEGORY", "HOME", "BRAND", "FREE", "COMING SOON"};
        public Fragment[] array = new Fragment[TITLES.length];

        public NavigationAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Pager positions here are 0 to 4, so the modulo leaves them unchanged; a position of
            // 5 would wrap to 0, which is CATEGORY.
            position = position % TITLES.length;

            return getFragment(position);
        }

        private Fragment getFragment(int position) {
            // The array index is the page index, and a cached instance is returned on every later
            // call, so each page's fragment is built once per adapter.
            Fragment f = array[position];

            if (f == null) {
                switch (position) {
                    case 0:
                        f = new CategoryListFragment();
                        break;
                    case 1:
                        f = new HomeListFragmet();
                        break;
                    case 2:
                        f = new TabBrandListFragment();
                        break;
                    case 3:
                        // The FREE page reuses the generic grid fragment, configured through its
                        // arguments to filter on tags equal to free and to sort by date.
                        f = new FaceGridFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("field", "tags");
                        bundle.putString("value", "free");
                        bundle.putString("order", "date");
                        f.setArguments(bundle);
                        break;
                    case 4:
                        f = new CommingSoonListFragment();
                        break;
                }

                array[position] = f;
            }

            return f;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 4 throws ArrayIndexOutOfBoundsException here, since there is
            // no modulo as in getItem.
            return TITLES[position];
        }
    }
}
