/*
 * Drives the watch-face service under Robolectric from a fresh start through receiving and
 * applying faces, restarts, ambient mode, taps, sensors, permissions and phone messages, checking
 * the drawn face and the saved state after each step. Each test starts from the service and engine
 * that setUp creates through WatchHost, and most then act on that engine directly. Some tests call
 * WatchHost.startFace again and read the new engine from CommonWatchFaceService.getEngine, because
 * the chosen face is only reloaded from preferences and files on a start. Frames are compared
 * pixel by pixel to tell the bundled face from the applied one.
 */
package dd.solverio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import dd.solverio.Cons;
import dd.solverio.DeviceSetup;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.common.wear.FaceManager;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.start.WatchHost;
import dd.solverio.ui.MenuActivity;
import dd.solverio.ui.PermissionActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceServiceTest {

    /** The face's messages to the phone are done before the test ends. */
    @After
    public void finishTasks() throws Exception {
        DeviceSetup.finishAppTasks();
    }
    /**
     * The service from the most recent start in setUp; tests that restart the face do not replace
     * it.
     */
    private WatchFaceService service;
    /**
     * Taken from the static getEngine right after the start, so it is the engine of that start;
     * after a later start the test reads getEngine again instead of this field.
     */
    private CommonWatchFaceService.Engine engine;

    @Before
    public void setUp() {
        service = WatchHost.startFace();
        engine = CommonWatchFaceService.getEngine();
    }

    /**
     * The face only changes after both steps run in order: first its files are received into a
     * directory, then the apply message names it. Returns that directory so tests can read its
     * assets or delete it.
     */
    private File applyIvory() throws Exception {
        File dir = WatchHost.receiveFace(service, "ivory_classic");
        new FaceManager(service, engine.getClient()).onMessageReceived(WatchHost.applyMessage("ivory_classic"));
        return dir;
    }

    @Test
    public void newWatchDrawsItsBundledFaceThenTheOneThePhoneApplies() throws Exception {
        assertEquals("Pulse Runner", engine.getWidgetData().getTitle());
        Bitmap bundled = WatchHost.frame(engine);

        File dir = applyIvory();

        assertEquals("Ivory Classic", engine.getWidgetData().getTitle());
        // The saved choice names the face's directory, in the form projectName;projectName.ldw,
        // which is what a restart reads back.
        assertEquals("ivory_classic;ivory_classic.ldw", Cons.getPref(service).getString("current_watchface", ""));
        int background = BitmapFactory.decodeFile(new File(dir, "bg.png").getPath()).getPixel(0, 0);
        Bitmap ivory = WatchHost.frame(engine);
        // The corner pixel of the applied frame must equal the first pixel of the face's bg.png,
        // which shows the new background is really drawn and not only the title changed.
        assertEquals(background, ivory.getPixel(5, 5));
        assertNotEquals(bundled.getPixel(5, 5), ivory.getPixel(5, 5));
    }

    @Test
    public void restartDrawsTheChosenFaceAndFallsBackToTheBundledOneWhenItIsGone() throws Exception {
        File dir = applyIvory();

        // A restart reads the saved choice, so the applied face survives it.
        WatchHost.startFace();
        assertEquals("Ivory Classic", CommonWatchFaceService.getEngine().getWidgetData().getTitle());

        // With its directory deleted the saved choice can no longer be loaded, and the next start
        // must fall back to the bundled face.
        FileUtils.deleteDirectory(dir);
        WatchHost.startFace();
        assertEquals("Pulse Runner", CommonWatchFaceService.getEngine().getWidgetData().getTitle());
    }

    /** A received face whose data.json does not parse leaves the bundled face drawn, on every start. */
    @Test
    public void faceWhoseDataDoesNotParseLeavesTheBundledFace() throws Exception {
        File dir = WatchHost.receiveFace(service, "neon_digits");
        // Cuts the JSON off in the middle of a string, so it cannot be parsed.
        FileUtils.writeStringToFile(new File(dir, "data.json"), "{\"title\": \"Neon", "UTF-8");
        new FaceManager(service, engine.getClient()).onMessageReceived(WatchHost.applyMessage("neon_digits"));
        assertEquals("Pulse Runner", engine.getWidgetData().getTitle());

        WatchHost.startFace();
        assertEquals("Pulse Runner", CommonWatchFaceService.getEngine().getWidgetData().getTitle());
    }

    /** The bundled face reads the heart rate; without the permission its screen asks for it. */
    @Test
    public void heartRateFaceAsksForTheSensorPermission() {
        Intent asked = shadowOf(service).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        // The permission screen is started from a service, which has no task of its own, so the
        // intent needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        assertEquals(Manifest.permission.BODY_SENSORS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.BODY_SENSORS);
        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSION,
                new String[]{Manifest.permission.BODY_SENSORS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        // Clears earlier starts so that a null afterwards shows that the restart with the
        // permission granted did not ask again.
        shadowOf(service).clearNextStartedActivities();
        WatchHost.startFace();
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    /** The bundled face counts steps and samples the heart rate; once it is gone no sensor listens. */
    @Test
    public void destroyedFaceLeavesNoSensorListening() {
        ShadowSensorManager sensors = shadowOf((SensorManager) service.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE));
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.BODY_SENSORS);
        WatchHost.startFace();
        // One listener for the step counter and one for the heart rate; both sensors must exist
        // and the permission must be granted before the start for both to register.
        assertEquals(2, sensors.getListeners().size());

        CommonWatchFaceService.getEngine().onDestroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void ambientDrawsOnlyTheAmbientObjects() throws Exception {
        applyIvory();
        Bitmap interactive = WatchHost.frame(engine);

        WatchHost.setAmbient(engine, true);
        Bitmap ambient = WatchHost.frame(engine);

        // The background is a "normal" object; the date window has no status, so ambient too.
        assertEquals(0xFF, Color.alpha(interactive.getPixel(5, 5)));
        // Alpha 0 in ambient means the background was not drawn at all, not drawn dimmed.
        assertEquals(0, Color.alpha(ambient.getPixel(5, 5)));
        assertEquals(interactive.getPixel(256, 167), ambient.getPixel(256, 167));

        WatchHost.setAmbient(engine, false);
        // Leaving ambient must bring the background back.
        assertEquals(interactive.getPixel(5, 5), WatchHost.frame(engine).getPixel(5, 5));
    }

    @Test
    public void singleTapReachesTheFaceInFaceUnitsAndDoubleTapOpensTheMenu() {
        // Clears the start of the permission screen from setUp so that only the menu can be found
        // later.
        shadowOf(service).clearNextStartedActivities();
        // A 320 px screen for a face 360 units wide.
        engine.getSurfaceHolder().getSurfaceFrame().set(0, 0, 320, 320);
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 320, 320);
        WatchData face = engine.getWidgetData();

        // A single tap is held back for DOUBLE_TAP_DELAY in case a second tap follows, so nothing
        // reaches the face yet.
        WatchHost.tap(engine, 160, 80);
        assertEquals(0, face.tapCount);
        ShadowLooper.idleMainLooper(CommonWatchFaceService.Engine.DOUBLE_TAP_DELAY, TimeUnit.MILLISECONDS);
        assertEquals(1, face.tapCount);
        // Screen points are scaled by 360/320 = 1.125 into face units: 160 px becomes 180 and 80
        // px becomes 90.
        assertEquals(180, face.eventX);
        assertEquals(90, face.eventY);
        assertNull(shadowOf(service).getNextStartedActivity());

        WatchHost.tap(engine, 160, 80);
        WatchHost.tap(engine, 160, 80);
        ShadowLooper.idleMainLooper(CommonWatchFaceService.Engine.DOUBLE_TAP_DELAY, TimeUnit.MILLISECONDS);
        // Still 1: the second tap within the delay makes a double tap, which opens the menu
        // instead of reaching the face.
        assertEquals(1, face.tapCount);
        Intent menu = shadowOf(service).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void phoneBatteryWeatherAndCustomizationReachTheFace() throws Exception {
        applyIvory();
        WatchHost.connect(engine);

        SendMsg battery = new SendMsg(MessageKey.MSG_DATA_PHONE_BATTERY_PATH);
        battery.put("ratio", 42);
        battery.put("status", 2);
        WatchHost.receive(engine, battery);
        // The ratio from the phone's battery message ends up in the shared InstantData.
        assertEquals(42, InstantData.getInstance().globalBatteryPhone);

        SendMsg weather = new SendMsg(MessageKey.MSG_DATA_WEATHER_CUR);
        weather.put("weather", "{\"iconCode\":9,\"temp\":17}");
        WatchHost.receive(engine, weather);
        assertEquals(17, InstantData.getInstance().getWeatherCurrent().getTemp());
        // The weather is also announced to the app by a broadcast, checked here as the most recent
        // one.
        assertEquals(Cons.ACTION_CURRENT_WEATHER_RECEIVED, shadowOf(service.getApplication()).getBroadcastIntents()
                .get(shadowOf(service.getApplication()).getBroadcastIntents().size() - 1).getAction());

        // A customization is saved; it changes the drawn face only when it is this face's.
        Custom current = new Custom("Ivory Classic");
        current.getChildList().addAll(engine.getWidgetData().customs);
        // A round trip through JSON gives bronze its own child objects, so setting its color
        // leaves the engine's live customs at their current value.
        Custom bronze = new Gson().fromJson(current.getJson(), Custom.class);
        color(bronze.getChildList()).setValue("bronze");
        // This customization belongs to another face name. Even though the message names
        // ivory_classic, it must not change the drawn face.
        WatchHost.receive(engine, configure(new Custom("Neon Digits")));
        assertEquals("navy", color(engine.getWidgetData().customs).getValue());
        WatchHost.receive(engine, configure(bronze));
        assertEquals("bronze", color(engine.getWidgetData().customs).getValue());
        // The customization is also stored under the face's title, so it can be read back without
        // the engine.
        assertEquals("bronze", color(Custom.getCustomizationData(service, "Ivory Classic").getChildList()).getValue());
    }

    /**
     * Returns the first custom whose key is "color", or null when none has it.
     */
    private static Custom color(List<Custom> customs) {
        for (Custom custom : customs) {
            if (custom.getKey().equals("color")) return custom;
        }
        return null;
    }

    /**
     * Always names ivory_classic as the project, so only the Custom's own name decides which face
     * the customization belongs to.
     */
    private static SendMsg configure(Custom custom) {
        SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
        msg.put("projectName", "ivory_classic");
        msg.put("configure", custom.getJson());
        return msg;
    }
}
