/*
 * Lists visible categories from the local datastore in display order. Each row shows its best
 * watch face's preview in the current round or square shape, a title and a design count; tapping a
 * row opens CategoryActivity for that category. The adapter's load callbacks switch the screen
 * among a progress bar, an error panel with a retry button, and the list. Retry asks ParseStore to
 * fetch categories and then reloads the adapter from the local datastore; a ResponseCategory event
 * triggers the same reload. The shape flag is refreshed from Pref on resume and on ChangeShape
 * events, and the rows are redrawn with it.
 */
package dd.solverio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.event.ParseEvent;
import dd.solverio.event.WearEvent;
import dd.solverio.store.ParseStore;
import dd.solverio.ui.activity.CategoryActivity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CategoryListFragment extends BaseFragment implements AdapterView.OnItemClickListener, ParseQueryAdapter.OnQueryLoadListener<ParseObject> {
    CategoryAdapter adapter;
    ListView listView;
    /**
     * Read by the adapter on every row bind; it is true until Pref is read in onActivityCreated.
     */
    boolean isRound = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_empty_actionbar_list,null);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View root = getView();
        listView=(ListView)root.findViewById(R.id.list);
        // The list's top padding equals the tab_height dimension, so the first row starts below a
        // gap of that height.
        int height = (int)getResources().getDimensionPixelSize(R.dimen.tab_height);
        listView.setPadding(0,height,0,0);
        adapter = new CategoryAdapter(getActivity());
        listView.setAdapter(adapter);
        isRound = Pref.isRound();
        listView.setOnItemClickListener(this);
        // The adapter's load callbacks, onLoading and onLoaded, switch the screen between
        // progress, error and content.
        adapter.addOnQueryLoadListener(this);
        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                // On success, the adapter re-reads the categories, since its query reads only the
                // local datastore; on failure, the retry panel is shown again.
                ParseStore.getInstance().queryCategory(new ParseStore.SaveCallback() {
                    @Override
                    public <T extends ParseObject> void onSaveFinished(List<T> list) {
                        adapter.loadObjects();
                    }
                    @Override
                    public void onSaveFailed(int errorcode) {
                        showError();
                    }

                });
            }
        });
    }

    @Subscribe
    public void onRespnseCategory(ParseEvent.ResponseCategory response){
        // Same reload as after a successful retry.
        adapter.loadObjects();
    }
    @Override
    public void onResume() {
        super.onResume();
        isRound = Pref.isRound();
        // The shape may have changed while paused, so the rows are redrawn with the current value.
        adapter.notifyDataSetChanged();
    }
    @Subscribe
    public void changeShape(WearEvent.ChangeShape event) {
        isRound = Pref.isRound();
        adapter.notifyDataSetChanged();
    }


    private void showProgress() {
        if (getView() == null) return;
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showError() {
        if (getView() == null) return;
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showContent() {
        if (getView() == null) return;
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        ListView list = listView;
        if (adapter != null && adapter.getCount() > 0) {
            list.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoading() {
        // The spinner appears only while no rows are shown, so a reload keeps existing rows
        // visible.
        if (adapter == null || adapter.getCount() < 1) {
            showProgress();
        }
    }

    @Override
    public void onLoaded(List<ParseObject> list, Exception e) {
        // With no rows, an error shows the retry panel and a successful but empty load keeps the
        // spinner; with rows, the list is shown.
        if (adapter == null || adapter.getCount() < 1) {
            if (e != null) {
                e.printStackTrace();
                showError();
            } else {
                showProgress();
            }
        } else {
            showContent();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps after the fragment is detached, because the intent needs the activity.
        if(!isAdded())return;
        ParseObject object=adapter.getItem(position);
        String name=object.getString("name");
        String title=object.getString("title");
        Intent intent=new Intent(getActivity(), CategoryActivity.class);
        // CategoryActivity receives the category's name under TAG and its display title under
        // Title.
        intent.putExtra("TAG",name);
        intent.putExtra("Title",title);
        startActivity(intent);
    }

    private class CategoryAdapter extends ParseQueryAdapter<ParseObject> {
        public CategoryAdapter(Context context ) {
            super(context, new QueryFactory<ParseObject>() {
                @Override
                public ParseQuery create() {
                    // Keeps only categories flagged visible, sorted by ascending order;
                    // bestWatchFace is included because its preview files are read in getItemView.
                    ParseQuery query=new ParseQuery("Category");
                    query.fromLocalDatastore();
                    query.include("bestWatchFace");
                    query.whereEqualTo("visible",true);
                    query.addAscendingOrder("order");
                    return query;
                }
            });
        }

        @Override
        public View getItemView(ParseObject object, View v, ViewGroup parent) {
            if (v == null) {
                v = View.inflate(getContext(), R.layout.item_category, null);
            }
            super.getItemView(object, v, parent);
            FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.item_category_watch_frame);
            frameLayout.setForeground(getContext().getResources().getDrawable(
                    isRound ? R.drawable.watch_small : R.drawable.watch_small_sq));
            ParseObject bestWatchFaceObj=object.getParseObject("bestWatchFace");
            ParseFile thumbnail = null;
            if(bestWatchFaceObj!=null){
                thumbnail=bestWatchFaceObj.getParseFile(isRound ? "preview_round" : "preview_square");
            }
            // A recycled row may still show the other shape, so every bind hides the wrong preview
            // and shows the right one.
            v.findViewById(!isRound ? R.id.item_category_watch_round : R.id.item_category_watch_square).setVisibility(View.GONE);
            ImageView preview = (ImageView)v.findViewById(!isRound ? R.id.item_category_watch_square : R.id.item_category_watch_round);
            preview.setVisibility(View.VISIBLE);
            // Cancels any load still pending on this recycled view, so an older image cannot land
            // after the new bind. The loading drawable then shows until Picasso loads the new
            // preview.
            Picasso.with(getActivity()).cancelRequest(preview);
            preview.setImageResource(R.drawable.face_loading_medium);
            if(thumbnail!=null){
                if (isRound) {
                    Picasso.with(getActivity()).load(thumbnail.getUrl()).noPlaceholder().into(preview);
                } else {
                    Picasso.with(getActivity()).load(thumbnail.getUrl()).noPlaceholder().into(preview);
                }
            }
            String title=object.getString("title");
            // Falls back to the category's name when no title is set.
            if(StringUtils.isEmpty(title)){
                title=object.getString("name");
            }
            TextView titleTextView = (TextView) v.findViewById(R.id.item_category_name_textview);
            titleTextView.setText(title);
            TextView timestampView = (TextView) v.findViewById(R.id.item_category_count_textview);
            // Shows the count followed by the localized designs label, for example "12" and then
            // the label text.
            timestampView.setText(object.getNumber("count") +" "+getContext().getString(R.string.category_designs));
            return v;
        }
    }
}
