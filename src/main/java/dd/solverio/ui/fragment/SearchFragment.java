/*
 * Runs a search screen that looks up watch faces, designers and tags through SearchStore, or lists
 * recently opened ones when the search field is empty. Typing is debounced through seachHandler,
 * which fills three ListView sections, each driven by its own SearchAdapter, and switches between
 * the content, no-result and no-recent panels. Each list is sized to its measured rows, and each
 * adapter shows three rows at first plus five more per view-more tap. Tapping a row saves it to
 * SearchStore's recent list and opens the screen for its kind. The isRecent flag, shared by the
 * handler and ViewHolder, decides whether rows offer a remove-from-history button.
 */
package dd.solverio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.data.WatchFaceObj;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.store.SearchStore;
import dd.solverio.ui.CircleTransform;
import dd.solverio.ui.PlaceHolderDrawable;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.PreviewActivity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the click, text and editor listener for its own views; one onItemClick handles all
 * three lists and tells the rows apart by the class name of the clicked object, not by which list
 * fired.
 */
public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {

    private SearchAdapter searchDesignerAdapter;
    private SearchAdapter searchTagAdapter;
    private SearchAdapter searchWatchFaceAdapter;
    /**
     * Chooses round or square previews in ViewHolder.bindView; onActivityCreated overwrites it
     * from Pref, so the initial true matters only before that.
     */
    boolean isRound = true;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    SearchFilter searchFilter;
    ListView searchDesignerListView;
    ListView searchTagListView;
    ListView searchWatchfaceListView;
    EditText searchEditText;
    /**
     * True while the lists show history (any handler message other than 1) and false after query
     * results (message 1); bindView reads it to show the remove button only on history rows.
     */
    boolean isRecent = true;

    TextView searchWatchFaceTitleView;
    TextView searchDesignerTitleView;
    TextView searchTagTitleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the root of fragment_search are not
        // resolved against container.
        return inflater.inflate(R.layout.fragment_search, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // All lookups go through getView(), so the view from onCreateView must exist by now;
        // listeners and adapters are set up before the message at the end posts the first recent
        // lists.
        super.onActivityCreated(savedInstanceState);
        searchWatchfaceListView = (ListView) getView().findViewById(R.id.search_watchface_listview);
        searchDesignerListView = (ListView) getView().findViewById(R.id.search_desginer_listview);
        searchTagListView = (ListView) getView().findViewById(R.id.search_tag_listview);

        searchWatchFaceTitleView = (TextView) getView().findViewById(R.id.search_watchface_title);
        searchDesignerTitleView = (TextView) getView().findViewById(R.id.search_designer_title);
        searchTagTitleView = (TextView) getView().findViewById(R.id.search_tag_title);

        searchEditText = (EditText) getView().findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);

        // Each adapter gets the id of its own ListView so notifyDataSetChanged and
        // addViewMoreCount can find that list and attach or detach its view-more footer.
        searchWatchFaceAdapter = new SearchAdapter(R.id.search_watchface_listview);
        searchDesignerAdapter = new SearchAdapter(R.id.search_desginer_listview);
        searchTagAdapter = new SearchAdapter(R.id.search_tag_listview);
        searchWatchfaceListView.setAdapter(searchWatchFaceAdapter);
        searchDesignerListView.setAdapter(searchDesignerAdapter);
        searchTagListView.setAdapter(searchTagAdapter);
        searchWatchfaceListView.setOnItemClickListener(this);
        searchDesignerListView.setOnItemClickListener(this);
        searchTagListView.setOnItemClickListener(this);

        isRound = Pref.isRound();

        getView().findViewById(R.id.search_guide_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        getView().findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        getView().findViewById(R.id.search_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        // Message 0 loads the recent lists without delay, so the screen opens showing history.
        seachHandler.sendEmptyMessage(0);
    }

    /**
     * Focus is requested first because the soft input is shown for the view that holds focus.
     */
    private void showKeyboard() {
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Only the search and done actions are consumed, and they only close the keyboard; the query
     * is already scheduled by onTextChanged. Other actions return false and keep their default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            handled = true;
        }
        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Debounces typing. Every change cancels pending search (1) and recent (0) messages, then a
     * search is scheduled 300 ms later when the text has at least two characters. Example: typing
     * "ab" schedules one search; adding "c" within 300 ms replaces it with a search for "abc".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both kinds are removed so that a stale query or a recent reload cannot land after newer
        // text.
        seachHandler.removeMessages(1);
        seachHandler.removeMessages(0);
        // A single character matches neither branch, so nothing is scheduled and the lists keep
        // what they last showed.
        if (StringUtils.isNotEmpty(s) && s.length() > 1) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = s.toString();
            seachHandler.sendMessageDelayed(msg, 300);
            // The delete button replaces the search icon once a search is scheduled; the swap back
            // happens only when the text becomes empty.
            getView().findViewById(R.id.search_icon).setVisibility(View.GONE);
            getView().findViewById(R.id.search_delete).setVisibility(View.VISIBLE);
        } else if (StringUtils.isEmpty(s)) {
            getView().findViewById(R.id.search_icon).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.search_delete).setVisibility(View.GONE);
            seachHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Uses the looper of the thread that constructs the fragment. Message 1 carries the query
     * string in obj and fills the sections from SearchStore search results; any other what value
     * fills them from the recent lists. Both paths do nothing once the fragment is no longer
     * added, since getView and getString need an attached fragment.
     */
    Handler seachHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isAdded()) {
                    String query = (String) msg.obj;
                    // This local shadows Fragment.isAdded(); it records whether any of the three
                    // sections got at least one result.
                    boolean isAdded = false;

                    searchWatchFaceTitleView.setText(getString(R.string.watchface));
                    searchDesignerTitleView.setText(getString(R.string.designer));
                    searchTagTitleView.setText(getString(R.string.tag));

                    List<ParseObject> resultWatchFace = SearchStore.getInstance().searchWatchFace(query);
                    // setData runs even for null or empty results so no rows from the previous
                    // query remain, and it resets view-more to three rows.
                    searchWatchFaceAdapter.setData(resultWatchFace);
                    if (resultWatchFace != null && resultWatchFace.size() > 0) {
                        getView().findViewById(R.id.search_watchface_layout).setVisibility(View.VISIBLE);
                        // Refreshing also updates the view-more footer; the list's height is then
                        // set to the sum of its measured rows so every shown row fits.
                        searchWatchFaceAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(searchWatchfaceListView);
                        isAdded = true;
                    } else {
                        getView().findViewById(R.id.search_watchface_layout).setVisibility(View.GONE);
                    }

                    List<ParseObject> resultDesigner = SearchStore.getInstance().searchDesigner(query);
                    searchDesignerAdapter.setData(resultDesigner);
                    if (resultDesigner != null && resultDesigner.size() > 0) {
                        getView().findViewById(R.id.search_designer_layout).setVisibility(View.VISIBLE);
                        searchDesignerAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(searchDesignerListView);
                        isAdded = true;
                    } else {
                        getView().findViewById(R.id.search_designer_layout).setVisibility(View.GONE);
                    }

                    List<ParseObject> resultTag = SearchStore.getInstance().searchTag(query);
                    searchTagAdapter.setData(resultTag);
                    if (resultTag != null && resultTag.size() > 0) {
                        getView().findViewById(R.id.search_tag_layout).setVisibility(View.VISIBLE);
                        searchTagAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(searchTagListView);
                        isAdded = true;
                    } else {
                        getView().findViewById(R.id.search_tag_layout).setVisibility(View.GONE);
                    }
                    showContent();
                    // When no section has results, the no-result panel replaces the content and
                    // repeats the query in quotes.
                    if (!isAdded) {
                        showNoSearch(query);
                    } else {
                        showContent();
                    }
                    // From here on, rows bind as search results and hide the remove button.
                    isRecent = false;
                }
            } else {
                if (isAdded()) {
                    boolean isAdded = false;
                    // The same three sections are reused for history, so their titles get the
                    // recent prefix.
                    searchWatchFaceTitleView.setText(getString(R.string.recent) + " " + getString(R.string.watchface));
                    searchDesignerTitleView.setText(getString(R.string.recent) + " " + getString(R.string.designer));
                    searchTagTitleView.setText(getString(R.string.recent) + " " + getString(R.string.tag));

                    // getRecent is keyed by the SearchStore type constants, the same ones
                    // onItemClick passes to addRecent, so a tapped watch face reappears in this
                    // section.
                    List<ParseObject> resultWatchFace = SearchStore.getInstance().getRecent(SearchStore.watchFaceType);
                    searchWatchFaceAdapter.setData(resultWatchFace);
                    if (resultWatchFace != null && resultWatchFace.size() > 0) {
                        getView().findViewById(R.id.search_watchface_layout).setVisibility(View.VISIBLE);
                        searchWatchFaceAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(searchWatchfaceListView);
                        isAdded = true;
                    } else {
                        getView().findViewById(R.id.search_watchface_layout).setVisibility(View.GONE);
                    }

                    List<ParseObject> resultDesigner = SearchStore.getInstance().getRecent(SearchStore.designerType);
                    searchDesignerAdapter.setData(resultDesigner);
                    if (resultDesigner != null && resultDesigner.size() > 0) {
                        getView().findViewById(R.id.search_designer_layout).setVisibility(View.VISIBLE);
                        searchDesignerAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(searchDesignerListView);
                        isAdded = true;
                    } else {
                        getView().findViewById(R.id.search_designer_layout).setVisibility(View.GONE);
                    }

                    List<ParseObject> resultTag = SearchStore.getInstance().getRecent(SearchStore.tagType);
                    searchTagAdapter.setData(resultTag);
                    if (resultTag != null && resultTag.size() > 0) {
                        getView().findViewById(R.id.search_tag_layout).setVisibility(View.VISIBLE);
                        searchTagAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(searchTagListView);
                        isAdded = true;
                    } else {
                        getView().findViewById(R.id.search_tag_layout).setVisibility(View.GONE);
                    }
                    // With nothing in any history section, the no-recent panel is shown instead of
                    // three empty sections.
                    if (!isAdded) {
                        showNoHistory();
                    } else {
                        showContent();
                    }
                    isRecent = true;
                }
            }
        }
    };

    /**
     * Measures each row the list's adapter reports and sets the list height to their sum plus one
     * divider between each pair. Example: three 80 px rows with a 1 px divider give 240 + 1 × 2 =
     * 242. Each row is built through getView with the previous row as convertView, so one view is
     * reused for all measurements. Once a footer is attached, getAdapter returns the wrapping
     * HeaderViewListAdapter, so the footer is measured as a row too.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        // Width is capped at the list's current width so rows wrap text as they would when laid
        // out.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

        int totalHeight = 0;
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A height spec of 0 is UNSPECIFIED, so each row reports its natural height.
            listItem.measure(widthSpec, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The content, no-result and no-recent panels exclude one another; this method and the two
     * below each set all three so the previous state never lingers.
     */
    private void showContent() {
        getView().findViewById(R.id.search_content).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.search_no_result).setVisibility(View.GONE);
        getView().findViewById(R.id.search_no_recent).setVisibility(View.GONE);
    }

    /**
     * The localized prefix comes from resources, and the raw query is appended inside double
     * quotes.
     */
    private void showNoSearch(String query) {
        getView().findViewById(R.id.search_content).setVisibility(View.GONE);
        getView().findViewById(R.id.search_no_result).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.search_no_recent).setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.search_no_result_title)).setText(getString(R.string.search_no_result_title) + " \"" + query + "\"" );
    }

    private void showNoHistory() {
        getView().findViewById(R.id.search_content).setVisibility(View.GONE);
        getView().findViewById(R.id.search_no_result).setVisibility(View.GONE);
        getView().findViewById(R.id.search_no_recent).setVisibility(View.VISIBLE);
    }

    /**
     * Position includes header views, so they are subtracted before the item is fetched. A tapped
     * object is added to its recent list before its screen opens, so it shows up under recent when
     * the field is emptied. WatchFace opens the preview by object id, Designer opens the designer
     * page with title and id, and Category opens the category by name and title; any other class
     * name does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int headerViewCount = ((ListView) parent).getHeaderViewsCount();
        ParseObject object = (ParseObject) parent.getAdapter().getItem(position - headerViewCount);
        if (object != null) {
            if (StringUtils.equals(object.getClassName(), "WatchFace")) {
                SearchStore.getInstance().addRecent(SearchStore.watchFaceType, object);
                // Watchface
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                String from = "featured";
                intent.putExtra("from", from);
                intent.putExtra("KeyCurrentWatch", object.getObjectId());
                startActivity(intent);
            } else if (StringUtils.equals(object.getClassName(), "Designer")) {
                SearchStore.getInstance().addRecent(SearchStore.designerType, object);
                Intent intent = new Intent(getActivity(), DesignerPageActivity.class);
                intent.putExtra("from", "designerList");
                intent.putExtra("designer", object.getString("title"));
                intent.putExtra("KeyCurrentDesigner", object.getObjectId());
                startActivity(intent);
            } else if (StringUtils.equals(object.getClassName(), "Category")) {
                SearchStore.getInstance().addRecent(SearchStore.tagType, object);
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("TAG", object.getString("name"));
                intent.putExtra("Title", object.getString("title"));
                startActivity(intent);
            }
        } else if (position >= (parent.getAdapter().getCount() + headerViewCount)) {
            ListAdapter adapter = ((ListView) parent).getAdapter();
            // ListView wraps its adapter once header or footer views are present, so the wrapper
            // is unwrapped to reach the SearchAdapter.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SearchAdapter) {
                ((SearchAdapter) adapter).addViewMoreCount();
            }
        }
    }

    /**
     * Filter whose filtering returns null and whose publish step does nothing; matching is done
     * through SearchStore in seachHandler instead.
     */
    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

        }
    }

    /**
     * Shows a growing window of its list, three rows at first and five more per view-more tap, and
     * offers a footer while rows stay hidden. It listens to its own footer and works on the
     * ListView found by the id it was given, so the fragment's view must exist whenever it
     * notifies.
     */
    private class SearchAdapter extends BaseAdapter implements Filterable, View.OnClickListener {

        private List<ParseObject> parseObjectList = null;
        private int listViewResId = 0;
        private int viewMoreCount = 0;
        /**
         * One footer per adapter, created once and attached or detached as the hidden-row count
         * changes; reusing the same instance lets removeFooterView find it.
         */
        private final View moreFooterView;

        public SearchAdapter(int listViewResId) {
            this.listViewResId = listViewResId;
            moreFooterView = View.inflate(getActivity(), R.layout.item_search_viewmore, null);
            moreFooterView.setOnClickListener(this);
        }

        @Override
        public Filter getFilter() {
            return searchFilter;
        }

        @Override
        public int getCount() {
            // Example: 12 results with viewMoreCount 1 give min(3 + 5, 12) = 8 rows; a second tap
            // gives min(13, 12) = 12. A null list counts as zero rows.
            return parseObjectList != null ? Math.min(DEFUALT_VIEW_COUNT + (viewMoreCount * VIEWMORE_ADD_COUNT), parseObjectList.size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            // getCount caps positions below the list size, so rows asked for by the list stay in
            // range.
            return parseObjectList != null ? parseObjectList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every kind of row uses the item_search_watchface layout, with a ViewHolder kept in the
         * view's tag so recycled views skip the lookups; binding happens only for objects whose
         * data is available.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParseObject object = (ParseObject) getItem(position);
            View view = null;
            if (object == null) {
                view = null;

            } else {
                view = convertView;
                if (view == null) {
                    view = View.inflate(getActivity(), R.layout.item_search_watchface, null);
                    ViewHolder itemViewHolder = new ViewHolder(view);
                    view.setTag(itemViewHolder);
                }
                if (object.isDataAvailable()) {
                    ViewHolder itemViewHolder = (ViewHolder) view.getTag();
                    itemViewHolder.bindView(object);
                }
            }
            return view;
        }

        private static final int DEFUALT_VIEW_COUNT = 3;
        private static final int VIEWMORE_ADD_COUNT = 5;

        /**
         * Keeps the given list reference and resets viewMoreCount, so each new search or history
         * load starts at three rows; rows and footer update only once notifyDataSetChanged runs.
         */
        public void setData(List<ParseObject> data) {
            this.parseObjectList = data;
            this.viewMoreCount = 0;
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (listViewResId > 0) {
                ListView listView = (ListView) SearchFragment.this.getView().findViewById(listViewResId);
                if (parseObjectList != null && parseObjectList.size() > this.getCount()) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(moreFooterView);
                    }
                } else {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(moreFooterView);
                    }

                }
            }
        }

        /**
         * Reveals five more rows and refreshes the footer, then re-measures the list, whose height
         * was fixed to the earlier rows and would otherwise stay that size.
         */
        public void addViewMoreCount() {
            viewMoreCount++;
            notifyDataSetChanged();
            ListView listView = (ListView) SearchFragment.this.getView().findViewById(listViewResId);
            setListViewHeightBasedOnChildren(listView);

        }

        /**
         * Footer taps arrive here because the footer view has its own click listener.
         */
        @Override
        public void onClick(View v) {
            addViewMoreCount();
        }
    }

    /**
     * Caches a row's subviews; one layout serves all three kinds, and bindView switches between
     * the watch preview frame and the circular icon by object class.
     */
    private class ViewHolder {

        TextView titleView;
        TextView descView;
        FrameLayout frameLayout;
        ImageView roundWatchView;
        ImageView squareWatchView;
        ImageView iconView;
        ImageView rightBtnView;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.item_search_title);
            descView = (TextView) view.findViewById(R.id.item_search_desc);
            frameLayout = (FrameLayout) view.findViewById(R.id.item_search_watch_frame);
            roundWatchView = (ImageView) view.findViewById(R.id.item_search_watchface_round);
            squareWatchView = (ImageView) view.findViewById(R.id.item_search_watchface_square);
            iconView = (ImageView) view.findViewById(R.id.item_search_icon);
            rightBtnView = (ImageView) view.findViewById(R.id.item_search_right_imageview);
        }

        /**
         * WatchFace rows show the round or square preview file chosen by isRound inside a matching
         * frame; Designer rows load a circular icon with a placeholder; Category rows use the
         * fixed tag icon and fall back from title to name. Unknown classes leave the row's views
         * as they were.
         */
        public void bindView(final ParseObject parseObject) {
            if (StringUtils.equals(parseObject.getClassName(), "WatchFace")) {
                iconView.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                if (isRound) {
                    frameLayout.setForeground(getResources().getDrawable(R.drawable.watch_xsmall));
                    roundWatchView.setVisibility(View.VISIBLE);
                    squareWatchView.setVisibility(View.GONE);
                    ParseFile watchParseFile = parseObject.getParseFile("preview_round");
                    if (watchParseFile != null) {
                        Picasso.with(getActivity()).load(watchParseFile.getUrl()).noPlaceholder().into(roundWatchView);
                    } else {
                        // Cancelling before clearing stops an earlier load into this recycled view
                        // from landing after the image is cleared.
                        Picasso.with(getActivity()).cancelRequest(roundWatchView);
                        roundWatchView.setImageDrawable(null);
                    }
                } else {
                    frameLayout.setForeground(getResources().getDrawable(R.drawable.watch_xsmall_sq));
                    roundWatchView.setVisibility(View.GONE);
                    squareWatchView.setVisibility(View.VISIBLE);
                    ParseFile watchParseFile = parseObject.getParseFile("preview_square");
                    if (watchParseFile != null) {
                        Picasso.with(getActivity()).load(watchParseFile.getUrl()).noPlaceholder().into(squareWatchView);
                    } else {
                        Picasso.with(getActivity()).cancelRequest(squareWatchView);
                        squareWatchView.setImageDrawable(null);
                    }
                }
                titleView.setText(parseObject.getString("title"));
                // Objects of class WatchFace are cast to WatchFaceObject to read their like text,
                // which is appended right after the artist name.
                descView.setText("by " + parseObject.getString("artist") + ((WatchFaceObject) parseObject).getLikeText());

            } else if (StringUtils.equals(parseObject.getClassName(), "Designer")) {
                iconView.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                titleView.setText(parseObject.getString("title"));
                descView.setText(WatchFaceObj.getFollowerWatches(parseObject));
                ParseFile iconFile = parseObject.getParseFile("icon");
                if (iconFile != null) {
                    Picasso.with(getActivity()).load(iconFile.getUrl())
                            .placeholder(PlaceHolderDrawable.create(getActivity(), R.drawable.designer_loading, true, R.color.whiteE0))
                            .transform(new CircleTransform()).into(iconView);
                } else {
                    // Same cancel-then-clear step as for previews, so a recycled row does not keep
                    // another designer's icon.
                    Picasso.with(getActivity()).cancelRequest(iconView);
                    iconView.setImageDrawable(null);
                }
            } else if (StringUtils.equals(parseObject.getClassName(), "Category")) {
                iconView.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                Picasso.with(getActivity()).load(R.drawable.icon_tag)
                        .transform(new CircleTransform()).into(iconView);
                String title = parseObject.getString("title");
                // Tags without a title show their name instead.
                if (StringUtils.isEmpty(title)){
                    title = parseObject.getString("name");
                }
                titleView.setText(title);
                descView.setText(parseObject.getNumber("count") + " Designs");

            }
            // The remove button is wired only in history mode; tapping it deletes this object from
            // SearchStore's recent list and posts message 0 to rebuild the history sections at
            // once.
            if (isRecent){
                rightBtnView.setVisibility(View.VISIBLE);
                rightBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchStore.getInstance().removeRecent(parseObject);
                        seachHandler.sendEmptyMessage(0);
                    }
                });
            } else {
                // Search-result rows hide the button, so no remove listener can be reached there.
                rightBtnView.setVisibility(View.GONE);
            }
        }
    }
}
