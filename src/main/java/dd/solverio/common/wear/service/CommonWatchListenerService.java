/*
 * Keeps its own GoogleApiClient, connected in onCreate and disconnected in onDestroy, and uses it
 * for every send, asset read and delete. Replies and requests go out through SendMessageTask. Push
 * items are read inside onDataChanged, where the background asset is picked by screen shape and
 * decoded synchronously. The notification's actions arrive as start intents named by
 * package-prefixed action strings.
 */
package dd.solverio.common.wear.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import dd.solverio.R;
import dd.solverio.common.DeviceIds;
import dd.solverio.common.notification.NotificationHelper;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageTask;
import dd.solverio.common.util.SendMsg;

import java.io.IOException;
import java.io.InputStream;

/**
 * The watch's listener for the phone, outside the face: answers the phone's watch-info request,
 * shows a push the phone forwards (a data item) as a notification, and serves that notification's
 * intents: "View from phone" asks the phone to open the link; dismissing deletes the push item, so
 * the phone drops its notification as well.
 */
public class CommonWatchListenerService extends WearableListenerService {
    private GoogleApiClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        // connect() returns at once; the connection completes in the background.
        client = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        client.connect();
    }

    @Override
    public void onDestroy() {
        client.disconnect();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // MessageKey.find maps the message path to a key; messages on any other path are ignored.
        if (MessageKey.find(messageEvent.getPath()) == MessageKey.MSG_REQUEST_WATCH_INFO) {
            SendMsg info = new SendMsg(MessageKey.MSG_RESULT_WATCH_INFO);
            info.put("watch_uuid", DeviceIds.getDeviceId3(this));
            info.put("watch_manufacturer", Build.MANUFACTURER);
            info.put("watch_model", Build.MODEL);
            info.put("watch_product", Build.PRODUCT);
            info.put("watch_brand", Build.BRAND);
            info.put("watch_os_type", "android");
            info.put("watch_os_version", Build.VERSION.RELEASE);
            // Null when the package lookup fails; see getAppVersion.
            info.put("watch_app_version", getAppVersion());
            new SendMessageTask(this, client).execute(info);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            // Deleted items, including the one onStartCommand removes on dismiss, are ignored
            // here.
            if (event.getType() == DataEvent.TYPE_CHANGED
                    && MessageKey.MSG_REQUEST_SEND_PUSH.equals(event.getDataItem().getUri().getPath())) {
                DataMap map = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                // The background follows the watch's screen shape; a missing key gives a null
                // asset, and loadBitmap then returns null.
                Asset background = map.getAsset(getResources().getConfiguration().isScreenRound() ? "roundBg" : "squareBg");
                // The item's "id" is the notification id; the other values are passed on as the
                // phone sent them.
                NotificationHelper.showFcmNotificationExtended(this, map.getInt("id"), map.getString("title"),
                        map.getString("content"), null, loadBitmap(background), map.getString("targetLink"),
                        false, R.drawable.ic_launcher, true);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service.
        String action = intent == null ? null : intent.getAction();
        if ((getPackageName() + ".action.dissmiss").equals(action)) {
            // The URI carries no host, so deleteDataItems matches items on the push path from
            // every node.
            Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(MessageKey.MSG_REQUEST_SEND_PUSH.getPath()).build();
            Wearable.DataApi.deleteDataItems(client, uri);
        } else if ((getPackageName() + ".action.launchToPhone").equals(action)) {
            SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_LAUNCH_ACTIVITY);
            // The link comes from the intent's "key_notification_link" extra.
            msg.put("link", intent.getStringExtra("key_notification_link"));
            new SendMessageTask(this, client).execute(msg);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Runs on the listener's own thread, where waiting for the asset is allowed.
    private Bitmap loadBitmap(Asset asset) {
        if (asset == null) return null;
        // await() blocks until the descriptor arrives; a null stream means the asset could not be
        // opened.
        InputStream in = Wearable.DataApi.getFdForAsset(client, asset).await().getInputStream();
        if (in == null) return null;
        try {
            // decodeStream gives null for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                // A failed close is ignored, since the bitmap is already decoded.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String getAppVersion() {
        try {
            // Gives the versionName of this app's own package, or null when the lookup throws
            // NameNotFoundException.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
