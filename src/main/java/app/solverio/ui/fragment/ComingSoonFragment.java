/*
 * Shows the "coming soon" watch faces in a list and opens a preview screen when a loaded entry is
 * tapped. The adapter is given this fragment as its data listener, so onStart2 and onResult switch
 * the screen between four states: spinner, connection error, empty message and list. The retry
 * button fetches watch faces again through DataStore, and event-bus messages refresh the adapter
 * when data arrives or the watch shape changes. While the fragment is started, a self-rescheduling
 * handler redraws the rows once a second.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.WatchSettings;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.event.WearEvent;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.store.DataStore;
import dd.solverio.ui.activity.PreviewActivity;
import dd.solverio.ui.adapter.ComingSoonAdapter;

import java.util.List;

public class ComingSoonFragment extends SearchTabFragment implements AdapterView.OnItemClickListener, RealmListAdapter.DataListener {

    ListView listView;
    ComingSoonAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coming_soon, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.list);
        // getDimensionPixelSize rounds the tab_height dimen to whole pixels, which setPadding
        // needs; the list's top edge is inset by that amount.
        final int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        listView.setPadding(0, tabHeight, 0, 0);
        adapter = new ComingSoonAdapter(getActivity(), this, this);
        listView.setAdapter(adapter);
        // The round flag comes from WatchSettings.isDeviceReady(), and changeShape applies the
        // same call again on each WearEvent.ChangeShape.
        adapter.setRoundWatch(WatchSettings.isDeviceReady());
        listView.setOnItemClickListener(this);
        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown first; on success only the adapter is refreshed, so leaving
                // the spinner depends on a later data-listener call.
                showLoading();

                DataStore.getInstance().fetchWatchFaces(false, new DataStore.DataCallback() {
                    @Override
                    public void onSuccess(int size) {
                        adapter.refresh();
                    }

                    @Override
                    public void onError(int code) {
                        showConnectionError();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseWatchFace event) {
        adapter.refresh();
    }

    @Subscribe
    public void changeShape(WearEvent.ChangeShape event) {
        adapter.setRoundWatch(WatchSettings.isDeviceReady());
    }

    @Override
    public void reload() {
        Stats.logContentView("designerList","Tap", getArguments());
    }

    private void showLoading(){
        // Each show method returns early when the view is gone, because these callbacks can arrive
        // after the view is destroyed; each one leaves exactly one of the four panels visible.
        if (getView() == null) return;
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
    }

    private void showConnectionError(){
        if (getView() == null) return;
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
    }

    private void showEmptyState(){
        if (getView() == null) return;
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    }

    private void updateVisibility(){
        if (getView() == null) return;
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        // The list is shown only when it has at least one row; a null adapter counts as empty.
        if (adapter != null && adapter.getCount() > 0){
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart2() {
        // When rows are already present the current list stays on screen and no spinner is shown.
        if (adapter != null && adapter.getCount() >= 1) return;
        showLoading();
    }

    @Override
    public void onResult(List res, Exception e) {
        // Existing rows win over any error: with, say, 3 rows left from an earlier load and a
        // failed fetch, the list stays visible and no error panel appears.
        if (adapter != null && adapter.getCount() >= 1){
            updateVisibility();
            return;
        }
        // With no rows, a non-null exception is logged and shown as a connection error; a null
        // exception means the load finished with nothing to show.
        if (e != null){
            WmLogger.e(WmLogger.TAG.UI, e);
            showConnectionError();
        } else {
            showEmptyState();
        }
    }

    /**
     * Redraws the rows every 1000 ms while any are present. Each pass queues the next message with
     * what 0, so the loop runs until onStop removes those messages, and onStart starts it again.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ( adapter!=null && adapter.getCount() > 0){
                adapter.notifyDataSetChanged();
            }
            refreshHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void onStop() {
        refreshHandler.removeMessages(0);
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int selectedIdx = position;
        // The tap is ignored when the row has no object, when isValid() is false, or when
        // isLoaded() is still false.
        WatchFaceRealmObject selecetedObj = adapter.getItemAt(selectedIdx);

        WatchFaceRealmObject selectedItem;
        if (selecetedObj != null && selecetedObj.isValid()) {
            selectedItem = selecetedObj;
            if (!selectedItem.isLoaded()) {
                return;
            }
        } else {
            // invalid callback
            return;
        }
        // getActivity() can be null once the fragment is detached, so the preview activity is
        // started only while it is attached.
        if(!isAdded())
            return;

        GaTracker.trackActionWithLabel(GaActionEnum.COMINGSOON_WATCHFACE, selectedItem.getTitle());
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        intent.putExtra("from", "commingsoon");
        // PreviewActivity gets the watch face object id under KeyCurrentWatch, and the source tag
        // under "from".
        intent.putExtra("KeyCurrentWatch", selectedItem.getObjectId());
        startActivity(intent);
    }
}
