/*
 * Shows one designer's page: a header with the designer's icon, name, follower text, collapsible
 * description and watch count, above a grid of that designer's watch faces, both read from the
 * Parse local datastore. onCreate builds placeholder objects from the argument ids, onCreateView
 * inflates the page and header, and onActivityCreated resolves the designer name, starts the
 * header query, attaches the header and creates the adapter, whose constructor starts the faces
 * query at once. Each query fills shared fields (currentDesigner, list) in a background callback
 * and then refreshes views. Scrolling fades in an action bar title, tapping a face opens
 * PreviewActivity, and the follow button goes through LikeManager.
 */
package dd.solverio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.LikeManager;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.data.DesignerObject;
import dd.solverio.data.WatchFaceObj;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.ui.activity.PreviewActivity;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DesignerPageFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Faces shown in the grid; null until the first faces query succeeds (getCount reports 0
     * meanwhile) and replaced whole by each later result.
     */
    private List<ParseObject> list;
    private FaceGridAdapter adapter;
    /**
     * Designer name that filters both queries; it is set in updateDesignerInfo before the adapter
     * exists, so the adapter's first query already sees it.
     */
    private String designer;
    private GridViewWithHeaderAndFooter grid;
    private View view;
    /**
     * Starts as a placeholder built from the "KeyCurrentWatch" id; its "artist" field is the
     * fallback designer name.
     */
    private ParseObject currentWatchFace;
    private int width;
    private TextView actionbar;
    /**
     * Starts as a placeholder from the "KeyCurrentDesigner" id and is replaced by the object the
     * header query finds.
     */
    private ParseObject currentDesigner;
    /**
     * Header view; every header lookup goes through it, and it is attached to the grid in
     * onActivityCreated.
     */
    private View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle; without one getArguments() returns null and this line
        // throws.
        currentWatchFace = WatchFaceObject.createWithoutData(WatchFaceObject.class, getArguments().getString("KeyCurrentWatch"));
        currentDesigner = ParseObject.createWithoutData(DesignerObject.class, getArguments().getString("KeyCurrentDesigner"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_designer_page, null);
        view.findViewById(R.id.action_home).setOnClickListener(this);
        actionbar = (TextView) view.findViewById(R.id.actionbar_bg);
        // The action bar starts fully transparent; only onScroll raises its alpha.
        actionbar.setAlpha(0);
        // Inflated separately because it is added as the grid's header later, in
        // onActivityCreated.
        mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.header_designer_page, null);
        mContentView.findViewById(R.id.btn_follow).setOnClickListener(this);
        mContentView.findViewById(R.id.designer_icon).setOnClickListener(this);
        mContentView.findViewById(R.id.read_more).setOnClickListener(this);


        // The height of this header child sets the range over which the action bar fades in.
        final View top = mContentView.findViewById(R.id.top);
        grid = (GridViewWithHeaderAndFooter) view
                .findViewById(R.id.grid);
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only while the header (untagged) is the first visible child: fade the action bar in as it scrolls away
                if (view == null || view.getChildAt(0) == null || view.getChildAt(0).getTag() != null) {
                    return;
                }
                // With top 200 px high (half = 100, integer division): a child top of -50 gives
                // -(-100+100)/100 = 0, and -100 gives -(-200+100)/100 = 1, so the bar stays hidden
                // for the first quarter of the scroll and is fully shown at half.
                actionbar.setAlpha(-(view.getChildAt(0).getTop() * 2 + top.getHeight() / 2) / (float) (top.getHeight() / 2));
                Cons.log("alapa " + (-(int) (255f * view.getChildAt(0).getTop() / (float) mContentView.getHeight())));
            }
        });

        return view;
    }


    public void onDetach() {
        super.onDetach();
        // Asks LikeManager to flush once the fragment leaves its activity.
        LikeManager.getInstance().flush();
    }


    private void updateDesignerInfo() {
        // An intent extra "designer" wins; only if it is absent does the current watch face's
        // artist supply the name.
        designer = getActivity().getIntent().getStringExtra("designer");
        if (designer == null) {
            designer = currentWatchFace.getString("artist");
        }
        Stats.viewDesignerPage(designer, getActivity());
        ParseQuery query = ParseQuery.getQuery("Designer");
        // Only locally stored designers can match; when none does, the callback gets a non-null
        // exception and the header keeps its layout defaults.
        query.fromLocalDatastore();
        query.whereEqualTo("title", designer);
        query.getFirstInBackground(new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    currentDesigner = parseObject;
                    // currentDesigner is replaced before updateLikeButton runs, so the button
                    // reflects the fetched designer rather than the placeholder.
                    updateLikeButton();
                    String titleText = parseObject.getString("title");
                    ((TextView) mContentView.findViewById(R.id.title)).setText(titleText);
                    Cons.getImage(getActivity(), WatchFaceObj.getIconUrl(parseObject), (ImageView) mContentView.findViewById(R.id.designer_icon));
                    actionbar.setText(titleText);
                    ((TextView) mContentView.findViewById(R.id.description)).setText(WatchFaceObj.getFollowerWatches(parseObject));
                    String desc = WatchFaceObj.getDescription(parseObject);
                    // A missing description becomes empty text, and newlines become spaces so the
                    // text flows as one paragraph.
                    if (desc == null)
                        desc = "";
                    else
                        desc = desc.replace("\n", " ");
                    ((TextView) mContentView.findViewById(R.id.description_detail)).setText(desc.replace("\n", " "));
                    // Line count is only known after layout; collapse long descriptions behind "read more"
                    ((TextView) mContentView.findViewById(R.id.description_detail)).post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after layout, when the line count is known: 5 or more lines
                            // collapse to 2 with "read more" shown, while 4 or fewer stay whole.
                            if (((TextView) mContentView.findViewById(R.id.description_detail)).getLineCount() > 4) {
                                ((TextView) mContentView.findViewById(R.id.description_detail)).setMaxLines(2);
                                mContentView.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
                                // Replaces the fragment-wide listener set on read_more in
                                // onCreateView.
                                mContentView.findViewById(R.id.read_more).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((TextView) mContentView.findViewById(R.id.description_detail)).setMaxLines(10);
                                        v.setVisibility(View.GONE);
                                        // This adapter's notifyDataSetChanged reruns the faces
                                        // query, and the grid redraws when that query returns.
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                mContentView.findViewById(R.id.read_more).setVisibility(View.GONE);
                            }
                        }
                    });
                    ((TextView) mContentView.findViewById(R.id.watchCount)).setText(WatchFaceObj.getWatches(parseObject));
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        // Must come before the adapter is built, since its constructor queries by designer at
        // once.
        updateDesignerInfo();
        // Screen width in pixels, read through the older Display.getWidth call.
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        grid.addHeaderView(mContentView);
        adapter = new FaceGridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        Cons.log("current designer " + designer);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only face cells carry a ViewHolder tag, so taps on the untagged header cells end here.
        if (getActivity() == null || view.getTag() == null)
            return;
        // The header fills a whole row of cells, so with 1 header and 3 columns position 5 maps to
        // list item 2.
        ParseObject obj = adapter.getItem(position - grid.getHeaderViewCount()
                * grid.getNumColumns());
        Cons.log("desing " + obj);
        currentWatchFace = obj;
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        intent.putExtra("from", "designerPage");
        // These extras tell PreviewActivity where it was opened from.
        intent.putExtra("deadend", true);
        intent.putExtra("KeyCurrentWatch", obj.getObjectId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_home:
                getActivity().onBackPressed();
                break;
            case R.id.btn_follow:
                // The button is redrawn right after like() instead of waiting for a
                // LikeUpdateEvent.
                if (currentDesigner != null) {
                    LikeManager.getInstance().like(currentDesigner);
                    updateLikeButton();
                }
        }
    }

    /**
     * Redraws the follow button whenever a LikeUpdateEvent reaches this subscriber.
     */
    @Subscribe
    public void updateLikeEvent(LikeManager.LikeUpdateEvent e) {
        updateLikeButton();
    }

    private void updateLikeButton() {
        // Picks the following or follow image from LikeManager's state and rewrites the follower
        // text from the same designer object.
        if (currentDesigner != null) {
            ((ImageView) mContentView.findViewById((R.id.btn_follow))).setImageResource(LikeManager.getInstance().isLiked(currentDesigner) ? R.drawable.btn_following_2 : R.drawable.btn_follow_2);
            ((TextView) mContentView.findViewById(R.id.description)).setText(WatchFaceObj.getFollowerWatches(currentDesigner));
        }
    }

    /**
     * Its rows live in the fragment's list field; its overridden notifyDataSetChanged reloads from
     * the datastore, and the real refresh happens in the query callback.
     */
    class FaceGridAdapter extends BaseAdapter {

        public FaceGridAdapter() {
            // Starts the first load at once; field initializers such as isRound have already run
            // at this point.
            notifyDataSetChanged();
        }

        /**
         * Shape that newly built cells use; getView rebuilds any recycled cell whose holder has
         * the other shape.
         */
        private boolean isRound = Pref.isRound();

        // Reloads the designer's watch faces from the local datastore before refreshing the grid
        public void notifyDataSetChanged() {
            Cons.log("FaceGridAdapter 1 " + designer);
            ParseQuery<ParseObject> query = ParseQuery.getQuery("WatchFace");
            query.fromLocalDatastore();
            // Faces tagged "test" are left out only when Pref.getDesigner() is empty.
            if (TextUtils.isEmpty(Pref.getDesigner())) {
                query.whereNotContainedIn("tags", Arrays.asList("test"));
            }
            // Keeps only faces dated now or earlier that have both preview images and a watchface
            // file.
            query.whereLessThanOrEqualTo("date", new Date());
            query.whereEqualTo("artist", designer);
            query.whereExists("preview_round");
            query.whereExists("preview_square");
            query.whereExists("watchface");
            query.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(List<ParseObject> parseObjects, ParseException e) {
                    Cons.log("FaceGridAdapter 2");
                    if (e == null) {
                        list = parseObjects;
                        // Calls BaseAdapter's version directly; calling the override would start
                        // another query each time and never stop.
                        FaceGridAdapter.super.notifyDataSetChanged();
                        Cons.log("FaceGridAdapter 3 " + list.size());
                    } else {
                        // On failure the previous list stays in place.
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public ParseObject getItem(int position) {
            // Has no bounds check; callers must pass 0 to getCount() - 1.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null
                    || ((ViewHolder) convertView.getTag()).isRound() != isRound) {
                convertView = View.inflate(getActivity(),
                        R.layout.item_home_sub_watch_large, null);
                convertView.setTag(new ViewHolder(convertView, isRound));
            }
            ((ViewHolder) convertView.getTag())
                    .setup((WatchFaceObject) getItem(position));
            return convertView;
        }

        public void checkShape() {
            // Reloads only when the stored shape preference differs from the one in use.
            if (isRound != Pref.isRound()) {
                isRound = Pref.isRound();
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
            /**
             * Fixed per holder; it picks which of the two preview ImageViews this cell uses.
             */
            private final boolean isRound;

            public boolean isRound() {
                return isRound;
            }

            public ViewHolder(View convertView, boolean isRound) {
                this.isRound = isRound;
                frameLayout = (FrameLayout) convertView
                        .findViewById(R.id.item_home_watch_frame);
                preview = (ImageView) convertView.findViewById(isRound ? R.id.item_home_watch_round : R.id.item_home_watch_square);
                preview.setVisibility(View.VISIBLE);
                // The unused shape's preview is hidden so only one image shows.
                convertView.findViewById(isRound ? R.id.item_home_watch_square : R.id.item_home_watch_round).setVisibility(View.GONE);
                title = (TextView) convertView
                        .findViewById(R.id.item_home_watch_name);
                description = (TextView) convertView
                        .findViewById(R.id.item_home_watch_author);
                price = (TextView) convertView
                        .findViewById(R.id.item_home_watch_pay);
                redDot = convertView.findViewById(R.id.item_home_red_dot);
                View rippleView = convertView.findViewById(R.id.ripple);
                // The ripple wrapper is optional in the layout, so it is configured only when
                // present.
                if (rippleView != null)
                    ((MaterialRippleLayout) rippleView).setRippleInAdapter(true);
            }

            public void setup(WatchFaceObject obj) {
                // The frame overlay matches the holder's shape.
                frameLayout.setForeground(getResources().getDrawable(
                        isRound ? R.drawable.watch_medium
                                : R.drawable.watch_medium_sq));
                // The loading image is set first so a recycled cell never shows its old face, and
                // noPlaceholder below keeps it visible until Picasso finishes.
                preview.setImageResource(R.drawable.face_loading_medium);
                title.setText(obj.getTitle());
                description.setText("by " + obj.getDesginerName()
                        + obj.getLikeText());
                ParseFile imageFile = obj.getPreviewFile(isRound());
                if (imageFile != null) {
                    if (isRound) {
                        Picasso.with(getActivity()).load(imageFile.getUrl()).noPlaceholder().into(preview);
                    } else {
                        Picasso.with(getActivity()).load(imageFile.getUrl()).noPlaceholder().into(preview);
                    }
                }

                String priceString = Cons.getPriceTag(getActivity(), obj);
                // A null price tag hides the price view; otherwise it is shown with the text.
                if (priceString == null) {
                    price.setVisibility(View.GONE);
                } else {
                    price.setVisibility(View.VISIBLE);
                    price.setText(priceString);
                }

                // The red dot shows only for faces that report isNew().
                redDot.setVisibility(obj.isNew() ? View.VISIBLE : View.GONE);
            }

        }
    }
}
