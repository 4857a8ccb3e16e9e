/*
 * Shows a grid of watch faces chosen by a field/value filter from the arguments, with the sort
 * order resolved from the value. onCreate reads the arguments. onActivityCreated pads the grid for
 * the hosting header, builds a WatchFaceListAdapter that reports back through onResult, and wires
 * a retry button that refetches from DataStore. The show methods switch the view between loading,
 * connection-failure, empty and content states, driven by onStart2, onResult and the retry
 * callback. Bus events and onResume refresh the adapter, and taps open PreviewActivity, debounced
 * by lastClickTime.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.event.UiEvent;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.store.DataStore;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.PreviewActivity;
import dd.solverio.ui.adapter.WatchFaceListAdapter;
import dd.solverio.ui.view.StateGridView;

import java.util.List;

public class WatchFaceGridFragment extends SearchTabFragment implements AdapterView.OnItemClickListener, RealmListAdapter.DataListener {

    /**
     * Filter values compared against field and value; allFilter is lowercased to "all" when the
     * preview's "from" tag is built.
     */
    public static String allFilter = "All";
    public static String favoriteFilter = "favorite";
    public static String freeFilter = "free";
    public static String liveWatchFilter = "livewatch";
    /**
     * Minimum gap between accepted grid taps, in milliseconds.
     */
    public static long clickIntervalMs = 3000L;
    View contentView = null;
    private String from;
    private StateGridView gridView;
    private WatchFaceListAdapter adapter;
    private int screenWidth;
    private String field;
    private String value;
    private String order;
    private View rootView;
	
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Without arguments, every filter field stays null. Bundle.getString with a default
        // returns that default for a missing or null value, so value is at least "" and only a
        // missing field throws.
        if (getArguments() != null) {
            field = getArguments().getString("field");
            value = getArguments().getString("value", "");
            order = getArguments().getString("order", "date");
            from = getArguments().getString("from", null);
            if (field == null || value == null) {
                throw new IllegalStateException("Invalid Argument : " + field + " " + value + " " + order);
            }
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_face_grid, null);
        gridView = (StateGridView) rootView.findViewById(R.id.scroll);
        return rootView;
	}
  
    private boolean isCategoryMode() {
    	// Any non-null value other than "free" or exactly "LiveWatch" counts, including "", as
    	// does any CategoryActivity host. So the tab padding in onActivityCreated applies only to
    	// "free" and "LiveWatch" outside CategoryActivity.
    	return (value != null && !freeFilter.equals(value) && !"LiveWatch".equals(value)) || (getActivity() instanceof CategoryActivity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Favorites pad by the action bar height. Category mode adds no padding and uses the empty
        // view only outside CategoryActivity. The remaining grids pad by the tab header height.
        if (favoriteFilter.equals(field)) {
            int height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
            gridView.setPadding(0, height, 0, 0);
            getView().findViewById(R.id.loading_or_fail).setPadding(0, height, 0, 0);
        } else if (isCategoryMode()) {
        	if (!(getActivity() instanceof CategoryActivity)) {
        		gridView.setEmptyView(rootView.findViewById(android.R.id.empty));
        	}
        } else {
            int height = getResources().getDimensionPixelSize(R.dimen.header_actionbar_tab_height);
            gridView.setPadding(0, height, 0, 0);
            getView().findViewById(R.id.loading_or_fail).setPadding(0, height, 0, 0);
        }

        // resolveOrder may overwrite order before it reaches the adapter. Passing this as the last
        // argument makes the adapter report loads through onResult.
        adapter = new WatchFaceListAdapter(getActivity(), this, field, value, resolveOrder(value), this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        getView().findViewById(R.id.connection_fail_retry_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry shows the spinner first. A successful fetch refreshes the adapter,
                        // and a failed one shows the failure layout again.
                        DataStore.getInstance().fetchWatchFaces(false, new DataStore.DataCallback() {
                            @Override
                            public void onSuccess(int status) {
                                adapter.refresh();
                            }

                            @Override
                            public void onError(int status) {
                                showConnectionFailure();
                            }
                        });
                    }
                });
        // The free grid is logged as a "tap" view and every other grid as "watchList", both named
        // field/value.
        if (freeFilter.equals(value)) {
            Stats.logContentView(field + "/" + value, "tap", getArguments());
        } else {
            Stats.logContentView(field + "/" + value, "watchList", getArguments());
        }
    }

    /**
     * A case-insensitive "livewatch" sorts by "order", and an exact "free" sorts by "likesCount".
     * Any other value keeps the argument order, "date" by default. For example, "LiveWatch"
     * lowercases to "livewatch", giving "order". The result is also stored back into order.
     */
    private String resolveOrder(String value) {
        if (value.toLowerCase().equals(liveWatchFilter)) {
            order = "order";
        } else if (value.equals(freeFilter)) {
        	order = "likesCount";
        }
        return order;
    }

    /**
     * Like the other state methods, this returns early when there is no view, so a late callback
     * does nothing.
     */
    private void showLoading() {
        if (getView() == null) return;

        getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
    }

    /**
     * Leaves the empty view's visibility as it is; onResult adjusts it for favorites.
     */
    private void showConnectionFailure() {
        if (getView() == null) return;

        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    private void showContent() {
        if (getView() == null) return;

        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        // The grid shows only when the adapter holds at least one face; otherwise the empty view
        // takes its place.
        if (adapter != null && adapter.getCount() > 0) {
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    int pendingCount = 0;
    /**
     * onResume resets this to 0, so the first tap after returning is accepted.
     */
    public long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() == null) return;

        // A tap at 1,000 ms followed by one at 2,500 ms leaves a 1,500 ms gap, under 3,000, so the
        // second is dropped. The time is recorded before the availability check, so tapping an
        // unavailable face also starts the interval.
        if (System.currentTimeMillis() - lastClickTime < clickIntervalMs) return;
        lastClickTime = System.currentTimeMillis();

        WatchFaceRealmObject object = adapter.getItemAt(position);
        if (!SolveRioApp2.isAvailable(object)) return;

        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        intent.putExtra("KeyCurrentWatch", object.getObjectId());
        // isLive compares value case-insensitively with "livewatch".
        intent.putExtra("isLive", value.toLowerCase().equals(liveWatchFilter));

        // TextUtils.isEmpty treats null as empty, so category is never null and the else branch
        // always runs. The final "from" extra is the bare category, e.g. "all" for an empty value
        // or "free" for the free grid.
        String category = TextUtils.isEmpty(value) ? allFilter.toLowerCase() : value;
        intent.putExtra("from", "grid_" + category);
        if (category == null) {
        	intent.putExtra("from", "grid_" + (TextUtils.isEmpty(value) ? "all" : value));
        } else {
        	intent.putExtra("from", category);
        }

        // Free and LiveWatch grids send the tapped title to analytics; the LiveWatch check is
        // case-sensitive.
        if (freeFilter.equals(value)) {
        	GaTracker.trackActionWithLabel(GaActionEnum.FREE_WATCHFACE, object.getTitle());
        }
        if ("LiveWatch".equals(value)) {
        	GaTracker.trackActionWithLabel(GaActionEnum.LIVEWATCH_WATCHFACES, object.getTitle());
        }
        startActivityForResult(intent, 10000);
    }

    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseWatchFace responseWatchFace) {
		adapter.refresh();
    }
    
    @Subscribe
    public void onResponseLikeChange(LikeManager.LikeUpdateEvent event) {
    	// Like changes reload only the favorites grid.
    	if (favoriteFilter.equals(field)) {
    		adapter.refresh();
    	}
    }

    @Override
    public void onResume() {
        super.onResume();
        lastClickTime = 0;

        if (adapter != null) {
            // The round state refreshes on every resume. Data is reloaded only when the grid is
            // empty or shows favorites.
            adapter.refreshRoundState();
            if (adapter.getCount() < 1 || favoriteFilter.equals(field)) {
				adapter.refresh();
			}
        }
    }

    @Override
    public void onStart2() {
        // Shows the spinner while there is nothing to display; a grid that already has faces stays
        // as it is.
        if (adapter == null || adapter.getCount() < 1) {
            showLoading();
        }
    }

    @Override
    public void onResult(List o, Exception e) {
        if (!isAdded()) return;

        if (adapter == null || adapter.getCount() < 1) {
            showConnectionFailure();
            if (favoriteFilter.equals(field)) {
            	getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
            	getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            }
        } else {
            showContent();
        }
    }

	@Override
	public void reload() {
		// For the LiveWatch grid, sets the new-feature LiveWatch flag and posts
		// NewFeatureNotiCloseNotiEvent. Exceptions from either call are swallowed.
		try {
			if ("LiveWatch".equals(value)) {
				WatchSettings.setNewFeatureLivewatch(true);
				SolveRioApp2.getBus().post(new UiEvent.NewFeatureNotiCloseNotiEvent());	
			}
		} catch (Exception e) {
		}
	}
}
