/*
 * Turns incoming Firebase Cloud Messaging messages into notifications on the phone and, when
 * asked, on the paired watch. For a data payload, the optional "phonePush" and "watchfacePush"
 * entries hold JSON that Gson parses into notification info objects. Both objects take their id
 * from the optional "no" entry. The phone notification is built by the static notification method,
 * and the watch one is handed to the device service as JSON inside an intent. After that, the push
 * number is reported back through ApiStore. A notification payload in the same message is then
 * shown as well, and any exception in either branch goes to exceptionLog.
 */
package dd.solverio.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import dd.solverio.SolveRioApp2;
import dd.solverio.common.mobile.MobileApp;
import dd.solverio.common.notification.NotificationHelper;
import dd.solverio.common.notification.NotificationInfo;
import dd.solverio.common.util.WmLogger;
import dd.solverio.store.ApiStore;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PushMessagingService extends FirebaseMessagingService {
    public PushMessagingService() {
    }

    /**
     * Both branches can run for one message, with the data payload handled first. An exception in
     * either one skips every step after it, including the push callback, because the whole body
     * shares one try block.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            long currentTime = System.currentTimeMillis();
            if (message.getData().size() > 0) {
                Map<String, String> data = message.getData();

                StringBuffer sbParam = new StringBuffer();
                String id = message.getMessageId();
                String from = message.getFrom();
                String collapseKey = message.getCollapseKey();
                String to = message.getTo();

                long sendTime = message.getSentTime();
                // Stays -1 when "no" is absent. The value becomes the notification id of both info
                // objects and is sent in the callback, so "no":"17" gives id 17 everywhere.
                int pushNo = -1;
                if (data.containsKey("no")) {
                    pushNo = Integer.parseInt(data.get("no"));
                }
                String eventName = null;
                if (data.containsKey("eventName")) {
                    eventName = data.get("eventName");
                }
                boolean phonePush = data.containsKey("phonePush");
                NotificationInfo.PhoneNotiInfo phoneNotiInfo = null;
                if (phonePush) {
                    phoneNotiInfo = createPhoneNotiInfo(data.get("phonePush"));
                    // The id is set after parsing, so it overrides any id the JSON carried.
                    phoneNotiInfo.setId(pushNo);
                }

                boolean watchfacePush = data.containsKey("watchfacePush");
                NotificationInfo.WatchNotiInfo watchNotiInfo = null;
                if (watchfacePush) {
                    watchNotiInfo = createWatchNotiInfo(data.get("watchfacePush"));
                    watchNotiInfo.setId(pushNo);
                }

                if (phoneNotiInfo != null) {
                    notification(getApplicationContext(), phoneNotiInfo, true);
                }

                if (watchNotiInfo != null) {
                    sendWatchNotification(watchNotiInfo);
                }

                // The callback runs for every data payload, even one with neither push key, as
                // long as nothing earlier threw.
                String token = FirebaseInstanceId.getInstance().getToken();

                ApiStore.getInstance().sendPushCallback(token, pushNo);
            }


            if (message.getNotification() != null) {
                String title = message.getNotification().getTitle();
                String body = message.getNotification().getBody();
                String icon = message.getNotification().getIcon();
                String tag = message.getNotification().getTag();
                String click_action = message.getNotification().getClickAction();
                String color = message.getNotification().getColor();

                // isData false marks this as coming from the notification payload rather than the
                // data payload.
                notification(getApplicationContext(),
                        new NotificationInfo.PhoneNotiInfo(message.getTtl(), title, body, icon, null, click_action),
                        false);
            }
        } catch (Exception ex) {
            exceptionLog(ex);
        }
    }

    /**
     * Static so other code can show the same kind of notification with just a Context. Picasso's
     * get() downloads synchronously and blocks the calling thread. A failed download only logs and
     * leaves that bitmap null, so the notification is still shown without the image.
     */
    public static void notification(Context context, NotificationInfo.PhoneNotiInfo notificationInfo, boolean isData) {
        String title = notificationInfo.getTitle();
        String body = notificationInfo.getContent();
        Bitmap iconBitmap = null;
        if (StringUtils.isNotEmpty(notificationInfo.getBigIcon())) {
            try {
                iconBitmap = Picasso.with (context).load (notificationInfo.getBigIcon()).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Bitmap bgBitmap = null;
        if (StringUtils.isNotEmpty(notificationInfo.getBigPicture())) {
            try {
                bgBitmap = Picasso.with (context).load (notificationInfo.getBigPicture()).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Stays null for a null or empty target link, so the helper gets no launch target.
        String launchTo = null;
        if (StringUtils.isNotEmpty(notificationInfo.getTargetLink())) {
            launchTo = notificationInfo.getTargetLink();
        }

        NotificationHelper.showFcmNotification(context, notificationInfo.getId(), title, body, iconBitmap, bgBitmap, launchTo, isData, SolveRioApp2.getNotificationIcon());
    }

    /**
     * Nothing is sent when the helper finds no device intent. On Android O and later the service
     * is started with startForegroundService, so the platform requires that service to call
     * startForeground soon after it starts.
     */
    private void sendWatchNotification(NotificationInfo.WatchNotiInfo notificationInfo) {
        Intent intentService = SamsungPermissionHelper.getInstance().getDeviceIntent(this);
        if (intentService == null) return;
        intentService.setAction("send_push");
        intentService.putExtra("KeyNotificationInfo", new Gson().toJson(notificationInfo));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Crashlytics.log(Log.VERBOSE, "sendWatchNotification", "startForegroundService");
            startForegroundService(intentService);
        }
        else {
            startService(intentService);
        }
    }

    /**
     * Gson maps the JSON fields onto the info class; malformed JSON throws and ends up in
     * exceptionLog through onMessageReceived.
     */
    private NotificationInfo.PhoneNotiInfo createPhoneNotiInfo(String dataJson) {
        return new Gson().fromJson(dataJson, NotificationInfo.PhoneNotiInfo.class);
    }

    private NotificationInfo.WatchNotiInfo createWatchNotiInfo(String dataJson) {
        return new Gson().fromJson (dataJson, NotificationInfo.WatchNotiInfo.class);
    }

    /**
     * Debug builds print the stack trace and release builds send it to Crashlytics; WmLogger gets
     * it in both cases. Any failure while logging is swallowed so it cannot escape from the
     * message callback.
     */
    private void exceptionLog(Exception ex) {
        try {
            if (MobileApp.debug) {
                ex.printStackTrace();
            }
            else {
                Crashlytics.logException(ex);
            }

            WmLogger.e(WmLogger.TAG.ETC, ex);
        }
        catch (Exception ex2) {

        }
    }
}
