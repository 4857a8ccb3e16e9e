/*
 * Shows a grid of watch faces backed by a Parse query that the arguments "field", "value" and
 * "order" shape, with a favorites mode that takes its query from LikeManager. The adapter runs the
 * query, drops faces tagged "ambientOnly" and builds round or square cells from the shape stored
 * in Pref. The fragment listens to the query load events and switches between a progress bar, a
 * retry layout, an empty view and the grid. Tapping a cell opens PreviewActivity with the face id
 * and a "from" label.
 */
package dd.solverio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.LikeManager;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.event.ParseEvent;
import dd.solverio.store.ParseStore;
import dd.solverio.ui.StateGridView;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.PreviewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FaceGridFragment extends BaseFragment implements AdapterView.OnItemClickListener, ParseQueryAdapter.OnQueryLoadListener {
	/**
	 * TAG_ALL and TAG_FAVORITE are compared with the "field" argument, TAG_FREE with the "value"
	 * argument.
	 */
	public static String TAG_ALL = "All";
	public static String TAG_FAVORITE = "favorite";
	public static String TAG_FREE = "free";

	/**
	 * Sort key for the query, "date" unless the arguments give another.
	 */
	private String order;
	private String field;
	private String value;

	/**
	 * Minimum gap in milliseconds between two handled grid taps, measured from lastClick.
	 */
	public static long DELAY = 3000L;
	public long lastClick;

	private FaceGridAdapter adapter;
	private StateGridView grid;
	private int width;
	private View mContentView;
	View bannerView = null;
	int retryCount = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments nothing is read and field, value and order stay null.
		if (getArguments() != null) {
			field = getArguments().getString("field");
			value = getArguments().getString("value", "");
			order = getArguments().getString("order", "date");
			// Bundle.getString with a default returns the default for a missing or null entry, so
			// value is never null here and the check rejects only a missing field.
			if (field == null || value == null) {
				throw new IllegalStateException("Invalid Argument : " + field + " " + value + " " + order);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_face_grid, null);
		return mContentView;
	}

	private boolean isFullContent() {
		// && binds before ||, so this reads (value set and not "free") or hosted by
		// CategoryActivity; value "free" outside CategoryActivity gives false and takes the
		// tab-height padding branch.
		return value != null && TAG_FREE.equals(value) == false || getActivity() instanceof CategoryActivity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		grid = (StateGridView) mContentView.findViewById(R.id.scroll);
		// Favorites pad below the action bar and other lists outside CategoryActivity below the
		// header tabs. Full content gets no padding, and it gets the empty view only outside
		// CategoryActivity.
		if (TAG_FAVORITE.equals(field)) {
			int top = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
			grid.setPadding(0, top, 0, 0);
			getView().findViewById(R.id.loading_or_fail).setPadding(0, top, 0, 0);
		} else if (isFullContent()) {
			if (getActivity() instanceof CategoryActivity == false) {
				grid.setEmptyView(mContentView.findViewById(android.R.id.empty));
			}
		} else {
			int top = getResources().getDimensionPixelSize(R.dimen.header_actionbar_tab_height);
			grid.setPadding(0, top, 0, 0);
			getView().findViewById(R.id.loading_or_fail).setPadding(0, top, 0, 0);
		}
		adapter = new FaceGridAdapter(getActivity());
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		// Retry fetches the list through ParseStore and then reruns the adapter query, which fires
		// onLoading and onLoaded again.
		getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress();

				ParseStore.getInstance().requestWatchFaceList(new ParseStore.SaveCallback() {

					@Override
					public <T extends ParseObject> void onSaveFinished(List<T> objList) {
						adapter.loadObjects();
					}

					@Override
					public void onSaveFailed(int errorCode) {
						showError();
					}
				});
			}
		});

		// Registered after setAdapter, so these callbacks drive the loading, error and content
		// states.
		adapter.addOnQueryLoadListener(this);

	}
	private void setText(View view, int id, String s) {
		View v = view.findViewById(id);
		if (v instanceof TextView) {
			((TextView) v).setText(s);
		}
	}

	private void showProgress() {
		// Each state method returns early once the view is gone, because ParseStore and the query
		// can call back after the view is torn down.
		if (getView() == null) {
			return;
		}
		getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
		grid.setVisibility(View.GONE);
		getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
	}

	private void showError() {
		if (getView() == null) {
			return;
		}
		getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
		getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
		// The empty view is left as it was; onLoaded sets it for favorites.
		grid.setVisibility(View.GONE);
	}

	private void showContent() {
		if (getView() == null) {
			return;
		}
		getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
		getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
		// The empty view is shown only when the adapter holds no rows.
		if (adapter != null && adapter.getCount() > 0) {
			getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			grid.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds one cell's views for a fixed shape. isRound decides which preview ImageView is shown
	 * and which is hidden, and getItemView compares it to rebuild cells after the shape changes.
	 */
	class ViewHolder {
		private final boolean isRound;
		public boolean isRound() {
			return isRound;
		}
		private final View redDot;
		private final ImageView preview;
		private final TextView title;
		private final TextView description;
		private final TextView price;
		private final FrameLayout frameLayout;
		public ViewHolder(View convertView, boolean isRound) {
			this.isRound = isRound;
			frameLayout = (FrameLayout) convertView.findViewById(R.id.item_home_watch_frame);
			preview = (ImageView) convertView.findViewById(isRound ? R.id.item_home_watch_round : R.id.item_home_watch_square);
			preview.setVisibility(View.VISIBLE);
			convertView.findViewById(isRound ? R.id.item_home_watch_square : R.id.item_home_watch_round).setVisibility(View.GONE);
			title = (TextView) convertView.findViewById(R.id.item_home_watch_name);
			description = (TextView) convertView.findViewById(R.id.item_home_watch_author);
			price = (TextView) convertView.findViewById(R.id.item_home_watch_pay);
			redDot = convertView.findViewById(R.id.item_home_red_dot);
			View ripple = convertView.findViewById(R.id.ripple);
			if (ripple != null) {
				((MaterialRippleLayout) ripple).setRippleInAdapter(true);
			}
		}
		public void setup(WatchFaceObject obj) {
			frameLayout.setForeground(getResources().getDrawable(isRound ? R.drawable.watch_medium : R.drawable.watch_medium_sq));
			// The loading drawable stays until Picasso finishes, since noPlaceholder keeps it from
			// being cleared.
			preview.setImageResource(R.drawable.face_loading_medium);
			title.setText(obj.getTitle());
			description.setText("by " + obj.getDesginerName() + obj.getLikeText());
			ParseFile file = obj.getPreviewFile(isRound());
			if (file != null) {
				if (isRound) {
					Picasso.with(getActivity())
						.load(file.getUrl())
						.noPlaceholder()
						.into(preview);
				} else {
					Picasso.with(getActivity())
					.load(file.getUrl())
						.noPlaceholder()
						.into(preview);
				}
			}
			// A null price tag hides the price label.
			String tag = Cons.getPriceTag(getActivity(), obj);
			if (tag == null) {
				price.setVisibility(View.GONE);
			} else {
				price.setVisibility(View.VISIBLE);
				price.setText(tag);
			}
			redDot.setVisibility(obj.isNew() ? View.VISIBLE : View.GONE);
		}

	}

	boolean visible;
	/**
	 * Shape the adapter currently builds cells for; checkShape syncs it with Pref.
	 */
	private boolean isRound;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActivity() == null) {
			return;
		}
		// Example: lastClick 8000 and a tap at 10000 gives 2000 < 3000, so the tap is ignored.
		// lastClick is stamped before the ViewHolder check, so a tap on a non-face view still
		// starts the delay.
		if (System.currentTimeMillis() - lastClick < DELAY) {
			return;
		} else {
			lastClick = System.currentTimeMillis();
		}
		if (view.getTag() instanceof ViewHolder == false) {
			return;
		}
		final WatchFaceObject obj = (WatchFaceObject) adapter.getItem(position);
		final Intent intent = new Intent(getActivity(), PreviewActivity.class);
		intent.putExtra("KeyCurrentWatch", obj.getObjectId());
		// An empty value labels the source "grid_all".
		String source = value;
		if (TextUtils.isEmpty(source)) {
			source = "all";
		}
		intent.putExtra("from", "grid_" + source);
		startActivity(intent);
	}

	/**
	 * Otto event handler; any loaded watch-face response reruns the query.
	 */
	@Subscribe public void receiveWatchFaceLoadedEvent(ParseEvent.ResponseWatchFace arg) {
		adapter.loadObjects();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing lastClick lets the first tap after returning go through at once.
		lastClick = 0;
		if (adapter != null) {
			adapter.checkShape();
			// Favorites reload on every resume, and other lists only while they hold no rows.
			if (adapter.getCount() < 1 || TAG_FAVORITE.equals(field)) {
				adapter.loadObjects();
			}
		}
	}

	@Override
	public void onLoading() {
		// A refresh of a grid that already has rows keeps them visible instead of showing the
		// spinner.
		if (adapter == null || adapter.getCount() < 1) {
			showProgress();
		}
	}

	@Override
	public void onLoaded(List objects, Exception e) {
		// Results arriving after the fragment is detached are ignored.
		if (isAdded() == false) {
			return;
		}
		// An empty result shows the retry layout whether or not e is set. Favorites swap it for
		// the empty view, since having no likes is not a network failure.
		if (adapter == null || adapter.getCount() < 1) {
			showError();
			if (TAG_FAVORITE.equals(field)) {
				getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
				getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			}
		} else {
			showContent();
		}
	}

	private class FaceGridAdapter extends ParseQueryAdapter implements ParseQueryAdapter.OnQueryInterceptListener {

		public FaceGridAdapter(Context context) {
			super(context, new ParseQueryAdapter.QueryFactory() {

				@Override
				public ParseQuery create() {
					ParseQuery query;
					// Favorites are matched ignoring case here, while the rest of the fragment
					// compares field exactly.
					if (TAG_FAVORITE.equalsIgnoreCase(field)) {
						query = LikeManager.getInstance().getLikeWatchQuery();
					} else {
						// Other lists read only the local datastore and need both previews and the
						// watchface file present.
						query = ParseQuery.getQuery(WatchFaceObject.class);
						query.fromLocalDatastore();
						query.whereExists("preview_round");
						query.whereExists("preview_square");
						query.whereExists("watchface");
						Pref.getDesigner();
						// Example: field "All", order "date" gives released faces (date up to
						// now), newest first.
						if (TAG_ALL.equals(field)) {
							query.whereLessThanOrEqualTo("date", new Date());
							query.addDescendingOrder(order);
						} else {
							// Both spellings select faces with a future date and skip the field
							// match. Example: field "category", value "sport" gives released faces
							// whose category is "sport".
							if ("commingsoon".equals(value) || "comingsoon".equals(value)) {
								query.whereGreaterThan("date", new Date());
							} else {
								query.whereLessThanOrEqualTo("date", new Date());
								query.whereEqualTo(field, value);
							}
							// Only "date" order with a value other than "commingsoon" or "comingsoon"
							// sorts newest first. Any other order sorts ascending, so either spelling
							// with order "date" lists the soonest first.
							if (order != null && order.equals("date") && !StringUtils.equals("commingsoon", value) && !StringUtils.equals("comingsoon", value)) {
								query.addDescendingOrder(order);
							} else {
								query.addAscendingOrder(order);
							}
						}
					}
					return query;
				}
			});
			setInterceptListener(this);
		}

		@Override
		public List onIntercept(List objects) {
			// A null or empty result is passed through unchanged.
			if (objects == null || objects.size() < 1) {
				return objects;
			}
			List filtered = new ArrayList();
			for (Object object : objects) {
				if (object instanceof WatchFaceObject == false) {
					continue;
				}
				WatchFaceObject obj = (WatchFaceObject) object;
				// Faces tagged "ambientOnly" appear only in the list whose value is "ambientOnly".
				if (obj.getTagList() != null && !"ambientOnly".equals(value) && obj.getTagList().contains("ambientOnly")) {
					continue;
				}
				filtered.add(obj);
			}
			return filtered;
		}

		@Override
		public View getItemView(ParseObject obj, View v, ViewGroup parent) {
			// A recycled cell built for the other shape is thrown away and inflated again. This is
			// how checkShape's notifyDataSetChanged redraws every cell.
			if (v == null || ((ViewHolder) v.getTag()).isRound() != isRound) {
				v = View.inflate(getActivity(), R.layout.item_home_sub_watch_large, null);
				v.setTag(new ViewHolder(v, isRound));
			}
			((ViewHolder) v.getTag()).setup((WatchFaceObject) obj);
			return v;
		}

		public void checkShape() {
			// Notifies only when the stored shape differs, so an unchanged resume does not redraw
			// the grid.
			if (isRound != Pref.isRound()) {
				isRound = Pref.isRound();
				notifyDataSetChanged();
			}
		}

	}

}
