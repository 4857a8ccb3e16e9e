/*
 * Lists designers from the Parse local datastore, split into a followed group and an everyone-else
 * group, each under a generated header row. LoadDesignerTask runs on every resume and on each
 * designer response event: it clears the list and shows the spinner, queries in the background,
 * then builds the grouped list with generateList. The retry button first asks ParseStore to query
 * designers and then reloads from the local store. showProgress, showError and showContent switch
 * between the spinner, the failure layout and the list, and the follow button in each row goes
 * through LikeManager.
 */
package dd.solverio.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.data.WatchFaceObj;
import dd.solverio.event.ParseEvent;
import dd.solverio.store.ParseStore;
import dd.solverio.ui.PlaceHolderDrawable;
import dd.solverio.ui.activity.DesignerPageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DesignerListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View mContentView;
    private ListView list;
    private DesignerListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView =  inflater.inflate(R.layout.fragment_empty_actionbar_list, null);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = (ListView)mContentView.findViewById(R.id.list);
        adapter = new DesignerListAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        ((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
        // Retry fetches designers through ParseStore and reloads from the local datastore only
        // after it reports success.
        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                ParseStore.getInstance().queryDesigner(new ParseStore.SaveCallback() {
                    @Override
                    public <T extends ParseObject> void onSaveFinished(List<T> parseObjects) {
                        new LoadDesignerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onSaveFailed(int errorCode) {
                        // The callback can arrive after the fragment has lost its view, and
                        // showError would then fail on getView().
                        if( isRemoving() || isDetached() || getView() == null ) { return; }
                        showError();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the followed and unfollowed groups current after changes
        // made on other screens.
        new LoadDesignerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is always a header when the list has items, since generateList puts one
        // before whichever group comes first; the check below skips the second header.
        if( position != 0 ) {
            ParseObject item = (ParseObject)((BaseAdapter)list.getAdapter()).getItem(position);
            if( !item.getClassName().equals("header")) {
                Intent intent = new Intent(getActivity(), DesignerPageActivity.class);
                intent.putExtra("from", "designerList");
                intent.putExtra("designer", item.getString("title"));
                intent.putExtra("KeyCurrentDesigner", item.getObjectId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LikeManager.getInstance().flush();
    }

    @Subscribe
    public void receiveWatchFaceLoadedEvent(ParseEvent.ResponseDesinger event) {
        new LoadDesignerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showProgress() {
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        list.setVisibility(View.GONE);
    }

    private void showError() {
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    /**
     * The list is shown only when the adapter holds rows; otherwise the empty view takes its
     * place.
     */
    private void showContent() {
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        if( adapter != null && adapter.list.size() > 0 ) {
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void updateLikeEvent(LikeManager.LikeUpdateEvent event) {
        adapter.notifyDataSetChanged();
    }

    private class LoadDesignerTask extends AsyncTask<Void, Void, List<ParseObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread; if the view is gone nothing is reset here, and onPostExecute
            // makes the same check.
            if( isRemoving() || isDetached() || getView() == null ) { return; }
            showProgress();

            if( adapter.list == null ) {
                adapter.list = new ArrayList<>();
            }

            // Clearing before the query means a failed load leaves the list empty behind the error
            // layout.
            adapter.list.clear();
        }

        @Override
        protected List<ParseObject> doInBackground(Void... params) {
            // Reads only the local datastore, ordered by title, leaving out designers whose tags
            // include "test" or "admin".
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Designer");
            query.fromLocalDatastore();
            query.addAscendingOrder("title");
            query.whereNotContainedIn("tags", Arrays.asList("test", "admin"));
            try {
                return query.find();
            } catch (ParseException e) {
                e.printStackTrace();
                Cons.log("dessisnlist sussss "+e.getLocalizedMessage());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Cons.log("dessisnlist sussss "+e.getLocalizedMessage());
            }
            // Both failure paths return null, which onPostExecute turns into the error layout.
            return null;
        }

        @Override
        protected void onPostExecute(List<ParseObject> parseObjects) {
            super.onPostExecute(parseObjects);
            if( isRemoving() || isDetached() || getView() == null ) { return; }
            // An empty result is treated like a failure and shows the error layout rather than the
            // empty view.
            if( parseObjects == null || parseObjects.size() < 1) { showError(); return; }
            adapter.list = generateList(parseObjects);
            adapter.notifyDataSetChanged();
            showContent();
        }
    }

    // Splits designers into followed and other ones, each group under a header row
    private List<ParseObject> generateList(List<ParseObject> parseObjects) {
        // Null titles sort before any text, and other titles use case-sensitive compareTo; for
        // example null, "B", "A" become null, "A", "B", and "Z" sorts before "a".
        Comparator<ParseObject> comp = new Comparator<ParseObject>() {
            @Override
            public int compare(ParseObject lhs, ParseObject rhs) {
                String lhsTitle = lhs.getString("title");
                String rhsTitle = rhs.getString("title");
                if( lhsTitle == null ) { return rhsTitle == null ? 0 : -1; }
                return rhsTitle == null ? 1 : lhsTitle.compareTo(rhsTitle);
            }
        };

        ArrayList<ParseObject> likedList = new ArrayList<>();
        ArrayList<ParseObject> unlikeList = new ArrayList<>();
        for( ParseObject obj : parseObjects ) {
            if( LikeManager.getInstance().isLiked(obj) ) {
                likedList.add(obj);
            } else {
                // Only logs the tags of the "SolveRio" designer and does not affect the list.
                if( "SolveRio".equals(WatchFaceObj.getTitle(obj))) {
                    List<String> tags = (List<String>)obj.getList("tags");
                    if( tags == null ) {
                        Cons.log("notlist tags null");
                    } else {
                        Cons.log("notlist tags " + tags.size());
                    }
                }
                unlikeList.add(obj);
            }
        }

        Collections.sort(likedList, comp);
        Collections.sort(unlikeList, comp);

        ArrayList<ParseObject> list = new ArrayList<>();
        if( likedList.size() > 0 ) {
            ParseObject obj = new ParseObject("header");
            // With three followed designers this header reads "3 Following"; the padding flag is
            // false for this first header and true for the second, and getView uses it for the
            // divider and top margin.
            obj.put("title", likedList.size() + " Following");
            obj.put("padding", false);
            list.add(obj);
        }

        list.addAll(likedList);

        if( unlikeList.size() > 0 ) {
            ParseObject obj = new ParseObject("header");
            obj.put("title", unlikeList.size() + " Designers");
            obj.put("padding", true);
            list.add(obj);
        }

        list.addAll(unlikeList);

        return list;
    }

    /**
     * Rows are the ParseObjects from generateList, with headers told apart by their "header" class
     * name; getCount treats a null list as empty.
     */
    class DesignerListAdapter extends BaseAdapter implements View.OnClickListener {
        private List<ParseObject> list;

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public ParseObject getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParseObject item = getItem(position);
            // Header and designer rows use different layouts, so a recycled view is reused only
            // when the ParseObject in its tag has the same class name.
            if( convertView == null || !((ParseObject)convertView.getTag()).getClassName().equals(item.getClassName()) ) {
                if( item.getClassName().equals("header") ) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_desinger_list_header, null);
                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_desinger_list, null);
                    // Only designer rows get the follow click handler; onClick finds the row's
                    // object through this holder's parent tag.
                    convertView.findViewById(R.id.btn_like_holder).setOnClickListener(this);
                }
            }

            // The tag is refreshed on every bind so the recycle check and onClick see the object
            // now shown.
            convertView.setTag(item);
            if( item.getClassName().equals("header") ) {
                convertView.findViewById(R.id.divider).setVisibility(item.getBoolean("padding") ? View.VISIBLE : View.GONE);
                // The first row never gets a top margin; when nobody is followed the "Designers"
                // header is first and still shows its divider.
                if( position == 0 ) {
                    convertView.findViewById(R.id.margin).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.margin).setVisibility(item.getBoolean("padding") ? View.VISIBLE : View.GONE);
                }
                ((TextView) convertView.findViewById(R.id.title)).setText(item.getString("title"));
            } else {
                Picasso.with(getActivity())
                        .load(WatchFaceObj.getIconUrl(item)).resize(100, 100)
                        .placeholder(PlaceHolderDrawable.create(getActivity(), R.drawable.designer_loading, true, R.color.whiteE0))
                        .into((ImageView) convertView.findViewById(R.id.designer_icon));
                ((TextView) convertView.findViewById(R.id.title)).setText(item.getString("title"));
                ((TextView) convertView.findViewById(R.id.description)).setText(WatchFaceObj.getFollowerWatches(item));
                ((ImageView) convertView.findViewById(R.id.btn_like)).setImageResource(LikeManager.getInstance().isLiked(item) ? R.drawable.btn_following : R.drawable.btn_follow);
                convertView.findViewById(R.id.designer_badge).setVisibility(item.getBoolean("isBrand") ? View.VISIBLE : View.GONE);

                // A designer row just above a padded header hides its divider but keeps the space,
                // since that header draws its own divider; the last row of the list always shows
                // one.
                if( position+1 < getCount() ) {
                    ParseObject nextItem = getItem(position + 1);
                    if( nextItem.getClassName().equals("header") && nextItem.getBoolean("padding") ) {
                        convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                    } else {
                        convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    }
                } else {
                    convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Relies on the like holder being a direct child of the row view, whose tag is the
            // row's ParseObject.
            ParseObject obj = (ParseObject)((View)v.getParent()).getTag();
            LikeManager.getInstance().like(obj);
            // Only redraws the rows so the button image follows isLiked; the designer moves to the
            // other group only when generateList runs on the next load.
            super.notifyDataSetChanged();
        }
    }
}
