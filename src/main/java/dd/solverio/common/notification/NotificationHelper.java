/*
 * Posts and clears Android system notifications: a one-time prompt that opens the app's settings
 * page so the user can grant location access, and push-message notifications with an optional
 * title, text, large icon, big picture and link. Both paths register the same low-importance
 * channel on Android 8.0 and later before posting. The prompt uses id 406 and records in the
 * device preferences that it was shown. Every push notification uses id 410, so each new one
 * replaces the one before, and cancelFcmNotification removes whichever is showing.
 */
package dd.solverio.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import dd.solverio.common.AppResources;
import dd.solverio.common.DeviceIds;
import dd.solverio.common.util.WmLogger;

import org.apache.commons.lang3.StringUtils;

public class NotificationHelper {

    public static void showPermissionNotification(final Context context, final int smallIconId, final int largeIcon){
        // The flag is written only at the end, after notify, so if an earlier step throws the
        // prompt is not marked as shown and can appear on a later call.
        if(DeviceIds.getPreferences(context).getBoolean("pref_permssion_noti_showed", false)){
            //권한 요청용 알람은 한번만 노출시킨다.
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI holding this app's own package name makes the details-settings screen
        // open for this app rather than a generic list.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        String channelId = "watch_master_Notice";
        // Channels exist only from API 26; creating a channel whose id already exists updates it
        // instead of adding a second one, so calling this on every post is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            channelManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(AppResources.StringRes.noti_service_type_alarm), NotificationManager.IMPORTANCE_LOW));
        }

        // Priority and vibration matter only before API 26, where there is no channel; the
        // one-element pattern {0} means a 0 ms delay and no vibration pulses at all.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                        .setSmallIcon(smallIconId)
                        .setContentTitle("The weather information request failed.")
                        .setContentText("Please allow to access your location information.")
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setPriority(Notification.PRIORITY_LOW)
                        .setVibrate(new long[]{0L})
                ;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 406 means a repeated post replaces the earlier prompt instead of stacking
        // beside it.
        notificationManager.notify(406, notificationBuilder.build());
        DeviceIds.getPreferences(context).edit().putBoolean("pref_permssion_noti_showed", true).apply();
    }

    /**
     * Phone-side shortcut that passes onWearDevice as false, so a deeplink becomes the tap action
     * instead of a "View from phone" button.
     */
    public static void showFcmNotification(final Context context, final int notiId,
                                           final String title, final String message,
                                           final Bitmap iconBmp,
                                           final Bitmap imageBmp, final String deeplink,
                                           boolean onlyAlertAtOnce, int smallIconId) {
        showFcmNotificationExtended(context, notiId, title, message, iconBmp, imageBmp, deeplink, onlyAlertAtOnce, smallIconId, false);
    }

    /**
     * Sets each optional field only when its value is present, then posts under id 410. Any
     * exception, from channel setup to notify, is caught and printed only when DeviceIds.enabled
     * is true, so otherwise a failed post gives no sign.
     */
    public static void showFcmNotificationExtended(final Context context, final int notiId,
                                                   final String title, final String message,
                                                   final Bitmap iconBmp,
                                                   final Bitmap imageBmp, final String deeplink,
                                                   boolean onlyAlertAtOnce, int smallIconId,
                                                   boolean onWearDevice) {
        WmLogger.i(WmLogger.TAG.UI, "[NM] notificationFromFCM : " + title+" / "+imageBmp);
        try {
            NotificationCompat.Builder notificationBuilder = null;
            android.app.NotificationManager mNotificationManager = null;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = "watch_master_Notice";
                String channelName = context.getString(AppResources.StringRes.noti_service_type_alarm);
                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel notiChannel = new NotificationChannel(channelId, channelName, importance);
                mNotificationManager.createNotificationChannel(notiChannel);
                notificationBuilder = new NotificationCompat.Builder(context, notiChannel.getId());
                notificationBuilder.setSmallIcon(smallIconId);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                // The onlyAlertAtOnce flag is passed to setLocalOnly, so when true the
                // notification stays on this device and is not bridged to paired devices.
                notificationBuilder.setLocalOnly(onlyAlertAtOnce);

                // Timings are in milliseconds and start with a delay: wait 0, vibrate 300, pause
                // 100, vibrate 70, pause 50, vibrate 60.
                long[] mVibratePattern = new long[]{0, 300, 100, 70, 50, 60};
                notificationBuilder.setVibrate(mVibratePattern);
            } else {
                // Without a channel, PRIORITY_LOW stands in for the channel's IMPORTANCE_LOW used
                // on newer devices.
                notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setSmallIcon(smallIconId);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                notificationBuilder.setLocalOnly(onlyAlertAtOnce);
                notificationBuilder.setPriority(Notification.PRIORITY_LOW);

                long[] mVibratePattern = new long[]{0, 300, 100, 70, 50, 60};
                notificationBuilder.setVibrate(mVibratePattern);
            }

            //온워치 기기일 경우, 백그라운드에서만 동작한다.
            if(onWearDevice) {
                // On a watch, dismissal fires the package's ".action.dissmiss" action at a service
                // in this package; the action string must match the service's intent filter
                // exactly as written.
                notificationBuilder.extend(new NotificationCompat.WearableExtender().setHintShowBackgroundOnly(true));
                Intent dismissIntent = new Intent(context.getPackageName() + ".action.dissmiss").setPackage(context.getPackageName());
                // Request code 0 with FLAG_UPDATE_CURRENT means every such PendingIntent shares
                // one slot, so the newest one replaces the intent held by the last.
                PendingIntent pi = PendingIntent.getService(context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setDeleteIntent(pi);
            }

            if (StringUtils.isNotEmpty(title)) {
                notificationBuilder.setContentTitle(title);
            }
            if (StringUtils.isNotEmpty(message)) {
                notificationBuilder.setContentText(message);
            }
            if (iconBmp != null) {
                notificationBuilder.setLargeIcon(iconBmp);
            }

            if (StringUtils.isNotEmpty(deeplink)) {
                if(onWearDevice) {
                    // On a watch the link is not opened locally: a button sends it in the
                    // "key_notification_link" extra to a service in this package. Request code 0
                    // and the same action would otherwise reuse the old PendingIntent, so
                    // FLAG_UPDATE_CURRENT makes the newest link replace the previous one.
                    String sdcardPath = context.getPackageName()+ ".action.launchToPhone";
                    Intent postFileIntent = new Intent(sdcardPath).setPackage(context.getPackageName());
                    postFileIntent.putExtra("key_notification_link", deeplink);
                    PendingIntent viewPendingIntent = PendingIntent.getService(context, 0, postFileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.addAction(new NotificationCompat.Action.Builder(
                            android.R.drawable.ic_menu_view, "View from phone", viewPendingIntent).build());
                } else {
                    // NEW_TASK is needed because the activity is started from a notification,
                    // outside any existing task.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);
                    notificationBuilder.setContentIntent(viewPendingIntent);
                }
            }

            Notification notificationFcm = null;
            if(imageBmp != null){
                // The style wraps the same builder, so build() here returns the builder's
                // notification with the expanded picture added.
                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle(notificationBuilder);
                bigPicStyle.bigPicture(imageBmp);
                bigPicStyle.setBigContentTitle(title);

                notificationFcm = bigPicStyle.build();
            }

            // With no big picture the plain builder output is used.
            if(notificationFcm == null){
                notificationFcm = notificationBuilder.build();
            }

            if (notificationFcm != null) {
                // On API 26 and later the manager fetched during channel setup is reused;
                // otherwise the compat manager posts under the same id 410.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && mNotificationManager != null) {
                    mNotificationManager.notify(410, notificationFcm);
                } else {
                    NotificationManagerCompat.from(context).notify(410, notificationFcm);
                }
            }

        } catch (Exception e) {
            if(DeviceIds.enabled) {
                e.printStackTrace();
            }
        }
    }

    public static void cancelFcmNotification(final Context context){
        // Only id 410 is cancelled; the location prompt posted under 406 is left in place.
        NotificationManagerCompat.from(context).cancel(410);
    }
}
