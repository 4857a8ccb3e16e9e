/*
 * A grid with header and footer support that reports each scroll change to an optional
 * StateGridScrollListener as the first visible adapter position plus how many pixels that first
 * child has moved above the grid's top edge.
 */
package dd.solverio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class StateGridView extends GridViewWithHeaderAndFooter
{
	private boolean scrolling = false;
	private StateGridScrollListener scrollListener;

	public StateGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null)
		{
			// getChildAt(0) is the first on-screen child, not adapter item 0, so a top of -30
			// reaches the listener as an offset of 30; with no children attached the listener is
			// not called.
			final int firstVisibleItem = getFirstVisiblePosition();
			final View c = getChildAt(0);
			if (c != null)
				scrollListener.onScroll(this, firstVisibleItem, -c.getTop());
		}
		else
			scrolling = false;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l)
	{
		super.setOnScrollListener(l);
	}

	public void setStateGridListener(StateGridScrollListener listener)
	{
		this.scrollListener = listener;
	}
}
