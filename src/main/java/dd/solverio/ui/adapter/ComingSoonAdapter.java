/*
 * Lists watch faces not yet released: those with non-empty round preview, square preview and
 * watchface fields and a date later than now, earliest date first. Each row shows the title, the
 * artist with a like text, the visible tags joined by commas, and a Picasso-loaded preview in the
 * shape chosen by roundWatch. It also shows a price label and a countdown to the release date. The
 * countdown is worked out from the clock only when a row is bound, so it changes only when rows
 * are rebound, for example through setRoundWatch.
 */
package dd.solverio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.realm.RealmListAdapter;
import app.solverio.ui.fragment.BaseFragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Adapter of Coming Soon
 */
public class ComingSoonAdapter extends RealmListAdapter<WatchFaceRealmObject> {

    private Context context;
    private boolean roundWatch = true;

    public ComingSoonAdapter(final Context context, final BaseFragment fragment, DataListener listener) {
        super(context, new QueryProvider() {

            @Override
            public Realm getRealm() {
                return fragment.getMainRealm();
            }

            @Override
            public RealmQuery buildQuery(Realm realm) {
                RealmQuery query = RealmQuery.createQuery(getRealm(), WatchFaceRealmObject.class);
                query.isNotEmpty("preview_round");
                query.isNotEmpty("preview_square");
                query.isNotEmpty("watchface");
                // new Date() is taken when buildQuery runs, so the cutoff is fixed at that moment
                // and not moved forward as time passes.
                query.greaterThan("date", new Date());
                return query;
            }

            @Override
            public Sort getSortOrder() {
                return Sort.ASCENDING;
            }

            @Override
            public String getSortField() {
                return "date";
            }

        }, listener, null);
        this.context = context;
        refresh();
    }

    public void setRoundWatch(boolean roundWatch) {
        this.roundWatch = roundWatch;
        // Every row is rebound with the other shape's view and preview URL; this also recomputes
        // their countdowns.
        notifyDataSetChanged();
    }

    @Override
    public View getItemView(WatchFaceRealmObject obj, View v, ViewGroup parent, int position) {
        if(v == null)
            v = View.inflate(context, R.layout.item_comming_soon, null);

        // The padding is reset first, because rows are recycled. With a single row, position 0 is
        // also the last row, and the bottom-only padding replaces the top padding set just before.
        v.setPadding(0,0,0,0);
        if(position == 0)
            v.setPadding(0,6,0,0);

        if(position == getCount() - 1){
            v.setPadding(0,0,0,6);
        }
        TextView name = (TextView) v.findViewById(R.id.item_coming_watch_name);
        TextView artist = (TextView) v.findViewById(R.id.item_coming_watch_author);
        TextView price = (TextView) v.findViewById(R.id.item_coming_watch_pay);
        TextView descView = (TextView) v.findViewById(R.id.item_coming_watch_desc);

        name.setText(obj.getTitle());
        // The artist and the like text are joined with no separator between them.
        artist.setText("by " + obj.getArtist() + obj.getLikeText(context));

        descView.setText(StringUtils.join(obj.getVisibleTagList(), ", "));

        // The view for the shape not in use is hidden; the next line picks and shows the matching
        // one.
        v.findViewById(!roundWatch ? R.id.item_coming_watch_round : R.id.item_coming_watch_square).setVisibility(View.GONE);
        ImageView icon = (ImageView) (roundWatch ? v.findViewById(R.id.item_coming_watch_round) : v.findViewById(R.id.item_coming_watch_square));
        icon.setVisibility(View.VISIBLE);
        String preivewUrl = obj.getPreviewUrl(roundWatch, true);
        if(preivewUrl != null)
            Picasso.with(context).load(preivewUrl).noPlaceholder().into(icon);
        else {
            // When there is no preview URL, any Picasso load still running for this recycled view
            // is cancelled and the image is cleared, so an earlier row's preview cannot land here.
            Picasso.with(context).cancelRequest(icon);
            icon.setImageDrawable(null);
        }

        String priceString = SolveRioApp2.getPriceText(context, obj);
        // A null price hides the view, and setText(null) still runs. A "free" price shows the
        // limited-time free string instead.
        price.setVisibility(View.VISIBLE);
        if(priceString == null)
            price.setVisibility(View.GONE);
        else if(StringUtils.equals(priceString, "free")){
            priceString = context.getString(R.string.watchface_free_for_limit);
        }
        price.setText(priceString);

        // Milliseconds until release, held at zero once the date has passed.
        long diff = Math.max(0, obj.getDate().getTime() - System.currentTimeMillis());

        TextView remainView = (TextView) v.findViewById(R.id.item_coming_watch_remain);
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        String remainTime;
        // Only two or more whole days remaining show as "D-n" on black. For example, 50 hours
        // gives toDays = 2, so "D-2". 36 hours gives days = 1 and falls through to "36:00:00" on
        // red. Hours are not taken modulo 24, so the hour field can reach 47. A release date
        // already past gives "00:00:00".
        if(days > 1){
            remainTime = "D-" + days;
            remainView.setBackgroundResource(R.drawable.round_black);
        }
        else {
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long minute = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
            long second = TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
            remainTime = String.format("%02d:%02d:%02d", hours, minute, second);
            remainView.setBackgroundResource(R.drawable.round_red);
        }
        remainView.setText(remainTime);

        return v;
    }

}
