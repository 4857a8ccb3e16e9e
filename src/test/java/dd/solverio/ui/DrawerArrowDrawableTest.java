/*
 * Draws a fresh DrawerArrowDrawable at its intrinsic size and samples pixels to check that it
 * shows three bars with a gap between them.
 */
package dd.solverio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerArrowDrawableTest {

    /** A new drawable draws its three bars across its 24dp square. */
    @Test
    public void newDrawableDrawsThreeBars() {
        DrawerArrowDrawable drawable = new DrawerArrowDrawable();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));

        // One 24th of the width, so for a 72 px bitmap dp is 3 and the bars are sampled at x 36, y
        // 18, 36 and 54.
        float dp = bitmap.getWidth() / 24f;
        for (int y : new int[]{6, 12, 18}) {
            assertNotEquals("bar at " + y, 0, Color.alpha(bitmap.getPixel((int) (12 * dp), (int) (y * dp))));
        }
        // y 9 lies between the top and middle bars and must stay transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel((int) (12 * dp), (int) (9 * dp))));
    }
}
