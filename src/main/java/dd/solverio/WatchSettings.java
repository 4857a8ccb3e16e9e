/*
 * Keeps app-wide settings as static accessors over the SharedPreferences returned by getPrefs,
 * plus one in-memory flag and a cached wear device. Most getters read one key with a fixed
 * default. Older setters write with commit, which is synchronous; the wallpaper, preview and
 * live-watch setters use apply, which is asynchronous. The wear device is read from preferences on
 * first use and then held in cachedWearDevice until setWearDevice replaces it. Shown-notice ids
 * are checked against both a string set and a '|'-joined list, but are added only to the list.
 */
package dd.solverio;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;

import dd.solverio.common.util.SendMsg;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.DesignerRealmObject;

import io.realm.Realm;
import io.realm.RealmQuery;

import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.Set;

import static dd.solverio.SolveRioApp2.getPrefs;

@SuppressWarnings("WeakerAccess")
public class WatchSettings {

    protected static final String IS_TYPE_CHOICE = "KEY_TYPE_CHOICE";
    public static final String PREV_LOCALE = "KEY_PREVIOUS_LOCALE";
    public static final String KEY_TIME_ZONE = "KEY_TIME_ZONE";

    protected static final String PREF_KEY_DEVICE_PHONE_TYPE = "PREF_KEY_DEVICE_PHONE_TYPE";
    protected static final String PREF_KEY_DEVICE_WEAR_TYPE = "PREF_KEY_DEVICE_WEAR_TYPE";

    public static final String SHARED_CURRENT_FACE_PROJECT_NAME = "current_face_project_name";
    public static final String SHARED_DESIGNER = "designer";
    public static final String SHARED_POLICY_CHECK = "policyCheck";
    private static final String KEY_PUSH_ENABLED = "pushEnabled";
    public static final String START_TIME = "time_start";
    public static final String SHOWED_NOTICE_ID_SET = "showedNoticeIdSet";
    public static final String SHOWED_NOTICE_ID_LIST = "showedNoticeIdList";

    protected static final String PREF_KEY_NEW_FEATURE_LIVEWATCH = "PREF_KEY_NEW_FEATURE_LIVEWATCH";

    private static final String SUBSCRIPTION_PURCHASE_TOKEN = "subscription_purchaseToken";
    /**
     * Lives only in memory and is never persisted, so it starts as false in each new process.
     */
    private static boolean sharedFlag;
    private static final String LAST_NOTICE_DISPLAY_START_YMDT = "last_notice_display_start_ymdt";

    public static final String PREF_TIMER_TIMESTAMP = "PREF_TIMER_TIMESTAMP";

    @SuppressWarnings("SpellCheckingInspection")
    private static final String KEY_SAVED_WEAR_DEVICE = "saved_wear_device";
    /**
     * Filled lazily by getWearDevice and getWearDeviceFromContext, and overwritten by
     * setWearDevice. A null value is not remembered as a result, so each call re-reads preferences
     * while no device is found.
     */
    private static WatchDevice.Device cachedWearDevice;

    /**
     * Returns true when no wear device is saved. Otherwise it returns true only when the saved
     * device is round.
     */
    public static boolean isDeviceReady() {
        if (hasWearDevice()) {
            return getWearDevice().isRound();
        }
        return true;
    }

    /**
     * The context argument is not used; the name goes to the app-level preferences. commit blocks
     * until the write finishes.
     */
    public static void setCurrentFaceProjectName(Context context, String name) {
        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SHARED_CURRENT_FACE_PROJECT_NAME, name);
        editor.commit();
    }

    /**
     * Only a stored value of exactly 1 counts. The default of 0, or any other number, gives false.
     */
    public static boolean isTypeChoice() {
        return  getTypeChoice() == 1;
    }

    public static int getTypeChoice() {
        return getPrefs().getInt(IS_TYPE_CHOICE, 0);
    }

    public static void setTypeChoice(int enabled) {
        getPrefs().edit().putInt(IS_TYPE_CHOICE, enabled).commit();
    }

    public static void setPreviousLocale(String locale) {
        getPrefs().edit().putString(PREV_LOCALE, locale).commit();
    }
    /**
     * Returns "en" when no previous locale was ever stored.
     */
    public static String getPreviousLocale() {
        return getPrefs().getString(PREV_LOCALE, "en");
    }

    /**
     * The argument is named locale, but it is stored under KEY_TIME_ZONE and read back by
     * getTimeZone.
     */
    public static void setTimeZone(String locale) {
        getPrefs().edit().putString(KEY_TIME_ZONE, locale).commit();
    }
    /**
     * When the key is absent, the default comes from SolveRioApp2 on every call and is not written
     * back.
     */
    public static String getTimeZone() {
        return getPrefs().getString(KEY_TIME_ZONE, SolveRioApp2.getDefaultTimeZone());
    }

    public static boolean isPhoneDevice() {
        return getPrefs().getBoolean(PREF_KEY_DEVICE_PHONE_TYPE, false);
    }

    public static void setPhoneDevice(final boolean enabled) {
        getPrefs().edit().putBoolean(PREF_KEY_DEVICE_PHONE_TYPE, enabled).commit();
    }

    public static boolean isWearType() {
        return getPrefs().getBoolean(PREF_KEY_DEVICE_WEAR_TYPE, false);
    }

    public static void setWearType(boolean enabled) {
        getPrefs().edit().putBoolean(PREF_KEY_DEVICE_WEAR_TYPE, enabled).commit();
    }

    public static boolean isPushEnabled() {
        return getPrefs().getBoolean(KEY_PUSH_ENABLED, false);
    }

    public static void setPushEnabled(boolean flag) {
        getPrefs().edit().putBoolean(KEY_PUSH_ENABLED, flag).commit();
    }

    public static boolean isPolicyChecked() {
        return getPrefs().getBoolean(SHARED_POLICY_CHECK, false);
    }

    public static void setPolicyChecked(boolean flag) {
        getPrefs().edit().putBoolean(SHARED_POLICY_CHECK, flag).commit();
    }

    public static void setSharedFlag(boolean flag) {
        WatchSettings.sharedFlag = flag;
    }

    public static boolean getSharedFlag() {
        return WatchSettings.sharedFlag;
    }

    public static String getCurrentFaceProjectName() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString(SHARED_CURRENT_FACE_PROJECT_NAME, "");
    }

    public static void saveStartTime() {
        getPrefs().edit().putLong(START_TIME, System.currentTimeMillis()).commit();
    }

    public static long getStartTime() {
        return getPrefs().getLong(START_TIME, 0);
    }

    public static void saveTimerTimestamp() {
        getPrefs().edit().putLong(PREF_TIMER_TIMESTAMP, System.currentTimeMillis()).commit();
    }

    public static long getTimerTimestamp() {
        return getPrefs().getLong(PREF_TIMER_TIMESTAMP, 0);
    }

    /**
     * Returns the stored id. If none is stored, it falls back to SolveRioApp2.defaultDesignerId,
     * or to "" when that is null.
     */
    public static String getDesignerId() {
        return getPrefs().getString(
                SHARED_DESIGNER,
                SolveRioApp2.defaultDesignerId == null ? "" : SolveRioApp2.defaultDesignerId);
    }

    /**
     * Opens the default Realm and closes it in finally, even if the query throws. The returned
     * title is a plain Java String, so it remains usable after the close.
     */
    public static String getDesignerTitle() {
        Realm r = Realm.getDefaultInstance();
        try {
            return findDesignerTitle(r);
        } finally {
            r.close();
        }
    }

    /**
     * The caller owns the realm and must keep it open. The method returns the title of the first
     * DesignerRealmObject whose objectId equals getDesignerId(), or null when nothing matches.
     */
    public static String findDesignerTitle(Realm realm) {
        String designerId = getDesignerId();
        DesignerRealmObject ro = RealmQuery.createQuery(realm, DesignerRealmObject.class)
                .equalTo("objectId", designerId)
                .findFirst();
        if (ro != null) {
            return ro.getTitle();
        }
        return null;
    }

    public static void setDesignerId(String designerId) {
        getPrefs().edit().putString(SHARED_DESIGNER, designerId).commit();
    }

    /**
     * Stores the text as given under "msg_apply". getMsgApply expects it to be SendMsg JSON.
     */
    public static void setMsgApply(String msg) {
        getPrefs().edit().putString("msg_apply", msg).commit();
    }

    /**
     * Returns null when nothing is stored, when the value is empty, or when Gson parsing throws;
     * the exception is logged.
     */
    @Nullable
    public static SendMsg getMsgApply() {
        String msg = getPrefs().getString("msg_apply", null);
        try {
            if (!TextUtils.isEmpty(msg)) {
                Gson gson = new Gson();
                return gson.fromJson(msg, SendMsg.class);
            }
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.ETC, e);
        }
        return null;
    }

    /**
     * Synchronized on the class together with addShownNotice, so a check and an append do not
     * interleave within this process. The set is consulted first, then the list. For example, with
     * a list of "|a|b" and id "b", the list splits to ["a","b"] and the result is true.
     */
    public static synchronized boolean hasShownNotice(String id) {
        final SharedPreferences preferences = getPrefs();
        Set<String> showedIdSet = preferences.getStringSet(SHOWED_NOTICE_ID_SET, new HashSet<>());
        if (showedIdSet.contains(id)) return true;

        // ids are also kept as a '|' separated list
        String updateCheckIdList = preferences.getString(SHOWED_NOTICE_ID_LIST, "");
        if (StringUtils.isNotEmpty(updateCheckIdList)) {
            // StringUtils.split drops empty tokens, so the leading '|' written by addShownNotice
            // never yields an empty id.
            String[] list = StringUtils.split(updateCheckIdList, '|');
            for (String str : list) {
                if (StringUtils.equals(id, str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends "|" plus the id to the list, so the list grows "" -> "|n1" -> "|n1|n2". The string
     * set is never touched. Calling twice with the same id appends it twice.
     */
    public static synchronized void addShownNotice(String id) {
        final SharedPreferences preferences = getPrefs();
        String str = preferences.getString(SHOWED_NOTICE_ID_LIST, "");
        str += "|";
        str += id;
        preferences.edit().putString(SHOWED_NOTICE_ID_LIST, str).commit();
    }


    /**
     * Returns "" when no token has been saved.
     */
    public static String getSubscriptionPurchaseToken() {
        final SharedPreferences preferences = SolveRioApp2.getPrefs();
        String purchaseToken = preferences.getString(SUBSCRIPTION_PURCHASE_TOKEN, "");
        return purchaseToken;
    }

    public static void setSubscriptionPurchaseToken(String token) {
        final SharedPreferences preferences = SolveRioApp2.getPrefs();
        preferences.edit().putString(SUBSCRIPTION_PURCHASE_TOKEN, token).commit();
    }

    /**
     * KEY_WEATHER_SYSTEM is declared further down. saveSetInfo writes the same key, so the last
     * writer wins.
     */
    public static void setWeatherSystem(boolean enabled) {
        getPrefs().edit().putBoolean(KEY_WEATHER_SYSTEM, enabled).commit();
    }

    /**
     * The default is true, so weather counts as enabled until set otherwise.
     */
    public static boolean isWeatherSystem() {
        final SharedPreferences preferences = SolveRioApp2.getPrefs();
        boolean isEnabled = preferences.getBoolean(KEY_WEATHER_SYSTEM, true);
        return isEnabled;
    }

    /**
     * Returns true only when a device is saved and that device reports isTizen.
     */
    public static boolean isWearDeviceAvailable() {
        WatchDevice.Device device = getWearDevice();
        return device != null && device.isTizen();
    }

    /**
     * Writing a null String removes the key from SharedPreferences. The cache is updated after the
     * write, so the next getWearDevice returns this value without reading preferences.
     */
    public static void setWearDevice(WatchDevice.Device device) {
        if (device != null) {
            getPrefs().edit().putString(KEY_SAVED_WEAR_DEVICE, device.name()).commit();
        } else {
            getPrefs().edit().putString(KEY_SAVED_WEAR_DEVICE, null).commit();
        }

        cachedWearDevice = device;
    }

    /**
     * Returns whatever findByName gives for the stored name, including for a missing name. A
     * non-null result is kept for later calls.
     */
    @Nullable
    public static WatchDevice.Device getWearDevice() {
        if (cachedWearDevice == null) {
            String name = getPrefs().getString(KEY_SAVED_WEAR_DEVICE, null);
            cachedWearDevice = WatchDevice.Device.findByName(name);
        }
        return cachedWearDevice;
    }

    /**
     * Same lazy caching as getWearDevice, but reads through the getPrefs(Context) overload. Both
     * methods share cachedWearDevice, so whichever runs first fills it for the other.
     */
    public static WatchDevice.Device getWearDeviceFromContext(Context context) {
        if (cachedWearDevice == null) {
            String name = getPrefs(context).getString(KEY_SAVED_WEAR_DEVICE, null);
            cachedWearDevice = WatchDevice.Device.findByName(name);
        }
        return cachedWearDevice;
    }

    public static boolean hasWearDevice() {
        return getWearDevice() != null;
    }

    /**
     * Stores the given long unchanged; getLastNoticeDisplayStart returns 0 until it is first set.
     */
    public static void setLastNoticeDisplayStart(long ts) {
        final SharedPreferences preferences = SolveRioApp2.getPrefs();
        preferences.edit()
                .putLong(LAST_NOTICE_DISPLAY_START_YMDT, ts)
                .commit();
    }

    public static long getLastNoticeDisplayStart() {
        return SolveRioApp2.getPrefs().getLong(LAST_NOTICE_DISPLAY_START_YMDT, 0);
    }


    protected static final String KEY_WATCHFACE_SET_AS_WALLPAPER_LDW_FILE_PATH = "KEY_WATCHFACE_SET_AS_WALLPAPER_LDW_FILE_PATH";
    /**
     * Returns null when the path was never set or when reading throws; exceptions are swallowed.
     */
    public static String getWallpaperLdwFilePath() {
        try {
            final SharedPreferences preferences = SolveRioApp2.getPrefs();
            String filePath = preferences.getString(KEY_WATCHFACE_SET_AS_WALLPAPER_LDW_FILE_PATH, null);
            return filePath;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * apply queues the write asynchronously, and any exception here is discarded, so the caller
     * gets no signal of failure.
     */
    public static void setWallpaperLdwFilePath(String filePath) {
        try {
            final SharedPreferences preferences = SolveRioApp2.getPrefs();
            preferences.edit().putString(KEY_WATCHFACE_SET_AS_WALLPAPER_LDW_FILE_PATH, filePath).apply();
        } catch (Exception e) {
        }
    }

    protected static final String KEY_WATCHFACE_SET_AS_WALLPAPER_BACKGROUND_FILE_PATH = "KEY_WATCHFACE_SET_AS_WALLPAPER_BACKGROUND_FILE_PATH";
    public static String getWallpaperBackgroundFilePath() {
        try {
            final SharedPreferences preferences = SolveRioApp2.getPrefs();
            String filePath = preferences.getString(KEY_WATCHFACE_SET_AS_WALLPAPER_BACKGROUND_FILE_PATH, null);
            return filePath;
        } catch (Exception e) {
        }
        return null;
    }

    public static void setWallpaperBackgroundFilePath(String filePath) {
        try {
            final SharedPreferences preferences = SolveRioApp2.getPrefs();
            preferences.edit().putString(KEY_WATCHFACE_SET_AS_WALLPAPER_BACKGROUND_FILE_PATH, filePath).apply();
        } catch (Exception e) {
        }
    }

    protected static final String KEY_WATCHFACE_SET_AS_WALLPAPER = "KEY_WATCHFACE_SET_AS_WALLPAPER";
    /**
     * Returns false when the flag is unset or when reading fails; in the failure case the stack
     * trace is printed.
     */
    public static Boolean isWatchfaceSetAsWallpaper() {
        boolean value = false;
        try {
            final SharedPreferences preferences = SolveRioApp2.getPrefs();
            value = preferences.getBoolean(KEY_WATCHFACE_SET_AS_WALLPAPER, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The Boolean argument is unboxed inside the try. A null argument therefore throws there, is
     * caught, and nothing is written.
     */
    public static void setWatchfaceSetAsWallpaper(Boolean value) {
        try {
            final SharedPreferences preferences = SolveRioApp2.getPrefs();
            preferences.edit().putBoolean(KEY_WATCHFACE_SET_AS_WALLPAPER, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static final String KEY_WATCHFACE_PREVIEW_SET_INFO_LDWFILENAME = "KEY_WATCHFACE_PREVIEW_SET_INFO_LDWFILENAME";
    protected static final String KEY_WATCHFACE_PREVIEW_SET_WEATHER_SYSTEM = "preview_weather_system";
    /**
     * Queues three keys in one editor so they are applied together. KEY_WATCHFACE_SET_AS_WALLPAPER
     * is shared with saveSetInfo and setWatchfaceSetAsWallpaper, so the most recent of these calls
     * determines the flag.
     */
    public static void savePreviewSetInfo(String ldwFileName, boolean setWatchFace, boolean isWeatherSystem) {
        final SharedPreferences preferences = SolveRioApp2.getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putString(KEY_WATCHFACE_PREVIEW_SET_INFO_LDWFILENAME, ldwFileName);
            editor.putBoolean(KEY_WATCHFACE_SET_AS_WALLPAPER, setWatchFace);
            editor.putBoolean(KEY_WATCHFACE_PREVIEW_SET_WEATHER_SYSTEM, isWeatherSystem);
        }
        editor.apply();
    }
    /**
     * Returns null when the preview file name is unset or reading fails.
     */
    public static String getPreviewSetInfoLdwFileName() {
        try {
            final SharedPreferences preferences = SolveRioApp2.getPrefs();
            String value = preferences.getString(KEY_WATCHFACE_PREVIEW_SET_INFO_LDWFILENAME, null);
            return value;
        } catch (Exception e) {
        }
        return null;
    }
    public static void setPreviewSetInfoLdwFileName(String value) {
        try {
            final SharedPreferences preferences = SolveRioApp2.getPrefs();
            preferences.edit().putString(KEY_WATCHFACE_PREVIEW_SET_INFO_LDWFILENAME, value).apply();
        } catch (Exception e) {
        }
    }

    public static void setPreviewWeatherSystem(boolean enabled) {
        getPrefs().edit().putBoolean(KEY_WATCHFACE_PREVIEW_SET_WEATHER_SYSTEM, enabled).apply();
    }

    /**
     * The default is true, matching isWeatherSystem, until a preview value is saved.
     */
    public static boolean isPreviewWeatherSystem() {
        final SharedPreferences preferences = SolveRioApp2.getPrefs();
        return preferences.getBoolean(KEY_WATCHFACE_PREVIEW_SET_WEATHER_SYSTEM, true);
    }

    protected static final String KEY_WATCHFACE_SET_INFO_LDWFILENAME = "KEY_WATCHFACE_SET_INFO_LDWFILENAME";
    protected static final String KEY_WEATHER_SYSTEM = "weather_system";

    /**
     * Queues four keys in one batch. The preview file name goes to the same key savePreviewSetInfo
     * uses. The weather flag goes to KEY_WEATHER_SYSTEM, read by isWeatherSystem, not to the
     * preview weather key.
     */
    public static void saveSetInfo(String ldwFileName, String previewldwFileName, boolean setWatchFace, boolean isWeatherSystem) {
        final SharedPreferences preferences = SolveRioApp2.getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putString(KEY_WATCHFACE_SET_INFO_LDWFILENAME, ldwFileName);
            editor.putString(KEY_WATCHFACE_PREVIEW_SET_INFO_LDWFILENAME, previewldwFileName);
            editor.putBoolean(KEY_WATCHFACE_SET_AS_WALLPAPER, setWatchFace);
            editor.putBoolean(KEY_WEATHER_SYSTEM, isWeatherSystem);
        }
        editor.apply();
    }
    /**
     * Returns null when no main file name is saved or reading throws.
     */
    public static String getSetInfoLdwFileName() {
        try {
            final SharedPreferences preferences = SolveRioApp2.getPrefs();
            String value = preferences.getString(KEY_WATCHFACE_SET_INFO_LDWFILENAME, null);
            return value;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Failures are swallowed; the write is queued with apply.
     */
    public static void setNewFeatureLivewatch(final boolean enabled) {
        try {
            getPrefs().edit().putBoolean(PREF_KEY_NEW_FEATURE_LIVEWATCH, enabled).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false both when the flag is unset and when reading throws.
     */
    public static boolean isNewFeatureLivewatch() {
        try {
            return getPrefs().getBoolean(PREF_KEY_NEW_FEATURE_LIVEWATCH, false);
        } catch (Exception e) {
        }
        return false;
    }
}
