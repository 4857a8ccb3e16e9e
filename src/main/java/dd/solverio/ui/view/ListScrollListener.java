package dd.solverio.ui.view;

import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list shows its last item, while nothing is loading and more can
 * be loaded.
 */
public abstract class ListScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (isLoading() || !canLoadMore()) {
            return;
        }
        if (getLastVisiblePosition() >= recyclerView.getAdapter().getItemCount() - 1) {
            onLoadMore();
        }
    }

    protected abstract void onLoadMore();

    protected abstract boolean canLoadMore();

    protected abstract boolean isLoading();

    protected abstract int getLastVisiblePosition();
}
