/*
 * Builds a one-event DataEventBuffer from a PutDataMapRequest, the same data item shape that Play
 * services hands a wearable listener. It gives that buffer to SolveRioListenerService. The push
 * put on the send-push path must then show a notification with its title and text, a first action
 * whose intent carries the launchToPhone action and the link, and a delete intent with the dismiss
 * action.
 */
package dd.solverio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.PutDataMapRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dd.solverio.common.util.MessageKey;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SolveRioListenerServiceTest {

    /** A data item the phone put, as Play services hands it to the listener. */
    private static DataEventBuffer changed(PutDataMapRequest request) {
        // The item carries the request's serialized DataMap bytes and its URI, which is what the
        // listener decodes and routes on.
        final byte[] data = request.asPutDataRequest().getData();
        final Uri uri = request.getUri();
        final DataItem item = new DataItem() {
            public Uri getUri() { return uri; }
            public byte[] getData() { return data; }
            // The push has no assets, so an empty map is enough.
            public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
            // The item is fixed once built; setData ignores its input and freeze returns the same
            // object.
            public DataItem setData(byte[] bytes) { return this; }
            public DataItem freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        final DataEvent event = new DataEvent() {
            // TYPE_CHANGED is the event type for a data item that was put, as opposed to one that
            // was deleted.
            public int getType() { return TYPE_CHANGED; }
            public DataItem getDataItem() { return item; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        // The buffer wraps exactly one event, so the listener sees this one push and nothing else.
        return new DataEventBuffer(Collections.singletonList(event));
    }

    @Test
    public void pushFromThePhoneIsShownWithItsViewFromPhoneAction() {
        SolveRioListenerService service = Robolectric.buildService(SolveRioListenerService.class).create().get();
        // The request's path comes from MSG_REQUEST_SEND_PUSH, and this path is what marks the
        // item as a push.
        PutDataMapRequest push = PutDataMapRequest.create(MessageKey.MSG_REQUEST_SEND_PUSH.getPath());
        push.getDataMap().putInt("id", 1001);
        push.getDataMap().putString("title", "New faces");
        push.getDataMap().putString("content", "Three new sport faces");
        push.getDataMap().putString("targetLink", "solverio://watchface/wf_pulse");

        // Called directly on the test thread, so the notification is expected to be posted by the
        // time the call returns.
        service.onDataChanged(changed(push));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // 410 is the same notification id the phone uses for its own pushes.
        Notification shown = shadowOf(manager).getNotification(410);
        assertEquals("New faces", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Three new sport faces", shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent inside the first action's PendingIntent carries the link under
        // key_notification_link.
        Intent view = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals("dd.solverio.action.launchToPhone", view.getAction());
        assertEquals("solverio://watchface/wf_pulse", view.getStringExtra("key_notification_link"));
        assertEquals("dd.solverio.action.dissmiss", shadowOf(shown.deleteIntent).getSavedIntent().getAction());
    }
}
