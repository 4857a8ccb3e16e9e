/*
 * Lists the locally cached watch faces, with the currently applied face first under its own header
 * and the rest after a count header. On every resume a background task reads the cached list from
 * LdwManager and splits it by comparing each face's project name with Pref's current one. It
 * inserts synthetic "header" ParseObjects into the result, and onPostExecute hands that list to
 * the adapter and switches between the progress, error, empty and list views. The adapter picks
 * one of two row layouts by class name, and each row's button opens preview, opens customize,
 * shows the coming-soon dialog or applies the face, depending on that face's state. Deleting
 * through a long press and applying both reload the list, so the applied face moves to the top.
 */
package dd.solverio.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.common.mobile.LdwManager;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.data.WatchFaceObj;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.ui.activity.CustomizeListActivity;
import dd.solverio.ui.activity.PreviewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles taps and long presses on whole rows. Taps on a row's button are handled separately by
 * the adapter's own onClick.
 */
public class MyWatchFaceListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Custom customItemParent;
    private ListView listView;
    private String tag;
    private FaceListAdapter adapter;
    /**
     * Holds the face that matched the current project name in the latest finished load, or null if
     * none matched. getView and the adapter's onClick compare against it with ==, so it only
     * matches objects from that same loaded list.
     */
    private ParseObject applyedWatchFace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the list, the loading progress bar, the connection-fail layout and
        // android.R.id.empty, which the show* methods toggle.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty_actionbar_list, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.list);

        // The adapter starts with a null list, so it shows no rows until the first load from
        // onResume finishes.
        adapter = new FaceListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void loadMyWatchList() {
        // Runs on the thread pool instead of the default serial executor. Reloads from onResume,
        // delete and apply can overlap, and whichever onPostExecute runs last sets the list.
        new LoadMyWatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadMyWatchTask extends AsyncTask<Void, Void, List<ParseObject>> {
        /**
         * Stays null when no cached face matches. The fragment field is only written from this
         * value in onPostExecute.
         */
        private ParseObject applied;

        @Override
        protected List<ParseObject> doInBackground(Void... params) {
            ArrayList<ParseObject> result = new ArrayList<>();
            List<ParseObject> cachedList = LdwManager.getInstance().getCachedWatchList();
            ArrayList<ParseObject> watchList = new ArrayList<>();
            // Example: cached faces [A, B, C] with B current give [header "Applied", B, header "2
            // Watches", A, C]. If several faces match, each gets its own "Applied" header and
            // applied ends up as the last one.
            for(ParseObject obj : cachedList) {
                if(Pref.getCurrentFaceProjectName().equals(WatchFaceObj.getProjectName(obj))) {
                    ParseObject headerObj = new ParseObject("header");
                    headerObj.put("title", "Applied");
                    // A false padding value hides the header's divider, and its margin too when it
                    // is not the first row.
                    headerObj.put("padding", false);
                    result.add(headerObj);
                    result.add(obj);
                    // getView and onClick compare against the fragment field by reference (==). It
                    // must be the same instance that is placed in the list. It is copied to the
                    // field on the UI thread in onPostExecute.
                    applied = obj;
                } else {
                    watchList.add(obj);
                }
            }
            // The count header is omitted when no other faces exist. An empty cache gives an empty
            // list, so showContent shows the empty view.
            if(watchList.size() > 0) {
                ParseObject obj = new ParseObject("header");
                obj.put("title", watchList.size() + " Watches");
                obj.put("padding", true);
                result.add(obj);
            }
            result.addAll(watchList);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The task can start after the view is gone. Returning early keeps showProgress from
            // calling getView() on a null view.
            if(isRemoving()||isDetached()||getView()==null) {
                return;
            }
            showProgress();
        }

        @Override
        protected void onPostExecute(List<ParseObject> parseObjects) {
            super.onPostExecute(parseObjects);
            // The fragment may be detached while the background work runs. In that case the result
            // is dropped, leaving the adapter and the applied face as they were.
            if(isRemoving()||isDetached()||getView()==null) {
                return;
            }
            if(parseObjects == null) {
                showError();
            } else {
                // Set before notifyDataSetChanged so that the rebound rows compare against the
                // newly loaded applied face.
                applyedWatchFace = applied;
                adapter.list = parseObjects;
                adapter.notifyDataSetChanged();
                showContent();
            }
        }
    }

    private void showProgress() {
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showError() {
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showContent() {
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        // Whether the list or the empty view shows depends on the adapter's current list size.
        if (adapter != null && adapter.list.size() > 0) {
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ParseObject obj = adapter.getItem(position);
        // Header rows ignore taps. Each face opens the preview with its object id under
        // KeyCurrentWatch and "myWatch" as its source.
        if(obj != null && !"header".equals(obj.getClassName())) {
            Intent intent = new Intent(getActivity(), PreviewActivity.class);
            intent.putExtra("from", "myWatch");
            intent.putExtra("KeyCurrentWatch", obj.getObjectId());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final ParseObject obj = adapter.getItem(position);
        if(obj != null && !"header".equals(obj.getClassName())) {
            // Offers a single "Delete" item. Choosing it removes the face's cached file through
            // LdwManager and reloads the list.
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme))
                    .setItems(new String[]{"Delete"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LdwManager.getInstance().removeOldFile(obj);
                            loadMyWatchList();
                        }
                    })
                    .setCancelable(true)
                    .create().show();
            // Returning true consumes the long press so onItemClick does not also fire. Returning
            // false for headers lets it pass through.
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter fixes its round or square layout when it is created. If the preference
        // changed while the fragment was away, a fresh adapter is set so rows are rebuilt with the
        // other frame.
        if(adapter != null && Pref.isRound() != adapter.isRound()) {
            adapter = new FaceListAdapter();
            listView.setAdapter(adapter);
        }
        loadMyWatchList();
    }

    class FaceListAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * A snapshot of the shape preference taken at construction. getView uses it for every row,
         * and onResume compares it against the current preference.
         */
        boolean isRound = Pref.isRound();
        public boolean isRound() {
            return isRound;
        }
        /**
         * Replaced as a whole by onPostExecute and null before the first load, in which case
         * getCount returns 0.
         */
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
            // Every row reports id 0, so the ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParseObject item = getItem(position);
            // A recycled view's tag is the item it last showed. It is reused only when the class
            // names match, so a header view never receives a face row or the reverse. A new face
            // row inflates both round and square parts, then hides the set that does not match
            // isRound.
            if(convertView == null || !((ParseObject)convertView.getTag()).getClassName().equals(item.getClassName())) {
                if(item.getClassName().equals("header")) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_desinger_list_header, null);
                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_mywatch, null);
                    if(isRound) {
                        ((ImageView)convertView.findViewById(R.id.frame)).setImageResource(R.drawable.watch_small);
                        convertView.findViewById(R.id.bg_square_holder).setVisibility(View.GONE);
                        convertView.findViewById(R.id.bg_square).setVisibility(View.GONE);
                        convertView.findViewById(R.id.preview_square).setVisibility(View.GONE);
                    } else {
                        ((ImageView)convertView.findViewById(R.id.frame)).setImageResource(R.drawable.watch_small_sq);
                        convertView.findViewById(R.id.bg_round_holder).setVisibility(View.GONE);
                        convertView.findViewById(R.id.bg_round).setVisibility(View.GONE);
                        convertView.findViewById(R.id.preview).setVisibility(View.GONE);
                    }
                }
            }

            // Tagged after the class check so the next recycle compares against this item.
            convertView.setTag(item);

            Cons.log("listcomas "+item.getBoolean("needUpdate"));

            if(item.getClassName().equals("header")) {
                convertView.findViewById(R.id.divider).setVisibility(item.getBoolean("padding") ? View.VISIBLE : View.GONE);
                // The header at the top never shows a top margin. Others follow padding: a "2
                // Watches" header at position 2 shows both divider and margin.
                if(position == 0) {
                    convertView.findViewById(R.id.margin).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.margin).setVisibility(item.getBoolean("padding") ? View.VISIBLE : View.GONE);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.title);
                textView.setText(item.getString("title"));
            } else {
                // Loads the preview into the round or square image view, whichever stayed visible
                // at inflate time.
                WatchFaceObj.loadWatchPreview(getActivity(), item, convertView.findViewById(isRound ? R.id.preview : R.id.preview_square), true);

                ((TextView)convertView.findViewById(R.id.title)).setText(WatchFaceObj.getTitle(item));
                ((TextView)convertView.findViewById(R.id.description)).setText(WatchFaceObj.getDesigner(item));

                TextView bt = ((TextView)convertView.findViewById(R.id.button));
                bt.setOnClickListener(this);
                // Stores the position so the adapter's onClick can look up the row's item.
                bt.setTag(position);
                // Checked in order: needUpdate wins over applied, and applied wins over a future
                // date. A face that is applied and needs an update therefore shows "Update".
                if(item.getBoolean("needUpdate")) {
                    bt.setBackgroundResource(R.drawable.btn_red);
                    bt.setTextColor(0xFFFFFFFF);
                    bt.setText("Update");
                } else if(item == applyedWatchFace) {
                    bt.setBackgroundResource(R.drawable.btn_red);
                    bt.setTextColor(0xFFFFFFFF);
                    bt.setText("Customize");
                } else {
                    // A release date later than now shows "Coming soon"; no date, or a past date,
                    // shows "Apply".
                    if(item.getDate("date")!=null && item.getDate("date").getTime() > System.currentTimeMillis()) {
                        bt.setBackgroundResource(R.drawable.btn_white);
                        bt.setTextColor(0xFFE72F3B);
                        bt.setText("Coming soon");
                    } else {
                        bt.setBackgroundResource(R.drawable.btn_white);
                        bt.setTextColor(0xFFE72F3B);
                        bt.setText("Apply");
                    }
                }

                // The divider is hidden above a padded header, which draws its own divider, and
                // under the last row. Otherwise it is shown.
                if(position+1<getCount()) {
                    ParseObject nextItem = getItem(position + 1);
                    if(nextItem.getClassName().equals("header") && nextItem.getBoolean("padding")) {
                        convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                    } else {
                        convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    }
                } else {
                    if(position == getCount()-1) {
                        convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                    } else {
                        convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    }
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored on the button in getView.
            ParseObject obj = adapter.getItem((Integer) v.getTag());
            if(obj!=null) {
                // The branches follow the same order as the labels, so each label leads to the
                // matching action.
                if(obj.getBoolean("needUpdate")) {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("from", "myWatch");
                    intent.putExtra("KeyCurrentWatch", obj.getObjectId());
                    startActivity(intent);
                }else {
                    Cons.log("tagtag "+obj);
                    if(obj == applyedWatchFace) {
                        Intent intent = new Intent(getActivity(), CustomizeListActivity.class);
                        intent.putExtra("from", "myWatch");
                        intent.putExtra("KeyCurrentWatch", obj.getObjectId());
                        startActivity(intent);
                    } else {
                        if(getActivity()!=null) {
                            // Only WatchFaceObject instances are applied; other ParseObjects
                            // ignore the tap. Applying reloads the list so the newly applied face
                            // moves under the "Applied" header.
                            if(obj instanceof WatchFaceObject) {
                                if(obj.getDate("date")!=null && obj.getDate("date").getTime() > System.currentTimeMillis())  {
                                    Cons.showCommingSoonDialog(getActivity(), (WatchFaceObject) obj);
                                } else {
                                    Cons.applyWatchFace(getActivity(), (WatchFaceObject) obj);
                                    loadMyWatchList();
                                }
                            }
                        }
                    }
                }
            }
        }

        class ViewHolder {
            private final ImageView preview;
            private final TextView title, description, tags;
            private WatchFaceObject obj;

            /**
             * Looks up the round preview, title, description and tags views of a row.
             */
            public ViewHolder(View convertView) {
                preview = (ImageView) convertView.findViewById(R.id.preview);
                title = (TextView) convertView.findViewById(R.id.title);
                description = (TextView) convertView.findViewById(R.id.description);
                tags = (TextView) convertView.findViewById(R.id.tags);
            }

            public void setup(WatchFaceObject obj) {
                this.obj = obj;
                title.setText(WatchFaceObj.getTitle(obj));
                // The description shows "by ", then the face's description, then its like text.
                description.setText("by "+ WatchFaceObj.getDescription(obj) + obj.getLikeText());
                WatchFaceObj.loadWatchPreview(getActivity(), obj, preview, true);
                tags.setText(WatchFaceObj.getFunctionsText(obj));
            }
        }


    }

    /**
     * Example: 90061000 ms remaining is 1 day 1 h 1 min 1 s, which gives "D-1". 3723000 ms has
     * zero whole days, so it gives "01:02:03". Minutes and seconds wrap at 60.
     */
    private String getRemainTime(WatchFaceObject obj) {
        String remainTime;
        Date releaseDate = obj.getDate("date");
        long remain = releaseDate.getTime() - System.currentTimeMillis();
        long day = TimeUnit.MILLISECONDS.toDays(remain);
        if(day>0) {
            remainTime = "D-"+day;
        } else {
            long hour = TimeUnit.MILLISECONDS.toHours(remain);
            long min = TimeUnit.MILLISECONDS.toMinutes(remain) % 60;
            long sec = TimeUnit.MILLISECONDS.toSeconds(remain) % 60;
            remainTime = String.format("%02d:%02d:%02d", hour, min, sec);
        }
        return remainTime;
    }
}
