/*
 * Paints a scrim drawable over the system-window insets around its content and reports each inset
 * change to a listener. The drawable is the first attribute of the ScrimInsetsView styleable.
 * fitSystemWindows stores a copy of the insets, enables drawing only when a drawable exists and
 * schedules a redraw. draw then fills four strips: full-width top and bottom bands, plus left and
 * right bands between them. Attaching and detaching set and clear the drawable's callback, so it
 * can invalidate this view only while attached.
 */
package dd.solverio.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dd.solverio.R;

public class ScrimInsetsFrameLayout extends FrameLayout {

    private Drawable scrimDrawable;

    private Rect insets;

    private Rect scrimRect;

    private OnInsetsListener insetsListener;

    public ScrimInsetsFrameLayout(Context context) {

        super(context);

        this.scrimRect = new Rect();
        this.initAttributes(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.scrimRect = new Rect();
        this.initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.scrimRect = new Rect();
        this.initAttributes(context, attrs, defStyle);
    }

    /**
     * Index 0 is the first attribute of the styleable. The view starts with drawing disabled, so
     * it skips its own drawing until fitSystemWindows turns drawing on.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsView, defStyle, 0);
        if (array == null) {
            return;
        }

        this.scrimDrawable = array.getDrawable(0);
        array.recycle();

        setWillNotDraw(true);

    }

    /**
     * 인셋이 바뀔 때 호출될 콜백을 설정한다.
     *
     * @param l 적용되어야 할 리스너
     */
    public void setOnInsetsCallback(OnInsetsListener l) {
        this.insetsListener = l;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        this.insets = new Rect(insets);
        this.setWillNotDraw(this.scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);

        if (this.insetsListener != null) {
            this.insetsListener.onInsetsChanged(insets);
        }

        // super is not called and true is returned. The insets are therefore consumed here and not
        // applied as padding, so content still extends under the scrim.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        // Example: a 1080x1920 view with top inset 63, bottom inset 126 and no side insets gets a
        // top strip from 0 to 63 and a bottom strip from 1794 to 1920, while both side strips are
        // empty.
        if ((this.insets != null) && (this.scrimDrawable != null)) {
            int state = canvas.save();
            // Translating by the scroll offset keeps the strips on the window edges while the
            // content is scrolled.
            canvas.translate(this.getScrollX(), this.getScrollY());

            // 드로어블을 인셋 영역에 맞춰 그린다
            this.scrimRect.set(0, 0, width, this.insets.top);
            this.scrimDrawable.setBounds(this.scrimRect);
            this.scrimDrawable.draw(canvas);

            this.scrimRect.set(0, height - this.insets.bottom, width, height);
            this.scrimDrawable.setBounds(this.scrimRect);
            this.scrimDrawable.draw(canvas);

            this.scrimRect.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
            this.scrimDrawable.setBounds(this.scrimRect);
            this.scrimDrawable.draw(canvas);

            this.scrimRect.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
            this.scrimDrawable.setBounds(this.scrimRect);
            this.scrimDrawable.draw(canvas);

            canvas.restoreToCount(state);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (this.scrimDrawable != null) {
            this.scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.scrimDrawable != null) {
            this.scrimDrawable.setCallback(null);
        }
    }

    /**
     * fitsSystemWindow 의 콜백
     */
    public interface OnInsetsListener {
        void onInsetsChanged(Rect insets);
    }
}
