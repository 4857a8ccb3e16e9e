/*
 * Shows one designer's profile page: a header with title, icon, follower text, a collapsible
 * description and a design count, above a grid of that designer's watch faces. onCreate looks up
 * the designer by the id in the arguments, and onCreateView builds the views and the fading action
 * bar. onActivityCreated fills the header through onLoaded, adds it to the grid and attaches a
 * WatchFaceListAdapter keyed by the designer id. Otto bus events later reload the designer,
 * refresh the grid or redraw the follow button, and tapping a face opens PreviewActivity.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.AppContextHolder;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.ui.activity.PreviewActivity;
import dd.solverio.ui.adapter.WatchFaceListAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class DesignerPageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View rootView;
    private GridViewWithHeaderAndFooter gridView;
    private int screenWidth;
    /**
     * Caller tag read from the "from" argument; it becomes the prefix of the "from" extra passed
     * to the preview screen.
     */
    private String fromSource;
    /**
     * Looked up in onCreate and again on each ResponseDesigner event; the follow handler and
     * refreshFollowState both check it for null.
     */
    private DesignerRealmObject designer;
    private WatchFaceListAdapter adapter;
    private TextView actionBarBackground;
    private View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with a
        // Bundle that holds "KeyCurrentDesigner".
        String designerId = getArguments().getString("KeyCurrentDesigner");
        fromSource = getArguments().getString("from");
        designer = (DesignerRealmObject) findObject(DesignerRealmObject.class, designerId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_designer_page, null);

        rootView.findViewById(R.id.noticeBtnBack).setOnClickListener(this);
        actionBarBackground = (TextView) rootView.findViewById(R.id.actionbar_bg);
        // Starts fully transparent; the scroll listener below raises the alpha as the header
        // scrolls off.
        actionBarBackground.setAlpha(0);
        // The header is inflated on its own so that onActivityCreated can add it to the grid as a
        // scrolling header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_designer_page, null);
        headerView.findViewById(R.id.btn_follow).setOnClickListener(this);
        headerView.findViewById(R.id.designer_icon).setOnClickListener(this);
        // onClick has no case for this id or for the icon, so these taps do nothing until onLoaded
        // installs its own read-more listener.
        headerView.findViewById(R.id.read_more).setOnClickListener(this);

        final View topView = headerView.findViewById(R.id.top);
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.grid);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Leaves the alpha unchanged when there is no first visible child or that child
                // carries a tag. With a 200 px top view (half = 100, integer division), a
                // first-child top of -50 gives -(100 - 100)/100 = 0, and a top of -100 gives -(100
                // - 200)/100 = 1. The fade therefore runs between a quarter and a half of the
                // header height scrolled, and a top of 0 gives -1.
                if (view == null || view.getChildAt(0) == null || view.getChildAt(0).getTag() != null) {
                    return;
                }
                // fade in the action bar background as the header scrolls away
                actionBarBackground.setAlpha(-(topView.getHeight() / 2 + (view.getChildAt(0).getTop() * 2)) /
                        ((float) (topView.getHeight() / 2)));
            }
        });

        return rootView;
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	// Has LikeManager save its like state when the fragment detaches, after any follow toggles
    	// made on this page.
    	LikeManager.getInstance().saveLikes();
    }

    /**
     * Runs on first setup and again on each ResponseDesigner event, so every step overwrites the
     * view state instead of adding to it.
     */
    private void onLoaded() {
        refreshFollowState();
        String designerTitle = designer.getTitle();
        ((TextView) headerView.findViewById(R.id.title)).setText(designerTitle);
        Picasso.with(getActivity()).load(designer.getIcon())
                .into((ImageView) headerView.findViewById(R.id.designer_icon));
        actionBarBackground.setText(designerTitle);
        ((TextView) headerView.findViewById(R.id.description)).setText(designer.getFollowerWatches(getContext()));
        String description = designer.getDescription();
        if (description == null) {
            description = "";
        }
        // Newlines become spaces, so the description reads as one paragraph and its line count
        // comes only from wrapping.
        description = description.replace("\n", " ");
        ((TextView) headerView.findViewById(R.id.description_detail)).setText(description.replace("\n", " "));
        // The check is posted so that it runs after the TextView has been laid out, because
        // getLineCount only reflects wrapping once layout has happened.
        headerView.findViewById(R.id.description_detail).post(new Runnable() {
            @Override
            public void run() {
                // collapse long descriptions to two lines behind the read-more button
                if (((TextView) headerView.findViewById(R.id.description_detail)).getLineCount() > 4) {
                    ((TextView) headerView.findViewById(R.id.description_detail)).setMaxLines(2);
                    headerView.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
                    // This listener replaces the one set in onCreateView. It expands the text to
                    // ten lines, hides the button and passes the designer id to the adapter.
                    headerView.findViewById(R.id.read_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	((TextView) headerView.findViewById(R.id.description_detail)).setMaxLines(10);
                            v.setVisibility(View.GONE);
                            if (adapter != null) {
								adapter.setArtistId(designer.getObjectId());
							}
                        }
                    });
                } else {
                    // A description of four lines or fewer is shown in full, with no read-more
                    // button.
                    headerView.findViewById(R.id.read_more).setVisibility(View.GONE);
                }
            }
        });

        TextView textView = (TextView) headerView.findViewById(R.id.watchCount);
        textView.setText(String.format(AppContextHolder.getContext().getString(R.string.watchface_category_designs),
        		SolveRioApp2.formatCount(designer.getCount())));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getActivity() == null) return;

        // onLoaded dereferences designer, so the onCreate lookup must have found it. The header is
        // filled before it is added to the grid.
        onLoaded();
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        gridView.addHeaderView(headerView);

        // The adapter lists faces for this designer id and is given the fragment itself.
        adapter = new WatchFaceListAdapter(getActivity(), this, designer.getObjectId());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        Stats.logContentView(designer.getTitle(), "designer", getArguments());
    }

    @Subscribe
    public void onResponseDesigner(DataStoreEvent.ResponseDesigner event) {
        // Re-reads the designer by the same argument id so the header shows the freshly delivered
        // data. The header is redrawn only while the fragment is attached.
        designer = (DesignerRealmObject) findObject(DesignerRealmObject.class, getArguments().getString("KeyCurrentDesigner"));
        if (isAdded()) {
            onLoaded();
        }
    }

    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseWatchFace responseWatchFace) {
		// Any watch-face response reloads the grid. adapter is created in onActivityCreated.
		adapter.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (getActivity() == null) return;

        // The grid leaves its header cells out of the position it hands over, so it counts faces.
        WatchFaceRealmObject object = adapter.getItemAt(position);

        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        // For example, a fromSource of "search" becomes "search_designerPage". The "deadend" extra
        // is always true from this page.
        intent.putExtra("from", fromSource + "_designerPage");
        intent.putExtra("deadend", true);
        intent.putExtra("KeyCurrentWatch", object.getObjectId());
        startActivityForResult(intent, 10001);
    }

    @Override
    public void onClick(View v) {
        // Only the follow and back buttons have cases; any other id routed here falls through with
        // no action.
        switch (v.getId()) {
            case R.id.btn_follow:
                if (designer == null) {
                    return;
                }
                // toggleLike flips this designer's follow state through the main Realm. On success
                // the button and follower text are redrawn. On failure a toast is shown only when
                // isAdded() confirms an activity is present.
                LikeManager.getInstance().toggleLike(getMainRealm(), this, designer, new LikeManager.LikeCallback() {
					@Override
					public void onLikeChanged() {
						refreshFollowState();
					}

					@Override
					public void onLikeChangeFailed() {
						if (isAdded()) {
							Toast.makeText(getActivity(), "Like Button Failed. Please try again a minute after.", Toast.LENGTH_SHORT).show();	
						}
					}
				});
                break;
            case R.id.noticeBtnBack:
                getActivity().onBackPressed();
                break;
        }
    }
    
    @Subscribe
    public void updateLikeEvent(LikeManager.LikeUpdateEvent event) {
    	// Any LikeUpdateEvent redraws the follow button and the follower text.
    	refreshFollowState();
    }
    
    /**
     * Chooses the following or follow drawable from LikeManager's liked state for this designer id
     * and refreshes the follower text. It does nothing while designer is null.
     */
    private void refreshFollowState() {
        if(designer != null) {
            ((ImageView) headerView.findViewById(R.id.btn_follow)).setImageResource(
                LikeManager.getInstance().isLiked(designer.getObjectId()) ? R.drawable.btn_following_2 : R.drawable.btn_follow_2);
            ((TextView) headerView.findViewById(R.id.description)).setText(designer.getFollowerWatches(getContext()));
        }
    }
}
