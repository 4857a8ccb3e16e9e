package dd.solverio.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws three lines, each interpolated between a start state and an end state
 * according to the current progress.
 */
public class DrawerArrowDrawable extends Drawable {

    /**
     * Paint used to draw with.
     */
    private Paint paint;

    /**
     * Whether line ends are inset to make room for round caps.
     */
    private boolean useRoundCaps;

    /** Inset of the line caps in pixels */
    private float capInset;

    /**
     * Whether the drawing is flipped vertically.
     */
    private boolean flipped;

    /**
     * Current fraction between the start state and the end state.
     */
    private float progress;

    /** View bounds. */
    private Rect bounds = new Rect();

    /**
     * Draw item representing a line from the start state to the end state.
     */
    private BridgingLine lineTop;
    private BridgingLine lineMiddle;
    private BridgingLine lineBottom;

    /**
     * Scratch points with x at [0] and y at [1], filled by getPosTan. All three lines share them,
     * so lines must be drawn one at a time.
     */
    private float[] startPoint;
    private float[] endPoint;

    /**
     * Scratch values rewritten on every insetPointsForRoundCaps call. No state carries over
     * between draws.
     */
    private float deltaX;
    private float deltaY;
    private float lineLength;
    private float startRatio;
    private float endRatio;

    /**
     * Draws in a 24dp square: three bars at progress 0, which become an arrow pointing left at
     * progress 1.
     */
    public DrawerArrowDrawable() {
        float dp = Resources.getSystem().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        bounds.set(0, 0, Math.round(24 * dp), Math.round(24 * dp));
        startPoint = new float[2];
        endPoint = new float[2];
        lineTop = new BridgingLine(straight(3, 6, 4, 12, dp), straight(21, 6, 11, 5, dp));
        lineMiddle = new BridgingLine(straight(3, 12, 4, 12, dp), straight(21, 12, 20, 12, dp));
        lineBottom = new BridgingLine(straight(3, 18, 4, 12, dp), straight(21, 18, 11, 19, dp));
    }

    /** A joined path that goes straight from one point to the other, each half its own path. */
    private static JoinedPath straight(float x1, float y1, float x2, float y2, float dp) {
        float midX = (x1 + x2) / 2 * dp;
        float midY = (y1 + y2) / 2 * dp;
        Path first = new Path();
        first.moveTo(x1 * dp, y1 * dp);
        first.lineTo(midX, midY);
        Path second = new Path();
        second.moveTo(midX, midY);
        second.lineTo(x2 * dp, y2 * dp);
        return new JoinedPath(first, second);
    }

    /**
     * A JoinedPath is a set of components that are used to buffer a rendered path.
     */
    private static class JoinedPath {

        private final PathMeasure measureFirst;
        private final PathMeasure measureSecond;

        private final float lengthFirst;
        private final float lengthSecond;

        /**
         * Construct a joined path from two other paths.
         *
         * @param first The first path to join
         * @param second The second path to join
         */
        private JoinedPath(Path first, Path second) {

            measureFirst = new PathMeasure(first, false);
            measureSecond = new PathMeasure(second, false);

            lengthFirst = measureFirst.getLength();
            lengthSecond = measureSecond.getLength();
        }

        /**
         * Get a specific point on the line, where the point should be within the interpolation
         * space [0,1].
         */
        private void getPointOnLine(float interpolatedPoint, float[] output) {
            // Progress up to 0.5 walks the first path and the rest walks the second. So 0.25 is
            // halfway along the first path and 0.75 halfway along the second.
            if (interpolatedPoint <= 0.5f) {
                float length = lengthFirst * (interpolatedPoint * 2f);

                // Only the position is needed, so no tangent array is passed.
                measureFirst.getPosTan(length, output, null);
            } else {
                float length = lengthSecond * ((interpolatedPoint - 0.5f) * 2f);

                measureSecond.getPosTan(length, output, null);
            }
        }
    }

    /**
     * A bridging line has a reference to the path at the start state and at the end state.
     */
    private class BridgingLine {
        private final JoinedPath pathA;
        private final JoinedPath pathB;

        private BridgingLine(JoinedPath booleanAPath, JoinedPath booleanBPath) {
            pathA = booleanAPath;
            pathB = booleanBPath;
        }

        private void draw(Canvas canvas) {

            // Both ends are sampled at the same progress, start from pathA and end from pathB.
            pathA.getPointOnLine(progress, startPoint);
            pathB.getPointOnLine(progress, endPoint);

            if (useRoundCaps) {
                insetPointsForRoundCaps();
            }

            canvas.drawLine(startPoint[0], startPoint[1], endPoint[0], endPoint[1], paint);
        }

        /**
         * Pulls each end inward by capInset along the line. A line from x=0 to x=100 with inset 5
         * gives ratios 0.95 and 0.05, so it becomes 5 to 95.
         */
        private void insetPointsForRoundCaps() {

            deltaX = endPoint[0] - startPoint[0];
            deltaY = endPoint[1] - startPoint[1];

            lineLength = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

            startRatio = (lineLength - capInset) / lineLength;
            endRatio = capInset / lineLength;

            // startPoint must be computed before endPoint is overwritten, because both use the old
            // endPoint.
            startPoint[0] = endPoint[0] - (deltaX * startRatio);
            startPoint[1] = endPoint[1] - (deltaY * startRatio);

            endPoint[0] = endPoint[0] - (deltaX * endRatio);
            endPoint[1] = endPoint[1] - (deltaY * endRatio);

        }
    }

    /**
     * Intrinsic size is the bounds size, so bounds must be set before measuring or drawing.
     */
    @Override
    public int getIntrinsicHeight() {
        return bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.width();
    }

    @Override
    public void draw(Canvas canvas) {
        // The save here pairs with the restore below, so the flip does not leak into later drawing
        // on the canvas.
        if (flipped) {
            canvas.save();
            // Flip the canvas vertically around its center
            canvas.scale(1, -1, getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
        }

        lineTop.draw(canvas);
        lineMiddle.draw(canvas);
        lineBottom.draw(canvas);

        if (flipped) {
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the lines are painted and the rest stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
