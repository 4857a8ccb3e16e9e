/*
 * Shows the reviews for one watchface as a list, with replies placed under their parent reviews.
 * It builds on a list adapter that is given a server request for the reviews and a Realm query
 * over the locally stored ones. Each result passes through sortByParent before rows are built, and
 * onResult then updates the empty, loading, count and "more" views under rootView. previewLimit
 * caps the rows shown, and adjustListHeight sizes the ListView to fit them. Rows let the author or
 * an admin edit or delete a review, and let an admin reply; these actions open a
 * ReviewWriteFragment or call the delete API.
 */
package dd.solverio.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.login.LoginManager;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.realm.RemoteListAdapter;
import dd.solverio.store.ApiStore;
import app.solverio.ui.fragment.BaseFragment;
import app.solverio.ui.fragment.LoginDialogFragment;
import app.solverio.ui.fragment.ReviewWriteFragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/**
 * Receives the base adapter's start and result callbacks through DataListener and turns them into
 * visibility changes on views found under rootView.
 */
public class ReviewAdapter extends RemoteListAdapter<ReviewRealmObject> implements RealmListAdapter.DataListener {

    public interface OnLoadedListener {
        void onLoaded();
    }

    /**
     * Formats the plain date shown once a review is a week or more old, for example "Mar 5, 2021",
     * with US month names whatever the device locale.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
    private final View rootView;
    private final String watchface;
    private final BaseFragment host;
    private Context context;
    /**
     * Defaults to no cap, so getCount returns the full count until the constructor stores the
     * limit.
     */
    private int previewLimit = Integer.MAX_VALUE;
    private OnLoadedListener loadedListener;
    /**
     * Total number of reviews in the last successful result, even when previewLimit shows fewer
     * rows.
     */
    private int reviewCount;

    /**
     * Pass Integer.MAX_VALUE as limit to show every review; any smaller value also turns on the
     * "more" button check and the height adjustment in onResult.
     */
    public ReviewAdapter(final BaseFragment fragment, View root, final String watchface, int limit) {
        super(fragment.getActivity(), fragment, fetchReviews(watchface), new RealmListAdapter.QueryProvider() {
            @Override
            public Realm getRealm() {
                return fragment.getMainRealm();
            }

            @Override
            public RealmQuery buildQuery(Realm r) {
                // Only reviews stored for this watchface are read from Realm.
                return r.where(ReviewRealmObject.class).equalTo("watchface", watchface);
            }

            @Override
            public Sort getSortOrder() {
                // The ascending order set here is replaced by the newest-first sort inside
                // sortByParent.
                return Sort.ASCENDING;
            }

            @Override
            public String getSortField() {
                return "updatedAt";
            }

        }, null, new RealmListAdapter.ItemFilter() {
            @Override
            public List filter(List list) {
                // Every result goes through sortByParent, so replies end up directly under the
                // review they answer.
                return sortByParent(list);
            }
        });
        setListener(this);
        this.watchface = watchface;
        this.host = fragment;
        this.context = fragment.getActivity();
        this.rootView = root;
        this.previewLimit = limit;
        // Runs last, after every field the callbacks read has been assigned.
        refresh();
    }

    /**
     * Static because it is called inside the super(...) arguments, where no instance method can be
     * used yet.
     */
    private static Call<List<ReviewRealmObject>> fetchReviews(String watchface) {
        ApiStore api = ApiStore.getInstance();
        return api.getReviewList(watchface);
    }

    public void setListener(OnLoadedListener listener) {
        loadedListener = listener;
    }

    @Override
    public int getCount() {
        // With a limit of 3 and 10 loaded reviews this returns 3, so only the first three rows of
        // the sorted order are shown.
        return Math.min(super.getCount(), previewLimit);
    }

    public int getReviewCount() {
        return reviewCount;
    }

    @Override
    public void onStart2() {
        // The spinner appears only when no rows are on screen yet; a refresh keeps the rows
        // already shown instead of blanking them.
        if (getCount() < 1) showLoading();
    }

    @Override
    public void onResult(List list, Exception err) {
        // On an error the spinner and empty view are hidden, and the rows and count from before
        // stay as they were.
        if (err != null || list == null) {
            hideLoading();
            return;
        }
        updateContentVisibility();

        // The button shows only while there are more reviews than the preview holds.
        View moreBtn = rootView.findViewById(R.id.review_load_more);
        if (moreBtn != null) {
            moreBtn.setVisibility(list.size() > previewLimit ? View.VISIBLE : View.GONE);
        }

        TextView reviewCountTv = (TextView) rootView.findViewById(R.id.reviews_count_tv);
        reviewCount = list.size();
        if (reviewCountTv != null) {
            reviewCountTv.setText(String.format(context.getResources().getString(R.string.preview_review), list.size()));
        }
        // Only a capped preview is resized to the height of its rows; a full list keeps its layout
        // height.
        if (previewLimit < Integer.MAX_VALUE) {
            ListView reviewLv = (ListView) rootView.findViewById(R.id.review_lv);
            adjustListHeight(reviewLv);
        }
        if (loadedListener != null) loadedListener.onLoaded();
    }

    /**
     * Sorts the list in place newest first, then walks it from the oldest item to the newest. An
     * item whose parent is already in the result goes right after that parent; any other item goes
     * to the front. With top-level A at t1, B at t2, and replies R at t4 and S at t5 to A, the
     * result is B, A, S, R. Top-level reviews come out newest first, and each parent's replies
     * come out newest first below it. A reply that is older than its parent is not found in the
     * result yet, so it goes to the top like a top-level review.
     */
    private static List sortByParent(List list) {
        Collections.sort(list, new UpdatedAtComparator());
        List result = new ArrayList();
        int n = list.size();
        for (int i = n - 1; i >= 0; --i) {
            ReviewRealmObject r = (ReviewRealmObject) list.get(i);
            int idx = -1;
            if (r.getParent() != null) {
                idx = indexOfObjectId(result, r.getParent());
            }
            if (idx > -1) {
                result.add(idx + 1, r);
            } else {
                result.add(0, r);
            }
        }
        return result;
    }

    /**
     * Returns the first index whose objectId equals objectId, or -1. With a null id it returns the
     * index of the first null element instead; sortByParent only calls it with a non-null parent.
     */
    private static int indexOfObjectId(List<ReviewRealmObject> list, String objectId) {
        Object[] arr = list.toArray();
        int size = list.size();
        if (objectId != null) {
            for (int i = 0; i < size; i++) {
                if (objectId.equals(((ReviewRealmObject) arr[i]).getObjectId()))
                    return i;
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (arr[i] == null)
                    return i;
            }
        }
        return -1;
    }

    private static class UpdatedAtComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareUpdatedAt((ReviewRealmObject) lhs, (ReviewRealmObject) rhs);
        }

        public int compareUpdatedAt(ReviewRealmObject left, ReviewRealmObject right) {
            // compareTimes returns -1 when left is later, so sorting with this comparator puts the
            // newest updatedAt first.
            return compareTimes(left.getUpdatedAt().getTime(), right.getUpdatedAt().getTime());
        }
    }

    /**
     * Uses getCount, which is the capped row count, to choose between the content layout and the
     * empty layout, and always hides the spinner.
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
        rootView.findViewById(R.id.review_empty_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.review_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        rootView.findViewById(R.id.review_empty_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.review_loading).setVisibility(View.GONE);
    }


    @Override
    public View getItemView(final ReviewRealmObject review, View item, ViewGroup parent, int position) {
        View view = item;

        if (item == null) {
            // A recycled row is reused as is, so each branch below sets both states of every view
            // it touches.
            view = View.inflate(context, R.layout.item_preview_review, null);
        }
        String parentId = review.getParent();

        TextView content = (TextView) view.findViewById(R.id.item_review_content);

        int padding;
        // A reply shows the reply marker, hides the avatar and uses the larger left padding; a
        // top-level review does the reverse.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(parentId)) {
            view.findViewById(R.id.item_review_reply).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_review_author_image).setVisibility(View.GONE);
            padding = context.getResources().getDimensionPixelSize(R.dimen.review_replay_left_padding);
        } else {
            padding = context.getResources().getDimensionPixelSize(R.dimen.review_replay_padding);
            view.findViewById(R.id.item_review_reply).setVisibility(View.GONE);
            view.findViewById(R.id.item_review_author_image).setVisibility(View.VISIBLE);
        }
        content.setPadding(padding, content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom());

        final ImageView authorImage = (ImageView) view.findViewById(R.id.item_review_author_image);
        final TextView authorName = (TextView) view.findViewById(R.id.item_review_author_name);
        // Resets the avatar first so a recycled row does not keep the previous review's image
        // while the new one loads.
        authorImage.setImageResource(R.drawable.designer_loading);

        final String designerId = review.getAuthorDesigner();
        String author;
        String imageUrl = null;
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(designerId)) {
            // The designer id is stored as a tag so the async callback can tell whether this row
            // still shows the same review.
            authorName.setTag(designerId);
            authorName.setText("");
            host.loadObjectAsync(DesignerRealmObject.class, designerId, new BaseFragment.ObjectLoadCallback<DesignerRealmObject>() {
                @Override
                public void onObjectLoaded(DesignerRealmObject d) {
                    // The row was recycled for another review before the designer loaded, so this
                    // result is dropped.
                    if (!designerId.equals(authorName.getTag())) {
                        return;
                    }
                    String s = d.getIcon();
                    String t = d.getTitle();
                    // Avatars are loaded only for top-level rows, because reply rows hide the
                    // image view.
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(s) && authorImage.getVisibility() == View.VISIBLE) {
                        Picasso.with(context).load(s).noPlaceholder().into(authorImage);
                    }
                    if (!org.apache.commons.lang3.StringUtils.isNotEmpty(t)) {
                        t = "Anonymous";
                    }
                    authorName.setText(t);
                }
            });
        } else {
            // Clears the tag so a pending designer load for this recycled row is dropped when it
            // finishes.
            authorName.setTag(null);
            imageUrl = review.getAuthorProfileImage();
            author = review.getAuthorProfileName();
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(imageUrl) && authorImage.getVisibility() == View.VISIBLE) {
                Picasso.with(context).load(imageUrl).noPlaceholder().into(authorImage);
            }
            if (!org.apache.commons.lang3.StringUtils.isNotEmpty(author)) {
                author = "Anonymous";
            }
            authorName.setText(author);
        }

        TextView dateTime = (TextView) view.findViewById(R.id.item_review_date);
        dateTime.setText(formatTimeAgo(review.getUpdatedAt()));

        TextView contentView = (TextView) view.findViewById(R.id.item_review_content);
        contentView.setText(review.getContent());
        Linkify.addLinks(contentView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        boolean mine = isOwnReview(review.getNeoId());
        boolean isAdmin = SolveRioApp2.isAdmin();

        // The tap menu is offered only to the review's author or an admin; for anyone else the
        // click listener is cleared so a recycled row does not keep an old one.
        if (!mine && !isAdmin) {
            view.findViewById(R.id.item_review_more).setVisibility(View.GONE);
            view.findViewById(R.id.item_review_layout).setOnClickListener(null);
        } else {
            view.findViewById(R.id.item_review_more).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_review_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] options;
                    // Admins get a third "reply" option. The position of the chosen item decides
                    // the action: 0 edits, 1 deletes, 2 replies.
                    if (isAdmin) {
                        options = new String[]{
                                context.getString(R.string.review_edit),
                                context.getString(R.string.review_delete_btn),
                                context.getString(R.string.review_reply_btn)
                        };
                    } else {
                        options = new String[]{
                                context.getString(R.string.review_edit),
                                context.getString(R.string.review_delete_btn),
                        };
                    }
                    Context activity = host.getActivity();
                    new AlertDialog.Builder(new ContextThemeWrapper(activity, SolveRioApp2.getDialogTheme()))
                            .setItems(options, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        editReview(review);
                                    } else if (which == 1) {
                                        deleteReview(host.getMainRealm(), review);
                                    } else if (which == 2) {
                                        replyToReview(review);
                                    }
                                }
                            })
                            .setCancelable(true)
                            .setCancelable(true)
                            .show();
                }
            });
        }
        return view;
    }

    /**
     * Returns true only when both ids are non-empty and equal, so a signed-out user or a review
     * with no id never counts as the user's own.
     */
    private boolean isOwnReview(String neoId) {
        String loggedIn = LoginManager.getInstance().getNeoId();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(loggedIn) && org.apache.commons.lang3.StringUtils.isNotEmpty(neoId)) {
            return org.apache.commons.lang3.StringUtils.equals(loggedIn, neoId);
        } else {
            return false;
        }
    }

    /**
     * The review is removed from the server first. Only on success is the local Realm copy deleted
     * inside a transaction and the list refreshed; on failure the error is logged, a toast is
     * shown and the local data is left unchanged.
     */
    private void deleteReview(final Realm realm, final ReviewRealmObject review) {
        ApiStore apiStore = ApiStore.getInstance();
        final String objectId = review.getObjectId();
        apiStore.deleteReviewItem(objectId, new ApiStore.ApiCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                onDeleteSuccess(unused);
            }

            @Override
            public void onFailed(Throwable err) {
                WmLogger.e(WmLogger.TAG.API, err);
                String errMsg = AppContextHolder.getContext().getString(R.string.review_fail_delete);
                Toast.makeText(AppContextHolder.getContext(), errMsg, Toast.LENGTH_SHORT).show();
            }

            public void onDeleteSuccess(Void result) {
                ReviewRealmObject r = RealmQuery.createQuery(realm, ReviewRealmObject.class).equalTo("objectId", objectId).findFirst();
                realm.beginTransaction();
                r.deleteFromRealm();
                realm.commitTransaction();
                String msg = AppContextHolder.getContext().getString(R.string.review_delete);
                Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
                refresh();
            }
        });
    }

    /**
     * A null review makes replyToReview open the writer for a new top-level review instead of a
     * reply.
     */
    public void writeReview() {
        replyToReview(null);
    }

    /**
     * When the review has no objectId the writer opens with empty arguments. The writer is added
     * on top of R.id.container with a back-stack entry, so Back returns to this list.
     */
    public void editReview(ReviewRealmObject r) {
        String objectId = r.getObjectId();
        Bundle args = new Bundle();
        if (objectId != null) {
            args.putString("KeyCurrentWatch", r.getWatchface());
            args.putString("KeyReviewEditContentId", r.getContent());
            args.putString("KeyReviewEditObjectId", r.getObjectId());
        }
        Fragment w = new ReviewWriteFragment();
        w.setArguments(args);
        Context context = host.getActivity();
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, w, "WriteReviewEdit");
        transaction.addToBackStack(null);
        // Commits even after the activity has saved its state, where a normal commit would throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Signed-out users get the login dialog instead of the writer. The watch id comes from the
     * host fragment's arguments, and a reply key is added only when r is non-null.
     */
    public void replyToReview(ReviewRealmObject r) {
        boolean loggedIn = LoginManager.getInstance().isLoggedIn();
        if (!loggedIn) {
            DialogFragment df = new LoginDialogFragment();
            Bundle args = new Bundle();
            args.putInt("LoginForWhy", 0);
            df.setArguments(args);
            Context context = host.getActivity();
            df.show(((FragmentActivity) context).getSupportFragmentManager(), "LoginPopup");
        } else {
            String watchId = host.getArguments().getString("KeyCurrentWatch");
            Bundle args = new Bundle();
            args.putString("KeyCurrentWatch", watchId);
            if (r != null) {
                args.putString("KeyReviewWriteReply", r.getObjectId());
            }
            Fragment writeReview = new ReviewWriteFragment();
            writeReview.setArguments(args);
            Context context = host.getActivity();
            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, writeReview, "WriteReviewReply");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Measures every shown row at the content width with no height limit and sums the heights. It
     * then adds the divider height once for each gap between rows, minus one. For example, 3 rows
     * of 100px with 2px dividers give 300 + 2*2 - 1 = 303px.
     */
    public void adjustListHeight(ListView listView) {
        int width = View.MeasureSpec.makeMeasureSpec(SolveRioApp2.getContentWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0, n = getCount(); i < n; i++) {
            ReviewRealmObject review = getItemAt(i);
            // Passing null makes getItemView inflate a fresh row for each measurement, so no list
            // view is reused.
            ViewGroup v = (ViewGroup) getItemView(review, null, listView, i);
            v.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(width, h);
            height += v.getMeasuredHeight();
        }
        int l = (listView.getDividerHeight() * (getCount() - 1)) - 1;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + l;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Picks the coarsest unit that fits. An age of 90 minutes (5,400,000 ms) is under 24 hours, so
     * it gives 1 hour, because integer division drops the remainder.
     */
    public static String formatTimeAgo(Date d) {
        Calendar calendar = Calendar.getInstance();
        long diff = calendar.getTimeInMillis() - d.getTime();
        if (diff < 60000) { // 1 minute
            return AppContextHolder.getContext().getResources().getString(R.string.review_time_now);
        } else if (diff < 3600000) { // 60 minutes
            String minutes = AppContextHolder.getContext().getResources().getString(R.string.review_time_minute);
            diff = diff / 60000;
            return String.format(minutes, diff);
        } else if (diff < 86400000) { // 24 hours
            String hours = AppContextHolder.getContext().getResources().getString(R.string.review_time_hour);
            diff = diff / 3600000;
            return String.format(hours, diff);
        }

        // From a day old onward, the age is counted from today's midnight, which gives calendar
        // days. At 10:00 on a Wednesday, a review from Monday at 20:00 is 28 hours before
        // midnight; 28h / 24h = 1, plus 1, gives 2 days.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        diff = calendar.getTimeInMillis() - d.getTime();
        if (diff < 604800000) { // 7 days
            String days = AppContextHolder.getContext().getResources().getString(R.string.review_time_days);
            diff = diff / 86400000;
            diff = diff + 1;
            return String.format(days, diff);
        }
        // Reviews 7 or more days before today's midnight show their date instead of a relative
        // age.
        return dateFormat.format(d);
    }

    /**
     * Reversed on purpose from the usual ascending order: a larger (later) t1 sorts first.
     */
    private static int compareTimes(long t1, long t2) {
        if (t1 > t2) {
            return -1;
        } else if (t1 < t2) {
            return 1;
        }
        return 0;
    }
}
