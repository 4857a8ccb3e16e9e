/*
 * Shows watch faces from the main realm as large preview cards, either for a filtered catalogue or
 * for one artist. The first constructor derives the query and sort order from a filter, a type and
 * a sort field, and strips faces tagged ambientOnly. The second lists one artist's released faces
 * by update time. getItemView keeps a WatchFaceViewHolder in each view's tag and rebuilds the view
 * when its round or square mode no longer matches the round flag. refreshRoundState updates that
 * flag from WatchSettings and then notifies the list.
 */
package dd.solverio.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.realm.RealmListAdapter;
import app.solverio.ui.fragment.BaseFragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WatchFaceListAdapter extends RealmListAdapter<WatchFaceRealmObject> {

    /**
     * Read by bind to decide whether a card gets the LiveWatch background and price.
     */
    private String type;
    private String artistId;
    /**
     * True selects round previews over square ones; a holder built under the other value is
     * discarded in getItemView.
     */
    private boolean round;
    private Context context;

    /**
     * All and favorite are compared with the filter argument, while the coming-soon value is
     * compared with type.
     */
    static private String FILTER_ALL = "All";
    static private String FILTER_FAVORITE = "favorite";
    static private String FILTER_COMING_SOON = "commingsoon";

    /**
     * This constructor leaves round false, so cards use square previews until refreshRoundState
     * finds the device ready, and it does not call refresh itself.
     */
    public WatchFaceListAdapter(Context context, final BaseFragment fragment, final String filter, final String type, final String sortField, RealmListAdapter.DataListener callback) {
        super(context, new RealmListAdapter.QueryProvider() {
            @Override
            public Realm getRealm() {
                return fragment.getMainRealm();
            }

            @Override
            public RealmQuery buildQuery(Realm realm) {
                // The favorite filter, matched ignoring case, skips every other condition and
                // returns LikeManager's query for liked faces.
                if (FILTER_FAVORITE.equalsIgnoreCase(filter)) {
                    return LikeManager.getInstance().queryLikedWatchFaces(getRealm());
                } else {
                    // Every other branch requires both previews and the face file to be non-empty.
                    RealmQuery query = RealmQuery.createQuery(realm, WatchFaceRealmObject.class);
                    query.isNotEmpty("preview_round");
                    query.isNotEmpty("preview_square");
                    query.isNotEmpty("watchface");
                    // All shows only released faces, dated no later than now. A coming-soon type
                    // shows only future faces. Otherwise filter names the field to search and type
                    // the text it must contain among released faces, for example filter tags with
                    // type LiveWatch.
                    if(FILTER_ALL.equals(filter)) {
                        query.lessThanOrEqualTo("date", new Date());
                    } else if(FILTER_COMING_SOON.equals(type)) {
                        query.greaterThan("date", new Date());
                    } else {
                        query.lessThanOrEqualTo("date", new Date());
                        query.contains(filter, type);
                    }
                    return query;
                }
            }

            @Override
            public String getSortField() {
                return sortField;
            }

            @Override
            public Sort getSortOrder() {
                // All always sorts descending. Otherwise date, order and likesCount sort
                // descending, except that date sorts ascending for coming soon so the nearest
                // release comes first. Any other field, or a null one, sorts ascending, for
                // example title runs A to Z.
                if(FILTER_ALL.equals(filter)) {
                    return Sort.DESCENDING;
                }
                if (sortField!=null && ((sortField.equals("date") && !org.apache.commons.lang3.StringUtils.equals(FILTER_COMING_SOON, type)) || sortField.equals("order") || sortField.equals("likesCount"))) {
                    return Sort.DESCENDING;
                } else {
                    return Sort.ASCENDING;
                }
            }

        }, callback, new ItemFilter() {

            @Override
            public List filter(List data) {
                // Drops ambientOnly faces unless the list's own type is ambientOnly.
                return filterAmbientOnly(data, type);
            }
        });

        this.context = context;
        this.type = type;
    }


    /**
     * No data listener or item filter here, so ambientOnly faces are kept. round is read from
     * WatchSettings before the first refresh.
     */
    public WatchFaceListAdapter(Context context, final BaseFragment fragment, final String artistId) {
        super(context, new RealmListAdapter.QueryProvider() {

            @Override
            public Realm getRealm() {
                return fragment.getMainRealm();
            }

            @Override
            public RealmQuery buildQuery(Realm realm) {
                RealmQuery query = RealmQuery.createQuery(realm, WatchFaceRealmObject.class);
                query.isNotEmpty("preview_round");
                query.isNotEmpty("preview_square");
                query.isNotEmpty("watchface");
                query.lessThanOrEqualTo("date", new Date());
                query.equalTo("artistId", artistId);

                return query;

            }

            @Override
            public Sort getSortOrder() {
                return Sort.ASCENDING;
            }

            @Override
            public String getSortField() {
                return "updatedAt";
            }
        }, null, null);
        this.context = context;
        this.artistId = artistId;

        round = WatchSettings.isDeviceReady();
        refresh();
    }

    @Override
    public View getItemView(WatchFaceRealmObject item, View convertView, ViewGroup parent, int position) {
        // A missing view, or one whose holder was built for the other shape, gets a fresh card,
        // because each holder wires up only one of the two preview views.
        if (convertView == null || ((WatchFaceViewHolder) convertView.getTag()).getRound() != round) {
            convertView = View.inflate(context, R.layout.item_watch_large, null);
            convertView.setTag(new WatchFaceViewHolder(convertView, round));
        }

        // Binding is skipped for a missing, unloaded or invalid realm object, and a recycled view
        // then keeps whatever it showed before.
        if (item != null && item.isLoaded() && item.isValid()) {
            ((WatchFaceViewHolder) convertView.getTag()).bind(item, this.type);
        }

        // Adjust padding
        convertView.setPadding(0, 0, 0, 0);
        // Padding is cleared first because views are recycled. Positions 0 and 1 (position / 2 is
        // 0) get 6 at the top. With at least 4 items the last two get 6 at the bottom, so 5 items
        // gives positions 3 and 4. Below 4 items the bottom rule is skipped, so with 3 items
        // position 1 keeps its top padding.
        if (position / 2 == 0) {
            convertView.setPadding(0, 6, 0, 0);
        }
        if (getCount() >= 4 && (position == getCount() - 1 || position == getCount() - 2)) {
            convertView.setPadding(0, 0, 0, 6);
        }
        return convertView;
    }

    /**
     * Notifies only when the device state actually flips; the round mismatch then makes
     * getItemView rebuild every card.
     */
    public void refreshRoundState() {
        if (round != WatchSettings.isDeviceReady()) {
            round = WatchSettings.isDeviceReady();
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one card's views for one shape. The constructor shows the preview view for that shape
     * and hides the other, and bind fills the views for an item.
     */
    public class WatchFaceViewHolder {

        private final ImageView preview, liveBackground;
        private final TextView name;
        private final TextView author;
        private final TextView price;
        private final View redDot;

        private final boolean round;

        public boolean getRound() {
            return round;
        }

        WatchFaceViewHolder(View convertView, boolean rnd) {
            round = rnd;
            preview = (ImageView) convertView.findViewById(rnd ? R.id.item_home_watch_round : R.id.item_home_watch_square);
            liveBackground = (ImageView) convertView.findViewById(R.id.item_home_live_watch_bg);
            preview.setVisibility( View.VISIBLE);

            View unusedPreview = convertView.findViewById(!rnd ? R.id.item_home_watch_round : R.id.item_home_watch_square);
            unusedPreview.setVisibility(View.GONE);

            name = (TextView) convertView.findViewById(R.id.item_home_watch_name);
            author = (TextView) convertView.findViewById(R.id.item_home_watch_author);
            price = (TextView) convertView.findViewById(R.id.item_home_watch_pay);
            redDot = (View) convertView.findViewById(R.id.item_home_red_dot);

            // The ripple setting applies only when the layout has a ripple view, and that view is
            // cast to MaterialRippleLayout.
            View viewRipple = convertView.findViewById(R.id.ripple);
            if (viewRipple!=null) {
                ((MaterialRippleLayout)viewRipple).setRippleInAdapter(true);
            }
        }


        public void bind(WatchFaceRealmObject item, String type) {
            // Cancels any pending load into this view and shows the loading image first. A
            // recycled card therefore never shows the previous face while the new one loads, and
            // it keeps the loading image when there is no preview URL.
            Glide.with(context).clear(preview);
            preview.setImageResource(R.drawable.face_loading_medium);

            name.setText(item.getTitle());
            author.setText("by " + item.getArtist() + item.getLikeText(context) );


            String url = item.getPreviewUrl(getRound(), true);
            if (url != null) {
                com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
                requestOptions.placeholder(ContextCompat.getDrawable(context, R.drawable.face_loading_medium));
                Glide.with(context).load(url).apply(requestOptions).into(preview);
            }

            // LiveWatch cards load a background thumbnail, or clear it so a reused card drops an
            // old one, and always show the live-watch price. Other cards show the normal price
            // unless prices are hidden app-wide.
            if ("LiveWatch".equals(type)) {
                String urlBackground = item.getLwThumbnail();
                if (urlBackground != null && !urlBackground.isEmpty()) {

                    com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
                    requestOptions.placeholder(ContextCompat.getDrawable(context, R.drawable.bg_white));
                    Glide.with(context).load(urlBackground).apply(requestOptions).into(liveBackground);

                } else {
                    Glide.with(context).clear(liveBackground);
                    liveBackground.setImageResource(0);
                }
                price.setVisibility(View.VISIBLE);
                price.setText(SolveRioApp2.getLiveWatchPriceText(context, item));
            } else {
                if (SolveRioApp2.isPriceHidden()) {
                    price.setVisibility(View.GONE);
                } else {
                    price.setVisibility(View.VISIBLE);
                    price.setText(SolveRioApp2.getPriceText(context, item));
                }
            }
            redDot.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        }

    }

    @SuppressWarnings("unchecked")
    private static List filterAmbientOnly(List data, String type) {
        // Null or empty input is returned unchanged. Otherwise a new list keeps only
        // WatchFaceRealmObject items and drops any other object.
        if (data == null || data.size() < 1) {
            return data;
        }

        ArrayList filtered = new ArrayList();
        for (Object obj : data) {
            if (obj instanceof WatchFaceRealmObject) {
                WatchFaceRealmObject wf = (WatchFaceRealmObject) obj;
                // A face whose tags contain ambientOnly is dropped unless type is ambientOnly; a
                // face with null tags is always kept.
                if (wf.getTags() != null && !"ambientOnly".equals(type) && wf.getTags().contains("ambientOnly")) {
                    continue;
                } else {
                    filtered.add(wf);
                }
            }
        }
        return filtered;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
        notifyDataSetChanged();
    }


}
