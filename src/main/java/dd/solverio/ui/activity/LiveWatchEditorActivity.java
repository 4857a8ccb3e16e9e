/*
 * Runs an editor screen that previews an animated watch face over a user-chosen background and
 * then installs both as this app's live wallpaper. On creation a background task unpacks the
 * stored watch package and background into a preview folder. A main-thread handler then drives
 * loading, a repeating preview redraw and the final apply, using integer message codes. Gallery
 * and online image picks are saved into that folder and decoded back as the background. Applying
 * writes layout settings, goes through a system or preview screen, moves the preview folder into
 * the wallpaper folder and finishes. Broadcast receivers keep battery and weather data current
 * while the screen is shown.
 */
package dd.solverio.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import dd.solverio.LiveWatchUtil.ActivityRequest;
import dd.solverio.LiveWatchUtil.ImageViewUtil;
import dd.solverio.LiveWatchUtil.LiveWallpaperSettings;
import dd.solverio.LiveWatchUtil.OgqImage;
import dd.solverio.LiveWatchUtil.RxBus;
import dd.solverio.LiveWatchUtil.ScreenSizeHelper;
import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.weather.WeatherManager;
import dd.solverio.common.util.WmLogger;
import dd.solverio.common.watchface.WatchFaceRenderer;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.common.weather.WeatherInfo;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.service.LiveWatchWallPaperService;
import dd.solverio.ui.CircleBitmapDrawable;
import dd.solverio.ui.view.DeviceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state lives in fields read by both the main thread and the AsyncTask workers. The preview
 * folder files backgroundimage, backgroundimage_temp and backgroundimage_designer hold the working
 * background, the last saved crop and the first-loaded original.
 */
public class LiveWatchEditorActivity extends AppCompatActivity {
    /**
     * Zoomable, draggable view holding the watch preview; its matrix is read when settings are
     * saved.
     */
    @BindView(R.id.device_watchface)
    DeviceView m_deviceViewWatchFace;

    @BindView(R.id.preview)
    ImageView m_Preview;

    @BindView(R.id.iv_shape)
    ImageView m_RoundSquareImageView;

    @BindView(R.id.ic_refresh)
    ImageView m_buttonRefresh;

    @BindView(R.id.bg_image)
    ImageView m_BGImageView;

    /**
     * Background view; it only takes touches while the crop UI is on, and its matrix gives the
     * saved background position.
     */
    @BindView(R.id.device)
    DeviceView m_deviceView;

    @BindView(R.id.actionbar)
    ConstraintLayout actionBar;

    @BindView(R.id.iv_crop)
    ImageView m_CropImageView;

    @BindView(R.id.iv_gallery)
    ImageView m_GalleyImageView;

    @BindView(R.id.mode_watchface)
    View m_modeWatchface;

    @BindView(R.id.frame_crop)
    LinearLayout m_frameCrop;

    @BindView(R.id.ic_weather)
    ImageView m_buttonWeather;

    /**
     * Spinner over the watch preview, hidden by the first successful redraw in displayWatchFace.
     */
    @BindView(R.id.watch_progress)
    View watchProgressView;

    /**
     * Spinner over the background, shown while a picked image is saved and hidden once
     * loadBackgroundImage has decoded it.
     */
    @BindView(R.id.back_progress)
    View backProgressView;

    /**
     * Watch identifier passed in by start() under "KeyCurrentWatch"; only forwarded to stats when
     * applying finishes.
     */
    private String currentWatch;
    /**
     * Set while a weather fetch is in flight, so requestWeather starts at most one fetch at a
     * time.
     */
    private boolean weatherLoading = false;
    /**
     * Set by the first successful fetch; after that both receivers stop asking for weather on
     * network or location changes.
     */
    private boolean weatherReceived = false;
    private boolean batteryReceiverRegistered = false;
    private boolean locationReceiverRegistered = false;
    /**
     * Set once the location-settings dialog has been shown; the location receiver only refetches
     * after that.
     */
    private boolean gpsDialogShown = false;

    /**
     * Passed to the renderer as its ambient flag on each redraw and saved with the wallpaper
     * settings.
     */
    private boolean backgroundEnabled = false;
    /**
     * Picks a circular or square preview; it also sets the shared screen shape in
     * setupPreviewImage before each draw.
     */
    private boolean roundShape = true;
    /**
     * Set once the final render starts, so onResume does not restart the redraw loop while the
     * activity is closing.
     */
    private boolean applying = false;
    /**
     * Taken from the watch data in loadWatchFace; it decides whether weather is fetched, the unit
     * button shown and connectivity watched.
     */
    private boolean needWeather = false;
    /**
     * Current weather unit; it only changes after a fetch in that unit succeeds or a permission
     * grant reloads it.
     */
    private boolean celsius = true;
    private boolean isFree = false;
    private int selectedIndex = -1;
    /**
     * One of "default", "gallery" or "ogq"; it is set by image saves and refresh, and passed to
     * the background view on crop save.
     */
    private String cropMode = "default";

    private Unbinder unbinder;
    private WatchFaceRenderer watchFace = null;
    private Custom customization = null;
    /**
     * Size at which the watch face is drawn, filled by computePreviewSize.
     */
    private Rect previewRect = new Rect();
    /**
     * Decoded background image; it is recycled before a new decode and on release, and its height
     * scales the saved matrix.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Non-null only when a background was copied; reloadBackground skips decoding while it is
     * null.
     */
    private String backgroundName = null;
    private WeatherInfo weatherInfo = null;

    /**
     * Created on the main thread, so every message below runs there. Codes: 0 redraws the preview,
     * 1 applies, 2 finishes after rendering, 3 loads the unpacked watch face, 4 decodes a saved
     * background.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null)
                return false;

            try {
                // Messages can arrive after finish() or after the window is gone; dropping them
                // here keeps views from being touched then.
                if (isActivityUnusable(LiveWatchEditorActivity.this))
                    return false;

                if (msg.what == 0) {
                    displayWatchFace();
                } else if (msg.what == 1) {
                    applyWallpaper();
                } else if (msg.what == 2) {
                    onApplyFinished();
                } else if (msg.what == 3) {
                    loadWatchFace();
                } else if (msg.what == 4) {
                    loadBackgroundImage();
                }
            } catch (Exception ex) {
                logError(ex);
            }
            // Returning false also lets Handler.handleMessage run, which does nothing for a plain
            // Handler.
            return false;
        }
    });

    /**
     * Registered on the application context by registerBatteryReceiver; it handles battery changes
     * always and connectivity changes only when weather was needed at registration.
     */
    final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isActivityUnusable(LiveWatchEditorActivity.this))
                    return;

                if (intent == null)
                    return;

                // Battery broadcasts are sticky, so registering delivers the current level at
                // once. The same phone value fills both the phone and watch battery fields the
                // faces draw.
                if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int batteryInfo[] = getBatteryInfo(intent);
                    InstantData.getInstance().globalBatteryPhone = batteryInfo[0];
                    InstantData.getInstance().globalBatteryStatusPhone = batteryInfo[1];
                    InstantData.getInstance().globalBatteryWatch = batteryInfo[0];
                    InstantData.getInstance().globalBatteryStatusWatch = batteryInfo[1];

                } else if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Once weather has arrived, later network changes fetch nothing more.
                    if (weatherReceived)
                        return;

                    // Wi-Fi is tried first, then mobile data; a fetch is requested only when one
                    // of them is connected.
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (mWifi != null && mWifi.isConnected()) {
                            requestWeather(celsius);
                        } else {
                            NetworkInfo mMob = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            if (mMob != null && mMob.isConnected()) {
                                requestWeather(celsius);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                logError(ex);
            }
        }
    };

    /**
     * Watches location provider changes so a fetch can be retried after the user has been sent to
     * location settings.
     */
    final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isActivityUnusable(LiveWatchEditorActivity.this))
                    return;

                if (intent == null)
                    return;

                if (intent.getAction() != null && intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    if (weatherReceived)
                        return;

                    // Each provider query is guarded on its own, so a failure on one still lets
                    // the other be read.
                    LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

                    boolean gps_enabled = false;
                    boolean network_enabled = false;
                    try {
                        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                        logError(ex);
                    }

                    try {
                        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ex) {
                        logError(ex);
                    }

                    // Only refetches after showLocationDialog has run, and only when at least one
                    // provider is now on.
                    if (gpsDialogShown == true) {
                        if (gps_enabled || network_enabled) {
                            requestWeather(celsius);
                        }
                    }
                }
            } catch (Exception ex) {
                logError(ex);
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On devices without a hardware back or home key, immersive mode is reapplied each time
        // the window regains focus, since the system can show the bars again.
        if (hasFocus && hasSoftKeys()) {
            hideSystemUi();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watchface_editor);
        // ButterKnife fills the @BindView fields here; they stay null until this call.
        unbinder = ButterKnife.bind(this);

        try {
            Intent intent = getIntent();
            if (intent == null) {
                releaseAndFinish();
                return;
            }
            currentWatch = intent.getStringExtra("KeyCurrentWatch");
            // getExtras() is read directly, so start() must be used to supply the "Free" flag.
            isFree = intent.getExtras().getBoolean("Free");
            // Setup is posted 100 ms later on the main looper rather than run inline in onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Must run before any draw, since every render uses previewRect.
                    computePreviewSize();

                    celsius = WatchSettings.isWeatherSystem();

                    if (m_buttonWeather != null) {
                        if (celsius) {
                            m_buttonWeather.setImageResource(R.drawable.ic_weather_c);
                        } else {
                            m_buttonWeather.setImageResource(R.drawable.ic_weather_f);
                        }
                    }

                    // Starts the background unpack. Its completion posts message 3 to this looper,
                    // so loadWatchFace cannot run before this runnable returns.
                    prepareWatchFiles();
                    setupDeviceViews();

                    roundShape = WatchSettings.isDeviceReady();
                    // needWeather is only set in loadWatchFace, which is reached through that
                    // message 3.
                    if (needWeather == true) {
                        registerLocationReceiver();
                        requestWeather(celsius);
                    }
                }
            }, 100);
        } catch(Exception ex) {
            logError(ex);
            releaseAndFinish();
        }
    }

    @Override
    protected void onDestroy() {
        // The battery receiver is not unregistered here because onPause already removes it.
        if (locationReceiverRegistered)
            unregisterLocationReceiver();
        if (watchFace != null)
            watchFace.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        setVisible(true);
        // Registered on each resume and removed on each pause; the flag check inside avoids a
        // double registration.
        registerBatteryReceiver();

        // While the final render runs the preview loop stays stopped.
        if (handler == null || applying == true)
            return;

        // Restarts the redraw chain that onPause broke by removing message 0.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onBackPressed() {
        releaseAndFinish();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the window only when checkWeatherPermission passes: network is up and either no
        // weather is needed or location permission is held.
        if (checkWeatherPermission(needWeather, false) == true)
            setVisible(false);

        unregisterBatteryReceiver();

        if (handler != null) {
            // Removing the pending 0 ends the self-reposting redraw chain until the next resume.
            handler.removeMessages(0);
        }
    }

    /**
     * Request codes: 100 the system live wallpaper chooser, 101 this app's preview screen, 102
     * gallery pick, 103 online image pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 100 || requestCode == 101) {
                    // A confirmed wallpaper or preview starts the final render, which finishes the
                    // activity through messages 2 and back.
                    startRenderTask();
                } else if (requestCode == 103) {
                    // The last entry typed "image" wins. If none matches, path stays null;
                    // SaveImageTask then writes nothing, and message 4 re-decodes the existing
                    // backgroundimage.
                    List<OgqImage> ogqImages = data.getParcelableArrayListExtra("images");
                    String path = null;
                    for (int ix = 0; ix < ogqImages.size(); ++ix) {
                        if (ogqImages.get(ix).getType().equals("image")) {
                            path = ogqImages.get(ix).getUrl();
                        }
                    }

                    // The spinner shows until loadBackgroundImage hides it after the save posts
                    // message 4.
                    showWithFade(backProgressView);
                    new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, "ogq");

                    // Crop mode opens straight away so the new image can be positioned.
                    setCropUi(true);
                } else if (requestCode == 102) {
                    Uri selectedImageUri = null;

                    selectedImageUri = data.getData();
                    showWithFade(backProgressView);
                    // The content URI is passed as a string and parsed back in SaveImageTask with
                    // the "gallery" tag.
                    new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(selectedImageUri), "gallery");

                    setCropUi(true);
                }
            } else {
                //100: set as wallpaper
                //101: WatchFace Preview
                //102: Gallery image
                //103: OGQ
                if (requestCode == 100 || requestCode == 101) {
                    // A cancelled chooser still counts as applied when the settings say the watch
                    // face is already set as wallpaper, but only for request 100.
                    if (WatchSettings.isWatchfaceSetAsWallpaper() == true && requestCode == 100) {
                        startRenderTask();
                    } else {
                        // Otherwise editing resumes: the redraw loop restarts and the stored
                        // preview info is cleared.
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                        WatchSettings.setPreviewSetInfoLdwFileName(null);
                        WatchSettings.setWatchfaceSetAsWallpaper(false);
                    }
                }
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * The redraw loop is stopped first, then the normal back path releases and finishes.
     */
    @OnClick(R.id.noticeBtnBack)
    void OnClickNoticeBtnBack(View v) {
        if (handler != null) {
            handler.removeMessages(0);
        }
        onBackPressed();
    }

    @OnClick(R.id.btn_help)
    void OnClickHelpBtnBack(View v) {
        GaTracker.trackActionWithLabel(GaActionEnum.EDIT_BUTTON, "Guide");
        showGuideDialog();
    }

    @OnClick(R.id.applyBtnBack)
    void OnClickApplyBtnBack(View v) {
        // Stops the redraw chain so no message 0 is left over while the apply flow leaves this
        // screen.
        if (handler != null) {
            handler.removeMessages(0);
        }
        applyWallpaper();
    }

    @OnClick(R.id.ic_weather)
    void OnClickWeather(final View view) {
        // The click handlers lock on the activity itself, the same monitor that the synchronized
        // requestWeather uses.
        synchronized (this) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.ani_flip);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (checkWeatherPermission(needWeather, false)) {
                        // This flips the saved unit and fetches in it. The local celsius flag
                        // flips only when that fetch succeeds, so the icon set at animation end
                        // may still show the old unit until onSuccess updates it.
                        WatchSettings.setWeatherSystem(!celsius);
                        requestWeather(WatchSettings.isWeatherSystem());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Shows the unit held in celsius when the flip ends, which is not the newly
                    // saved unit until a fetch succeeds.
                    if (m_buttonWeather != null) {
                        if (celsius) {
                            m_buttonWeather.setImageResource(R.drawable.ic_weather_c);
                        } else {
                            m_buttonWeather.setImageResource(R.drawable.ic_weather_f);
                        }
                    }
                }
            });
            view.startAnimation(anim);
        }
    }

    @OnClick(R.id.ic_refresh)
    void OnClickRefresh(View view) {
        synchronized (this) {
            // The refresh only happens if the confirmation dialog's OK is pressed.
            showRefreshDialog(view);
        }
    }

    @OnClick(R.id.iv_gallery)
    void OnClickGallery(View view) {
        GaTracker.trackActionWithLabel(GaActionEnum.EDIT_BUTTON, "Gallery");

        // The picked image comes back under request 102 in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 102);
    }

    @OnClick(R.id.iv_shape)
    void OnClickRoundSquare() {
        GaTracker.trackActionWithLabel(GaActionEnum.EDIT_BUTTON, "Shape");

        roundShape = !roundShape;
        // The pending redraw is removed before an immediate 0 is sent, so only one redraw chain
        // keeps running.
        if (handler != null) {
            handler.removeMessages(0);
        }

        // The icon and the shared screen shape both follow the toggled flag; the next draw picks
        // up the new shape.
        m_RoundSquareImageView.setImageResource(roundShape ? R.drawable.ic_watch_round_white : R.drawable.ic_watch_square_white);
        m_Preview.setVisibility(View.VISIBLE);

        handler.sendEmptyMessage(0);
    }

    @OnClick(R.id.iv_crop)
    void OnClickCrop() {
        GaTracker.trackActionWithLabel(GaActionEnum.EDIT_BUTTON, "Crop");
        // Turns on touch and grid on the background view; nothing is copied until save or cancel.
        setCropUi(true);
    }

    @OnClick(R.id.ll_crop_cancel)
    void OnClickCropCancel() {
        // Cancel puts back the last saved crop, copying backgroundimage_temp over backgroundimage
        // and reloading it.
        restoreBackground("backgroundimage", "backgroundimage_temp");
        setCropUi(false);
    }

    /**
     * Save makes the current backgroundimage the new restore point for a later cancel.
     */
    @OnClick(R.id.ll_crop_save)
    void OnClickCropSave() {
        GaTracker.trackAction(GaActionEnum.EDIT_CROP);

        File widgetFolder = WidgetFileUtil.getLivewallpaperPreviewDir(getApplicationContext());
        File srcFile = new File(widgetFolder, "backgroundimage");

        if (srcFile.exists()) {
            copyFile(widgetFolder.getPath() + "/backgroundimage", widgetFolder.getPath() + "/backgroundimage_temp");
        }
        setCropUi(false);

        // The crop mode recorded by the last image save is handed to the background view.
        m_deviceView.setCropMode(cropMode);
    }

    @OnClick(R.id.iv_ogqBackgrounds)
    void OnClickOgq() {
        try {
            // The online picker is only opened with a network; its result comes back under request
            // 103.
            if (SolveRioApp2.isNetworkAvailable(getApplicationContext())) {
                GaTracker.trackActionWithLabel(GaActionEnum.EDIT_BUTTON, "OGQ");

                Intent intent = new Intent(this, OgqBackActivity.class);
                intent.putExtra("PARAM_SEARCH_TAG", "");
                startActivityForResult(intent, 103);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            } else {
                Toast.makeText(this, R.string.network_connect_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Static launcher that supplies the two extras onCreate reads; any failure to start is
     * swallowed.
     */
    public static void start(Activity activity, String currentWatch, boolean isFree) {
        try {
            Intent starter = new Intent(activity, LiveWatchEditorActivity.class);
            starter.putExtra("KeyCurrentWatch", currentWatch);
            starter.putExtra("Free", isFree);

            activity.startActivity(starter);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } catch(Exception ex)
        {

        }
    }

    /**
     * Single exit path used by back, apply completion and load failures; it tears down in this
     * order and then finishes.
     */
    private void releaseAndFinish() {
        try {
            if (needWeather)
                unregisterLocationReceiver();

            // All five message codes are removed and the handler nulled. Task completions check
            // for null, so nothing posts into a finished activity.
            if (handler != null) {
                handler.removeMessages(0);
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.removeMessages(3);
                handler.removeMessages(4);
                handler = null;
            }

            // The preview folder is emptied, so an unapplied edit leaves no files behind.
            File widgetFolder = WidgetFileUtil.getLivewallpaperPreviewDir(this);
            if (widgetFolder != null) {
                WidgetFileUtil.deleteFiles(this, widgetFolder);
            }

            if (m_Preview != null) {
                ImageViewUtil.releaseImageView(m_Preview);
            }

            if (m_BGImageView != null) {
                ImageViewUtil.releaseImageView(m_BGImageView);
            }

            if (m_GalleyImageView != null) {
                ImageViewUtil.releaseImageView(m_GalleyImageView);
            }

            // The bitmap is recycled only after the image views holding it have been released.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }

            // Once unbound, the view fields can no longer be used, so this comes after every view
            // release above.
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }

            // Tells listeners on the RxBus that this screen closed with RESULT_OK under
            // REQUEST_CODE_THIRD.
            Intent intent = new Intent();
            ActivityRequest event = new ActivityRequest(intent, RESULT_OK, ActivityRequest.REQUEST_CODE_THIRD);
            RxBus.getInstance().post(event);
            finish();
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Runs from message 3 once the package is unpacked. It builds the renderer, applies saved
     * customization, restores the background, draws once, sets up weather and then starts the
     * redraw loop.
     */
    private void loadWatchFace() {
        try {
            File outDir = WidgetFileUtil.getLivewallpaperPreviewDir(this);
            File dataFile = new File(outDir, LiveWallpaperSettings.DATA_FILE_NAME);
            // A missing data file means the unpack failed or found no package; the editor then
            // closes instead of showing an empty preview.
            if (dataFile == null || dataFile != null && dataFile.isFile() == false) {
                releaseAndFinish();
                return;
            }

            WatchData watchData = WidgetFileUtil.loadWatchData(this, outDir);
            if (watchData == null) {
                releaseAndFinish();
                return;
            }

            String watchTitle = watchData.getTitle();
            watchFace = new WatchFaceRenderer(this, watchData);

            String path = WatchSettings.getWallpaperLdwFilePath();
            // Saved customization for the current wallpaper package is merged with the watch data;
            // applyWallpaper later saves it as "key;value" strings.
            customization = Custom.getCustomizationFull(this, watchFace.getWatchData(), path);
            Custom.updateCustomVisibility(watchFace.getWatchData(), watchFace.getAmbientManager());

            // Decodes the background copied by the prepare task, if one was copied, and syncs the
            // shape icon.
            reloadBackground();

            if (m_buttonRefresh != null) {
                m_buttonRefresh.setVisibility(View.VISIBLE);
            }

            if (watchFace.getWatchData() != null) {
                if (roundShape) {
                    // setupPreviewImage runs before draw because the receiver is evaluated first,
                    // so the shared screen shape is set before rendering.
                    setupPreviewImage().setImageDrawable(new CircleBitmapDrawable(watchFace.draw(previewRect)));
                } else {
                    setupPreviewImage().setImageBitmap(watchFace.draw(previewRect));
                }
                m_deviceViewWatchFace.setImageView(setupPreviewImage());
            }

            // Weather is only used for faces whose data asks for current weather.
            needWeather = watchData.needCurrentWeahter();
            if (needWeather == true)
                registerLocationReceiver();
            // Passing true may raise the location permission prompt (code 21); the fetch then
            // happens in onRequestPermissionsResult.
            if (checkWeatherPermission(needWeather, true) == true)
                requestWeather(celsius);

            if (needWeather == true && m_buttonWeather != null) {
                m_buttonWeather.setVisibility(View.VISIBLE);
            }

            // Starts the repeating redraw that displayWatchFace keeps going.
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    private void computePreviewSize() {
        try {
            Point screenSize = ScreenSizeHelper.getInstance().getRealScreenSize(this);
            // Uses the shorter side: on a 1080 x 1920 screen the preview becomes 540 x 540.
            int minValue = (screenSize.x < screenSize.y) ? screenSize.x : screenSize.y;

            previewRect.set(0, 0, minValue/2, minValue/2);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    private void setupDeviceViews() {
        try {
            // m_Preview is reassigned to itself here; the call also sets the shared screen shape
            // from roundShape.
            m_Preview = setupPreviewImage();

            // The watch view may be moved and pinch-scaled through a matrix; its first layout
            // places the image at the top and scales it about the center.
            m_deviceViewWatchFace.setImageViewRef(m_Preview);
            m_deviceViewWatchFace.setTouchable(true);
            m_deviceViewWatchFace.setZoomable(true);
            m_deviceViewWatchFace.setScaleType(ImageView.ScaleType.MATRIX);
            m_deviceViewWatchFace.setFirstImagePosTop(true);
            m_deviceViewWatchFace.setCenterScale(true);

            // The background view starts untouchable; setCropUi turns touch on only in crop mode.
            m_deviceView.setImageViewRef(m_BGImageView);
            m_deviceView.setTouchable(false);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Called when a weather fetch fails; it prompts only when both GPS and network location are
     * off.
     */
    private void showLocationDialog() {
        if (isActivityUnusable(this))
            return;

        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            logError(ex);
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            logError(ex);
        }

        if (gps_enabled == false && network_enabled == false) {
            try {
                MaterialDialog.SingleButtonCallback negatavie_callback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                };

                MaterialDialog.SingleButtonCallback positive_callback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Sends the user to system location settings; the location receiver
                        // retries the fetch when providers change.
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };

                String enableLocationMessage = getString(R.string.need_livewatch_gps);

                new MaterialDialog.Builder(this)
                        .title(R.string.app_name)
                        .content(enableLocationMessage)
                        .negativeText(android.R.string.cancel)
                        .onNegative(negatavie_callback)
                        .positiveText(R.string.watchface_setting)
                        .onPositive(positive_callback)
                        .show();

                // Enables the location receiver's refetch path.
                gpsDialogShown = true;
            } catch (Exception ex) {
                logError(ex);
            }
        }
    }

    /**
     * Synchronized on the activity, so two callers cannot both get past the weatherLoading check.
     */
    private synchronized void requestWeather(final boolean isCelsius) {
        try {
            // Does nothing unless a face is loaded and its data needs current weather.
            if (watchFace != null && watchFace.getWatchData() != null && watchFace.getWatchData().needCurrentWeahter()) {
                if (weatherLoading == true) {
                    return;
                }

                // init runs before each fetch, and the loading flag is set before the asynchronous
                // call starts.
                WeatherManager.getInstance().init(this);
                weatherLoading = true;
                WeatherManager.getInstance().fetchCurrentWeather(this, new WeatherManager.WeatherCallback() {
                    @Override
                    public void onSuccess(List<WeatherInfo> weatherList) {
                        try {
                            if (isActivityUnusable(LiveWatchEditorActivity.this))
                                return;

                            // Only the first list entry is used. Committing isCelsius here means
                            // the unit flag changes only once a fetch in that unit succeeds.
                            weatherReceived = true;
                            weatherLoading = false;
                            weatherInfo = weatherList.get(0);
                            celsius = isCelsius;

                            if (m_buttonWeather != null) {
                                if (celsius) {
                                    m_buttonWeather.setImageResource(R.drawable.ic_weather_c);
                                } else {
                                    m_buttonWeather.setImageResource(R.drawable.ic_weather_f);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }

                    // A failed fetch clears the loading flag so a later network or provider change
                    // can retry, then offers location settings.
                    @Override
                    public void onError(Throwable throwable) {
                        if (isActivityUnusable(LiveWatchEditorActivity.this))
                            return;

                        weatherLoading = false;
                        showLocationDialog();
                    }
                });
            }
        } catch (Exception ex) {
            weatherLoading = false;
            logError(ex);
        }
    }

    /**
     * Returns {percent, status}. Level defaults to 0 and scale to 100, so 45 of 50 gives 45 * 100
     * / 50 = 90.
     */
    private int[] getBatteryInfo(Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        return new int[] {level * 100 / scale, status};
    }

    private void unregisterBatteryReceiver() {
        try {
            // The flag is cleared first, so a failed unregister (for example, when not registered)
            // is logged and leaves the state unregistered.
            batteryReceiverRegistered = false;
            getApplicationContext().unregisterReceiver(connectivityReceiver);
        } catch(Exception ex) {
            logError(ex);
        }
    }

    private void registerBatteryReceiver() {
        // Prevents a second registration of the same receiver on the application context.
        if (batteryReceiverRegistered)
            return;

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);

            // Connectivity is watched only if needWeather was already true at registration, which
            // is from the first resume after loadWatchFace onward.
            if (needWeather)
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            getApplicationContext().registerReceiver(connectivityReceiver, filter);

            batteryReceiverRegistered = true;
        } catch(Exception ex) {
            logError(ex);
        }
    }

    /**
     * Same clear-then-unregister order as the battery receiver.
     */
    private void unregisterLocationReceiver() {
        try {
            locationReceiverRegistered = false;
            getApplicationContext().unregisterReceiver(locationReceiver);
        } catch(Exception ex) {
            logError(ex);
        }
    }

    private void registerLocationReceiver() {
        if (locationReceiverRegistered)
            return;

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

            getApplicationContext().registerReceiver(locationReceiver, filter);

            locationReceiverRegistered = true;
        } catch(Exception ex) {
            logError(ex);
        }
    }

    /**
     * Handles message 0: makes both views visible, pushes the current weather into shared data,
     * redraws and queues the next redraw.
     */
    private void displayWatchFace() {
        try {
            if (m_deviceViewWatchFace != null)
                m_deviceViewWatchFace.setVisibility(View.VISIBLE);

            if (m_deviceView != null)
                m_deviceView.setVisibility(View.VISIBLE);

            if (watchFace != null && watchFace.getWatchData() != null) {
                // The ambient state follows backgroundEnabled each frame.
                watchFace.setAmbient(backgroundEnabled);

                if (needWeather) {
                    try {
                        // Weather is copied into the shared InstantData that the renderer reads,
                        // with the unit forced to the current flag.
                        if (weatherInfo != null) {
                            InstantData.getInstance().setWeatherCurrent(weatherInfo);
                            if (InstantData.getInstance().weatherCurrent != null) {
                                InstantData.getInstance().weatherCurrent.setIsCelsius(celsius);
                            }
                        }
                    } catch (Exception ex) {
                        logError(ex);
                    }
                }

                if (roundShape) {
                    setupPreviewImage().setImageDrawable(new CircleBitmapDrawable(watchFace.draw(previewRect)));
                } else {
                    setupPreviewImage().setImageBitmap(watchFace.draw(previewRect));
                }

                hideView(watchProgressView);
                // Reposting 0 after 100 ms gives about ten redraws per second. The chain stops
                // when message 0 is removed or no watch data is loaded.
                handler.sendEmptyMessageDelayed(0, 100);
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Runs on the thread pool; its completion posts message 3 to load the unpacked face.
     */
    private void prepareWatchFiles() {
        PrepareBackgroundTask task = new PrepareBackgroundTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves the preview geometry and customization, then sends the user to the preview screen
     * (101) if this app is already the live wallpaper, or else to the system live wallpaper
     * chooser (100).
     */
    private void applyWallpaper() {
        try {
            // bgPos receives the nine values of the background matrix; bgBounds, despite its name,
            // receives the watch matrix.
            float bgPos[] = new float[9];
            float bgBounds[] = new float[9];
            RectF bg = new RectF();
            RectF wc = new RectF();

            LiveWallpaperSettings settings = new LiveWallpaperSettings();
            // With no background, bgPos stays all zeros and the bg size saved below is 0 x 0.
            if (backgroundBitmap != null) {
                Matrix mat = m_deviceView.getScaledMatrix(backgroundBitmap.getHeight());
                mat.getValues(bgPos);
                // The drawable's intrinsic size mapped through the scaled matrix gives the
                // on-screen background size saved as width and height.
                bg.set(0, 0, m_BGImageView.getDrawable().getIntrinsicWidth(), m_BGImageView.getDrawable().getIntrinsicHeight());
                mat.mapRect(bg);
            }

            // A fresh frame is drawn only to get its height for scaling the watch matrix.
            Matrix mat = m_deviceViewWatchFace.getScaledMatrix(watchFace.draw(previewRect).getHeight());
            mat.getValues(bgBounds);
            wc.set(0, 0, setupPreviewImage().getDrawable().getIntrinsicWidth(), setupPreviewImage().getDrawable().getIntrinsicHeight());
            mat.mapRect(wc);

            List<String> list = new ArrayList<String>();
            for (Custom it: customization.getChildList()) {
                if (it.getKey() != null && it.getValue() != null) {
                    list.add(it.getKey() + ";" + it.getValue());
                }
            }
            // This save passes true in the second argument; the final save in RenderWatchTask
            // passes false with the same geometry.
            settings.saveSettings(this, true, bgPos, bgBounds, (bg.right - bg.left), (bg.bottom - bg.top), (wc.right - wc.left), (wc.bottom - wc.top), roundShape, backgroundEnabled, backgroundName, celsius, list);

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
            ComponentName componentName = new ComponentName(this, LiveWatchWallPaperService.class);

            // Compares the current wallpaper's component with this app's service to pick the
            // route.
            boolean isLiveWallpaperSet = (wallpaperInfo != null && wallpaperInfo.getComponent() != null && wallpaperInfo.getComponent().equals(componentName));

            if (handler != null) {
                handler.removeMessages(0);
            }

            if (isLiveWallpaperSet) {
                // Already set: the preview info is stored and the preview screen returns through
                // request 101.
                WatchSettings.savePreviewSetInfo(WatchSettings.getWallpaperLdwFilePath(), false, celsius);
                LiveWatchPreviewActivity.start(LiveWatchEditorActivity.this, 101);
            } else {
                // Not set: the package path and unit are stored, then the system chooser is asked
                // to show this app's service; the result comes back under request 100.
                WatchSettings.setPreviewSetInfoLdwFileName(WatchSettings.getWallpaperLdwFilePath());
                WatchSettings.setPreviewWeatherSystem(celsius);
                Intent intent = new Intent();
                intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                String packageName = "dd.solverio";
                String className = packageName + "." + "service.LiveWatchWallPaperService";
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                        new ComponentName(packageName, className));
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }

            if (list != null) {
                list.clear();
            }

            if (watchFace != null) {
                WatchData watchData = watchFace.getWatchData();
                if (watchData != null) {
                    String watchTitle = watchData.getTitle();
                    GaTracker.trackActionWithLabel(GaActionEnum.EDIT_BUTTON, "Complete");
                }
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Handles message 2 after the final render: it records the apply with the crop mode and
     * purchase info, then leaves through onBackPressed.
     */
    private void onApplyFinished() {
        if (watchFace != null) {
            WatchData watchData = watchFace.getWatchData();
            if (watchData != null) {
                String watchTitle = watchData.getTitle();
                GaTracker.trackActionWithLabel(GaActionEnum.EDIT_SET_AS_BACKGROUND, m_deviceView.getCropMode());
                Stats.sendActionEvent(Stats.Action.LIVEWATCH_APPLY, watchTitle, currentWatch, isFree, WatchSettings.getSubscriptionPurchaseToken(), "LiveWatch");
            }
        }
        onBackPressed();
    }

    /**
     * Handles message 4 after SaveImageTask: it decodes backgroundimage from the preview folder
     * into the background view and hides the spinner.
     */
    private void loadBackgroundImage()
    {
        try {
            WmLogger.i(WmLogger.TAG.LIVE, "[LiveWatchEditorActivity] ExeSetBackgroundImage()");

            File widgetFolder = WidgetFileUtil.getLivewallpaperPreviewDir(this);

            // The old bitmap is recycled before the new decode, so only one background stays in
            // memory.
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }

            File imageFile = new File(widgetFolder, "backgroundimage");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Below API 21 the image is decoded at half width and height, so 2000 x 1500 becomes
            // 1000 x 750.
            if (Build.VERSION.SDK_INT < 21) {
                opts.inSampleSize = 2;
            }
            backgroundBitmap = BitmapFactory.decodeFile(imageFile.getPath(), opts);
            // The saved name now points at the preview-folder copy, which the final render moves
            // into the wallpaper folder.
            backgroundName = "backgroundimage";
            m_BGImageView.setImageBitmap(backgroundBitmap);
            m_deviceView.setImageViewRef(m_BGImageView);
            m_deviceView.setZoomable(true);
            m_deviceView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            hideView(backProgressView);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * True when there is no activity, it is finishing, or it has no window; each async callback
     * checks this first.
     */
    private boolean isActivityUnusable(Activity activity) {
        if (activity == null)
            return true;

        if (activity != null && activity.isFinishing())
            return true;

        if (activity != null && activity.getWindow() == null)
            return true;

        return false;
    }

    /**
     * Always returns m_Preview, but first sets the shared screen shape from roundShape, so callers
     * that draw through it render in the right shape.
     */
    private ImageView setupPreviewImage() {
        ImageView imageView = null;
        try {
            if (roundShape) {
                InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.round);
            }
            else {
                InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.square);
            }

            imageView = m_Preview;
        } catch(Exception ex) {
            logError(ex);
        }
        return imageView;
    }

    private void startRenderTask() {
        try {
            // Set before the task starts so a resume during the render leaves the redraw loop off.
            applying = true;
            RenderWatchTask task = new RenderWatchTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Re-decodes the working background when one was copied. It also refreshes the shape icon
     * whether or not a background exists.
     */
    private void reloadBackground() {
        try {
            if (backgroundName != null && backgroundName.length() > 0) {
                // Whatever name was set earlier, the decode always reads the preview-folder copy.
                backgroundName = "backgroundimage";
                File widgetFolder = WidgetFileUtil.getLivewallpaperPreviewDir(this);

                File imageFile = new File(widgetFolder.getPath(), backgroundName);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (Build.VERSION.SDK_INT < 21) {
                    opts.inSampleSize = 2;
                }
                backgroundBitmap = BitmapFactory.decodeFile(imageFile.getPath(), opts);
                m_BGImageView.setImageBitmap(backgroundBitmap);
                m_deviceView.setImageViewRef(m_BGImageView);
                m_deviceView.setZoomable(true);
                m_deviceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Runs even with no background so the icon matches roundShape after a load or refresh.
            m_RoundSquareImageView.setImageResource(roundShape ? R.drawable.ic_watch_round_white : R.drawable.ic_watch_square_white);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Returns false with no network, or when weather is needed but location permission is missing
     * (optionally asking for it under code 21); it returns true otherwise, including when weather
     * is not needed.
     */
    private boolean checkWeatherPermission(boolean needWeather, boolean requestPermission) {
        try {
            if (!SolveRioApp2.isNetworkAvailable(this))
                return false;

            if (needWeather && !WeatherManager.getInstance().hasLocationPermission(this)) {
                if (requestPermission) {
                    // Both coarse and fine location are requested; the answer arrives in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            }, 21);
                }
                return false;
            }
            return true;
        } catch (Exception ex) {
            logError(ex);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, coarse location, decides whether the grant succeeded.
        if (requestCode == 21 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant the saved unit is reloaded, the icon synced and the fetch started.
                celsius = WatchSettings.isWeatherSystem();
                if (celsius) {
                    m_buttonWeather.setImageResource(R.drawable.ic_weather_c);
                } else {
                    m_buttonWeather.setImageResource(R.drawable.ic_weather_f);
                }
                requestWeather(celsius);
            } else {
                // shouldShowRequestPermissionRationale is false when the user has chosen not to be
                // asked again. If either is false, the user is pointed to app settings instead.
                boolean isGranted_ACCESS_FINE_LOCATION = ActivityCompat.shouldShowRequestPermissionRationale((Activity)this, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean isGranted_ACCESS_COARSE_LOCATION = ActivityCompat.shouldShowRequestPermissionRationale((Activity)this, Manifest.permission.ACCESS_COARSE_LOCATION);;
                if (isGranted_ACCESS_FINE_LOCATION == false || isGranted_ACCESS_COARSE_LOCATION == false) {
                    showPermissionDialog();
                }
            }
        }
    }

    /**
     * A non-cancelable dialog whose OK opens this app's system details page so location can be
     * granted by hand.
     */
    private void showPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, SolveRioApp2.getDialogTheme()))
                .setTitle(R.string.dialog_location_confirm_permission_title)
                .setMessage(R.string.dialog_location_confirm_permission_desc)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Switches between crop mode and watch editing; the crop frame and the watch-mode, refresh and
     * action bar controls are shown in turn, never together.
     */
    private void setCropUi(boolean enable) {
        m_deviceView.setTouchable(enable);
        m_deviceView.setShowGrid(enable);
        m_frameCrop.setVisibility( (enable) ? View.VISIBLE : View.GONE);
        m_modeWatchface.setVisibility( (enable) ? View.GONE : View.VISIBLE);
        m_buttonRefresh.setVisibility( (enable) ? View.GONE : View.VISIBLE);
        actionBar.setVisibility( (!enable) ? View.VISIBLE : View.GONE);
    }

    /**
     * After confirmation, a rotation plays and at its start the shape, crop mode and background
     * are reset to their first-loaded state.
     */
    private void showRefreshDialog(final View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, SolveRioApp2.getDialogTheme()));
            builder.setMessage(getString(R.string.livewatch_refresh))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Animation anim = AnimationUtils.loadAnimation(LiveWatchEditorActivity.this, R.anim.ani_rotation);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    if (m_deviceViewWatchFace != null) {
                                        // Shape is reset from the device setting, and rebinding
                                        // the preview applies the shape to the shared screen
                                        // shape.
                                        roundShape = WatchSettings.isDeviceReady();
                                        m_deviceViewWatchFace.setImageView(setupPreviewImage());

                                        cropMode = "default";
                                        m_deviceView.setCropMode(cropMode);
                                        // The untouched original copied at prepare time replaces
                                        // the working background.
                                        restoreBackground("backgroundimage", "backgroundimage_designer");
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }
                            });

                            view.startAnimation(anim);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.show();
            // The flag is set once the window exists, after show().
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // android.R.id.button1 is the positive button, which only exists once the dialog is
            // shown.
            Button postiveButton = (Button) dialog.findViewById(android.R.id.button1);
            postiveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        } catch (Exception ex) {
            logError(ex);
        }
    }

    private void showGuideDialog() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            dialog.setContentView(R.layout.dialog_livewatch_guide);
            dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            double percent = 0.9;

            // The guide is 90% of screen width, so 1080 px gives 972 px; the layout is set after
            // show() so it applies to the shown window.
            int dialogWidth = (int) (screenWidth * percent);
            dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Replaces srcFileName with a copy of originFileName in the preview folder and reloads it. If
     * either file is missing, the background view is just cleared.
     */
    private void restoreBackground(String srcFileName, String originFileName) {
        try {
            File widgetFolder = WidgetFileUtil.getLivewallpaperPreviewDir(getApplicationContext());
            File srcFile = new File(widgetFolder, srcFileName);
            File originFile = new File(widgetFolder, originFileName);

            if (srcFile.exists() == true && originFile.exists() == true) {
                srcFile.delete();

                copyFile(widgetFolder.getPath() + "/" + originFileName, widgetFolder.getPath() + "/" + srcFileName);
                reloadBackground();
            } else {
                m_BGImageView.setImageResource(0);
            }
        } catch(Exception ex) {
            logError(ex);
        }
    }

    /**
     * Activity-level copy synchronized on the activity. Read errors are logged, and both streams
     * are closed in finally whether or not the copy worked.
     */
    synchronized void copyFile(String inFileName, String outFileName) {
        FileInputStream fi = null;
        FileOutputStream fo = null;

        try {
            fi = new FileInputStream(inFileName);
            fo = new FileOutputStream(outFileName);

            org.apache.commons.io.IOUtils.copy(fi, fo);
        } catch (IOException ex) {
            logError(ex);
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the thread pool with no arguments and unpacks the stored package into an emptied
     * preview folder. On the first run it also makes three copies of the saved background.
     */
    private class PrepareBackgroundTask extends AsyncTask<File, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(File... files) {
            return prepareBackground(files);
        }

        @Override
        protected void onPostExecute(Boolean prepareDataSuccess) {
            onPostResult(prepareDataSuccess);
        }

        protected Boolean prepareBackground(File... files) {
            try {
                Context context = AppContextHolder.getContext();
                String ldwFileName = WatchSettings.getWallpaperLdwFilePath();
                File widgetFolder = WidgetFileUtil.getLivewallpaperPreviewDir(getApplicationContext());
                if (widgetFolder == null)
                    return false;

                // Emptied first so files from an earlier session cannot mix with the freshly
                // unpacked package.
                WidgetFileUtil.deleteFiles(getApplicationContext(), widgetFolder);
                File sourceLdwFile = new File(context.getFilesDir(), ldwFileName);
                WidgetFileUtil.unzip(sourceLdwFile, widgetFolder);

                if (backgroundBitmap == null) {
                    backgroundName = WatchSettings.getWallpaperBackgroundFilePath();
                    // The copy's result decides whether a background exists. The working file is
                    // then duplicated as the crop restore point (_temp) and the refresh original
                    // (_designer).
                    boolean ret = copyFile(new File(context.getFilesDir(), backgroundName).getPath(), widgetFolder.getPath() + "/backgroundimage");
                    copyFile(widgetFolder.getPath() + "/backgroundimage", widgetFolder.getPath() + "/backgroundimage_temp");
                    copyFile(widgetFolder.getPath() + "/backgroundimage", widgetFolder.getPath() + "/backgroundimage_designer");

                    // On a failed copy backgroundName is cleared so reloadBackground skips
                    // decoding.
                    if (ret == false) {
                        backgroundName = null;
                    }
                }
            } catch (Exception ex) {
                logError(ex);
                return false;
            }
            return true;
        }

        protected void onPostResult(Boolean result) {
            super.onPostExecute(result);
            // Message 3 is posted even after a failed prepare; loadWatchFace then finds no data
            // file and closes the editor.
            if (handler != null) {
                handler.sendEmptyMessage(3);
            }
        }

        /**
         * The task's own copy reports success, synchronized on the task instance. The streams are
         * still closed in finally after the true return.
         */
        synchronized boolean copyFile(String inFileName, String outFileName) {
            FileInputStream fi = null;
            FileOutputStream fo = null;

            try {
                fi = new FileInputStream(inFileName);
                fo = new FileOutputStream(outFileName);

                org.apache.commons.io.IOUtils.copy(fi, fo);
                return true;
            } catch (IOException ex) {
                logError(ex);
            } finally {
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (Exception ex) {
                        logError(ex);
                    }
                }

                if (fo != null) {
                    try {
                        fo.close();
                    } catch (Exception ex) {
                        logError(ex);
                    }
                }
            }
            return false;
        }
    }

    private class RenderWatchTask extends AsyncTask<File, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(File... files) {
            return prepareWatchData(files);
        }

        @Override
        protected void onPostExecute(Boolean prepareDataSuccess) {
            onPostResult(prepareDataSuccess);
        }

        protected Boolean prepareWatchData(File... files) {
            try {
                // The wallpaper folder is emptied and the preview folder moved into its place
                // before settings are written. If there is no preview folder to move the task
                // returns false, but message 2 is still posted.
                File widgetFolder = WidgetFileUtil.getLivewallpaperDir(getApplicationContext());
                if (widgetFolder != null) {
                    WidgetFileUtil.deleteFiles(getApplicationContext(), widgetFolder);
                }

                widgetFolder = WidgetFileUtil.moveLivewallpaperPreview(getApplicationContext());
                if (widgetFolder  == null)
                    return false;

                if (renderWatchFace() == false)
                    return false;

            } catch (Exception ex) {
                logError(ex);
                return false;
            }
            return true;
        }

        /**
         * Runs on the main thread and hands control back through message 2 even when the render
         * failed.
         */
        protected void onPostResult(Boolean result) {
            super.onPostExecute(result);

            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }

        /**
         * Repeats applyWallpaper's geometry and customization gathering, saves it with false in
         * the second argument, and records the set info under the ldw name stored before the
         * chooser or preview was launched.
         */
        private boolean renderWatchFace() {
            try {
                LiveWallpaperSettings settings = new LiveWallpaperSettings();
                float bgPos[] = new float[9];
                float bgBounds[] = new float[9];
                RectF bg = new RectF();
                RectF wc = new RectF();

                if (backgroundBitmap != null) {
                    Matrix mat = m_deviceView.getScaledMatrix(backgroundBitmap.getHeight());
                    mat.getValues(bgPos);
                    bg.set(0, 0, m_BGImageView.getDrawable().getIntrinsicWidth(), m_BGImageView.getDrawable().getIntrinsicHeight());
                    mat.mapRect(bg);
                }

                Matrix mat = m_deviceViewWatchFace.getScaledMatrix(watchFace.draw(previewRect).getHeight());
                mat.getValues(bgBounds);
                wc.set(0, 0, setupPreviewImage().getDrawable().getIntrinsicWidth(), setupPreviewImage().getDrawable().getIntrinsicHeight());
                mat.mapRect(wc);

                List<String> list = new ArrayList<String>();
                for (Custom it: customization.getChildList()) {
                    if (it.getKey() != null && it.getValue() != null) {
                        list.add(it.getKey() + ";" + it.getValue());
                    }
                }

                settings.saveSettings(getApplicationContext(), false, bgPos, bgBounds, (bg.right - bg.left), (bg.bottom - bg.top), (wc.right - wc.left), (wc.bottom - wc.top), roundShape, backgroundEnabled, backgroundName, celsius, list);
                // Marks the package as set with the current unit; onApplyFinished then reports it.
                WatchSettings.saveSetInfo(WatchSettings.getPreviewSetInfoLdwFileName(), null, true, celsius);

                if (list != null) {
                    list.clear();
                }
            } catch(Exception ex) {
                logError(ex);
                return false;
            }
            return true;
        }
    }

    /**
     * Takes {source, tag} and writes the picked image as backgroundimage in the preview folder;
     * its completion posts message 4.
     */
    private class SaveImageTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... imageUri) {
            return saveImage(imageUri);
        }

        @Override
        protected void onPostExecute(Boolean prepareDataSuccess) {
            onPostResult(prepareDataSuccess);
        }

        protected Boolean saveImage(String... imageUri) {
            Context context = AppContextHolder.getContext();
            try {
                // A null source writes nothing and still returns true, so message 4 re-decodes the
                // existing file.
                if (imageUri[0] != null) {
                    Bitmap bitmap = null;
                    // imageUri[0] is the source and imageUri[1] its tag. "gallery" reads a content
                    // URI through MediaStore; any other tag downloads with Picasso, whose blocking
                    // get() must stay off the main thread. A failed download leaves bitmap null,
                    // so nothing is written and the task returns false.
                    if (imageUri[1].equals("gallery")) {
                        // The crop mode is set before the load, even if the load then fails.
                        cropMode = "gallery";
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri[0]));
                    } else {
                        try {
                            cropMode = "ogq";
                            bitmap = Picasso.with(LiveWatchEditorActivity.this).load(imageUri[0]).get();
                        } catch (Exception ex) {
                            logError(ex);
                        }
                    }

                    if (bitmap == null) {
                        return false;
                    }

                    File widgetFolder = WidgetFileUtil.getLivewallpaperPreviewDir(context);
                    File backgroundFile = new File(widgetFolder, "backgroundimage");

                    // An existing file is overwritten by the stream below; createNewFile only
                    // matters when it is absent.
                    if (backgroundFile.exists() == false) {
                        backgroundFile.createNewFile();
                    }
                    OutputStream fileStream = new FileOutputStream(backgroundFile);
                    try {
                        // Saved as JPEG at quality 100, whatever the source format.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
                        fileStream.flush();
                    } finally {
                        fileStream.close();
                    }
                    // The decoded copy is recycled once written; loadBackgroundImage decodes the
                    // file again.
                    bitmap.recycle();
                }
            } catch (Exception ex) {
                logError(ex);
                return false;
            }
            return true;
        }

        protected void onPostResult(Boolean result) {
            super.onPostExecute(result);
            if (handler != null) {
                // Message 4 is posted whatever the result, so the main thread always re-decodes
                // and hides the spinner.
                handler.sendEmptyMessage(4);
            }
        }
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // From API 19 sticky immersive mode lets the bars reappear briefly on a swipe; older
        // versions only hide the navigation bar with a stable layout.
        if (Build.VERSION.SDK_INT >= 19) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private boolean hasSoftKeys() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        // True when either the hardware back or home key is missing.
        return !hasBackKey || !hasHomeKey;
    }

    /**
     * Debug builds print the trace; release builds log and send it to Crashlytics. Any failure
     * while logging is swallowed.
     */
    private void logError(Exception ex) {
        try{
            if (SolveRioApp2.DEBUG) {
                ex.printStackTrace();
            } else {
                WmLogger.e(WmLogger.TAG.LIVE, "[LiveWatchEditorActivity] " + ex);
                Crashlytics.logException(ex);
            }
        } catch (Exception ex2){}
    }

    private Animation createFadeOutAnimation(Context context){
        Animation fade = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // The fade starts 300 ms after the view is shown.
        fade.setStartOffset(300);
        return fade;
    }

    /**
     * Shows the view and then plays the fade_out animation on it after the 300 ms delay.
     */
    private void showWithFade(View view){
        if (view!=null){
            view.setVisibility(View.VISIBLE);
            view.startAnimation(createFadeOutAnimation(AppContextHolder.getContext()));
        }
    }

    private void hideView(final View view){
        if (view!=null) {
            // Any running animation is cleared before the view is set to GONE.
            if (view.getAnimation() != null) {
                view.clearAnimation();
            }
            view.setVisibility(View.GONE);
        }
    }
}
