/*
 * Shows a search screen with three stacked lists (watch faces, designers and tags) that hold
 * recent items while the box is empty and search results once it holds two or more characters.
 * Text changes post messages to searchHandler. Message 0 reloads the recent lists at once, and
 * message 1, posted after 300 ms, runs the SearchStore searches. Each handler pass fills one
 * ResultAdapter per list, fixes each ListView's height to its rows and shows one of three panels.
 * Row clicks record the item as recent and open its page, and footer taps reveal more rows.
 */
package app.solverio.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import android.widget.TextView.OnEditorActionListener;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.store.SearchStore;
import dd.solverio.ui.CircleTransform;
import dd.solverio.ui.PlaceHolderDrawable;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.PreviewActivity;

import io.realm.RealmObject;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Search screen listing matching or recent watch faces, designers and tags.
 */
public class SearchFragment extends BaseFragment implements TextWatcher, OnItemClickListener,
        OnEditorActionListener {

    /**
     * The three lists and the search box are looked up in onActivityCreated and stay null until
     * then; the handler and the text watcher rely on them afterwards.
     */
    ListView watchfaceList;
    ListView designerList;
    ListView tagList;
    EditText searchInput;

    /**
     * Section headings, rewritten on every handler pass: with the recent prefix in recent mode and
     * without it for search results.
     */
    TextView watchfaceTitle;
    TextView designerTitle;
    TextView tagTitle;

    /**
     * Caches one row's child views so a reused row skips the lookups; getView keeps it in the
     * row's tag. One holder serves watch faces, designers and categories alike, so bind sets the
     * visibility of the icon and the preview frame for each kind.
     */
    private class ResultHolder {
        TextView titleView;

        TextView descView;

        FrameLayout watchLayout;

        ImageView liveBackground;
        ImageView roundView;
        ImageView squareView;
        ImageView iconView;

        ImageView rightView;

        public ResultHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.item_search_title);
            descView = (TextView) convertView.findViewById(R.id.item_search_desc);
            watchLayout = (FrameLayout) convertView.findViewById(R.id.item_watch_layout);
            liveBackground = (ImageView) convertView.findViewById(R.id.item_search_live_watch_bg);
            roundView = (ImageView) convertView.findViewById(R.id.item_search_watchface_round);
            squareView = (ImageView) convertView.findViewById(R.id.item_search_watchface_square);
            iconView = (ImageView) convertView.findViewById(R.id.item_search_icon);
            rightView = (ImageView) convertView.findViewById(R.id.item_search_right_imageview);
        }

        /**
         * Fills the row for whichever of the three item kinds is given and keeps its object id for
         * the remove button. An item of any other RealmObject type leaves the text and images from
         * the row's last use.
         */
        @SuppressLint("DefaultLocale")
        public void bind(final RealmObject item) {
            String clickId = null;
            if (item instanceof WatchFaceRealmObject) {
                WatchFaceRealmObject watchFace = (WatchFaceRealmObject) item;
                clickId = watchFace.getObjectId();
                iconView.setVisibility(View.GONE);
                watchLayout.setVisibility(View.VISIBLE);

                // useRoundPreview picks one of the two preview views and the other is hidden, so a
                // reused row never shows both shapes.
                if (useRoundPreview) {
                    roundView.setVisibility(View.VISIBLE);
                    squareView.setVisibility(View.GONE);
                    String imageURL = watchFace.getPreviewUrl(true, true);
                    // With no URL, the pending Picasso load for this view is cancelled and the
                    // image cleared, so a load started for the row's previous item does not land
                    // here later.
                    if (imageURL != null) {
                        Picasso.with(getActivity()).load(imageURL).noPlaceholder().into(roundView);
                    } else {
                        Picasso.with(getActivity()).cancelRequest(roundView);
                        roundView.setImageDrawable(null);
                    }
                } else {
                    roundView.setVisibility(View.GONE);
                    squareView.setVisibility(View.VISIBLE);
                    String imageURL = watchFace.getPreviewUrl(false, true);
                    if (imageURL != null) {
                        Picasso.with(getActivity()).load(imageURL).noPlaceholder().into(squareView);
                    } else {
                        Picasso.with(getActivity()).cancelRequest(squareView);
                        squareView.setImageDrawable(null);
                    }
                }
                titleView.setText(watchFace.getTitle());
                // The description joins "by", the artist and the text from getLikeText, with no
                // separator added between the last two.
                descView.setText("by " + watchFace.getArtist() + watchFace.getLikeText(getActivity()));

            } else if (item instanceof DesignerRealmObject) {
                DesignerRealmObject designer = (DesignerRealmObject) item;
                clickId = designer.getObjectId();
                // Designer and category rows show the round icon in place of the watch preview
                // frame.
                iconView.setVisibility(View.VISIBLE);
                watchLayout.setVisibility(View.GONE);

                titleView.setText(designer.getTitle());
                descView.setText(designer.getFollowerWatches(getActivity()));

                String icon = designer.getIcon();
                if (icon != null) {
                    // Designer icons are cropped round by CircleTransform and show a placeholder
                    // drawable while loading.
                    Picasso
                            .with(getActivity())
                            .load(icon)
                            .placeholder(
                                    PlaceHolderDrawable.create(getActivity(), R.drawable.designer_loading,
                                            true, R.color.whiteE0)).transform(new CircleTransform())
                            .into(iconView);
                } else {
                    Picasso.with(getActivity()).cancelRequest(iconView);
                    iconView.setImageDrawable(null);
                }
            } else if (item instanceof CategoryRealmObject) {
                CategoryRealmObject category = (CategoryRealmObject) item;
                clickId = category.getObjectId();
                iconView.setVisibility(View.VISIBLE);
                watchLayout.setVisibility(View.GONE);
                // Category rows always show the same bundled tag icon, cropped round.
                Picasso.with(getActivity()).load(R.drawable.icon_tag).transform(new CircleTransform()).into(iconView);
                String title = category.getTitle();
                // An empty title shows the category name instead.
                if (StringUtils.isEmpty(title))
                    title = category.getName();
                titleView.setText(title);
                // The designs string is a format pattern filled with the category count as
                // formatted by SolveRioApp2.formatCount.
                descView.setText(String.format(
                        getResources().getString(R.string.watchface_category_designs),
                        SolveRioApp2.formatCount(category.getCount())));
            }
            // The side button is shown only in recent mode. Its click removes the item from
            // the recent list and then redraws the recent lists through message 0.
            if (showingRecent) {
                rightView.setVisibility(View.VISIBLE);
                // clickId is reassigned above, so it is copied into a final local that the
                // listener can capture.
                final String id = clickId;
                rightView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchStore.getInstance().removeRecentObject(item, id);

                        // reload recent list
                        searchHandler.sendEmptyMessage(0);
                    }
                });
            } else {
                rightView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Feeds one ListView and shows a growing prefix of its items: three at first, then five more
     * per load-more. Its footer holds the view-more layout, is attached only while items remain
     * hidden, and calls loadMore when tapped. listViewId is how it finds its ListView inside the
     * fragment's view, so notifyDataSetChanged and loadMore need that view to exist.
     */
    private class ResultAdapter<T extends RealmObject> extends BaseAdapter implements OnClickListener, Filterable {
        private List<T> items = null;
        private int listViewId = 0;
        /**
         * How many times load-more has been used since the last setItems.
         */
        private int extraPages = 0;
        private final View footerView;

        public ResultAdapter(int listViewId) {
            this.listViewId = listViewId;
            footerView = View.inflate(getActivity(), R.layout.item_search_view_more, null);
            footerView.setOnClickListener(this);
        }

        @Override
        public Filter getFilter() {
            return searchFilter;
        }

        @Override
        public int getCount() {
            if (items != null) {
                // Example: with 12 items, extraPages 0 gives 3 rows, 1 gives 8, and 2 gives
                // min(13, 12) = 12. A null list gives 0.
                return Math.min(3 + extraPages * 5, items.size());
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RealmObject item = (RealmObject) getItem(position);
            if (item == null)
                return null;
            // A row is inflated only when the list has none to reuse; a reused row already carries
            // its holder in the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_search_watch_face, null);
                ResultHolder holder = new ResultHolder(convertView);
                convertView.setTag(holder);
            }
            ResultHolder holder = (ResultHolder) convertView.getTag();
            holder.bind(item);

            return convertView;
        }

        /**
         * Replaces the data and drops back to the first three rows without notifying the list. The
         * handler calls notifyDataSetChanged only when the new list is non-empty and hides the
         * section otherwise.
         */
        public void setItems(List<T> items) {
            this.items = items;
            this.extraPages = 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (listViewId > 0) {
                // Uses the fragment's root view, so this runs only while the fragment has a view.
                ListView listView = (ListView) SearchFragment.this.getView().findViewById(listViewId);
                // The footer is shown only while some items are still hidden. The footer count
                // checks keep it from being added twice or removed when it is absent.
                if (items != null && items.size() > getCount()) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }
                } else {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                }
            }
        }

        /**
         * Reveals five more rows and updates the footer, then re-measures the list because
         * setListViewHeight fixed its height to the rows shown before.
         */
        public void loadMore() {
            ++extraPages;
            notifyDataSetChanged();
            setListViewHeight((ListView) SearchFragment.this.getView().findViewById(listViewId));
        }

        @Override
        public void onClick(View v) {
            loadMore();
        }
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }

    // variables
    private ResultAdapter watchfaceAdapter, designerAdapter, tagAdapter;

    /**
     * Set from WatchSettings.isDeviceReady() in onActivityCreated; bind reads it to choose the
     * round or square preview.
     */
    boolean useRoundPreview = true;
    /**
     * True while the lists hold recent items. The handler sets it at the end of each pass, and
     * bind shows the remove button only while it is true.
     */
    boolean showingRecent = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found here rather than in onCreateView, so every view field is usable only
        // after this method runs.
        watchfaceList = (ListView) getView().findViewById(R.id.search_watchface_listview);
        designerList = (ListView) getView().findViewById(R.id.search_desginer_listview);
        tagList = (ListView) getView().findViewById(R.id.search_tag_listview);

        watchfaceTitle = (TextView) getView().findViewById(R.id.search_watchface_title);
        designerTitle = (TextView) getView().findViewById(R.id.search_designer_title);
        tagTitle = (TextView) getView().findViewById(R.id.search_tag_title);

        // prepare searchbox
        searchInput = (EditText) getView().findViewById(R.id.search_edit_text);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        // set adapters
        watchfaceAdapter = new ResultAdapter(R.id.search_watchface_listview);
        designerAdapter = new ResultAdapter(R.id.search_desginer_listview);
        tagAdapter = new ResultAdapter(R.id.search_tag_listview);

        watchfaceList.setAdapter(watchfaceAdapter);
        designerList.setAdapter(designerAdapter);
        tagList.setAdapter(tagAdapter);

        // set onclick listener
        watchfaceList.setOnItemClickListener(this);
        designerList.setOnItemClickListener(this);
        tagList.setOnItemClickListener(this);

        // remove divider
        watchfaceList.setDividerHeight(0);
        designerList.setDividerHeight(0);
        tagList.setDividerHeight(0);

        useRoundPreview = WatchSettings.isDeviceReady();

        // set onclick listener
        View rootView = getView().findViewById(R.id.search_guide_search_layout);
        // Tapping the guide area focuses the box and raises the keyboard.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoaded();
            }
        });

        rootView = getView().findViewById(R.id.search_back);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Clearing the text fires onTextChanged with an empty string, which hides this button and
        // shows the recent lists.
        rootView = getView().findViewById(R.id.watches_delete);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });


        // Shows the recent lists on first display, which matches the starting value of
        // showingRecent.
        searchHandler.sendEmptyMessage(0);

    }

    /**
     * Focus is requested first so the box is the view that takes input; SHOW_IMPLICIT asks for the
     * keyboard without forcing it.
     */
    private void onLoaded() {
        searchInput.requestFocus();
        final InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard through the window token of the search box.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Consumes the search and done keys only to close the keyboard, since text changes already
     * drive the search. Any other action returns false and keeps its default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int aActionId, KeyEvent event) {
        // This is the listener method called when user finished typing
        if (aActionId == EditorInfo.IME_ACTION_SEARCH || aActionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Runs both kinds of pass on the main thread: what 1 searches with msg.obj as the text, and
     * any other value reloads the recent lists. Both passes return early once the fragment is
     * detached, because a delayed message can arrive after its views are gone. Each pass fills the
     * three adapters, shows or hides each section by whether its list is empty, then shows the
     * content panel or one of the two empty panels.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (!isAdded()) {
                    return;
                }
                // The text is lowercased and kept in the query field, which onItemClick later puts
                // into its from extra.
                query = StringUtils.lowerCase((String) msg.obj);
                watchfaceTitle.setText(getString(R.string.watchface));
                designerTitle.setText(getString(R.string.watchface_designer));
                tagTitle.setText(getString(R.string.watchface_tag));

                // Turns true when any of the three sections has at least one match.
                boolean hasResult = false;

                /*
                 * search watchface list
                 */
                List<WatchFaceRealmObject> wfList = SearchStore.getInstance().searchWatchFaces(getMainRealm(), query);

                // setItems runs even for an empty or null list so that the old rows are dropped
                // before the section is hidden.
                watchfaceAdapter.setItems(wfList);
                if (wfList != null && wfList.size() > 0) {
                    getView().findViewById(R.id.search_watchface_layout).setVisibility(View.VISIBLE);
                    watchfaceAdapter.notifyDataSetChanged();
                    // The height is measured after the notify call, so the shown row count and the
                    // footer are already up to date.
                    setListViewHeight(watchfaceList);
                    hasResult = true;
                } else {
                    getView().findViewById(R.id.search_watchface_layout).setVisibility(View.GONE);
                }

                /*
                 * search deisgner list
                 */
                List<DesignerRealmObject> designerList = SearchStore.getInstance().searchDesigners(getMainRealm(), query);
                designerAdapter.setItems(designerList);

                if (designerList != null && designerList.size() > 0) {
                    getView().findViewById(R.id.search_designer_layout).setVisibility(View.VISIBLE);
                    designerAdapter.notifyDataSetChanged();
                    setListViewHeight(SearchFragment.this.designerList);
                    hasResult = true;
                } else {
                    getView().findViewById(R.id.search_designer_layout).setVisibility(View.GONE);
                }

                /*
                 * search tag list
                 */
                List<CategoryRealmObject> tagList = SearchStore.getInstance().searchCategories(getMainRealm(), query);
                tagAdapter.setItems(tagList);

                if (tagList != null && tagList.size() > 0) {
                    getView().findViewById(R.id.search_tag_layout).setVisibility(View.VISIBLE);
                    tagAdapter.notifyDataSetChanged();
                    setListViewHeight(SearchFragment.this.tagList);
                    hasResult = true;
                } else {
                    getView().findViewById(R.id.search_tag_layout).setVisibility(View.GONE);
                }

                showContent();
                // With no match in any section, the no-result panel names the query.
                if (!hasResult) {
                    showNoResult(query);
                } else {
                    showContent();
                }
                // From here on, bind draws rows without the remove button.
                showingRecent = false;
            } else {
                /*
                 * show recents
                 */

                if (!isAdded()) {
                    return;
                }
                boolean hasResult = false;
                watchfaceTitle.setText(getString(R.string.watchface_recent) + " " + getString(R.string.watchface));
                designerTitle.setText(getString(R.string.watchface_recent) + " " + getString(R.string.watchface_designer));
                tagTitle.setText(getString(R.string.watchface_recent) + " " + getString(R.string.watchface_tag));

                // Recent lists come typed as RealmObject, and bind tells the kinds apart with
                // instanceof.
                List<RealmObject> wfList = SearchStore.getInstance().getRecent(getMainRealm(), SearchStore.RecentType.WatchFace);

                watchfaceAdapter.setItems(wfList);
                if (wfList != null && wfList.size() > 0) {
                    getView().findViewById(R.id.search_watchface_layout).setVisibility(View.VISIBLE);
                    watchfaceAdapter.notifyDataSetChanged();
                    setListViewHeight(watchfaceList);
                    hasResult = true;
                } else {
                    getView().findViewById(R.id.search_watchface_layout).setVisibility(View.GONE);
                }

                List<RealmObject> designerList = SearchStore.getInstance().getRecent(getMainRealm(), SearchStore.RecentType.Designer);
                designerAdapter.setItems(designerList);

                if (designerList != null && designerList.size() > 0) {
                    getView().findViewById(R.id.search_designer_layout).setVisibility(View.VISIBLE);
                    designerAdapter.notifyDataSetChanged();
                    setListViewHeight(SearchFragment.this.designerList);
                    hasResult = true;
                } else {
                    getView().findViewById(R.id.search_designer_layout).setVisibility(View.GONE);
                }

                List<RealmObject> tagList = SearchStore.getInstance().getRecent(getMainRealm(), SearchStore.RecentType.Tag);
                tagAdapter.setItems(tagList);

                if (tagList != null && tagList.size() > 0) {
                    getView().findViewById(R.id.search_tag_layout).setVisibility(View.VISIBLE);
                    tagAdapter.notifyDataSetChanged();
                    setListViewHeight(SearchFragment.this.tagList);
                    hasResult = true;
                } else {
                    getView().findViewById(R.id.search_tag_layout).setVisibility(View.GONE);
                }

                // With no recent item in any section, the no-recent panel replaces the content.
                if (!hasResult) {
                    showNoRecent();
                } else {
                    showContent();
                }

                showingRecent = true;
            }

        }

        ;
    };

    SearchFilter searchFilter;
    /**
     * The last lowercased search text; it stays null until the first search pass.
     */
    String query;

    /**
     * Re-runs the current input when new data has been loaded.
     */
    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseWatchFace wf) {
        // The zero offsets are ignored by onTextChanged. Only the text decides between a delayed
        // search and an immediate recent reload, and a single character triggers neither.
        onTextChanged(searchInput.getText(), 0, 0, 0);
    }

    /**
     * Otto dispatches on the parameter type, so these overloads, which share one name, each
     * receive their own event.
     */
    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseDesigner designer) {
        onTextChanged(searchInput.getText(), 0, 0, 0);
    }

    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseCategory category) {
        onTextChanged(searchInput.getText(), 0, 0, 0);
    }

    /*
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /*
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /*
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Pending passes of both kinds are dropped first, so fast typing runs only the last text,
        // 300 ms after the last change. Example: typing "ab" and then "abc" within 300 ms cancels
        // the "ab" search and runs only "abc". A single character clears the pending passes and
        // leaves the lists as they were.
        searchHandler.removeMessages(1);
        searchHandler.removeMessages(0);
        if (StringUtils.isNotEmpty(s) && s.length() > 1) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = s.toString();
            searchHandler.sendMessageDelayed(msg, 300);
            getView().findViewById(R.id.search_icon).setVisibility(View.GONE);
            getView().findViewById(R.id.watches_delete).setVisibility(View.VISIBLE);

        } else if (StringUtils.isEmpty(s)) {
            getView().findViewById(R.id.search_icon).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.watches_delete).setVisibility(View.GONE);
            // Empty text shows the recent lists at once, without the delay.
            searchHandler.sendEmptyMessage(0);

        }
    }

    /**
     * Fixes the ListView's height to the sum of its rows, so it shows all of them instead of
     * scrolling within itself. Each row is built through the adapter, reusing one view, and
     * measured at most as wide as the list. Once a footer is attached, the list's adapter is a
     * HeaderViewListAdapter, so the footer is counted too. Example: three rows of 80 px with the
     * divider height of 0 set in onActivityCreated give 240.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        int dividerHeight;
        final int widthSpec = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new LayoutParams(widthSpec, LayoutParams.WRAP_CONTENT));
            }
            // A height spec of 0 is UNSPECIFIED, which lets each row take its natural height.
            view.measure(widthSpec, 0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there is one fewer divider than there are rows.
        dividerHeight = listView.getDividerHeight() * (listAdapter.getCount() - 1);
        params.height = totalHeight + dividerHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * After this helper or either of the two below, exactly one of the three panels is visible.
     */
    private void showContent() {
        getView().findViewById(R.id.search_content).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.search_no_result).setVisibility(View.GONE);
        getView().findViewById(R.id.search_no_recent).setVisibility(View.GONE);

    }

    /**
     * The title string is a format pattern that takes the query.
     */
    private void showNoResult(String query) {
        getView().findViewById(R.id.search_content).setVisibility(View.GONE);
        getView().findViewById(R.id.search_no_result).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.search_no_recent).setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.search_no_result_title)).setText(String.format(getString(R.string.search_no_result_title),
                query));

    }

    private void showNoRecent() {
        getView().findViewById(R.id.search_content).setVisibility(View.GONE);
        getView().findViewById(R.id.search_no_result).setVisibility(View.GONE);
        getView().findViewById(R.id.search_no_recent).setVisibility(View.VISIBLE);

    }

    /**
     * A row click records the item as recent under its kind, opens its page, and logs the search
     * box text to GaTracker and Stats. Watch faces open PreviewActivity for a result with a from
     * extra built from the current query; designers and categories use a plain startActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // adjust position
        final ListView listView = (ListView) parent;
        int headerViews = listView.getHeaderViewsCount();

        // get selected object
        final RealmObject item = (RealmObject) parent.getAdapter().getItem(position - headerViews);
        if (item != null) {
            if (item instanceof WatchFaceRealmObject) {
                String id2 = ((WatchFaceRealmObject) item).getObjectId();
                SearchStore.getInstance().addRecent(SearchStore.RecentType.WatchFace, id2);

                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                intent.putExtra("from", String.format("featured_%s", query));
                intent.putExtra("KeyCurrentWatch", id2);
                startActivityForResult(intent, 10003);
            } else if (item instanceof DesignerRealmObject) {
                String id2 = ((DesignerRealmObject) item).getObjectId();
                SearchStore.getInstance().addRecent(SearchStore.RecentType.Designer, id2);

                Intent intent = new Intent(getActivity(), DesignerPageActivity.class);
                intent.putExtra("from", "designerList");
                intent.putExtra("KeyCurrentDesigner", id2);
                startActivity(intent);
            } else if (item instanceof CategoryRealmObject) {
                CategoryRealmObject category = (CategoryRealmObject) item;
                String id2 = category.getObjectId();
                SearchStore.getInstance().addRecent(SearchStore.RecentType.Tag, id2);

                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("TAG", category.getName());
                intent.putExtra("Title", category.getTitle());
                startActivity(intent);
            }
            GaTracker.trackActionWithLabel(GaActionEnum.HOME_SEARCH, String.valueOf(searchInput.getText()));
            Stats.logSearch(String.valueOf(searchInput.getText()));
        } else {
            // A null item is treated as a click past the data rows. If the position is at or
            // beyond the adapter's count plus the headers, the ResultAdapter is reached,
            // unwrapping a HeaderViewListAdapter when needed, and loadMore reveals five more rows.
            if (position >= (parent.getAdapter().getCount() + headerViews)) {
                ListAdapter adapter = listView.getAdapter();
                if (adapter instanceof HeaderViewListAdapter)
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();

                if (adapter instanceof ResultAdapter)
                    ((ResultAdapter) adapter).loadMore();
            }
        }
    }
}
