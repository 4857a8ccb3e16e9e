/*
 * Turns an incoming Parse push into a system notification. parseExtras flattens the JSON payload
 * into a string map, and buildNotification fills a builder from its title, alert, count and uri
 * keys. The notification is then shown at once, or, when an icon URL is given, the builder is
 * handed to an IconTarget while Picasso loads the image.
 */
package dd.solverio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.parse.ParsePushBroadcastReceiver;
import com.squareup.picasso.Picasso;

import dd.solverio.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PushReceiver extends ParsePushBroadcastReceiver {
    @Override
    protected void onPushReceive(final Context context, final Intent intent) {
        Map<String, String> data = parseExtras(intent);
        // Pushes with no title produce no notification, and that includes any push whose payload
        // failed to parse.
        if (!TextUtils.isEmpty(data.get("title"))) {
            Notification.Builder builder = buildNotification(context, data);

            String icon = data.get("icon");
            String parentId = data.get("parentId");

            if (!TextUtils.isEmpty(parentId)) {
            }

            if (TextUtils.isEmpty(icon)) {
                showNotification(context, builder);
            } else {
                // Picasso loads asynchronously, so showing the notification is left to the target,
                // which receives the builder and context.
                Picasso.with(context).load(icon).into(new IconTarget(this, builder, context));
            }
        }
    }

    private void showNotification(final Context context, Notification.Builder builder) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 makes each new notification replace the previous one.
        notificationManager.notify(0, builder.build());

    }

    private Notification.Builder buildNotification(Context context, Map<String, String> data) {
        return new Notification.Builder(context)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("alert"))
                .setAutoCancel(true)
                .setNumber(parseCount(data.get("count")))
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker(data.get("alert"))
                .setContentIntent(createContentIntent(context, data));
    }

    /**
     * Missing, blank or non-numeric counts give 0, while " 5 " is trimmed and read as 5.
     */
    private int parseCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return 0;
        }
        try {
            return Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private PendingIntent createContentIntent(Context context, Map<String, String> data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String uri = data.get("uri");
        if (!TextUtils.isEmpty(uri)) {
            intent.setData(Uri.parse(uri));
        }

        // The activity is launched from the notification rather than from an activity, and that
        // needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private Map<String, String> parseExtras(Intent intent) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("com.parse.Data", intent.getExtras().getString("com.parse.Data"));
            map.put("com.parse.Channel", intent.getExtras().getString("com.parse.Channel"));

            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            Iterator<String> itr = json.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                // getString turns non-string values into text, so "count": 3 becomes "3", which
                // parseCount reads back as a number.
                String val = json.getString(key);
                map.put(key, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return map;
        }
        return map;
    }
}
