/*
 * Holds one navigation-menu entry and turns it into what opening it needs: createFragment gives a
 * Fragment for in-screen sections, and createIntent gives an Intent for separate activities or the
 * store listing. Icons come from the stored URLs and fall back to fixed drawable strings chosen by
 * title. They are hidden when icons are disabled. Count is the one value a setter changes.
 */
package dd.solverio.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import dd.solverio.Logger;
import dd.solverio.ui.activity.HelpActivity;
import dd.solverio.ui.activity.SettingActivity;
import dd.solverio.ui.activity.SolveRioProActivity;
import dd.solverio.ui.fragment.DesignerFragment;
import dd.solverio.ui.fragment.MainFragment;
import dd.solverio.ui.fragment.MyWatchFragment;
import dd.solverio.ui.fragment.PremiumFragment;
import dd.solverio.ui.fragment.ProductGridFragment;
import dd.solverio.ui.fragment.WatchFaceListFragment;

public class NavigationItem {

    /**
     * Values not named in createFragment get a plain ProductGridFragment. Only buy_premium, help,
     * settings and rateus yield an intent, and buy_premium yields both.
     */
    public enum Menu {

        solverio, hot, free, designer,

        buy_premium,

        help, settings,

        list, grid,
        main, favorite,
        message, mywatch,
        category,
        rateus
    }

    private final String title;
    private final Menu menu;
    /**
     * Read only by the list case of createFragment.
     */
    private final String query;
    private String iconUrl;
    private String selectedIconUrl;
    private int count;
    private boolean iconsEnabled;

    /**
     * Parameters come in a different order from the fields. Title must be non-null whenever icons
     * are enabled and a URL is empty, since the fallbacks call title.equals.
     */
    public NavigationItem(Menu menu, String title, String query, String iconUrl, String selectedIconUrl, int count, boolean iconsEnabled) {
        this.menu = menu;
        this.title = title;
        this.selectedIconUrl = selectedIconUrl;
        this.iconUrl = iconUrl;
        this.count = count;
        this.query = query;
        this.iconsEnabled = iconsEnabled;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        if (!iconsEnabled)
            return null;


        // Fallbacks match the title exactly and case-sensitively, so "free" gets the shared
        // default string rather than the Free one.
        if (TextUtils.isEmpty(iconUrl)) {
            if (title.equals("Home")) {
                return "drawable://2130837778";
            } else if (title.equals("Free")) {
                return "drawable://2130837772";
            } else if (title.equals("Premium")) {
                return "drawable://2130837787";
            } else if (title.equals("Designer")) {
                return "drawable://2130837767";
            } else {
                return "drawable://2130837733";
            }
        } else {
            return iconUrl;
        }
    }

    public String getSelectedIconUrl() {
        if (!iconsEnabled)
            return null;

        if (TextUtils.isEmpty(selectedIconUrl)) {
            if (title.equals("Home")) {
                return "drawable://2130837779";
            } else if (title.equals("Free")) {
                return "drawable://2130837773";
            } else if (title.equals("Premium")) {
                return "drawable://2130837788";
            } else if (title.equals("Designer")) {
                return "drawable://2130837768";
            } else {
                // This default is the same string as in getIconUrl, so unlisted titles look alike
                // whether selected or not.
                return "drawable://2130837733";
            }
        } else {
            return selectedIconUrl;
        }
    }

    public Fragment createFragment() {
        Fragment fragment=null;
        Logger.log("tittlt " + title + " ty: " + menu);
        // Only a null menu gives null; every other value produces a fragment.
        if (menu == null) return null;

        switch (menu) {
            case designer: {
                fragment = new DesignerFragment();
                break;
            }
            case buy_premium: {
                fragment = new PremiumFragment();
                break;
            }
            case list: {
                WatchFaceListFragment wfFragment = new WatchFaceListFragment();
                wfFragment.setQuery(query);
                fragment = wfFragment;
                break;
            }
            // favorite and grid build the same fragment, given the arguments field=DEFAULT_FIELD
            // and an empty value.
            case favorite:
            case grid: {
                ProductGridFragment gridFragment = new ProductGridFragment();
                fragment = gridFragment;
                Bundle arguments = new Bundle();
                arguments.putString("field", ProductGridFragment.DEFAULT_FIELD);
                arguments.putString("value","");
                gridFragment.setArguments(arguments);

                break;
            }
            case mywatch: {

                fragment = new MyWatchFragment(); break;
            }
            case main: {

                fragment = new MainFragment(); break;
            }
            // Reached by solverio, hot, free, help, settings, message, category and rateus, and no
            // arguments are set here.
            default: {
                fragment = new ProductGridFragment();
                break;
            }
        }
        return fragment;
    }

    public Intent createIntent(Context context) {
        Intent intent=null;
        // Menus outside the four cases below leave intent null.
        if (menu == null) return null;

        switch (menu) {
            case buy_premium: {
                intent = new Intent(context, SolveRioProActivity.class);
                break;
            }
            case help: {
                intent = new Intent(context, HelpActivity.class);
                break;
            }
            case settings: {
                intent = new Intent(context, SettingActivity.class);
                break;
            }
            case rateus: {
                // Opens the app's store listing through the market: scheme.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dd.solverio"));
                break;
            }
            default: {
                break;
            }
        }
        return intent;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * count is set here and at construction, and it is read only through getCount.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
