/*
 * Shows a list of premium watch faces read from the Parse local datastore, with each row linking
 * to a watch-face preview and to its designer's page. A nested ParseQueryAdapter builds the query
 * and binds each row. The fragment listens to that adapter's load callbacks to switch among three
 * states: progress, connection error and content. The retry button refetches the watch-face list
 * and then the designer data through ParseStore, and reloads the adapter only after both report
 * success. A ResponseDesinger event also triggers a reload.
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

import dd.solverio.Cons;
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

public class FeaturedListFragment extends BaseFragment implements AdapterView.OnItemClickListener,ParseQueryAdapter.OnQueryLoadListener {

    FeatureadListAdapter adapter;
    ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are ignored; the
        // containing view supplies them instead.
        return inflater.inflate(R.layout.fragment_empty_actionbar_list,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.list);


        // The list's top padding equals the tab height, so the first row is offset by that amount
        // below the list's top edge.
        int height = (getResources().getDimensionPixelSize(R.dimen.tab_height));

        listView.setPadding(0, height, 0, 0);

        // Blank Space rows give the cards a top and bottom margin that scrolls with the content.
        // They take AbsListView.LayoutParams because ListView requires that type for its children.
        // As header and footer views they also shift list positions, which onItemClick corrects
        // for.
        Space headSpace = new Space(getActivity());
        headSpace.setLayoutParams(new AbsListView.LayoutParams(0,getResources().getDimensionPixelSize(R.dimen.card_list_header_margin)));
        listView.addHeaderView(headSpace);

        Space footerSpace = new Space(getActivity());
        footerSpace.setLayoutParams(new AbsListView.LayoutParams(0,getResources().getDimensionPixelSize(R.dimen.card_list_footer_margin)));
        listView.addFooterView(footerSpace);

        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.card_list_divider_height));

        // The adapter must be created and given this listener before it is attached, so the first
        // load already reaches onLoading and onLoaded.
        adapter = new FeatureadListAdapter(getActivity());
        adapter.addOnQueryLoadListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two requests are chained, not run in parallel: queryDesigner starts only
                // after the watch-face request finishes. A failure in either step shows the error
                // layout, and neither step reloads the adapter on its own.
                showProgress();
                ParseStore.getInstance().requestWatchFaceList(new ParseStore.SaveCallback() {
                    @Override
                    public <T extends ParseObject> void onSaveFinished(List<T> parseObjects) {
                        ParseStore.getInstance().queryDesigner(new ParseStore.SaveCallback() {
                            @Override
                            public <T extends ParseObject> void onSaveFinished(List<T> parseObjects) {
                                // The adapter's query reads only the local datastore, so it is
                                // re-run only after both requests have reported success.
                                adapter.loadObjects();
                            }

                            @Override
                            public void onSaveFailed(int what_error) {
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

    /**
     * Reloads the adapter whenever a ResponseDesinger event is delivered; this only happens if the
     * fragment is registered on the bus that posts the event.
     */
    @Subscribe
    public void onRespnseCategory(ParseEvent.ResponseDesinger event){
        adapter.loadObjects();
    }


    /**
     * showProgress, showError and showContent each leave at most one of the spinner, the error
     * layout and the list visible. The getView() check skips the update when a callback arrives
     * after the view has been destroyed.
     */
    private void showProgress(){
        if(getView() != null){
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    private void showError(){
        if(getView() != null){
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void showContent(){
        if(getView() != null){
            getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);

            // An empty adapter leaves all three views hidden rather than showing an empty list.
            if(adapter != null && adapter.getCount() >0) {
                listView.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoading() {
        // The spinner only replaces the screen when no rows are loaded yet, so a reload keeps the
        // current rows visible.
        if(adapter == null || adapter.getCount() < 1) {
            showProgress();
        }
    }

    @Override
    public void onLoaded(List objects, Exception e) {
        // With no rows loaded, an exception shows the error layout, while an empty result without
        // an error keeps the spinner up. With at least one row, the list is shown whatever the
        // outcome.
        if(adapter == null || adapter.getCount() <1){
            if(e != null){
                showError();
            }else{
                showProgress();
            }
        }else{
            showContent();
        }
    }

    private class FeatureadListAdapter extends ParseQueryAdapter{
        public FeatureadListAdapter(Context context) {
            // The query returns WatchFace objects whose three preview and file fields all exist
            // and whose date is not later than now. Each must also match the "premium" tag, and
            // results are sorted by ascending order. include("artistId") fetches the pointed
            // designer object along with each row, which getItemView relies on when it reads the
            // designer's title and icon.
            super(context, new QueryFactory<ParseObject>() {
                @Override
                public ParseQuery create() {
                    ParseQuery query = new ParseQuery("WatchFace");

                    query.fromLocalDatastore();
                    query.include("artistId");
                    query.whereExists("preview_round");
                    query.whereExists("preview_square");
                    query.whereExists("watchface");
                    query.whereLessThanOrEqualTo("date", new Date());
                    query.whereEqualTo("tags","premium");
                    query.addAscendingOrder("order");

                    return query;
                }
            });

        }

        @Override
        public int getCount() {
            int count  =super.getCount();
            return count;
        }


        /**
         * Rows are recycled through v, so every branch below must overwrite whatever a previous
         * item left in the row.
         */
        @Override
        public View getItemView(final ParseObject object, View v, ViewGroup parent) {
            if(v == null){
                v = View.inflate(getContext(), R.layout.item_featured,null);
            }


            TextView designerTextView = (TextView) v.findViewById(R.id.item_featured_designer_name_textview);
            TextView designerDescTextView = (TextView) v.findViewById(R.id.item_featured_designer_desc_textview);

            TextView watchfaceNameTextView = (TextView) v.findViewById(R.id.item_featured_watchface_name);
            TextView watchfaceLikeTextView = (TextView) v.findViewById(R.id.item_featured_watchface_likes);

            TextView watchfacePayTextView = (TextView) v.findViewById(R.id.item_featured_banner_pay);

            // The designer pointer is read without a null check, so each matching WatchFace needs
            // an artistId.
            final ParseObject designerObject = object.getParseObject("artistId");
            designerTextView.setText(designerObject.getString("title"));
            designerDescTextView.setText(WatchFaceObj.getFollowerWatches(designerObject));
            watchfaceNameTextView.setText(object.getString("title"));
            watchfaceLikeTextView.setText(LikeManager.getInstance().getLikeTextWitoutDot(object));

            // A null price tag hides the price banner; otherwise the banner is shown with the
            // text.
            String priceText = Cons.getPriceTag(getActivity(), object);
            if(priceText == null){
                watchfacePayTextView.setVisibility(View.GONE);
            }else{
                watchfacePayTextView.setVisibility(View.VISIBLE);
                watchfacePayTextView.setText(priceText);
            }



            ImageView preview = (ImageView)v.findViewById(R.id.item_featured_banner_imageview);
            ParseFile imageFile = object.getParseFile("featuredBanner");
            if(imageFile != null) {
                Picasso.with(getContext())
                        .load(imageFile.getUrl())
                        .placeholder(new ColorDrawable(getResources().getColor(R.color.whiteE0)))
                        .into(preview);
            }else{
                // Clearing the drawable stops a recycled row from keeping the previous item's
                // banner when this item has none.
                preview.setImageDrawable(null);

            }

            ImageView designerImageView = (ImageView)v.findViewById(R.id.item_featured_designer_icon_imageview);
            ParseFile designerFile = designerObject.getParseFile("icon");
            if(designerFile != null){
                Picasso.with(getContext())
                        .load(designerFile.getUrl())
                        .transform(new CircleTransform())
                        .into(designerImageView);
            }else{
                // Cancelling first stops a pending icon load for the row's previous item from
                // landing after the image has been cleared.
                Picasso.with(getContext()).cancelRequest(designerImageView);
                designerImageView.setImageDrawable(null);
            }

            // The listener is replaced on every bind, so a recycled row opens the designer of the
            // item it currently shows.
            v.findViewById(R.id.item_featured_designer_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DesignerPageActivity.class);
                    intent.putExtra("from", "premium");
                    intent.putExtra("designer",designerObject.getString("title"));
                    intent.putExtra("KeyCurrentDesigner",designerObject.getObjectId());
                    startActivity(intent);
                }
            });



            return v;


        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtract the header count so that the list position matches the adapter index. Taps on
        // the header or footer fall outside the adapter and are ignored.
        int index = position - listView.getHeaderViewsCount();
        if(index < 0 || index >= adapter.getCount()){
            return;
        }
        ParseObject obj = (ParseObject) adapter.getItem(index);
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        intent.putExtra("from", "featured");
        intent.putExtra("KeyCurrentWatch", obj.getObjectId());
        startActivity(intent);
    }
}
