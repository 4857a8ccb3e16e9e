/*
 * Draws a frame behind the image: a light grey outline with a black interior, shaped as a ring
 * when the engine reports a round screen and as a square otherwise, then the normal image on top.
 */
package dd.solverio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import dd.solverio.R;
import dd.solverio.service.WatchFaceService;

public class OutlineImageView extends ImageView {
    private final Paint blackPaint = new Paint();
    private final Paint outline;
    private final int thickness;
    private Rect rect;

    private Rect outlineRect, blackRect;

    public OutlineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(Color.BLACK);

        outline = new Paint();
        outline.setAntiAlias(true);
        outline.setColor(0xffd5d5d5);


        thickness = context.getResources().getDimensionPixelSize(R.dimen.wm_outline);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing square is fixed on the first draw, as wide as the view is tall and centred
        // horizontally: width 400 and height 300 give a gap of 50 and the square (50,0,350,300).
        // Later size changes keep it.
        if(rect == null) {
            int gap = (getWidth() - getHeight()) / 2;
            rect = new Rect(gap, 0, getHeight() + gap, getHeight());
        }

        if(WatchFaceService.getEngine().getAmbientMode().isRound()) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.height() / 2 - 2, outline);
            // The black disc drawn over the grey one leaves a ring thickness pixels wide, inset 2
            // pixels from the edge.
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.height() / 2 - thickness - 2, blackPaint);
        } else {
            if(outlineRect == null || blackRect == null) {
                outlineRect = new Rect(rect);

                blackRect = new Rect(rect);
                // Insetting by thickness + 1 on each side leaves a grey border of that width
                // around the black fill.
                blackRect.left += (thickness + 1);
                blackRect.top += (thickness + 1);
                blackRect.right -= (thickness + 1);
                blackRect.bottom -= (thickness + 1);
            }

            canvas.drawRect(outlineRect, outline);
            canvas.drawRect(blackRect, blackPaint);

        }
        super.onDraw(canvas);
    }
}
