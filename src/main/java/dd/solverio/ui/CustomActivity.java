/*
 * Shows the watch face's customizable settings as a wearable list, reading them from the running
 * engine's widget data. A background task merges saved values into those settings by key, keeps
 * the entries that have a title, and hands them to the adapter on the main thread. Tapping an
 * entry opens the detail screen with the entry's key and current value. When that chain finishes
 * with RESULT_OK, this screen also returns RESULT_OK and closes.
 */
package dd.solverio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dd.solverio.R;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.service.WatchFaceService;

import java.util.ArrayList;

public class CustomActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    private WearableListView list;
    private TextView title;
    /**
     * Guards against double taps launching two detail screens; it is cleared again in onResume
     * when this screen returns to the foreground.
     */
    private boolean isLaunching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        title = (TextView) findViewById(R.id.title);
        title.setText("Customize");
        list = (WearableListView) findViewById(R.id.wearable_list);
        list.setClickListener(this);
        list.addOnScrollListener(this);
        loadData();

        // On round screens the side padding is 5% of the face width, with the left side doubled: a
        // width of 320 gives 32 px on the left and 16 px on the right.
        if (WatchFaceService.getEngine().getAmbientMode().isRound()) {
            int padding = (int) (WatchFaceService.getEngine().getWidgetData().width * 0.05f);
            findViewById(R.id.frame_layout).setPadding(2 * padding, 0, padding, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLaunching = false;

    }

    private void loadData() {
        new LoadDataTask().execute();
    }

    /**
     * Binds each Custom to a row showing its title and icon, and stores the Custom in the row's
     * tag for onClick.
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
            private final CircledImageView imageView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // find the text view within the custom item's layout
                textView = (TextView) itemView.findViewById(R.id.name);
                imageView = (CircledImageView) itemView.findViewById(R.id.circle);
            }
        }

        // Create new views for list items
        // (invoked by the WearableListView's layout manager)
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
            // Inflate our custom layout for list items
            return new ItemViewHolder(mInflater.inflate(R.layout.item_custom, null));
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
            // The true argument picks one of the icon variants that getIconResId offers.
            itemHolder.imageView.setImageResource(item.getIconResId(true));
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
            // The tag was set in onBindViewHolder, so it is the Custom shown in the tapped row.
            Custom item = (Custom) viewHolder.itemView.getTag();
            Intent intent = new Intent(this, CustomDetailActivity.class);
            intent.putExtra("key", item.getKey());
            intent.putExtra("value", item.getValue());
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK passes up from the detail or preview chain, so a confirmed change closes every
        // customization screen in turn.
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
        // Moves the title up by the list's scroll offset so it scrolls away with the content.
        title.setTranslationY(-offset);
    }

    @Override
    public void onScrollStateChanged(int newState) {

    }

    @Override
    public void onCentralPositionChanged(int centralPosition) {

    }

    private class LoadDataTask extends AsyncTask<Void, Void, ArrayList<Custom>> {
        @Override
        protected ArrayList<Custom> doInBackground(Void... params) {
            // Reads the engine's live widget data off the main thread; the values set below change
            // those shared objects in place.
            WatchData data = WatchFaceService.getEngine().getWidgetData();

            // Copies each saved value onto the widget entry with the same key; if several visible
            // children share a key, the last one wins.
            Custom customData = Custom.getCustomizationData(CustomActivity.this, data);
            if (customData != null) {
                for (Custom datum : data.customs) {
                    for (Custom datum2 : customData.getVisibleChildList()) {
                        if (datum.getKey().equals(datum2.getKey())) {
                            datum.setValue(datum2.getValue());
                        }
                    }
                }
            }
            ArrayList<Custom> dataSet = new ArrayList<Custom>();
            for (Custom d : data.customs) {
                // Entries with an empty or null title are hidden from the list.
                if (!TextUtils.isEmpty(d.getTitle())) {
                    dataSet.add(d);
                }
            }
            return dataSet;
        }

        @Override
        protected void onPostExecute(ArrayList<Custom> dataset) {
            Adapter adapter = new Adapter(CustomActivity.this, dataset);
            list.setAdapter(adapter);

            adapter.notifyDataSetChanged();
            // With no titled entries, the empty-state view is shown instead.
            if (list.getAdapter().getItemCount() == 0) {
                findViewById(R.id.empty).setVisibility(View.VISIBLE);
            }
        }
    }
}
