/*
 * A scroll view that turns raw scroll changes and flings into start and stop notifications. Each
 * scroll change or fling calls onStartScroll and posts scrollChecker, which polls the scroll
 * position until it stops moving and then calls onStopScroll. A separate scroll-changed listener
 * also receives every scroll change.
 */
package dd.solverio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class StateScrollView extends ScrollView {

  private int lastScrollY;
  private StateScrollListener onFlingListener;
  private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

  public StateScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Scroll changes arrive repeatedly during one drag, so onStartScroll can fire many times per
   * gesture and several checker runs can be queued at once.
   */
  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    if (onFlingListener != null) {
      onFlingListener.onStartScroll();
      post(scrollChecker);
    }

    if (scrollChangedListener != null) {
      scrollChangedListener.onScrollChanged();
    }
  }

  @Override public void fling(int velocityY) {
    super.fling(velocityY);

    if (onFlingListener != null) {
      onFlingListener.onStartScroll();
      post(scrollChecker);
    }
  }

  public StateScrollListener getOnFlingListener() {
    return onFlingListener;
  }

  public void setOnFlingListener(StateScrollListener onFlingListener) {
    this.onFlingListener = onFlingListener;
  }

  /**
   * Despite its name, this listener does not go through ScrollView; it is called from
   * onScrollChanged after the start and stop hook.
   */
  public void setOnScrollListener(ViewTreeObserver.OnScrollChangedListener scrollChangedListener) {
    this.scrollChangedListener = scrollChangedListener;
  }

  /**
   * Compares the current position with the one saved by the previous run. If they are equal,
   * motion has ended, so stop is reported and any queued runs of this runnable are dropped.
   * Otherwise the new position is saved and checked again after 500 ms. Example: saved 120 and now
   * 300 means 300 is saved and checked again; if the next run also reads 300, stop is reported.
   */
  private Runnable scrollChecker = new Runnable() {
    @Override public void run() {
      int newPosition = getScrollY();
      if (lastScrollY - newPosition == 0) {
        onFlingListener.onStopScroll();
        removeCallbacks(scrollChecker);
      } else {
        lastScrollY = getScrollY();
        postDelayed(scrollChecker, 500);
      }
    }
  };
}
