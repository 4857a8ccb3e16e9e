/*
 * Shows the reviews of one watchface in a list, leaving most of the loading to the
 * RealmListAdapter base class. The constructor gives that base class a server call, a Realm query
 * for the watchface's reviews ordered by updatedAt, and an interceptor that regroups the results
 * into threads, then starts loadData. When data arrives, onDataLoaded switches the content, empty
 * and loading views found under rootView, updates the count and load-more controls, and can size
 * the list to its rows. Rows mark replies and fill in each author from a designer record or the
 * review's own profile. The review's author, or any user in designer mode, gets a menu to edit,
 * delete or reply.
 */
package dd.solverio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import dd.solverio.AppSettings;
import dd.solverio.R;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.login.LoginManager;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.realm.callback.RealmDataListener;
import dd.solverio.realm.callback.RealmQueryConfig;
import dd.solverio.realm.callback.ResultInterceptor;
import dd.solverio.store.ApiStore;
import dd.solverio.ui.fragment.BaseFragment;
import dd.solverio.ui.fragment.LoginPopupFragment;
import dd.solverio.ui.fragment.WriteReviewFragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class ReviewRealmAdapter extends RealmListAdapter<ReviewRealmObject> implements RealmDataListener {

    /**
     * Used by formatRelativeTime for times a week or more back: abbreviated month, day and
     * four-digit year in US English. One static instance is shared by every adapter.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy", Locale.US);

    /**
     * Orders reviews newest first by updatedAt.
     */
    private static class ReviewComparator implements Comparator<ReviewRealmObject> {
        @Override
        public int compare(final ReviewRealmObject r1, final ReviewRealmObject r2) {
            return compareTimes(r1.getUpdatedAt().getTime(), r2.getUpdatedAt().getTime());
        }
    }

    /**
     * Called after a successful load, once the views and counts have been updated.
     */
    public static interface OnLoadedListener {
        void onReviewLoaded();
    }

    private OnLoadedListener loadedListener;
    private final BaseFragment fragment;
    private final String watchfaceObjectId;
    private final View rootView;
    /**
     * Cap on the rows shown. The default means no cap, and the constructor always replaces it with
     * its argument.
     */
    public int maxCount = Integer.MAX_VALUE;
    private Context context;

    /**
     * The base class receives the activity, the fragment, the server call and the query config.
     * The listener and field setup follow, and loadData runs last so that anything it triggers
     * sees rootView and maxCount already set.
     */
    public ReviewRealmAdapter(final BaseFragment fragment, final View rootView, final String watchfaceObjectId, final int maxCount) {

        super(fragment.getActivity(), fragment, fetchReviews(watchfaceObjectId), //
                new RealmQueryConfig() {
                    @Override
                    public Realm loadRealm() {
                        return fragment.getRealm();
                    }

                    @Override
                    public RealmQuery createRealmQuery(final Realm realm) {
                        // Matches reviews whose watchface field holds this id; the two methods
                        // below order them oldest updatedAt first, before the interceptor reorders
                        // them.
                        return realm.where(ReviewRealmObject.class).equalTo("watchface", watchfaceObjectId);
                    }

                    @Override
                    public String createOrderedFieldName() {
                        return "updatedAt";
                    }

                    @Override
                    public Sort createSort() {
                        return Sort.ASCENDING;
                    }
                }, //
                null, //
                new ResultInterceptor() {
                    @Override
                    public List onIntercept(final List result) {
                        // Every query result passes through sortThreaded, so rows appear in thread
                        // order rather than query order.
                        return sortThreaded(result);
                    }
                });

        setRealmDataListener(this);
        this.watchfaceObjectId = watchfaceObjectId;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.rootView = rootView;
        this.maxCount = maxCount;
        loadData();
    }

    /**
     * Static because it is evaluated inside the super call, where Java allows no instance method
     * calls yet.
     */
    private static Call<List<ReviewRealmObject>> fetchReviews(final String watchfaceObjectId) {
        return ApiStore.getInstance().getReviews(watchfaceObjectId);
    }

    public void setOnLoadedListener(final OnLoadedListener l) {
        this.loadedListener = l;
    }

    /**
     * Caps the base count; for example, 12 loaded reviews with maxCount 3 give 3 rows. The sizing
     * and emptiness checks here all go through this capped value.
     */
    @Override
    public int getCount() {
        return Math.min(super.getCount(), maxCount);
    }

    @Override
    public void showLoadingIfEmpty() {
        // Shows the spinner only when there is nothing to show, so a reload keeps the existing
        // rows visible.
        if (getCount() < 1) {
            showLoading();
        }
    }

    @Override
    public void onDataLoaded(final List res, final Exception e) {
        // A failed or null result hides all three state views, leaving no rows, no empty message
        // and no spinner.
        if (e != null || res == null) {
            hideAll();
        } else {
            updateContentVisibility();

            // Compares the full result size, not the capped count, so the load-more view appears
            // when rows are cut off; this method only ever shows it, never hides it.
            if (res.size() > maxCount) {
                final View loadMoreView = rootView.findViewById(R.id.review_load_more);
                if (loadMoreView != null) {
                    loadMoreView.setVisibility(View.VISIBLE);
                }
            }

            final TextView countView = (TextView) rootView.findViewById(R.id.reviews_count_txtview);
            if (countView != null) {
                // Shows the total number of results, including those past the cap.
                countView.setText(String.format("%d Reviews", res.size()));
            }

            // Only a capped list has its height fixed to its rows here.
            if (maxCount < Integer.MAX_VALUE) {
                final ListView listView = (ListView) rootView.findViewById(R.id.review_listview);
                setListHeightToContent(listView);
            }

            if (loadedListener != null) {
                loadedListener.onReviewLoaded();
            }
        }
    }

    /**
     * Regroups reviews into threads. After a newest-first sort, it walks from oldest to newest: a
     * review whose parent is already placed goes right after that parent, and anything else goes
     * to the front. Example: top-level A at time 1, reply B to A at time 2 and top-level C at time
     * 3 sort to C, B, A, and the walk builds [A], then [A, B], then [C, A, B]. Replies thus follow
     * their parent newest first, and a reply whose parent is newer or absent is treated as
     * top-level. The passed list is sorted in place.
     */
    private static List sortThreaded(final List res) {
        // Sort by updated time.
        Collections.sort(res, new ReviewComparator());
        int index;
        int i;

        // Place each reply right after its parent review.
        final ArrayList<ReviewRealmObject> sortedList = new ArrayList<ReviewRealmObject>();
        for (i = res.size() - 1; i >= 0; i--) {
            final ReviewRealmObject r = (ReviewRealmObject) res.get(i);
            index = -1;
            if (r.getParent() != null) {
                index = indexOfObjectId(sortedList, r.getParent());
            }
            if (index > -1) {
                sortedList.add(index + 1, r);
            } else {
                sortedList.add(0, r);
            }
        }

        return sortedList;
    }

    /**
     * Linear search by objectId that returns the first match or -1; with a null id it looks for a
     * null element instead.
     */
    private static int indexOfObjectId(final List<ReviewRealmObject> iterable, final String result) {
        final Object[] array = iterable.toArray();
        final int count = iterable.size();
        int index = 0;
        if (null != result) {
            while (index < count) {
                if (result.equals(((ReviewRealmObject) array[index]).getObjectId())) {
                    return index;
                }
                index++;
            }
        } else {
            while (index < count) {
                if (null == array[index]) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Reversed comparison, so the larger time sorts first; for example, compareTimes(2000, 1000)
     * is -1.
     */
    private static int compareTimes(final long lhs, final long rhs) {
        return lhs > rhs ? -1 : (lhs < rhs ? 1 : 0);
    }

    /**
     * Judged on the capped count; the spinner is hidden either way.
     */
    private void updateContentVisibility() {
        if (getCount() > 0) {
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

    /**
     * Used after a failed or null load.
     */
    private void hideAll() {
        rootView.findViewById(R.id.review_content_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.review_empty_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.review_loading).setVisibility(View.GONE);
    }

    @Override
    public View getView(final ReviewRealmObject item, final View rowView, final ViewGroup parent, final int position) {

        final View itemView;

        // reuse views
        if (rowView == null) {
            itemView = View.inflate(context, R.layout.item_preview_review, null);

        } else {
            itemView = rowView;
        }

        // set item content in view

        final String parentObjectId = item.getParent();

        final TextView contentView = (TextView) itemView.findViewById(R.id.item_review_content);
        int padding;
        // A non-empty parent id marks a reply: its author image is hidden and its text gets the
        // reply left padding, with the other three sides kept.
        if (StringUtils.isNotEmpty(parentObjectId)) {
            itemView.findViewById(R.id.item_review_reply).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.item_review_author_image).setVisibility(View.GONE);
            padding = context.getResources().getDimensionPixelSize(R.dimen.review_replay_left_padding);
        } else {
            padding = context.getResources().getDimensionPixelSize(R.dimen.review_replay_padding);
            itemView.findViewById(R.id.item_review_reply).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_review_author_image).setVisibility(View.VISIBLE);
        }
        contentView.setPadding(padding, contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom());

        final ImageView authorImageView = (ImageView) itemView.findViewById(R.id.item_review_author_image);
        final TextView authorTextView = (TextView) itemView.findViewById(R.id.item_review_author_name);

        // The image is reset first so that a recycled row never shows the previous author while a
        // lookup runs.
        authorImageView.setImageResource(R.drawable.designer_loading);
        final String designerObjectId = item.getAuthorDesigner();
        // The tag records which designer this row last asked for. The async callback compares
        // against it and drops results for a row that has since been rebound to another review,
        // including rows rebound to a review without a designer.
        authorTextView.setTag(designerObjectId);
        if (StringUtils.isNotEmpty(designerObjectId)) {
            fragment.findByObjectIdAsync(DesignerRealmObject.class, designerObjectId, new BaseFragment.Callback<DesignerRealmObject>() {
                @Override
                public void done(final DesignerRealmObject data) {
                    if (!designerObjectId.equals(authorTextView.getTag())) {
                        return;
                    }
                    final String logoUrl = data.getIcon();
                    final String name = data.getTitle();
                    // Only a visible author image is loaded, so reply rows never fetch one.
                    if (StringUtils.isNotEmpty(logoUrl) && authorImageView.getVisibility() == View.VISIBLE) {
                        Picasso.with(context) //
                                .load(logoUrl) //
                                .noPlaceholder() //
                                .into(authorImageView);
                    }
                    // Falls back to Anonymous when the designer has no title.
                    authorTextView.setText(!StringUtils.isNotEmpty(name) ? "Anonymous" : name);
                }
            });
        } else {
            // Without a designer, the author comes from the profile fields stored on the review
            // itself.
            final String logoUrl = item.getAuthorProfileImage();
            final String name = item.getAuthorProfileName();

            if (StringUtils.isNotEmpty(logoUrl) && authorImageView.getVisibility() == View.VISIBLE) {
                Picasso.with(context) //
                        .load(logoUrl) //
                        .noPlaceholder() //
                        .into(authorImageView);
            }

            authorTextView.setText(StringUtils.isNotEmpty(name) ? name : "Anonymous");
        }

        final TextView dateView = (TextView) itemView.findViewById(R.id.item_review_date);
        // The relative text is computed once at bind time and does not update while the row stays
        // on screen.
        dateView.setText(formatRelativeTime(item.getUpdatedAt()));

        final TextView reviewView = (TextView) itemView.findViewById(R.id.item_review_content);
        reviewView.setText(item.getContent());
        // Turns web addresses and email addresses in the text into tappable links.
        Linkify.addLinks(reviewView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

        final boolean isOwnReview = isCurrentUserReview(item.getNeoId());
        final boolean isDesigner = AppSettings.isDesignerMode();
        // The options button appears on the user's own reviews and, in designer mode, on every
        // review.
        if (isOwnReview || isDesigner) {
            itemView.findViewById(R.id.item_review_more).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.item_review_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    final String[] reviewEditOption;
                    // Item indexes must match the handler below: 0 is edit, 1 is delete and 2 is
                    // reply, which is offered only in designer mode.
                    if (isDesigner) {
                        reviewEditOption = new String[] { "Edit a review", "Delete", "Reply" };
                    } else {
                        reviewEditOption = new String[] { "Edit a review", "Delete" };
                    }

                    new AlertDialog.Builder(new ContextThemeWrapper(fragment.getActivity(), AppSettings.getDialogTheme())) //
                            .setItems(reviewEditOption, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (which == 0) {
                                        openEditReview(item);
                                    } else if (which == 1) {
                                        deleteReview(fragment.getRealm(), item);
                                    } else if (which == 2) {
                                        openWriteReply(item);
                                    }
                                }
                            }) //
                            .setCancelable(true).setCancelable(true).show();

                }
            });
        } else {
            itemView.findViewById(R.id.item_review_more).setVisibility(View.GONE);
        }

        return itemView;
    }

    /**
     * True only when both ids are non-empty and equal, so a logged-out user never matches a review
     * that lacks an id.
     */
    private boolean isCurrentUserReview(final String neoId) {
        final String userObjectId = LoginManager.getInstance().getUserObjectId();
        return StringUtils.isNotEmpty(userObjectId) && StringUtils.isNotEmpty(neoId) ? StringUtils.equals(userObjectId, neoId) : false;
    }

    /**
     * Deletes on the server first. The local copy is removed and the list reloaded only after the
     * server reports success; on failure the row stays and a toast appears.
     */
    private void deleteReview(final Realm realm, final ReviewRealmObject item) {

        final String reviewObjectId = item.getObjectId();

        ApiStore.getInstance().deleteReview(reviewObjectId, new ApiStore.ApiCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                // Looks the review up again by objectId in the realm captured at click time,
                // rather than using the bound item.
                final ReviewRealmObject review = RealmQuery.createQuery(realm, ReviewRealmObject.class).equalTo("objectId", reviewObjectId).findFirst();

                // Realm only allows writes inside a transaction.
                realm.beginTransaction();
                review.deleteFromRealm();
                realm.commitTransaction();

                Toast.makeText(AppContextHolder.getContext(), "Your review has been deleted.", Toast.LENGTH_SHORT).show();

                loadData();
            }

            @Override
            public void onFailed(final Throwable error) {
                WmLogger.e(WmLogger.TAG.API, error);
                Toast.makeText(AppContextHolder.getContext(), "Your review failed deleted.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void reload() {
        loadData();
    }

    /**
     * Opens the editor on top of the current screen with the review's watchface, text and id; if
     * the review has no objectId, the editor gets an empty bundle.
     */
    public void openEditReview(final ReviewRealmObject item) {
        final String reviewObjectId = item.getObjectId();

        final Bundle args = new Bundle();

        if (reviewObjectId != null) {
            args.putString("KeyCurrentWatch", item.getWatchface());
            args.putString(WriteReviewFragment.REVIEW_CONTENT, item.getContent());
            args.putString("KeyReviewEditObjectId", item.getObjectId());
        }

        final Fragment fragment = new WriteReviewFragment();
        fragment.setArguments(args);
        final FragmentTransaction transaction = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment, "WriteReviewEdit");
        // Placed on the back stack, so Back removes the editor and returns to this list.
        transaction.addToBackStack(null);
        // Allows the commit after the activity has saved its state, at the cost of the transaction
        // being lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    public void openWriteReply(final ReviewRealmObject review) {
        final boolean isLogin = LoginManager.getInstance().isLoggedIn();
        // Logged-out users get the login popup with reason code 0 instead, and no editor opens.
        if (!isLogin) {
            final DialogFragment popup = new LoginPopupFragment();
            final Bundle popupArgs = new Bundle();
            final int requireFor = 0;
            popupArgs.putInt("LoginForWhy", requireFor);
            popup.setArguments(popupArgs);
            popup.show(this.fragment.getActivity().getSupportFragmentManager(), "LoginPopup");
        } else {

            // The watch id comes from the host fragment's arguments, which must be non-null for
            // this to run.
            final Bundle watchBundle = this.fragment.getArguments();
            final String watchId = watchBundle.getString("KeyCurrentWatch");

            final Bundle args = new Bundle();
            args.putString("KeyCurrentWatch", watchId);
            // A null review opens the editor without a reply target.
            if (review != null) {
                args.putString("KeyReviewWriteReply", review.getObjectId());

            }

            final Fragment fragment = new WriteReviewFragment();
            fragment.setArguments(args);
            final FragmentTransaction transaction = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment, "WriteReviewReply");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Measures every shown row fresh, up to the screen width and with an unconstrained height (a
     * spec of 0 is UNSPECIFIED). It then sets the list height to the sum of the rows plus the
     * dividers between them, minus one pixel. Example: rows of 100, 120 and 80 px with a 2 px
     * divider give 300 + (2 × 2 − 1) = 303. Building each row through getView also starts its
     * author lookup.
     */
    public void setListHeightToContent(final ListView listView) {

        final int defWidth = AppSettings.getScreenWidth();
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(defWidth, View.MeasureSpec.AT_MOST);
        final int heightMeasureSpec = 0;
        int totalHeight = 0;
        for (int i = 0; i < getCount(); i++) {
            final ReviewRealmObject item = getRealmItem(i);
            final ViewGroup itemView = (ViewGroup) getView(item, null, listView, i);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            totalHeight += itemView.getMeasuredHeight();
        }

        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (getCount() - 1) - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Turns a past time into short relative text. Under a minute it returns Just now, under an
     * hour whole minutes (150000 ms gives 2 minute ago), and under a day whole hours. A future
     * time has a negative interval and also returns Just now. Past a day, the interval is measured
     * again from now with its hour, minute and second fields zeroed.
     */
    public static String formatRelativeTime(final Date time) {

        final Calendar now = Calendar.getInstance();
        final long interval = now.getTimeInMillis() - time.getTime();

        final String templete = "%d %s";

        if (interval < 60 * 1000) {
            // Just now
            return "Just now";
        }

        if (interval < 60 * 60 * 1000) {
            // Minutes
            return String.format(templete, interval / (60 * 1000), "minute ago");
        }

        if (interval < 24 * 60 * 60 * 1000) {
            // Hours
            return String.format(templete, interval / (60 * 60 * 1000), "hour ago");
        }

        now.set(Calendar.HOUR, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        final long intervalMidnight = now.getTimeInMillis() - time.getTime();

        // While that second interval is under seven days it is reported as whole days plus one;
        // for example, 36 hours gives 36 / 24 + 1 = 2 days ago. The seven-day product,
        // 604,800,000, fits in an int. Older times fall through to DATE_FORMAT.
        if (intervalMidnight < 7 * 24 * 60 * 60 * 1000) {
            // Days
            return String.format(templete, (intervalMidnight / (24 * 60 * 60 * 1000)) + 1, "days ago");
        }

        return DATE_FORMAT.format(time);
    }

}
