/*
 * Click listener tied to one index when it is created, so a single ItemClickCallback can serve
 * many views and still know which position was clicked.
 */
package dd.solverio.listener;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {

    final ItemClickCallback callback;
    final int index;

    public IndexedClickListener(ItemClickCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClick(index, view);
    }

    public interface ItemClickCallback {
        void onItemClick(final int position, View view);
    }

}
