/*
 * Models a node in a watch face's customization menu: a key, a selected value, display text and
 * child options. generateCustomItemList builds the root from a WatchData's customs list plus an
 * ambient-mode group. getCustomizationFull copies saved values onto that tree by child key, and
 * save stores a node as Gson JSON in a preferences file named after its title.
 * updateCustomVisibility matches selected values against each watch object's "/key:value" path to
 * set its visibility, hands the ambient choice to AmbientManager, and then calls
 * watchData.drawCacheInit.
 */
package dd.solverio.common.watchface.watchdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import dd.solverio.common.AppResources;
import dd.solverio.common.DeviceIds;
import dd.solverio.common.watchface.AmbientManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcel;

@Parcel
public class Custom {
    /**
     * Constants are stored and parceled by name, so renaming one breaks data saved under the old
     * name.
     */
    @Parcel
    public enum Customize {none, ambient, dual_time}

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Starts out empty; the parcel reader sets it to null when -1 was written, a case
     * getValue(String, String) and findCustom test for.
     */
    ArrayList<Custom> childList = new ArrayList<>();
    /**
     * Filled from the value argument of the four-argument constructor through Integer.valueOf, so
     * "0" gives 0.
     */
    public int position;
    String title;
    String description;
    String path;
    String icon;
    Customize custom;
    String key;

    /**
     * Always sets the image from the title through getIconResId(false); the result is true when
     * the icon string is null or empty.
     */
    public boolean getImage(ImageView imageView) {
        imageView.setImageResource(getIconResId(false));
        return TextUtils.isEmpty(getIcon());
    }

    /**
     * Matches the title exactly and case-sensitively to a pair of drawable ids. isNormal picks the
     * plain icon, otherwise the cus variant; for example "Night Mode" falls into the theme pair,
     * and a null or unmatched title gives the default pair.
     */
    public int getIconResId(boolean isNormal) {
        int resID_icCus;
        int resID_ic;
        if (title == null) {
            resID_icCus = AppResources.DrawableRes.icon_cus_default;
            resID_ic = AppResources.DrawableRes.icon_default;
        } else {
            switch (title) {
                case "Ambient Mode":
                    resID_icCus = AppResources.DrawableRes.icon_cus_ambient;
                    resID_ic = AppResources.DrawableRes.icon_ambient;
                    break;
                case "Theme":
                case "Night Mode":
                case "Layout":
                    resID_icCus = AppResources.DrawableRes.icon_cus_theme;
                    resID_ic = AppResources.DrawableRes.icon_theme;
                    break;
                case "Animation":
                    resID_icCus = AppResources.DrawableRes.icon_cus_ani;
                    resID_ic = AppResources.DrawableRes.icon_animation;
                    break;
                case "Time Format":
                    resID_icCus = AppResources.DrawableRes.icon_cus_time;
                    resID_ic = AppResources.DrawableRes.icon_time;
                    break;
                case "Color":
                    resID_icCus = AppResources.DrawableRes.icon_cus_color;
                    resID_ic = AppResources.DrawableRes.icon_color;
                    break;
                default:
                    resID_icCus = AppResources.DrawableRes.icon_cus_default;
                    resID_ic = AppResources.DrawableRes.icon_default;
                    break;

            }

        }
        return isNormal ? resID_ic : resID_icCus;
    }

    public String getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }

    /**
     * Builds a new list and leaves childList unchanged. A child is left out when its title is
     * empty.
     */
    public ArrayList<Custom> getVisibleChildList() {
        ArrayList<Custom> visibleChildList = new ArrayList<>();
        // Titles are tested with StringUtils.isEmpty, so a null title is left out just like "".
        for (Custom custom : childList) {
            if (StringUtils.isEmpty(custom.getTitle()))
                continue;
            visibleChildList.add(custom);
        }
        return visibleChildList;
    }

    public String getKey() {
        return key;
    }

    public ArrayList<Custom> getChildList() {
        return childList;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Searches only direct children and stops at the first key match. A match whose value is null
     * still returns defaultValue, and so does a null child list.
     */
    public String getValue(final String key, final String defaultValue) {
        if (getChildList() != null) {
            for (final Custom custom : getChildList()) {
                if (custom.getKey().equals(key))
                    return custom.getValue() == null ? defaultValue : custom.getValue();
            }
        }
        return defaultValue;
    }

    String value;
    public HashMap<String, String> extra = new HashMap<>();

    public String getExtraValue(String key) {
        return extra.get(key);
    }

    /**
     * Leaves key, path and value null, as getJson and Gson-built instances may also have.
     */
    public Custom(String title) {
        this.title = title;
    }


    public Customize getCustomize() {
        return custom;
    }

    public Custom() {
    }

    /**
     * Builds "/key:value" from this node; for example key theme with value dark matches only
     * "/theme:dark", and a null value builds "/theme:null".
     */
    public boolean isSelected(String value) {
        String string = "/" + key + ":" + this.value;
        if (string.equals(value))
            return true;
        return false;
    }

    public Custom(String path, String value, String title) {
        // The key is the path with every slash removed; for example "/theme" gives "theme".
        this(path, path.replace("/", ""), value, title);
    }

    public Custom(String path, String key, String value, String title) {
        this.path = path;
        this.key = key;
        // The value string sets position, not the value field, which stays null; Integer.valueOf
        // throws NumberFormatException on text that is not a number.
        if (value != null)
            this.position = Integer.valueOf(value);
        this.title = title;
    }

    public void update(Context context, WatchData watchData, AmbientManager ambientmanager) {
        // The context argument is not used; only visibility and ambient state get refreshed.
        updateCustomVisibility(watchData, ambientmanager);
    }

    public static void updateFunction(String key) {

    }

    /**
     * Options appear only for the ambient statuses the watch data supports, and gray becomes the
     * value when present. normal and normal_hour_min take the value only when it is still
     * empty. The three simple modes are always added, so the group is never empty.
     */
    private static Custom createAmbientCustom(Context context, WatchData watchData) {
        Custom custom = new Custom("Ambient Mode");
        custom.custom = Customize.ambient;
        custom.key = Customize.ambient.name();
        custom.path = Customize.ambient.name();
        custom.description = "Control when screen is dimmed";
        custom.value = "";
        // Statuses are checked in the order gray, full, time only, and only the first one found
        // sets the value, so gray beats normal, which beats normal_hour_min.
        if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.amb_gray)) {
            custom.childList.add(new Custom(AmbientManager.Ambient.gray.name(), "0", context.getString(AppResources.StringRes.custom_ambient_gray_title)));
            custom.value = AmbientManager.Ambient.gray.name();
        }
        if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.amb_full)) {
            String title = context.getString(AppResources.StringRes.custom_ambient_full_title);
            // The device name is read from the default preferences under "saved_wear_device"; a
            // missing entry gives null, which keeps the usual title.
            String selectedDevice = DeviceIds.getDefaultPreferences().getString("saved_wear_device", null);
            // The full-ambient option gets a different title when the saved device is "GearS2".
            if (StringUtils.equals(selectedDevice, "GearS2")) {
                title = context.getString(AppResources.StringRes.custom_ambient_full_title_forS2);
            }
            custom.childList.add(new Custom(AmbientManager.Ambient.normal.name(), "0", title));
            if (StringUtils.isEmpty(custom.value))
                custom.value = AmbientManager.Ambient.normal.name();
        }
        if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.time_only)) {
            custom.childList.add(new Custom(AmbientManager.Ambient.normal_hour_min.name(), "0", context.getString(AppResources.StringRes.custom_ambient_hour_title)));
            if (StringUtils.isEmpty(custom.value)) {
                custom.value = AmbientManager.Ambient.normal_hour_min.name();
            }
        }

        // These three options are added whatever statuses the watch data reports, but none of them
        // sets the value, which stays "" if no earlier status matched.
        custom.childList.add(new Custom(AmbientManager.Ambient.simple_analog.name(), "0", context.getString(AppResources.StringRes.custom_ambient_analog_title)));
        custom.childList.add(new Custom(AmbientManager.Ambient.simple_digital.name(), "0", context.getString(AppResources.StringRes.custom_ambient_digital_title)));
        custom.childList.add(new Custom(AmbientManager.Ambient.simple_digital_24.name(), "0", context.getString(AppResources.StringRes.custom_ambient_digital24_title)));


        return custom;
    }


    public static void updateCustomVisibility(WatchData watchData, AmbientManager ambientmanager) {
        // With no selection string, every key is matched against the values held in
        // watchData.customs.
        updateCustomVisibility(watchData, ambientmanager, null);
    }

    // Paths are "/key:value" segments; an object is shown only when every segment matches the selected value.
    public static void updateCustomVisibility(WatchData watchData, AmbientManager ambientmanager, String string) {
        // Turns the selection string into a map; for example "/theme:dark/color:red" gives
        // {theme=dark, color=red}. Segments with no colon, or with the colon first (index 0), are
        // skipped.
        HashMap<String, String> hashMap = new HashMap<>();
        if (string != null) {
            String[] array = string.split("/");
            for (String value : array) {
                int indexOfSplits = value.indexOf(":");
                if (indexOfSplits > 0) {
                    String key = value.substring(0, indexOfSplits);
                    String v = value.substring(indexOfSplits + 1, value.length());
                    hashMap.put(key, v);
                }
            }

        }

        for (BaseWatchObject watchObject : watchData.getObjectList()) {
            // An object with no path is always shown.
            if (TextUtils.isEmpty(watchObject.path)) {
                watchObject.visible = View.VISIBLE;
                continue;
            }
            // Each object starts hidden and becomes visible only if every key segment of its path
            // matches.
            watchObject.visible = View.INVISIBLE;
            String[] paths = watchObject.path.split("/");
            boolean isVisible = true;
            for (int i = 0; i < paths.length; ++i) {
                String path = paths[i];
                int indexOfSplits = path.indexOf(":");
                if (indexOfSplits > 0) {
                    String key = path.substring(0, indexOfSplits);
                    String v = path.substring(indexOfSplits + 1, path.length());
                    boolean isSelected = false;
                    // A key in the selection string takes precedence; any other key is checked
                    // against every Custom in watchData.customs with that key, and one matching
                    // value is enough.
                    if (hashMap.containsKey(key)) {
                        if (TextUtils.equals(hashMap.get(key), v)) {
                            isSelected = true;
                        }
                    } else {
                        for (Custom custom : watchData.customs) {
                            if (custom.getKey().equals(key)) {
                                if (custom.getValue().equals(v)) {
                                    isSelected = true;
                                }
                            }
                        }

                    }
                    // Segments combine with AND: for "/theme:dark/color:red" with theme=dark and
                    // color=blue, the object stays hidden.
                    isVisible &= isSelected;
                }
            }

            if (isVisible)
                watchObject.visible = View.VISIBLE;
        }

        // The fallback ambient mode is picked in this order: gray support, then GearS2 with
        // time-only support, then full ambient, else simple_analog. It is passed along with the
        // ambient Custom's stored value.
        if (ambientmanager != null) {
            for (Custom custom : watchData.customs) {
                if (custom.getKey().equals(Customize.ambient.name())) {
                    AmbientManager.Ambient ambient;
                    if (InstantData.getInstance().hasGrayAmbientStatus(watchData)) {
                        ambient = AmbientManager.Ambient.gray;
                    } else if (StringUtils.equals(DeviceIds.getDefaultPreferences().getString("saved_wear_device", null), "GearS2") && InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.time_only)) {
                        ambient = AmbientManager.Ambient.normal_hour_min;
                    } else if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.amb_full)) {
                        ambient = AmbientManager.Ambient.normal;
                    } else {
                        ambient = AmbientManager.Ambient.simple_analog;
                    }
                    ambientmanager.setAmbientMode(custom.getValue(), ambient);
                }
            }
        }

        // Runs last, after every visibility flag has been set.
        watchData.drawCacheInit();
    }



    /**
     * Writes into extra, the same map getExtraValue and get read.
     */
    public void put(String key, String value) {
        extra.put(key, value);
    }

    public String get(String key) {
        return extra.get(key);
    }

    public void save(Context context) {
        String json = new Gson().toJson(this);
        // The preferences file is named after the title. The root from generateCustomItemList
        // carries watchData.getTitle(), which is the name getCustomizationData(context, watchData)
        // reads back; commit writes synchronously.
        context.getSharedPreferences(getTitle(), Context.MODE_PRIVATE).edit().putString("json", json).commit();
    }

    public static Custom getCustomizationData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // With nothing saved the JSON is "", which Gson turns into null.
        return new Gson().fromJson(sharedPreferences.getString("json", ""), Custom.class);
    }

    public static Custom getCustomizationData(Context context, WatchData watchData) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(watchData.getTitle(), Context.MODE_PRIVATE);
        return new Gson().fromJson(sharedPreferences.getString("json", ""), Custom.class);
    }

    /**
     * Builds a fresh tree, then for each direct child copies the value of any saved child with the
     * same key; if several saved children match, the last one wins. Keys absent from the saved
     * data keep their fresh values, and saved keys with no fresh match are dropped.
     */
    public static Custom getCustomizationFull(Context context, WatchData watchData, String selected) {
        Custom newCustomization = generateCustomItemList(context, watchData, selected);
        Custom oldCustomization = getCustomizationData(context, watchData);
        if (oldCustomization != null) {
            for (Custom customNew : newCustomization.getChildList()) {
                for (Custom customOld : oldCustomization.getChildList()) {
                    if (customNew.getKey().equals(customOld.getKey())) {
                        customNew.setValue(customOld.getValue());
                    }
                }
            }
        }

        return newCustomization;
    }

    private static void setDefaultValue(Custom custom, String key, String setValue) {
        // Sets the value only on the first child with this key whose value is still null, then
        // stops; a child with a value already is left alone.
        for (Custom each : custom.getChildList()) {
            if (each.getKey().equals(key) && each.getValue() == null) {
                each.setValue(setValue);
                return;
            }
        }
    }

    /**
     * Searches depth first, checking each node before its children, and returns the first path
     * match. StringUtils.equals also matches a null path against null.
     */
    public static Custom findCustom(ArrayList<Custom> customs, String path) {
        for (Custom custom : customs) {
            if (StringUtils.equals(custom.getPath(), path))
                return custom;
            if (custom.getChildList() != null) {
                Custom find = findCustom(custom.getChildList(), path);
                if (find != null)
                    return find;
            }
        }
        return null;
    }

    /**
     * The root reuses the watchData.customs list itself, so the ambient group and each group's
     * ".. None" choice are inserted into that list. A later call finds them by key and adds no
     * second one.
     */
    private static Custom generateCustomItemList(Context context, WatchData watchData, String selected) {
        // The root's title and key are both the watch title, and its value is the selection passed
        // in.
        Custom custom = new Custom(watchData.getTitle());
        custom.key = watchData.getTitle();
        custom.value = selected;
        if (watchData.customs != null) {
            // The root takes the same list object rather than a copy, so the insertions below also
            // change watchData.customs.
            custom.childList = watchData.customs;
            for (Custom custom1 : custom.childList) {
                // Boolean.valueOf gives true only for "true" in any case, so a missing "menu" or
                // "none" extra counts as false.
                if (Boolean.valueOf(custom1.getExtraValue("menu"))) {
                    if (Boolean.valueOf(custom1.getExtraValue("none")) && custom1.getChild("none") == null) {
                        custom1.getChildList().add(0, new Custom("none", "0", ".. None"));
                    }
                }
            }
        } else {
            custom.childList = new ArrayList<>();
        }

        // The ambient group goes in at the front only when no child has the ambient key yet.
        if (custom.getChild(Customize.ambient.name()) == null)
            custom.childList.add(0, createAmbientCustom(context, watchData));
        return custom;
    }

    /**
     * Looks only at direct children and returns the first key match, or null when none matches.
     */
    public Custom getChild(String key) {
        for (Custom each : childList) {
            if (each.key.equals(key))
                return each;
        }
        return null;
    }

    public String getJson() {
        // Serializes the whole node, children and extra map included.
        return new Gson().toJson(this);
    }

}
