/*
 * Contract for tab pages to take a scroll adjustment and forward list scroll events tagged with
 * their page position.
 */
package dd.solverio.ui;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    public void adjustScroll(int scrollHeight);
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition);
}
