/*
 * Lists the choices for one customizable setting, picked by the "key" extra, and scrolls to the
 * choice that matches the "value" extra. Each onResume re-reads the engine's widget data and runs
 * a background task that merges saved values and finds the matching Custom into the item field.
 * Only the first run returns that item, which builds the list. A tap writes the chosen child key
 * into item, recomputes visibility on the engine data, and opens the preview with the new and old
 * values. The preview's RESULT_OK is passed back to the caller.
 */
package dd.solverio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dd.solverio.Cons;
import dd.solverio.R;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.service.WatchFaceService;

import java.util.ArrayList;

public class CustomDetailActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    private WearableListView list;
    private TextView title;
    private boolean isLaunching;
    private String key, value;
    private Custom item;
    private WatchData widgetData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        title = (TextView) findViewById(R.id.title);


        list = (WearableListView) findViewById(R.id.wearable_list);
        list.setClickListener(this);
        list.addOnScrollListener(this);
        // The caller always supplies these extras; the empty-string defaults only cover a missing
        // key inside the extras bundle.
        key = getIntent().getExtras().getString("key", "");
        value = getIntent().getExtras().getString("value", "");
        Cons.log("kesys: " + key + "vlas: " + value);
        Cons.log("siososid " + WatchFaceService.getEngine().getAmbientMode().isRound());
        // Round screens get symmetric padding of 10% of the face width: a width of 320 gives 32 px
        // on each side.
        if (WatchFaceService.getEngine().getAmbientMode().isRound()) {
            int padding = (int) (WatchFaceService.getEngine().getWidgetData().width * 0.1f);
            findViewById(R.id.frame_layout).setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * True only for the first onResume; later resumes refresh item without rebuilding the list.
     */
    boolean initial = true;

    @Override
    protected void onResume() {
        super.onResume();

        isLaunching = false;
        // Re-read on every resume so the task below works on the engine's current data.
        widgetData = WatchFaceService.getEngine().getWidgetData();
        loadData(initial);
        initial = false;
        Cons.log("itemt " + item);
    }

    private void loadData(boolean b) {
        new LoadDataItemTask(b).execute();
    }

    /**
     * Binds each visible child of the selected setting to a title-only row and keeps the child in
     * the row's tag.
     */
    private static final class Adapter extends WearableListView.Adapter {
        private ArrayList<Custom> mDataset;
        private final Context mContext;
        private final LayoutInflater mInflater;

        // Provide a suitable constructor (depends on the kind of dataset)
        public Adapter(Context context, ArrayList<Custom> dataset) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mDataset = dataset;

        }

        // Provide a reference to the type of views you're using
        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView textView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // find the text view within the custom item's layout
                textView = (TextView) itemView.findViewById(R.id.name);
            }
        }

        // Create new views for list items
        // (invoked by the WearableListView's layout manager)
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
            // Inflate our custom layout for list items
            return new ItemViewHolder(mInflater.inflate(R.layout.item_custom_detail, null));
        }

        // Replace the contents of a list item
        // Instead of creating new views, the list tries to recycle existing ones
        // (invoked by the WearableListView's layout manager)
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {
            Custom item = mDataset.get(position);

            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            TextView view = itemHolder.textView;
            // replace text contents
            view.setText(item.getTitle());

            // replace list item's metadata
            holder.itemView.setTag(item);
        }

        // Return the size of your dataset
        // (invoked by the WearableListView's layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        if (!isLaunching) {
            isLaunching = true;
            Custom i = (Custom) viewHolder.itemView.getTag();
            Cons.log("selected " + i);
            // Kept so the preview receives the value that was in place before this selection.
            String oldValue = item.getValue();
            // The setting stores the chosen child's key as its value, and this changes the
            // engine's data before the preview is shown.
            item.setValue(i.getKey());
            Cons.log("oncslsc " + key + " " + i.getKey());
            // Other settings may show or hide depending on this value, so visibility is recomputed
            // right away.
            Custom.updateCustomVisibility(WatchFaceService.getEngine().getWidgetData(),WatchFaceService.getEngine().getAmbientMode());
            Intent intent = new Intent(this, PreviewActivity.class);
            // The substring "mbient" matches both "Ambient" and "ambient" in the setting's title.
            intent.putExtra("ambient", item.getTitle().contains("mbient"));
            intent.putExtra("key", key);
            intent.putExtra("newValue", i.getKey());
            intent.putExtra("oldValue", oldValue);
            intent.putExtra("custom", true);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScroll(int offset) {

    }

    @Override
    public void onAbsoluteScrollChange(int offset) {
        title.setTranslationY(-offset);
    }

    @Override
    public void onScrollStateChanged(int newState) {

    }

    @Override
    public void onCentralPositionChanged(int centralPosition) {

    }

    /**
     * Finds the widget entry whose key matches this screen's key and stores it in item for
     * onClick; it returns that entry only on the initial load.
     */
    private class LoadDataItemTask extends AsyncTask<Void, Void, Custom> {
        boolean initial;

        public LoadDataItemTask(boolean init) {
            initial = init;
        }

        @Override
        protected Custom doInBackground(Void... params) {

            // Same merge as on the list screen: saved values overwrite the widget entries with
            // matching keys.
            Custom customData = Custom.getCustomizationData(CustomDetailActivity.this, widgetData);
            if (customData != null) {
                for (Custom datum : widgetData.customs) {
                    for (Custom datum2 : customData.getVisibleChildList()) {
                        if (datum.getKey().equals(datum2.getKey())) {
                            datum.setValue(datum2.getValue());
                        }
                    }
                }
            }


            // On the initial load the first matching entry is returned; later loads keep scanning,
            // leave the last match in item, and return null.
            for (Custom c : widgetData.customs) {
                if (!c.getKey().equals(key)) {
                    continue;
                }
                item = c;
                if (!initial) {
                    continue;
                }

                return item;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Custom dataset) {
            super.onPostExecute(dataset);
            // Null means either a later resume or no entry with this key, and in both cases the
            // existing list stays as it is.
            if (dataset != null) {
                title.setText(dataset.getTitle());
                Adapter adapter = new Adapter(CustomDetailActivity.this, dataset.getVisibleChildList());
                list.setAdapter(adapter);
                int position = 0;
                // Selects the child whose key equals the value passed in; the last match wins, and
                // position 0 is used if none matches.
                for (int i = 0; i < dataset.getVisibleChildList().size(); i++) {
                    Custom datum = dataset.getVisibleChildList().get(i);
                    if (datum.getKey().equals(value)) {
                        position = i;
                    }
                }

                list.scrollToPosition(position);
            }

        }
    }
}
