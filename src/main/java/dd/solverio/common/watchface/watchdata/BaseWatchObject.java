package dd.solverio.common.watchface.watchdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import dd.solverio.common.watchface.ExpressionUtil;

import java.util.Arrays;
import java.util.List;

/**
 * One entry of a face: an image of the face folder placed at x, y (top left, face units), drawn
 * at width x height or at its own size. "rotation" is an expression in degrees, turning the object
 * about the centre of its box. "path" ties it to customization values ("/key:value"), "status"
 * lists the screen statuses it is drawn in, "shape" limits it to round or square screens.
 */
public class BaseWatchObject {
    private static final String DEFAULT_STATUS = "normal,amb_full";

    float x;
    float y;
    float width;
    float height;
    String image;
    String rotation;
    String path;
    String status;
    String shape;

    transient int visible = View.VISIBLE;
    transient WatchData watchData;

    public void setWatchData(WatchData watchData) {
        this.watchData = watchData;
    }

    public String getRotation() {
        return rotation;
    }

    List<String> getStatuses() {
        return Arrays.asList((TextUtils.isEmpty(status) ? DEFAULT_STATUS : status).split(","));
    }

    boolean isShown(InstantData.ScreenStatus screenStatus) {
        return visible == View.VISIBLE && getStatuses().contains(screenStatus.name())
                && (TextUtils.isEmpty(shape) || shape.equals(InstantData.getInstance().currentScreenShape.name()));
    }

    void draw(Canvas canvas) {
        canvas.save();
        if (!TextUtils.isEmpty(rotation)) {
            float[] pivot = getPivot();
            canvas.rotate(Float.parseFloat(ExpressionUtil.expression(watchData, rotation)), pivot[0], pivot[1]);
        }
        drawObject(canvas);
        canvas.restore();
    }

    float[] getPivot() {
        RectF box = getBox();
        return new float[]{box.centerX(), box.centerY()};
    }

    private RectF getBox() {
        Bitmap bitmap = TextUtils.isEmpty(image) ? null : watchData.getImage(image);
        float w = width > 0 || bitmap == null ? width : bitmap.getWidth();
        float h = height > 0 || bitmap == null ? height : bitmap.getHeight();
        return new RectF(x, y, x + w, y + h);
    }

    void drawObject(Canvas canvas) {
        Bitmap bitmap = TextUtils.isEmpty(image) ? null : watchData.getImage(image);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBox(), watchData.paint);
        }
    }
}
