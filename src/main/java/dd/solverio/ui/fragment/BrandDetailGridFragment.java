/*
 * Shows one designer's watch faces in a grid and opens a preview screen when a cell is tapped. The
 * designer id is read from the host activity's intent in onCreate. The adapter is created later in
 * onActivityCreated, and its query filters the local datastore by that id, so the id has to be set
 * first. The fragment also answers the outer scrollable container's scroll checks and fling
 * hand-offs by passing them to the grid, which stays null until onActivityCreated runs. Each cell
 * is drawn for the round or square shape stored in Pref.
 */
package dd.solverio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.data.DesignerObject;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.ui.activity.PreviewActivity;

import java.util.Arrays;
import java.util.Date;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;

public class BrandDetailGridFragment extends BaseFragment implements AdapterView.OnItemClickListener, CanScrollVerticallyDelegate, OnFlingOverListener {
	/**
	 * The parent pager uses this as the tab label when the brand record gives no title for the
	 * watch tab.
	 */
	public static String TITLE = "WATCH FACES";
	private GridView grid;
	private FaceGridAdapter adapter;
	private String designer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the activity's intent, not from the arguments the parent pager passes in; the
		// adapter query uses it as the id of the artistId pointer.
		designer = getActivity().getIntent().getStringExtra("KeyCurrentDesigner");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_brand_grid_layout,null);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		grid = (GridView)getView().findViewById(R.id.brand_grid);
		adapter = new FaceGridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A cell without a ViewHolder tag was not built by getItemView, so the tap is ignored. A
		// detached fragment also returns early, because the intent needs the activity as its
		// Context.
		if(getActivity()==null || view.getTag()==null) return;
		ParseObject obj = adapter.getItem(position);
		Cons.log("desing "+obj);
		Intent intent = new Intent(getActivity(), PreviewActivity.class);
		// PreviewActivity gets the face's object id, not the object itself, plus two extras saying
		// where it was opened from.
		intent.putExtra("from", "designerPage");
		intent.putExtra("deadend", true);
		intent.putExtra("KeyCurrentWatch", obj.getObjectId());
		startActivity(intent);
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Stays false until the grid exists, so before onActivityCreated the container treats this
		// page as unable to scroll.
		boolean result=false;
		if(grid!=null)result = grid.canScrollVertically(direction);
		return result;
	}

	@Override
	public void onFlingOver(int y, long duration) {
		// Scrolls the grid by the fling distance the outer container passes on, over the given
		// duration cast down to int.
		if(grid!=null)grid.smoothScrollBy(y, (int)duration);
	}

	class FaceGridAdapter extends ParseQueryAdapter {
		/**
		 * Shape captured when the adapter is built; checkShape re-reads Pref and forces a redraw
		 * when the value differs.
		 */
		private boolean isRound =  Pref.isRound();
		public FaceGridAdapter() {
			super(getActivity(), new ParseQueryAdapter.QueryFactory() {
				@Override
				public ParseQuery create() {
					// Lists only faces from the local datastore that belong to this designer, are
					// dated now or earlier, and have both previews and the face file, newest
					// first.
					ParseQuery<WatchFaceObject> query=ParseQuery.getQuery(WatchFaceObject.class);
					query.fromLocalDatastore();
					// When Pref holds a designer value, faces tagged "test" are kept; otherwise
					// they are filtered out.
					if(TextUtils.isEmpty(Pref.getDesigner())){
						query.whereNotContainedIn("tags", Arrays.asList("test"));
					}
					query.addDescendingOrder("date");
					query.whereLessThanOrEqualTo("date", new Date());
					query.whereEqualTo("artistId", ParseObject.createWithoutData(DesignerObject.class, designer));
					query.whereExists("preview_round");
					query.whereExists("preview_square");
					query.whereExists("watchface");
					return query;
				}
			});
		}

		@Override
		public View getItemView(ParseObject object, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only if its holder was built for the current shape. The
			// holder fixes which preview image it shows when it is constructed, so after a shape
			// change every old cell is inflated again.
			if (view == null || ((ViewHolder)view.getTag()).isRound() != isRound) {
				view =View.inflate(getActivity(), R.layout.item_home_sub_watch_large, null);
				holder = new ViewHolder(view, isRound);
				view.setTag(holder);
			}
			holder = (ViewHolder) view.getTag();
			holder.setup((WatchFaceObject)object);
			return view;
		}

		/**
		 * notifyDataSetChanged makes getItemView run again for visible cells, so holders built for
		 * the old shape are replaced.
		 */
		public void checkShape(){
			if(isRound !=Pref.isRound()){
				isRound =Pref.isRound();
				notifyDataSetChanged();
			}
		}

		class ViewHolder {
			private final FrameLayout frameLayout;
			private final ImageView preview;
			private final TextView title;
			private final TextView description;
			private final TextView price;
			private final View redDot;
			private final boolean isRound;

			public boolean isRound() {
				return isRound;
			}

			public ViewHolder(View view, boolean isRound) {
				this.isRound = isRound;
				frameLayout = (FrameLayout) view.findViewById(R.id.item_home_watch_frame);
				// The layout holds both a round and a square preview; only the one for this
				// holder's shape is shown, and the other is set to GONE.
				preview = (ImageView) view.findViewById(isRound ? R.id.item_home_watch_round : R.id.item_home_watch_square);
				preview.setVisibility(View.VISIBLE);
				view.findViewById(isRound ? R.id.item_home_watch_square : R.id.item_home_watch_round).setVisibility(View.GONE);
				title = (TextView) view.findViewById(R.id.item_home_watch_name);
				description = (TextView) view.findViewById(R.id.item_home_watch_author);
				price = (TextView) view.findViewById(R.id.item_home_watch_pay);
				redDot = view.findViewById(R.id.item_home_red_dot);

				View rippleView = view.findViewById(R.id.ripple);
				// The ripple wrapper is optional in the layout; when present, it is told that it
				// sits inside an adapter view.
				if (rippleView != null) {
					MaterialRippleLayout rippleLayout = (MaterialRippleLayout) rippleView;
					rippleLayout.setRippleInAdapter(true);
				}
			}

			public void setup(WatchFaceObject obj) {
				// Every bind resets the frame, the preview and all texts, because a recycled
				// holder still carries the previous face's values.
				frameLayout.setForeground(getResources().getDrawable(isRound ? R.drawable.watch_medium : R.drawable.watch_medium_sq));
				preview.setImageResource(R.drawable.face_loading_medium);
				title.setText(obj.getTitle());
				description.setText("by " + obj.getDesginerName() + obj.getLikeText());
				ParseFile imageFile = obj.getPreviewFile(isRound());//보여지는것은 preview 뿐
				// With no preview file, the loading drawable set above stays. With a file, Picasso
				// loads its URL without a placeholder, so the loading drawable shows until the
				// image arrives.
				if(imageFile!=null){
					if (isRound) {
						Picasso.with(getActivity()).load(imageFile.getUrl()).noPlaceholder().into(preview);
					} else {
						Picasso.with(getActivity()).load(imageFile.getUrl()).noPlaceholder().into(preview);
					}
				}

				String priceText = Cons.getPriceTag(getActivity(), obj);
				// A null price tag hides the price label; any other text is shown.
				if (priceText == null) {
					price.setVisibility(View.GONE);
				} else {
					price.setVisibility(View.VISIBLE);
					price.setText(priceText);
				}
				redDot.setVisibility(obj.isNew() ? View.VISIBLE : View.GONE);
			}

		}
	}
}
