/*
 * Runs as an accessory SDK agent that links the phone to a watch. It finds a peer agent, asks for
 * a service connection and keeps the resulting TizenServiceConnection socket for sending JSON
 * payloads by channel id. It also sends files through the file transfer manager and shows rich
 * notifications on the watch. Data arriving on the socket is parsed into a SendMsg and handed to
 * WatchCommandHandler. Results of connecting and sending flow back to that handler through
 * notifyResult, which converts raw result codes into statuses. onCreate must run first, since it
 * builds the handler and the managers that the other methods use.
 */
package dd.solverio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.MobileApp;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.util.WmLogger;
import dd.solverio.event.WearEvent;
import dd.solverio.ui.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class TizenService extends SAAgent
        implements com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer.EventListener, SrnRichNotificationManager.EventListener, WatchCommandHandler.WatchCallback {
    private static final String TAG = "TizenService";
    public static String connectionRequestAction = "com.samsung.accessory.action.SERVICE_CONNECTION_REQUESTED";
    /**
     * connect polls every 200 ms until this much time has passed, so 4000 allows about twenty
     * checks.
     */
    public static int connectTimeoutMs = 4000;

    private static final Class<TizenServiceConnection> connectionClass = TizenServiceConnection.class;
    com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer fileTransferManager;
    private TizenServiceConnection connection;
    private SAPeerAgent peerAgent;
    private WatchCommandHandler messageDispatcher;
    private com.samsung.android.sdk.accessoryfiletransfer.SAft fileTransferSdk;

    private boolean isStarted = false;
    /**
     * -1 until a send returns an id; sendFile returns it and onPeerAgentUpdated cancels that
     * transfer.
     */
    private int lastFileTransferId = -1;

    private final IBinder binder = new LocalBinder();

    /**
     * Holds the last status from onTransferCompleted; onPeerAgentUpdated skips cancelling the last
     * transfer only when it is 5.
     */
    private int transferStatus = 0;
    private SrnRichNotificationManager richNotificationManager;

    /**
     * A single worker with an unbounded queue, so connection attempts started by connect run one
     * at a time in order. Because core thread timeout is enabled, the thread ends after 60 idle
     * seconds.
     */
    private transient Executor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    public TizenService() {
        super(TAG, connectionClass);
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    /**
     * The foreground notification is posted before the slower SDK setup. An unsupported file
     * transfer SDK stops setup early unless handleSdkUnsupported returns false, which it does only
     * for type 4. Other exceptions call stopSelf but setup still continues.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        AppContextHolder.init(this);

        startForegroundNotification(true);

        messageDispatcher = new WatchCommandHandler(this, this);

        fileTransferSdk = new com.samsung.android.sdk.accessoryfiletransfer.SAft();
        try {
            fileTransferSdk.initialize(this);
        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();
            if (handleSdkUnsupported(e)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        fileTransferManager = new com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer(this, this);

        com.samsung.android.sdk.richnotification.Srn srnInitializer = new com.samsung.android.sdk.richnotification.Srn();
        try {
            srnInitializer.initialize(this);
        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();
            String errorString = "Type None";
            // Gives the exception type a readable name for the log; unlisted types keep "Type
            // None".
            switch (e.getType()) {
                case 0: errorString = "VENDOR_NOT_SUPPORTED"; break;
                case 1: errorString = "DEVICE_NOT_SUPPORTED"; break;
                case 2: errorString = "LIBRARY_NOT_INSTALLED"; break;
                case 3: errorString = "LIBRARY_UPDATE_IS_REQUIRED"; break;
                case 4: errorString = "LIBRARY_UPDATE_IS_RECOMMENDED"; break;
            }

            WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[TS] onCreate Srn initialize exception : " + errorString);
        }
        // If construction fails, richNotificationManager stays null. showNotification checks for
        // that and does nothing.
        try {
            richNotificationManager = new SrnRichNotificationManager (getApplicationContext());
            richNotificationManager.registerRichNotificationListener((SrnRichNotificationManager.EventListener) this);
        }
        catch (Exception ex) {
            WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[TS] onCreate SrnRichNotificationManager not construate");
            WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, ex);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean isConnected() {
        return (connection != null && connection.isConnected());
    }

    /**
     * Blocks the caller for up to roughly four seconds. The connection itself is made on the
     * executor, and the socket is stored later in onServiceConnectionResponse. With a known peer
     * it asks for a connection; with no peer it starts a peer search. If there is no file transfer
     * manager, it instead posts a failed ConnectedEvent. The loop then polls isConnected, so
     * success shows up only once a callback has stored the socket.
     */
    @Override
    public boolean connect() {
        if (isConnected()) {
            return true;
        } else {
            if (peerAgent != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        requestServiceConnection(peerAgent);
                    }
                });
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (fileTransferManager == null) {
                            MobileApp.getBus().post(new WearEvent.ConnectedEvent(false, SendMessageResultInfo.Status.NO_FIND_DEVICE));
                        } else {
                            findPeerAgents();
                        }
                    }
                });
            }
        }

        long tempTime = System.currentTimeMillis();
        do {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (isConnected()) {
                return true;
            }
        } while (System.currentTimeMillis() - tempTime <= connectTimeoutMs);

        return false;
    }

    @Override
    public void showNotification(int categoryType, String title, String content, Bitmap bigIcon, Bitmap bigPicture, String autoGroupName, String launchUri) {
        // richNotificationManager is null when its construction failed in onCreate.
        if (richNotificationManager == null) return;

        // The manager is started for this one notification and stopped right after notify.
        richNotificationManager.start();

        SrnRichNotification notification = new SrnRichNotification(this);
        notification.setReadout("SolveRio Push", "WM Push");

        SrnStandardTemplate template = null;
        // A big icon selects the full-screen header with the icon as background; without one the
        // medium header is used. The asset name carries the category, for example "full_bg3".
        if (bigIcon != null) {
            template = new SrnStandardTemplate(SrnStandardTemplate.HeaderSizeType.FULL_SCREEN);
            template.setBackgroundImage(new SrnImageAsset(this, "full_bg" + categoryType, bigIcon));
        }
        else {
            template = new SrnStandardTemplate(SrnStandardTemplate.HeaderSizeType.MEDIUM);
        }
        template.setSubHeader("<b>" + title + "</b>");
        template.setBody(content);
        notification.setPrimaryTemplate(template);

        // action on the watch that opens the launch URI on the phone
        if (StringUtils.isNotEmpty(launchUri)) {
            com.samsung.android.sdk.richnotification.actions.SrnHostAction callbackAction = new com.samsung.android.sdk.richnotification.actions.SrnHostAction("View from Phone");
            Bitmap actionIconBitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_view);
            callbackAction.setIcon(new SrnImageAsset(this, "action_icon", actionIconBitmap));

            // The watch action calls back into this service, and onStartCommand recognises the
            // action string and opens the URI on the phone.
            Intent intentService = new Intent(this, TizenService.class);
            intentService.setAction("dd.wacthcmaster.action.launchToPhone");
            intentService.putExtra("KeyNotificationLaunchUri", launchUri);
            callbackAction.setCallbackIntent(SrnAction.CallbackIntent.getServiceCallback(intentService));

            notification.addAction(callbackAction);
        }

        notification.setAlertType(SrnRichNotification.AlertType.SOUND);

        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        notification.setIcon(new SrnImageAsset(this, "wm_icon", iconBitmap));
        notification.setTitle("SolveRio");

        richNotificationManager.notify(notification);
        richNotificationManager.stop();
    }

    /**
     * Repeats the foreground call on every start command. A service started with
     * startForegroundService on Android O and later must call startForeground. For the launch
     * action it opens the URI with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed because a service
     * is not an activity context, and a missing handler for the URI is caught. Every other intent
     * goes to the command handler.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(false);

        if (StringUtils.equals("dd.wacthcmaster.action.launchToPhone", intent.getAction()))
        {
            String launchTo = intent.getStringExtra("KeyNotificationLaunchUri");
            Intent intentLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(launchTo));
            intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intentLaunch);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            messageDispatcher.handleIntent(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only acts on Android O and later. The fixed notification id 1 means repeated calls update
     * the same notification. Creating a channel that already exists does not fail, so this can run
     * on every start. isCreate only picks the Crashlytics log label.
     */
    private void startForegroundNotification(boolean isCreate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

                String NOTIFICATION_CHANNEL_ID = "watch_master";
                int importance = NotificationManager.IMPORTANCE_NONE;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getApplicationContext().getString(R.string.noti_service_type_backgrounds), importance);

                NotificationManager manager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                manager.createNotificationChannel(notificationChannel);
                startForeground(1,
                        new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(SolveRioApp2.getNotificationIcon())
                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                        .setContentText(SolveRioApp2.getNotificationText(this))
                        .setContentIntent(pendingIntent)
                        .setPriority (NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build());

                if (isCreate) {
                    Crashlytics.log(Log.VERBOSE, "showNotification(onCreate)", "startForeground TizenOS");
                }
                else {
                    Crashlytics.log(Log.VERBOSE, "showNotification(onStartCommand)", "startForeground TizenOS");
                }
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    /**
     * Debug builds print the trace and release builds report to Crashlytics; failures while
     * logging are swallowed.
     */
    private void logException(Exception ex) {
        try {
            if (MobileApp.debug) {
                ex.printStackTrace();
            }
            else {
                Crashlytics.logException(ex);
            }
        }
        catch (Exception ex2) {

        }
    }

    /**
     * The rich notification listener is unregistered only when the manager was built. A
     * RuntimeException from closing is logged by its message.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        fileTransferSdk = null;
        try {
            fileTransferManager.close();
            fileTransferManager = null;
            if (richNotificationManager != null) {
                richNotificationManager.unregisterRichNotificationListener(this);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Drops the peer and socket, so the next connect has to search for peers again.
     */
    @Override
    public void onLowMemory() {
        disconnect();

        super.onLowMemory();
    }

    /**
     * Without a manager or a peer it shows a toast, starts a peer search and returns -1. If send
     * throws IllegalArgumentException, it returns the id kept from the previous send, or -1 if
     * there was none.
     */
    public int sendFile(String file) {
        if (fileTransferManager == null || peerAgent == null) {
            Toast.makeText(getBaseContext(), "Peer could not be found. Try again.", Toast.LENGTH_SHORT).show();
            findPeerAgents();
            return -1;
        }

        try {
            lastFileTransferId = fileTransferManager.send(peerAgent, file);
        } catch (IllegalArgumentException e) {
            Toast.makeText(getBaseContext(), "Watch File Not found. Try again.", Toast.LENGTH_SHORT).show();
        }

        return lastFileTransferId;
    }



    /**
     * Returns true only when a socket exists and send did not throw IOException.
     */
    private boolean sendData(int channel, byte[] data) {
        if (connection != null) {
            try {
                connection.send(channel, data);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Every incoming request with a peer is accepted, and the peer is remembered for later
     * reconnects.
     */
    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        this.peerAgent = peerAgent;

        if (peerAgent != null) {
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    /**
     * Result 0 stores the socket and reports success. Results 1029 and 1040 also report success
     * but replace the socket only when one is already held. Any other code is passed to
     * notifyResult unchanged.
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        if (result == 0) {
            connection = (TizenServiceConnection) socket;

            notifyResult(MessageKey.CONNECT.getChannelId(), 0);
        } else if (result == 1029) {
            if (connection != null) {
                connection = (TizenServiceConnection) socket;
            }
            notifyResult(MessageKey.CONNECT.getChannelId(), 0);
        } else if (result == 1040) {
            if (connection != null) {
                connection = (TizenServiceConnection) socket;
            }
            notifyResult(MessageKey.CONNECT.getChannelId(), 0);
        } else {
            notifyResult(MessageKey.CONNECT.getChannelId(), result);
        }
    }

    /**
     * Results 0 and 1 with a peer lead to a connection request; anything else is reported as the
     * connect result.
     */
    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
        this.peerAgent = peerAgent;

        if (this.peerAgent != null && (result == 0 || result == 1)) {
            requestServiceConnection(this.peerAgent);
        } else {
            notifyResult(MessageKey.CONNECT.getChannelId(), result);
        }
    }

    /**
     * Result 2 is reported and the last file transfer is cancelled unless transferStatus is 5.
     * Results 0 and 1 with a peer reconnect, and anything else is reported.
     */
    @Override
    protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
        this.peerAgent = peerAgent;

        if (result == 2) {
            notifyResult(MessageKey.CONNECT.getChannelId(), result);

            if (transferStatus != 5) {
                // cancel file transferring
                try {
                    cancelFileTransfer(lastFileTransferId);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else if (this.peerAgent != null && (result == 0 || result == 1)) {
            requestServiceConnection(this.peerAgent);
        } else {
            notifyResult(MessageKey.CONNECT.getChannelId(), result);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * With a live socket it reports success at once. Otherwise it reconnects to the known peer or
     * searches for peers, and the outcome arrives later through the SDK callbacks.
     */
    @Override
    public void setConnected(boolean isConnected) {
        if (isConnected()) {
            notifyResult(MessageKey.CONNECT.getChannelId(), 0);
        } else {
            if (peerAgent != null) {
                requestServiceConnection(peerAgent);
            } else {
                super.findPeerAgents();
            }
        }
    }

    /**
     * Clears the peer in all cases, and returns true only if an open socket was closed.
     */
    public boolean disconnect() {
        if (peerAgent != null) {
            peerAgent = null;
        }

        if (connection != null) {
            connection.close();
            connection = null;

            return true;
        }

        return false;
    }

    public void cancelFileTransfer(int fileTransferId) {
        if (fileTransferManager != null) {
            fileTransferManager.cancel(fileTransferId);
        }
    }

    /**
     * Lets a bound client call this service instance directly.
     */
    public class LocalBinder extends Binder {
        public TizenService getService() {
            return TizenService.this;
        }
    }

    protected static class SendMessageResult extends SendMessageResultInfo {

        public SendMessageResult(MessageKey key, int result) {
            super(key, convertErrorMessage(result));
        }

        public SendMessageResult(int key, int result) {
            super(MessageKey.find(key), convertErrorMessage(result));
        }

        /**
         * 0 maps to SUCCESS and the listed codes map to their statuses; every unlisted code falls
         * back to NO_FIND_DEVICE. The raw code is stored on the status, so 1794 gives
         * NO_FIND_WATCHAPP with 1794, and 99 gives NO_FIND_DEVICE with 99. -13 is the code that
         * sendMsg and sendMap report when sending fails.
         */
        private static Status convertErrorMessage(int result) {
            if (result == 0) {
                return Status.SUCCESS;
            }

            Status status = Status.NO_FIND_DEVICE;

            switch (result) {
                case -13:
                    status = Status.SENDING_ERROR;
                    break;
                case 2:
                    status = Status.NO_FIND_DEVICE;
                    break;
                case 1028:
                    status = Status.NO_FIND_DEVICE;
                    break;
                case 1033:
                    status = Status.NO_FIND_DEVICE;
                    break;
                case 1037:
                    status = Status.NO_FIND_DEVICE;
                    break;
                case 1280:
                    status = Status.NO_FIND_DEVICE;
                    break;
                case 1794:
                    status = Status.NO_FIND_WATCHAPP;
                    break;
                case 1030:
                    status = Status.NO_FIND_WATCHAPP;
                    break;
            }

            status.setErrorCode(result);

            return status;
        }
    }

    /**
     * This class is passed to the agent constructor as the socket type, which is why
     * onServiceConnectionResponse can cast the socket to it.
     */
    public class TizenServiceConnection extends SASocket {
        public TizenServiceConnection() {
            super(TizenServiceConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String err, int error) {
            Log.e(TAG, "[TS] onError : " + channelId + " / " + err + " / " + error);
        }

        /**
         * The payload "none" stands for no data and yields an empty message. Otherwise the bytes
         * must hold a JSON object, and each top-level value is stored as a string, so {"a":1}
         * becomes a=1. Parsing uses the platform default charset.
         */
        @Override
        public void onReceive(int channelId, byte[] data) {
            String input = new String(data);
            MessageKey key = MessageKey.find(channelId);
            SendMsg msg = new SendMsg(key);

            if (!StringUtils.equals("none", input)) {
                JsonObject jsonObject = new JsonParser().parse(input).getAsJsonObject();
                Iterator<Map.Entry<String, JsonElement>> iter = jsonObject.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<String, JsonElement> entry = iter.next();
                    String jsonKey = entry.getKey();
                    JsonElement jsonValue = entry.getValue();
                    msg.put(jsonKey, jsonValue.getAsString());
                }
            }

            messageDispatcher.handleMessage(msg.getKey(), msg.getData());
        }

        /**
         * A lost connection clears both the peer and the socket through disconnect.
         */
        @Override
        protected void onServiceConnectionLost(int reason) {
            disconnect();
        }
    }

    /**
     * The whole SendMsg is serialised with Gson. Success reports 0 and failure reports -13, which
     * convertErrorMessage maps to SENDING_ERROR.
     */
    @Override
    public void sendMsg(SendMsg msg) {
        Gson gson = new Gson();
        byte[] bytes = gson.toJson(msg).getBytes();

        if (sendData(msg.getChannelId(), bytes)) {
            notifyResult(msg.getChannelId(), 0);
        } else {
            notifyResult(msg.getChannelId(), -13);
        }
    }

    /**
     * Byte array values become Base64 without line breaks so they fit in JSON, for example bytes
     * 1, 2, 3 become "AQID". All other values are copied as they are.
     */
    @Override
    public void sendMap(MessageKey key, HashMap<String, Object> map) {
        HashMap<String, Object> newMap = new HashMap<String, Object>();

        Iterator<String> keyIter = map.keySet().iterator();
        while (keyIter != null && keyIter.hasNext()) {
            String key2 = keyIter.next();
            Object value = map.get(key2);

            if (value instanceof byte[]) {
                newMap.put(key2, Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
            } else {
                newMap.put(key2, map.get(key2));
            }
        }

        Gson gson = new Gson();
        byte[] bytes = gson.toJson(newMap).getBytes();

        if (sendData(key.getChannelId(), bytes)) {
            notifyResult(key.getChannelId(), 0);
        } else {
            notifyResult(key.getChannelId(), -13);
        }
    }

    /**
     * The file is looked up in app storage under filePath, a semicolon and reqId, so "log.txt"
     * with "7" becomes files/log.txt;7.
     */
    @Override
    public void sendData(MessageKey key, String reqId, String filePath) {
        File file = new File(getApplicationContext().getFilesDir(), filePath + ";" + reqId);
        sendFile(file.getAbsolutePath());
    }

    @Override
    public void onProgressChanged(int id, int value) {

    }

    /**
     * A status of 0 is only recorded; any other status is reported on the file transfer channel.
     */
    @Override
    public void onTransferCompleted(int id, String filePath, int status) {
        transferStatus = status;

        if (status != 0) {
            notifyResult(MessageKey.FILE_TRANSFER.getChannelId(), status);
        }
    }

    @Override
    public void onTransferRequested(int id, String filePath) {

    }

    @Override
    public void onRemoved(UUID uuid) {

    }

    @Override
    public void onError(UUID uuid, SrnRichNotificationManager.ErrorType errorType) {

    }

    @Override
    public void onCancelAllCompleted(int status) {

    }

    @Override
    public void onRead(UUID uuid) {
        Log.d("cbk", "onRead() - uuid : " + uuid);
    }

    /**
     * Returns true, telling onCreate to stop setup, for every type except 4. Types 0 and 1 also
     * stop the service.
     */
    private boolean handleSdkUnsupported(SsdkUnsupportedException e) {
        // Try to handle SsdkUnsupportedException
        e.printStackTrace();
        int errType = e.getType();
        if (errType == 0 || errType == 1) {
            stopSelf();
        } else if (errType == 4) {
            return false;
        }

        return true;
    }

    /**
     * Codes pass through SendMessageResult, so raw SDK results reach the handler as statuses.
     * messageDispatcher exists only after onCreate.
     */
    public void notifyResult(int channelId, int result) {
        messageDispatcher.onResult(new SendMessageResult(channelId, result));
    }
}
