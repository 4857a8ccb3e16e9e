/*
 * Starts TizenService with a Samsung watch set as the paired device. A "connect" start must post a
 * ConnectedEvent on the app's Otto bus reporting NO_FIND_DEVICE. A launchToPhone start must open
 * the link in its extra through an ACTION_VIEW activity. The test subscribes to the bus in @Before
 * and unsubscribes and destroys the service in @After.
 */
package dd.solverio.service;

import static dd.solverio.service.WatchLink.await;
import static dd.solverio.service.WatchLink.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.squareup.otto.Subscribe;

import dd.solverio.SolveRioApp2;
import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.event.WearEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The Samsung (Tizen) companion service as the app starts it; no Samsung watch is found here. */
@RunWith(RobolectricTestRunner.class)
public class TizenServiceTest {

    /**
     * ConnectedEvents posted on the bus are collected here; the test reads the first one once any
     * has arrived.
     */
    private final List<WearEvent.ConnectedEvent> events = new ArrayList<>();
    private ServiceController<TizenService> service;

    @Subscribe
    public void on(WearEvent.ConnectedEvent e) {
        events.add(e);
    }

    @Before
    public void pairASamsungWatch() {
        // GearS3 makes the app treat the paired watch as a Samsung one.
        WatchSettings.setWearDevice(WatchDevice.Device.GearS3);
        SolveRioApp2.getEventBus().register(this);
    }

    @After
    public void unpair() {
        SolveRioApp2.getEventBus().unregister(this);
        service.destroy();
    }

    /** "connect" searches for the watch's peer and tells the app that no watch was found. */
    @Test
    public void connectFindsNoSamsungWatch() throws Exception {
        // startCommand(0, 1) sends the "connect" intent with no flags and start id 1.
        service = Robolectric.buildService(TizenService.class, new Intent(context(), TizenService.class).setAction("connect"))
                .create().startCommand(0, 1);
        // The result arrives asynchronously, after the search for the watch's peer has finished.
        await(() -> !events.isEmpty());
        WearEvent.ConnectedEvent result = events.get(0);
        assertFalse(result.isConnect());
        assertEquals(SendMessageResultInfo.Status.NO_FIND_DEVICE, result.getErrorMsg());
    }

    /** For Samsung watches: the rich notification's "View from Phone" opens its link. */
    @Test
    public void viewFromPhoneOpensTheLink() throws Exception {
        // The action string and the KeyNotificationLaunchUri extra are given exactly as the
        // service reads them.
        service = Robolectric.buildService(TizenService.class, new Intent(context(), TizenService.class)
                .setAction("dd.wacthcmaster.action.launchToPhone").putExtra("KeyNotificationLaunchUri", "solverio://designer?id=ds_mina"))
                .create().startCommand(0, 1);
        // The VIEW activity has already been started when startCommand returns, so no wait is
        // needed.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("solverio://designer?id=ds_mina"), opened.getData());
    }
}
