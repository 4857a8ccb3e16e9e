/*
 * Lists categories in one of three view states: a loading spinner, a connection-failure panel with
 * a retry button, or the list itself. CategoryListAdapter loads the data and reports back through
 * onResult. onResult shows the list when it holds at least one item and the failure panel
 * otherwise, while onStart2 shows the spinner when nothing is loaded. The retry button re-fetches
 * through DataStore, and data-store and shape events refresh the adapter or its round flag.
 * Tapping an available category opens CategoryActivity for it.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.event.WearEvent;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.store.DataStore;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.adapter.CategoryListAdapter;

import java.util.List;

public class CategoryListFragment extends SearchTabFragment implements AdapterView.OnItemClickListener, RealmListAdapter.DataListener {
    ListView listView;
    CategoryListAdapter categoryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_empty_actionbar_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.list);
        final int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        // The top padding equals the tab height, so the first row starts that far down.
        listView.setPadding(0, tabHeight, 0, 0);

        // The fragment is passed twice; it implements RealmListAdapter.DataListener, whose
        // onResult decides which view state is shown.
        categoryAdapter = new CategoryListAdapter(getActivity(), this, this);
        // The round flag comes from WatchSettings.isDeviceReady(); it is read again in onResume
        // and on ChangeShape events.
        categoryAdapter.setRoundWatch(WatchSettings.isDeviceReady());

        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener(this);

        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // On success the adapter is refreshed; on error the failure panel returns in place
                // of the spinner.
                DataStore.getInstance().fetchCategories(false, new DataStore.DataCallback() {
                    @Override
                    public void onSuccess(int mode) {
                        categoryAdapter.refresh();
                    }

                    @Override
                    public void onError(int code) {
                        showConnectionFailure();
                    }
                });
            }
        });
    }

    @Subscribe
    public void onRespnseCategory(DataStoreEvent.ResponseCategory responseCategory) {
        categoryAdapter.refresh();
    }

    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseWatchFace responseDesigner) {
        categoryAdapter.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the adapter only exists once onActivityCreated has run.
        if (categoryAdapter != null) {
            categoryAdapter.setRoundWatch(WatchSettings.isDeviceReady());
        }
    }

    @Subscribe
    public void changeShape(WearEvent.ChangeShape changeShape) {
        categoryAdapter.setRoundWatch(WatchSettings.isDeviceReady());
    }

    private void showLoading() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showConnectionFailure() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showList() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        // An empty adapter keeps the list hidden here, so the spinner, the failure panel and the
        // list are all hidden.
        if (categoryAdapter != null && categoryAdapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart2() {
        // A tab that comes back with items keeps its current view instead of showing the spinner.
        if (categoryAdapter == null || (categoryAdapter.getCount() < 1)) {
            showLoading();
        }
    }

    @Override
    public void onResult(List list, Exception e) {
        // Any loaded item outweighs an exception: with 3 items and an error the list shows, and
        // with 0 items the failure panel shows even when e is null.
        if (categoryAdapter != null && categoryAdapter.getCount() >= 1) {
            showList();
        } else {
            if (e != null) {
                WmLogger.e(WmLogger.TAG.UI, e);
            }
            showConnectionFailure();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isAdded()) {
            return;
        }
        final CategoryRealmObject categoryRealmObject = categoryAdapter.getItemAt(position);
        // Taps on unavailable categories do nothing: no tracking and no navigation.
        if (!SolveRioApp2.isCategoryAvailable(categoryRealmObject)) {
            return;
        }
        final String name = categoryRealmObject.getName();
        final String title = categoryRealmObject.getTitle();
        GaTracker.trackActionWithLabel(GaActionEnum.CATEGORY_, title);

        final Intent intent = new Intent(getActivity(), CategoryActivity.class);
        // CategoryActivity receives the category name under "TAG" and its display title under
        // "Title".
        intent.putExtra("TAG", name);
        intent.putExtra("Title", title);

        intent.putExtra("from", "categoryList");
        startActivity(intent);
    }

    @Override
    public void reload() {
        // Only logs a content view; nothing is fetched.
        Stats.logContentView("Category", "tap", getArguments());
    }
}
