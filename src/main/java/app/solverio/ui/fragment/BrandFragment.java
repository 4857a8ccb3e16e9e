/*
 * Lists watch faces tagged "brandTap", one row per face, with the face's banner and its designer's
 * name, follower text, icon and follow toggle. BrandAdapter runs a Realm query through
 * RealmListAdapter and reports each result to onResult. onResult then picks one of three screens:
 * the loading spinner, the retry panel or the list. Bus events for watch face and designer
 * responses re-run the query, while like updates and onResume only redraw rows. Tapping a row
 * opens the designer page, and tapping a row's icon or banner opens that face's preview.
 */
package app.solverio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.store.DataStore;
import dd.solverio.ui.CircleTransform;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.PreviewActivity;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * Serves as the ListView's row-click listener and as the DataListener that BrandAdapter reports
 * query outcomes to.
 */
public class BrandFragment extends SearchTabFragment implements AdapterView.OnItemClickListener, RealmListAdapter.DataListener {

    /**
     * Created in onActivityCreated and null before then, which is why the visibility helpers check
     * it for null.
     */
    BrandAdapter adapter;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_empty_actionbar_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.list);
        // Top padding equal to the tab height shifts the list's content down by that many pixels.
        int tab_height = getResources().getDimensionPixelSize(R.dimen.tab_height);
        listView.setPadding(0, tab_height, 0, 0);
        // A zero-width Space header adds a fixed gap above the first card; it also shifts every
        // click position by one, which onItemClick corrects.
        Space view2 = new Space(getActivity());
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.card_list_header_margin));
        view2.setLayoutParams(p);

        listView.addHeaderView(view2);

        // A footer Space adds the same kind of gap after the last card.
        Space view = new Space(getActivity());
        AbsListView.LayoutParams p2 = new AbsListView.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.card_list_footer_margin));
        view.setLayoutParams(p2);

        listView.addFooterView(view);
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.card_list_divider_height));

        // The adapter's constructor already calls refresh, so the query starts here, and its
        // outcome reaches onResult because this fragment is passed as the listener.
        adapter = new BrandAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // retry!
                showLoading();

                // Designers are fetched only after watch faces succeed, because each row looks up
                // its designer by the face's artist id. A designer fetch error shows the retry
                // screen.
                DataStore.getInstance().fetchWatchFaces(false, new DataStore.DataCallback() {
                    @Override
                    public void onSuccess(int loadedCount) {
                        DataStore.getInstance().fetchDesigners(false, new DataStore.DataCallback() {

                            @Override
                            public void onSuccess(int loadedCount) {
                                // Re-runs the query once both fetches are done; the visible state
                                // is then settled in onResult.
                                adapter.refresh();
                            }

                            @Override
                            public void onError(int errorCode) {
                                showConnectionFailed();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode) {
                        showConnectionFailed();
                    }
                });
            }
        });
    }

    /**
     * A designer response re-runs the query, because rows whose designer was not found earlier
     * render as blank rows.
     */
    @Subscribe
    public void onRespnseCategory(DataStoreEvent.ResponseDesigner responseDesigner) {
        adapter.refresh();
    }

    /**
     * New watch faces may now match the query, so it is re-run rather than just redrawn.
     */
    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseWatchFace responseWatchFace) {
        adapter.refresh();
    }

    /**
     * While a fetch is pending, both the retry panel and the list are hidden; it does nothing once
     * the view is destroyed.
     */
    private void showLoading() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Shows only the retry panel; the list is hidden even if it still holds rows.
     */
    private void showConnectionFailed() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner and the retry panel, then shows the list only when it has at least one
     * row; with zero rows all three stay hidden.
     */
    private void updateContentVisibility() {
        if (getView() == null) {
            return;
        }

        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);

        if (adapter != null && adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner only when there are no rows yet, so a list that is already filled stays on
     * screen.
     */
    @Override
    public void onStart2() {
        if (adapter == null || adapter.getCount() < 1) {
            showLoading();
        }
    }

    /**
     * Rows take precedence over an error: with 3 rows and a non-null e, the list is shown and
     * nothing is logged. With 0 rows the retry panel appears, whether or not e is null.
     */
    @Override
    public void onResult(List results, Exception e) {
        if (adapter != null && adapter.getCount() >= 1) {
            updateContentVisibility();
        } else {
            if (e != null) {
                WmLogger.e(WmLogger.TAG.UI, e);
            }
            showConnectionFailed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows without re-querying, so each follow button re-reads its state from
        // LikeManager.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void likedChangeEvent(LikeManager.LikeUpdateEvent likeUpdateEvent) {
        // The bus can deliver after the fragment is detached; in that case nothing is redrawn.
        if (!isAdded()) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include the header Space, so the header count is subtracted to get
        // the adapter index. For example, position 1 maps to item 0. The header and footer Spaces
        // open nothing.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        // Only indexes inside the adapter's range get here, so the lookup uses a real row.
        WatchFaceRealmObject watchFaceRealmObject = adapter.getItemAt(index);
        // Opens the designer page only when the face names an artist and findObject finds the
        // designer.
        if (watchFaceRealmObject != null && StringUtils.isNotEmpty(watchFaceRealmObject.getArtist())) {
            // The designer is looked up by artist id, although the check above only tested the
            // artist name text.
            DesignerRealmObject terminal = (DesignerRealmObject) findObject(DesignerRealmObject.class, watchFaceRealmObject.getArtistId());
            if (terminal != null) {
                {
                    GaTracker.trackAction(GaActionEnum.BRAND_NAME);
                }

                Intent intent = new Intent(getActivity(), DesignerPageActivity.class);
                // The "from" extra has the form "brand_<brand>_List", for example "brand_X_List"
                // when the designer's brand is X.
                intent.putExtra("from", "brand_" + terminal.getBrand() + "_List");
                intent.putExtra("KeyCurrentDesigner", terminal.getObjectId());
                startActivity(intent);
            }
        }
    }

    /**
     * Each call logs a content view with this fragment's arguments; it does not re-run the query.
     */
    @Override
    public void reload() {
        Stats.logContentView("brandTap", "tap", this.getArguments());
    }

    /**
     * Binds each matching watch face to a row and fills the row from the face's designer.
     */
    private class BrandAdapter extends RealmListAdapter<WatchFaceRealmObject> {

        public BrandAdapter(Context context, DataListener dataListener) {
            super(context, new QueryProvider() {
                @Override
                public Realm getRealm() {
                    // Queries run on the fragment's main Realm instance.
                    return getMainRealm();
                }

                @Override
                public RealmQuery buildQuery(Realm realm) {

                    // A face qualifies only if both preview images and the watch face file are
                    // non-empty, its date is not in the future and its tags string contains
                    // "brandTap". contains is a substring match, so a longer tag that includes
                    // "brandTap" also qualifies. The Date is built each time the query is built,
                    // so every refresh compares against the current time.
                    RealmQuery<WatchFaceRealmObject> query = RealmQuery.createQuery(realm, WatchFaceRealmObject.class);

                    query.isNotEmpty("preview_round");
                    query.isNotEmpty("preview_square");
                    query.isNotEmpty("watchface");
                    query.lessThanOrEqualTo("date", new Date());
                    query.contains("tags", "brandTap");

                    return query;
                }

                @Override
                public Sort getSortOrder() {
                    // Rows are ordered by the "order" field, smallest first.
                    return Sort.ASCENDING;
                }

                @Override
                public String getSortField() {
                    return "order";
                }
            }, dataListener, null);

            // do initial loading here
            refresh();
        }

        @Override
        public View getItemView(final WatchFaceRealmObject watchFaceRealmObject, View convertView, ViewGroup parent, int position) {
            // Recycled rows are reused, so every field below is set or cleared on each bind to
            // avoid showing data from another face.
            View view = convertView;

            if (view == null) {
                view = View.inflate(BrandFragment.this.getContext(), R.layout.tab_brand_item, null);
            }

            final DesignerRealmObject currentDesigner = (DesignerRealmObject) findObject(DesignerRealmObject.class, watchFaceRealmObject.getArtistId());
            // With no designer found, a fresh unfilled row is returned and the recycled one is
            // dropped; onItemClick repeats the lookup, so tapping this row opens nothing.
            if (currentDesigner == null) {
                return View.inflate(BrandFragment.this.getContext(), R.layout.tab_brand_item, null);
            }
            ((TextView) view.findViewById(R.id.item_brand_name_textview)).setText(currentDesigner.getTitle());
            ((TextView) view.findViewById(R.id.item_brand_desc_textview)).setText(currentDesigner.getFollowerWatches(BrandFragment.this.getContext()));

            ImageView item_brand_banner_imageView = (ImageView) view.findViewById(R.id.item_brand_banner_imageview);
            String bannerUrl = watchFaceRealmObject.getFeaturedBanner();
            // A null banner URL cancels any pending load on this ImageView and clears it, so a
            // recycled row does not show an earlier face's banner.
            if (bannerUrl != null) {
                Picasso.with(BrandFragment.this.getContext()).load(bannerUrl)
                        .placeholder(new ColorDrawable(getResources().getColor(R.color.whiteE0)))
                        .into(item_brand_banner_imageView);
            } else {
                Picasso.with(BrandFragment.this.getContext()).cancelRequest(item_brand_banner_imageView);
                item_brand_banner_imageView.setImageDrawable(null);
            }

            // The designer icon is loaded with CircleTransform; a null URL is handled the same way
            // as the banner.
            ImageView item_brand_icon_imageView = (ImageView) view.findViewById(R.id.item_brand_icon_imageview);
            String iconUrl = currentDesigner.getIcon();
            if (iconUrl != null) {
                Picasso.with(BrandFragment.this.getContext()).load(iconUrl).transform(new CircleTransform()).into(item_brand_icon_imageView);
            } else {
                Picasso.with(BrandFragment.this.getContext()).cancelRequest(item_brand_icon_imageView);
                item_brand_icon_imageView.setImageDrawable(null);
            }
            // Both the icon and the banner open this face's preview with request code 10004.
            // Because they have their own listeners, taps on them do not reach onItemClick.
            item_brand_icon_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        GaTracker.trackAction(GaActionEnum.BRAND_ICON);
                    }

                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("from", "brand_watch");
                    intent.putExtra("KeyCurrentWatch", watchFaceRealmObject.getObjectId());
                    startActivityForResult(intent, 10004);
                }
            });
            view.findViewById(R.id.item_brand_banner_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        GaTracker.trackAction(GaActionEnum.BRAND_BANNER);
                    }

                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("from", "brand_watch");
                    intent.putExtra("KeyCurrentWatch", watchFaceRealmObject.getObjectId());
                    startActivityForResult(intent, 10004);
                }
            });

            // The follow button is optional in the row layout. Its selected state mirrors
            // LikeManager.isLiked for the designer.
            final ImageView followButton = (ImageView) view.findViewById(R.id.item_brand_follow);
            if (followButton != null) {
                followButton.setSelected(LikeManager.getInstance().isLiked(currentDesigner.getObjectId()));
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggleLike reports back by callback: on success, the event is tracked
                        // and the button is re-read from LikeManager; on failure, a toast is shown
                        // only while the fragment is attached.
                        LikeManager.getInstance().toggleLike(getMainRealm(), BrandFragment.this, currentDesigner, new LikeManager.LikeCallback() {
                            @Override
                            public void onLikeChanged() {
                                {
                                    GaTracker.trackAction(GaActionEnum.BRAND_FOLLOW);
                                }

                                followButton.setSelected(LikeManager.getInstance().isLiked(currentDesigner.getObjectId()));
                            }

                            @Override
                            public void onLikeChangeFailed() {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), "Like Button Failed. Please try again a minute after.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }

            // The row is tagged with the designer's object id.
            view.setTag(currentDesigner.getObjectId());
            return view;
        }
    }
}
