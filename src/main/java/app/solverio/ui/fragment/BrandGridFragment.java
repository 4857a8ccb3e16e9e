/*
 * Shows a designer's watch faces in a grid and opens a preview for the tapped one. onCreate reads
 * the designer key from the host activity's intent. Once the view exists, the key goes to
 * WatchFaceListAdapter, which supplies both the grid cells and the item looked up on a click. The
 * fragment also answers scroll queries and forwarded flings for an enclosing scrollable layout.
 * When the data store posts a watch-face or brand response, it refreshes the adapter's round
 * state.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.ui.activity.PreviewActivity;
import dd.solverio.ui.adapter.WatchFaceListAdapter;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;

public class BrandGridFragment extends BaseFragment implements AdapterView.OnItemClickListener, CanScrollVerticallyDelegate, OnFlingOverListener {

    private GridView brandGrid;
    public static String TITLE = "WATCH FACES";

    private String currentDesigner;

    private WatchFaceListAdapter gridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the activity intent rather than from fragment arguments; it is null if the
        // extra is absent, and it is handed to the adapter as is.
        currentDesigner = getActivity().getIntent().getStringExtra("KeyCurrentDesigner");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brand_grid_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        brandGrid = (GridView) getView().findViewById(R.id.brand_grid);

        gridAdapter = new WatchFaceListAdapter(getActivity(), this, currentDesigner);
        brandGrid.setAdapter(gridAdapter);

        brandGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that arrive after detach are dropped, because the Intent needs an activity context.
        if (getActivity() == null) {
            return;
        }
        final WatchFaceRealmObject watchFace = gridAdapter.getItemAt(position);

        final Intent intent = new Intent(getActivity(), PreviewActivity.class);
        // For an artist "Foo" the source tag becomes "brandList_Foo"; the watch face is identified
        // by its object id under KeyCurrentWatch.
        intent.putExtra("from", String.format("brandList_%s", watchFace.getArtist()));
        intent.putExtra("deadend", true);
        intent.putExtra("KeyCurrentWatch", watchFace.getObjectId());
        startActivityForResult(intent, 10005);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports false until onActivityCreated has found the grid, so the outer layout handles
        // the scroll by itself.
        return (brandGrid != null ) ? brandGrid.canScrollVertically(direction) : false;
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (brandGrid != null ) {
            // smoothScrollBy takes an int duration, so the long duration is narrowed here.
            brandGrid.smoothScrollBy(y, (int) duration);
        }

    }

    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseWatchFace responseWatchFace) {
        if (isAdded()) {
            gridAdapter.refreshRoundState();
        }
    }

    @Subscribe
    public void onResponseBrand(DataStoreEvent.ResponseBrand responseBrand) {
        if (isAdded()) {
            gridAdapter.refreshRoundState();
        }
    }
}
