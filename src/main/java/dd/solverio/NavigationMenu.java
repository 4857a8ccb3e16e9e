/*
 * Defines the entries of the navigation drawer. Each constant holds a title string resource, icon
 * paths for the normal and checked states, a showIcon flag and mutable badge state (count and the
 * new-item flag). getVisibleMenus() lists the entries that have a title resource, which leaves out
 * grid and category. A selected entry opens either a fragment from createFragment() or an Intent
 * from createIntent(), which returns null for entries shown as fragments. Enum constants are
 * single shared objects, so setCount() and setShowNewIcon() change state seen everywhere in the
 * app.
 */
package dd.solverio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import dd.solverio.common.AppContextHolder;
import dd.solverio.ui.activity.HelpActivity;
import dd.solverio.ui.activity.NoticeActivity;
import dd.solverio.ui.activity.SettingActivity;
import dd.solverio.ui.activity.SolveRioProActivity;
import app.solverio.ui.fragment.DesignerListFragment;
import app.solverio.ui.fragment.HomeTabsFragment;
import app.solverio.ui.fragment.MyWatchListFragment;
import app.solverio.ui.fragment.WatchFaceGridFragment;

import java.util.ArrayList;
import java.util.List;

public enum NavigationMenu {
    solverio(R.string.menu_home,null,"drawable://2131231119", "drawable://2131231120",0, true),
    mywatch(R.string.menu_my_watches, null, "drawable://2131231151", "drawable://2131231152", 0, true),
    favorite(R.string.menu_favorites,"favorite","drawable://2131231122","drawable://2131231123",0,  true),
    designer(R.string.menu_designers,"tag","drawable://2131231108", "drawable://2131231109", 0, true),
    rateus(R.string.menu_rate_us, "rateUs","drawable://2131231136","drawable://2131231136",0,true),
    buy_premium(R.string.menu_solverio_pro,"tag",null,null,0,false),
    notice(R.string.menu_notice, "tag","null","null",0,false),
    help(R.string.menu_help, "tag", "null", "null", 0, false),
    settings(R.string.menu_settings,"tag","null","null",0,false),

    // 위의 메뉴에서 제외시키기 위해서... 해당 enum value 는 이걸 붙여준다.
    grid,category

    ;
    private String iconUrl;
    private String iconUrlChecked;
    private boolean showIcon;

	/**
	 * Entries with showIcon false return null before the icon paths are read. An empty path falls
	 * back by comparing the localized title with fixed English words, so a specific icon is picked
	 * only when the resource text equals one of them.
	 */
	public String getIconUrl() {
        if(!showIcon)
            return null;

        final String title = getTitle();
        if(TextUtils.isEmpty(iconUrl)) {
            if(title.equals("Home"))
                return "drawable://2131231119";
            if(title.equals("Free"))
                return "drawable://2131231113";
            if (title.equals("Premium"))
                return "drawable://2131231129";
            if(title.equals("Designer"))
                return "drawable://2131231108";
            return "drawable://2131231026";
        }

        return iconUrl;
	}

    /**
     * Same rules as getIconUrl(), but for the checked state, with its own fallback paths.
     */
    public String getIconUrlCheckeds() {
        if(!showIcon)
            return null;

        final String title = getTitle();
        if(TextUtils.isEmpty(iconUrlChecked)) {
            if(title.equals("Home"))
                return "drawable://2131231120";
            if(title.equals("Free"))
                return "drawable://2131231114";
            if (title.equals("Premium"))
                return "drawable://2131231130";
            if(title.equals("Designer"))
                return "drawable://2131231109";
            return "drawable://2131231026";
        }

        return iconUrlChecked;
    }

    /**
     * Needs AppContextHolder's context. The grid and category entries have resource id 0, which is
     * not a valid string resource.
     */
    public String getTitle() {
        return AppContextHolder.getContext().getString(titleResId);
    }

    /**
     * Field initializers run before either constructor body, so the constructor's assignment
     * overrides this 0 even though it comes later in the file.
     */
    private int titleResId = 0;

    /**
     * Used by grid and category, which leaves titleResId at 0 and showIcon false.
     */
    NavigationMenu() {}
    NavigationMenu(final int titleResId, final String tag, final String iconUrl, final String iconUrlChecked, final int count, final boolean showIcon) {
        this.titleResId = titleResId;
        this.tag = tag;
        this.iconUrl = iconUrl;
        this.iconUrlChecked = iconUrlChecked;
        this.count = count;
        this.showIcon = showIcon;
    }

    public Fragment createFragment()
    {
        // Favorite and grid both build the grid filtered by the favorite filter with an empty
        // value; entries without a case get an unfiltered grid.
        switch(this)
        {
            case mywatch:
                return new MyWatchListFragment();
            case designer:
                final DesignerListFragment designerFragment = new DesignerListFragment();
                final Bundle designerArgs = new Bundle();
                designerArgs.putString("from", "drawer_designer_list");
                designerFragment.setArguments(designerArgs);
                return designerFragment;

            case solverio:
                return new HomeTabsFragment();

            case favorite:
            case grid:
                final WatchFaceGridFragment ftr = new WatchFaceGridFragment();
                final Bundle arguments = new Bundle();
                arguments.putString("field", WatchFaceGridFragment.favoriteFilter);
                arguments.putString("value", "");
                arguments.putString("from", "drawer_favorite_list");
                ftr.setArguments(arguments);
                return ftr;
            default:
                return new WatchFaceGridFragment();
        }
    }

    public Intent createIntent(final Context context) {
        // rateus opens the URL from SolveRioApp2 with ACTION_VIEW; null means the entry is meant
        // to be shown through createFragment() instead.
        switch(this) {
            case buy_premium:
                return new Intent(context, SolveRioProActivity.class);
            case help:
                return new Intent(context, HelpActivity.class);
            case settings:
                return new Intent(context, SettingActivity.class);
            case rateus:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(SolveRioApp2.getRateUsUrl()));
            case notice:
                return new Intent(context, NoticeActivity.class);
            default:
                return null;
        }
    }

	public static List<NavigationMenu> getVisibleMenus() {
		List<NavigationMenu> items = new ArrayList<NavigationMenu>();
		for (NavigationMenu territory : NavigationMenu.values()) {
			// Keeps declaration order; entries built by the no-argument constructor have
			// titleResId 0 and are dropped.
			if(territory.titleResId > 0)
				items.add(territory);
		}
		return items;
	}

    private String tag;
    /**
     * Badge state starts at 0 and false; count is also set by the constructor, where every entry
     * passes 0.
     */
    private int count = 0;
    public void setCount(final int count) { this.count = count; }
    public int getCount() { return count; }

    private boolean showNewIcon = false;
    public void setShowNewIcon(final boolean badge) { this.showNewIcon = badge; }
    public boolean isShowNewIcon() { return showNewIcon; }
}
