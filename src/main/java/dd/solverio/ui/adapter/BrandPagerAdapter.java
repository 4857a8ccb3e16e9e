/*
 * Builds and caches the pages of a brand's ViewPager, and answers for a given position whether
 * that page can scroll vertically. Both pages are created from the host page fragment's arguments,
 * not from the brand. setBrand stores the brand, which only feeds the tab titles, and asks the
 * pager to refresh. The position-to-fragment map is filled by getItem and overwritten by
 * instantiateItem, so scroll checks reach the fragment that is actually attached.
 */
package dd.solverio.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;

import app.solverio.ui.fragment.BrandDetailStoryFragment;
import app.solverio.ui.fragment.BrandGridFragment;
import app.solverio.ui.fragment.BrandPageFragment;
import dd.solverio.data.realm.BrandRealmObject;

import ru.noties.scrollable.CanScrollVerticallyDelegate;

/**
 * The two tabs of a brand page: the brand story first, then the brand's watch faces. Both pages
 * get the page fragment's arguments. Tab titles come from the brand when it names them.
 */
public class BrandPagerAdapter extends FragmentStatePagerAdapter {

    private final BrandPageFragment pageFragment;
    private BrandRealmObject brand;

    /**
     * One fragment per position, so the page asked whether it can scroll is the one shown.
     */
    private final HashMap<Integer, Fragment> fragments = new HashMap<>();

    public BrandPagerAdapter(FragmentManager fm, BrandPageFragment pageFragment) {
        super(fm);
        this.pageFragment = pageFragment;
    }

    public void setBrand(BrandRealmObject brand) {
        this.brand = brand;
        notifyDataSetChanged();
    }

    public BrandRealmObject getBrand() {
        return brand;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            // Any position other than 0 gets the grid; getCount keeps positions to 0 and 1.
            fragment = (position == 0) ? new BrandDetailStoryFragment() : new BrandGridFragment();
            // The host's arguments go to both pages unchanged; if the host has none, the pages get
            // null.
            fragment.setArguments(pageFragment.getArguments());
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The base class may hand back a fragment restored from saved state instead of the one
        // getItem made, so the map is overwritten with the fragment that is really attached.
        fragments.put(position, fragment);
        return fragment;
    }

    public boolean canScrollVerticallyAt(int position, int direction) {
        // If no page is cached for this position, getItem creates and caches one, which then has
        // no view and is not added yet.
        Fragment item = getItem(position);
        return item instanceof CanScrollVerticallyDelegate && ((CanScrollVerticallyDelegate) item).canScrollVertically(direction);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        if (brand != null) {
            title = (position == 0) ? brand.getTabStoryTitle() : brand.getTapWatchsTitle();
        }
        // A null or empty brand title falls back to the fragment's constant. For example, with no
        // brand set, position 1 shows BrandGridFragment.TITLE.
        if (StringUtils.isNotEmpty(title)) {
            return title;
        }
        return (position == 0) ? BrandDetailStoryFragment.TITLE : BrandGridFragment.TITLE;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
