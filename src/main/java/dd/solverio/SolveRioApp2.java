package dd.solverio;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.ConfigManager;
import dd.solverio.common.mobile.MobileApp;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.service.SamsungPermissionHelper;
import dd.solverio.service.TizenService;
import dd.solverio.service.WearService;

/**
 * The phone app's static helpers: the buses, preferences, ids, themes, links and the checks
 * that screens make before they touch their activity. getBus() and the preferences come from
 * MobileApp and DeviceIds.
 */
public class SolveRioApp2 extends MobileApp {

    public static final boolean DEBUG = debug;
    public static final boolean isDebug = debug;
    public static final boolean debugMode = debug;

    /**
     * The app's own links (solverio://host?...) all go out under one action; the manifest routes
     * them to the screen that their host names. Other links open with VIEW.
     */
    public static final String ACTION_APP_LINK = "dd.solverio.action.LINK";
    public static final String ACTION_LIST = ACTION_APP_LINK;
    public static final String WEBVIEW_SHORT_CUT_URL_ACTION = ACTION_APP_LINK;
    public static final String ACTION_OPEN_URL = ACTION_APP_LINK;

    /** The designer whose faces the app shows when none was chosen. */
    public static String defaultDesignerId = null;

    private static final String WEAR_COMPANION_PACKAGE = "com.google.android.wearable.app";

    public static Bus getEventBus() {
        return getBus();
    }

    public static SharedPreferences getPreferences() {
        return getDefaultPreferences();
    }

    public static SharedPreferences getPrefs() {
        return getDefaultPreferences();
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    public static String getDeviceId() {
        return getDeviceId2();
    }

    public static String getAccountId() {
        return getDeviceId2();
    }

    public static String getAppId() {
        return AppContextHolder.getContext().getPackageName();
    }

    public static String getSnsAppId() {
        return getAppId();
    }

    /** The Pro subscription's product id, from the server config. */
    public static String getProductType() {
        return ConfigManager.getInstance().getString("keySubscribePlaystore");
    }

    public static String getAppVersion() {
        Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDefaultTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getRateUsUrl() {
        return "market://details?id=" + getAppId();
    }

    public static String getPrivacyPolicyUrl() {
        return AppContextHolder.getContext().getString(R.string.link_privacypolicy);
    }

    public static String getTermsOfServiceUrl() {
        return AppContextHolder.getContext().getString(R.string.link_termsofservice);
    }

    public static int getDialogTheme() {
        return R.style.Theme_AppCompat_Light_Dialog_Alert;
    }

    public static int getAlertTheme() {
        return R.style.Theme_AppCompat_Light_Dialog_Alert;
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    public static String getNotificationText(Context context) {
        return context.getString(R.string.notification_watch_connected);
    }

    public static int getContentWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** A Pro subscriber gets every face, no prices and no ads. */
    public static boolean isFreeMode() {
        return getPreferences().getBoolean("isSubscribed", false);
    }

    public static boolean isPriceHidden() {
        return isFreeMode();
    }

    /**
     * A face's price in lists: null when prices are hidden (Pro) or the face has none, "free" for
     * a face tagged free, else its price text.
     */
    public static String getPriceText(Context context, WatchFaceRealmObject watchFace) {
        if (isPriceHidden()) {
            return null;
        }
        if (watchFace.isFree()) {
            return "free";
        }
        return StringUtils.defaultIfEmpty(watchFace.getPrice(), null);
    }

    /** The LiveWatch price of a face: its own, or the limited-time free label when it has none. */
    public static String getLiveWatchPriceText(Context context, WatchFaceRealmObject watchFace) {
        if (watchFace.isFree() || StringUtils.isEmpty(watchFace.getLwPrice())) {
            return context.getString(R.string.watchface_free_for_limit);
        }
        return watchFace.getLwPrice();
    }

    /** The price on the detail page, for the face or, in live mode, for its LiveWatch. */
    public static String getPriceLabel(Context context, WatchFaceRealmObject watchFace, boolean liveMode) {
        if (liveMode) {
            return getLiveWatchPriceText(context, watchFace);
        }
        return StringUtils.defaultIfEmpty(watchFace.getPrice(), context.getString(R.string.watchface_free_for_limit));
    }

    /**
     * Whether the face is the user's: the paid label for a Pro subscriber, who owns every face,
     * the limited-time free label for a face tagged free, else its price (null when it has none).
     */
    public static String getPurchaseStatus(Context context, WatchFaceRealmObject watchFace) {
        if (isFreeMode()) {
            return context.getString(R.string.watchface_paid);
        }
        if (watchFace.isFree()) {
            return context.getString(R.string.watchface_free_for_limit);
        }
        return StringUtils.defaultIfEmpty(watchFace.getPrice(), null);
    }

    /**
     * The limited-time free label when the face's LiveWatch can be used (a free face, one without
     * a LiveWatch price, or a Pro subscriber), else its LiveWatch price.
     */
    public static String getLiveWatchStatus(Context context, WatchFaceRealmObject watchFace) {
        if (isFreeMode()) {
            return context.getString(R.string.watchface_free_for_limit);
        }
        return getLiveWatchPriceText(context, watchFace);
    }

    /** A face can be opened once it has a face file. */
    public static boolean isAvailable(WatchFaceRealmObject watchFace) {
        return watchFace != null && StringUtils.isNotEmpty(watchFace.getWatchface());
    }

    /** A category can be opened when it holds faces. */
    public static boolean isCategoryAvailable(CategoryRealmObject category) {
        return category != null && category.getCount() > 0;
    }

    /** Tells when a face that is not out yet comes out. */
    public static void showComingSoon(Context context, WatchFaceRealmObject watchFace) {
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(watchFace.getDate());
        showToast(context, context.getString(R.string.coming_soon_release, date));
    }

    /** Loads the face's preview in the shape of the user's watch, the thumbnail when thumb is set. */
    public static void loadPreviewImage(Context context, WatchFaceRealmObject watchFace, ImageView imageView, boolean thumb) {
        String url = watchFace.getPreviewUrl(WatchSettings.isDeviceReady(), thumb);
        if (url != null) {
            Picasso.with(context).load(url).noPlaceholder().into(imageView);
        }
    }

    /** Loads the wallpaper of the face's LiveWatch, its thumbnail when thumb is set. */
    public static void loadLiveWatchBackground(Context context, WatchFaceRealmObject watchFace, ImageView imageView, boolean thumb) {
        String url = thumb ? watchFace.getLwThumbnail() : watchFace.getLwBackground();
        if (StringUtils.isNotEmpty(url)) {
            Picasso.with(context).load(url).noPlaceholder().into(imageView);
        }
    }

    /** Starts the stored watch's link service with a command; does nothing when no watch is stored. */
    private static void sendToWatch(Context context, String action, Intent intent) {
        if (intent == null) {
            return;
        }
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** Sends a face to the watch, which applies it once the subscription check passes. */
    public static void applyWatchFace(Activity activity, WatchFaceRealmObject watchFace, int applyType) {
        Intent intent = SamsungPermissionHelper.getInstance().getDeviceIntent(activity);
        if (intent != null) {
            intent.putExtra("fileName", watchFace.getLdwFileName());
            intent.putExtra("projectName", watchFace.getProjectName());
            intent.putExtra("applytype", applyType);
        }
        sendToWatch(activity, "send", intent);
    }

    /** Asks the watch's service to connect again; it posts the outcome as a WearEvent.ConnectedEvent. */
    public static void refreshWearConnection(Activity activity) {
        sendToWatch(activity, "connect", SamsungPermissionHelper.getInstance().getDeviceIntent(activity));
    }

    /** Sends the weather again, in the unit now chosen. */
    public static void syncWeatherChange(Activity activity) {
        sendToWatch(activity, "weather", SamsungPermissionHelper.getInstance().getDeviceIntent(activity));
    }

    public static void disconnectWear(Activity activity) {
        activity.stopService(new Intent(activity, WearService.class));
        activity.stopService(new Intent(activity, TizenService.class));
    }

    /** Runs a watch-app command of the Wear link: "wear_install" or "check_installed_on_wear". */
    public static void trackEvent(Context context, String action) {
        sendToWatch(context, action, new Intent(context, WearService.class));
    }

    public static void logEvent(Context context, String action) {
        trackEvent(context, action);
    }

    public static boolean isAdmin() {
        return false;
    }

    /** True when the phone has the Wear OS companion app, so an Android watch can be paired. */
    public static boolean hasWearApp() {
        try {
            AppContextHolder.getContext().getPackageManager().getPackageInfo(WEAR_COMPANION_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean shouldHideAndroidOption() {
        return !hasWearApp();
    }

    /** 1234 reads 1.2K, 1234567 reads 1.2M. */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 999950) {
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityGone(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isFragmentInvalid(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || isActivityInvalid(fragment.getActivity());
    }

    public static boolean isFragmentUnavailable(Fragment fragment) {
        return isFragmentInvalid(fragment);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
