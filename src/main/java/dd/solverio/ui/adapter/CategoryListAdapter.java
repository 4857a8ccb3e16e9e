/*
 * Lists the categories whose "visible" field is true, read from the fragment's main Realm and
 * sorted by "order" ascending, through a QueryProvider passed to RealmListAdapter. Each row shows
 * a preview of the category's best watch face, then its title (or its name when the title is
 * empty) and a formatted design count. roundWatch chooses which of two image views is shown and
 * which preview URL is requested. Changing it through setRoundWatch redraws every row.
 */
package dd.solverio.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.apache.commons.lang3.StringUtils;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.realm.RealmListAdapter;
import app.solverio.ui.fragment.BaseFragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

public class CategoryListAdapter extends RealmListAdapter<CategoryRealmObject> implements AdapterView.OnItemClickListener {

    private Context context;
    private boolean roundWatch = true;
    /**
     * The fragment serves two roles: it supplies the Realm for the query, and in getItemView it
     * looks up each row's watch face by the id from getBestWatchFace().
     */
    private BaseFragment realmProvider;

    public CategoryListAdapter(final Context context, final BaseFragment fragment, DataListener listener) {
        super(context, new QueryProvider() {

            @Override
            public Realm getRealm() {
                return fragment.getMainRealm();
            }

            @Override
            public RealmQuery buildQuery(Realm realm) {
                // Only the filter lives here; ordering comes from getSortField and getSortOrder
                // below.
                return realm.where(CategoryRealmObject.class).equalTo("visible", true);
            }

            @Override
            public Sort getSortOrder() {
                return Sort.ASCENDING;
            }

            @Override
            public String getSortField() {
                return "order";
            }
        }, listener, null);
        this.context = context;
        realmProvider = fragment;
        // refresh() is called last, after both fields that getItemView reads have been assigned.
        refresh();
    }

    public void setRoundWatch(boolean roundWatch) {
        this.roundWatch = roundWatch;
        // Every row is rebound so that it swaps to the other image view and asks for the other
        // shape's preview URL.
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getItemView(CategoryRealmObject obj, View v, ViewGroup parent, int position) {
        if(v == null)
            v = layoutInflater.inflate(R.layout.item_category, parent, false);

        // Padding is in pixels. With one row, only the top branch runs. Other rows have their
        // padding cleared, so a recycled view does not keep an earlier row's padding.
        if(position == 0){
            v.setPadding(0,6,0,0);
        } else if(position == getCount() -1) {
            v.setPadding(0,0,0,6);
        } else {
            v.setPadding(0,0,0,0);
        }

        // The lookup can return null. In that case only the loading drawable set below is shown.
        WatchFaceRealmObject representWatch = (WatchFaceRealmObject) realmProvider.findObject(WatchFaceRealmObject.class, obj.getBestWatchFace());

        (!roundWatch ? v.findViewById(R.id.item_category_watch_round) : v.findViewById(R.id.item_category_watch_square)).setVisibility(View.GONE);
        ImageView watchIcon = (ImageView) (roundWatch ? v.findViewById(R.id.item_category_watch_round) : v.findViewById(R.id.item_category_watch_square));
        watchIcon.setVisibility(View.VISIBLE);
        // A recycled row may still have a pending load for an earlier category. Clearing it and
        // resetting to the loading drawable keeps the old image from appearing when this row has
        // no watch face or no URL.
        Glide.with(context).clear(watchIcon);
        watchIcon.setImageResource(R.drawable.face_loading_medium);
        if(representWatch != null) {
            String previewUrl = representWatch.getPreviewUrl(roundWatch, true);
            if(previewUrl != null) {
                RequestOptions options = new RequestOptions();
                options.placeholder(ContextCompat.getDrawable(this.context, R.drawable.face_loading_medium));
                Glide.with(context).load(previewUrl).apply(options).into(watchIcon);
            }
        }

        String name = obj.getTitle();
        // An empty title shows the name instead.
        if(StringUtils.isEmpty(name))
            name = obj.getName();

        TextView nameView = (TextView) v.findViewById(R.id.item_category_name_textview);
        nameView.setText(name);

        TextView countView = (TextView) v.findViewById(R.id.item_category_count_textview);
        // The count is first formatted by SolveRioApp2.formatCount, and the result is then
        // substituted into the watchface_category_designs string resource.
        countView.setText(String.format(context.getResources().getString(R.string.watchface_category_designs), SolveRioApp2.formatCount(obj.getCount())));

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
