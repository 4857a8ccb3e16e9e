package dd.solverio.start;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.android.internal.os.HandlerCaller;
import com.google.android.gms.wearable.MessageEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import dd.solverio.SolveRioWearApp;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.service.WatchFaceService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The watch system's part under Robolectric, where the wallpaper host cannot attach an engine
 * (WallpaperManager does not load in this SDK): starts the wear Application, creates the watch
 * face service and its engine, gives the engine a surface of SIZE x SIZE, and reports visibility,
 * ambient mode and taps to it the way the host does. A frame is drawn on a canvas the host lends.
 */
public final class WatchHost {
    public static final int SIZE = 360;

    private WatchHost() {
    }

    public static SolveRioWearApp startApp() {
        Application app = RuntimeEnvironment.getApplication();
        SolveRioWearApp wearApp = new SolveRioWearApp();
        ReflectionHelpers.callInstanceMethod(Application.class, wearApp, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        wearApp.onCreate();
        return wearApp;
    }

    /**
     * The service and its engine (CommonWatchFaceService.getEngine()), created and shown as the
     * watch does when the face is chosen.
     */
    public static WatchFaceService startFace() {
        // A message the watch sends waits until the face's client has connected (on the main
        // thread); tasks run side by side on AsyncTask's pool so that those waits do not hold up
        // the screens' own loading tasks.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The system keeps the battery state as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        WatchFaceService service = Robolectric.buildService(WatchFaceService.class).create().get();
        CommonWatchFaceService.Engine engine = service.onCreateEngine();
        // The host's message loop for surface updates; there is no window to update here.
        ReflectionHelpers.setField(engine, "mCaller", new HandlerCaller(service, Looper.getMainLooper(), msg -> { }, true));
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        holder.getSurfaceFrame().set(0, 0, SIZE, SIZE);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, SIZE, SIZE);
        setVisible(engine, true);
        return service;
    }

    public static void setVisible(CommonWatchFaceService.Engine engine, boolean visible) {
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    public static void setAmbient(CommonWatchFaceService.Engine engine, boolean ambient) {
        engine.onAmbientModeChanged(ambient, 0);
    }

    public static void tap(CommonWatchFaceService.Engine engine, int x, int y) {
        engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
    }

    /**
     * Play services' report that the engine's client connected, after which the engine takes the
     * phone's messages (here they are handed over by receive(), not by the data layer).
     */
    public static void connect(CommonWatchFaceService.Engine engine) {
        engine.onConnected(null);
    }

    /** A message from the phone, as Play services delivers it to the engine. */
    public static void receive(CommonWatchFaceService.Engine engine, final SendMsg msg) {
        engine.onMessageReceived(new MessageEvent() {
            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getPath() {
                return msg.getPath();
            }

            @Override
            public byte[] getData() {
                return msg.getData();
            }

            @Override
            public String getSourceNodeId() {
                return "phone";
            }
        });
    }

    public static Bitmap frame(CommonWatchFaceService.Engine engine) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap), engine.getSurfaceHolder().getSurfaceFrame());
        return bitmap;
    }

    /**
     * A face file of the backend stand-in as the phone sends it, stored the way the watch's
     * FaceManager stores a received one: unpacked in "projectName;fileName" with the file as data.ldw.
     */
    public static File receiveFace(Context context, String projectName) throws IOException {
        String fileName = projectName + ".ldw";
        File dir = new File(WidgetFileUtil.getCurrentDir(context), projectName + ";" + fileName);
        dir.mkdirs();
        File ldw = new File(dir, "data.ldw");
        Files.copy(new File("stubs/backend/data/files/" + fileName).toPath(), ldw.toPath(), StandardCopyOption.REPLACE_EXISTING);
        WidgetFileUtil.unzip(ldw, dir);
        return dir;
    }

    /** The phone's message that applies a face, as the watch's FaceManager takes it. */
    public static SendMsg applyMessage(String projectName) {
        SendMsg apply = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
        apply.put("projectName", projectName);
        apply.put("fileName", projectName + ".ldw");
        return apply;
    }
}
