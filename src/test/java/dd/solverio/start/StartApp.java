/*
 * Starts the app the way the device launcher would, lets it run for a while and saves what its
 * window shows as a PNG. The test resolves the launcher activity from the package manager, builds
 * it through setup, follows one activity it may start at once, then pumps the main looper before
 * drawing the decor view into a bitmap. main runs the same test through JUnitCore so it can be
 * started without a build tool, and turns the result into an exit code.
 */
package dd.solverio.start;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The app's start in the host's place: the launcher activity from the manifest runs under
 * Robolectric, with the backend stand-in serving, and its screen goes to
 * target/screenshots/start.png. `-Dstart.welcome=done` starts as after the welcome.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the activity is built so that its setup already sees the welcome as done.
        if ("done".equals(System.getProperty("start.welcome"))) {
            dd.solverio.WatchSettings.setPolicyChecked(true);
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Only one forward is followed; if that second activity starts yet another, the screen
        // shot is still of the second.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Twenty rounds of 100 ms give background work about two seconds, and each round runs
        // whatever it posted to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so the decor view must have been
        // laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + out.getAbsolutePath());
    }

    public static void main(String[] args) {
        // Set before JUnitCore creates the Robolectric runner that reads it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit code 0 when every test passed and 1 otherwise; each failure's trace is printed
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
