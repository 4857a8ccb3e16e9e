package dd.solverio.common.watchface.watchdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import dd.solverio.common.watchface.ExpressionUtil;

/**
 * Text with time and data tokens drawn with images of the face folder: each character c of the
 * filled text is the image "prefix" + c + ".png", at its own size, side by side from the top at
 * y ("align" left, center or right of x). A character without an image is skipped.
 */
public class TextImageWatchObject extends BaseWatchObject {
    String text;
    String prefix;
    String align;

    public String getText() {
        return text;
    }

    @Override
    float[] getPivot() {
        return new float[]{x, y};
    }

    @Override
    void drawObject(Canvas canvas) {
        String filled = ExpressionUtil.expression(watchData, text);
        Bitmap[] bitmaps = new Bitmap[filled.length()];
        float total = 0;
        for (int i = 0; i < filled.length(); i++) {
            bitmaps[i] = watchData.getImage(prefix + filled.charAt(i) + ".png");
            if (bitmaps[i] != null) {
                total += bitmaps[i].getWidth();
            }
        }
        float left = x;
        if ("center".equals(align)) {
            left -= total / 2;
        } else if ("right".equals(align)) {
            left -= total;
        }
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, left, y, watchData.paint);
                left += bitmap.getWidth();
            }
        }
    }
}
