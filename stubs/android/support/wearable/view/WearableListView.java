// Stand-in for WearableListView of the Android Wear support library (com.google.android.support:wearable,
// not served): a vertical list on RecyclerView that tells its click listener which item was tapped and
// its scroll listeners how far it scrolled and which item is in the middle.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls it; the library calls it for a tap on the empty area at the top of
         * the list.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener clickListener;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain LinearLayoutManager, so items don't snap to the centre after a scroll, as they
        // do in the library's list.
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick((ViewHolder) getChildViewHolder(v));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void addOnScrollListener(final OnScrollListener listener) {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int centralPosition = NO_POSITION;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                listener.onScroll(dy);
                listener.onAbsoluteScrollChange(computeVerticalScrollOffset());
                View central = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
                int position = central == null ? NO_POSITION : getChildAdapterPosition(central);
                if (position != centralPosition) {
                    centralPosition = position;
                    listener.onCentralPositionChanged(position);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                listener.onScrollStateChanged(newState);
            }
        });
    }
}
