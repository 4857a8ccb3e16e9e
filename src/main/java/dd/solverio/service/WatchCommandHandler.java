/*
 * Routes commands between the phone app and a paired watch, but only in the service whose type
 * matches the saved device's OS. Service intents go through handleIntent, watch messages through
 * handleMessage, and send results through onResult. All outbound traffic and the connection state
 * go through the WatchCallback that the owning service supplies. An intent that arrives while
 * disconnected is deferred through runWhenConnected and re-dispatched with the START_NOT_RUNNING
 * flag, so it runs at once and is not deferred a second time. Weather fetches keep a busy flag for
 * each kind and retry with growing delays.
 */
package dd.solverio.service;

import static dd.solverio.common.util.MessageKey.*;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.WatchDevice;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.billing.BillingFactory;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.weather.WeatherManager;
import dd.solverio.common.notification.NotificationHelper;
import dd.solverio.common.notification.NotificationInfo;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.util.WmLogger;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.weather.WeatherInfo;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.WearEvent;
import dd.solverio.store.ApiStore;
import dd.solverio.ui.activity.MainActivity;

import io.realm.Realm;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WatchCommandHandler implements SendMessageResultInfo.ResultListener {
    /**
     * Delay before the next weather attempt, indexed by the number of the attempt that just
     * failed. With five entries there can be up to five retries, waiting 5s, 20s, 60s, 300s and
     * then 1200s, so six attempts in all before giving up.
     */
    private static final int[] retryDelaysSec = new int[] { 5, 20, 60, 5*60, 20*60 };

    // flags value marking an intent that is re-dispatched after connecting
    private static final int START_NOT_RUNNING = -1;

    /***********************************************************************************************
     *  Tizen/Wear Common Vars
     **********************************************************************************************/
    // Weather
    private boolean isWeatherCurBusy = false;
    /**
     * Each busy flag is set when an attempt starts and cleared only on success, on a permission
     * error, or after the last retry fails. Requests that arrive during a retry wait are therefore
     * dropped rather than starting a parallel fetch.
     */
    private boolean isWeatherForeBusy = false;

    // watch info
    private boolean isWatchInfoReceived = false;

    // callback
    WatchCallback callback;
    /**
     * Used for the files directory, broadcasts, starting services and activities, and battery
     * state.
     */
    Context context;

    /**
     * Only stores its arguments; no connection is made here.
     */
    public WatchCommandHandler(Context context, WatchCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * True only when the saved device's OS matches the callback's service type: AndroidWear needs
     * a WearService and Tizen needs a TizenService. With no saved device or any other OS it is
     * false, so the non-matching service ignores all traffic.
     */
    private boolean isServiceForDevice() {
        WatchDevice.Device device = WatchSettings.getWearDevice();

        if(device == null)
            return false;

        if(device.getDeviceOs() == WatchDevice.DeviceOs.AndroidWear)
            return callback instanceof WearService;
        else if(device.getDeviceOs() == WatchDevice.DeviceOs.Tizen)
            return callback instanceof TizenService;

        return false;
    }

    public void handleIntent(Intent intent, int startId, int flags) {
        // Final copies let the deferred runnable re-dispatch the same intent and start id.
        final Intent i = intent;
        final int s = startId;

        try {
            // Intents for the other device type are dropped silently.
            if(!isServiceForDevice())
                return;

            if (intent != null) {
                WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "onStartCommand : " + WmLogger.toLogString(intent));
                if (intent.getAction().equals("connect")) {
                    // The "connect" action only marks the link as connected; no other work runs.
                    callback.setConnected(true);
                }
                else if (!callback.isConnected() &&
                        !StringUtils.equals(TizenService.connectionRequestAction, intent.getAction()) &&
                        flags != START_NOT_RUNNING  &&
                        !(intent.getAction().equals("send_push") && (callback instanceof TizenService))) {
                    // Deferral happens only when disconnected, the action is not the Tizen
                    // connection request, the intent is not already a re-dispatch, and it is not a
                    // Tizen push. Example: "send" arrives with flags 0 while disconnected,
                    // connect() succeeds, and handleIntent runs again with flags -1, which skips
                    // this branch and reaches the action handling below.
                    runWhenConnected(new Runnable() {
                        @Override
                        public void run() {
                            handleIntent(i, s, START_NOT_RUNNING);
                        }
                    });
                }
                else {
                    // "applytype" defaults to 1 when the extra is absent; 2 marks a wallpaper in
                    // requestApplyWatch2.
                    if (intent.getAction().equals("send")) {
                        final String fileName = intent.getStringExtra("fileName");
                        final String projectName = intent.getStringExtra("projectName");
                        final int applyType = intent.getIntExtra("applytype", 1);
                        final List<String> weatherTags = intent.getStringArrayListExtra("tags");
                        // The face is applied only when the project is subscribed. A negative
                        // answer and a billing error both post the same REQUIRE_SUBSCRIBED event,
                        // so the UI cannot tell them apart.
                        BillingFactory.getStore().checkSubscribed(context, projectName, new BillingFactory.CheckCallback() {
                            @Override public void onResult(boolean isSubscribed) {
                                if (isSubscribed)
                                   requestApplyWatch2(projectName, fileName, applyType);
                                else
                                    SolveRioApp2.getEventBus().post(new WearEvent.ConnectedEvent(true, SendMessageResultInfo.Status.REQUIRE_SUBSCRIBED, projectName));
                            }
                            @Override public void onError(BillingFactory.BillingException e) {
                                WmLogger.e(WmLogger.TAG.BILLING, e);
                                logException(e);
                                SolveRioApp2.getEventBus().post(new WearEvent.ConnectedEvent(true, SendMessageResultInfo.Status.REQUIRE_SUBSCRIBED, projectName));
                            }
                        });
                    }
                    else if (intent.getAction().equals("configure")) {
                        // Forwards the project name and the customization JSON to the watch
                        // unchanged.
                        SendMsg sendMsg = new SendMsg(MSG_REQUEST_CONFIGURE);
                        sendMsg.put("projectName", intent.getStringExtra("projectName"));
                        sendMsg.put("configure", intent.getStringExtra("configure"));
                        callback.sendMsg(sendMsg);
                    }
                    else if (intent.getAction().equals("weather")) {
                        // The "weather" action initializes the weather manager first and tags the
                        // stats with "Setting" as the watch title.
                        WeatherManager.getInstance().init(context);
                        requestCurrentWeather("Setting");
                    }
                    else if (intent.getAction().equals("current_weather")) {
                        requestCurrentWeather(intent.getStringExtra("watch_title"));
                    }
                    else if (intent.getAction().equals("forecast_weather")) {
                        requestForecastWeather(intent.getStringExtra("watch_title"));
                    }
                    else if (intent.getAction().equals("send_push") && intent.hasExtra("KeyNotificationInfo")) {
                        // The push payload is JSON for WatchNotiInfo. A "send_push" intent without
                        // this extra matches no branch and does nothing.
                        NotificationInfo.WatchNotiInfo info = new Gson().fromJson(intent.getStringExtra("KeyNotificationInfo"), NotificationInfo.WatchNotiInfo.class);
                        sendPushNotification(info);
                    }
                }
            }
        }
        catch (Exception e){
            // Any failure in dispatch, including in Gson parsing, ends handling here and is only
            // logged.
            logException(e);
        }
    }

    /**
     * Loads both notification backgrounds with Picasso's blocking get() on a background thread. An
     * empty URL or a failed load leaves that slot null.
     */
    private void sendPushNotification(final NotificationInfo.WatchNotiInfo info) {
        new AsyncTask<Void, Void, Bitmap[]>() {
            @Override
            protected Bitmap[] doInBackground(Void... params) {
                Bitmap[] bitmap = new Bitmap[2];
                if (StringUtils.isNotEmpty(info.getWatchRoundBg())) {
                    try {
                        bitmap[0] = Picasso.with(context).load(info.getWatchRoundBg()).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        bitmap[0] = null;
                    }
                }
                if (StringUtils.isNotEmpty(info.getWatchRectBg())) {
                    try {
                        bitmap[1] = Picasso.with(context).load(info.getWatchRectBg()).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        bitmap[1] = null;
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap[] bitmaps) {
                super.onPostExecute(bitmaps);
                // Runs on the main thread; index 0 is the round background and index 1 the
                // rectangular one.
                callback.showNotification(info.getId(), info.getTitle(), info.getContent(), bitmaps[0], bitmaps[1], info.getLinkAndroid(), info.getLinkTizen());
            }
        }.execute();
    }

    // request apply watchface.
    @SuppressWarnings("unchecked")
    private void requestApplyWatch2 (String projectName, String fileName, int applyType){

        // Sends the apply request, stores it for later resends, records the face as current and
        // notifies the UI. It does not wait for the watch to confirm.
        SendMsg sendMsg = new SendMsg(MSG_REQUEST_APPLY_WATCHFACE);

        // Files are stored as "projectName;fileName", for example "clock;face.ldw". File.length()
        // gives 0 when the file does not exist, so the size reflects what is stored locally.
        Long bytes = new File(context.getFilesDir(), projectName + ";" + fileName).length();

        sendMsg.put("fileName", fileName);
        sendMsg.put("size", bytes);
        sendMsg.put("projectName", projectName);
        sendMsg.put("applytype", applyType);

        // handleMessage resends this stored message when the watch asks for setup.
        WatchSettings.setMsgApply(sendMsg.getJson());

        try {
            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[APPLY] CommonService requestApplyWatch() - SendMsg : " + WmLogger.toLogString(sendMsg));
        }
        catch (Exception e){
            logException(e);
        }

        callback.sendMsg(sendMsg);

        // Set as soon as the request is sent, before any result from the watch arrives.
        WatchSettings.setCurrentFaceProjectName(context, projectName);

        // apply type이 2인 경우, 즉 wallpaper인 경우, 현재 선택한 wallpaper의 파일 이름을 저장한다.
        if (applyType == 2) {
            WatchSettings.setWallpaperLdwFilePath(projectName + ";" + fileName);

            SolveRioApp2.getEventBus().post(new WearEvent.ConnectedEvent(true, SendMessageResultInfo.Status.REQUEST_WALLPAPER, projectName , applyType));
        }

        // Posted for every apply type, after the wallpaper-specific event.
        SolveRioApp2.getEventBus().post(new WearEvent.ChangeAppliedWatchface());
    }

    /**
     * When already connected, the runnable runs synchronously on the caller's thread. Otherwise
     * connect() blocks on a background thread and the runnable runs on the main thread only if it
     * returns true. A failed connect drops the runnable with no retry.
     */
    public void runWhenConnected(final Runnable runnable) {
        if(callback.isConnected())
            runnable.run();
        else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return callback.connect();
                }

                @Override
                protected void onPostExecute(Boolean connected) {
                    super.onPostExecute(connected);
                    if (connected)
                        runnable.run();
                }
            }.execute();
        }
    }

    /**
     * Returns true when the key was handled, and false for the other device type, a null key or
     * path, an unparsable payload where one is required, or an unknown key. Most branches compare
     * keys by identity, but setup and apply-result match any key whose path starts with theirs, so
     * the branch order decides which one wins.
     */
    public boolean handleMessage(MessageKey key, byte[] message) {
        // messages are sent per device
        if(!isServiceForDevice())
            return false;

        if (key == null || (key != null && key.getPath() == null)) return false;

        if (key == MSG_REQUEST_PHONE_BATTERY) {

            // Battery requests are answered even when the payload cannot be parsed.
            SendMsg msg = SendMsg.from(message);
            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (msg == null ? "NULL" : WmLogger.toLogString(msg)));

            if(msg == null)
                sendBatteryInfo((String)null);
            else
                sendBatteryInfo(msg.getString("watch_title"));
        }
        else if (key == MSG_REQUEST_WATCHFACE) {

            SendMsg msg = SendMsg.from(message);
            if (msg == null) return false;

            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (msg == null ? "NULL" : WmLogger.toLogString(msg)));

            final String fileName = msg.getString("fileName");
            final String projectName = msg.getString("projectName");

            File dir = context.getFilesDir();

            // A request without a file name is refused before any path is built.
            if (dir == null || fileName == null) return false;

            File watchfaceFile = new File(dir, projectName + ";" + fileName);
            // Refuses a name such as "../x" that would resolve outside the app's files directory.
            if (!isInsideDir(dir, watchfaceFile)) return false;

            final Long bytes = watchfaceFile.length();
            SendMsg sendMsg = new SendMsg(MSG_DATA_SEND_WATCHFACE);

            sendMsg.put("fileName", fileName);
            sendMsg.put("size", bytes);
            sendMsg.put("projectName", projectName);
            sendMsg.put("isRound", projectName); //isRound! 수정 필요

            // The header carrying name and size goes out before the file data sent by
            // sendWatchface.
            callback.sendMsg(sendMsg);

            sendWatchface(fileName,projectName);
        }
        else if (key.getPath().startsWith(MSG_REQUEST_SETUP.getPath())) {

            // The payload is ignored here; the stored apply message is resent. When none is
            // stored, the main activity is opened instead.
            SendMsg msg = WatchSettings.getMsgApply();

            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (msg == null ? "NULL" : WmLogger.toLogString(msg)));

            if(msg == null)
                openMainActivity();
            else
                callback.sendMsg(msg);
        }
        else if (key.getPath().startsWith(MSG_RESULT_APPLY_WATCHFACE.getPath()) ||
                key == MSG_REQUEST_PREVIEW) {

            SendMsg msg = SendMsg.from(message);
            if (msg == null) return false;

            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (msg == null ? "NULL" : WmLogger.toLogString(msg)));

            // A preview is sent only when the watch asks for it with needPreview.
            if (msg.getBoolean("needPreview"))
                sendPreview(msg);

            // Rebroadcasts the raw message as an intent to the rest of the app, then logs stats
            // and pushes any saved customization.
            context.sendBroadcast(SendMsg.getIntent(message));
            sendStats(Stats.Action.WATCH_APPLY, msg);

            sendConfigure(msg);
        }
        else if (key == MSG_REQUEST_APPLY_WATCHFACE) {

            SendMsg sendMsg = SendMsg.from(message);
            if (sendMsg == null) return false;

            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (sendMsg == null ? "NULL" : WmLogger.toLogString(sendMsg)));

            // The watch reports an apply itself, so the app records that face as current too.
            WatchSettings.setCurrentFaceProjectName(context, sendMsg.getString("projectName"));
            SolveRioApp2.getEventBus().post(new WearEvent.ChangeAppliedWatchface());
        }
        else if (key == MSG_REQUEST_CONFIGURE) {

            SendMsg sendMsg = SendMsg.from(message);
            if (sendMsg == null) return false;

            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (sendMsg == null ? "NULL" : WmLogger.toLogString(sendMsg)));

            String configure = sendMsg.getString("configure");
            // The configure string is parsed into Custom and saved with the application context.
            Custom customizationData = new Gson().fromJson(configure, Custom.class);
            customizationData.save(AppContextHolder.getContext());
        }
        else if (key == MSG_REQUEST_WEATHER_CUR) {

            SendMsg msg = SendMsg.from(message);
            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (msg == null ? "NULL" : WmLogger.toLogString(msg)));

            if(msg == null)
                requestCurrentWeather((String)null);
            else
                requestCurrentWeather(msg.getString("watch_title"));
        }
        else if (key == MSG_REQUEST_WEATHER_FORE) {

            SendMsg msg = SendMsg.from(message);
            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (msg == null ? "NULL" : WmLogger.toLogString(msg)));

            if(msg == null)
                requestForecastWeather((String)null);
            else
                requestForecastWeather(msg.getString("watch_title"));
        }
        else if (key == MSG_RESULT_SENDED_WATCHFACE){

            SendMsg msg = SendMsg.from(message);
            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (msg == null ? "NULL" : WmLogger.toLogString(msg)));

            if (msg == null) return false;
            // Counts a completed transfer under the project name.
            sendStats(Stats.Action.WATCH_SEND, msg);
        }
        else if (key == MSG_RESULT_WATCH_INFO){

            SendMsg msg = SendMsg.from(message);
            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE,
                    "onMessageReceive : " + key.name() + " : " + (msg == null ? "NULL" : WmLogger.toLogString(msg)));

            if (msg == null) return false;
            // Watch details are uploaded only when the payload parses.
            handleWatchInfo(msg);
        }
        else return false;

        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
     * so a base of "/data/files" does not match "/data/files2/x". The directory itself is not
     * counted as inside it, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stats are skipped for the other device type and for an empty or missing project name.
     */
    private void sendStats(Stats.Action action, SendMsg msg) {
        if(!isServiceForDevice())
            return;

        String projectName = msg.getString("projectName");
        if(StringUtils.isEmpty(projectName))
            return;

        Stats.logAction(action, projectName);
    }

    // Event result from sendMsg().  (Tizen/Wear)
    @Override
    public void onResult(SendMessageResultInfo info) {
        // messages are sent per device
        if(!isServiceForDevice())
            return;

        // Logging is guarded because the key or error may be missing, and a failure here must not
        // stop the event below.
        try {
            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "onResult : " + info.getMsgKey().name() + " / " + info.getErrorMsg().name());
        }
        catch (Exception e){}

        // Only connect and apply results reach the UI. Each one also asks for watch info, which
        // does nothing once a reply has arrived.
        if (CONNECT == info.getMsgKey() || MSG_REQUEST_APPLY_WATCHFACE == info.getMsgKey()) {
            SolveRioApp2.getEventBus().post(new WearEvent.ConnectedEvent(info.isSuccess(), info.getErrorMsg()));
            requestWatchInfo();
        }
    }

    /**
     * Sends the request until a MSG_RESULT_WATCH_INFO reply sets the flag; there is no flag for a
     * request already in flight.
     */
    public void requestWatchInfo() {
        if(isWatchInfoReceived)
            return;

        SendMsg sendMsg = new SendMsg(MSG_REQUEST_WATCH_INFO);
        callback.sendMsg(sendMsg);
    }

    /**
     * The flag is set before the upload, so an upload failure does not cause another request.
     * Missing fields are passed on as null.
     */
    private void handleWatchInfo(SendMsg sendMsg) {
        isWatchInfoReceived = true;

        String watch_uuid = sendMsg.getString("watch_uuid");
        String watch_manufacturer = sendMsg.getString("watch_manufacturer");
        String watch_model = sendMsg.getString("watch_model");
        String watch_product = sendMsg.getString("watch_product");
        String watch_brand = sendMsg.getString("watch_brand");
        String watch_os_type = sendMsg.getString("watch_os_type");
        String watch_os_version = sendMsg.getString("watch_os_version");
        String watch_app_version = sendMsg.getString("watch_app_version");

        ApiStore.getInstance().sendWatchInfo(watch_uuid, watch_manufacturer, watch_model, watch_product, watch_brand, watch_os_type, watch_os_version, watch_app_version);
    }

    // send preview image (webp).  (Tizen/Wear)
    @SuppressWarnings("unchecked")
    private void sendPreview(SendMsg received) {
        // messages are sent per device
        if(!isServiceForDevice())
            return;

        String fileName = received.getString("fileName");
        String projectName = received.getString("projectName");

        // The Realm instance must be closed in the finally block, which also covers the early
        // return when the face is unknown.
        Realm realm = Realm.getDefaultInstance();

        try {
            WatchFaceRealmObject watchFaceRealmObject = realm.where(WatchFaceRealmObject.class).equalTo("projectName", projectName).findFirst();

            if (watchFaceRealmObject == null) return;

            // Works on an unmanaged copy of the face record rather than the live Realm object.
            final WatchFaceRealmObject obj = realm.copyFromRealm(watchFaceRealmObject);
            final String url = obj.getPreviewUrl(received.getBoolean("isRound"), true);

            if (url != null) {

                // Picasso's get() blocks the calling thread. The image is scaled to 120x120 and
                // encoded as WEBP at quality 90.
                Bitmap bitmap = Picasso.with(context)
                        .load(url)
                        .resize(120, 120)
                        .get();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.WEBP, 90, baos);
                byte[] data = baos.toByteArray();

                // The map carries the image bytes with the title, project name, file name, and a
                // millisecond timestamp.
                HashMap map = new HashMap();
                map.put("preview", data);
                map.put("title", obj.getTitle());
                map.put("projectName", projectName);
                map.put("fileName", fileName);
                map.put("time", new Date().getTime());
                callback.sendMap(MSG_DATA_PREVIEW, map);
            }
        } catch (IOException e) {

        } catch (IllegalArgumentException ie) {
            // Tags the crash report with the project name before logging the error.
            Crashlytics.setString("watchface", projectName);
            logException(ie);
        } finally {
            realm.close();
        }
    }

    /**
     * Sends the saved customization for the applied face. It starts the app's device service with
     * the "configure" action, which handleIntent forwards to the watch. Nothing is sent for an
     * unknown face or when the customization has no children.
     */
    private void sendConfigure(SendMsg received) {
        // messages are sent per device
        if(!isServiceForDevice())
            return;

        String projectName = received.getString("projectName");

        Realm realm = Realm.getDefaultInstance();

        try {
            WatchFaceRealmObject watchFaceRealmObject = realm.where(WatchFaceRealmObject.class).equalTo("projectName",projectName).findFirst();

            if (watchFaceRealmObject == null) return;

            Custom customizationData = Custom.getCustomizationData(context, watchFaceRealmObject.getTitle());

            if (customizationData == null || customizationData.getChildList() == null || customizationData.getChildList().size() <= 0)
                return;

            // A null intent means no device service is available, and nothing is started.
            Intent intent = SamsungPermissionHelper.getInstance().getDeviceIntent(context);
            if (intent != null) {

                intent.putExtra("fileName", watchFaceRealmObject.getLdwFileName());
                intent.putExtra("projectName", watchFaceRealmObject.getProjectName());
                intent.putExtra("configure", customizationData.getJson());
                intent.setAction("configure");

                // From API 26 a background start must use startForegroundService.
                if (Build.VERSION.SDK_INT >= 26) {
                    Crashlytics.log(Log.VERBOSE, "sendCustomize","startForegroundService");
                    context.startForegroundService(intent);
                }
                else {
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    private void sendWatchface(String fileName, String projectName) {
        // messages are sent per device
        if(!isServiceForDevice())
            return;

        // Hands the file transfer to the owning service, which reads the file by name and project.
        callback.sendData(MSG_DATA_WATCHFACE, fileName, projectName);
    }

    /**
     * Sends the percentage as "ratio" and the BatteryManager status code as "status".
     */
    private void sendBatteryInfo(String watchTitle) {

        int[] batteryLevel = getBatteryLevel();

        SendMsg sendMsg = new SendMsg(MSG_DATA_PHONE_BATTERY_PATH);
        sendMsg.put("ratio", batteryLevel[0]);
        sendMsg.put("status", batteryLevel[1]);

        callback.sendMsg(sendMsg);
    }

    // Weather : fetch weather info and send it to the watch.  (Tizen/Wear)
    private synchronized void requestCurrentWeather(String watchTitle) {
        // messages are sent per device
        if(!isServiceForDevice())
            return;

        // While an earlier fetch or its retries are still pending, the request is dropped.
        if(isWeatherCurBusy)
            return;

        // Starts at retry 0, the first attempt.
        fetchCurrentWeather(watchTitle, 0);
    }

    /**
     * A single attempt; on failure it schedules the next one with a growing delay.
     */
    private synchronized void fetchCurrentWeather(final String watchTitle, final int retry) {
        isWeatherCurBusy = true;
        WeatherManager.getInstance().fetchCurrentWeather(context, new WeatherManager.WeatherCallback() {
            @Override
            public void onSuccess(List<WeatherInfo> list) {

                isWeatherCurBusy = false;

                SendMsg sendMsg = new SendMsg(MessageKey.MSG_DATA_WEATHER_CUR);

                // The first list entry is taken as the current weather.
                WeatherInfo currentWeather = list.get(0);

                try {
                    String weatherInfoJson = new Gson().toJson(currentWeather);
                    sendMsg.put("weather", weatherInfoJson);
                    callback.sendMsg(sendMsg);
                } catch (IllegalArgumentException e) {
                }

                // Stats are logged even when serialization failed and nothing was sent.
                Stats.logAction(Stats.Action.WEATHER_REQUEST, watchTitle);
                Stats.logEmpty(watchTitle);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A missing location permission is not retried; a notification asks the user
                // instead, and the busy flag is freed.
                if (e instanceof WeatherManager.WeatherException && ((WeatherManager.WeatherException) e).getErrorCode() == WeatherManager.ERROR_NO_PERMISSION) {
                    NotificationHelper.showPermissionNotification(context, R.drawable.ic_location_disabled_black_24dp, R.drawable.ic_launcher);
                    isWeatherCurBusy = false;
                }
                else if (retry < retryDelaysSec.length) {
                    // new Handler() binds to the current thread's looper. Example: attempt 2
                    // fails, waits retryDelaysSec[2] = 60s, and then runs attempt 3.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchCurrentWeather(watchTitle, retry + 1);
                        }
                    }, retryDelaysSec[retry] * 1000);
                }
                else {
                    // All retries are used up; a later request may start a fresh series.
                    isWeatherCurBusy = false;
                }
            }
        });
    }

    /**
     * Follows the same busy-flag and retry scheme as current weather, using its own flag.
     */
    private void requestForecastWeather(String watchTitle) {
        // messages are sent per device
        if(!isServiceForDevice())
            return;

        if(isWeatherForeBusy)
            return;

        fetchForecastWeather(watchTitle, 0);
    }

    private void fetchForecastWeather(final String watchTitle, final int retry) {
        isWeatherForeBusy = true;
        WeatherManager.getInstance().fetchForecast(context, new WeatherManager.WeatherCallback() {
            @Override
            public void onSuccess(List<WeatherInfo> list) {

                isWeatherForeBusy = false;

                SendMsg sendMsg = new SendMsg(MessageKey.MSG_DATA_WEATHER_FORE);

                try {
                    // The whole forecast list is sent as one JSON string under "weatherList".
                    String weatherInfoListJson = new Gson().toJson(list);
                    sendMsg.put("weatherList", weatherInfoListJson);
                    callback.sendMsg(sendMsg);

                } catch (IllegalArgumentException e) {
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (e instanceof WeatherManager.WeatherException && ((WeatherManager.WeatherException) e).getErrorCode() == WeatherManager.ERROR_NO_PERMISSION) {
                    NotificationHelper.showPermissionNotification(context, R.drawable.ic_location_disabled_black_24dp, R.drawable.ic_launcher);
                    isWeatherForeBusy = false;
                }
                else if (retry < retryDelaysSec.length) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchForecastWeather(watchTitle, retry + 1);
                        }
                    }, retryDelaysSec[retry] * 1000);
                }
                else {
                    isWeatherForeBusy = false;
                }
            }
        });
    }

    // open mainActivity.  (Tizen/Wear)
    private void openMainActivity() {
        // messages are sent per device
        if(!isServiceForDevice())
            return;

        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context such
        // as a service.
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        // Durations in milliseconds, starting with an off delay; the repeat index -1 plays the
        // pattern once.
        long[] pattern = {100, 30, 100, 30};   // OFF/ON/OFF/ON...
        Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(pattern, -1);
    }

    /**
     * Debug builds print the stack trace and release builds report it to Crashlytics. Failures
     * while reporting are ignored.
     */
    private void logException(Exception e){
        try {
            if(SolveRioApp2.isDebug)
                e.printStackTrace();
            else
                Crashlytics.logException(e);
        }
        catch (Exception ee){}
    }

    /**
     * A null receiver returns the sticky battery intent. The percentage is level*100/scale with
     * integer math, so level 45 on scale 50 gives 90. Returns {percent, status}.
     */
    public int[] getBatteryLevel() {

        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        return new int[] { level*100/scale, status };
    }

    /**
     * Implemented by the owning service. connect() may block and is called off the main thread by
     * runWhenConnected; the send methods carry all outbound traffic.
     */
    public interface WatchCallback {
        boolean isConnected();
        boolean connect();
        void setConnected(boolean connected);
        void sendMsg(SendMsg sendMsgForSend);
        void sendData(MessageKey msgKey, final String fileName, final String projectName);
        void sendMap(final MessageKey key, HashMap<String, Object> map);
        void showNotification(int id, String title, String content, Bitmap watchRoundBg, Bitmap watchRectBg, String linkAndroid, String linkTizen);
    }

}
