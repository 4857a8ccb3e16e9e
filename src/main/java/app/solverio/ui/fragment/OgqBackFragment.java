/*
 * Shows background images in a two-column grid, taken from the parcelable list passed under
 * "data". Paging belongs to the host OgqBackActivity. The scroll listener asks this fragment
 * whether more can load and whether a load is running, and it answers by asking the activity. When
 * the last visible position warrants it, loadMore asks the activity for the next page. New items
 * come back through addItems, which appends them to both the backing list and the adapter.
 */
package app.solverio.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dd.solverio.LiveWatchUtil.OgqData;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.ui.activity.OgqBackActivity;
import dd.solverio.ui.adapter.OgqImageAdapter;
import dd.solverio.ui.view.ListScrollListener;

import java.util.List;

/**
 * A fragment showing a grid of background images.
 */
public class OgqBackFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private OgqImageAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * The list read from the arguments. It stays null when no arguments were given.
     */
    private List<OgqData> ogqList;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OgqBackFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_watchface_ogqback_list, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_ogq);

        adapter = new OgqImageAdapter(getContext());
        if (getArguments() != null) {
            // The adapter receives this same list reference, even when it is null.
            ogqList = getArguments().getParcelableArrayList("data");
        }
        adapter.setItems(ogqList);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Two columns. The layout manager is kept in a field because getLastVisiblePosition reads
        // from it.
        layoutManager = new GridLayoutManager(this.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the list, then the adapter, then drops the reference.
        if (ogqList != null) {
            ogqList.clear();
        }
        if (adapter != null) {
            adapter.clearItems();
        }
        ogqList = null;
    }


    /**
     * An anonymous listener that ties ListScrollListener's hooks to loadMore, onLoaded, isFetching
     * and the grid's last visible position.
     */
    final ListScrollListener scrollListener = new ListScrollListener() {
        @Override
        protected void onLoadMore() {
            loadMore();
        }

        @Override
        protected boolean canLoadMore() {
            return onLoaded();
        }

        @Override
        protected boolean isLoading() {
            return isFetching();
        }

        @Override
        protected int getLastVisiblePosition() {
            return layoutManager.findLastVisibleItemPosition();
        }
    };


    /**
     * Needs ogqList to be non-null, which requires the arguments to have carried a "data" list.
     * The list and the adapter are updated in step.
     */
    public void addItems(List<OgqData> dataList) {
        ogqList.addAll(dataList);
        adapter.addItems(dataList);
    }

    /**
     * Does nothing if the fragment is detached, or if the app's validity checks reject the
     * activity or this fragment.
     */
    private void loadMore() {
        OgqBackActivity parent = (OgqBackActivity) getActivity();
        if (parent == null) {
            return;
        }

        if (SolveRioApp2.isActivityInvalid(parent)) {
            return;
        }

        if (SolveRioApp2.isFragmentInvalid(this)) {
            return;
        }
        parent.loadNextPage();
    }

    /**
     * Returns true when the list is empty, or when the activity has a non-empty next page key.
     * With 10 items and an empty key it returns false, and paging stops. It also returns false
     * when the fragment is detached.
     */
    public boolean onLoaded() {
        OgqBackActivity parent = (OgqBackActivity) getActivity();
        if (parent != null) {
            return !hasItems() || !TextUtils.isEmpty(parent.getNextPageKey());
        } else {
            return false;
        }
    }

    public boolean hasItems() {
        return ogqList != null && ogqList.size() > 0;
    }

    public boolean isFetching() {
        OgqBackActivity parent = (OgqBackActivity) getActivity();
        if (parent != null) {
            return parent.isPageLoading();
        } else {
            return false;
        }
    }

}
