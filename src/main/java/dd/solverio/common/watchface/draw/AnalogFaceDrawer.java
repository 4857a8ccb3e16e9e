/*
 * Draws a two-handed analog clock from hand bitmaps, where the hand rectangles are laid out for a
 * 320-pixel-wide canvas and rescaled on the first draw. Each hand is drawn by rotating the canvas
 * about the center, drawing the bitmap into its rectangle, and restoring the canvas.
 */
package dd.solverio.common.watchface.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.text.format.Time;

import dd.solverio.common.AppResources;

public class AnalogFaceDrawer extends FaceDrawer {

    private final Time time = new Time();

    private final Bitmap hourHand;
    private final Bitmap minuteHand;

    /**
     * Destination rectangles in 320-pixel design coordinates until the first draw rescales them in
     * place.
     */
    private final Rect hourRect;
    private final Rect minuteRect;

    private int centerX;

    private Paint paint;

    public AnalogFaceDrawer(Context context) {
        super();

        hourHand = BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableRes.simple_hour);
        minuteHand = BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableRes.simple_min);

        hourRect = new Rect(155, 61, 155 + 10, 61 + 105);
        minuteRect = new Rect(157, 20, 157 + 6, 20 + 135);

        paint = new Paint();
        // The base class starts with ambient false, so at construction smoothing is always turned
        // on.
        if (!isAmbient()) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }

        // When Build.DEVICE starts with "tetra", the SRC_IN filter draws each hand bitmap as solid
        // white in its own alpha shape.
        if (org.apache.commons.lang3.StringUtils.startsWith(Build.DEVICE, "tetra")) {
            paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        time.setToNow();

        // centerX of 0 means not yet scaled; rescaling happens once. Example: width 400 gives
        // scale 0.8, so left 155 becomes 193 after the int truncation.
        if (centerX == 0) {
            centerX = canvas.getWidth() / 2;

            float base = 320f;
            float scale = base / canvas.getWidth();

            hourRect.left /= scale;
            hourRect.right /= scale;
            hourRect.top /= scale;
            hourRect.bottom /= scale;
            minuteRect.left /= scale;
            minuteRect.right /= scale;
            minuteRect.top /= scale;
            minuteRect.bottom /= scale;
        }

        // 30 degrees per hour plus 0.5 per minute: 3:30 gives 90 + 15 = 105, and hour 15 gives
        // 450, which draws the same as 90.
        double hour = time.hour * 360d / 12d + (time.minute * 360d / 60d / 12d);

        canvas.save();
        // centerX is used for both pivot coordinates, so the pivot lies on the canvas diagonal.
        canvas.rotate((float) hour, centerX, centerX);
        canvas.drawBitmap(hourHand, null, hourRect, paint);
        canvas.restore();

        // 6 degrees per minute plus 0.1 per second: 15 minutes 30 seconds gives 90 + 3 = 93.
        double min = 360d * time.minute / 60d + (time.second * 0.1);

        canvas.save();
        canvas.rotate((float) min, centerX, centerX);
        canvas.drawBitmap(minuteHand, null, minuteRect, paint);
        canvas.restore();
    }
}
