/*
 * Builds the home screen's six-tab pager. TabPagerAdapter creates one child fragment per tab and
 * caches it, and TabLayout mirrors the pager. Selecting a tab calls reload() on the tab if it is a
 * SearchTabFragment and logs a per-tab analytics action. The initialReloadPending flag is set in
 * onActivityCreated and consumed in finishUpdate, so the first page shown gets exactly one reload.
 * When the type-choice setting is on and the live-watch flag is unset, a tooltip about the live
 * watch tab appears after 200 ms; tapping it sets the flag and jumps to tab 2.
 */
package app.solverio.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.event.BillingEvent;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.event.UiEvent;
import dd.solverio.ui.view.tooltip.Tooltip;
import dd.solverio.ui.view.tooltip.TooltipBuilder;

/**
 * Hosts six tabs in a ViewPager. Tab order is fixed by titleResIds, and the switch cases in
 * createFragment and onTabSelected must follow that same order.
 */
public class HomeTabsFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    private ViewPager pager;
    private TabLayout tabLayout;

    /**
     * At most one tooltip is kept: onLoaded dismisses the old one before creating another, and
     * onDestroy and the close event dismiss it.
     */
    private Tooltip tooltip;
    private TabPagerAdapter pagerAdapter;
    /**
     * Set in onActivityCreated and cleared by the first finishUpdate that finds the current page's
     * fragment.
     */
    private boolean initialReloadPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpagertabfragment_parent, container, false);

        // The child fragment manager nests the tab fragments under this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Opens on the stored tab index, which has to fall within 0..5 to match a tab.
        int typeChoice = WatchSettings.getTypeChoice();
        pager.setCurrentItem(typeChoice);

        int pageMargin = getResources().getDimensionPixelSize(R.dimen.pager_margin);
        pager.setPageMargin(pageMargin);
        pager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.pager_divider)));
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPoint));
        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.pager_tab_text_selector));

        tabLayout.setupWithViewPager(pager);

        // When type choice is on, the tooltip attempt runs 200 ms later and is skipped if the
        // fragment is no longer available. Otherwise the flag is set to true, which makes onLoaded
        // return at once from then on.
        if (WatchSettings.isTypeChoice()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SolveRioApp2.isFragmentUnavailable(HomeTabsFragment.this)) {
                        return;
                    }
                    onLoaded();
                }
            }, 200);
        } else {
            WatchSettings.setNewFeatureLivewatch(true);
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Calls reload() on the first page shown, once the pager has added it. In BrandFragment,
        // reload() logs a content view.
        initialReloadPending = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismisses any tooltip still showing so it does not outlive the fragment.
        super.onDestroy();
        if (tooltip != null) {
            tooltip.dismiss();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // getItem returns the cached fragment for the tab, or creates one if that slot is empty.
        // Tabs that are not SearchTabFragments get neither a reload nor tracking.
        Fragment item = pagerAdapter.getItem(tab.getPosition());
        if (item instanceof SearchTabFragment) {
            ((SearchTabFragment) item).reload();

            switch (tab.getPosition()) {
                case 0: // Category
                    {
                        GaTracker.trackAction(GaActionEnum.CATEGORY_TAB);
                    }
                    break;
                case 1: // Home
                    {
                        GaTracker.trackAction(GaActionEnum.HOME_TAB);
                    }
                    break;
                case 2: // LiveWatch
                    {
                        // The live watch action is also tracked when that tab's fragment is first
                        // created, so one visit can log it twice.
                        GaTracker.trackAction(GaActionEnum.LIVEWATCH_ALL_CONTENTS);
                    }
                    break;
                case 3: // Brand
                    {
                        GaTracker.trackAction(GaActionEnum.BRAND_TAB);
                    }
                    break;
                case 4: // Free
                    {
                        GaTracker.trackAction(GaActionEnum.FREE_TAB);
                    }
                    break;
                case 5: // ComingSoon
                    {
                        GaTracker.trackAction(GaActionEnum.COMINGSOON_TAB);
                    }
                    break;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Subscribe
    public void onBillingChange(BillingEvent.OnProductPurchased event) {
    }

    @Subscribe
    public void onBillingChange(BillingEvent.OnBillingCheckDone event) {

    }

    @Subscribe
    public void NewFeatureNotiClose(UiEvent.NewFeatureNotiCloseNotiEvent e) {
        // Errors from dismissing are swallowed.
        try {
            if (tooltip != null) {
                tooltip.dismiss();
            }
        } catch (Exception e2) {
        }
    }

    private void onLoaded() {
        // Once the flag is set, the tooltip never shows again.
        if (WatchSettings.isNewFeatureLivewatch()) {
            return;
        }
        // Any exception while building or anchoring the tooltip is swallowed, so a failure only
        // means no tooltip is shown.
        try {
            if (tooltip != null) {
                tooltip.dismiss();
            }
            TooltipBuilder tooltipBuilder = new TooltipBuilder();
            tooltipBuilder.setTitle(getResources().getString(R.string.newfeature_livewatch_title));
            tooltipBuilder.setDescription(getResources().getString(R.string.newfeature_livewatch_description));
            tooltipBuilder.setCancelable(false);
            tooltipBuilder.setDuration(-1);
            tooltipBuilder.setGravity(80);
            tooltipBuilder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (SolveRioApp2.isFragmentUnavailable(HomeTabsFragment.this)) {
                            return;
                        }
                        // The flag is set only when a tooltip exists, but the pager moves to tab 2
                        // (live watch) in either case.
                        if (tooltip != null) {
                            tooltip.dismiss();
                            WatchSettings.setNewFeatureLivewatch(true);
                        }
                        {
                            pager.setCurrentItem(2);
                        }
                    } catch (Exception e) {
                    }

                }
            });
            // The tooltip is anchored to the tab strip and is not cancelable, so it closes only
            // through a tap, the close event or onDestroy.
            tooltip = Tooltip.from(getActivity()).withBuilder(tooltipBuilder).anchorTo(tabLayout);
        } catch (Exception e) {
        }
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The length of this array sets both getCount and the size of the fragment cache; its
         * order is the tab order.
         */
        private final int titleResIds[] = new int[]{
                R.string.home_tab_category,
                R.string.home_tab_home,
                R.string.home_tab_live_watch,
                R.string.home_tab_brand,
                R.string.home_tab_free,
                R.string.home_tab_coming_soon,
        };

        /**
         * Filled by instantiateItem and createFragment and never cleared here, so each slot keeps
         * returning the same instance once it is set.
         */
        public Fragment[] fragments = new Fragment[titleResIds.length];

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored from saved state, and storing it keeps
            // the cache in step with what the pager shows.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Runs after each pager transaction. The first time the current page's fragment is
            // known, that fragment gets reload(); for example, with stored tab 3,
            // BrandFragment.reload runs once.
            super.finishUpdate(container);
            Fragment item = fragments[pager.getCurrentItem()];
            if (initialReloadPending && item != null) {
                initialReloadPending = false;
                if (item instanceof SearchTabFragment) {
                    ((SearchTabFragment) item).reload();
                }
            }
        }

        @Override
        public Fragment getItem(int i) {
            // getCount is 6, so i is already in 0..5 and i % 6 equals i.
            return createFragment(i % 6);
        }

        private Fragment createFragment(int position) {
            Fragment fragment = fragments[position];
            if (fragment == null) {
                // The two grid tabs get a tag filter and a sort field: tab 2 shows tag "LiveWatch"
                // sorted by "order", and tab 4 shows tag "free" sorted by "likesCount".
                Bundle b = new Bundle();

                switch (position) {
                    case 0:
                        fragment = new CategoryListFragment();
                        break;
                    case 1:
                        fragment = new HomeListFragment();
                        break;
                    case 2:
                        fragment = new WatchFaceGridFragment();
                        b.putString("field", "tags");
                        b.putString("value", "LiveWatch");
                        b.putString("order", "order");
                        {
                            GaTracker.trackAction(GaActionEnum.LIVEWATCH_ALL_CONTENTS);
                        }
                        fragment.setArguments(b);
                        break;
                    case 3:
                        fragment = new BrandFragment();
                        break;
                    case 4:
                        fragment = new WatchFaceGridFragment();
                        b.putString("field", "tags");
                        b.putString("value", "free");
                        b.putString("order", "likesCount");
                        fragment.setArguments(b);
                        break;
                    case 5:
                        fragment = new ComingSoonFragment();
                        break;
                }
                fragments[position] = fragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is upper-cased using the device's default locale.
            return getString(titleResIds[position]).toUpperCase();
        }
    }
}
