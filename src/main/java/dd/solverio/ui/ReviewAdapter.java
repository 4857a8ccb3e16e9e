/*
 * Binds the reviews of one watch face to list rows and keeps the surrounding review section in
 * step with loading. A query built in the constructor fetches reviews with their authors.
 * onIntercept reorders each loaded list into threads, and onLoaded then sets the content, empty
 * and loading views, the load-more control and the count text, then fires the optional listener.
 * getCount caps the visible rows at maxItems, and when a cap is set the list view's height is
 * fixed to fit those rows. Each row offers delete to the review's author and reply to a designer,
 * and writing opens a login dialog first when no one is logged in.
 */
package dd.solverio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import dd.solverio.Logger;
import dd.solverio.R;
import dd.solverio.common.AppContextHolder;
import dd.solverio.data.DesignerObject;
import dd.solverio.data.ReviewObject;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.login.LoginManager;
import dd.solverio.ui.fragment.LoginDialogFragment;
import dd.solverio.ui.fragment.WriteReviewReplyFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.a.a.a.d;

/**
 * Acts as its own query-load and intercept listener, so the load cycle calls back into onLoading,
 * onIntercept and onLoaded of this same instance.
 */
public class ReviewAdapter<T extends ParseObject> extends ParseQueryAdapter
        implements ParseQueryAdapter.OnQueryInterceptListener, ParseQueryAdapter.OnQueryLoadListener {

    /**
     * Host fragment; its activity supplies the fragment manager for the login dialog and the
     * writer, and the context for the row menu.
     */
    final Fragment fragment;
    /**
     * Layout holding the content, empty and loading views, the count text, the load-more control
     * and the list view, which onLoaded and the visibility helpers look up by id.
     */
    private final View rootView;
    private Context context;

    boolean initialLoad = true;
    /**
     * Row cap used by getCount; Integer.MAX_VALUE means no cap and also makes onLoaded skip
     * fitListViewHeight.
     */
    public int maxItems = Integer.MAX_VALUE;
    WatchFaceObject watchFace;
    List<ReviewObject> reviews = null;
    private OnLoadedListener loadedListener;
    /**
     * Absolute format used by formatReviewDate for older reviews: abbreviated month, day and
     * four-digit year, in US English whatever the device locale.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);


    public void setOnLoadedListener(OnLoadedListener listener) {
        loadedListener = listener;
    }

    /**
     * maxItem becomes maxItems; pass Integer.MAX_VALUE to show every review and leave the list
     * height alone.
     */
    public ReviewAdapter(final Fragment fragment, View view, final WatchFaceObject watchFace, int maxItem) {
        super(fragment.getActivity(), new ParseQueryAdapter.QueryFactory<ReviewObject>() {
            @Override
            public ParseQuery<ReviewObject> create() {
                ParseQuery<ReviewObject> query = new ParseQuery<>(ReviewObject.class);
                // Loads each review's author pointer along with it; getItemView still calls
                // fetchIfNeeded on the author before reading it.
                query.include("author");
                // Limits results to reviews whose watchface pointer is the watch face passed in.
                query.whereEqualTo("watchface", watchFace);
                return query;
            }
        });

        this.fragment = fragment;
        this.context = AppContextHolder.getContext();
        this.rootView = view;
        this.watchFace = watchFace;
        this.addOnQueryLoadListener(this);
        this.maxItems = maxItem;
        this.setInterceptListener(this);
    }

    /**
     * Example: 12 loaded reviews with maxItems 3 give 3, so only the first three threaded rows are
     * shown and measured.
     */
    public int getCount() {
        int count = super.getCount();
        return count < maxItems ? count : maxItems;
    }

    @Override
    public void onLoading() {
        // Shows the spinner only when no rows are showing yet, so a reload after a delete keeps
        // the current rows visible until new data arrives.
        if (getCount() < 1) {
            showLoading();
        }
    }

    @Override
    public void onLoaded(List objects, Exception e) {
        // On a failed load all three state views are hidden, leaving no rows, no empty message and
        // no spinner.
        if (e != null || objects == null) {
            hideReviewViews();
            return;
        }

        updateContentVisibility();
        View loadmore = rootView.findViewById(R.id.review_load_more);
        if (loadmore != null) {
            // Compares the full loaded size with the cap: with maxItems 3, five reviews show the
            // load-more control and three reviews keep it gone.
            loadmore.setVisibility(objects.size() > maxItems ? View.VISIBLE : View.GONE);
        }
        TextView reviewCountTxtview = (TextView) rootView.findViewById(R.id.reviews_count_txtview);
        if (reviewCountTxtview != null) {
            // Counts every loaded review, not the capped row count.
            reviewCountTxtview.setText(String.format("%d Reviews", objects.size()));
        }
        if (this.maxItems < Integer.MAX_VALUE) {
            // Only a capped list is resized to the measured height of its rows.
            fitListViewHeight((ListView) rootView.findViewById(R.id.review_listview));
        }
        if (loadedListener != null) {
            loadedListener.onReviewLoaded();
        }
    }

    @Override
    public List onIntercept(List loadList) {
        // Hands the loaded reviews back in threaded order, so the rows follow arrangeThreads
        // rather than the query's order.
        return arrangeThreads(loadList);
    }

    /**
     * Orders reviews newest first by last-updated time.
     */
    private class ReviewComparator implements Comparator<ReviewObject> {
        @Override
        public int compare(ReviewObject l, ReviewObject r) {
            return compareTimes(l.getLastUpdated().getTime(), r.getLastUpdated().getTime());
        }
    }

    // Orders the reviews so that each reply directly follows its parent review.
    private List arrangeThreads(List loadList) {
        // Sorts newest first, then walks from the oldest end. Example with root A at t=1, reply R
        // to A at t=2 and root B at t=3: the sort gives B,R,A; A yields [A]; R is inserted after
        // A, giving [A,R]; B goes to the front, giving [B,A,R].
        Collections.sort(loadList, new ReviewComparator());
        List threadList = new ArrayList<>();
        for (int i = loadList.size() - 1; i >= 0; i--) {
            ReviewObject review = (ReviewObject) loadList.get(i);
            int parentIndex = -1;
            if (review.getParent() != null) {
                parentIndex = threadList.indexOf(review.getParent());
            }
            // A newer reply is handled later and inserted at parentIndex+1, ahead of older
            // replies, so replies under a parent run newest first. A reply whose parent is absent
            // from the list, or was updated later than the reply, is placed as a root.
            if (parentIndex > -1) {
                threadList.add(parentIndex + 1, review);
            } else {
                threadList.add(0, review);
            }
        }
        return threadList;
    }

    /**
     * Returns -1 when l is later, which gives descending order; returning a sign avoids narrowing
     * a long difference to int.
     */
    private int compareTimes(long l, long r) {
        if (l > r) {
            return -1;
        } else if (l < r) {
            return 1;
        } else {
            return 0;
        }
    }

    private void updateContentVisibility() {
        // Uses the capped count, so zero rows selects the empty layout; the spinner is hidden
        // either way.
        if (this.getCount() > 0) {
            rootView.findViewById(R.id.review_content_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.review_empty_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.review_content_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.review_empty_layout).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.review_loading).setVisibility(View.GONE);
    }

    private void showLoading() {
        rootView.findViewById(R.id.review_content_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.review_empty_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.review_loading).setVisibility(View.VISIBLE);
    }

    private void hideReviewViews() {
        rootView.findViewById(R.id.review_content_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.review_empty_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.review_loading).setVisibility(View.GONE);
    }

    @Override
    public View getItemView(ParseObject object, View view, ViewGroup parent) {
        if (view == null) {
            // A view passed back by the list is reused, so visibility and padding are set on both
            // branches below.
            view = View.inflate(context, R.layout.item_preview_review, null);
        }

        final ReviewObject review = (ReviewObject) object;
        final ParseUser user = review.getAuthor();
        final ReviewObject parent_review = review.getParent();
        if (user != null) {
            try {
                user.fetchIfNeeded();
            } catch (ParseException e) {
            }
        }
        int paddingLeft;
        TextView content = (TextView) view.findViewById(R.id.item_review_content);
        // Replies get the reply marker, no avatar and the review_replay_left_padding indent on the
        // content; root reviews get the avatar and review_replay_padding.
        if (parent_review != null) {
            paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.review_replay_left_padding);
            view.findViewById(R.id.item_review_reply).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_review_author_image).setVisibility(View.GONE);
        } else {
            paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.review_replay_padding);
            view.findViewById(R.id.item_review_reply).setVisibility(View.GONE);
            view.findViewById(R.id.item_review_author_image).setVisibility(View.VISIBLE);
        }
        content.setPadding(paddingLeft, content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom());

        ImageView userImage = (ImageView) view.findViewById(R.id.item_review_author_image);
        TextView userName = (TextView) view.findViewById(R.id.item_review_author_name);
        // Resets the image to the loading drawable first, so a reused row does not keep another
        // author's avatar while the new one loads.
        userImage.setImageResource(R.drawable.designer_loading);
        if (user != null) {
            String profile = null;
            String username = null;
            // A user linked to a designer shows the designer's name and avatar, read after a
            // local-datastore fetch; otherwise the user's own "profile" field and
            // Logger.getUserName are used.
            DesignerObject designer = (DesignerObject) user.getParseObject("designer");
            if (designer != null) {
                try { designer.fetchFromLocalDatastore(); }
                catch (ParseException e) { }
                profile = designer.getAvatarUrl();
                username = designer.getName();
            } else {
                profile = user.getString("profile");
                username = Logger.getUserName(user);
            }
            // Avatars load only into a visible image, which means only for root reviews.
            if (d.b(profile) && userImage.getVisibility() == View.VISIBLE) {
                Picasso.with(context).load(profile).noPlaceholder().into(userImage);
            }
            // When d.b rejects the name, the row shows "Anonymous".
            if (!d.b(username)) {
                username = "Anonymous";
            }
            userName.setText(username);
        }
        TextView date = (TextView) view.findViewById(R.id.item_review_date);
        date.setText(formatReviewDate(review.getLastUpdated()));

        content = (TextView) view.findViewById(R.id.item_review_content);
        content.setText(review.getContent());

        ParseUser me = ParseUser.getCurrentUser();
        // isAuthor allows delete and Logger.isDesigner on the current user allows reply; with
        // neither, the more button is hidden.
        final boolean isAuthor = isAuthor(user);
        final boolean isDesigner = Logger.isDesigner(me);

        if (isAuthor || isDesigner) {
            view.findViewById(R.id.item_review_more).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_review_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] items;
                    if (isAuthor && isDesigner) {
                        // This item order must match the index check in the click handler: when
                        // both roles apply, index 0 deletes and index 1 replies; a single-item
                        // list runs the one action the role allows.
                        items = new String[]{"Delete", "Reply"};
                    } else {
                        items = new String[]{isAuthor ? "Delete" : "Reply"};
                    }
                    // Wraps the activity in AppTheme so the menu uses the app's dialog style.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getActivity(), R.style.AppTheme));
                    dialog.setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (isAuthor && isDesigner) {
                                        if (i == 0) {
                                            deleteReview(review);
                                        } else {
                                            // Passing the review opens the writer as a reply to
                                            // it.
                                            openReviewWriter(review);
                                        }
                                    } else if (isAuthor) {
                                        deleteReview(review);
                                    } else {
                                        openReviewWriter(review);
                                    }
                                }
                            }
                    ).setCancelable(true).setCancelable(true).show();
                }
            });
        } else {
            view.findViewById(R.id.item_review_more).setVisibility(View.GONE);
        }
        return view;
    }

    private boolean isAuthor(ParseUser user) {
        ParseUser me = ParseUser.getCurrentUser();
        // False when either user is missing; otherwise the two object ids are compared with d.a.
        return !(me == null || user == null) && d.a(me.getObjectId(), user.getObjectId());
    }

    final void deleteReview(ReviewObject review) {
        // Runs in the background; the callback shows a toast on both success and failure.
        review.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(AppContextHolder.getContext(), "Your review could not be deleted.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AppContextHolder.getContext(), "Your review has been deleted.", Toast.LENGTH_SHORT).show();
                    // Reloads the whole list after a delete. A failure shows a message, and the
                    // row stays.
                    loadObjects();
                }
            }
        });
    }

    /**
     * Opens the writer with no parent review, for a new top-level review.
     */
    public void openNewReviewWriter() {
        openReviewWriter(null);
    }

    public void openReviewWriter(ReviewObject reply) {
        // A logged-out user gets the login dialog with reason code 0 instead of the writer, and
        // must open the writer again after logging in.
        if (!LoginManager.getInstance().isLoggedIn()) {
            DialogFragment loginFrag = new LoginDialogFragment();
            Bundle b = new Bundle();
            b.putInt("LoginForWhy", 0);
            loginFrag.setArguments(b);
            loginFrag.show(fragment.getActivity().getSupportFragmentManager(), "LoginPopup");
        } else {
            Fragment review_writer = new WriteReviewReplyFragment();
            Bundle args = new Bundle();
            // The writer receives object ids, not objects: the watch face id always, and the
            // parent review id only for a reply.
            args.putString("KeyCurrentWatch", watchFace.getObjectId());
            if (reply != null) {
                args.putString("KeyReviewWriteReply", reply.getObjectId());
            }
            review_writer.setArguments(args);
            FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, review_writer, "WriteReviewReply");
            transaction.addToBackStack(null);
            // Commits even if the activity state is already saved, accepting that the transaction
            // may be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Called at the end of each successful load, after visibility, the count text and any height
     * fitting are done.
     */
    public static interface OnLoadedListener {
        public void onReviewLoaded();
    }

    /**
     * Measures each capped row by building a fresh view through getItemView with no view to reuse,
     * so avatar loads and author fetches run again for every row.
     */
    public void fitListViewHeight(ListView listView) {
        int listViewDividerHeight = listView.getDividerHeight();
        int scNewWidth = Logger.getScreenWidth();
        int scNewWidthSpec = View.MeasureSpec.makeMeasureSpec(scNewWidth, View.MeasureSpec.AT_MOST);
        int hSum = 0;
        for (int i = 0; i < getCount(); i++) {
            ParseObject review = getItem(i);
            ViewGroup itemView = (ViewGroup) getItemView(review, null, listView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(scNewWidthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A height spec of 0 is UNSPECIFIED, which lets each row report its full wrapped
            // height.
            itemView.measure(scNewWidthSpec, 0);
            int h = itemView.getMeasuredHeight();
            hSum += h;
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Adds one divider between each pair of rows; example: three 100 px rows with 2 px
        // dividers give 300 + 4 - 1 = 303.
        layoutParams.height = hSum + (listViewDividerHeight * (getCount() - 1)) - 1;
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }

    public static String formatReviewDate(Date nfcInputDate) {
        String formattedDate = "";
        Calendar todayCal = Calendar.getInstance();
        long now = todayCal.getTimeInMillis();
        // Age in milliseconds up to now. Under a minute gives "Just now", under an hour whole
        // minutes and under a day whole hours, each truncated: 90 minutes gives "1 hour ago".
        long ngapi = now-nfcInputDate.getTime();
        final int ONEMINUTE = 60*1000;
        final int ONEHOUR = ONEMINUTE*60;
        final int ONEDAY = ONEHOUR*24;
        final int ONEWEEK = ONEDAY*7;

        if (ngapi < ONEMINUTE) {
            formattedDate = "Just now";
        } else if ( ngapi < ONEHOUR) {
            formattedDate = String.format("%d %s", ngapi/(ONEMINUTE), "minute ago");
        } else if ( ngapi < ONEDAY) {
            formattedDate = String.format("%d %s", ngapi/(ONEHOUR), "hour ago");
        } else {
            // Past a day, the gap is measured from today's midnight so it counts calendar days.
            // Example: a review from two days ago at 09:00, seen today at 10:00, gives 39 hours;
            // 39/24 = 1, plus 1 gives "2 days ago".
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            long gapi = todayCal.getTimeInMillis() - nfcInputDate.getTime();

            if (gapi < ONEWEEK) {
                formattedDate = String.format("%d %s", gapi/ONEDAY + 1, "days ago");
            } else {
                // A gap of a week or more from midnight switches to the absolute date.
                formattedDate = dateFormat.format(nfcInputDate);
            }
        }
        return formattedDate;
    }
}
