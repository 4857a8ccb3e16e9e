/*
 * Shared message logic behind the watch transport services. It turns start intents into outgoing
 * messages, answers requests arriving from the watch, and relays delivery results to the app's
 * event bus. onStartCommand, onMessageReceive, onResult and most helpers first call validService,
 * so only the instance whose interface type matches the OS of the saved wear device acts; any
 * other instance does nothing. Outgoing traffic goes through the serviceInterface given to the
 * constructor, and watch face rows are looked up by projectName in the Parse local datastore. When
 * not connected, onStartCommand connects first and then replays itself.
 */
package dd.solverio.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.Stats;
import dd.solverio.WatchDevice;
import dd.solverio.common.ContextProvider;
import dd.solverio.common.mobile.weather.WeatherManager;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.weather.WeatherInfo;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.event.WearEvent;
import dd.solverio.ui.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommonService implements SendMessageResultInfo.ResultListener{
    CommonServiceInterface serviceInterface;
    Context context;
    /**
     * Sentinel startId passed when onStartCommand re-enters itself after a successful background
     * connect. It skips the connect branch, so a service that still reports not connected cannot
     * loop.
     */
    private static final int CONNTED_START_ID = -1;

    public CommonService(Context serviceContext, CommonServiceInterface serviceInterface) {
        this.serviceInterface = serviceInterface;
        this.context = serviceContext;
    }

    /**
     * True only when a wear device is saved and this instance's interface type matches its OS:
     * WearService for AndroidWear, TizenService for Tizen. Any other OS, or no saved device, gives
     * false, which makes the callers return early.
     */
    private boolean validService() {
        boolean result = false;
        WatchDevice.Device device = Pref.getWearDevice();
        if(device != null) {
            WatchDevice.DeviceOs selectOS = device.getDeviceOs();
            if(selectOS == WatchDevice.DeviceOs.AndroidWear) {
                result = serviceInterface instanceof WearService;
            } else if(selectOS == WatchDevice.DeviceOs.Tizen){
                result = serviceInterface instanceof TizenService;
            }
        }
        return result;
    }

    /**
     * Dispatches on the intent action. "connect" connects with isNeedInform set to true.
     * Otherwise, while disconnected, the request waits for a background blocking connect and is
     * then replayed with the sentinel startId. The Tizen service request action and replays skip
     * that wait and fall through to the send, configure and weather branches.
     */
    public void onStartCommand(final Intent intent, final int flags, int startId) {
        if(!validService()) return;

        if(intent == null) return;
        if(intent.getAction().equals("connect")){
            serviceInterface.connect(true);
        } else if(!serviceInterface.isConnected() && !StringUtils.equals(TizenService.ACTION_SERVICE_REQUEST, intent.getAction())
                && startId != CONNTED_START_ID ) { // prevent infinite loop..
            // blockingConnect runs off the main thread in doInBackground; onPostExecute runs back
            // on the main thread, and a failed connect drops the request.
            new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    return serviceInterface.blockingConnect();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if(aBoolean) {
                        onStartCommand(intent, flags, CONNTED_START_ID);
                    }
                }
            }.execute();

        } else if(intent.getAction().equals("send")){
            // Announces the file before applying it. size is the current length of the file in the
            // app's files directory, which is 0 when the file does not exist.
            String fileName = intent.getStringExtra("fileName");
            String projectName = intent.getStringExtra("projectName");

            SendMsg sendMessage = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
            File file = new File(context.getFilesDir(), fileName);
            Long tsLong = file.length();
            sendMessage.put("fileName", fileName);
            sendMessage.put("size", tsLong);
            sendMessage.put("projectName", projectName);
            // The message JSON is stored in preferences before sending, so it is kept even if the
            // send fails.
            Pref.saveMsgCurrentWatchface(sendMessage.getJson());
            serviceInterface.sendMessage(sendMessage);

        } else if(intent.getAction().equals("configure")){
            SendMsg sendMessage = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
            sendMessage.put("projectName", intent.getStringExtra("projectName"));
            sendMessage.put("configure", intent.getStringExtra("configure"));
            serviceInterface.sendMessage(sendMessage);

        } else if("weather".equals(intent.getAction())){
            // The weather client is initialised first, then current weather is sent with "Setting"
            // as the title recorded in the stat.
            WeatherManager.getInstance().initWeatherClient(context);
            sendCurWeather("Setting");
        }
    }

    /**
     * Handles one message from the watch and returns true when the key is recognised and its
     * payload handled; unknown keys and unparsable payloads in the stricter branches return false.
     * The apply lookup and preview branches block the calling thread while they query and
     * download.
     */
    public boolean onMessageReceive(MessageKey key, byte[] data){
        if(!validService()) return false;

        // Battery requests are still answered when the payload cannot be parsed, only without a
        // watch title.
        if(key == MessageKey.MSG_REQUEST_PHONE_BATTERY) {
            SendMsg obj = SendMsg.from(data);
            if(obj == null){
                sendPhoneBattery(null);
            } else {
                sendPhoneBattery(obj.getString("watch_title"));
            }
            return true;
        } else if (key == MessageKey.MSG_REQUEST_WATCHFACE) {
            // Replies in two steps: first a metadata message with the name and size, then the file
            // itself through sendWatchface.
            SendMsg recvMessage = SendMsg.from(data);
            if(recvMessage == null) return false;
            String filename = recvMessage.getString("fileName");
            String projectName = recvMessage.getString("projectName");
            File dir = context.getFilesDir();
            if (dir == null || filename == null) return false;
            File watchface = new File(dir, filename);
            // Rejects names that resolve outside the files directory, such as ../shared_prefs/x,
            // before any length is read or any file is sent.
            if (!isInsideDir(dir, watchface)) return false;
            Long tsLong = watchface.length();
            SendMsg message = new SendMsg(MessageKey.MSG_DATA_SEND_WATCHFACE);
            message.put("fileName", filename);
            message.put("size", tsLong);
            message.put("projectName", projectName);
            message.put("isRound", projectName);
            serviceInterface.sendMessage(message);
            sendWatchFaceFile(filename,projectName);
            return true;
        } else if (key.getPath().startsWith(MessageKey.MSG_REQUEST_SETUP.getPath())) {
            // On setup, resends the saved apply message if there is one; otherwise brings the
            // phone app forward so the user can pick a face.
            SendMsg message = Pref.getMsgApplyWatchface();
            if (message == null) {
                showSetupNotification();
            } else {
                serviceInterface.sendMessage(message);
            }
            return true;
        } else if (key.getPath().startsWith(MessageKey.MSG_RESULT_APPLY_WATCHFACE.getPath())
                || key == MessageKey.MSG_REQUEST_PREVIEW) {
            // Apply results are matched by path prefix, so any key whose path extends that prefix
            // lands here. The result is rebroadcast to the app as an intent and recorded as an
            // apply stat. A preview is sent back only when the watch sets needPreview.
            SendMsg sendMsg = SendMsg.from(data);
            if(sendMsg == null) return false;
            Cons.log("newsevi preview? "+sendMsg.getBoolean("needPreview")+ " "+ sendMsg.getJson());
            if(sendMsg.getBoolean("needPreview")){
                sendPreview(sendMsg);
            }
            context.sendBroadcast(SendMsg.getIntent(data));
            sendStat(Stats.Action.WATCH_APPLY, sendMsg);
            return true;
        } else if (key == MessageKey.MSG_REQUEST_APPLY_WATCHFACE) {
            SendMsg sendMsg = SendMsg.from(data);
            if(sendMsg == null) return false;
            // Looks the face up in the local datastore by projectName and applies it through Pref.
            // Parse's getFirst throws ParseException when nothing matches; the exception is only
            // printed, and the message still counts as handled.
            ParseQuery<WatchFaceObject> query = ParseQuery.getQuery(WatchFaceObject.class);
            query.fromLocalDatastore();
            query.whereEqualTo("projectName",sendMsg.getString("projectName"));
            try {
                WatchFaceObject watchface = query.getFirst();
                Pref.apply(context, watchface);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return true;
        } else if (key == MessageKey.MSG_REQUEST_CONFIGURE) {
            SendMsg sendMsg = SendMsg.from(data);
            if(sendMsg == null) return false;
            // The configure field holds Custom in JSON form; Gson rebuilds it, and it is saved
            // with the application context.
            String data2 = sendMsg.getString("configure");
            Gson gson = new Gson();
            Custom custom = gson.fromJson(data2, Custom.class);
            custom.save(ContextProvider.getContext());
            return true;
        } else if (key == MessageKey.MSG_REQUEST_WEATHER_CUR) {
            // Like battery requests, weather requests fall back to a null title instead of
            // failing.
            SendMsg sendMsg = SendMsg.from(data);
            if(sendMsg == null){
                sendCurWeather(null);
            } else {
                sendCurWeather(sendMsg.getString("watch_title"));
            }
            return true;
        } else if (key == MessageKey.MSG_REQUEST_WEATHER_FORE) {
            SendMsg sendMsg = SendMsg.from(data);
            if(sendMsg == null){
                sendForeWeather(null);
            } else {
                sendForeWeather(sendMsg.getString("watch_title"));
            }
            return true;
        } else if (key == MessageKey.MSG_RESULT_SENDED_WATCHFACE) {
            // A finished file transfer is only recorded as a send stat.
            SendMsg sendMsg = SendMsg.from(data);
            if(sendMsg == null) return false;
            sendStat(Stats.Action.WATCH_SEND, sendMsg);
            return true;
        }
        return false;
    }

    /**
     * Resolves the projectName to its local WatchFace row in the background and sends the stat
     * from the callback. An empty name sends nothing, and lookup errors are only printed.
     */
    private void sendStat( final Stats.Action action, SendMsg sendMsg){
        if(!validService()) return ;

        final String projectName = sendMsg.getString("projectName");
        if(!StringUtils.isEmpty(projectName)){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("WatchFace");
            query.fromLocalDatastore();
            query.whereEqualTo("projectName", projectName);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if(e != null) {
                        e.printStackTrace();
                    } else if(parseObject != null) {
                        Stats.sendStat(action, parseObject);
                    }

                }
            });
        }

    }

    @Override
    public void onResult(SendMessageResultInfo resultInfo) {
        if(!validService()) return ;

        // Only connect and apply results reach the bus, as a ConnectedEvent carrying the success
        // flag and error text; other results are dropped.
        if(MessageKey.CONNECT == resultInfo.getMsgKey()
                || MessageKey.MSG_REQUEST_APPLY_WATCHFACE == resultInfo.getMsgKey()) {
            Cons.getBusInstance().post(new WearEvent.ConnectedEvent(resultInfo.isSuccess() , resultInfo.getErrorMsg()));
        }
    }

    /**
     * Finds the local WatchFace row and picks the round or square preview according to the watch's
     * isRound flag. Picasso downloads it scaled to 120 by 120, it is compressed as WEBP at quality
     * 90, and it is sent as data along with the title and names. Both the query and Picasso's get
     * block until done. No preview file means nothing is sent.
     */
    private void sendPreview(SendMsg msg) {
        if(!validService()) return ;
        String fileName = msg.getString("fileName");
        String projectName = msg.getString("projectName");
        Cons.log("sendPreie 1 " +projectName);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("WatchFace");
        query.fromLocalDatastore();

        query.whereEqualTo("projectName", projectName);
        try {
            ParseObject parseObject = query.getFirst();
            ParseFile preview;
            if(msg.getBoolean("isRound")){
                preview = parseObject.getParseFile("preview_round");
            } else {
                preview = parseObject.getParseFile("preview_square");

            }

            if (preview != null) {
                String url = preview.getUrl();
                Bitmap resource = Picasso.with(context).load(url).resize(120, 120).get();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resource.compress(Bitmap.CompressFormat.WEBP, 90, stream);
                HashMap<String, Object> putDataMap = new HashMap<>();
                putDataMap.put("preview", stream.toByteArray());
                putDataMap.put("title", parseObject.getString("title"));
                putDataMap.put("projectName", projectName);
                putDataMap.put("fileName", fileName);
                // The current time makes each preview map distinct even when the image and names
                // are unchanged.
                putDataMap.put("time", new Date().getTime());
                serviceInterface.sendData(MessageKey.MSG_DATA_PREVIEW, putDataMap);
                Cons.log("sendPreie 2");
            }
        } catch (ParseException e) {
            Cons.log("sendPreie 3 "+e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Cons.log("sendPreie 4");
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. A separator is
     * appended to the base so that /data/files does not accept /data/files2/x. The directory
     * itself also fails, because its path lacks the trailing separator. Any IOException counts as
     * outside.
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

    private void sendWatchFaceFile(String fileName, String projectName) {
        if(!validService()) return ;
        serviceInterface.sendWatchface(MessageKey.MSG_DATA_WATCHFACE, fileName, projectName);
    }

    private void sendPhoneBattery(String watchTitle) {
        int[] batteryState = updateBatteryLevel();
        SendMsg sendMessage = new SendMsg(MessageKey.MSG_DATA_PHONE_BATTERY_PATH);
        sendMessage.put("ratio", batteryState[0]);
        sendMessage.put("status", batteryState[1]);
        serviceInterface.sendMessage(sendMessage);
    }

    /**
     * Requests current weather from WeatherManager. On success it sends only the first entry as
     * JSON and records a weather stat under the watch title; errors are ignored.
     */
    private void sendCurWeather(final String watchTitle) {
        if(!validService()) return ;

        WeatherManager.getInstance().updateCurrentWeather(context, new WeatherManager.WeatherCallbck() {
            @Override
            public void onSuccess(List<WeatherInfo> infoList) {
                SendMsg message = new SendMsg(MessageKey.MSG_DATA_WEATHER_CUR);
                WeatherInfo info = infoList.get(0);
                // If the put throws IllegalArgumentException, nothing is sent, but the stat below
                // is still recorded.
                try {
                    message.put("weather", new Gson().toJson(info));
                    serviceInterface.sendMessage(message);
                } catch (IllegalArgumentException e) {

                }
                Stats.sendStat(Stats.Action.WEATHER_REQUEST, watchTitle);
            }

            @Override
            public void onError() {

            }
        });
    }


    /**
     * Forecasts send the whole list as one JSON array, with no stat recorded and nothing done on
     * error.
     */
    private void sendForeWeather(String watchTitle) {
        if(!validService()) return ;
        WeatherManager.getInstance().updateForecastWeather(context, new WeatherManager.WeatherCallbck() {
            @Override
            public void onSuccess(List<WeatherInfo> infoList) {
                SendMsg message = new SendMsg(MessageKey.MSG_DATA_WEATHER_FORE);
                message.put("weatherList", new Gson().toJson(infoList));
                serviceInterface.sendMessage(message);

            }

            @Override
            public void onError() {

            }

        });
    }

    /**
     * Opens MainActivity and vibrates to draw the user to the phone. FLAG_ACTIVITY_NEW_TASK is
     * required because the context here may not be an activity.
     */
    private void showSetupNotification(){
        if(!validService()) return ;
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100,30,100,30};
        // The pattern alternates wait and vibrate times in milliseconds: wait 100, buzz 30, wait
        // 100, buzz 30. A repeat index of -1 plays it once.
        vib.vibrate(pattern, -1);
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver, which
     * returns the last intent without subscribing. The level is scaled to a percentage, so level
     * 90 on scale 200 gives 45; missing extras default to level 0 and scale 100, giving 0. Returns
     * {ratio, status}.
     */
    public int[] updateBatteryLevel() {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        //Return the percent value
        int ratio = level * 100 / scale;
        return new int[]{ratio, batteryStatus};
    }

    /**
     * Transport operations that the shared logic needs. blockingConnect is called off the main
     * thread and reports whether the connection came up; connect receives true for explicit
     * connect requests.
     */
    public interface CommonServiceInterface {
        boolean blockingConnect();
        void connect(boolean isNeedInform);
        boolean isConnected();
        void sendData(MessageKey type, HashMap<String, Object> data);
        void sendWatchface(MessageKey type, String fileName, String projectName);
        void sendMessage(SendMsg message);
    }

}
