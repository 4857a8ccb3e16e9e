package dd.solverio.common.watchface.watchdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import dd.solverio.common.watchface.ExpressionUtil;

/**
 * Text with time and data tokens, filled by ExpressionUtil on each draw. The baseline starts at
 * x, y ("align" left, center or right of x), in "color" at "size" face units; "timezone" and
 * "locale" are expressions for the date tokens.
 */
public class TextWatchObject extends BaseWatchObject {
    String text;
    String color;
    float size = 20f;
    String align;
    String timezone;
    String locale;

    public String getText() {
        return text;
    }

    @Override
    float[] getPivot() {
        return new float[]{x, y};
    }

    @Override
    void drawObject(Canvas canvas) {
        Paint paint = new Paint(watchData.paint);
        paint.setColor(TextUtils.isEmpty(color) ? Color.WHITE : Color.parseColor(color));
        paint.setTextSize(size);
        paint.setTextAlign(TextUtils.isEmpty(align) ? Paint.Align.LEFT : Paint.Align.valueOf(align.toUpperCase()));
        canvas.drawText(ExpressionUtil.expression(watchData, text, timezone, locale), x, y, paint);
    }
}
