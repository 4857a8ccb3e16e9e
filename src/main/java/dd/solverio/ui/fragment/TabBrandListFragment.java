/*
 * Lists brand watch faces from the Parse local datastore, one card per face. Each card shows the
 * face's banner and its designer's name, follower text, round icon and follow toggle. Rows come
 * from BrandListAdapter's query, whose load callbacks switch the screen among a progress bar, an
 * error panel with a retry button, and the list. Retry fetches watch faces and then designers
 * through ParseStore before re-running the local query. Bus events make the list reload when
 * designer data arrives and redraw follow state when likes change. Each row is tagged with its
 * designer's object id so that like events can find the visible rows for that designer.
 */
package dd.solverio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.data.WatchFaceObj;
import dd.solverio.event.ParseEvent;
import dd.solverio.store.ParseStore;
import dd.solverio.ui.CircleTransform;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.PreviewActivity;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TabBrandListFragment extends BaseFragment implements AdapterView.OnItemClickListener, ParseQueryAdapter.OnQueryLoadListener {
    ListView listView;
    BrandListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_empty_actionbar_list, null);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup happens here rather than in onCreateView because getView() is only non-null once
        // onCreateView has returned.
        listView = (ListView) getView().findViewById(R.id.list);

        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);

        // This reserves room the size of the tab strip at the top of the list.
        listView.setPadding(0, toolbarHeight, 0, 0);

        Space headSpace = new Space(getActivity());
        headSpace.setLayoutParams(new AbsListView.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.card_list_header_margin)));
        // The header and footer are spacer views, so list positions are offset by one: position 1
        // is adapter item 0. onItemClick and likedChangeEvent correct for this with
        // getHeaderViewsCount().
        listView.addHeaderView(headSpace);

        Space footerSpace = new Space(getActivity());
        footerSpace.setLayoutParams(new AbsListView.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.card_list_footer_margin)));
        listView.addFooterView(footerSpace);

        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.card_list_divider_height));

        adapter = new BrandListAdapter(getActivity());
        // This fragment receives onLoading and onLoaded for every query the adapter runs,
        // including reloads started by retry and by bus events.
        adapter.addOnQueryLoadListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the error panel and the list while the two requests run.
                showProgress();

                ParseStore.getInstance().requestWatchFaceList(new ParseStore.SaveCallback() {
                    @Override
                    public <T extends ParseObject> void onSaveFinished(List<T> parseObjects) {


                        // Designers are requested only after the watch faces succeed, and the
                        // local query re-runs only after both, because each row reads its artistId
                        // designer.
                        ParseStore.getInstance().queryDesigner(new ParseStore.SaveCallback() {
                            @Override
                            public <T extends ParseObject> void onSaveFinished(List<T> parseObjects) {

                                adapter.loadObjects();
                            }

                            @Override
                            public void onSaveFailed(int errorCode) {
                                // A failure in either step leaves the error panel showing, so the
                                // user can retry again.
                                showError();
                            }
                        });
                    }

                    @Override
                    public void onSaveFailed(int errorCode) {
                        showError();
                    }
                });
            }
        });
    }

    @Subscribe
    public void onRespnseCategory(ParseEvent.ResponseDesinger event) {
        // Designer data has arrived, so the local query is re-run and the rows pick up the
        // designers.
        adapter.loadObjects();
    }

    private void showProgress() {

        // Each of the three view-state helpers checks getView() because it can be reached from
        // async callbacks after the view is gone.
        if (getView() != null) {
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

    }

    private void showError() {

        if (getView() != null) {
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);

            if (adapter != null && adapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
            } else {
                // An empty adapter hides the list as well.
                listView.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public void onLoading() {
        // The spinner replaces the list only when the list is empty, so a reload over existing
        // rows keeps them visible.
        if (adapter == null || adapter.getCount() < 1) {
            showProgress();
        }
    }

    @Override
    public void onLoaded(List objects, Exception e) {
        // Existing rows take priority over an error. With no rows, an exception shows the retry
        // panel, while an empty result without an exception keeps showing progress.
        if (adapter != null && adapter.getCount() >= 1) {
            showContent();
        } else {
            if (e != null) {
                showError();
            } else {
                showProgress();
            }
        }
    }

    @Subscribe
    public void likedChangeEvent(LikeManager.LikeUpdateEvent event) {

        if (!isAdded()) {
            return;
        }

        for (int i = 0; i < listView.getChildCount(); i++) {
            View v = listView.getChildAt(i);
            // The header and footer spacers carry no tag, so the cast yields null and they never
            // match a non-null object id.
            String tag = (String) v.getTag();
            if (StringUtils.equals(event.getObjectid(), tag)) {

                if (adapter == null) {
                    return;
                }

                // Child i sits at list position firstVisible + i, minus the header. For example,
                // with firstVisible at 3, child 0 is adapter item 2.
                int index = listView.getFirstVisiblePosition() + i - listView.getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }

                ParseObject item = adapter.getItem(index);
                if (item == null) {
                    return;
                }

                ParseObject designer = item.getParseObject("artistId");

                if (designer == null) {
                    return;
                }

                ImageView followBtn = (ImageView) v.findViewById(R.id.item_brand_follow);
                // The icon choice matches getItemView, so the two code paths stay consistent.
                followBtn.setImageResource(LikeManager.getInstance().isLiked(designer) ? R.drawable.btn_following : R.drawable.btn_follow);

                TextView designerDescTextView = (TextView) v.findViewById(R.id.item_brand_desc_textview);
                designerDescTextView.setText(WatchFaceObj.getFollowerWatches(designer));

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position counts the header spacer, so position 1 is item 0; taps on the header or
        // footer fall outside the range and are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        ParseObject designer = adapter.getItem(index).getParseObject("artistId");

        Intent intent = new Intent(getActivity(), DesignerPageActivity.class);
        intent.putExtra("from", "premium");
        // The designer page receives the designer's title and object id.
        intent.putExtra("designer", designer.getString("title"));
        intent.putExtra("KeyCurrentDesigner", designer.getObjectId());
        startActivity(intent);

    }


    /**
     * Reads only from the local datastore, so rows show what has already been saved there; the
     * retry path refills it from the server. Each WatchFace must have both previews, a watchface
     * file, a date not in the future and the brandTap tag. Faces are sorted by their order field,
     * and the artistId pointer is fetched in the same query.
     */
    private class BrandListAdapter extends ParseQueryAdapter<ParseObject> {

        public BrandListAdapter(Context context) {
            super(context, new QueryFactory<ParseObject>() {
                public ParseQuery create() {
                    ParseQuery query = new ParseQuery("WatchFace");
                    query.fromLocalDatastore();
                    query.include("artistId");
                    query.whereExists("preview_round");
                    query.whereExists("preview_square");
                    query.whereExists("watchface");
                    // new Date() is taken each time the query is created, so a face appears on the
                    // first load after its date passes.
                    query.whereLessThanOrEqualTo("date", new Date());
                    query.whereEqualTo("tags", "brandTap");
                    query.addAscendingOrder("order");
                    return query;
                }

                ;
            });
        }

        @Override
        public int getCount() {

            int count = super.getCount();
            return count;
        }

        @Override
        public View getItemView(final ParseObject object, View v, ViewGroup parent) {
            // A recycled row view is reused as it is, and every field below is reset so that no
            // value from the previous item remains.
            if (v == null) {
                v = View.inflate(getContext(), R.layout.tab_brand_item, null);
            }

            final ParseObject designer = object.getParseObject("artistId");

            TextView designerTextView = (TextView) v.findViewById(R.id.item_brand_name_textview);
            designerTextView.setText(designer.getString("title"));

            TextView designerDescTextView = (TextView) v.findViewById(R.id.item_brand_desc_textview);
            designerDescTextView.setText(WatchFaceObj.getFollowerWatches(designer));


            ImageView preview = (ImageView) v.findViewById(R.id.item_brand_banner_imageview);
            ParseFile imageFile = object.getParseFile("featuredBanner");
            // Picasso's into() on the same view replaces any earlier request for it; a missing
            // banner only clears the image.
            if (imageFile != null) {
                Picasso.with(getContext()).
                        load(imageFile.getUrl()).
                        placeholder(new ColorDrawable(getResources().getColor(R.color.whiteE0))).into(preview);
            } else {
                preview.setImageDrawable(null);
            }

            ImageView designerImageView = (ImageView) v.findViewById(R.id.item_brand_icon_imageview);

            imageFile = designer.getParseFile("icon");

            if (imageFile != null) {
                Picasso.with(getContext()).
                        load(imageFile.getUrl()).
                        transform(new CircleTransform()).
                        into(designerImageView);
            } else {
                // Cancelling stops a pending load for the previous row's icon from landing in this
                // recycled view.
                Picasso.with(getContext()).cancelRequest(designerImageView);
                designerImageView.setImageDrawable(null);
            }


            v.findViewById(R.id.item_brand_banner_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    String from = "featured";
                    intent.putExtra("from", from);
                    intent.putExtra("KeyCurrentWatch", object.getObjectId());
                    startActivity(intent);
                }
            });

            final ImageView followBtn = (ImageView) v.findViewById(R.id.item_brand_follow);
            if (followBtn != null) {
                followBtn.setImageResource(LikeManager.getInstance().isLiked(designer) ? R.drawable.btn_following : R.drawable.btn_follow);
                followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon flips to the opposite of the current state at once, before
                        // like() runs, instead of waiting for a LikeUpdateEvent.
                        followBtn.setImageResource(!LikeManager.getInstance().isLiked(designer) ? R.drawable.btn_following : R.drawable.btn_follow);
                        LikeManager.getInstance().like(designer);
                    }
                });
            }

            // likedChangeEvent reads this tag to match rows to like events.
            v.setTag(designer.getObjectId());

            return v;
        }
    }

}
