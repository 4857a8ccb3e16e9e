/*
 * Tells a StateScrollListener when scrolling starts and when it settles. Every scroll change or
 * fling calls onStartScroll and posts scrollSettleRunnable, which checks scrollY against the last
 * recorded value. A separate listener set through setOnScrollListener is called on every scroll
 * change, whether or not a StateScrollListener is set.
 */
package dd.solverio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import dd.solverio.ui.StateScrollListener;

/**
 * 스크롤이 멈추면 리스너에 알려주는 스크롤뷰
 */
public class StateScrollView extends ScrollView {

    private StateScrollListener scrollListener;

    private int lastScrollY;

    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    // 스크롤 위치가 500ms 동안 바뀌지 않으면 멈춘 것으로 본다
    private Runnable scrollSettleRunnable = new Runnable() {
        @Override
        public void run() {
            int scrollY = StateScrollView.this.getScrollY();
            if (StateScrollView.this.lastScrollY - scrollY == 0 ) {
                StateScrollView.this.scrollListener.onStopScroll();

                // Removes copies of this runnable still pending from earlier scroll events, so
                // they do not report the same stop again.
                StateScrollView.this.removeCallbacks(StateScrollView.this.scrollSettleRunnable);

            } else {
                StateScrollView.this.lastScrollY = StateScrollView.this.getScrollY();
                StateScrollView.this.postDelayed(StateScrollView.this.scrollSettleRunnable, 500L);
            }
        }
    };

    public StateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (this.scrollListener != null) {
            this.scrollListener.onStartScroll();

            this.post(this.scrollSettleRunnable);
        }

        if (this.scrollChangedListener != null) {
            this.scrollChangedListener.onScrollChanged();
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);

        if (this.scrollListener != null) {
            this.scrollListener.onStartScroll();

            this.post(this.scrollSettleRunnable);
        }
    }

    public StateScrollListener getOnFlingListener() {
        return this.scrollListener;
    }

    public void setOnFlingListener(StateScrollListener l) {
        this.scrollListener = l;
    }

    public void setOnScrollListener(ViewTreeObserver.OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }
}
