/*
 * Runs a Wear watch face whose look comes from a WatchData loaded from a face folder named in
 * preferences, with an inner Engine doing the drawing and the data gathering. The Engine loads the
 * face in onCreate and connects to the Wearable API when it first becomes visible. On connection
 * it registers message and data listeners. Each draw calls requestDataIfNecessary, which puts the
 * watch battery into the shared InstantData singleton and asks the phone for battery and weather.
 * Replies arrive in onMessageReceived, are stored in InstantData and cause a redraw.
 * setNewWatchFace stores a new folder name and reloads the face.
 */
package dd.solverio.common.wear.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import dd.solverio.common.util.LoggedJsonException;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageTask;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.watchface.AmbientManager;
import dd.solverio.common.watchface.SensorController;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.watchface.watchdata.BaseWatchObject;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.Cons;
import dd.solverio.common.wear.FaceManager;
import dd.solverio.common.wear.FaceUtil;
import dd.solverio.common.wear.RequestMessageTask;
import dd.solverio.common.weather.WeatherInfo;

import fr.nicolaspomepuy.androidwearcrashreport.wear.CrashReporter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class CommonWatchFaceService extends BaseWatchFaceService implements SensorController.SensorCallback {
    /**
     * Holds the Engine most recently returned by onCreateEngine so that getEngine and
     * setNewWatchFace can reach it; it stays null until the system has created an engine.
     */
    private static Engine engine;
    public abstract boolean isMenuAvailable();

    @Override
    public Engine onCreateEngine() {
        engine = new Engine();
        return engine;
    }

    public void setNewWatchFace(String folderName, boolean vibrate) {
        engine.setNewWatchFace(folderName, vibrate);
    }

    /**
     * Uses the literal service name "vibrator" and gives one 70 ms pulse, used when a new face is
     * applied with vibrate set.
     */
    public void vibrate() {
        ((Vibrator) getSystemService("vibrator")).vibrate(70);
    }

    public static Engine getEngine(){
        return engine;
    }

    abstract public void startMenuActivity();
    public class Engine extends BaseWatchFaceService.Engine  implements MessageApi.MessageListener,  DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        /**
         * The what code of the redraw loop message; drawWatchFace posts it again after every
         * interactive frame.
         */
        private static final int MSG_SECOND = 1;
        private static final int MSG_SECOND_FAST_FORWARD = 2;
        /**
         * 10 * 60 * 1000 = 600000 ms, passed to the phone battery request task.
         */
        private static final long DATA_REQUEST_INTERVAL = 10 * 60 * 1000;
        /**
         * 60 * 1000 * 15 = 900000 ms, passed to both the current and the forecast weather request
         * tasks.
         */
        private static final long DATA_REQUEST_WEATHER = 60 * 1000 * 15;
        /**
         * Window in ms within which a second tap turns the pending single tap into a menu open.
         */
        public static final long DOUBLE_TAP_DELAY = 300;
        /**
         * Frame budget for realtime faces is 1000 / 18 = 55 ms with long division.
         */
        private static final long MAX_FPS = 18;
        private Calendar cal = Calendar.getInstance();
        /**
         * Wall-clock time of the last tap that was queued as a single tap; onTapCommand compares
         * each new tap against it.
         */
        private long lastTapTime;
        private Handler mUpdateHandler;
        private Paint debugPaint;
        private boolean mRegisteredReceiver;
        private AmbientManager am;
        private SensorController sensorManager;
        private FaceManager faceManager;
        private RequestMessageTask requestBatteryTask, requestCurWeatherTask, requestForeWeatherTask;
        /**
         * Built on the first ambient draw that has a peek card and reused for later frames.
         */
        private Bitmap peekCardShadowBitmap = null;
        private WatchData mWidgetData;
        /**
         * True when no stored face could be loaded and the bundled default was used;
         * onVisibilityChanged then asks the phone for setup.
         */
        private boolean needSetup;
        /**
         * A battery broadcast copies level and status into InstantData as the watch values, and
         * any broadcast it gets triggers a redraw unless the watch is in ambient mode.
         */
        final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    getBatteryLevel(intent);
                    InstantData.getInstance().globalBatteryWatch = getBatteryLevel(intent)[0];
                    InstantData.getInstance().globalBatteryStatusWatch = getBatteryLevel(intent)[1];
                }

                if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                }

                if (!isInAmbientMode()) {
                    invalidate();
                }
            }
        };

        public Engine() {
            super();
            // Every message it gets only calls invalidate. The next MSG_SECOND is posted by
            // drawWatchFace, so the redraw loop keeps going only while frames are drawn in
            // interactive mode.
            mUpdateHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    invalidate();
                    return false;
                }
            });
            // Single taps are delivered late so that a second tap can turn them into a double tap
            delayedTapHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    // Maps the tap from screen pixels to the face's design coordinates. For
                    // example, a surface 320 wide and a face width of 400 give a ratio of 0.8, so
                    // a tap at x=160 becomes 200; msg.obj carries the tap's eventTime.
                    int width = getSurfaceHolder().getSurfaceFrame().width();
                    float ratio =  (float)width/ mWidgetData.getWidth();
                    mWidgetData.onSingleTap((int) (msg.arg1/ratio), (int) (msg.arg2/ratio), (Long)msg.obj);
                    return true;
                }
            });

            // The client is only built here; it connects in onVisibilityChanged and gets its
            // listeners in onConnected.
            mGoogleApiClient = new GoogleApiClient.Builder(CommonWatchFaceService.this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .build();
        }
        private Handler delayedTapHandler;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            holder.setFormat(PixelFormat.RGBA_8888);
            // If restoring InstantData fails on bad JSON, the offending string goes to
            // CrashReporter and setup goes on.
            try {
                InstantData.newInstanceIfNeed(CommonWatchFaceService.this);
            } catch (InstantData.JsonSyntaxDataException e) {
                CrashReporter.getInstance(CommonWatchFaceService.this).sendException(e, e.getJsonString());

            }
            am = new AmbientManager(CommonWatchFaceService.this);
            sensorManager = new SensorController(CommonWatchFaceService.this);
            loadWatchFace();


            // Hardware canvas is used from API 22 on; drawWatchFace passes this choice to
            // InstantData as the bitmap cache flag.
            setUseHardwareCanvas(Build.VERSION.SDK_INT < 22 ? false:true);

        }

        /**
         * Picks the face folder from the "current_watchface" preference. It uses the saved
         * customization of that face, and falls back to the full default customization when none
         * is saved. If nothing loads, it copies the bundled faces and uses the first one. Only a
         * successfully loaded face replaces mWidgetData.
         */
        private void loadWatchFace() {
            WatchData watchData = null;
            String action = "";
            Context context = CommonWatchFaceService.this;

            String folderName = Cons.getPref(context).getString("current_watchface", "");
            if (!TextUtils.isEmpty(folderName)) {
                // A folder name that no longer exists on disk leaves watchData null, so the
                // default branch below runs and sets needSetup back to true.
                File dir = new File(WidgetFileUtil.getCurrentDir(context), folderName);
                if (dir.exists()) {
                    watchData = WidgetFileUtil.loadWatchData(context, dir);
                    Custom custom = null;
                    if (watchData != null) {
                        custom = Custom.getCustomizationData(context, watchData);
                    }

                    if (null == custom && watchData != null)
                        custom = Custom.getCustomizationFull(CommonWatchFaceService.this.getBaseContext(), watchData, action);

                    if (custom != null) {
                        watchData.customs = custom.getChildList();
                        Custom.updateCustomVisibility(watchData, am);
                    }
                }
                needSetup = false;

            }

            // Reached when the preference is empty, the folder is missing or loading returned
            // null.
            if (watchData == null) {
                File dir = WidgetFileUtil.getCurrentDir(context);
                // Copies the bundled faces and uses the first one. This needs copyAssetWidgets to return
                // at least one directory; an empty list throws here.
                ArrayList<File> widgetList = WidgetFileUtil.copyAssetWidgets(context, dir);
                watchData = WidgetFileUtil.loadWatchData(context, widgetList.get(0));
                watchData.setContext(context);
                needSetup = true;
                Custom custom = Custom.getCustomizationFull(CommonWatchFaceService.this.getBaseContext(), watchData, action);
                watchData.customs = custom.getChildList();
                Custom.updateCustomVisibility(watchData, am);
            }

            // Each object is linked back to its WatchData before the style is set and the sensors
            // are started. mWidgetData is assigned last, so a draw only ever sees a fully prepared
            // face.
            if (watchData != null) {
                watchData.setContext(context);
                Cons.log("setWatchcs");
                for (BaseWatchObject object : watchData.getObjectList()) {
                    object.setWatchData(watchData);

                }
                setWatchStyle(watchData);
                sensorManager.start(watchData, CommonWatchFaceService.this);
                mWidgetData = watchData;

            }

            if (mWidgetData != null)
                CrashReporter.getInstance(CommonWatchFaceService.this).setData(mWidgetData.getTitle());
        }

        @Override
        public void onPeekCardPositionUpdate(Rect bounds) {
            super.onPeekCardPositionUpdate(bounds);
            Cons.log("showneoe " + bounds);
        }

        @Override
        public Bundle onCommand(String command, int x, int y, int z, Bundle extras, boolean resultRequested) {
            Cons.log("oncommand " + command + " x: " + x + " y: " + y + " z " + z + " " + resultRequested);
            return super.onCommand(command, x, y, z, extras, resultRequested);
        }

        /**
         * Starts from fixed defaults and overrides the hotword and status bar gravity only when
         * FaceUtil.getGravity returns a value above 0. View protection falls back to 2 when the
         * face gives none.
         */
        private void setWatchStyle(WatchData watchData) {

            int hotwordGravity = FaceUtil.getGravity(watchData.hotwordGravity);
            int statusGravity = FaceUtil.getGravity(watchData.statusBarGravity);
            WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(CommonWatchFaceService.this).setCardPeekMode(1)
                    .setPeekOpacityMode(1)
                    .setBackgroundVisibility(0)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true).setShowUnreadCountIndicator(false)
                    .setHotwordIndicatorGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP)
            ;

            if (hotwordGravity > 0)
                builder.setHotwordIndicatorGravity(hotwordGravity);

            if (statusGravity > 0)
                builder.setStatusBarGravity(statusGravity);

            int viewProtection = FaceUtil.getGravity(watchData.viewProtection);
            if (viewProtection > 0) {
                builder.setViewProtection(viewProtection);
            } else
                builder.setViewProtection(2);

            setWatchFaceStyle(builder.build());
        }

        /**
         * Records whether the screen is round in both AmbientManager and InstantData, and saves
         * InstantData so the shape survives a restart.
         */
        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            am.setRound(insets.isRound());
            if (insets.isRound())
                InstantData.getInstance().currentScreenShape = InstantData.ScreenShape.round;
            else
                InstantData.getInstance().currentScreenShape = InstantData.ScreenShape.square;
            InstantData.getInstance().save(CommonWatchFaceService.this);
        }

        /**
         * Stops the redraw loop first so no queued frame runs during teardown. The Wearable
         * listeners are removed and the client disconnected only when it is connected.
         */
        @Override
        public void onDestroy() {

            mUpdateHandler.removeMessages(MSG_SECOND);
            mUpdateHandler.removeMessages(MSG_SECOND_FAST_FORWARD);
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Wearable.MessageApi.removeListener(mGoogleApiClient, this);
                Wearable.DataApi.removeListener(mGoogleApiClient, this);
                Wearable.CapabilityApi.removeListener(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
            unregisterReceiver();
            sensorManager.stop();
            super.onDestroy();
        }

        /**
         * A TAP within 300 ms of the previous queued tap cancels the delayed single tap and opens
         * the menu. For example, a tap at t=1000 queues a single tap for t=1300, and a second tap
         * at t=1200 removes it. removeMessages(0) works because obtainMessage leaves what at 0.
         * Tap types other than TAP only cause a redraw.
         */
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            Cons.log("onTapCommand " + tapType + " x: " + x + " y: " + y);

            if (tapType == TAP_TYPE_TAP && System.currentTimeMillis() - lastTapTime < DOUBLE_TAP_DELAY) {
                delayedTapHandler.removeMessages(0);
                startMenuActivity();
            } else {
                switch (tapType) {
                    case TAP_TYPE_TAP:
                        Message msg = delayedTapHandler.obtainMessage();
                        msg.arg1 = x;
                        msg.arg2 = y;
                        msg.obj = eventTime;
                        delayedTapHandler.sendMessageDelayed(msg, DOUBLE_TAP_DELAY);
                        lastTapTime = System.currentTimeMillis();
                        break;
                }
            }

            invalidate();

        }

        /**
         * Passes low-bit ambient and burn-in protection to AmbientManager, InstantData and the
         * current face, so each uses the same display limits.
         */
        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            boolean mLowBitAmbient = properties.getBoolean(
                    PROPERTY_LOW_BIT_AMBIENT, false);
            boolean burnInProtection = properties.getBoolean(
                    PROPERTY_BURN_IN_PROTECTION, false);

            Cons.log("WFService onPropertiesChanged: mLowBitAmbient " + mLowBitAmbient + " burnInProtection " + burnInProtection);

            am.setBurnInProtection(burnInProtection);
            am.setLowBitAmbient(mLowBitAmbient);
            InstantData.getInstance().setIsLowBitAmbient(mLowBitAmbient);
            if (mWidgetData != null)
                mWidgetData.onPropertiesChanged(mLowBitAmbient, burnInProtection);
        }

        /**
         * The platform calls this about once a minute, which is the only redraw source in ambient
         * mode because the handler loop is stopped there.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();
            Cons.log("WFService onTimeTick");
            sensorManager.update();
            invalidate();
        }

        /**
         * Ambient mode stops the per-frame loop and draws once. Leaving ambient restarts the loop
         * with an immediate MSG_SECOND.
         */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (mWidgetData != null) mWidgetData.setActive(!inAmbientMode);
            Cons.log("WFService onAmbientModeChanged: "
                    + inAmbientMode);

            mUpdateHandler.removeMessages(MSG_SECOND);

            sensorManager.setAmbient(inAmbientMode);
            if (inAmbientMode) {
                invalidate();
            } else {
                mUpdateHandler.sendEmptyMessage(MSG_SECOND);
            }
        }

        /**
         * With no face loaded the screen is filled blue. In ambient mode, when a peek card shows,
         * a shadow covers the card from one fifth of its height down: a card with top 200 and
         * height 100 gets a shadow starting at 220.
         */
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            if (mWidgetData == null)
                canvas.drawColor(Color.BLUE);
            else {
                drawWatchFace(canvas, bounds, false, false);
                if (isInAmbientMode() && !getPeekCardPosition().isEmpty()) {
                    Rect peekCardRect = new Rect(getPeekCardPosition());
                    peekCardRect.top += peekCardRect.height()/5;
                    if (peekCardShadowBitmap == null) {
                        peekCardShadowBitmap = generateShadowBitmap(peekCardRect);
                    }
                    canvas.drawBitmap(peekCardShadowBitmap, null, peekCardRect, null);
                }
            }
        }

        /**
         * In low-bit ambient each pixel is opaque black or transparent, picked by (index % 2 +
         * row) % 2. For an even width this gives a checkerboard; for an odd width it reduces to
         * column % 2, which gives vertical stripes. Otherwise every pixel is black at alpha 150.
         */
        public Bitmap generateShadowBitmap(Rect shadowRect) {
            int[] data = new int[shadowRect.width() * shadowRect.height()];
            int[] colors = new int[] {0xFF000000,  0x00000000};
            for (int index = 0; index < data.length; index++) {
                if (am.isLowBitAmbient()) {
                    data[index] = colors[(index%colors.length + index/shadowRect.width()) % colors.length];
                } else {
                    data[index] = Color.argb(150, 0 ,0, 0);
                }
            }
            return Bitmap.createBitmap(data, shadowRect.width(), shadowRect.height(), Bitmap.Config.ARGB_4444);
        }

        /**
         * Draws the face and, when interactive and visible, schedules the next frame. The ambient
         * styles apply in real ambient mode or when ambientPreview is set, unless the ambient
         * style is normal. normal_hour_min and gray draw the face with a screen status that limits
         * what is shown. Every other style is drawn by AmbientManager alone.
         */
        public void drawWatchFace(Canvas canvas, Rect bounds, boolean ambientPreview, boolean isRoundScreen) {
            long drawStatTime = System.currentTimeMillis();
            requestDataIfNecessary();
            boolean isInAmbiledMode = isInAmbientMode();
            sensorManager.update();
            InstantData.getInstance().setUseBitmapCache(isUseHardwareCanvas());

            mWidgetData.updateBoundIfNecessary(bounds);

            AmbientManager.Ambient ambientMode = am.getAmbient();

            if ((ambientPreview || (isInAmbiledMode && isVisible())) && !ambientMode.equals(AmbientManager.Ambient.normal)) {
                switch (ambientMode) {
                    case normal_hour_min:
                        InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.time_only);
                        mWidgetData.draw(canvas, isRoundScreen);
                        break;

                    case gray:
                        InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.amb_gray);
                        mWidgetData.draw(canvas, isRoundScreen);
                        break;

                    default:
                        am.draw(canvas);
                        break;
                }
            } else {
                InstantData.getInstance().setCurrentScreenStatus(isInAmbiledMode ? InstantData.ScreenStatus.amb_full : InstantData.ScreenStatus.normal);
                mWidgetData.draw(canvas, isRoundScreen);
            }


            // The delay to the next frame depends on the face options. For realtime faces it is 55
            // ms minus the time this frame took, so a 15 ms draw waits 40 ms and a 70 ms draw
            // waits 0. For only_ambient faces it runs to the next minute, so 45000 ms past the
            // minute waits 15000. Otherwise it runs to the next whole second, so 300 ms past the
            // second waits 700.
            long curTime = System.currentTimeMillis();
            if (!isInAmbiledMode && isVisible()) {
                long drawDelayed;
                if (mWidgetData.hasOption(WatchData.Option.update_realtime)) {
                    drawDelayed = Math.max(1000/ MAX_FPS - (curTime-drawStatTime), 0);
                } else if (mWidgetData.hasOption(WatchData.Option.only_ambient)) {
                    drawDelayed = 1000*60 - curTime%(1000*60);
                } else {
                    drawDelayed = 1000 - curTime % 1000;
                }

                mUpdateHandler.removeMessages(MSG_SECOND);
                mUpdateHandler.sendEmptyMessageDelayed(MSG_SECOND, drawDelayed);

            }
        }

        private void requestDataIfNecessary() {
            requestDataIfNecessary(false);
        }

        /**
         * The watch battery is read from the sticky battery broadcast only while the stored value
         * is 0 or when forced. The phone battery is asked for only if the face needs it. Current
         * weather is also asked for whenever the menu is available, since the menu may show it.
         * force is handed to each RequestMessageTask.
         */
        private void requestDataIfNecessary(boolean force){
            if (InstantData.getInstance().globalBatteryWatch == 0 || force) {
                Cons.log("WFService requestDataIfNecessary request battery watch");
                Intent batteryIntent = CommonWatchFaceService.this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int[] battery = getBatteryLevel(batteryIntent);
                InstantData.getInstance().globalBatteryWatch = battery[0];
                InstantData.getInstance().globalBatteryStatusWatch = battery[1];
            }

            if (mWidgetData != null) {
                if (mWidgetData.needBattery()) {
                    requestPhoneBatteryStatus(force);
                }
                if (mWidgetData.needForecaseWeahter() || mWidgetData.needCurrentWeahter() || isMenuAvailable()) {
                    if (mWidgetData.needForecaseWeahter())
                        requestForeWeatherStatus(force);
                    if (mWidgetData.needCurrentWeahter() || isMenuAvailable())
                        requestCurWeatherStatus(force);
                }
            }
        }

        /**
         * Registration of the receiver and the connect call happen together, and only when the
         * client is neither connected nor connecting. Repeated visibility changes therefore don't
         * register twice. The setup request goes out in the same step when the default face is in
         * use.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (faceManager != null)
                faceManager.getAllDirs();
            super.onVisibilityChanged(visible);
            if (visible) {
                if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                    registerReceiver();
                    mGoogleApiClient.connect();
                    if (needSetup)
                        requestNotification();
                }
            }

            Cons.log("WFService onVisibilityChanged: "
                    + visible);

            mUpdateHandler.removeMessages(MSG_SECOND);
            if (isVisible() && !isInAmbientMode()) {
                mUpdateHandler.sendEmptyMessage(MSG_SECOND);
            }
        }

        /**
         * Sends MSG_REQUEST_SETUP to the phone through the client, which may still be connecting
         * at this point.
         */
        private void requestNotification() {
            new SendMessageTask(CommonWatchFaceService.this, mGoogleApiClient).execute(new SendMsg(MessageKey.MSG_REQUEST_SETUP));
        }

        /**
         * The mRegisteredReceiver flag keeps register and unregister paired, so repeated calls do
         * nothing.
         */
        private void unregisterReceiver() {
            if (mRegisteredReceiver) {
                mRegisteredReceiver = false;
                CommonWatchFaceService.this.unregisterReceiver(mReceiver);
            }
        }

        private void registerReceiver() {
            if (!mRegisteredReceiver) {
                mRegisteredReceiver = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                try {
                    CommonWatchFaceService.this.registerReceiver(mReceiver, filter);
                } catch (Exception e) {

                }
            }
        }

        /**
         * The path prefixes are tested one after another, not exclusively. A matching branch whose
         * payload can't be parsed returns at once. Otherwise the message is always also handed to
         * faceManager at the end.
         */
        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            if (messageEvent.getPath().startsWith(MessageKey.MSG_DATA_PHONE_BATTERY_PATH.getPath())) {
                SendMsg msg = SendMsg.from(messageEvent.getData());
                if (msg == null) return;
                // The phone battery arrives as "ratio" and "status" and is stored apart from the
                // watch's own battery fields.
                InstantData.getInstance().globalBatteryPhone = msg.getInt("ratio");
                InstantData.getInstance().globalBatteryStatusPhone = msg.getInt("status");
                invalidate();
            }

            if (messageEvent.getPath().startsWith(MessageKey.MSG_DATA_WEATHER_CUR.getPath())) {
                SendMsg msg = SendMsg.from(messageEvent.getData());
                if (msg == null)
                    return;

                String weatherJson = msg.getString("weather");

                try {
                    Gson gson = new Gson();
                    WeatherInfo weatherInfo = gson.fromJson(weatherJson, WeatherInfo.class);
                    InstantData.getInstance().setWeatherCurrent(weatherInfo);
                    // The broadcast tells other components that fresh current weather is in
                    // InstantData.
                    CommonWatchFaceService.this.sendBroadcast(new Intent(Cons.ACTION_CURRENT_WEATHER_RECEIVED));
                    invalidate();
                } catch (JsonSyntaxException e) {
                    LoggedJsonException le = new LoggedJsonException(e);
                    le.setMessage(weatherJson);
                    CrashReporter.getInstance(CommonWatchFaceService.this).sendException(le, weatherJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.getInstance(CommonWatchFaceService.this).sendException(e, weatherJson);

                }

            }
            if (messageEvent.getPath().startsWith(MessageKey.MSG_DATA_WEATHER_FORE.getPath())) {
                SendMsg msg = SendMsg.from(messageEvent.getData());
                if (msg == null)
                    return;

                String weatherForeJson = msg.getString("weatherList");

                // A TypeToken keeps the generic element type so Gson builds WeatherInfo objects
                // and not plain maps.
                Type listType = new TypeToken<ArrayList<WeatherInfo>>(){}.getType();
                try {
                    Gson gson = new Gson();
                    List<WeatherInfo> weatherInfo = gson.fromJson(weatherForeJson, listType);
                    InstantData.getInstance().setWeatherForecast(weatherInfo);
                    invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.getInstance(CommonWatchFaceService.this).sendException(e, weatherForeJson);

                }

            }
            if (messageEvent.getPath().startsWith(MessageKey.MSG_REQUEST_CONFIGURE.getPath())) {
                SendMsg msg = SendMsg.from(messageEvent.getData());
                if (msg == null)
                    return;
                msg.getString("projectName");
                String configureJson = msg.getString("configure");
                Cons.log("confusgure " + configureJson);
                // The received customization is always saved. It is applied to the live face only
                // when its title matches the face being shown, since it may belong to another
                // face.
                Custom custom = new Gson().fromJson(configureJson, Custom.class);
                custom.save(CommonWatchFaceService.this.getApplicationContext());
                if (custom.getTitle().equals(mWidgetData.getTitle())) {
                    Cons.log("confusgure updateCustomVisibility");
                    mWidgetData.customs = custom.getChildList();
                    Custom.updateCustomVisibility(mWidgetData, am);
                    invalidate();
                }
            }


            SendMsg msg = SendMsg.from(messageEvent.getData());
            if(msg != null) faceManager.onMessageReceived(msg);
        }

        /**
         * @return : batteryLevel = index 0, status = index 1
         */
        public int[] getBatteryLevel(Intent batteryIntent) {
            // Scales the raw level to percent with integer division. Level 45 on scale 50 gives
            // 90, and level 1 on scale 3 gives 33. A missing scale counts as 100 and a missing
            // level as 0.
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int level = rawLevel * 100 / scale;
            return new int[] {level, status};
        }

        private GoogleApiClient mGoogleApiClient;

        /**
         * The forced data request runs only after the message listener is added, so replies from
         * the phone have a listener to reach. faceManager is first created here.
         */
        @Override
        public void onConnected(Bundle bundle) {
            Wearable.MessageApi.addListener(mGoogleApiClient, this).setResultCallback(new ResultCallbacks<Status>() {
                @Override
                public void onSuccess(Status status) {
                    requestDataIfNecessary(true);
                }

                @Override
                public void onFailure(Status status) {

                }
            });
            Wearable.DataApi.addListener(mGoogleApiClient, this);
            Wearable.CapabilityApi.addListener(mGoogleApiClient, this, Uri.parse("wear://"), CapabilityApi.FILTER_PREFIX);
            faceManager = new FaceManager(CommonWatchFaceService.this, mGoogleApiClient);
            if (needSetup) {

            }

        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }


        /**
         * Each request task is created on first use with its interval and the title of the face
         * loaded at that time. Later calls reuse it and only pass force.
         */
        private void requestPhoneBatteryStatus(boolean force) {
            if (requestBatteryTask == null) {
                requestBatteryTask = new RequestMessageTask(CommonWatchFaceService.this, mGoogleApiClient, MessageKey.MSG_REQUEST_PHONE_BATTERY, DATA_REQUEST_INTERVAL, getWidgetData().getTitle());
            }
            requestBatteryTask.sendTask(force);

        }

        public void requestCurWeatherStatus(boolean force) {
            if (requestCurWeatherTask == null) {
                requestCurWeatherTask = new RequestMessageTask(CommonWatchFaceService.this, mGoogleApiClient, MessageKey.MSG_REQUEST_WEATHER_CUR, DATA_REQUEST_WEATHER, getWidgetData().getTitle());
            }
            requestCurWeatherTask.sendTask(force);
        }

        private void requestForeWeatherStatus(boolean force) {
            if (requestForeWeatherTask == null) {
                requestForeWeatherTask = new RequestMessageTask(CommonWatchFaceService.this, mGoogleApiClient, MessageKey.MSG_REQUEST_WEATHER_FORE, DATA_REQUEST_WEATHER, getWidgetData().getTitle());
            }
            requestForeWeatherTask.sendTask(force);
        }

        /**
         * Every data event goes to faceManager; the log line only records whether the event is a
         * change on the "/watchface" path.
         */
        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            Cons.log("onDataChanged1 " + dataEvents.getCount());
            for (DataEvent dataEvent : dataEvents) {
                Cons.log("onDataChanged2 " + (dataEvent.getType() == DataEvent.TYPE_CHANGED) + " " + dataEvent.getDataItem().getUri().getPath().equals("/watchface"));
                faceManager.onDataChanged(dataEvent);
            }
        }

        /**
         * The preference is written with commit, which is synchronous, before loadWatchFace reads
         * it back. The ambient state is reset, and data is then requested with force so the new
         * face gets battery and weather at once.
         */
        public void setNewWatchFace(String folderName, boolean vibrate) {
            Cons.log("setNewWatchFace " + folderName);
            if (vibrate) {
                CommonWatchFaceService.this.vibrate();
            }
            Cons.getPref(CommonWatchFaceService.this).edit().putString("current_watchface", folderName).commit();
            am.reset();
            loadWatchFace();
            requestDataIfNecessary(true);
            invalidate();
        }

        /**
         * Created on first use with cyan 20 px text, then reused.
         */
        public Paint getDebugPaint() {
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setTextSize(20);
                debugPaint.setColor(Color.CYAN);
            }
            return debugPaint;
        }

        public WatchData getWidgetData() {
            return mWidgetData;
        }

        public AmbientManager getAmbientMode() {
            return am;
        }

        public GoogleApiClient getClient() {
            return mGoogleApiClient;
        }

        /**
         * A newly connected phone triggers a forced request so battery and weather are fetched
         * again at once.
         */
        @Override
        public void onPeerConnected(Node node) {
            requestDataIfNecessary(true);
        }

        @Override
        public void onPeerDisconnected(Node node) {

        }
    }

}
