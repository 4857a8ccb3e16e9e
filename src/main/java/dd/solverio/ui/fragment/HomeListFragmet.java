/*
 * Shows the home screen as a vertical list of cards, built from a list of card items returned by a
 * Parse cloud function. HomeLoadTask first shows the last list saved as JSON in shared
 * preferences, then replaces it with a fresh response and saves that back. HomeRecyclerAdapter
 * binds each item according to its CardType and adds a go-to-top footer after the last card. Watch
 * faces, designers and reviews named by object id load in the background and go into a shared
 * 64-entry LRU cache. The isRound flag, read from Pref, decides which frame and preview image
 * every watch slot shows, and bus events rebind the list when designer data, the watch shape or a
 * follow state changes.
 */
package dd.solverio.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.LikeManager;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.data.DesignerObject;
import dd.solverio.data.ReviewObject;
import dd.solverio.data.WatchFaceObj;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.event.ParseEvent;
import dd.solverio.event.WearEvent;
import dd.solverio.store.ParseStore;
import dd.solverio.ui.HomeCardManager;
import dd.solverio.ui.PlaceHolderDrawable;
import dd.solverio.ui.ReviewAdapter;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.PreviewActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the list and its three display states; showProgress, showError and showContent switch the
 * progress bar, error layout and list together.
 */
public class HomeListFragmet extends BaseFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HomeRecyclerAdapter adapter;

    /**
     * True when watch previews use the round frame. It is reread from Pref on creation, on resume
     * and on each shape-change event, and both view creation and binding read it.
     */
    boolean isRound=false;

    /**
     * Keyed by Parse object id and shared by watch, designer and review slots, so one cache holds
     * objects of different ParseObject subclasses. Each caller casts the entry to the type its
     * slot asked for.
     */
    LruCache<String, ParseObject> objectLruCache = new LruCache<String, ParseObject>(64){
        @Override
        protected int sizeOf(String key, ParseObject value) {
            // The default size is one per entry, so the 64 above limits the number of objects, not
            // bytes.
            return  super.sizeOf(key, value);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View lookups happen here and not in onCreateView because getView only returns the layout
        // after onCreateView has returned it.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);

        // Offsets the list by the tab_height dimension so its first card starts below that height.
        int topPadding = getResources().getDimensionPixelSize(R.dimen.tab_height);
        recyclerView.setPadding(0, topPadding, 0, 0);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeRecyclerAdapter();
        recyclerView.setAdapter(adapter);

        // Read before the first load so that the first bind already uses the right shape.
        isRound = Pref.isRound();

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Retry first asks ParseStore for the watch-face list and reloads the home cards only when
        // that succeeds; a failure goes straight back to the error view.
        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides both the error layout and the list while the request runs.
                showProgress();
                ParseStore.getInstance().requestWatchFaceList(new ParseStore.SaveCallback() {
                    @Override
                    public <T extends ParseObject> void onSaveFinished(List<T> list) {
                        new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onSaveFailed(int reason) {
                        showError();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The shape may have changed in another screen while this one was paused, so the flag is
        // reread and every bound card is redrawn.
        isRound = Pref.isRound();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinding lets designer slots that are not yet in the cache query the local datastore again.
     */
    @Subscribe
    public void onResponseData(ParseEvent.ResponseDesinger event) {
        adapter.notifyDataSetChanged();
    }
    @Subscribe
    public void changeShape(WearEvent.ChangeShape event){
        isRound = Pref.isRound();
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates follow buttons in place without rebinding. Only cards that are currently laid out
     * have a view holder; off-screen cards pick up the new state when they are next bound, because
     * setupDesigner reads LikeManager every time.
     */
    @Subscribe
    public void likedChangeEvent(LikeManager.LikeUpdateEvent event){
        if(isAdded()) {
            // The last adapter position is the go-to-top footer, which has no card item, so the
            // loop stops one short of the item count.
            int size = adapter.getItemCount() - 1; //go to top
            for (int i = 0; i < size; i++) {
                HomeCardManager.HomeCardItem item = adapter.getItem(i);
                if (item != null && item.getObjectIdList() != null) {
                    for (String objid : item.getObjectIdList()) {
                        if (StringUtils.equals(event.getObjectid(), objid)) {
                            HomeRecyclerAdapter.ViewHolder holder = (HomeRecyclerAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                            ParseObject designer = objectLruCache.get(objid);

                            if (holder != null && holder.itemView != null) {
                                // Finds the button by the F: tag that setupDesigner gives it; when
                                // the designer is not in the cache, the icon is left as it is.
                                View v = holder.itemView.findViewWithTag("F:" + objid);
                                if (v != null && designer != null) {
                                    ((ImageView) v).setImageResource(LikeManager.getInstance().isLiked(designer) ? R.drawable.btn_following : R.drawable.btn_follow);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every state method does nothing once the view is gone, because async callbacks can arrive
     * after the view has been destroyed.
     */
    private void showProgress() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showError() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Even in the content state the list stays hidden when there are no cards; both progress and
     * error are hidden too, so the screen shows neither.
     */
    private void showContent() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
            if(adapter.cardList != null && adapter.cardList.size() > 0){
                recyclerView.setVisibility(View.VISIBLE);
            }
            else{
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The item count is the card count plus one, and the extra last position is the go-to-top
     * footer. View type 10 marks that footer, and every other view type is the ordinal of the
     * card's CardType, so no CardType ordinal may equal 10.
     */
    public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerAdapter.ViewHolder>{

        /**
         * Null until a saved or fetched list arrives; HomeLoadTask replaces it as a whole and
         * never edits it in place.
         */
        List<HomeCardManager.HomeCardItem> cardList = null;

        public HomeRecyclerAdapter() {

        }

        @Override
        public int getItemViewType(int position) {
            // Example with three cards: positions 0 to 2 return their CardType ordinals and
            // position 3 returns 10.
            return cardList != null ? (position == cardList.size() ? 10 : cardList.get(position).getType().ordinal()) : 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            if(viewType == 10){

                holder = new ViewHolder(View.inflate(parent.getContext(), R.layout.item_home_go_to_top, null));
            }
            else{
                // Turns the ordinal back into its CardType, which builds the card layout for the
                // current shape.
                HomeCardManager.CardType type = HomeCardManager.CardType.values()[viewType];
                View layout = type.createLayout(parent.getContext(), isRound);
                holder = new ViewHolder(layout);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final View view = holder.itemView;

            if(cardList != null) {
                // The footer only gets a scroll-to-top click handler.
                if (position == cardList.size()) {
                    View goto_top = view.findViewById(R.id.to_the_top);
                    goto_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    });
                } else {
                    final HomeCardManager.HomeCardItem cardItem = cardList.get(position);


                    String title = cardItem.getTitle();
                    // An empty title hides the whole header row. Views are recycled, so both
                    // branches must set the visibility explicitly.
                    if (StringUtils.isEmpty(title)) {
                        view.findViewById(R.id.item_home_title_layout).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.item_home_title_layout).setVisibility(View.VISIBLE);
                        TextView titleTextView = (TextView) view.findViewById(R.id.item_home_title_textview);
                        titleTextView.setText(cardItem.getTitle());
                    }

                    // A src that is not an http URL is shown as the see-all label; a URL src is
                    // left for card types that load it as an image.
                    if (cardItem.getSrc() != null && !cardItem.getSrc().startsWith("http")) {
                        TextView seeAllTextView = (TextView) view.findViewById(R.id.item_home_title_seeall_text);
                        seeAllTextView.setText(cardItem.getSrc());
                    }

                    // With an action set, a URL src makes the whole card clickable, otherwise only
                    // the see-all area; either way the tap is passed to excuteAction.
                    if (StringUtils.isNotEmpty(cardItem.getSrcAction())) {

                        View seeAllLayout;
                        if(cardItem.getSrc() != null && cardItem.getSrc().startsWith("http"))
                        {
                            seeAllLayout = view;
                        }
                        else {
                            seeAllLayout = view.findViewById(R.id.item_home_title_seeall_layout);
                        }

                        seeAllLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                excuteAction(cardItem.getSrcAction());
                            }
                        });
                    }

                    // Each case binds only the slots its layout has. A slot method hides its slot
                    // when the card's id list is too short, so a twoWatch card with one id shows
                    // one watch.
                    switch (cardItem.getType()) {
                        case topBanner:
                        case midBanner:
                            setupBanner(view, cardItem);
                            break;
                        case oneWatch:
                            setupWatch(view.findViewById(R.id.item_home_watch_1), cardItem, 0, R.drawable.watch_medium, R.drawable.watch_medium_sq);
                            break;
                        case twoWatch:
                            setupWatch(view.findViewById(R.id.item_home_watch_1), cardItem, 0, R.drawable.watch_medium, R.drawable.watch_medium_sq);
                            setupWatch(view.findViewById(R.id.item_home_watch_2), cardItem, 1, R.drawable.watch_medium, R.drawable.watch_medium_sq);
                            break;
                        case threeWatch:
                            setupWatch(view.findViewById(R.id.item_home_watch_1), cardItem, 0, R.drawable.watch_small_2, R.drawable.watch_small_2_sq);
                            setupWatch(view.findViewById(R.id.item_home_watch_2), cardItem, 1, R.drawable.watch_small_2, R.drawable.watch_small_2_sq);
                            setupWatch(view.findViewById(R.id.item_home_watch_3), cardItem, 2, R.drawable.watch_small_2, R.drawable.watch_small_2_sq);
                            break;
                        case popularTags:
                            view.findViewById(R.id.item_home_title_seeall_layout).setVisibility(View.GONE);
                            setUpTag(view, cardItem);
                            break;
                        case designers:
                            setupDesigner(view.findViewById(R.id.item_home_designer_1), cardItem, 0);
                            setupDesigner(view.findViewById(R.id.item_home_designer_2), cardItem, 1);
                            setupDesigner(view.findViewById(R.id.item_home_designer_3), cardItem, 2);
                            break;
                        case threeDesigner:
                            view.findViewById(R.id.item_home_title_seeall_layout).setVisibility(View.GONE);
                            setupDesigner(view.findViewById(R.id.item_home_designer_1), cardItem, 0);
                            setupDesigner(view.findViewById(R.id.item_home_designer_2), cardItem, 1);
                            setupDesigner(view.findViewById(R.id.item_home_designer_3), cardItem, 2);
                            break;
                        case recentReview:
                            view.findViewById(R.id.item_home_title_seeall_layout).setVisibility(View.GONE);
                            setupReview(view.findViewById(R.id.item_home_review_1), cardItem, 0);
                            setupReview(view.findViewById(R.id.item_home_review_2), cardItem, 1);
                            setupReview(view.findViewById(R.id.item_home_review_3), cardItem, 2);
                            break;
                        case ranking:
                            view.findViewById(R.id.item_home_title_seeall_layout).setVisibility(View.GONE);

                            // Ranking cards use src as the right-hand header text and not as a
                            // link label.
                            view.findViewById(R.id.item_home_title_right_layout).setVisibility(View.VISIBLE);
                            TextView updateTextView = (TextView) view.findViewById(R.id.item_home_title_right_text);
                            updateTextView.setText(cardItem.getSrc());

                            // Binds five slots; the displayed rank is the slot index plus one.
                            setupRanking(view.findViewById(R.id.item_home_watch_1), cardItem, 0, 1);
                            setupRanking(view.findViewById(R.id.item_home_watch_2), cardItem, 1, 2);
                            setupRanking(view.findViewById(R.id.item_home_watch_3), cardItem, 2, 3);
                            setupRanking(view.findViewById(R.id.item_home_watch_4), cardItem, 3, 4);
                            setupRanking(view.findViewById(R.id.item_home_watch_5), cardItem, 4, 5);

                            // Three or fewer ids hide the view-more button. Otherwise tapping the
                            // button swaps it for the layout that holds the extra slots. A null id
                            // list takes the else branch and keeps the button.
                            if (cardItem.getObjectIdList() != null && cardItem.getObjectIdList().size() <= 3) {
                                view.findViewById(R.id.item_home_ranking_viewmore).setVisibility(View.GONE);

                            } else {
                                view.findViewById(R.id.item_home_ranking_viewmore).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        view.findViewById(R.id.item_home_ranking_viewmore).setVisibility(View.GONE);
                                        view.findViewById(R.id.item_home_ranking_viewmore_layout).setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                            break;
                        default:

                            break;

                    }

                }
            }
        }

        @Override
        public int getItemCount() {
            // One more than the number of cards, for the footer, or zero until a list arrives.
            return cardList != null ? cardList.size()  + 1 : 0;
        }

        public HomeCardManager.HomeCardItem getItem(int position){
            // Throws for the footer position, which has no card, so callers must stop before it.
            return cardList != null ? cardList.get(position) : null;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public ViewHolder(View v ) {
                super(v);
                // Every row fills the list width and wraps its height. Rows are inflated without a
                // parent and would otherwise have no layout params.
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

    }


    /**
     * Actions starting with http open with ACTION_VIEW; anything else is sent with the app's own
     * scheme action and the same data. When no activity handles the intent, the exception is only
     * printed, so the tap does nothing.
     */
    private void excuteAction(String srcAction) {
        Intent intent = new Intent();
        if(StringUtils.startsWith(srcAction,"http")){
            intent.setAction(Intent.ACTION_VIEW);
        }
        else
        {
            intent.setAction(Cons.SCHEME_ACTION);
        }
        intent.setData(Uri.parse(srcAction));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A ranking slot is a small watch slot plus a rank label.
     */
    private void setupRanking(View view, HomeCardManager.HomeCardItem cardItem, int cardIdx, int ranking) {
        setupWatch(view, cardItem, cardIdx, R.drawable.watch_small, R.drawable.watch_small_sq);

        TextView rankingTextView = (TextView) view.findViewById(R.id.item_home_ranking);
        rankingTextView.setText(String.valueOf(ranking));
    }

    private void setupBanner(View view, HomeCardManager.HomeCardItem item) {
        ImageView banner = (ImageView) view.findViewById(R.id.item_home_banner);
        // Banners treat src as an image URL and load it without a placeholder.
        Picasso.with(getActivity()).load(item.getSrc()).noPlaceholder().into(banner);
    }

    /**
     * Binds the watch slot at IndexOfWatch in the card's id list and hides the slot when the list
     * is null or too short. It shows a loading image in the frame for the current shape, then
     * fills in the details from the cache or, on a miss, from the Parse local datastore.
     */
    private void setupWatch(final View view, final HomeCardManager.HomeCardItem cardItem, int IndexOfWatch, int imgRound, int imgSquare) {
        if(cardItem.getObjectIdList()!=null && cardItem.getObjectIdList().size()>IndexOfWatch) {
            view.setVisibility(View.VISIBLE);
            final String objectId = cardItem.getObjectIdList().get(IndexOfWatch);
            FrameLayout watchFrame = (FrameLayout) view.findViewById(R.id.item_home_watch_frame);
            if(watchFrame!=null)
            {
                // Picks the round or square frame drawable and the matching image view, and hides
                // the view for the other shape.
                watchFrame.setForeground(getResources().getDrawable(isRound ? imgRound:imgSquare));

                ImageView watchFace = (ImageView) view.findViewById(isRound ? R.id.item_home_watch_round : R.id.item_home_watch_square);
                if(watchFace != null){
                    watchFace.setVisibility(View.VISIBLE);
                    watchFace.setImageResource(R.drawable.face_loading_medium);

                    view.findViewById(isRound ? R.id.item_home_watch_square: R.id.item_home_watch_round).setVisibility(View.GONE);
                }
            }

            // Tagging the slot with its id lets the async callback tell when the recycled view now
            // belongs to another id and drop its result.
            view.setTag(objectId);

            ParseObject object = objectLruCache.get(objectId);
            if (object != null) {
                setupWatchFace(view, (WatchFaceObject) object, cardItem);
            }
            else{

                ParseQuery<WatchFaceObject> query = ParseQuery.getQuery(WatchFaceObject.class);
                // Reads only objects already pinned locally, without a network request.
                query.fromLocalDatastore();
                query.getInBackground(objectId, new GetCallback<WatchFaceObject>() {
                    @Override
                    public void done(final WatchFaceObject watchFaceObject, ParseException e) {
                        if(e == null && isAdded()){
                            // Compares against the tag at callback time; if the view was rebound
                            // in the meantime, neither the view nor the cache is updated.
                            if(StringUtils.equalsIgnoreCase(objectId, (String) view.getTag())){
                                setupWatchFace(view, watchFaceObject, cardItem);
                                objectLruCache.put(objectId, watchFaceObject);
                            }
                        }
                    }
                });
            }
        }
        else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a watch slot from a loaded WatchFaceObject: the preview for the current shape, the
     * title, the designer line, the price and the tags. Each sub-view is optional, because
     * different card layouts contain different subsets.
     */
    private void setupWatchFace(View view, final WatchFaceObject watchFaceObject, HomeCardManager.HomeCardItem cardItem) {
        // Hides the image view for the other shape and resets this one to the loading image before
        // the preview arrives.
        view.findViewById(!isRound ? R.id.item_home_watch_round : R.id.item_home_watch_square).setVisibility(View.GONE);
        ImageView watchFace = (ImageView) view.findViewById(!isRound ? R.id.item_home_watch_square : R.id.item_home_watch_round);
        if(watchFace != null) {
            watchFace.setImageResource(R.drawable.face_loading_medium);
            ParseFile previewFile = watchFaceObject.getPreviewFile(isRound);
            if(previewFile != null) {
                Picasso.with(getActivity()).load(previewFile.getUrl()).noPlaceholder().into(watchFace);
            }
        }

        TextView watchTitle = (TextView) view.findViewById(R.id.item_home_watch_name);
        if (watchTitle != null) {
            watchTitle.setText(watchFaceObject.getTitle());
        }

        TextView watchAuthor = (TextView) view.findViewById(R.id.item_home_watch_author);
        if (watchAuthor != null) {
            if(cardItem.getType() != HomeCardManager.CardType.threeWatch) {
                // threeWatch cards leave out the like text after the designer name; other cards
                // append it.
                watchAuthor.setText("by " + watchFaceObject.getDesginerName() + watchFaceObject.getLikeText());
            }
            else{
                watchAuthor.setText("by " + watchFaceObject.getDesginerName());
            }
        }

        TextView watchPay = (TextView) view.findViewById(R.id.item_home_watch_pay);
        if (watchPay != null) {
            // A null price tag hides the price view entirely.
            String priceTag =Cons.getPriceTagWithoutSubscribe(getActivity(), watchFaceObject);

            if(priceTag==null) {
                watchPay.setVisibility(View.GONE);
            }
            else
            {
                watchPay.setVisibility(View.VISIBLE);
                watchPay.setText(priceTag);
            }
        }

        TextView watchTag= (TextView) view.findViewById(R.id.item_home_watch_desc);
        if (watchTag != null) {
            watchTag.setText(StringUtils.join(watchFaceObject.getVisibleTagList(), ", "));
        }

        // Opens PreviewActivity for this watch. The intent needs getActivity, so the tap is
        // ignored once the fragment is detached.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdded()) {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    String from = "featured";
                    intent.putExtra("from", from);
                    intent.putExtra("KeyCurrentWatch", watchFaceObject.getObjectId());



                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds one designer slot the same way setupWatch binds a watch: hide on a short id list, tag
     * the view with the id, then use the cache or query the local datastore. The first slot hides
     * its divider.
     */
    private void setupDesigner(final View view, HomeCardManager.HomeCardItem cardItem, int indexOfDesigner){
        if(cardItem.getObjectIdList()!=null && cardItem.getObjectIdList().size()>indexOfDesigner) {
            view.setVisibility(View.VISIBLE);
            if(indexOfDesigner==0)
            {
                View divider = view.findViewById(R.id.item_home_divider);
                if(divider!=null)
                    divider.setVisibility(View.GONE);
            }

            final String objectId = cardItem.getObjectIdList().get(indexOfDesigner);
            view.setTag(objectId);

            ImageView designerIcon = (ImageView)view.findViewById(R.id.item_home_designer_icon);

            // Placeholder icon shown until the designer has loaded.
            designerIcon.setImageDrawable(PlaceHolderDrawable.create(getActivity(), R.drawable.designer_loading, true, R.color.whiteE0));

            ParseObject object = objectLruCache.get(objectId);
            if (object != null) {
                setupDesigner(view, (DesignerObject) object);
            }
            else{

                ParseQuery<DesignerObject> query = ParseQuery.getQuery(DesignerObject.class);
                query.fromLocalDatastore();
                query.getInBackground(objectId, new GetCallback<DesignerObject>() {
                    @Override
                    public void done(final DesignerObject designer, ParseException e) {
                        // Uses the result only when the fragment is attached and the view still
                        // carries this id.
                        if(e == null && isAdded() && StringUtils.equalsIgnoreCase(objectId, (String) view.getTag())){
                            setupDesigner(view, designer);

                            objectLruCache.put(objectId, designer);
                        }
                    }
                });
            }

        }
        else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a designer slot from a loaded DesignerObject. The follow button is tagged F: plus the
     * object id so that likedChangeEvent can find it later.
     */
    private void setupDesigner(final View view, final DesignerObject designer){
        ImageView designerIcon = (ImageView)view.findViewById(R.id.item_home_designer_icon);
        if(designerIcon != null){
            ParseFile parseFile =designer.getParseFile("icon");
            if (parseFile != null) {
                Picasso.with(getActivity()).load(parseFile.getUrl()).noPlaceholder().into(designerIcon);
            }
        }

        TextView designerName = (TextView)view.findViewById(R.id.item_home_designer_name);
        if(designerName != null){
            designerName.setText(designer.getString("title"));
        }

        TextView designerCount = (TextView)view.findViewById(R.id.item_home_designer_count);
        if(designerCount != null){
            designerCount.setText(designer.getNumber("watchfaces") + " Designs");
        }

        TextView designerLongCount = (TextView)view.findViewById(R.id.item_home_designer_long_count);
        if(designerLongCount != null){
            designerLongCount.setText(WatchFaceObj.getFollowerWatches(designer));
        }

        ImageView designerBrand = (ImageView)view.findViewById(R.id.item_home_designer_brand_badge);
        if(designerBrand != null){
            designerBrand.setVisibility(designer.getBoolean("isBrand") ?  View.VISIBLE : View.GONE);
        }
        final ImageView designerButton = (ImageView)view.findViewById(R.id.item_home_designer_follow);
        if(designerButton != null){
            // The follow icon is read from LikeManager on every bind, so recycled rows show the
            // current state.
            designerButton.setImageResource(LikeManager.getInstance().isLiked(designer) ? R.drawable.btn_following : R.drawable.btn_follow);
            designerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // like is called on every tap, then the icon is reread from LikeManager so it
                    // shows whatever state like leaves.
                    LikeManager.getInstance().like(designer);
                    designerButton.setImageResource(LikeManager.getInstance().isLiked(designer) ? R.drawable.btn_following : R.drawable.btn_follow);

                }
            });
            designerButton.setTag("F:" + designer.getObjectId());
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the designer page with the designer's title and object id.
                Intent intent = new Intent(getActivity(), DesignerPageActivity.class);
                intent.putExtra("from", "designerList");
                intent.putExtra("designer", designer.getString("title"));
                intent.putExtra("KeyCurrentDesigner", designer.getObjectId());
                startActivity(intent);
            }
        });

    }

    /**
     * Lays tags out in rows of three, one row for each full group of three. Example: seven tags
     * give 7/3 = 2 rows showing tags 0 to 5. The inner bound min(2, count - 3*col) is 2 for every
     * row that is built, so each row gets exactly three tags. Fewer than three tags produce no
     * rows, but the card stays visible.
     */
    private void setUpTag(View view, HomeCardManager.HomeCardItem cardItem ) {
        if(cardItem.getObjectIdList()!=null && cardItem.getObjectIdList().size()>=1) {
            List<String> tagGroup = cardItem.getObjectIdList();
            int tagItemCount = tagGroup.size();

            LinearLayout tagLayout = (LinearLayout)view.findViewById(R.id.item_home_tags_table);
            // Old rows are removed first because the table is rebuilt every time a recycled view
            // is bound.
            tagLayout.removeAllViews();
            int tagItemHeight = getResources().getDimensionPixelSize(R.dimen.card_tag_height);

            for(int col = 0; col < tagItemCount / 3; col++){
                LinearLayout tagRow = new LinearLayout(getActivity());
                LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tagItemHeight);
                tagRow.setLayoutParams(rlp);
                tagRow.setOrientation(LinearLayout.HORIZONTAL);

                // A vertical divider is drawn between cells, and the equal weights below split
                // each row into three equal columns.
                tagRow.setDividerDrawable(getResources().getDrawable(R.drawable.divier_vertical));
                tagRow.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                for (int idx = 0; idx <= Math.min(2, tagItemCount - (3 * col)); idx ++) {
                    View itemView = View.inflate(getActivity(), R.layout.item_home_sub_tags, null);

                    TextView tagText = (TextView) itemView.findViewById(R.id.item_home_tag_text);
                    final String tag = tagGroup.get((col * 3) + idx);
                    tagText.setText(tag);

                    LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, tagItemHeight);
                    clp.weight = 1;
                    itemView.setLayoutParams(clp);

                    tagRow.addView(itemView);

                    tagText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CategoryActivity.class);
                            intent.putExtra("TAG", tag);
                            startActivity(intent);
                        }
                    });
                }

                // Rows are added in order, so row col goes to index col.
                tagLayout.addView(tagRow, col);
            }

        }
        else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The slot starts hidden and is shown only once its review is available, so a failed load
     * leaves it hidden. Unlike watches and designers, reviews are fetched from the server with
     * their author included, not from the local datastore.
     */
    private void setupReview(final View view, HomeCardManager.HomeCardItem cardItem, int indexOfReview){
        view.setVisibility(View.GONE);

        if(cardItem.getObjectIdList() != null && cardItem.getObjectIdList().size() > indexOfReview) {
            final String objectId = cardItem.getObjectIdList().get(indexOfReview);

            FrameLayout watchFrame = (FrameLayout) view.findViewById(R.id.item_home_watch_frame);
            if(watchFrame!=null)
            {
                // Round uses the medium frame and square uses the small square frame.
                watchFrame.setForeground(getResources().getDrawable(isRound ? R.drawable.watch_medium:R.drawable.watch_small_2_sq));

                ImageView watchFace = (ImageView) view.findViewById(isRound ? R.id.item_home_watch_round : R.id.item_home_watch_square);
                if(watchFace != null){
                    watchFace.setVisibility(View.VISIBLE);
                    watchFace.setImageResource(R.drawable.face_loading_medium);

                    view.findViewById(isRound ? R.id.item_home_watch_square: R.id.item_home_watch_round).setVisibility(View.GONE);
                }
            }

            ImageView authorIcon = (ImageView)view.findViewById(R.id.item_home_author_icon);
            if(authorIcon != null){
                authorIcon.setImageDrawable(PlaceHolderDrawable.create(getActivity(), R.drawable.designer_loading, true, R.color.whiteE0));
            }

            ParseObject object = objectLruCache.get(objectId);
            if (object != null) {
                view.setVisibility(View.VISIBLE);
                setupReview(view, (ReviewObject) object);
            }
            else{
                ParseQuery<ReviewObject> query = ParseQuery.getQuery(ReviewObject.class);
                // Including author means the returned review already holds the user record that
                // setupReview reads.
                query.include("author");
                query.getInBackground(objectId, new GetCallback<ReviewObject>() {
                    @Override
                    public void done(final ReviewObject review, ParseException e) {
                        if(e != null){
                            e.printStackTrace();
                        }
                        else if(isAdded()){
                            view.setVisibility(View.VISIBLE);
                            setupReview(view, review);
                            objectLruCache.put(objectId, review);
                        }
                    }
                });

            }
        }

    }

    /**
     * Fills a review slot with the author's name and picture, the reviewed watch's preview and
     * title, the date and the text. The watch face is fetched separately from the local datastore,
     * so its preview and title appear after the rest.
     */
    private void setupReview(View view, final ReviewObject review) {
        final ImageView icon = (ImageView)view.findViewById(R.id.item_home_author_icon);
        TextView name = (TextView)view.findViewById(R.id.item_home_author_name);
        final ImageView image = (ImageView)view.findViewById(isRound ? R.id.item_home_watch_round : R.id.item_home_watch_square);

        final TextView title = (TextView)view.findViewById(R.id.item_home_watch_name);
        TextView content = (TextView)view.findViewById(R.id.item_home_review_content);
        TextView date = (TextView)view.findViewById(R.id.item_home_review_date);

        ParseUser author = review.getAuthor();
        if(author != null){
            String profile = author.getString("profile");

            String authorName = Cons.getUserName(author);

            // The profile picture loads only when the icon view is visible.
            if(StringUtils.isNotEmpty(profile) && icon.getVisibility() == View.VISIBLE){
                Picasso.with(getActivity()).load(profile).noPlaceholder().into(icon);
            }
            // A missing or empty author name is shown as Anonymous.
            if(!StringUtils.isNotEmpty(authorName))
            {
                authorName ="Anonymous";
            }
            name.setText(authorName);
        }

        final WatchFaceObject watchFaceObject = review.getWatchFace();
        if(watchFaceObject != null){
            watchFaceObject.fetchFromLocalDatastoreInBackground(new GetCallback<WatchFaceObject>() {
                @Override
                public void done(WatchFaceObject watchFace, ParseException e) {
                    if(e == null && watchFace != null && isAdded()){
                        // An IllegalStateException raised while filling the watch is reported to
                        // Crashlytics instead of crashing.
                        try {
                            image.setImageResource(R.drawable.face_loading_medium);
                            ParseFile previewFile = watchFace.getPreviewFile(isRound);

                            if(previewFile != null){
                                Picasso.with(getActivity()).load(previewFile.getUrl()).noPlaceholder().into(image);
                            }
                            title.setText(watchFace.getTitle() + " by " + watchFace.getDesginerName());
                        }catch (IllegalStateException error){
                            Crashlytics.logException(error);
                        }
                    }
                }
            });

            // A tap opens PreviewActivity for the reviewed watch, with seeTarget set to Review.
            view.findViewById(R.id.item_home_review_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("seeTarget", "Review");
                    intent.putExtra("KeyCurrentWatch", watchFaceObject.getObjectId());
                    startActivity(intent);
                }
            });
        }

        // Shows the review's update date, formatted by ReviewAdapter.
        date.setText(ReviewAdapter.formatDate(review.getUpdateDate()));

        content.setText(getContent(review, content));
    }

    private CharSequence getContent(ReviewObject review, TextView contentView){
        String contentString =  review.getContent();

        return contentString;
    }

    /**
     * Loads the card list in three steps: onPreExecute shows the saved copy on the UI thread,
     * doInBackground calls the cloud function, and onPostExecute installs and saves the result.
     * isPrevDataLoaded tells onPostExecute whether a saved copy was shown.
     */
    private class HomeLoadTask extends AsyncTask<Void, Void, List<HomeCardManager.HomeCardItem>>{

        boolean isPrevDataLoaded = false;

        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(isAdded()){
                SharedPreferences pref = getActivity().getSharedPreferences("SolveRio", Context.MODE_PRIVATE);
                String prevDataString = pref.getString("Home", "");
                // The saved list is JSON written by an earlier onPostExecute under the key Home in
                // the SolveRio preferences.
                if(StringUtils.isNotEmpty(prevDataString)){
                    Type type = new TypeToken<ArrayList<HomeCardManager.HomeCardItem>>(){}.getType();
                    // The TypeToken keeps the element type, so Gson builds HomeCardItem objects
                    // and not maps.
                    List<HomeCardManager.HomeCardItem> cardList = gson.fromJson(prevDataString, type);
                    if(cardList != null){
                        adapter.cardList = cardList;
                        adapter.notifyDataSetChanged();
                        isPrevDataLoaded = true;
                    }
                }

                // Progress is shown only when no saved card could be shown.
                if(adapter.cardList == null || adapter.cardList.size() < 1){
                    showProgress();
                }
            }
        }

        @Override
        protected List<HomeCardManager.HomeCardItem> doInBackground(Void... params) {
            HashMap<String, Object> param = Cons.getParam();
            List<HomeCardManager.HomeCardItem> responseList = null;
            try {

                String functionId = "requestHome3";

                // Blocking cloud call, allowed here because doInBackground runs off the main
                // thread. Each element of the response is one card's map, which HomeCardItem
                // parses.
                ArrayList<HashMap<String, Object>> jsonResponseList = ParseCloud.callFunction(functionId, param);
                responseList = new ArrayList<HomeCardManager.HomeCardItem>();

                for(HashMap<String, Object> response: jsonResponseList){
                    responseList.add(new HomeCardManager.HomeCardItem(response));
                }
            } catch (ParseException e1) {
                // A ParseException, or a ClassCastException when the response has another shape,
                // is printed. responseList then stays null if the failure came before it was
                // created, or holds the cards added so far.
                e1.printStackTrace();
            } catch (ClassCastException e1) {
                e1.printStackTrace();
            }

            return responseList;
        }

        @Override
        protected void onPostExecute(List<HomeCardManager.HomeCardItem> cardList) {
            super.onPostExecute(cardList);
            // Skipped entirely when the fragment is no longer attached, since getActivity and the
            // views would be gone.
            if(isAdded()){
                // A null or empty result keeps whatever is on screen; the error view appears only
                // when no saved copy was shown.
                if(cardList != null && cardList.size() >= 1){
                    adapter.cardList = cardList;
                    adapter.notifyDataSetChanged();
                    showContent();

                    SharedPreferences pref = getActivity().getSharedPreferences("SolveRio", Context.MODE_PRIVATE);
                    String save = gson.toJson(cardList);
                    // commit writes synchronously on the main thread, and the saved JSON is what
                    // the next onPreExecute shows.
                    pref.edit().putString("Home", save).commit();
                }
                else{
                    if(isPrevDataLoaded == false)
                        showError();
                }
            }
        }
    }
}
