/*
 * Shows the list of designers and opens a designer page when a designer row is tapped. The adapter
 * receives this fragment as its data listener: onStart2 shows the spinner, and onResult then shows
 * the error panel, the list or the empty message. The retry button asks DataStore for designers
 * again. Event-bus messages for designer data and like changes refresh the adapter, and likes are
 * saved when the fragment detaches.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.HeaderRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.store.DataStore;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.adapter.DesignerListAdapter;

import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import java.util.List;

public class DesignerListFragment extends BaseFragment implements AdapterView.OnItemClickListener, RealmListAdapter.DataListener {

    private ListView listView;
    private DesignerListAdapter adapter;

    private String sourceName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new RealmConfiguration.Builder().inMemory().build();

        if (getArguments() != null){
            // sourceName is the "from" argument or null; onItemClick later replaces null with
            // "designerList" and keeps it.
            sourceName = getArguments().getString("from", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_actionbar_list, null);
        listView = (ListView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new DesignerListAdapter(getActivity(), this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();

        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true);

                DataStore.getInstance().fetchDesigners(false, new DataStore.DataCallback() {
                    @Override
                    public void onSuccess(int size) {
                        adapter.refresh();
                    }

                    @Override
                    public void onError(int code) {
                        // The fetch can fail after the view is gone, and setLoading reads
                        // getView() without a null check, so this check has to stay.
                        if (getView() == null) return;
                        setLoading(false);
                    }
                });
            }
        });
        Stats.logContentView("designerList", "designerList", getArguments());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 and header rows never open a page; every other row is cast to DesignerRealmObject.
        if(position==0) return;
        RealmObject realmObject = (RealmObject)listView.getAdapter().getItem(position);

        if(realmObject instanceof HeaderRealmObject) return;

        Intent intent = new Intent(getActivity(), DesignerPageActivity.class);
        if (sourceName == null){
            sourceName = "designerList";
        }
        intent.putExtra("from", sourceName);
        intent.putExtra("KeyCurrentDesigner", ((DesignerRealmObject)realmObject).getObjectId());

        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LikeManager.getInstance().saveLikes();
    }

    @Subscribe
    public void receiveWatchFaceLoadedEvent(DataStoreEvent.ResponseDesigner event) {
        adapter.refresh();
    }

    @Subscribe
    public void updateLikeEvent(LikeManager.LikeUpdateEvent event) {
        adapter.refresh();
    }

    /**
     * true shows only the spinner and false shows only the error panel; the list is hidden in both
     * cases and the empty view is left as it is. Callers must have a view.
     */
    private void setLoading(boolean isLoading){
        getView().findViewById(R.id.loading_progressbar).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void updateVisibility(){
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        if (adapter != null && adapter.getCount() > 0){
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the coming-soon list, the spinner is shown here even when rows are already loaded.
     */
    @Override
    public void onStart2() {
        setLoading(true);
    }

    @Override
    public void onResult(List res, Exception e) {
        // Results that arrive after detach are dropped.
        if (!isAdded()) return;

        // Either an exception or a null result shows the error panel; an empty non-null result
        // goes to updateVisibility and shows the empty message.
        if (e != null || res == null){
            setLoading(false);
        } else {
            updateVisibility();
        }
    }
}
