/*
 * Reports the grid's scroll position to a StateGridScrollListener on every scroll change. It
 * passes the first visible position and how far that top child has moved above the grid's top
 * edge, the negated child top; a child top of -40 is reported as 40. Nothing is reported while the
 * grid has no children. setOnScrollListener only forwards to the superclass.
 */
package dd.solverio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import dd.solverio.ui.StateGridScrollListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * GridView 스크롤 상태를 전달하기 위한 커스텀 뷰
 */
public class StateGridView extends GridViewWithHeaderAndFooter {

    private StateGridScrollListener scrollListener;

    private boolean scrollStarted;

    public StateGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.scrollStarted = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (this.scrollListener != null) {
            int firstVisiblePosition = this.getFirstVisiblePosition();
            View child = this.getChildAt(0);
            if (child != null) {
                int topPosition = child.getTop();
                this.scrollListener.onGridScrolled(this, firstVisiblePosition, -topPosition);
            }
        } else {
            this.scrollStarted = false;
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    public void setStateGridListener(StateGridScrollListener l) {
        this.scrollListener = l;
    }
}
