package dd.solverio.start;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import dd.solverio.common.wear.FaceManager;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.service.WatchFaceService;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The watch app's start in the host's place: the wear Application, then the watch face service
 * and its engine under Robolectric (WatchHost plays the watch system). The watch starts with its
 * bundled face; then a face the phone sent (a face file of the backend stand-in, stored where the
 * watch keeps received faces) is applied through the watch's FaceManager, as the phone's apply
 * message does, and one frame goes to target/screenshots/watch.png.
 * `-Dstart.face=<projectName>` picks another of the stand-in's faces.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWatch {

    @Test
    public void start() throws Exception {
        WatchHost.startApp();
        WatchFaceService service = WatchHost.startFace();
        CommonWatchFaceService.Engine engine = CommonWatchFaceService.getEngine();
        System.out.println("Started with " + engine.getWidgetData().getTitle());

        String projectName = System.getProperty("start.face", "ivory_classic");
        WatchHost.receiveFace(service, projectName);
        new FaceManager(service, engine.getClient()).onMessageReceived(WatchHost.applyMessage(projectName));
        ShadowLooper.idleMainLooper();

        Bitmap bitmap = WatchHost.frame(engine);
        File out = new File("target/screenshots/watch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Face " + engine.getWidgetData().getTitle() + " drawn to " + out.getAbsolutePath());
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartWatch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
