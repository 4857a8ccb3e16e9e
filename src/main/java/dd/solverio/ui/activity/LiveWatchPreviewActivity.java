/*
 * Shows a preview of a watch face laid over its live wallpaper background, using settings and
 * files from the live wallpaper preview storage. onCreate calls loadWatchFace to build the
 * renderer, apply the stored customization tags and compute the matrices and preview rectangle,
 * then decodes the background. Message 0 on refreshHandler triggers drawPreview, which renders the
 * face into previewRect and posts the next message 100 ms later, so frames keep coming until
 * onPause removes the message or releaseAndFinish drops the handler. The battery receiver,
 * registered in onResume and unregistered in onPause, and an optional weather request feed the
 * shared InstantData singleton that the renderer reads. Back cancels; the set button returns
 * RESULT_OK.
 */
package dd.solverio.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;

import dd.solverio.LiveWatchUtil.ImageViewUtil;
import dd.solverio.LiveWatchUtil.LiveWallpaperSettings;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.mobile.weather.WeatherManager;
import dd.solverio.common.util.WmLogger;
import dd.solverio.common.watchface.WatchFaceRenderer;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.common.weather.WeatherInfo;
import dd.solverio.ui.CircleBitmapDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LiveWatchPreviewActivity extends AppCompatActivity
{
    // UI Variables
    private Unbinder unbinder;

    @BindView(R.id.preview)
    ImageView m_Preview;

    @BindView(R.id.bgimage)
    ImageView m_BGImageView;

    @BindView(R.id.watch_progress)
    View watchProgress;

    private WatchFaceRenderer renderer = null;
    private Custom custom = null;
    /**
     * Built by mapping the origin through bgMatrix, then sized by the settings' position values.
     */
    private RectF screenRect = new RectF();
    /**
     * Screen area where the face is drawn. Its top-left is the origin mapped through
     * previewMatrix, and its width and height come from the settings' scale values. Touch
     * hit-testing, render bounds, view size and view translation all read it.
     */
    private RectF previewRect = new RectF();
    private Matrix bgMatrix = new Matrix();
    private Matrix previewMatrix = new Matrix();

    /**
     * Entries of the form "name;value" taken from the settings tags; each one is applied to a
     * customization child once the renderer exists.
     */
    private List<String> customOverrides = new ArrayList<>();

    /**
     * Ambient flag handed to the renderer on load and on every frame; it is read from the
     * settings' logo-enabled value.
     */
    private boolean renderFlag = false;
    /**
     * Selects the circle-clipped or square preview and the screen shape in InstantData; it is read
     * from the settings' weather-enabled value.
     */
    private boolean isRound = true;
    private boolean receiverRegistered = false;

    /**
     * Blocks overlapping weather fetches; success, error, or a failure to start the fetch clears
     * it.
     */
    private boolean weatherRequested = false;
    private boolean needWeather = false;
    /**
     * Unit applied to the weather info before each frame; nothing in this class changes it from
     * true.
     */
    private boolean isCelsius = true;

    private Bitmap background = null;
    private String backgroundPath = null;

    private WeatherInfo currentWeather = null;

    /**
     * Created with the activity on its thread's looper. Each handled message draws one frame, and
     * drawPreview queues the next, so one message chain is the refresh loop.
     */
    Handler refreshHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg == null)
            {
                return false;
            }

            // Skip drawing when the activity is no longer usable
            if (isActivityInvalid(LiveWatchPreviewActivity.this))
            {
                return false;
            }

            drawPreview();

            return false;
        }
    });

    // Get battery status
    final BroadcastReceiver m_batteryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Timezone-change broadcasts also reach this receiver and are ignored by this
                // check.
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
                {
                    // data[0] holds the level in percent and data[1] the BatteryManager status
                    // code.
                    int[] data = getBatteryStatus(intent);
                    InstantData.getInstance().globalBatteryPhone = data[0];
                    InstantData.getInstance().globalBatteryStatusPhone = data[1];

                    InstantData.getInstance().globalBatteryWatch = data[0];
                    InstantData.getInstance().globalBatteryStatusWatch = data[1];
                }
            }
            catch (Exception e)
            {
                handleException(e);
            }
        }
    };

    //----------------------------------------------------------------------------
    // Overrides
    //----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchface_preview);

        unbinder = ButterKnife.bind(this);

        try
        {
            // Must run first: it fills backgroundPath, bgMatrix and previewRect, which
            // loadBackground and drawPreview depend on.
            if (!loadWatchFace())
            {
                // Cannot create watch face....
                releaseAndFinish();
                return;
            }

            loadBackground();
            // Draw preview after activity layout
            if (refreshHandler != null)
            {
                refreshHandler.sendEmptyMessage(0);
            }
        }
        catch (Exception e)
        {
            handleException(e);
            releaseAndFinish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always leaves through releaseAndFinish and reports RESULT_CANCELED.
        releaseAndFinish();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The renderer is released only here; releaseAndFinish leaves that to this callback.
        if (renderer != null)
            renderer.release();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Battery updates are received only while the activity is in the foreground.
        registerReceivers();

        if (refreshHandler != null)
        {
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceivers();

        if (refreshHandler != null)
        {
            // Only message 0 is ever posted, so this cancels any pending frame and stops the loop
            // until onResume starts it again.
            refreshHandler.removeMessages(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            super.onTouchEvent(event);

            if (event == null || renderer == null)
                return false;

            // Only a down event inside previewRect counts as a tap, and its coordinates are made
            // relative to the preview's top-left. For example, a touch at (300, 500) with
            // previewRect left 100 and top 400 reaches the watch data as (200, 100).
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (event.getX() < previewRect.left)
                {
                    return false;
                }
                if (event.getX() > previewRect.right)
                {
                    return false;
                }
                if (event.getY() < previewRect.top)
                {
                    return false;
                }
                if (event.getY() > previewRect.bottom)
                {
                    return false;
                }

                renderer.getWatchData().onSingleTap((int)(event.getX() - previewRect.left), (int)(event.getY() - previewRect.top), event.getEventTime());
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }

        // Always returns false, even after a tap is passed on.
        return false;
    }


    //----------------------------------------------------------------------------
    // UI Events
    //----------------------------------------------------------------------------
    @OnClick(R.id.btn_back)
    void OnClickBtnBack(View v)
    {
        onBackPressed();
    }

    @OnClick(R.id.btn_set)
    void OnClickBtnSet(View v)
    {
        // Accepts the preview: the caller gets RESULT_OK with an empty intent.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    //----------------------------------------------------------------------------
    // Public functions
    //----------------------------------------------------------------------------
    /**
     * start this activity
     */
    public static void start(Activity activity, int requestCode)
    {
        // The caller matches the result to this request code; it is RESULT_OK from the set button
        // and RESULT_CANCELED from back.
        activity.startActivityForResult(new Intent(activity, LiveWatchPreviewActivity.class), requestCode);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    //----------------------------------------------------------------------------
    // Private functions
    //----------------------------------------------------------------------------
    /**
     * Check whether the activity can still be used
     * @return True if the activity is null, finishing or has no window.
     */
    private boolean isActivityInvalid(Activity activity)
    {
        if (activity == null)
        {
            return true;
        }
        else if (activity != null && activity.isFinishing())
        {
            return true;
        }
        else if (activity != null && activity.getWindow() == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Release all and finish this activity
     * The caller doesn't have to release after using this method
     */
    private void releaseAndFinish()
    {
        try
        {
            if (refreshHandler != null)
            {
                // Removing pending frames and nulling the handler ends the refresh loop; the null
                // checks in onResume and onPause then skip it.
                refreshHandler.removeMessages(0);
                refreshHandler = null;
            }

            if (m_Preview != null)
                ImageViewUtil.clearImage(m_Preview);
            if (m_BGImageView != null)
                ImageViewUtil.clearImage(m_BGImageView);

            // Both image views were cleared just above, so neither one still shows the bitmap when
            // it is recycled.
            if (background != null && !background.isRecycled())
            {
                background.recycle();
                background = null;
            }

            bgMatrix = null;
            previewMatrix = null;


            // unbind
            if (unbinder != null)
            {
                // Unbinding sets the bound view fields to null, which is why the views are cleared
                // before this step.
                unbinder.unbind();
                unbinder = null;
            }

            if (customOverrides != null && customOverrides.size() > 0)
            {
                customOverrides.clear();
                customOverrides = null;
            }

            // Every exit through this method reports RESULT_CANCELED with an empty intent.
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    /**
     * Load watch design file from the live wallpaper preview directory
     * @return True if successful to load watchdata from file
     */
    private boolean loadWatchFace()
    {
        try
        {
            final LiveWallpaperSettings wps = new LiveWallpaperSettings();
            final String customGroupName = WatchSettings.getPreviewSetInfoLdwFileName();

            // Settings must be loaded before any getter below is read.
            wps.loadSettings(LiveWatchPreviewActivity.this, true);

            renderFlag = wps.isLogoEnabled();
            isRound = wps.isWeatherEnabled();

            String watchName = wps.getWatchfaceName();
            float[] mat = wps.getMatrix();
            float[] livePreviewMatrix = wps.getPreviewMatrix();

            // Both matrices come from stored value arrays: bgMatrix places the background image
            // and previewMatrix places the watch face.
            bgMatrix.setValues(mat);
            previewMatrix.setValues(livePreviewMatrix);

            // Mapping an empty rect at the origin yields only the matrix offset. For example, a
            // translation of (40, 120) gives left 40 and top 120, and a position X of 320 then
            // sets right to 360.
            screenRect.set(0, 0, 0, 0);
            bgMatrix.mapRect(screenRect);

            screenRect.right = screenRect.left + wps.getPositionX();
            screenRect.bottom = screenRect.top + wps.getPositionY();

            previewRect.set(0, 0, 0, 0);
            previewMatrix.mapRect(previewRect);

            // For example, a top-left of (50, 200) with scale 300 by 300 gives a preview spanning
            // x 50..350 and y 200..500.
            previewRect.right = previewRect.left + wps.getScaleX();
            previewRect.bottom = previewRect.top + wps.getScaleY();

            List<String> tags = wps.getTags();
            customOverrides.addAll(tags);

            // This one directory supplies both the watch design and the background file.
            File file = WidgetFileUtil.getLivewallpaperPreviewDir(LiveWatchPreviewActivity.this);
            if (file == null)
            {
                return false;
            }

            if (watchName != null && !watchName.isEmpty())
            {
                // The watch name is the file name of the background image inside the preview
                // directory.
                backgroundPath = file.getPath() + "/" + watchName;
            }
            else
            {
                backgroundPath = null;
            }

            if (custom != null)
            {
                custom = null;
            }

            WatchData watchData = WidgetFileUtil.loadWatchData(LiveWatchPreviewActivity.this, file);

            if (watchData == null)
                return false;

            renderer = new WatchFaceRenderer(LiveWatchPreviewActivity.this, watchData);
            // Loads the customization tree for the group named by the preview settings.
            custom = Custom.getCustomizationFull(this, renderer.getWatchData(), customGroupName);
            if (custom != null && customOverrides != null)
            {
                for (String tag : customOverrides)
                {
                    // Each tag must contain a semicolon. The text before it names the child and
                    // the text after it is the new value. A tag without one throws, and the whole
                    // load then returns false.
                    String[] split = tag.split(";");
                    custom.getChild(split[0]).setValue(split[1]);
                }
            }

            renderer.setAmbient(renderFlag);
            // Visibility is recomputed from the ambient manager after the ambient flag is applied
            // and the overrides are set.
            Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());

            if (isRound)
            {
                InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.round);
            }
            else
            {
                InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.square);
            }

            // The tags were already copied into customOverrides, so clearing them here leaves the
            // applied overrides intact.
            if (tags != null)
                tags.clear();

            if (wps != null)
                wps.clearTags();

            // Weather is fetched only when the watch data uses current weather. The result arrives
            // later and is applied by drawPreview on later frames.
            needWeather = watchData.needCurrentWeahter();
            if (needWeather)
            {
                requestWeather();
            }

            return true;
        }
        catch (Exception e)
        {
            handleException(e);
            return false;
        }
    }

    /**
     * Load background design file from local storage
     */
    private void loadBackground()
    {
        try
        {
            // When no watch name was stored, no background is decoded.
            if (backgroundPath == null)
                return;

            final File file = new File(backgroundPath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Before Lollipop the image is decoded at half width and half height, so a 1080x1920
            // file becomes 540x960.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                options.inSampleSize = 2;
            }

            background = BitmapFactory.decodeFile(file.getPath(), options);

            if (background == null)
                return;

            // The stored bgMatrix is given to the view before the bitmap is set.
            m_BGImageView.setImageMatrix(bgMatrix);
            m_BGImageView.setImageBitmap(background);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    /**
     * Draw preview
     */
    private void drawPreview()
    {
        try
        {
            if (renderer == null || renderer.getWatchData() == null)
                return;

            // The ambient flag is applied again on every frame.
            renderer.setAmbient(renderFlag);

            if (needWeather)
            {
                try
                {
                    // Until a weather result arrives, whatever InstantData already holds is used.
                    if (currentWeather != null)
                    {
                        InstantData.getInstance().setWeatherCurrent(currentWeather);
                        if (InstantData.getInstance().weatherCurrent != null)
                        {
                            InstantData.getInstance().weatherCurrent.setIsCelsius(isCelsius);
                        }
                    }
                }
                catch (Exception e)
                {
                    handleException(e);
                }
            }

            // previewRect is truncated to whole pixels for the render bounds, so a left of 50.7
            // becomes 50.
            Rect rect = new Rect();

            rect.left = (int)previewRect.left;
            rect.right = (int)previewRect.right;
            rect.top = (int)previewRect.top;
            rect.bottom = (int)previewRect.bottom;

            // Draw the watchface
            if (isRound)
            {
                // Round faces are wrapped in CircleBitmapDrawable; square faces show the rendered
                // bitmap directly.
                preparePreviewView().setImageDrawable(new CircleBitmapDrawable(renderer.draw(rect)));
            }
            else
            {
                preparePreviewView().setImageBitmap(renderer.draw(rect));
            }

            // Moving the view to previewRect's top-left puts the drawn face where touches are
            // hit-tested.
            preparePreviewView().setTranslationX(previewRect.left);
            preparePreviewView().setTranslationY(previewRect.top);

            // Hides the loading indicator once a frame has been drawn.
            if (watchProgress != null)
            {
                watchProgress.setVisibility(View.GONE);
            }

            // Refresh the preview every 100 ms
            refreshHandler.sendEmptyMessageDelayed(0, 100);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    // Show circle and square preview according to screen shape
    private ImageView preparePreviewView()
    {
        try
        {
            // Resizes the view to previewRect on each call, and each frame makes three calls. The
            // cast assumes a FrameLayout parent; if it fails, the exception is logged and null is
            // returned.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_Preview.getLayoutParams();
            params.width = (int) (previewRect.right - previewRect.left);
            params.height = (int) (previewRect.bottom - previewRect.top);
            m_Preview.setLayoutParams(params);

            if (isRound)
            {
                // Sets the screen shape in the shared InstantData again from isRound on each call.
                InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.round);
            }
            else
            {
                InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.square);
            }

            return m_Preview;
        }
        catch (Exception e)
        {
            handleException(e);
        }
        return null;
    }

    private void unregisterReceivers()
    {
        // Unregister receiver
        receiverRegistered = false;
        // Clearing the flag lets the next onResume register again; registration uses the same
        // application context.
        this.getApplicationContext().unregisterReceiver(m_batteryReceiver);
    }

    private void registerReceivers()
    {
        // Repeated onResume calls therefore add no second registration.
        if (receiverRegistered)
            return;

        try
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // Battery-changed is a sticky broadcast, so the receiver gets the current state right
            // after registering.
            this.getApplicationContext().registerReceiver(m_batteryReceiver, filter);
            receiverRegistered = true;
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    /**
     * Get current battery level and status
     * @return Battery level in percent and battery status
     */
    private int[] getBatteryStatus(Intent intent)
    {
        // The level is scaled to percent: level 45 on a scale of 50 gives 45 * 100 / 50 = 90. A
        // missing scale counts as 100, and a missing level reads as 0%.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        return new int[] {current * 100 / scale, status};
    }

    private synchronized void requestWeather()
    {
        try
        {
            // Clears the flag and stops when there is no renderer or the face does not need
            // current weather.
            if (renderer == null || renderer.getWatchData() == null || !renderer.getWatchData().needCurrentWeahter())
            {
                weatherRequested = false;
                return;
            }

            // While a fetch is in flight, no second one is started.
            if (weatherRequested)
            {
                return;
            }

            // The manager is initialised before each fetch it serves.
            WeatherManager.getInstance().init(this);
            weatherRequested = true;

            WeatherManager.getInstance().fetchCurrentWeather(this, new WeatherManager.WeatherCallback()
            {
                @Override
                public void onSuccess(List<WeatherInfo> weatherList)
                {
                    try
                    {
                        // A result that arrives after the activity is finishing is dropped.
                        if (isActivityInvalid(LiveWatchPreviewActivity.this))
                        {
                            return;
                        }

                        weatherRequested = false;
                        // Only the first entry is kept. An empty list throws after the flag is
                        // cleared, and the exception is only logged.
                        currentWeather = weatherList.get(0);
                    }
                    catch (Exception e)
                    {
                        handleException(e);
                    }
                }

                @Override
                public void onError(Throwable e)
                {
                    // An error only clears the flag; any weather already stored keeps being shown.
                    weatherRequested = false;
                }
            });
        }
        catch (Exception e)
        {
            handleException(e);
            weatherRequested = false;
        }
    }

    /**
     * Debug builds print the stack trace; other builds log it and report it to Crashlytics. Any
     * failure while reporting is swallowed, so this never throws.
     */
    private void handleException(Exception e)
    {
        try
        {
            if (SolveRioApp2.debug)
            {
                e.printStackTrace();
            }
            else
            {
                WmLogger.e(WmLogger.TAG.LIVE, "[LiveWatchPreviewActivity] " + e);
                Crashlytics.logException(e);
            }
        }
        catch (Exception _e) {}
    }
}
