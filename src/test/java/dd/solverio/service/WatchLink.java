package dd.solverio.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.android.internal.os.HandlerCaller;

import dd.solverio.Cons;
import dd.solverio.common.mobile.ConfigManager;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.ui.InitalizeManager;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's link service and the watch in one process, started as Android starts them; the
 * wallpaper host's part for the watch face (its surface loop and visibility) is played here.
 */
final class WatchLink {

    private WatchLink() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The app's data as MainActivity loads it: config and faces from the backend stand-in. */
    static void loadData() throws Exception {
        InitalizeManager.getInstance().loadDataIfNeeded();
        await(() -> {
            Realm realm = Realm.getDefaultInstance();
            try {
                return ConfigManager.getInstance().hasValues()
                        && realm.where(WatchFaceRealmObject.class).equalTo("projectName", "pulse_runner").findFirst() != null;
            } finally {
                realm.close();
            }
        });
    }

    /** The phone's link service, created and connected, then started with the action. */
    static ServiceController<WearService> startWearService(Intent intent) throws Exception {
        ServiceController<WearService> service = Robolectric.buildService(WearService.class, intent).create();
        await(() -> service.get().isConnected());
        return service.startCommand(0, 1);
    }

    static Intent wearIntent(String action) {
        return new Intent(context(), WearService.class).setAction(action);
    }

    /** The device's battery, kept by the system as a sticky broadcast. */
    static void battery(int percent) {
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /** A face of the backend stand-in kept on the watch as the watch keeps a received one. */
    static File placeOnWatch(String projectName) throws Exception {
        File face = new File(WidgetFileUtil.getCurrentDir(context()), projectName + ";" + projectName + ".ldw");
        if (!new File(face, "data.json").exists()) {
            face.mkdirs();
            File ldw = new File(face, "data.ldw");
            Files.copy(new File("stubs/backend/data/files/" + projectName + ".ldw").toPath(), ldw.toPath(), StandardCopyOption.REPLACE_EXISTING);
            WidgetFileUtil.unzip(ldw, face);
        }
        return face;
    }

    /** The watch face on the watch, showing a face it already holds, visible and connected. */
    static CommonWatchFaceService.Engine startWatchFace() throws Exception {
        Context context = context();
        Cons.getPref(context).edit().putString("current_watchface", placeOnWatch("ivory_classic").getName()).commit();
        battery(80);
        WatchFaceService service = Robolectric.buildService(WatchFaceService.class).create().get();
        CommonWatchFaceService.Engine engine = service.onCreateEngine();
        // The wallpaper host's part: its message loop for surface updates, and showing the face.
        ReflectionHelpers.setField(engine, "mCaller", new HandlerCaller(service, Looper.getMainLooper(), msg -> { }, true));
        engine.onCreate(engine.getSurfaceHolder());
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        await(() -> engine.getClient().isConnected());
        return engine;
    }
}
