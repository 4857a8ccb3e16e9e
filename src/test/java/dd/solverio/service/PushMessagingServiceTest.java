/*
 * Feeds a data push to PushMessagingService on its own thread, as the messaging library does. It
 * then checks three results: the phone notification with its title and picture, the send_push
 * start of WearService carrying the watch part, and the receipt posted to v1/push/receive/create
 * with this device's token.
 */
package dd.solverio.service;

import static dd.solverio.service.WatchLink.await;
import static dd.solverio.service.WatchLink.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import dd.solverio.TestBackend;
import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;
import dd.solverio.common.notification.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes as the messaging service gets them (on the messaging library's worker thread). */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    /**
     * A data push is shown on the phone with its picture, its watch part goes to the paired
     * watch's service, and its receipt is reported.
     */
    @Test
    public void dataPushIsShownAndSentOnToTheWatch() throws Exception {
        // With a Moto device paired, the watch part is expected to reach WearService, which the
        // test asserts below.
        WatchSettings.setWearDevice(WatchDevice.Device.Moto);
        String picture = TestBackend.start().url() + "/files/notice_banner.png";
        // The backend's record builds up across tests, so the receipt count before the push marks
        // where this push's receipt will be.
        int receipts = TestBackend.start().received("v1/push/receive/create").size();
        // The "no" value 12 becomes the id of the watch notification, which is checked after the
        // push.
        RemoteMessage message = new RemoteMessage.Builder("solverio@fcm").addData("no", "12")
                .addData("phonePush", "{\"title\":\"New faces\",\"content\":\"Three new faces\",\"bigPicture\":\"" + picture
                        + "\",\"targetLink\":\"solverio://list?id=cat_sport\"}")
                .addData("watchfacePush", "{\"title\":\"New faces\",\"content\":\"On your watch\"}")
                .build();
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        // onMessageReceived runs off the main thread here; join makes sure it has returned before
        // anything is checked.
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        worker.join();

        // The phone shows the push under notification id 410.
        Notification shown = shadowOf(context().getSystemService(NotificationManager.class)).getNotification(410);
        assertEquals("New faces", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        Intent toWatch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WearService.class.getName(), toWatch.getComponent().getClassName());
        assertEquals("send_push", toWatch.getAction());
        assertEquals(12, new Gson().fromJson(toWatch.getStringExtra("KeyNotificationInfo"), NotificationInfo.WatchNotiInfo.class).getId());
        // The receipt is posted asynchronously, so the test waits for it; index receipts is then
        // the first call made after the push.
        await(() -> TestBackend.start().received("v1/push/receive/create").size() > receipts);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), TestBackend.start().received("v1/push/receive/create").get(receipts).get("pushToken"));
    }
}
