package dd.solverio.service;

import static dd.solverio.service.WatchLink.await;
import static dd.solverio.service.WatchLink.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import dd.solverio.DeviceSetup;
import dd.solverio.SolveRioApp2;
import dd.solverio.TestBackend;
import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.common.util.SendMessageTask;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.wear.RequestMessageTask;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.common.weather.WeatherInfo;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.WearEvent;
import dd.solverio.start.WatchHost;
import dd.solverio.ui.activity.MainActivity;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import wearable.DataLayer;

/**
 * The watch commands that WatchCommandHandler carries for the phone's Wear service, with the watch
 * face running on the watch side of the data layer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchCommandHandlerTest {

    private final List<Object> events = new ArrayList<>();
    private ServiceController<WearService> phone;
    private CommonWatchFaceService.Engine watch;

    @Subscribe
    public void on(WearEvent.ConnectedEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(WearEvent.ChangeAppliedWatchface e) {
        events.add(e);
    }

    @Before
    public void pairAWatchWithTheApp() throws Exception {
        // Another test clears the weather API setting that points at the backend stand-in.
        System.setProperty("solverio.weather.url", TestBackend.start().url());
        WatchSettings.setWearDevice(WatchDevice.Device.Moto);
        SolveRioApp2.getEventBus().register(this);
        DataLayer.turnOnWatch(true);
        WatchLink.loadData();
    }

    @After
    public void unpair() throws Exception {
        DeviceSetup.finishAppTasks();
        SolveRioApp2.getEventBus().unregister(this);
        if (phone != null) phone.destroy();
        if (watch != null) watch.onDestroy();
        DataLayer.turnOffWatch();
    }

    private boolean has(Class<?> type) {
        for (Object e : events) {
            if (type.isInstance(e)) return true;
        }
        return false;
    }

    /**
     * The detail page's apply of a free face starts the phone's service, which sends
     * it; the watch, which lacks it, asks for the file, stores and shows it, and reports back; the
     * phone records the face, sends the preview and counts the apply and the transfer.
     */
    @Test
    public void freeFaceIsSentToTheWatchAndApplied() throws Exception {
        // The face file as the detail page downloads it to the phone.
        Files.copy(new File("stubs/backend/data/files/pulse_runner.ldw").toPath(),
                new File(context().getFilesDir(), "pulse_runner;pulse_runner.ldw").toPath(), StandardCopyOption.REPLACE_EXISTING);
        File onWatch = new File(WidgetFileUtil.getCurrentDir(context()), "pulse_runner;pulse_runner.ldw");
        FileUtils.deleteDirectory(onWatch);
        watch = WatchLink.startWatchFace();
        int stats = TestBackend.start().received("v1/stats/createStat").size();

        Realm realm = Realm.getDefaultInstance();
        SolveRioApp2.applyWatchFace(Robolectric.buildActivity(Activity.class).setup().get(),
                realm.where(WatchFaceRealmObject.class).equalTo("projectName", "pulse_runner").findFirst(), 1);
        realm.close();
        phone = WatchLink.startWearService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        await(() -> new File(onWatch, "preview.webp").exists());
        assertEquals("Pulse Runner", watch.getWidgetData().getTitle());
        assertTrue(new File(onWatch, "data.json").exists());
        assertEquals("pulse_runner", WatchSettings.getCurrentFaceProjectName());
        assertTrue(has(WearEvent.ChangeAppliedWatchface.class));
        await(() -> {
            List<Map<String, String>> sent = TestBackend.start().received("v1/stats/createStat");
            List<String> actions = new ArrayList<>();
            for (Map<String, String> stat : sent.subList(stats, sent.size())) {
                actions.add(stat.get("action") + " " + stat.get("itemName"));
            }
            return actions.contains("watch_apply pulse_runner") && actions.contains("watch_send pulse_runner");
        });
    }

    /** The subscription check: a paid face on an unpaid account is not sent; the app asks for Pro. */
    @Test
    public void paidFaceOfAnUnpaidAccountRequiresSubscription() throws Exception {
        phone = WatchLink.startWearService(WatchLink.wearIntent("send")
                .putExtra("fileName", "neon_digits.ldw").putExtra("projectName", "neon_digits"));
        await(() -> {
            for (Object e : events) {
                if (e instanceof WearEvent.ConnectedEvent && ((WearEvent.ConnectedEvent) e).getErrorMsg() == SendMessageResultInfo.Status.REQUIRE_SUBSCRIBED) {
                    return "neon_digits".equals(((WearEvent.ConnectedEvent) e).getProjectName());
                }
            }
            return false;
        });
        assertFalse(has(WearEvent.ChangeAppliedWatchface.class));
    }

    /** The phone's customization reaches the watch's face; the watch's comes back to the phone. */
    @Test
    public void customizationSyncsBothWays() throws Exception {
        watch = WatchLink.startWatchFace();
        String title = watch.getWidgetData().getTitle();
        Custom custom = new Gson().fromJson(new Custom(title).getJson(), Custom.class);
        for (Custom group : watch.getWidgetData().customs) {
            custom.getChildList().add(new Gson().fromJson(new Gson().toJson(group), Custom.class));
        }
        custom.getChild("color").setValue("bronze");
        phone = WatchLink.startWearService(WatchLink.wearIntent("configure")
                .putExtra("projectName", "ivory_classic").putExtra("configure", custom.getJson()));
        await(() -> "bronze".equals(value(watch.getWidgetData().customs, "color")));

        custom.getChild("color").setValue("navy");
        SendMsg fromWatch = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
        fromWatch.put("configure", custom.getJson());
        new SendMessageTask(context(), watch.getClient()).execute(fromWatch);
        // The phone keeps it with the app's context (AppContextHolder: the process's first).
        await(() -> {
            Custom saved = Custom.getCustomizationData(AppContextHolder.getContext(), title);
            return saved != null && "navy".equals(saved.getChild("color").getValue());
        });
    }

    private static String value(List<Custom> groups, String key) {
        for (Custom group : groups) {
            if (key.equals(group.getKey())) return group.getValue();
        }
        return null;
    }

    /**
     * With the unit switch: the phone's weather for the location the fused provider knows, from
     * the weather API stand-in, reaches the watch in Celsius, then in Fahrenheit; the forecast too.
     */
    @Test
    public void weatherReachesTheWatchInBothUnits() throws Exception {
        locate(37.57, 126.98);
        WatchSettings.setWeatherSystem(true);
        watch = WatchLink.startWatchFace();
        InstantData.getInstance().setWeatherCurrent(null);
        InstantData.getInstance().setWeatherForecast(null);
        phone = WatchLink.startWearService(WatchLink.wearIntent("weather"));
        await(() -> InstantData.getInstance().weatherCurrent != null);
        WeatherInfo celsius = InstantData.getInstance().weatherCurrent;
        assertTrue(celsius.isCelsius());

        WatchSettings.setWeatherSystem(false);
        phone.withIntent(WatchLink.wearIntent("weather")).startCommand(0, 2);
        await(() -> !InstantData.getInstance().weatherCurrent.isCelsius());
        assertEquals(celsius.getTemp() * 9 / 5.0 + 32, InstantData.getInstance().weatherCurrent.getTemp(), 2.5);

        phone.withIntent(WatchLink.wearIntent("forecast_weather")).startCommand(0, 3);
        await(() -> InstantData.getInstance().weatherForecast != null);
        assertFalse(InstantData.getInstance().weatherForecast.isEmpty());
        WatchSettings.setWeatherSystem(true);
    }

    /** The weather retry: with no location known the request fails, and is made again 5 s later. */
    @Test
    public void weatherIsRequestedAgainAfterAFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationServices.getFusedLocationProviderClient(context()).setMockMode(false);
        watch = WatchLink.startWatchFace();
        InstantData.getInstance().setWeatherCurrent(null);
        phone = WatchLink.startWearService(WatchLink.wearIntent("weather"));
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(InstantData.getInstance().weatherCurrent);

        locate(-33.87, 151.21);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        await(() -> InstantData.getInstance().weatherCurrent != null);
    }

    private static void locate(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        FusedLocationProviderClient fused = LocationServices.getFusedLocationProviderClient(context());
        fused.setMockMode(true);
        fused.setMockLocation(location);
    }

    /** The watch asks for the phone's battery and shows it. */
    @Test
    public void phoneBatteryReachesTheWatch() throws Exception {
        watch = WatchLink.startWatchFace();
        phone = WatchLink.startWearService(WatchLink.wearIntent("connect"));
        WatchLink.battery(45);
        InstantData.getInstance().globalBatteryPhone = 0;
        new RequestMessageTask(context(), watch.getClient(), MessageKey.MSG_REQUEST_PHONE_BATTERY, 60000, "Ivory Classic").sendTask(true);
        await(() -> InstantData.getInstance().globalBatteryPhone == 45);
    }

    /**
     * A new watch's face asks for its setup as it first shows, while its client is still
     * connecting, and gets the last face applied again; with none applied yet the phone opens the
     * app instead.
     */
    @Test
    public void setupRequestReplaysTheLastApply() throws Exception {
        WatchLink.placeOnWatch("ivory_classic");
        phone = WatchLink.startWearService(WatchLink.wearIntent("connect"));
        WatchSettings.setMsgApply(WatchHost.applyMessage("ivory_classic").getJson());
        WatchHost.startFace();
        watch = CommonWatchFaceService.getEngine();
        await(() -> "Ivory Classic".equals(watch.getWidgetData().getTitle()));

        WatchSettings.setMsgApply(null);
        new SendMessageTask(context(), watch.getClient()).execute(new SendMsg(MessageKey.MSG_REQUEST_SETUP));
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && MainActivity.class.getName().equals(started.getComponent().getClassName());
        });
    }

    /** A face chosen on the watch is recorded on the phone, whose lists refresh. */
    @Test
    public void faceChosenOnTheWatchIsRecorded() throws Exception {
        watch = WatchLink.startWatchFace();
        phone = WatchLink.startWearService(WatchLink.wearIntent("connect"));
        WatchSettings.setCurrentFaceProjectName(context(), "pulse_runner");
        events.clear();
        SendMsg chosen = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
        chosen.put("projectName", "ivory_classic");
        new SendMessageTask(context(), watch.getClient()).execute(chosen);
        await(() -> has(WearEvent.ChangeAppliedWatchface.class));
        assertEquals("ivory_classic", WatchSettings.getCurrentFaceProjectName());
    }
}
