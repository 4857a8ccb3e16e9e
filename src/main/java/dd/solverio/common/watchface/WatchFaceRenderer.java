/*
 * Renders a watch face into an off-screen bitmap that is kept and reused between calls.
 * Construction binds each face object to the watch data, builds the paints and the ambient
 * manager, and starts a sensor controller. Each draw then refreshes bounds and sensors and chooses
 * between the full face and an ambient variant. setAmbient keeps the renderer, the controller, the
 * watch data's active flag and the shared InstantData screen status in step, and release stops the
 * controller.
 */
package dd.solverio.common.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import dd.solverio.common.watchface.watchdata.BaseWatchObject;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;

public class WatchFaceRenderer {

    private boolean ambient;
    private WatchData watchData;

    private AmbientManager ambientManager = null;
    private SensorController controller = null;

    private transient boolean drawBorder = false;
    private Rect bounds = null;

    private Bitmap bitmap;
    private Canvas canvas;

    public Paint outlinePaint;
    public Paint textPaint;

    public WatchFaceRenderer(Context context, WatchData watchData) {
        init(context, watchData, true);
    }

    /**
     * The context is handed to the watch data last, after the sensor controller has been started
     * with it.
     */
    private void init(Context context, WatchData watchData, boolean useSensorController) {
        this.watchData = watchData;

        bindWatchObjects();

        outlinePaint = new Paint();
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.TRANSPARENT);

        textPaint = new Paint();
        textPaint.setTextSize(15f);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        ambientManager = new AmbientManager(context);

        if (useSensorController) {
            controller = new SensorController(context);
            controller.start(watchData);
        }

        this.watchData.setContext(context);
    }

    /**
     * Converts the raw face description into objects only when no object list exists yet, then
     * gives every object a back-reference to the shared watch data.
     */
    private void bindWatchObjects() {
        if (watchData.getObjectList() == null || watchData.getObjectList().size() < 1) {
            watchData.convertWatchObject();
        }

        for (BaseWatchObject object : watchData.getObjectList()) {
            object.setWatchData(watchData);
        }
    }

    public WatchData getWatchData() {
        return watchData;
    }

    public Bitmap draw(Rect bounds) throws Exception {
        System.currentTimeMillis();

        watchData.updateBoundIfNecessary(bounds);

        if (controller != null) {
            controller.update();
        }

        // The bitmap is reallocated only when the bounds change; storing a copy keeps later edits
        // to the caller's Rect from affecting this comparison.
        if (bitmap == null || !bounds.equals(this.bounds)) {
            bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            this.bounds = new Rect(bounds);
        }

        AmbientManager.Ambient ambientMode = ambientManager.getAmbient();

        // Only a non-normal mode reaches the ambient branch; with mode normal, ambient still draws
        // the full face, marked amb_full.
        if (isAmbient() && isAmbientEnabled() && !ambientMode.equals(AmbientManager.Ambient.normal)) {
            switch (ambientMode) {
                // These two modes reuse the full face drawing and mark the reduced look only
                // through the InstantData screen status set just before.
                case normal_hour_min:
                    InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.time_only);
                    watchData.draw(canvas, false);
                    break;
                case gray:
                    InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.amb_gray);
                    watchData.draw(canvas, false);
                    break;
                default:
                    // CLEAR wipes the previous frame from the reused bitmap before the simplified
                    // drawer paints.
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    ambientManager.draw(canvas);
                    break;
            }
        } else {
            InstantData.ScreenStatus screenStatus = (isAmbient()) ? InstantData.ScreenStatus.amb_full : InstantData.ScreenStatus.normal;
            InstantData.getInstance().setCurrentScreenStatus(screenStatus);
            watchData.draw(canvas, false);
        }

        if (drawBorder) {
            // Using width and height minus one keeps the right and bottom edges of the stroke
            // inside the bitmap.
            Rect outlineRect = new Rect(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);
            canvas.drawRect(outlineRect, outlinePaint);
        }

        // The same bitmap is returned on every call, so the next draw replaces its contents.
        return bitmap;
    }

    public void setAmbient(boolean ambient) {
        this.ambient = ambient;
        if (controller != null) {
            controller.setAmbient(ambient);
        }

        // The watch data is active exactly when the screen is not in ambient.
        watchData.setActive(!ambient);

        if (ambient) {
            InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.amb_full);
        } else {
            InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.normal);
        }
    }

    /** Stops the sensor listeners started with this renderer; call it when the renderer is dropped. */
    public void release() {
        if (controller != null) {
            controller.stop();
        }
    }

    public boolean isAmbient(){
        return ambient;
    }

    public AmbientManager getAmbientManager() {
        return ambientManager;
    }

    public boolean isAmbientEnabled(){
        return true;
    }
}
