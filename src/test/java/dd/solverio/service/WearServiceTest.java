package dd.solverio.service;

import static dd.solverio.service.WatchLink.await;
import static dd.solverio.service.WatchLink.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.DeviceSetup;
import dd.solverio.SolveRioApp2;
import dd.solverio.TestBackend;
import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.event.WearEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wearable.DataLayer;

/**
 * The phone's Wear link service as the app starts it, with the watch's listener service on the
 * watch side of the data layer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WearServiceTest {

    private final List<Object> events = new ArrayList<>();
    private ServiceController<WearService> phone;
    private ServiceController<SolveRioListenerService> watch;

    @Subscribe
    public void on(WearEvent.ConnectedEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(WearEvent.NeedRemoteInstall e) {
        events.add(e);
    }

    @Before
    public void pair() {
        WatchSettings.setWearDevice(WatchDevice.Device.Moto);
        SolveRioApp2.getEventBus().register(this);
    }

    @After
    public void unpair() throws Exception {
        DeviceSetup.finishAppTasks();
        SolveRioApp2.getEventBus().unregister(this);
        if (phone != null) phone.destroy();
        if (watch != null) watch.destroy();
        DataLayer.turnOffWatch();
    }

    private SendMessageResultInfo.Status lastConnect() {
        WearEvent.ConnectedEvent last = null;
        for (Object e : events) {
            if (e instanceof WearEvent.ConnectedEvent) last = (WearEvent.ConnectedEvent) e;
        }
        return last == null ? null : last.getErrorMsg();
    }

    /** The watch's listener service, running and connected. */
    private void startWatchListener(Intent intent) throws Exception {
        watch = Robolectric.buildService(SolveRioListenerService.class, intent).create();
        GoogleApiClient client = ReflectionHelpers.getField(watch.get(), "client");
        await(() -> client.isConnected());
        watch.startCommand(0, 1);
    }

    /** "connect" finds the watch with the app and tells the app it is connected. */
    @Test
    public void connectsToAWatchWithTheApp() throws Exception {
        DataLayer.turnOnWatch(true);
        phone = WatchLink.startWearService(WatchLink.wearIntent("connect"));
        await(() -> lastConnect() == SendMessageResultInfo.Status.SUCCESS);
    }

    /**
     * The capability check: 3 when a watch has the app, 2 for a watch without it (the settings
     * offer the remote install), 1 with no watch; "connect" reports each as its status. The
     * welcome's check comes as the service starts, while its client is still connecting.
     */
    @Test
    public void capabilityStatusSaysWhetherTheWatchHasTheApp() throws Exception {
        DataLayer.turnOnWatch(false);
        phone = Robolectric.buildService(WearService.class, WatchLink.wearIntent("check_installed_on_wear")).create().startCommand(0, 1);
        await(() -> SolveRioApp2.getPreferences().getInt("NEED_WEAR_APP", -1) == 2);
        await(() -> events.stream().anyMatch(e -> e instanceof WearEvent.NeedRemoteInstall));
        phone.withIntent(WatchLink.wearIntent("connect")).startCommand(0, 2);
        await(() -> lastConnect() == SendMessageResultInfo.Status.NO_FIND_WATCHAPP);

        DataLayer.turnOffWatch();
        phone.withIntent(WatchLink.wearIntent("check_installed_on_wear")).startCommand(0, 3);
        await(() -> SolveRioApp2.getPreferences().getInt("NEED_WEAR_APP", -1) == 1);
        phone.withIntent(WatchLink.wearIntent("connect")).startCommand(0, 4);
        await(() -> lastConnect() == SendMessageResultInfo.Status.NO_FIND_DEVICE);

        DataLayer.turnOnWatch(true);
        phone.withIntent(WatchLink.wearIntent("check_installed_on_wear")).startCommand(0, 5);
        await(() -> SolveRioApp2.getPreferences().getInt("NEED_WEAR_APP", -1) == 3);
    }

    /** "wear_install" opens the app's store page on a watch that lacks the app. */
    @Test
    public void remoteInstallOpensTheStoreOnTheWatch() throws Exception {
        DataLayer.turnOnWatch(false);
        phone = WatchLink.startWearService(WatchLink.wearIntent("wear_install"));
        await(() -> context().getString(R.string.wear_install_request_success).equals(ShadowToast.getTextOfLatestToast()));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=dd.solverio"), store.getData());
    }

    /** The phone asks the connected watch for its details and reports them to the backend. */
    @Test
    public void watchInfoReachesTheBackend() throws Exception {
        DataLayer.turnOnWatch(true);
        startWatchListener(new Intent());
        int reports = TestBackend.start().received("v1/activity/watchDevice/upSert").size();
        phone = WatchLink.startWearService(WatchLink.wearIntent("connect"));
        await(() -> TestBackend.start().received("v1/activity/watchDevice/upSert").size() > reports);
        List<Map<String, String>> sent = TestBackend.start().received("v1/activity/watchDevice/upSert");
        assertEquals("android", sent.get(sent.size() - 1).get("watchOsType"));
    }

    /** A push for the watch, sent by the phone and shown there as notification 410. */
    private Notification pushShownOnTheWatch() throws Exception {
        DataLayer.turnOnWatch(true);
        startWatchListener(new Intent());
        String background = TestBackend.start().url() + "/files/notice_banner.png";
        phone = WatchLink.startWearService(WatchLink.wearIntent("send_push").putExtra("KeyNotificationInfo",
                "{\"id\":7,\"title\":\"New faces\",\"content\":\"Three new faces\",\"watchRoundBg\":\"" + background
                        + "\",\"watchRectBg\":\"" + background + "\",\"linkAndroid\":\"solverio://watchface?id=wf_pulse\"}"));
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        await(() -> shadowOf(notifications).getNotification(410) != null);
        return shadowOf(notifications).getNotification(410);
    }

    /** The watch system sends a notification's action: the host starts the service it names. */
    private void send(PendingIntent action) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        action.send();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SolveRioListenerService.class.getName(), context().getPackageManager().resolveService(sent, 0).serviceInfo.name);
        watch.withIntent(sent).startCommand(0, 2);
    }

    /**
     * A push for the watch is shown there with its background; dismissing it on the watch
     * clears the push notification on the phone.
     */
    @Test
    public void pushIsShownOnTheWatchAndItsDismissalClearsThePhone() throws Exception {
        Notification shown = pushShownOnTheWatch();
        assertEquals("New faces", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.extras.containsKey(Notification.EXTRA_PICTURE));

        send(shown.deleteIntent);
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        await(() -> shadowOf(notifications).getNotification(410) == null);
    }

    /** "View from phone" on the watch's notification opens the push's link on the phone. */
    @Test
    public void linkChosenOnTheWatchOpensOnThePhone() throws Exception {
        send(pushShownOnTheWatch().actions[0].actionIntent);
        await(() -> {
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return opened != null && Intent.ACTION_VIEW.equals(opened.getAction())
                    && Uri.parse("solverio://watchface?id=wf_pulse").equals(opened.getData());
        });
    }
}
