/*
 * Reports screen size in pixels through a singleton. getScreenSize uses the default display's
 * metrics. getRealScreenSize tries to include the full physical display.
 */
package dd.solverio.LiveWatchUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenSizeHelper {

    private static final ScreenSizeHelper INSTANCE = new ScreenSizeHelper();

    public static ScreenSizeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * getMetrics reports the display area available to the app. This can be smaller than the
     * physical screen.
     */
    public Point getScreenSize(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Point getRealScreenSize(Context context) {
        // getRealMetrics is used on API 17 and later. Below that, the raw size is read through
        // reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = getRealDisplayMetrics(context);
            return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        Display display = getWindowManager(context).getDefaultDisplay();
        try {
            // getRawWidth and getRawHeight are looked up by name, so a missing method raises an
            // exception instead of failing to compile. The returned Integer is unboxed.
            int widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            int heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            return new Point(widthPixels, heightPixels);
        } catch (Exception e) {
            // If either reflective call fails, the result falls back to the app display size from
            // getScreenSize.
            return getScreenSize(context);
        }
    }

    /**
     * Each call fetches the WindowManager again from the given context; nothing is cached.
     */
    private WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager(context).getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager(context).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }
}
