/*
 * Shows a live, animated preview of the selected watch face inside a round or square frame, and
 * tears it all down when the user backs out. onCreate sizes the frame and starts a background task
 * that unzips the saved watch-face package and copies the background image into a scratch preview
 * directory. When that task finishes it posts message 1 to the handler, which builds the renderer
 * and posts message 0. Message 0 draws one frame and reposts itself every 100 ms while the
 * activity is resumed. Weather, battery and connectivity broadcasts write into the shared
 * InstantData singleton, which is fed to the renderer each frame.
 */
package dd.solverio.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import dd.solverio.R;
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
import dd.solverio.databinding.PreviewProgressBinding;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.ui.CircleBitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Work runs on the main thread except PrepareTask.doInBackground, which reads backgroundBitmap and
 * writes backgroundName from a pool thread.
 */
public final class LiveWatchReviewActivity extends AppCompatActivity {
    private PreviewProgressBinding binding;

    private Unbinder unbinder;

    private String uuid = null;
    private Custom custom = null;
    private WatchFaceRenderer renderer = null;

    /**
     * Preview rectangle in screen pixels, filled by computeBounds and reused for the view size,
     * its translation and every renderer draw.
     */
    private Rect bounds = new Rect();

    /**
     * Passed to renderer.setAmbient on every frame; nothing in this class assigns it, so each
     * frame is drawn with ambient set to false.
     */
    private boolean drawBackground = false;
    /**
     * Selects the circular crop and the round screen shape in InstantData; it starts true and
     * nothing in this class changes it.
     */
    private boolean roundScreen = true;
    /**
     * The register methods return early when these are set, so a receiver is never added twice;
     * the unregister methods clear them before calling unregisterReceiver.
     */
    private boolean timeReceiverRegistered = false;
    private boolean locationReceiverRegistered = false;
    /**
     * Assigned from the watch data in setupWatchFace; it gates the location receiver, the
     * connectivity filter and the weather hand-off in drawFrame.
     */
    private boolean weatherNeeded;
    /**
     * weatherLoading blocks overlapping fetches while one is in flight; weatherReady, set on the
     * first success, makes later connectivity and location broadcasts skip re-fetching.
     */
    private boolean weatherLoading = false;
    private boolean weatherReady = false;
    /**
     * Limits the location prompt to once per activity and, once true, lets the location receiver
     * retry weather when a provider is switched on.
     */
    private boolean gpsDialogShown = false;

    /**
     * Unit flag pushed into the current weather before each frame; requestWeather rereads it from
     * settings.
     */
    private boolean celsius;

    /**
     * backgroundName stays non-null after PrepareTask only when the copy to backgroundimage
     * succeeded; setupWatchFace then decodes that copy into backgroundBitmap.
     */
    private Bitmap backgroundBitmap = null;
    private String backgroundName = null;
    private WeatherInfo weatherInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before the try, so the views exist for release if a later step fails.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_watchface_review);
        try {
            // Done first because PrepareTask reads the context through AppContextHolder.getContext
            // on its worker thread.
            AppContextHolder.init(getApplicationContext());

            if (getIntent() != null) {
                uuid = getIntent().getStringExtra("KEY_UUID");
            }

            // Must run before any frame, since drawFrame and getPreviewView size and place the
            // preview from these bounds.
            computeBounds();

            celsius = WatchSettings.isWeatherSystem();

            // Asynchronous: the watch face is not set up until the task posts message 1, so
            // renderer is still null when onResume posts its first message 0, and that pass draws
            // nothing.
            prepareFiles();

            if (weatherNeeded) {
                registerLocationReceiver();
                requestWeather(celsius);
            }

        } catch (Exception e) {

            // Any setup failure is logged and the preview is closed rather than left half built.
            logError(e);
            release();
        }
    }

    @Override
    public void onBackPressed() {

        // release ends with finish(), so the activity still closes without calling super; it also
        // deletes the scratch files first.
        release();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Checked because release may already have unregistered this receiver and cleared the
        // flag.
        if (locationReceiverRegistered)
            unregisterLocationReceiver();
        // Done here rather than in release, so the renderer is freed whenever the activity is
        // destroyed, with or without a back press.
        if (renderer != null)
            renderer.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering for the sticky battery broadcast delivers its current value at once, so the
        // battery fields are filled promptly.
        registerTimeReceiver();

        // Restarts the frame loop that onPause stopped; with no renderer yet, drawFrame neither
        // draws nor reschedules.
        if (handler != null)
            handler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops broadcasts and the frame loop so nothing redraws while hidden; a queued message 1
        // is left in place so setup still completes.
        unregisterTimeReceiver();

        if (handler != null)
            handler.removeMessages(0);
    }

    /**
     * Entry point for callers: records an analytics action, passes the watch-face id under
     * KEY_UUID and fades between screens. Failures are printed only in debug builds.
     */
    public static void start(Activity activity, String uuid) {

        try {
            GaTracker.trackAction(GaActionEnum.DETAIL_LIVEWATCH_PREVIEW);

            Intent intent = new Intent(activity, LiveWatchReviewActivity.class);
            intent.putExtra("KEY_UUID", uuid);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        } catch (Exception e) {
            if (SolveRioApp2.debug)
                e.printStackTrace();
        }
    }

    /**
     * Order matters: pending messages are removed before views are cleared, the bitmap is freed,
     * the scratch directory is deleted and only then is the screen closed.
     */
    private void release() {

        try {

            if (weatherNeeded)
                unregisterLocationReceiver();

            // Removes the frame loop and any pending setup, so setupWatchFace cannot run after the
            // files it reads are deleted below.
            if (handler != null) {
                handler.removeMessages(0);
                handler.removeMessages(1);
            }

            if (binding.preview != null)
                dd.solverio.LiveWatchUtil.ImageViewUtil.clear(binding.preview);

            if (binding.bgImage != null)
                dd.solverio.LiveWatchUtil.ImageViewUtil.clear(binding.bgImage);

            // Nulled after recycling so drawFrame, which checks for null, never hands a recycled
            // bitmap to bgImage.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }

            // Deletes the unzipped package and the background copies that PrepareTask wrote.
            File file = WidgetFileUtil.getLivewallpaperPreviewDir(this);
            if (file != null) {
                WidgetFileUtil.deleteFiles(this, file);
            }

            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }

            finish();

        } catch (Exception e) {

            logError(e);
        }
    }

    /**
     * True when there is no activity, it is finishing, or its window is gone; every callback
     * checks this before touching views or state.
     */
    private boolean isActivityGone(Activity activity) {
        return activity == null || (activity != null && activity.isFinishing())
                || (activity != null && activity.getWindow() == null);
    }

    private void prepareFiles() {

        PrepareTask task = new PrepareTask();
        // Uses the shared pool executor, so the task runs in parallel with other AsyncTasks
        // instead of waiting on the serial queue; it ignores its File arguments.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[] {});
    }

    /**
     * Runs on the main thread from message 1, after PrepareTask filled the preview directory. It
     * bails out through release when the data file is absent or the watch data cannot be loaded,
     * since nothing could be drawn.
     */
    private void setupWatchFace() {

        try {
            File dataDir = WidgetFileUtil.getLivewallpaperPreviewDir(this);

            File jsonFile = new File(dataDir, dd.solverio.LiveWatchUtil.LiveWallpaperSettings.DATA_FILE_NAME);

            if (jsonFile == null || (jsonFile != null && !jsonFile.isFile())) {
                release();
                return;
            }

            WatchData data = WidgetFileUtil.loadWatchData(this, dataDir);
            if (data == null) {
                release();
                return;
            }

            data.getTitle();

            // Customization is read from the saved package path, and visibility rules are applied
            // to the data held by the renderer and its ambient manager.
            renderer = new WatchFaceRenderer(this, data);

            String ldwFileName = WatchSettings.getWallpaperLdwFilePath();
            custom = Custom.getCustomizationFull(this, renderer.getWatchData(), ldwFileName);

            Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());

            // Known only now, which is why the location receiver and fetch start here;
            // requestWeather returns early while renderer is null, so it must follow the
            // assignment above.
            weatherNeeded = data.needCurrentWeahter();

            if (weatherNeeded) {
                registerLocationReceiver();
                requestWeather(celsius);
            }

            // Non-empty only when PrepareTask copied the background; the name is then replaced by
            // the fixed copy name inside the preview directory.
            if (backgroundName != null && backgroundName.length() > 0) {
                backgroundName = "backgroundimage";
                File imageFile = WidgetFileUtil.getLivewallpaperPreviewDir(this);
                File backgroundImageFile = new File(imageFile.getPath(), backgroundName);
                BitmapFactory.Options nOptions = new BitmapFactory.Options();
                // Below Lollipop the image is decoded at half width and height, a quarter of the
                // pixels, to limit memory use.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    nOptions.inSampleSize = 2;
                backgroundBitmap = BitmapFactory.decodeFile(backgroundImageFile.getPath(), nOptions);
                binding.bgImage.setImageBitmap(backgroundBitmap);
            }

            // Posts the first frame; later frames come from drawFrame rescheduling itself.
            if (handler != null)
                handler.sendEmptyMessage(0);

        } catch (Exception e) {

            logError(e);
        }
    }

    /**
     * Created with the activity, so it handles messages on the main looper: what 0 draws a frame,
     * what 1 finishes setup. Messages arriving after the activity is gone are dropped.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg == null)
                return false;

            try {

                if (isActivityGone(LiveWatchReviewActivity.this))
                    return false;

                if (msg.what == 0) {
                    drawFrame();
                } else if (msg.what == 1) {
                    setupWatchFace();
                }
            } catch (Exception e) {

                logError(e);
            }

            return false;
        }
    });

    /**
     * Each pass pushes current weather into InstantData, renders into the preview bounds and
     * schedules the next pass 100 ms later; it returns without rescheduling when there is no
     * renderer or data.
     */
    private void drawFrame() {

        try {
            if (renderer != null && renderer.getWatchData() != null) {
                renderer.setAmbient(drawBackground);

                if (binding.bgImage != null && backgroundBitmap != null) {
                    binding.bgImage.setImageBitmap(backgroundBitmap);
                }

                // The renderer gets a copy, so the bounds field used for layout and translation
                // keeps its computed values.
                Rect bound = new Rect();
                bound.left = bounds.left;
                bound.right = bounds.right;
                bound.top = bounds.top;
                bound.bottom = bounds.bottom;

                // Handed over on every frame, not once, so a fetch that finishes later appears on
                // the next pass with the current unit.
                if (weatherNeeded) {
                    try {
                        if (weatherInfo != null) {
                            InstantData.getInstance().setWeatherCurrent(weatherInfo);
                            if (InstantData.getInstance().weatherCurrent != null) {
                                InstantData.getInstance().weatherCurrent.setIsCelsius(celsius);
                            }
                        }

                    } catch (Exception e) {
                        logError(e);
                    }
                }

                // getPreviewView is evaluated before renderer.draw in this expression, so the
                // screen shape is set in InstantData before the frame is rendered.
                if (roundScreen)
                    getPreviewView().setImageDrawable(new CircleBitmapDrawable(renderer.draw(bound)));
                else
                    getPreviewView().setImageBitmap(renderer.draw(bound));

                // Moves the view to the computed spot in its parent; with the computeBounds
                // example this is 216 px right and 127 px down.
                getPreviewView().setTranslationX(bounds.left);
                getPreviewView().setTranslationY(bounds.top);

                // Hides the loading spinner once the first frame is shown.
                if (binding.progress != null)
                    binding.progress.setVisibility(View.GONE);

                // Reposting only at the end means any exception above ends the loop until onResume
                // posts message 0 again.
                handler.sendEmptyMessageDelayed(0, 100);
            }

        } catch (Exception e) {

            logError(e);
        }
    }

    /**
     * Resizes the preview view to the bounds and records the screen shape on every call; returns
     * null if either step throws.
     */
    private ImageView getPreviewView() {

        try {

            // Change the ImageView's size to preview size.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.preview.getLayoutParams();
            layoutParams.width = bounds.right - bounds.left;
            layoutParams.height = bounds.bottom - bounds.top;
            binding.preview.setLayoutParams(layoutParams);

            if (roundScreen) {
                InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.round);
            } else {
                InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.square);
            }

        } catch (Exception e) {

            logError(e);
            return null;
        }

        return binding.preview;
    }

    /**
     * Builds a square three fifths of the shorter side, centred horizontally, with a top margin of
     * one tenth of the free height. For 1080x1920: sizeMin 1080, width 1080/5*3 = 648, left
     * (1080-648)/2 = 216, top (1920-648)/10 = 127, giving (216, 127, 864, 775). Dividing before
     * multiplying truncates first, so 1081 also gives 648.
     */
    private void computeBounds() {

        try {
            // Compute sizes
            Point size = dd.solverio.LiveWatchUtil.ScreenSizeHelper.getInstance().getRealScreenSize(this);

            int sizeMin = size.x < size.y ? size.x : size.y;
            int layoutWidth = sizeMin / 5 * 3;
            int layoutHeight = layoutWidth;
            int paddingLeft = (size.x - layoutWidth) / 2;
            int paddingTop = (size.y - layoutHeight) / 10;

            bounds.set(paddingLeft, paddingTop, paddingLeft + layoutWidth, paddingTop + layoutHeight);

        } catch (Exception e) {

            logError(e);
        }
    }

    /**
     * The flag is cleared before unregistering so a failure still allows the next register call;
     * unregistering a receiver that was never registered throws, which is only logged.
     */
    private void unregisterTimeReceiver() {

        try {
            timeReceiverRegistered = false;
            getApplicationContext().unregisterReceiver(timeReceiver);

        } catch (Exception e) {

            logError(e);
        }
    }

    /**
     * Timezone and battery changes are always watched; connectivity only when weatherNeeded is
     * already true at the moment of registration.
     */
    private void registerTimeReceiver() {

        if (timeReceiverRegistered)
            return;

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);

            if (weatherNeeded)
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            getApplicationContext().registerReceiver(timeReceiver, filter);
            timeReceiverRegistered = true;

        } catch (Exception e) {

            logError(e);
        }
    }

    /**
     * Same pattern as unregisterTimeReceiver, for the location receiver.
     */
    private void unregisterLocationReceiver() {

        try {
            locationReceiverRegistered = false;
            getApplicationContext().unregisterReceiver(locationReceiver);

        } catch (Exception e) {

            logError(e);
        }
    }

    /**
     * Listens only for location provider changes, used to retry weather after the user turns
     * location on.
     */
    private void registerLocationReceiver() {

        if (locationReceiverRegistered)
            return;

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

            getApplicationContext().registerReceiver(locationReceiver, filter);
            locationReceiverRegistered = true;

        } catch (Exception e) {

            logError(e);
        }
    }

    /**
     * doInBackground returns true unless the preview directory is missing or a step throws;
     * onPostExecute posts message 1 whatever the result, so setupWatchFace decides from the files
     * themselves.
     */
    private class PrepareTask extends AsyncTask<File, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(File ... files) {

            Boolean result = false;

            try {
                Context context = AppContextHolder.getContext();
                String ldwFileName = WatchSettings.getWallpaperLdwFilePath();
                File dataDir = WidgetFileUtil.getLivewallpaperPreviewDir(getApplicationContext());

                if (dataDir == null) {
                    return false;
                }

                // Clears leftovers from an earlier preview before unzipping, so stale files cannot
                // mix with the new package.
                WidgetFileUtil.deleteFiles(getApplicationContext(), dataDir);

                File myWatchFile = new File(context.getFilesDir(), ldwFileName);

                WidgetFileUtil.unzip(myWatchFile, dataDir);

                // Skipped when a bitmap is already loaded. The background is copied under three
                // fixed names; only the first copy's result decides whether backgroundName
                // survives.
                if (backgroundBitmap == null) {
                    backgroundName = WatchSettings.getWallpaperBackgroundFilePath();
                    File bgFileOrg = new File(context.getFilesDir(), backgroundName);
                    result = copyFile(bgFileOrg.getPath(), dataDir.getPath() + "/backgroundimage");
                    copyFile(dataDir.getPath()+"/backgroundimage",dataDir.getPath()+"/backgroundimage_temp");
                    copyFile(dataDir.getPath()+"/backgroundimage",dataDir.getPath()+"/backgroundimage_designer");
                    if (!result)
                        backgroundName = null;
                }

            } catch (Exception e) {

                logError(e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPrepared(result);
        }

        /**
         * Posting message 1 moves setup back onto the handler's main thread.
         */
        protected void onPrepared(Boolean result) {
            super.onPostExecute(result);

            if (handler != null)
                handler.sendEmptyMessage(1);
        }

        /**
         * Copies srcFile to destFile with commons-io; returns false on any IOException, such as a
         * missing source, and closes both streams in finally, ignoring close errors. Synchronized
         * on the task instance.
         */
        public synchronized boolean copyFile(String srcFile, String destFile) {
            FileInputStream input = null;
            FileOutputStream output = null;
            boolean result = true;
            try {
                input = new FileInputStream(srcFile);
                output = new FileOutputStream(destFile);
                org.apache.commons.io.IOUtils.copy(input, output);
            } catch (IOException e) {
                logError(e);
                result = false;
            } finally {
                if (input != null)
                    try {
                        input.close();
                    } catch (Exception e2) {
                    }
                if (output != null)
                    try {
                        output.close();
                    } catch (Exception e2) {
                    }
            }

            return result;
        }
    }

    /**
     * Registered on the application context. Battery broadcasts write the same level and status
     * into both the phone and watch fields; connectivity broadcasts retry weather once Wi-Fi or
     * mobile data is connected, unless weather already arrived.
     */
    final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (isActivityGone(LiveWatchReviewActivity.this))
                    return;

                if (intent == null)
                    return;

                if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                    int[] batteryInfo = getBatteryInfo(intent);
                    InstantData.getInstance().globalBatteryPhone = batteryInfo[0];
                    InstantData.getInstance().globalBatteryStatusPhone = batteryInfo[1];

                    InstantData.getInstance().globalBatteryWatch = batteryInfo[0];
                    InstantData.getInstance().globalBatteryStatusWatch = batteryInfo[1];
                }

                if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (weatherReady)
                        return;

                    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (conMan != null) {

                        // wifi
                        NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Wi-Fi is checked first; either connection triggers one request, and
                        // requestWeather drops it if a fetch is already in progress.
                        if (wifi != null && wifi.isConnected()) {
                            requestWeather(celsius);
                            return;
                        }

                        // cellular
                        NetworkInfo cellular = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (cellular != null && cellular.isConnected()) {
                            requestWeather(celsius);
                            return;
                        }
                    }
                }

            } catch (Exception e) {

                logError(e);
            }
        }
    };

    /**
     * Acts only after the location dialog was shown; then switching on GPS or network location
     * retries the weather fetch, unless weather already arrived.
     */
    final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (isActivityGone(LiveWatchReviewActivity.this))
                    return;

                if (intent == null)
                    return;

                if (intent.getAction() != null && intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    if (weatherReady)
                        return;

                    // Each provider check is wrapped on its own, so a failure reading one still
                    // lets the other be read.
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    boolean enabledGPS;
                    boolean enabledNetwork;

                    try {
                        enabledGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception e) {
                        enabledGPS = false;
                        logError(e);
                    }

                    try {
                        enabledNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception e) {
                        enabledNetwork = false;
                        logError(e);
                    }

                    if (gpsDialogShown) {
                        if (enabledGPS || enabledNetwork) {
                            requestWeather(celsius);
                        }
                    }
                }

            } catch (Exception e) {

                logError(e);
            }
        }
    };

    /**
     * Returns {percentage, status}; the variable level holds EXTRA_SCALE, default 100. For
     * EXTRA_LEVEL 45 and scale 50: 45*100/50 = 90. Status defaults to BATTERY_STATUS_UNKNOWN.
     */
    private int[] getBatteryInfo(Intent batteryInfo) {
        int status = batteryInfo.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        int level = batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int percentage = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / level;

        return new int[] { percentage, status };
    }

    /**
     * Shown at most once per activity and only when both GPS and network location are off; the
     * positive button opens the system location settings, the negative one just dismisses.
     */
    private void showLocationDialog() {

        if (isActivityGone(LiveWatchReviewActivity.this))
            return;

        if (gpsDialogShown)
            return;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean enabled;
        boolean enabledGPS;
        boolean enabledNetwork;

        try {
            enabledGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            enabledGPS = false;
            logError(e);
        }

        try {
            enabledNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            enabledNetwork = false;
            logError(e);
        }

        enabled = enabledGPS || enabledNetwork;

        if (!enabled) {

            try {
                MaterialDialog.SingleButtonCallback settingCallback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        if (dialog != null)
                            dialog.dismiss();
                    }
                };

                MaterialDialog.SingleButtonCallback settingButton = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);

                        if (dialog != null)
                            dialog.dismiss();
                    }
                };

                String text = getString(R.string.need_livewatch_gps);

                new MaterialDialog.Builder(this)
                        .title(R.string.app_name)
                        .content(text)
                        .negativeText(android.R.string.cancel)
                        .onNegative(settingCallback)
                        .positiveText(R.string.watchface_setting)
                        .onPositive(settingButton)
                        .show();

                // Set only after show succeeds, so a failed show can be tried again on the next
                // weather error.
                gpsDialogShown = true;

            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Synchronized and guarded by weatherLoading so one fetch runs at a time. celsius is refreshed
     * from settings up front and, on success, set to the argument, which every caller passes from
     * celsius.
     */
    private synchronized void requestWeather(final boolean isCelsius) {

        celsius = WatchSettings.isWeatherSystem();

        try {
            if (renderer == null || renderer.getWatchData() == null)
                return;

            if (!renderer.getWatchData().needCurrentWeahter())
                return;

            if (weatherLoading)
                return;

            WeatherManager.getInstance().init(this);
            weatherLoading = true;

            // Callbacks check isActivityGone because the fetch may finish after the screen closed.
            // On success the first WeatherInfo is kept for drawFrame; on error loading is cleared
            // and the user may be asked to enable location.
            WeatherManager.getInstance().fetchCurrentWeather(this, new WeatherManager.WeatherCallback() {

                @Override
                public void onSuccess(List<WeatherInfo> objects) {
                    try {

                        if (isActivityGone(LiveWatchReviewActivity.this))
                            return;

                        weatherReady = true;
                        weatherLoading = false;

                        weatherInfo = objects.get(0);
                        celsius = isCelsius;

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Throwable e) {

                    if (isActivityGone(LiveWatchReviewActivity.this))
                        return;

                    weatherLoading = false;

                    showLocationDialog();
                }
            });

        } catch (Exception e) {
            // Clearing the flag when setup of the fetch throws lets a later broadcast try again.
            weatherLoading = false;
            logError(e);
        }
    }

    /**
     * Debug builds print the stack trace; other builds send the exception to Crashlytics and the
     * app log. Any failure while logging is swallowed so error handling never throws.
     */
    private void logError(Exception e) {

        try {
            if (SolveRioApp2.debug) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
                WmLogger.e(WmLogger.TAG.LIVE, "[LiveWatchReviewActivity] " + e);
            }
        } catch (Exception ignored) {}
    }
}
