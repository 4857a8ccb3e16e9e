/*
 * Maps UI interactions to analytics actions: each constant pairs its enum name with a display
 * string returned by getAction. The static from* helpers translate home-screen objects, section
 * keys, sign-in tab indices and drawer positions into constants. fromObject dispatches on runtime
 * type and delegates to fromHomeCardItem, fromSectionDesigner and fromReviewKey, and
 * fromNavigationMenu also reuses fromSectionDesigner. Every helper returns null when no case
 * matches, and on any exception it logs through logError and returns null.
 */
package dd.solverio.event;

import com.crashlytics.android.Crashlytics;

import dd.solverio.NavigationMenu;
import dd.solverio.SolveRioApp2;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.ui.HomeCardManager;

public enum GaActionEnum {

    HOME_TAB("HomeTab"),
    HOME_SEARCH("Search"),
    HOME_TOP_BANNER("TopBanner"),
    HOME_COMING_SOON_MORE("ComingSoonMore"),
    HOME_COMING_SOON("ComingSoon"),
    HOME_BRAND("Brand"),
    HOME_BRAND_FOLLOW("BrandFollow"),
    HOME_NEW_MORE("NewMore"),
    HOME_NEW("New"),
    HOME_MID_BANNER("MiddleBanner"),
    HOME_TOP_WATCH_MORE("TopWatchMore"),
    HOME_TOP_WATCH("TopWatch"),
    HOME_NEW_UPDATE_MORE("NewUpdatesMore"),
    HOME_NEW_UPDATE("NewUpdates"),
    HOME_RECENT_REVIEWS("RecentReviews"),
    HOME_DESIGNER_MORE("DesignerMore"),
    HOME_DESIGNER("Designer"),
    HOME_GO_TO_TOP("GoToTop"),
    HOME_POPULAR_TAG("PopularTag"),
    HOME_POPULAR_TAG_MORE("PopularTagMore"),

    BRAND_TAB("BrandTab"),
    BRAND_BANNER("BrandBanner"),
    BRAND_ICON("BrandIcon"),
    BRAND_NAME("BrandName"),
    BRAND_FOLLOW("BrandFollow"),
    BRAND_LINK("BrandLink"),

    FREE_TAB("FreeTab"),
    FREE_WATCHFACE("Watchface"),

    COMINGSOON_TAB("ComingSoonTab"),
    COMINGSOON_WATCHFACE("Watchface"),

    /**
     * The trailing underscore still gives the category prefix "CATEGORY", because split("_") drops
     * the trailing empty string.
     */
    CATEGORY_("Category"),
    CATEGORY_TAB("CategoryTab"),

    DRAWER_HOME("Home"),
    DRAWER_MY_WATCHES("MyWatches"),
    DRAWER_FAVORITES("Favorites"),
    DRAWER_DESIGNER_LIST("DesignerList"),
    DRAWER_RATE_US("RateUs"),
    DRAWER_GET_SOLVERIO_PRO("GetSolveRioPro"),
    DRAWER_GET_SOLVERIO_PRO_SUBSCRIBE("GetSolveRioProSubscribe"),
    DRAWER_NOTICE("Notice"),
    DRAWER_HELP("Help"),
    DRAWER_SETTINGS("Settings"),

    DETAIL_BACK("Back"),
    DETAIL_SHARE("Share"),
    DETAIL_LIKE("Like"),
    DETAIL_DESIGNER("Designer"),
    DETAIL_TAGS("Tags"),
    DETAIL_SCREENSHOTS("ScreenShots"),
    DETAIL_WRITE("Write"),
    DETAIL_WRITE_COMPLETE("WriteComplete"),
    DETAIL_WRITE_UPDATE("WriteUpdate"),
    DETAIL_ALL_REVIEWS("AllReviews"),
    DETAIL_PREVIEW("Preview"),
    DETAIL_CUSTOMIZE("Customize"),
    DETAIL_APPLY("Apply"),
    DETAIL_APPLY_SAMSUNG_SUBSCRIBE("ApplySamsungSubscribe"),
    DETAIL_APPLY_GOOGLE_BUY("ApplyGoogleBuy"),
    DETAIL_APPLY_GOOGLE_SUBSCRIBE("ApplyGoogleSubscribe"),

    SIGNIN_SETTINGS("Settings"),
    SIGNIN_LIKES("Likes"),
    SIGNIN_FOLLOWS("Follows"),
    SIGNIN_REVIEWS("Comments"),

    FINISH_ADS("FinishAds"),

    //live watch
    HOME_LIVEWATCH_TAG("LiveWatchTag"),
    HOME_LIVEWATCH_TAG_MORE("LiveWatchTagMore"),

    LIVEWATCH_ALL_CONTENTS("AllContents"),
    LIVEWATCH_WATCHFACES("Watchfaces"),

    DETAIL_LIVEWATCH_CHANGE("Change"),
    DETAIL_LIVEWATCH_PREVIEW("Preview"),

    //edit
    EDIT_BUTTON("Button"),
    EDIT_CROP("Crop"),
    EDIT_SET_AS_BACKGROUND("SetAsBackground"),

    /**
     * Device-type constants yield the category prefix "DEVICETYPE" when GaTracker splits the name.
     */
    DEVICETYPE_PHONE("Phone"),
    DEVICETYPE_WATCH("Watch"),
    ;

    /**
     * Several action strings repeat across constants, such as "Designer" for HOME_DESIGNER and
     * DETAIL_DESIGNER, or "Watchface" for FREE_WATCHFACE and COMINGSOON_WATCHFACE. The string
     * alone therefore does not identify a constant, and GaTracker pairs it with the name's prefix
     * before the first underscore.
     */
    private String action;

    GaActionEnum(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * Matches the card title exactly and case-sensitively. "Brands" ignores isMore, and unmatched
     * titles give null. A null item or null title throws NullPointerException in the call or the
     * String switch, which is caught, logged and turned into null.
     */
    public static GaActionEnum fromHomeCardItem(final HomeCardManager.HomeCardItem item, final boolean isMore) {
        GaActionEnum res = null;
        try {
            final String title = item.getTitle();
            switch (title) {
                case "New Watchfaces": res = isMore ? HOME_NEW_MORE : HOME_NEW; break;
                case "Coming Soon": res = isMore ? HOME_COMING_SOON_MORE : HOME_COMING_SOON; break;
                case "Brands": res = HOME_BRAND; break;
                case "New Updates": res = isMore ? HOME_NEW_UPDATE_MORE : HOME_NEW_UPDATE; break;
                // Recent Reviews and Designers delegate with the "HOME" key, so they resolve
                // exactly as the shared helpers do for the home section.
                case "Recent Reviews": res = fromReviewKey("HOME"); break;
                case "Designers": res = fromSectionDesigner("HOME", isMore); break;
                case "Popular Tags": res = isMore ? HOME_POPULAR_TAG_MORE : HOME_POPULAR_TAG; break;
                case "Top Watchfaces": res = isMore ? HOME_TOP_WATCH_MORE : HOME_TOP_WATCH; break;
            }
        } catch (Exception ex) {
            logError(ex);
        }
        return res;
    }

    /**
     * A null object matches no instanceof test and returns null. A banner header whose type is
     * neither topBanner nor midBanner also gives null. Any WatchFaceRealmObject maps to
     * HOME_POPULAR_TAG regardless of isMore.
     */
    public static GaActionEnum fromObject(final Object object, final boolean isMore) {
        GaActionEnum res = null;
        try {
            if (object instanceof HomeCardManager.HomeCardBannerHeader) {
                final HomeCardManager.HomeCardBannerHeader header = (HomeCardManager.HomeCardBannerHeader) object;
                final HomeCardManager.CardType type = header.getType();
                if (type == HomeCardManager.CardType.topBanner) {
                    res = HOME_TOP_BANNER;
                } else if (type == HomeCardManager.CardType.midBanner) {
                    res = HOME_MID_BANNER;
                }
            } else if (object instanceof HomeCardManager.HomeCardItem) {
                res = fromHomeCardItem((HomeCardManager.HomeCardItem) object, isMore);
            } else if (object instanceof WatchFaceRealmObject) {
                res = GaActionEnum.HOME_POPULAR_TAG;
            } else if (object instanceof DesignerRealmObject) {
                res = fromSectionDesigner("HOME", isMore);
            } else if (object instanceof ReviewRealmObject) {
                res = fromReviewKey("HOME");
            }
        } catch (Exception ex) {
            logError(ex);
        }
        return res;
    }

    /**
     * "HOME" honours isMore, so ("HOME", true) gives HOME_DESIGNER_MORE. "DRAWER" ignores it, and
     * any other section gives null.
     */
    public static GaActionEnum fromSectionDesigner(final String section, final boolean isMore) {
        GaActionEnum res = null;
        try {
            switch (section) {
                case "HOME": res = isMore ? GaActionEnum.HOME_DESIGNER_MORE : GaActionEnum.HOME_DESIGNER; break;
                case "DRAWER": res = GaActionEnum.DRAWER_DESIGNER_LIST; break;
            }
        } catch (Exception ex) {
            logError(ex);
        }
        return res;
    }

    /**
     * Only "HOME" maps to a home constant; "ALL", "SEND", "UPDATE" and "WRITE" map to DETAIL_
     * review actions, and unknown keys give null.
     */
    public static GaActionEnum fromReviewKey(final String key) {
        GaActionEnum res = null;
        try {
            switch (key) {
                case "HOME": res = GaActionEnum.HOME_RECENT_REVIEWS; break;
                case "ALL": res = DETAIL_ALL_REVIEWS; break;
                case "SEND": res = DETAIL_WRITE_COMPLETE; break;
                case "UPDATE": res = DETAIL_WRITE_UPDATE; break;
                case "WRITE": res = DETAIL_WRITE; break;
            }
        } catch (Exception ex) {
            logError(ex);
        }
        return res;
    }

    /**
     * Any negative index means settings, so -1 gives SIGNIN_SETTINGS. Indexes 0, 2 and 3 map to
     * tabs, while 1 or anything above 3 returns null.
     */
    public static GaActionEnum fromSignInTab(final int tabIndex) {
        GaActionEnum res = null;
        try {
            if (tabIndex < 0) {
                res = SIGNIN_SETTINGS;
            } else {
                switch (tabIndex) {
                    case 0: res = SIGNIN_REVIEWS; break;
                    case 2: res = SIGNIN_LIKES; break;
                    case 3: res = SIGNIN_FOLLOWS; break;
                }
            }
        } catch (Exception ex) {
            logError(ex);
        }
        return res;
    }

    /**
     * The position indexes the list from NavigationMenu.getVisibleMenus(). If that lookup throws,
     * the exception is logged and null returned.
     */
    public static GaActionEnum fromNavigationMenu(final int position, final boolean isHome) {
        GaActionEnum res = null;
        try {
            final NavigationMenu menu = NavigationMenu.getVisibleMenus().get(position);
            switch (menu) {
                // On the home screen this returns null, which GaTracker.sendAction treats as
                // nothing to send.
                case solverio: res = !isHome ? GaActionEnum.DRAWER_HOME : null; break;
                case mywatch: res = GaActionEnum.DRAWER_MY_WATCHES; break;
                case favorite: res = GaActionEnum.DRAWER_FAVORITES; break;
                case designer: res = fromSectionDesigner("DRAWER", false); break;
                case rateus: res = GaActionEnum.DRAWER_RATE_US; break;
                case buy_premium: res = GaActionEnum.DRAWER_GET_SOLVERIO_PRO; break;
                case notice: res = GaActionEnum.DRAWER_NOTICE; break;
                case help: res = GaActionEnum.DRAWER_HELP; break;
                case settings: res = GaActionEnum.DRAWER_SETTINGS; break;
            }
        } catch (Exception ex) {
            logError(ex);
        }
        return res;
    }

    /**
     * Debug builds print the stack trace; otherwise the exception goes to Crashlytics as a
     * non-fatal report. Failures while logging are swallowed, so the helpers never throw.
     */
    private static void logError(Exception ex) {
        try {
            if (SolveRioApp2.isDebug) ex.printStackTrace();
            else Crashlytics.logException(ex);
        } catch (Exception e){ /**/ }
    }
}
