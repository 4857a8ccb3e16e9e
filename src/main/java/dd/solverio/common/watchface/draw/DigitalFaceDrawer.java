/*
 * Draws the time as two centered lines of text, with the hours in bold above the vertical center
 * and the minutes in regular type below it. It switches to a 12-hour clock when the ambient mode
 * is simple_digital.
 */
package dd.solverio.common.watchface.draw;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.Time;

public class DigitalFaceDrawer extends FaceDrawer {

    private static final Typeface regularTypeface =
            Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    private static final Typeface boldTypeface =
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

    private final float padding;

    private final Time time = new Time();

    private Paint paint = new Paint();

    public DigitalFaceDrawer(Context context) {
        super();

        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // On watches, size scales with density: density 2 gives text 60 × 2.5 = 150 and padding
        // 25; other devices use fixed 120 and 20.
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_WATCH)) {

            paint.setTextSize((float) (60 * (context.getResources().getDisplayMetrics().density + 0.5)));
            padding = (float) (10 * (context.getResources().getDisplayMetrics().density + 0.5));
        } else {
            paint.setTextSize(120);
            padding = 20;
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // draw() sets the typeface again for each line, so this choice holds only until the next
        // draw.
        paint.setTypeface(visible ? regularTypeface : boldTypeface);
    }

    @Override
    public void draw(Canvas canvas) {
        time.setToNow();

        int hour = time.hour;

        switch (getAmbientMode()) {
            case simple_digital:
                // 12-hour conversion: 0 becomes 12 and 13 becomes 1, while other modes keep 0 to
                // 23.
                hour %= 12;

                if (hour == 0) {
                    hour = 12;
                }
                break;
            default:
                break;
        }

        String h = String.format("%02d", hour);

        String m = String.format("%02d", time.minute);
        Rect rect1 = new Rect();
        paint.getTextBounds(h, 0, h.length(), rect1);
        // rect1 ends up holding the minute bounds, whose height places the minutes' baseline below
        // center.
        rect1 = new Rect();
        paint.getTextBounds(m, 0, m.length(), rect1);

        paint.setTypeface(boldTypeface);
        // The hour baseline sits padding above center, so the hour glyphs rise from there.
        canvas.drawText(h, canvas.getWidth() / 2, (canvas.getHeight() / 2) - padding, paint);

        paint.setTypeface(regularTypeface);
        canvas.drawText(m, canvas.getWidth() / 2, (canvas.getHeight() / 2) + rect1.height(), paint);
    }
}
