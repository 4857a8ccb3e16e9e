/*
 * Lists the top-level customization options of one watch face and opens a preview screen for the
 * option that is tapped. The watch face record is looked up by id in onCreate. The renderer is
 * built either right away from WatchData passed in the arguments, or in the background from the
 * cached watch face file; either way it produces the option tree that fills the list. When the
 * fragment comes back after a pause, saved values are merged into that tree before the list is
 * rebuilt, so changes made on the preview screen show up here.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import dd.solverio.R;
import dd.solverio.common.mobile.CacheFiles;
import dd.solverio.common.mobile.WatchFaceLoadTask;
import dd.solverio.common.watchface.WatchFaceRenderer;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.ui.activity.CustomizePreviewActivity;
import dd.solverio.ui.adapter.CustomizeAdapter;

import java.io.File;

public class CustomizeListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private WatchFaceRealmObject watchFace;
    private WatchFaceRenderer renderer;

    private CustomizeAdapter adapter;
    private Custom customRoot;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchFace = (WatchFaceRealmObject)findObject(WatchFaceRealmObject.class, getArguments().getString("KeyCurrentWatch"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_list, null);
        listView = (ListView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.list);

        WatchData watchData = org.parceler.Parcels.unwrap(getArguments().getParcelable("KeyWatchData"));
        adapter = new CustomizeAdapter(getActivity(), false);
        // WatchData present in the arguments gives the synchronous path; without it the watch face
        // is loaded from the cache file on a background task.
        if (watchData != null){
            renderer = new WatchFaceRenderer(getActivity(), watchData);
            customRoot = Custom.getCustomizationFull(getActivity(), renderer.getWatchData(), watchFace.getLdwFileName());
            Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());
            adapter.setItems(customRoot.getVisibleChildList());
            listView.setAdapter(adapter);
        }
        else {
            File ldwFile = CacheFiles.getInstance().getCacheFile(watchFace.getProjectName(), watchFace.getLdwFileName());
            // With no cached file there is nothing to customize, so the hosting activity is
            // closed.
            if (ldwFile != null){
                new WatchFaceLoadTask() {

                    @Override
                    protected void onPostExecute(Object o) {
                        // The task's result is cast to a WatchFaceRenderer before the shared setup
                        // in onWatchFaceLoaded runs.
                        WatchFaceRenderer renderer = (WatchFaceRenderer)o;
                        onWatchFaceLoaded(renderer);
                    }

                    protected void onWatchFaceLoaded(WatchFaceRenderer renderer ) {
                        super.onPostExecute(renderer);

                        // The load can finish after the fragment has been detached, when
                        // getActivity() is null; in that case the result is dropped.
                        if (!isAdded()) return;

                        // The renderer is assigned before customRoot, and onResume relies on both
                        // being set once the renderer is non-null.
                        CustomizeListFragment.this.renderer = renderer;
                        customRoot = Custom.getCustomizationFull(getActivity(), renderer.getWatchData(), watchFace.getLdwFileName());
                        Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());

                        adapter.setItems(customRoot.getVisibleChildList());
                        listView.setAdapter(adapter);

                    }
                }.execute(ldwFile);

            }
            else
                getActivity().finish();

        }

        // Registered on both paths; on the async path the list has no adapter yet, so no rows can
        // be tapped until the load finishes.
        listView.setOnItemClickListener(this);

        getActivity().setTitle("Customize");
    }

    /**
     * Set in onPause so that onResume knows the fragment is returning rather than showing for the
     * first time; on the first resume it is still false, so no merge runs.
     */
    boolean paused = false;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (renderer != null)
            renderer.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused && renderer != null){
            //has modification
            Custom modifiedLeafItems = Custom.getCustomizationData(getActivity(), renderer.getWatchData());
            if (modifiedLeafItems != null){
                // Only top-level children are matched, by key: each item takes the value of every
                // saved entry with an equal key, and items with no match keep their old value.
                for (Custom item : customRoot.getChildList()){
                    for (Custom child : modifiedLeafItems.getChildList()){
                        if (item.getKey().equals(child.getKey())){
                            item.setValue(child.getValue());
                        }
                    }
                }
            }

            // Visibility can change with the new values, so the visible list is fetched again and
            // the adapter is rebound to the list.
            adapter.setItems(customRoot.getVisibleChildList());
            listView.setAdapter(adapter);
            paused = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's holder comes from the view tag, and it carries the Custom for that row.
        CustomizeAdapter.IconItemHolder holder = (CustomizeAdapter.IconItemHolder) view.getTag();
        Custom custom = holder.getCustom();
        Intent intent = new Intent(getActivity(), CustomizePreviewActivity.class);
        intent.putExtra("KeyCurrentWatch", watchFace.getObjectId());
        // The WatchData parcel from the arguments is passed through unchanged; on the cache-file
        // path it is wrapped from the renderer's data instead.
        if(getArguments().getParcelable("KeyWatchData")!=null)
            intent.putExtra("KeyWatchData", (Parcelable)getArguments().getParcelable("KeyWatchData"));
        else
            intent.putExtra("KeyWatchData", org.parceler.Parcels.wrap(renderer.getWatchData()));
        intent.putExtra("KeyCustomItem", custom.getKey());

        startActivity(intent);
    }
}
