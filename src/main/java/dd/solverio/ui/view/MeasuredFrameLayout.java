/*
 * Keeps its size at a fixed width-to-height ratio. With an exact width, the height becomes width /
 * ratio; in any other width mode, the width becomes the height spec's size times ratio. For
 * example, ratio 0.5 with an exact width of 300 gives a height of 600, and a height of 400 gives a
 * width of 200.
 */
package dd.solverio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MeasuredFrameLayout extends FrameLayout {

    /**
     * 가로 세로 비율
     */
    private double ratio;

    public MeasuredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasuredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode == View.MeasureSpec.EXACTLY) {
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) Math.round(widthSize / this.ratio), View.MeasureSpec.EXACTLY));
        } else {
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) Math.round(heightSize * this.ratio), View.MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    public double getRatio() {
        return this.ratio;
    }

    /**
     * Requests a layout so the next measure uses the new ratio. Until this is called, ratio is 0.
     */
    public void setRatio(double ratio) {
        this.ratio = ratio;

        this.requestLayout();
    }
}
