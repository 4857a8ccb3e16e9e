/*
 * Posts and cancels this app's notifications through NotificationManagerCompat. The
 * location-permission notice opens this app's system settings page and is shown at most once while
 * a preference flag stays set. Push notifications all use one fixed id, so each push replaces the
 * one before and cancel(Context) removes it. On the wearable path, taps and dismissals start
 * services through action strings built from the package name.
 */
package dd.solverio.common.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import dd.solverio.Cons;
import dd.solverio.common.util.WmLogger;

import org.apache.commons.lang3.StringUtils;

public class NotificationManager {

    /**
     * Extra name under which the wearable "View from phone" action carries the link.
     */
    public static final String KEY_NOTIFICATION_LINK = "key_notification_link";
    public static final String KEY_NOTIFICATION_ID = "key_notification_id";

    /**
     * Each kind of notification has its own id. Posting again with the same id replaces the shown
     * one rather than adding another.
     */
    private final static int NOTI_ID_WEATHER_FAILED = 407;
    private final static int NOTI_ID_NOTIFICATION = 410;
    private final static int NOTI_ID_LOCATION_PERMISSION = 406;
    private final static String PREF_PERMISSION_NOTI_SHOW = "pref_permssion_noti_showed";

    /**
     * Returns at once when the flag is already set. The flag is written only after notify, so if
     * anything throws before then, the notice can be shown again on a later call. iconForL is
     * decoded as the large-icon bitmap, and smallIconForN is the small-icon resource id.
     */
    public static void notificationLocationPermission(Context context, int smallIconForN, int iconForL) {
        if (Cons.getPref(context).getBoolean(PREF_PERMISSION_NOTI_SHOW, false)) return;

        // Launching App detail intent
        Intent detailIntent = new Intent();
        detailIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI with this app's package name selects this app's page in the
        // details settings screen.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        detailIntent.setData(uri);
        PendingIntent detailPendingIntent = PendingIntent.getActivity(context, 0, detailIntent, 0);

        // Build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconForL))
                .setSmallIcon(smallIconForN)
                .setContentTitle("The weather information request failed.")
                .setContentText("Please allow to access your location information.")
                .setContentIntent(detailPendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_LOW)
                .setVibrate(new long[]{0L});

        // Notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // The vibrate pattern {0} is only a zero-length wait with no vibrate segment, so the
        // notice does not vibrate.
        manager.notify(NOTI_ID_LOCATION_PERMISSION, notificationBuilder.build());

        // Store on showing.
        Cons.getPref(context).edit().putBoolean(PREF_PERMISSION_NOTI_SHOW, true).apply();
    }

    /**
     * Same as the full overload, with the wearable extras turned off.
     */
    public static void notificationPush(Context context, int PushId, String title, String message, Bitmap iconBitmap, Bitmap pictureBitmap, String openLink, boolean isLocalOnly, int smallIconForN) {
        notificationPush(context, PushId, title, message, iconBitmap, pictureBitmap, openLink, isLocalOnly, smallIconForN, false);
    }

    public static void notificationPush(Context context, int PushId, String title, String message, Bitmap iconBitmap, Bitmap pictureBitmap, String openLink, boolean isLocalOnly, int smallIconForN, boolean isNotificationOnWear) {
        WmLogger.i(WmLogger.TAG.UI, "[NM] notificationFromFCM : " + title + " / " + pictureBitmap);
        // The vibrate pattern alternates wait and vibrate times in ms: wait 0, vibrate 300, wait
        // 100, vibrate 70, wait 50, vibrate 60.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconForN)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_LOW)
                .setLocalOnly(isLocalOnly)
                .setVibrate(new long[]{0L, 300L, 100L, 70L, 50L, 60L});

        if (isNotificationOnWear) {
            notificationBuilder.extend(new NotificationCompat.WearableExtender().setHintShowBackgroundOnly(true));

            Intent intentDismiss = new Intent(context.getPackageName() + ".action.dissmiss");
            // The dismiss and launch intents use different actions, so they get separate
            // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of a matching one that
            // already exists, so the newest link wins.
            PendingIntent dismissPenddingIntent = PendingIntent.getService(context, 0, intentDismiss, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDeleteIntent(dismissPenddingIntent);
        }

        // StringUtils.isNotEmpty is false for both null and "", so the builder leaves a missing
        // title or message unset.
        if (StringUtils.isNotEmpty(title))
            notificationBuilder.setContentTitle(title);
        if (StringUtils.isNotEmpty(message))
            notificationBuilder.setContentText(message);
        if (iconBitmap != null)
            notificationBuilder.setLargeIcon(iconBitmap);

        // On a wearable, the link becomes an action button that hands it to a service. Otherwise,
        // tapping the notification opens it with ACTION_VIEW in a new task.
        if (StringUtils.isNotEmpty(openLink)) {
            if (isNotificationOnWear) {
                String customActionName = context.getPackageName() + ".action.launchToPhone";
                Intent viewAppIntenton = new Intent(customActionName);
                viewAppIntenton.putExtra(KEY_NOTIFICATION_LINK, openLink);
                PendingIntent viewAppPendingIntent = PendingIntent.getService(context, 0, viewAppIntenton, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action launchToPhone = new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_view, "View from phone", viewAppPendingIntent).build();
                notificationBuilder.addAction(launchToPhone);
            } else {
                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openLink));
                openLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent openLinkPendingIntent = PendingIntent.getActivity(context, 0, openLinkIntent, 0);
                notificationBuilder.setContentIntent(openLinkPendingIntent);
            }
        }

        Notification customNotification = null;
        // With a picture, the notification is built from the BigPictureStyle, which wraps the same
        // builder. The title is reused as the expanded title.
        if (pictureBitmap != null) {
            NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle(notificationBuilder);
            notificationStyle.bigPicture(pictureBitmap);
            notificationStyle.setBigContentTitle(title);
            customNotification = notificationStyle.build();
        }

        if (customNotification == null)
            customNotification = notificationBuilder.build();

        if (customNotification != null) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // The fixed id means only the newest push is ever shown.
            manager.notify(NOTI_ID_NOTIFICATION, customNotification);
        }
    }

    public static void cancel(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(NOTI_ID_NOTIFICATION);
    }

    /**
     * Cancels any id, for example 406 for the location-permission notice.
     */
    public static void cancel(Context context, int id) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(id);
    }


}
