/*
 * Drawer menu entries, each holding a title resource, a tag, normal and checked icon URLs, a
 * mutable count and a "new" badge flag. When an entry is chosen, createFragment builds an in-app
 * screen and createIntent builds an activity launch or the rate-us link. getVisibleMenus lists
 * only entries that have a title. Enum constants are single shared instances, so a count or badge
 * set through one reference is seen everywhere.
 */
package dd.solverio.weather;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import dd.solverio.AppSettings;
import dd.solverio.R;
import dd.solverio.common.AppContextHolder;
import dd.solverio.ui.activity.HelpActivity;
import dd.solverio.ui.activity.NoticeActivity;
import dd.solverio.ui.activity.SettingActivity;
import dd.solverio.ui.activity.SolveRioProActivity;
import dd.solverio.ui.fragment.DesignerFragment;
import dd.solverio.ui.fragment.HomeFragment;
import dd.solverio.ui.fragment.MyWatchFragment;
import dd.solverio.ui.fragment.PremiumFragment;
import dd.solverio.ui.fragment.WatchListFragment;

import java.util.ArrayList;
import java.util.List;

public enum NavigationMenu {
  /**
   * The arguments are title resource, tag, icon, checked icon, starting count and showIcon. grid
   * and category use the no-argument constructor, so their title stays 0, showIcon is false, and
   * getVisibleMenus leaves them out.
   */
  solverio(R.string.menu_home, null, "drawable://2130837799",
      "drawable://2130837800", 0, true), mywatch(R.string.menu_my_watches, null,
      "drawable://2130837831", "drawable://2130837832", 0,
      true), favorite(R.string.menu_favorites, "favorite", "drawable://2130837802",
      "drawable://2130837803", 0, true), designer(R.string.menu_designers, "tag",
      "drawable://2130837788", "drawable://2130837789", 0,
      true), rateus(R.string.menu_rate_us, "rateUs", "drawable://2130837816",
      "drawable://2130837816", 0, true), buy_premium(R.string.menu_watchmster_pro,
      "tag", null, null, 0, false), notice(R.string.menu_notice, "tag", "null", "null", 0,
      false), help(R.string.menu_help, "tag", "null",
      "null",
      0, false), settings(R.string.menu_settings, "tag", "null", "null", 0, false), grid, category;

  /**
   * 0 means no title. createFragment checks for it before calling getTitle, because there is no
   * string resource with id 0.
   */
  private int titleResId = 0;
  private String tag;
  private String iconUrl;
  private String iconUrlChecked;
  /**
   * This field and showNewIcon can change at runtime on the shared constant, unlike the other
   * fields, which are set once by the constructor.
   */
  private int count;
  private boolean showIcon;
  private boolean showNewIcon = false;

  NavigationMenu() {
  }

  NavigationMenu(int strResId, String tag, String iconUrl, String iconUrlChecked, int count,
      boolean showIcon) {
    titleResId = strResId;
    this.tag = tag;
    this.iconUrl = iconUrl;
    this.iconUrlChecked = iconUrlChecked;
    this.count = count;
    this.showIcon = showIcon;
  }

  /**
   * Resolved from the app context on every call, so it follows the current locale.
   */
  public String getTitle() {
    return AppContextHolder.getContext().getString(titleResId);
  }

  /**
   * Returns null when showIcon is false. An empty iconUrl falls back to an icon chosen by
   * comparing the localized title with "Home", "Free", "Premium" or "Designer", so that choice
   * depends on the display language; any other title gets a generic icon.
   */
  public String getIconUrl() {
    if (!showIcon) return null;
    String title = getTitle();
    if (TextUtils.isEmpty(iconUrl)) {
      if (title.equals("Home")) {
        return "drawable://2130837799";
      } else if (title.equals("Free")) {
        return "drawable://2130837793";
      } else if (title.equals("Premium")) {
        return "drawable://2130837809";
      } else if (title.equals("Designer")) {
        return "drawable://2130837788";
      } else {
        return "drawable://2130837748";
      }
    }

    return iconUrl;
  }

  /**
   * Mirrors getIconUrl for the selected state. rateus passes the same drawable for both states, so
   * it looks the same when checked.
   */
  public String getIconUrlChecked() {
    if (!showIcon) return null;
    String title = getTitle();
    if (TextUtils.isEmpty(iconUrlChecked)) {
      if (title.equals("Home")) {
        return "drawable://2130837800";
      } else if (title.equals("Free")) {
        return "drawable://2130837794";
      } else if (title.equals("Premium")) {
        return "drawable://2130837810";
      } else if (title.equals("Designer")) {
        return "drawable://2130837789";
      } else {
        return "drawable://2130837748";
      }
    }

    return iconUrlChecked;
  }

  /**
   * The title is logged only when titleResId is non-zero, so grid and category log "title null".
   * favorite and grid share a WatchListFragment set up with DEFAULT_FIELD and an empty value.
   * Entries without their own case, such as rateus, help or category, get a WatchListFragment with
   * no arguments.
   */
  public Fragment createFragment() {
    AppSettings.log("title " + (titleResId != 0 ? getTitle() : null) + " ty: " + this);
    Fragment fragment = null;
    switch (this) {
      case designer:
        fragment = new DesignerFragment();
        break;
      case buy_premium:
        fragment = new PremiumFragment();
        break;
      case favorite:
      case grid:
        WatchListFragment gridFragment = new WatchListFragment();
        fragment = gridFragment;
        Bundle args = new Bundle();
        args.putString("field", WatchListFragment.DEFAULT_FIELD);
        args.putString("value", "");
        gridFragment.setArguments(args);
        break;
      case mywatch:
        fragment = new MyWatchFragment();
        break;
      case solverio:
        fragment = new HomeFragment();
        break;
      default:
        fragment = new WatchListFragment();
        break;
    }
    return fragment;
  }

  /**
   * Only buy_premium, help, settings, rateus and notice produce an intent, and rateus opens
   * RATE_US_URL with ACTION_VIEW; every other entry returns null. buy_premium also has a fragment
   * in createFragment.
   */
  public Intent createIntent(Context context) {
    Intent intent = null;
    switch (this) {
      case buy_premium:
        intent = new Intent(context, SolveRioProActivity.class);
        break;
      case help:

        intent = new Intent(context, HelpActivity.class);
        break;

      case settings:
        intent = new Intent(context, SettingActivity.class);
        break;

      case rateus:
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.RATE_US_URL));
        break;

      case notice:

        intent = new Intent(context, NoticeActivity.class);
        break;

      default:
        break;
    }

    return intent;
  }

  /**
   * Keeps declaration order and includes only entries with a title resource. With the constants
   * above, that gives nine entries, solverio through settings, and excludes grid and category.
   */
  public static List<NavigationMenu> getVisibleMenus() {
    List<NavigationMenu> menus = new ArrayList<NavigationMenu>();
    for (NavigationMenu menu : values()) {
      if (menu.titleResId > 0) menus.add(menu);
    }

    return menus;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  public void setShowNewIcon(boolean showNewIcon) {
    this.showNewIcon = showNewIcon;
  }

  public boolean isShowNewIcon() {
    return showNewIcon;
  }
}
