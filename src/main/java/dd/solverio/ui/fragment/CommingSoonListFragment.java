/*
 * Shows the watch faces whose "date" is still in the future, each row with a countdown to that
 * date. The rows are read from the Parse local datastore. While the fragment is started, a Handler
 * re-posts itself every second and redraws the rows, so the countdowns tick. The adapter's load
 * callbacks switch the screen between the progress, error and content layouts. The retry button
 * asks ParseStore for the list again. Otto events rerun the query or redraw the rows for a new
 * watch shape, and tapping a row opens PreviewActivity for that object.
 */
package dd.solverio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.event.ParseEvent;
import dd.solverio.event.WearEvent;
import dd.solverio.store.ParseStore;
import dd.solverio.ui.activity.PreviewActivity;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class CommingSoonListFragment extends BaseFragment implements AdapterView.OnItemClickListener, ParseQueryAdapter.OnQueryLoadListener{

    CommingSoonListAdapter adapter;
    ListView listView;

    boolean isRound = true;
    /**
     * Each tick redraws the rows when there are any, then schedules the next tick with what 0.
     * onStart sends the first message and onStop's removeMessages(0) ends the loop.
     */
    Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(adapter != null && adapter.getCount() > 0){
                adapter.notifyDataSetChanged();
            }
            // Rescheduling also happens while the adapter is empty, so the loop keeps running
            // until onStop.
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty_actionbar_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView)getView().findViewById(R.id.list);
        // Shifts the first row down by the height of the tab bar.
        int topPadding = (int) getResources().getDimensionPixelSize(R.dimen.tab_height);
        listView.setPadding(0, topPadding, 0, 0);

        adapter = new CommingSoonListAdapter(getActivity());
        adapter.addOnQueryLoadListener(this);
        listView.setAdapter(adapter);
        // getItemView reads this flag to choose between the round and the square preview for every
        // row.
        isRound = Pref.isRound();
        listView.setOnItemClickListener(this);
        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                // On success this only redraws the current rows; the local query is rerun only by
                // loadObjects, as in onRespnseCategory.
                ParseStore.getInstance().requestWatchFaceList(new ParseStore.SaveCallback() {
                    @Override
                    public <T extends ParseObject> void onSaveFinished(List<T> parseObjects) {
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSaveFailed(int errorCode) {
                        showError();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shape preference may have changed while the fragment was paused, so it is read again
        // before redrawing.
        isRound = Pref.isRound();
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onRespnseCategory(ParseEvent.ResponseWatchFace event){
        adapter.loadObjects();
    }

    @Subscribe
    public void changeShape(WearEvent.ChangeShape event){
        isRound = Pref.isRound();
        adapter.notifyDataSetChanged();
    }

    private void showProgress(){
        if(getView() != null) {
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    private void showError(){
        if(getView() != null) {
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void showContent(){
        if(getView() != null) {
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
            if(adapter != null && adapter.getCount() > 0){
                listView.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoading() {
        // The progress view appears only while no rows are shown, so a reload does not hide a list
        // that is already visible.
        if(adapter == null || adapter.getCount() < 1) {
            showProgress();
        }
    }

    @Override
    public void onLoaded(List objects, Exception e) {
        // When rows are present, content is shown even if e is non-null. With no rows, an
        // exception shows the error layout, and an empty result without an exception keeps the
        // progress view.
        if(adapter != null && adapter.getCount() >= 1) {
            showContent();
        }else{
            if(e != null){
                showError();
            }else{
                showProgress();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        countdownHandler.sendEmptyMessage(0);
    }

    @Override
    public void onStop() {
        // Removing the pending tick stops the per-second redraws while the fragment is not
        // visible.
        countdownHandler.removeMessages(0);
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemView tags each row with its WatchFaceObject, so the tag rather than the position
        // identifies the tapped face.
        ParseObject obj = (ParseObject)view.getTag();
        if(obj != null && isAdded()){
            Intent intent = new Intent(getActivity(), PreviewActivity.class);
            String from = "commingsoon";
            intent.putExtra("from", from);
            intent.putExtra("KeyCurrentWatch", obj.getObjectId());
            startActivity(intent);
        }
    }

    /**
     * Only objects that have both preview files and a date later than the moment the query is
     * built are listed, earliest first, and only from the local datastore.
     */
    private class CommingSoonListAdapter extends ParseQueryAdapter<WatchFaceObject>{

        public CommingSoonListAdapter(Context context) {
            super(context, new QueryFactory<WatchFaceObject>() {
                @Override
                public ParseQuery create() {
                    ParseQuery query = new ParseQuery(WatchFaceObject.class);
                    query.fromLocalDatastore();
                    query.whereExists("preview_round");
                    query.whereExists("preview_square");
                    // new Date() is evaluated each time the query is created. An item whose date
                    // passes stays listed until the next load, with its countdown held at zero.
                    query.whereGreaterThan("date", new Date());
                    query.addAscendingOrder("date");
                    return query;
                }
            });
        }

        @Override
        public View getItemView(WatchFaceObject object, View v, ViewGroup parent) {
            if(v == null){
                v = View.inflate(getContext(), R.layout.item_commingsoon, null);
            }

            super.getItemView(object, v, parent);
            v.setTag(object);
            TextView watchfaceNameTextView = (TextView)v.findViewById(R.id.item_comming_watch_name);
            TextView watchfaceAuthorTextView = (TextView)v.findViewById(R.id.item_comming_watch_author);
            TextView watchfacePayTextView = (TextView)v.findViewById(R.id.item_comming_watch_pay);
            TextView watchfaceDescTextView = (TextView)v.findViewById(R.id.item_comming_watch_desc);
            watchfaceNameTextView.setText(object.getTitle());
            watchfaceAuthorTextView.setText("by " + object.getDesginerName() + object.getLikeText());

            List<String> functions = object.getVisibleTagList();
            watchfaceDescTextView.setText(StringUtils.join(functions, ", "));

            // First hides the preview view for the other shape, because a recycled row may have
            // either one visible.
            View watchImageView = v.findViewById(isRound ?R.id.item_comming_watch_square :R.id.item_comming_watch_round);
            watchImageView.setVisibility(View.GONE);
            if(isRound) {
                ((FrameLayout)v.findViewById(R.id.item_comming_watch_frame)).setForeground(getResources().getDrawable(R.drawable.watch_medium));
                watchImageView = v.findViewById(R.id.item_comming_watch_round);
                watchImageView.setVisibility(View.VISIBLE);
                ParseFile watchParseFile = null;
                watchParseFile = object.getParseFile("preview_round");
                // A face without a preview file for this shape gets no image request.
                if(watchParseFile != null) {
                    Picasso.with(getContext()).load(watchParseFile.getUrl()).noPlaceholder().into((ImageView) watchImageView);
                }
            }else{
                ((FrameLayout)v.findViewById(R.id.item_comming_watch_frame)).setForeground(getResources().getDrawable(R.drawable.watch_medium_sq));
                watchImageView = v.findViewById(R.id.item_comming_watch_square);
                watchImageView.setVisibility(View.VISIBLE);
                ParseFile watchParseFile = null;
                watchParseFile = object.getParseFile("preview_square");
                if(watchParseFile != null) {
                    Picasso.with(getContext()).load(watchParseFile.getUrl()).noPlaceholder().into((ImageView) watchImageView);
                }
            }

            // A null price tag hides the price field, "free" is replaced by the freeforlimit
            // string, and any other tag is shown as returned.
            String payTag = Cons.getPriceTagWithoutSubscribe(getActivity(), object);
            // recycled rows may have been hidden for an earlier item
            watchfacePayTextView.setVisibility(View.VISIBLE);
            if(payTag == null){
                watchfacePayTextView.setVisibility(View.GONE);
            }else if(StringUtils.equals(payTag, "free")){
                payTag = getString(R.string.freeforlimit);
            }
            watchfacePayTextView.setText(payTag);

            Date releaseDate = object.getDate("date");
            // Clamped at zero, so a release time that has already passed shows 00:00:00 instead of
            // negative fields.
            long remain = Math.max(0, releaseDate.getTime() - System.currentTimeMillis());


            TextView remainView = (TextView)v.findViewById(R.id.item_comming_watch_remain);

            // Example: remain 90,061,000 ms gives day 1, shown as "D-1". Remain 3,723,000 ms gives
            // day 0, hour 1, min 62 % 60 = 2 and sec 3723 % 60 = 3, shown as "01:02:03".
            long day = TimeUnit.MILLISECONDS.toDays(remain);
            String remainTime;
            if(day > 0) {
                remainTime = "D-" + day;
                remainView.setBackgroundResource(R.drawable.alarm_bg_b);
            }else{
                // Hours need no % 24 here because day is 0, so remain is below 24 hours.
                long hour = TimeUnit.MILLISECONDS.toHours(remain);
                long min = TimeUnit.MILLISECONDS.toMinutes(remain) % 60;
                long sec = TimeUnit.MILLISECONDS.toSeconds(remain) % 60;
                remainTime = String.format("%02d:%02d:%02d", hour, min, sec);
                // The clock format uses a different alarm background from the day count, so the
                // two states look different.
                remainView.setBackgroundResource(R.drawable.alarm_bg_a);
            }

            remainView.setText(remainTime);

            return v;
        }
    }
}
