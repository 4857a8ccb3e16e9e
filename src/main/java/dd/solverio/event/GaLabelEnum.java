/*
 * Normalizes free-form UI identifiers into analytics labels. toGaLabel lowercases the text and
 * tests substrings in a fixed order: grid, brandlist_, featured_, home, drawer. The first match
 * decides the result, and the constants' names supply the fixed home and drawer labels. Text
 * matching none of these passes through unchanged, while null input is caught and gives null.
 */
package dd.solverio.event;

import com.crashlytics.android.Crashlytics;

import dd.solverio.SolveRioApp2;

public enum GaLabelEnum {
    Home_Top_banner,

    Home_Top_banner_List,
    Home_Middle_banner_List,
    Home_Popular_Tag,
    Home_Popular_Tag_List,
    Home_New,
    Home_New_List,
    Home_Top_Watch_Face,
    Home_Designers_List,
    Home_Brands_List,
    Drawer_Favorites_List,
    Drawer_Designers_List,

    ;

    public static String toGaLabel(final String uiText) {
        String res = null;
        try {
            final String value = uiText.toLowerCase();
            // "Grid_Sports" becomes "grid_sports" and then "Category_sports_List". Because grid is
            // tested first, "home_grid_x" also lands here as "Category_home_x_List".
            if (value.contains("grid")) {
                res = String.format("%s_%s_List", "Category", value.replaceAll("grid_", ""));
            } else if (value.contains("brandlist_")) {
                res = String.format("%s_%s_List", "Brand", value.replaceAll("brandlist_", ""));
            } else if (value.contains("featured_")) {
                res = String.format("%s_%s_List", "Home_Search", value.replaceAll("featured_", ""));
            } else if (value.contains("home")) {
                // Longer keys are tested before their prefixes ("topbannerlist" before
                // "topbanner", "populartaglist" before "populartag", "new_more" before "new").
                // Swapping them would send list labels to single-item labels. Home or drawer text
                // matching no inner case returns null, not the original text.
                if (value.contains("topbannerlist")) {
                    res = Home_Top_banner_List.toString();
                } else if (value.contains("topbanner")) {
                    res = Home_Top_banner.toString();
                } else if (value.contains("middlebanner")) {
                    res = Home_Middle_banner_List.toString();
                } else if (value.contains("populartaglist")) {
                    res = Home_Popular_Tag_List.toString();
                } else if (value.contains("populartag")) {
                    res = Home_Popular_Tag.toString();
                } else if (value.contains("new_more")) {
                    res = Home_New_List.toString();
                } else if (value.contains("new")) {
                    res = Home_New.toString();
                } else if (value.contains("designerpage")) {
                    res = Home_Designers_List.toString();
                } else if (value.contains("top_watch")) {
                    res = Home_Top_Watch_Face.toString();
                }
            } else if (value.contains("drawer")) {
                if (value.contains("favorite")) {
                    res = Drawer_Favorites_List.toString();
                } else if (value.contains("designer")) {
                    res = Drawer_Designers_List.toString();
                }
            } else {
                res = uiText;
            }
        } catch (Exception ex) {
            logError(ex);
        }
        return res;
    }

    private static void logError(Exception ex) {
        try {
            if (SolveRioApp2.isDebug) ex.printStackTrace();
            else Crashlytics.logException(ex);
        } catch (Exception e){ /**/ }
    }
}
