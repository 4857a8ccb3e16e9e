/*
 * Shows a live preview of a watch face while the user picks one option for a single customization
 * entry. onCreate resolves the watch face from its object id argument and unwraps the parcelled
 * WatchData. onCreateView builds the painter and loads the customization tree, selects the entry
 * named by "KeyCustomItem", lists its visible children and starts a Handler loop that redraws the
 * preview every 50 ms until onDetach. A row click stores the chosen key, saves the tree, refreshes
 * the list and preview, and sends a "configure" intent to the watch service.
 */
package dd.solverio.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.common.watchface.ClockWidgetPainter;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.data.WatchFaceObj;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.service.WatchServiceFacetory;

import java.util.ArrayList;
import java.util.Random;

import org.parceler.Parcels;

public class CustomizePreviewFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    private WatchData watchData;
    private WatchFaceObject currentWatchFace;

    private ImageView preview;
    private ClockWidgetPainter painter;
    private Custom customItemParent;
    private Custom customItem;
    private CustomizeListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createWithoutData only builds a reference from the id; its fields are filled by the
        // fetch below, and a ParseException there is only printed, so later reads of the face see
        // whatever data is present.
        currentWatchFace = WatchFaceObject.createWithoutData(WatchFaceObject.class, getArguments().getString("KeyCurrentWatch"));
        watchData = (WatchData) Parcels.unwrap(getArguments().getParcelable("KeyWatchData"));
        if (currentWatchFace != null) {
            try {
                currentWatchFace.fetchIfNeeded();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_preview, null);
        boolean round = Pref.isRound();
        ((FrameLayout)view.findViewById(R.id.preview_holder)).setForeground(view.getResources().getDrawable(Pref.isRound() ? R.drawable.watch_large : R.drawable.watch_large_sq));
        preview = (ImageView)view.findViewById(round ? R.id.preview_round : R.id.preview_square);
        preview.setVisibility(View.VISIBLE);
        String widgetPath = WidgetFileUtil.getTempDir(getActivity()).getAbsolutePath();
        watchData.setWidgetPath(widgetPath);
        painter = new ClockWidgetPainter(getActivity(), watchData);
        // Each battery value is random in 50..99, because nextInt(50) yields 0..49 and 50 is
        // added.
        InstantData.getInstance().setBattery(new Random().nextInt(50) + 50, new Random().nextInt(50) + 50);
        InstantData.getInstance().setCurrentScreenShape(round ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);
        painter.getAmbientManager().setRound(round);
        customItemParent =  Custom.getCustomizationFull(getActivity(), painter.getWidgetData(), WatchFaceObj.getFileName(currentWatchFace));
        Custom.updateCustomVisibility(painter.getWidgetData(), painter.getAmbientManager());
        // The entry the screen edits; its visible children become the list rows, and its value
        // decides which row is checked.
        customItem = customItemParent.getChild(getArguments().getString("KeyCustomItem"));


        Cons.log("ambientMode "+customItem.getKey() + " " + Custom.Customize.ambient.name());
        // Editing the ambient entry draws the preview in ambient mode so the choice is seen as it
        // would appear.
        if( customItem.getKey().equals(Custom.Customize.ambient.name()) ) {

            painter.setAmbientMode(true);
        }

        ListView list = (ListView) view.findViewById(R.id.list);
        ArrayList<Custom> item = customItem.getVisibleChildList();
        adapter = new CustomizeListAdapter(getActivity(), item);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        getActivity().setTitle("");
        // Removing pending messages first keeps a single redraw loop running even if this view is
        // created again.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if( painter  != null ) {

            // Re-enables ambient mode that onPause switched off, but only for the ambient entry.
            if( customItem.getKey().equals(Custom.Customize.ambient.name()) ) {
                if(painter.getWidgetData() != null ) {
                    painter.setAmbientMode(true);

                }
            }

            if( painter  != null && painter.getWidgetData() != null ) {
                painter.getWidgetData().drawCacheInit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if( painter  != null ) {
            // Ambient mode is turned off on pause and restored in onResume; the redraw loop itself
            // keeps running and ends only in onDetach.
            painter.setAmbientMode(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Cons.log("lfifee onDetach");
        handler.removeMessages(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row tag is the ViewHolder set in getView, and its item is the option shown in the
        // clicked row.
        Custom clickedCustomItem = ((CustomizeListAdapter.ViewHolder)view.getTag()).getItem();
        // The option's key becomes the entry's value, which ViewHolder.setup compares against each
        // row key to set the checkboxes.
        customItem.setValue(clickedCustomItem.getKey());
        Cons.log("setkey "+customItem.getKey() + " " + clickedCustomItem.getKey());
        // Stops redrawing while the tree is saved and visibility is recomputed; the loop restarts
        // 50 ms later.
        handler.removeMessages(0);
        Cons.log("setkey 2");
        Cons.log("setkey 4");
        // Saves the whole parent tree, not just the edited entry.
        customItemParent.save(getActivity());
        Custom.updateCustomVisibility(painter.getWidgetData(), painter.getAmbientManager());

        Cons.log("setkey 3");

        adapter.notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(0, 50);


        Intent intent = WatchServiceFacetory.getInstance().createIntent(getActivity());
        // The service is only told when the factory returns an intent and the face has a
        // "watchface" file; the full customization JSON travels with the file and project names.
        if( intent != null && currentWatchFace.getParseFile("watchface") != null ) {
            intent.putExtra("fileName", currentWatchFace.getParseFile("watchface").getName());
            intent.putExtra("projectName", currentWatchFace.getString("projectName"));
            intent.putExtra("configure", customItemParent.getJson());
            intent.setAction("configure");
            getActivity().startService(intent);
        }
    }

    // Redraws the preview and reschedules itself every 50 ms
    Handler handler = new Handler(new Handler.Callback() {
        // The bitmap is sized from the preview's visible rectangle, so nothing is drawn while that
        // area is empty, for example before layout.
        @Override
        public boolean handleMessage(Message msg) {

            try {
                if( painter  != null ) {
                    Rect rect = new Rect();
                    preview.getGlobalVisibleRect(rect);
                    if(  rect.width()> 0 && rect.height() > 0) {
                        preview.setImageBitmap(painter.getWidgetImage(rect));
                    }
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }

            handler.sendEmptyMessageDelayed(0, 50);
            return false;
        }
    });


    /**
     * Serves the visible children of customItem as rows; the list is kept as given.
     */
    public class CustomizeListAdapter extends BaseAdapter {
        private final ArrayList<Custom> list;


        public CustomizeListAdapter(Activity activity, ArrayList<Custom> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Custom getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0l;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each freshly inflated row gets one ViewHolder, and recycled rows are rebound through
            // setup.
            if( convertView == null ) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_customize_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ((ViewHolder)convertView.getTag()).setup(getItem(position));
            return convertView;
        }

        public class ViewHolder {
            private final TextView title;
            private final  CheckBox checkBox;
            private Custom item;

            public ViewHolder(View convertView) {
                title = (TextView)convertView.findViewById(R.id.title);
                checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            }

            public void setup(Custom item) {
                this.item = item;
                title.setText(item.getTitle());
                Cons.log("comscss "+customItem.getValue() + " " + item.getKey());
                // Only rows whose key equals the current value are checked; every other row is
                // explicitly unchecked because recycled rows keep their previous state.
                if( customItem.getValue().equals(item.getKey())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }

            public Custom getItem() {
                return item;
            }


        }
    }
}
