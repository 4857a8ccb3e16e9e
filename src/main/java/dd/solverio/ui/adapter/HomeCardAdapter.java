/*
 * Turns a list of home-screen cards into rows of a RecyclerView, with one extra "go to top" row
 * after the last card. Each card's type picks its layout through CardType.createLayout, and
 * onBindViewHolder sends each row to a binder for banners, watches, rankings, designers, popular
 * tags or reviews. Most binders show a placeholder and tag the slot view with the object id. They
 * then bind from the shared LruCache on a hit, or load through the fragment and bind only if the
 * view still carries that id. Clicks are tracked with GaTracker before an activity is started or a
 * link is opened through openLink.
 */
package dd.solverio.ui.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.SolveRioApp;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.store.ApiStore;
import dd.solverio.ui.BannerFlipper;
import dd.solverio.ui.PlaceHolderDrawable;
import dd.solverio.ui.HomeCardManager;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.PreviewActivity;
import app.solverio.ui.fragment.BaseFragment;

import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;
import java.util.List;

public class HomeCardAdapter extends RecyclerView.Adapter<HomeCardAdapter.CardViewHolder> {

    /**
     * Host fragment: supplies the main Realm and async object loading, and its isAdded() state
     * gates every late callback and click.
     */
    private BaseFragment fragment;
    /**
     * Caller-supplied LRU of Realm objects keyed by object id; designer and review loads put into
     * it, while the watch binders only read from it.
     */
    private LruCache<String, RealmObject> cache;
    private Context context;
    /**
     * Stays null until setCards is called; while null, getItemCount returns 0 and onBindViewHolder
     * does nothing.
     */
    private List<HomeCardManager.BaseHomeCard> cards = null;
    /**
     * Captured in onAttachedToRecyclerView; the go-to-top click and the banner touch handler both
     * use it, so they rely on the adapter being attached first.
     */
    private RecyclerView recyclerView;
    /**
     * Chooses which preview ImageView id (round or square) every binder fills and which one it
     * hides.
     */
    private boolean useRoundIcons = true;
    /**
     * Position in the popular-tags list, kept across binds so the popular tags card can rotate to
     * a different tag over time.
     */
    private int popularTagIndex = 0;

    public HomeCardAdapter(Context context, BaseFragment fragment, LruCache<String, RealmObject> cache) {
        super();

        this.context = context;
        this.fragment = fragment;
        this.cache = cache;
    }

    /**
     * Stores the caller's list reference as is and asks for a full rebind of every row.
     */
    public void setCards(List<HomeCardManager.BaseHomeCard> cards) {
        this.cards = cards;
        this.notifyDataSetChanged();
    }

    public List<HomeCardManager.BaseHomeCard> getCards() {
        return cards;
    }

    /**
     * The binders read this flag at bind time to choose between the round and square views, so
     * changing it requests a full rebind.
     */
    public void setUseRoundIcons(boolean useRoundIcons) {
        this.useRoundIcons = useRoundIcons;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position cards.size() is the extra go-to-top row added by getItemCount and gets the
        // sentinel 10. Every other position returns its enum ordinal, which onCreateViewHolder
        // maps back. With three cards, positions 0 to 2 return ordinals and position 3 returns 10.
        if (this.cards != null) {
            if (position == this.cards.size())
                return 10;

            return this.cards.get(position).getType().ordinal();
        }

        // With no cards getItemCount is 0, so this fallback is only reached if the framework asks
        // anyway.
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // if index is out of range, then it will be the go-to-top card
        if (viewType == 10) {
            // Inflated without a parent; CardViewHolder then gives the row MATCH_PARENT width and
            // WRAP_CONTENT height.
            return new CardViewHolder(View.inflate(parent.getContext(), R.layout.item_home_go_to_top, null));
        }

        // Reverses the ordinal returned by getItemViewType, which relies on no CardType having
        // ordinal 10, the go-to-top sentinel.
        HomeCardManager.CardType cardType = HomeCardManager.CardType.values()[viewType];
        return new CardViewHolder(cardType.createLayout(parent.getContext(), useRoundIcons));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        View itemView = holder.itemView;

        if (this.cards == null)
            return;

        // Go-to-top row: its button scrolls the list back to position 0, and no card data applies
        // to it.
        if (position == this.cards.size()) {
            itemView.findViewById(R.id.to_the_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GaTracker.trackAction(GaActionEnum.HOME_GO_TO_TOP);
                    recyclerView.smoothScrollToPosition(0);
                }
            });
            return;
        }

        HomeCardManager.HomeCardItem item = null;

        // Banner cards have no title row and are not HomeCardItems, so item stays null; only the
        // banner cases of the switch below run for them, and they use the card cast as a banner
        // header instead.
        if (this.cards.get(position).getType() == HomeCardManager.CardType.topBanner
                || this.cards.get(position).getType() == HomeCardManager.CardType.midBanner) {
            itemView.findViewById(R.id.item_home_title_layout).setVisibility(View.GONE);
        }
        else {
            // Every non-banner card is treated as a HomeCardItem; homeItem is the final copy the
            // click listener below captures.
            item = (HomeCardManager.HomeCardItem)this.cards.get(position);
            final HomeCardManager.HomeCardItem homeItem = item;

            // set title text
            if (StringUtils.isEmpty(StringUtils.trim(item.getTitle()))) {
                itemView.findViewById(R.id.item_home_title_layout).setVisibility(View.GONE);
            }
            else {
                itemView.findViewById(R.id.item_home_title_layout).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.item_home_title_textview)).setText(item.getTitle());
            }

            // set seeall text
            if (item.getSrc() != null && !item.getSrc().startsWith("http"))
                ((TextView) itemView.findViewById(R.id.item_home_title_seeall_text)).setText(item.getSrc());


            if (StringUtils.isNotEmpty(StringUtils.trim(item.getSrcAction()))) {

                View clickTarget = (item.getSrc() == null || !item.getSrc().startsWith("http"))
                        ? itemView.findViewById(R.id.item_home_title_seeall_layout)
                        : itemView;

                clickTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tracks the tap first, then passes a "from" label built from
                        // GaActionEnum.fromObject to openLink.
                        GaTracker.trackItem(homeItem, true);
                        openLink(homeItem.getSrcAction(), String.valueOf(GaActionEnum.fromObject(homeItem, true)));
                    }
                });
            }
        }

        // item is non-null in every case below except topBanner and midBanner, which read the card
        // directly.
        switch (this.cards.get(position).getType()) {
            case oneWatch:
                // Each slot binder hides its slot when the id list is shorter than its index, so a
                // card with fewer ids than slots shows only the filled ones.
                bindWatchItem(itemView.findViewById(R.id.item_home_watch_1), item, 0);
                break;
            case twoWatch:
                bindWatchItem(itemView.findViewById(R.id.item_home_watch_1), item, 0);
                bindWatchItem(itemView.findViewById(R.id.item_home_watch_2), item, 1);
                break;
            case threeWatch:
                bindWatchItem(itemView.findViewById(R.id.item_home_watch_1), item, 0);
                bindWatchItem(itemView.findViewById(R.id.item_home_watch_2), item, 1);
                bindWatchItem(itemView.findViewById(R.id.item_home_watch_3), item, 2);
                break;
            case designers:
                bindDesignerItem(itemView.findViewById(R.id.item_home_designer_1), item, 0);
                bindDesignerItem(itemView.findViewById(R.id.item_home_designer_2), item, 1);
                bindDesignerItem(itemView.findViewById(R.id.item_home_designer_3), item, 2);
                break;
            case ranking:
                // A ranking card replaces the see-all link with a right-hand label showing src.
                itemView.findViewById(R.id.item_home_title_seeall_layout).setVisibility(View.GONE);

                itemView.findViewById(R.id.item_home_title_right_layout).setVisibility(View.VISIBLE);
                ((TextView)itemView.findViewById(R.id.item_home_title_right_text)).setText(item.getSrc());

                // The rank numbers are fixed per slot (1 to 5), whatever the ids are; slots past
                // the end of the list are hidden by bindWatchItem.
                bindRankingWatch(itemView.findViewById(R.id.item_home_watch_1), item, 0, 1);
                bindRankingWatch(itemView.findViewById(R.id.item_home_watch_2), item, 1, 2);
                bindRankingWatch(itemView.findViewById(R.id.item_home_watch_3), item, 2, 3);
                bindRankingWatch(itemView.findViewById(R.id.item_home_watch_4), item, 3, 4);
                bindRankingWatch(itemView.findViewById(R.id.item_home_watch_5), item, 4, 5);

                // Three ids or fewer hide the view-more button. Otherwise, tapping it hides the
                // button and shows item_home_ranking_viewmore_layout. A null id list takes the
                // else branch.
                if (item.getObjectIdList() != null && item.getObjectIdList().size() <= 3) {
                    itemView.findViewById(R.id.item_home_ranking_viewmore).setVisibility(View.GONE);
                }
                else {
                    itemView.findViewById(R.id.item_home_ranking_viewmore).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemView.findViewById(R.id.item_home_ranking_viewmore).setVisibility(View.GONE);
                            itemView
                                    .findViewById(R.id.item_home_ranking_viewmore_layout)
                                    .setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
            case popularTags:
                bindPopularTags(itemView, item);
                break;
            case recentReview:
                // Review cards never show the see-all link; each of the three review slots loads
                // on its own.
                itemView.findViewById(R.id.item_home_title_seeall_layout).setVisibility(View.GONE);
                bindReviewItem(itemView.findViewById(R.id.item_home_review_1), item, 0);
                bindReviewItem(itemView.findViewById(R.id.item_home_review_2), item, 1);
                bindReviewItem(itemView.findViewById(R.id.item_home_review_3), item, 2);
                break;
            case threeDesigner:
                // Same three designer slots as the designers case, but with the see-all link
                // hidden.
                itemView.findViewById(R.id.item_home_title_seeall_layout).setVisibility(View.GONE);
                bindDesignerItem(itemView.findViewById(R.id.item_home_designer_1), item, 0);
                bindDesignerItem(itemView.findViewById(R.id.item_home_designer_2), item, 1);
                bindDesignerItem(itemView.findViewById(R.id.item_home_designer_3), item, 2);
                break;
            case topBanner:
                // Banner cards are bound from the raw card cast to HomeCardBannerHeader, since
                // item is null for them.
                bindTopBanner(itemView, (HomeCardManager.HomeCardBannerHeader)this.cards.get(position));
                break;
            case midBanner:
                bindMidBanner(itemView, (HomeCardManager.HomeCardBannerHeader)this.cards.get(position));
                break;
            // The go-to-top row has already returned above, so types with no binder fall through
            // here and bind nothing.
            default:
        }
    }

    @Override
    public int getItemCount() {
        // The extra go-to-top row is why getItemViewType and onBindViewHolder treat position
        // cards.size() specially.
        if (cards != null) {
            // We add GO-TO-TOP card as last card
            return cards.size() + 1;
        }

        return 0;
    }

    /**
     * Only positions below cards.size() name a real card; the go-to-top position has no card
     * behind it.
     */
    public HomeCardManager.BaseHomeCard getCard(int position) {
        if (cards != null) {
            return cards.get(position);
        }

        return null;
    }

    /*
     *  UI ACTIONS - User Actions from Items
     */

    private void openLink(String openLink, String from) {

        Intent intent = new Intent();

        // Links matched against "solverio" are sent to the app's own action; everything else
        // goes out as a plain VIEW intent.
        if (StringUtils.startsWith(openLink, "solverio")) {
            intent.setAction(SolveRioApp.ACTION_SOLVERIO);
        }
        // if openLink is just URL address,
        // open user's favorite browser by implicit intent.
        else {
            intent.setAction(Intent.ACTION_VIEW);
        }

        if (from != null) {
            if (openLink.contains("tags")) {
                openLink += "&from=" + from + "List";
            }
            else {
                intent.putExtra("from", from);
            }
        }

        // Data is set after the from handling, so a "tags" link is parsed with the appended query
        // part.
        intent.setData(Uri.parse(openLink));

        // A missing handler is logged under the UI tag and the tap does nothing visible.
        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            WmLogger.e(WmLogger.TAG.UI, ex);
        }
    }

    /*
     *   CARD LAYOUTS
     */

    public class CardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Needed because rows are inflated without a parent, which leaves them with no layout
         * params of their own.
         */
        public CardViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /*
     *   BINDERS
     */
    // a. for BANNERS

    public class BannerSwipeListener extends GestureDetector.SimpleOnGestureListener {
        Context context;
        BannerFlipper flipper;

        BannerSwipeListener(Context context, BannerFlipper flipper) {
            this.context = context;
            this.flipper = flipper;
        }

        @Override
        public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
            try {
                if (from.getX() - to.getX() > 120 && Math.abs(velocityX) > 200) {
                    flipper.flipPrevious();
                } else if (to.getX() - from.getX() > 120 && Math.abs(velocityX) > 200) {
                    flipper.flipNext();
                }
            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        /**
         * Returning false here makes detector.onTouchEvent return false for the down event, so the
         * view's own click handling still receives the tap.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }
    }

    /**
     * Builds a new BannerFlipper with a page indicator on every bind, loads the header's banner
     * items, restores the saved page and wires swipe, click and optional arrow controls. The
     * header stores the current page, so a recycled row comes back on the page the user left.
     */
    private void bindTopBanner(View view, final HomeCardManager.HomeCardBannerHeader header) {
        ViewFlipper bannerPanel = (ViewFlipper) view.findViewById(R.id.item_home_banner);
        final BannerFlipper flipper = new BannerFlipper(context, bannerPanel, (LinearLayout) view.findViewById(R.id.item_home_banner_indicator));
        flipper.setup();

        // Only HomeCardBannerItem entries become pages; other card kinds in the list are skipped.
        for (HomeCardManager.BaseHomeCard item : header.getBannerItemList()) {
            if (item instanceof HomeCardManager.HomeCardBannerItem) {
                flipper.addBanner((HomeCardManager.HomeCardBannerItem) item);
            }
        }

        // Writes every page change back into the header; setDisplayedPage below then uses it on
        // the next bind.
        flipper.setOnChangeFlipListener(new BannerFlipper.OnChangeFlipListener() {
            @Override
            public void onChangeFlip(int currentWhich) {
                header.setCurrentWhich(currentWhich);
            }
        });

        flipper.setDisplayedPage(header.getCurrentWhich());

        final GestureDetector detector = new GestureDetector(context, new BannerSwipeListener(context, flipper));

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // RequestDisallow BEFORE detector.onTouchEvent
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Down and move events stop the RecyclerView from intercepting, so the gesture
                    // detector sees a horizontal drag whole instead of losing it to list
                    // scrolling.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }

                // The detector's result decides whether the touch was consumed; a plain tap falls
                // through to the click listener below.
                return detector.onTouchEvent(event);
            }
        });
        // A tap opens whichever banner page is showing at that moment, labelled "home_topBanner".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.trackItem(header, false);
                openLink(flipper.getCurrentSrcAction(), "home_topBanner");
            }
        });

        // The arrow containers may be absent from the layout, hence the null checks before wiring
        // them.
        LinearLayout arrowLeft = (LinearLayout) view.findViewById(R.id.banner_left);
        LinearLayout arrowRight = (LinearLayout) view.findViewById(R.id.banner_right);

        if (arrowLeft != null) {
            arrowLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipper.flipPrevious();
                }
            });
        }

        if (arrowRight != null) {
            arrowRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipper.flipNext();
                }
            });
        }
    }

    /**
     * Same page restore and page tracking as the top banner, but without an indicator, swipe
     * detector or arrows; a tap opens the current page's link labelled "home_middleBanner".
     */
    private void bindMidBanner(View view, final HomeCardManager.HomeCardBannerHeader header) {
        ViewFlipper bannerPanel = (ViewFlipper) view.findViewById(R.id.item_home_banner);
        final BannerFlipper flipper = new BannerFlipper(context, bannerPanel);
        flipper.setup();

        for (HomeCardManager.BaseHomeCard item : header.getBannerItemList()) {
            if (item instanceof HomeCardManager.HomeCardBannerItem) {
                flipper.addBanner((HomeCardManager.HomeCardBannerItem) item);
            }
        }

        flipper.setOnChangeFlipListener(new BannerFlipper.OnChangeFlipListener() {
            @Override
            public void onChangeFlip(int currentWhich) {
                header.setCurrentWhich(currentWhich);
            }
        });

        flipper.setDisplayedPage(header.getCurrentWhich());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.trackItem(header, false);
                openLink(flipper.getCurrentSrcAction(), "home_middleBanner");
            }
        });

    }

    // b. for Watch Item
    private void bindWatchItem(View view, final HomeCardManager.HomeCardItem item, int index) {
        // Fills one watch slot from the id at index, or hides the slot when the list is null or
        // too short. For example, a threeWatch card with two ids hides the third slot.
        if (item.getObjectIdList() == null || item.getObjectIdList().size() <= index) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

        final String watchId = item.getObjectIdList().get(index);

        // Only one of the round and square previews is shown; the other is hidden so a recycled
        // slot doesn't show both.
        ImageView preview = (ImageView) view.findViewById(useRoundIcons ? R.id.item_home_watch_round : R.id.item_home_watch_square);

        if (preview != null) {
            preview.setVisibility(View.VISIBLE);
            // Resets to the loading image so a recycled slot doesn't keep the previous watch's
            // picture while the new one loads.
            preview.setImageResource(R.drawable.face_loading_medium);

            // unavailable counter part
            view.findViewById(useRoundIcons ? R.id.item_home_watch_square : R.id.item_home_watch_round).setVisibility(View.GONE);
        }

        // The tag marks which watch this view is currently bound to; the async callback compares
        // against it.
        view.setTag(watchId);

        // A cached Realm object is used only if it is still valid and loaded; anything else falls
        // back to an async load.
        final WatchFaceRealmObject watch = (WatchFaceRealmObject)cache.get(watchId);

        if (watch != null && watch.isValid() && watch.isLoaded()) {
            bindWatchFace(view, watch, item);
            return;
        }

        fragment.loadObjectAsync(WatchFaceRealmObject.class, watchId, new BaseFragment.ObjectLoadCallback() {
                    @Override
                    public void onObjectLoaded(RealmObject object) {
                        // The callback can arrive after the fragment is detached or after the row
                        // was rebound to another id; both cases drop the result.
                        if (!fragment.isAdded())
                            return;

                        if (!watchId.equals(view.getTag()))
                            return;

                        bindWatchFace(view, (WatchFaceRealmObject)object, item);
                    }
        });
    }

    /**
     * Binds the watch slot, then writes the fixed rank number, even into a slot that bindWatchItem
     * has just hidden.
     */
    private void bindRankingWatch(View view, HomeCardManager.HomeCardItem item, int index, int ranking) {
        bindWatchItem(view, item, index);
        TextView rankingText = (TextView) view.findViewById(R.id.item_home_ranking);
        rankingText.setText(String.valueOf(ranking));
    }

    /**
     * Fills a watch slot from a loaded watch face: the preview via Picasso, the title, the author
     * line, the price and the visible tags. Every view is looked up by id and skipped if missing,
     * so one binder serves several layouts. Tapping opens PreviewActivity for this watch.
     */
    private void bindWatchFace(View v, final WatchFaceRealmObject watch, final HomeCardManager.HomeCardItem item) {
        // get who is unavailable now, exclude it
        v.findViewById(useRoundIcons ? R.id.item_home_watch_square : R.id.item_home_watch_round).setVisibility(View.GONE);
        ImageView preview = (ImageView) v.findViewById(useRoundIcons ? R.id.item_home_watch_round : R.id.item_home_watch_square);
        if (preview != null) {
            preview.setImageResource(R.drawable.face_loading_medium);
            String previewUrl = watch.getPreviewUrl(useRoundIcons, true);
            if (previewUrl != null) {
                Picasso.with(context).load(previewUrl).noPlaceholder().into(preview);
            }
        }

        final TextView name = (TextView) v.findViewById(R.id.item_home_watch_name);
        if (name != null) {
            name.setText(watch.getTitle());
        }

        final TextView author = (TextView) v.findViewById(R.id.item_home_watch_author);
        if (author != null) {
            // Every card type except threeWatch appends the like text to "by <artist>".
            if (item.getType() != HomeCardManager.CardType.threeWatch) {
                author.setText("by " + watch.getArtist() + watch.getLikeText(context));
            }
            else {
                author.setText("by " + watch.getArtist());
            }
        }

        final TextView pay = (TextView) v.findViewById(R.id.item_home_watch_pay);
        if (pay != null) {
            // A null price text hides the price view completely instead of leaving it empty.
            String priceText = SolveRioApp2.getPriceText(context, watch);
            if (priceText == null) {
                pay.setVisibility(View.GONE);
            }
            else {
                pay.setVisibility(View.VISIBLE);
                pay.setText(priceText);
            }
        }

        final TextView desc = (TextView) v.findViewById(R.id.item_home_watch_desc);
        if (desc != null) {
            // Tags are joined with ", ", so ["a","b"] shows as "a, b".
            desc.setText(StringUtils.join(watch.getVisibleTagList(), ", "));
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap after the fragment is detached is ignored, so nothing is started from a
                // fragment that is gone.
                if (!fragment.isAdded()) {
                    return;
                }
                GaTracker.trackItem(item, false);
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("from", String.valueOf(GaActionEnum.fromObject(item, false)));
                intent.putExtra("KeyCurrentWatch", watch.getObjectId());
                context.startActivity(intent);
            }
        });
    }

    // c. for Designer Item
    private void bindDesignerItem(final View v, final HomeCardManager.HomeCardItem item, int index) {
        // Fills one designer slot from the id at index, or hides the slot when the list is null or
        // too short. Cached designers bind at once; others are loaded, bound and then put into the
        // cache.
        if (item.getObjectIdList() == null || item.getObjectIdList().size() <= index) {
            v.setVisibility(View.GONE);
            return;
        }

        v.setVisibility(View.VISIBLE);

        // hide first top divider
        if (index == 0) {
            View divider = v.findViewById(R.id.item_home_divider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }

        final String designerId = item.getObjectIdList().get(index);

        // An empty id leaves the slot visible but with no content or tag.
        if (StringUtils.isEmpty(designerId)) {
            return;
        }

        // Placeholder icon for the time before the designer loads.
        Drawable placeholder = PlaceHolderDrawable.create(context, R.drawable.designer_loading, true,
                R.color.whiteE0);
        ((ImageView) v.findViewById(R.id.item_home_designer_icon)).setImageDrawable(placeholder);
        v.setTag(designerId);

        final DesignerRealmObject designer = (DesignerRealmObject)cache.get(designerId);
        if (designer != null && designer.isValid() && designer.isLoaded()) {
            bindDesigner(v, designer, item);
            return;
        }

        // Loaded designers are put into the cache only after a bind that passes the tag check, so
        // stale callbacks don't add entries.
        fragment.loadObjectAsync(DesignerRealmObject.class, designerId, new BaseFragment.ObjectLoadCallback() {
            @Override
            public void onObjectLoaded(RealmObject object) {
                if (!fragment.isAdded() || !designerId.equals(v.getTag()))
                    return;

                bindDesigner(v, (DesignerRealmObject)object, item);
                cache.put(designerId, object);
            }
        });
    }

    /**
     * Fills a designer slot with the icon, name, design count, follower text, brand badge and
     * follow toggle; a tap opens DesignerPageActivity. The suppression covers the String.format
     * call that builds the count text.
     */
    @SuppressLint("DefaultLocale")
    private void bindDesigner(View view, final DesignerRealmObject designer, final HomeCardManager.HomeCardItem item) {
        // set ICON
        ImageView icon = (ImageView)view.findViewById(R.id.item_home_designer_icon);
        if (icon != null) {
            String iconUrl = designer.getIcon();
            if (iconUrl != null) {
                Picasso.with(context).load(iconUrl).noPlaceholder().into(icon);
            }
        }

        TextView name = (TextView) view.findViewById(R.id.item_home_designer_name);
        if (name != null) {
            name.setText(designer.getTitle());
        }

        TextView count = (TextView) view.findViewById(R.id.item_home_designer_count);
        if (count != null) {
            // The count goes through SolveRioApp2.formatCount before it is put into the
            // watchface_category_designs format string.
            String text = String.format(context.getResources().getString(R.string.watchface_category_designs), SolveRioApp2.formatCount(designer.getCount()));
            count.setText(text);
        }

        TextView longCount = (TextView) view.findViewById(R.id.item_home_designer_long_count);
        if (longCount != null) {
            String text = designer.getFollowerWatches(context);
            longCount.setText(text);
        }

        ImageView brand = (ImageView)view.findViewById(R.id.item_home_designer_brand_badge);
        if (brand != null) {
            brand.setVisibility(designer.isBrand() ? View.VISIBLE : View.GONE);
        }

        final ImageView follow = (ImageView)view.findViewById(R.id.item_home_designer_follow);

        if (follow != null) {
            // The follow button's selected state mirrors LikeManager at bind time; after a toggle
            // it is read again, so the button follows the stored state, not a local flip.
            follow.setSelected(LikeManager.getInstance().isLiked(designer.getObjectId())); // by default

            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LikeManager.getInstance().toggleLike(fragment.getMainRealm(), fragment, designer, new LikeManager.LikeCallback() {
                        @Override
                        public void onLikeChanged() {
                            follow.setSelected(LikeManager.getInstance().isLiked(designer.getObjectId()));
                        }

                        @Override
                        public void onLikeChangeFailed() {
                            // The failure toast is shown only while the fragment is still
                            // attached.
                            if (fragment.isAdded()) {
                                Toast.makeText(context, "Like Button Failed. Please try again a minute after.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            follow.setTag("F:" + designer.getObjectId());
        }

        // The designer page is opened with "from" set to "home" and the designer's object id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.trackItem(designer, false);
                Intent intent = new Intent(context, DesignerPageActivity.class);
                intent.putExtra("from", "home");
                intent.putExtra("KeyCurrentDesigner", designer.getObjectId());
                context.startActivity(intent);
            }
        });
    }

    // d. for Popular Tags
    private void bindPopularTags(View view, HomeCardManager.HomeCardItem item) {

        // A card with no tags hides its whole row.
        if (item.getObjectIdList() == null || item.getObjectIdList().size() < 1) {
            view.setVisibility(View.GONE);
            return;
        }

        final List<String> tags = item.getObjectIdList();

        if (tags.size() > 0) {

            // The index survives across binds, so it must be wrapped again if the tag list is now
            // shorter.
            if (popularTagIndex >= tags.size()) {
                popularTagIndex = 0;
            }

            String tag = tags.get(popularTagIndex);
            List watchfaces = queryWatchFaces(tag);

            // get new one rather than last one
            if (watchfaces == null || SolveRioApp.needsRefresh()) {
                if (popularTagIndex == tags.size() - 1) {
                    popularTagIndex = 0;
                }
                else {
                    ++popularTagIndex;
                }

                // The second query's result is used as is; if it is also null, bindPopularTag
                // binds nothing.
                tag = tags.get(popularTagIndex);
                watchfaces = queryWatchFaces(tag);

                // refresh periodic timer
                WatchSettings.saveTimerTimestamp();
            }

            bindPopularTag(view, tag, watchfaces);
        }
    }

    /**
     * Queries watch faces that have both previews and a watchface value, a date not after now, and
     * tags containing the tag. Results are sorted by "order" for LiveWatch and by "date"
     * otherwise, newest first. Fewer than three results give null, because bindPopularTag always
     * reads three entries.
     */
    private List queryWatchFaces(String tag) {
        RealmQuery query = RealmQuery.createQuery(fragment.getMainRealm(), WatchFaceRealmObject.class);

        query.isNotEmpty("preview_round");
        query.isNotEmpty("preview_square");
        query.isNotEmpty("watchface");
        query.lessThanOrEqualTo("date", new Date());
        query.contains("tags", tag);

        // standardize popular sort
        String sortField = tag.equals("LiveWatch") ? "order" : "date";

        // copyFromRealm returns standalone copies, detached from the Realm query results.
        List list = fragment.getMainRealm().copyFromRealm(query.findAllSorted(sortField, Sort.DESCENDING));

        return (list == null || list.size() < 3) ? null : list;
    }

    /**
     * Sets the title to "#" plus the tag, binds the first three watch faces, and points the
     * see-all link at CategoryActivity for that tag.
     */
    private void bindPopularTag(View view, final String tag, final List watchfaces) {
        if (watchfaces == null) return;
        ((TextView) view.findViewById(R.id.item_home_title_textview)).setText(String.format("#%s", tag));

        bindPopularTagWatch(view.findViewById(R.id.item_home_watch_1), (WatchFaceRealmObject) watchfaces.get(0), tag);
        bindPopularTagWatch(view.findViewById(R.id.item_home_watch_2), (WatchFaceRealmObject) watchfaces.get(1), tag);
        bindPopularTagWatch(view.findViewById(R.id.item_home_watch_3), (WatchFaceRealmObject) watchfaces.get(2), tag);

        // set the see more action
        view.findViewById(R.id.item_home_title_seeall_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.trackActionWithLabel(GaActionEnum.HOME_POPULAR_TAG_MORE, tag);

                Intent intent = new Intent(context, CategoryActivity.class);
                intent.putExtra("TAG", tag);
                intent.putExtra("from", "home_popularTagList");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Same placeholder, tag and cache pattern as bindWatchItem. The id comes from the queried
     * watch face, and a cache miss is loaded through the fragment without being put back into the
     * cache.
     */
    private void bindPopularTagWatch(final View item, final WatchFaceRealmObject watch, final String tag) {
        final String watchId = watch.getObjectId();
        ImageView preview = (ImageView) item.findViewById(useRoundIcons ? R.id.item_home_watch_round : R.id.item_home_watch_square);

        if (preview != null) {
            preview.setVisibility(View.VISIBLE);
            preview.setImageResource(R.drawable.face_loading_medium);

            // unavailable counter part
            item.findViewById(useRoundIcons ? R.id.item_home_watch_square : R.id.item_home_watch_round).setVisibility(View.GONE);
        }

        item.setTag(watchId);

        final WatchFaceRealmObject objWatch = (WatchFaceRealmObject)cache.get(watchId);
        if (objWatch != null && objWatch.isValid() && objWatch.isLoaded()) {
            bindPopularTagPreview(item, objWatch, tag);
            return;
        }

        fragment.loadObjectAsync(WatchFaceRealmObject.class, watchId, new BaseFragment.ObjectLoadCallback() {
            @Override
            public void onObjectLoaded(RealmObject object) {
                if (!fragment.isAdded() || !watchId.equals(item.getTag()))
                    return;

                bindPopularTagPreview(item, (WatchFaceRealmObject) object, tag);
            }
        });
    }

    /**
     * Like bindWatchFace, with a live-watch overlay and no like text. The overlay is filled only
     * when the watch is a live watch and the tag is "livewatch" in any case. Every other path
     * clears it with resource 0, so a recycled slot drops an old thumbnail. The layout must
     * contain item_home_live_watch_bg, since it is used without a null check.
     */
    private void bindPopularTagPreview(View v, final WatchFaceRealmObject watch, final String tag) {
        // get who is unavailable now, exclude it
        v.findViewById(useRoundIcons ? R.id.item_home_watch_square : R.id.item_home_watch_round).setVisibility(View.GONE);
        ImageView preview = (ImageView) v.findViewById(useRoundIcons ? R.id.item_home_watch_round : R.id.item_home_watch_square);
        ImageView statusImage = (ImageView) v.findViewById(R.id.item_home_live_watch_bg);

        if (preview != null) {
            preview.setImageResource(R.drawable.face_loading_medium);
            String previewUrl = watch.getPreviewUrl(useRoundIcons, true);
            if (previewUrl != null) {
                Picasso.with(context).load(previewUrl).noPlaceholder().into(preview);
            }
        }

        if (watch.isLiveWatch() && tag.toLowerCase().equals("livewatch")) {
            String previewUrl = watch.getLwThumbnail();

            if (previewUrl != null) {
                Picasso.with(context).load(previewUrl).noPlaceholder().into(statusImage);
            } else {
                statusImage.setImageResource(0);
            }
        }else statusImage.setImageResource(0);

        final TextView name = (TextView) v.findViewById(R.id.item_home_watch_name);
        if (name != null) {
            name.setText(watch.getTitle());
        }

        final TextView author = (TextView) v.findViewById(R.id.item_home_watch_author);
        if (author != null) {
            author.setText(String.format("by %s", watch.getArtist()));
        }

        final TextView pay = (TextView) v.findViewById(R.id.item_home_watch_pay);
        if (pay != null) {

            String priceText = SolveRioApp2.getPriceText(context, watch);
            if (priceText == null) {
                pay.setVisibility(View.GONE);
            }
            else {
                pay.setVisibility(View.VISIBLE);
                pay.setText(priceText);
            }
        }

        final TextView desc = (TextView) v.findViewById(R.id.item_home_watch_desc);
        if (desc != null) {
            desc.setText(StringUtils.join(watch.getVisibleTagList(), ", "));
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fragment.isAdded()) {
                    return;
                }

                GaTracker.trackActionWithLabel(GaActionEnum.HOME_POPULAR_TAG, tag);
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("from", "home" + "_popularTag");
                // The same lower-case "livewatch" test that controls the overlay also sets the
                // isLive extra for the preview screen.
                intent.putExtra("isLive", tag.toLowerCase().equals("livewatch"));
                intent.putExtra("KeyCurrentWatch", watch.getObjectId());
                context.startActivity(intent);
            }
        });
    }

    // e. for Reviews
    private void bindReviewItem(final View v, HomeCardManager.HomeCardItem item, int index) {
        // Starts hidden, and becomes visible only on a cache hit or when the API call returns to
        // an attached fragment.
        v.setVisibility(View.GONE);

        if (item.getObjectIdList() == null || item.getObjectIdList().size() <= index) {
            return;
        }

        final String reviewId = item.getObjectIdList().get(index);

        // Placeholders are set before loading so a recycled slot doesn't show the previous
        // review's images.
        ImageView preview = (ImageView) v.findViewById(useRoundIcons ? R.id.item_home_watch_round : R.id.item_home_watch_square);
        if (preview != null) {
            preview.setVisibility(View.VISIBLE);
            preview.setImageResource(R.drawable.face_loading_medium);

            // unavailable counter part
            v.findViewById(useRoundIcons ? R.id.item_home_watch_square : R.id.item_home_watch_round).setVisibility(View.GONE);
        }

        ImageView icon = (ImageView) v.findViewById(R.id.item_home_author_icon);
        if (icon != null)
            icon.setImageResource(R.drawable.ic_user_default);

        ReviewRealmObject review = (ReviewRealmObject)cache.get(reviewId);
        if (review != null && review.isValid() && review.isLoaded()) {
            v.setVisibility(View.VISIBLE);
            bindReview(v, review);
            return;
        }

        // Reviews come from ApiStore, not from the fragment's object loader; a loaded review is
        // bound and then cached.
        ApiStore.getInstance().getReviewItem(reviewId, new ApiStore.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                onReviewLoaded((ReviewRealmObject)object);
            }

            // Plain helper inside the callback; it shows the slot even when the review is null,
            // leaving only the placeholders.
            public void onReviewLoaded(ReviewRealmObject review) {

                if (!fragment.isAdded())
                    return;

                v.setVisibility(View.VISIBLE);

                if (review != null) {
                    bindReview(v, review);
                    cache.put(reviewId, review);
                }
            }

            // On failure the error is logged and the slot stays hidden.
            @Override
            public void onFailed(Throwable error) {
                WmLogger.e(WmLogger.TAG.UI, error);
            }
        });
    }

    /**
     * Fills a review slot. The author comes from the linked designer when authorDesigner is set,
     * and from the review's own profile fields otherwise, with "Anonymous" if there is no name.
     * The author icon loads only while that view is visible. The date and text are set at once;
     * the watch image, name and click listener wait for an async load of the reviewed watch face.
     */
    private void bindReview(View v, final ReviewRealmObject review) {

        final ImageView authorIcon = (ImageView) v.findViewById(R.id.item_home_author_icon);
        final TextView authorName = (TextView) v.findViewById(R.id.item_home_author_name);
        final ImageView watchImage = (ImageView) v.findViewById(useRoundIcons ? R.id.item_home_watch_round : R.id.item_home_watch_square);
        final TextView watchName = (TextView) v.findViewById(R.id.item_home_watch_name);
        TextView reviewText = (TextView) v.findViewById(R.id.item_home_review_content);
        TextView reviewDate = (TextView) v.findViewById(R.id.item_home_review_date);

        final String designerField = review.getAuthorDesigner();

        if (StringUtils.isNotEmpty(designerField)) {
            // The designer callback checks neither fragment state nor view tag before writing the
            // author name and icon.
            fragment.loadObjectAsync(DesignerRealmObject.class, designerField, new BaseFragment.ObjectLoadCallback<DesignerRealmObject>() {
                @Override
                public void onObjectLoaded(DesignerRealmObject designer) {
                    String profileImage = designer.getIcon();
                    String profileName = designer.getTitle();
                    if (StringUtils.isNotEmpty(profileImage) && authorIcon.getVisibility() == View.VISIBLE) {
                        Picasso.with(context).load(profileImage).noPlaceholder().into(authorIcon);
                    }

                    authorName.setText(StringUtils.isNotEmpty(profileName) ? profileName : "Anonymous");
                }
            });
        }
        else {
            String profileImage = review.getAuthorProfileImage();
            String profileName = review.getAuthorProfileName();
            if (StringUtils.isNotEmpty(profileImage) && authorIcon.getVisibility() == View.VISIBLE) {
                Picasso.with(context).load(profileImage).noPlaceholder().into(authorIcon);
            }

            authorName.setText(StringUtils.isNotEmpty(profileName) ? profileName : "Anonymous");
        }

        // bind watchFace to review object
        final String watchfaceId = review.getWatchface();
        fragment.loadObjectAsync(WatchFaceRealmObject.class, review.getWatchface(), new BaseFragment.ObjectLoadCallback() {
            @Override
            public void onObjectLoaded(final RealmObject object) {
                if (!fragment.isAdded())
                    return;
                final WatchFaceRealmObject watch = (WatchFaceRealmObject)object;

                // Reading the watch may throw IllegalStateException; it is reported through
                // logError, and the click listener below is still attached.
                try {
                    watchImage.setImageResource(R.drawable.face_loading_medium);
                    String previewUrl = watch.getPreviewUrl(useRoundIcons, true);
                    if (previewUrl != null) {
                        Picasso.with(context).load(previewUrl).noPlaceholder().into(watchImage);
                    }

                    // The watch line combines both fields, for example "Sunrise by Alex".
                    watchName.setText(watch.getTitle() + " by " + watch.getArtist());
                }
                catch (IllegalStateException error) {
                    logError(error);
                }

                // The review area becomes clickable only after the watch load returns; the tap
                // opens PreviewActivity on the review section of that watch.
                v.findViewById(R.id.item_home_review_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GaTracker.trackItem(review, false);
                        Intent intent = new Intent(context, PreviewActivity.class);
                        intent.putExtra("seeTarget", "Review"); // See target Review Section
                        intent.putExtra("from", "home");
                        intent.putExtra("KeyCurrentWatch", watchfaceId);
                        context.startActivity(intent);
                    }
                });
            }
        });

        // The timestamp is turned into relative text by ReviewAdapter.formatTimeAgo.
        reviewDate.setText(ReviewAdapter.formatTimeAgo(review.getUpdatedAt()));
        reviewText.setText(review.getContent());
    }

    /**
     * In debug builds the stack trace is printed; otherwise the exception goes to Crashlytics. Any
     * exception thrown while reporting is swallowed so logging can't crash a bind.
     */
    private void logError(Exception ex) {
        try {
            if (SolveRioApp2.debug)
                ex.printStackTrace();
            else
                Crashlytics.logException(ex);
        }
        catch (Exception exx) {
            // DO NOTHING
        }
    }
}
