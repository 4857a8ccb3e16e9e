/*
 * Writes a new review (or a reply) for a watch face, or edits an existing one. Edit mode is on
 * when the "KeyReviewEditObjectId" argument is given. The screen shows the watch face preview,
 * keeps the OK button enabled only while the text is non-empty, and shows the keyboard shortly
 * after each resume. OK sends the trimmed text through ApiStore, calling createReview or
 * updateReviewItem. On success it logs stats, posts DataStoreEvent.ResponseSendReview, which
 * ReviewListFragment uses to refresh, and pops the back stack. On failure it shows a toast and
 * allows another try. The isSending flag blocks duplicate requests while one is in progress.
 */
package app.solverio.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.store.ApiStore;
import dd.solverio.ui.CircleTransform;

import org.apache.commons.lang3.StringUtils;

public class ReviewWriteFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    /**
     * Static, so every instance shares one reference; each onCreate replaces it.
     */
    private static WatchFaceRealmObject watchFace;
    boolean isRound = false;
    boolean isEditMode = false;
    EditText editText;

    private String replyToContentId;
    private String editObjectId;
    private String editContentId;
    /**
     * Set when a request starts and cleared only in onFailed, since a successful request leaves
     * this screen.
     */
    private boolean isSending = false;

    public ReviewWriteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the argument is missing; the value is passed unchanged to both API calls.
        replyToContentId = getArguments().getString("KeyReviewWriteReply", null);
        watchFace = (WatchFaceRealmObject) findObject(WatchFaceRealmObject.class, getArguments().getString("KeyCurrentWatch"));

        editObjectId = getArguments().getString("KeyReviewEditObjectId", null);
        editContentId = getArguments().getString("KeyReviewEditContentId", null);

        // Edit mode depends only on the edit object id; editContentId is not checked here.
        if (editObjectId != null) {
            isEditMode = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_write, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().findViewById(R.id.noticeBtnBack).setOnClickListener(this);
        getView().findViewById(R.id.action_ok).setOnClickListener(this);
        getView().findViewById(R.id.review_write_layout).setOnClickListener(this);

        editText = (EditText) getView().findViewById(R.id.review_write_edittext);
        editText.setMovementMethod(new ScrollingMovementMethod());

        isRound = WatchSettings.isDeviceReady();
        bindWatchFace(watchFace);

        editText.addTextChangedListener(this);

        if (isEditMode) {
            // Fills the field with the editContentId argument and puts the cursor at the end.
            // Because the text listener is already attached, this also enables OK.
            editText.setText(editContentId);
            editText.setSelection(editText.getText().length());

            TextView actionBarTitle = (TextView)getView().findViewById(R.id.actionbar_title);
            actionBarTitle.setText(getActivity().getString(R.string.review_edit));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the keyboard 300 ms after onResume, using a Handler on the current thread's
        // looper.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SolveRioApp2.showKeyboard(getActivity(), editText);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the fragment's own onPause runs.
        SolveRioApp2.hideKeyboard(getActivity(), editText);

        super.onPause();
    }

    private void bindWatchFace(WatchFaceRealmObject localData) {
        View view = getView();
        FrameLayout watchFrame = (FrameLayout) view.findViewById(R.id.item_home_watch_frame);
        watchFrame.setForeground(getResources().getDrawable(isRound ? R.drawable.watch_xsmall : R.drawable.watch_xsmall_sq));

        // isRound picks both the frame drawable and which of the round or square image views is
        // shown.
        ImageView watchView = (ImageView) view.findViewById(isRound ? R.id.item_home_watch_round : R.id.item_home_watch_square);
        if (watchView != null) {
            watchView.setVisibility(View.VISIBLE);
            watchView.setImageResource(R.drawable.face_loading_medium);
            // When the URL is null, the face_loading_medium image stays. Because noPlaceholder is
            // used, Picasso leaves that image in place until the download replaces it.
            String imageUrl = localData.getPreviewUrl(isRound, true);
            if (imageUrl != null) {
                if (isRound) {
                    Picasso.with(getActivity()).load(imageUrl)
                            .noPlaceholder()
                            .transform(new CircleTransform())
                            .into(watchView);
                } else {
                    Picasso.with(getActivity()).load(imageUrl)
                            .noPlaceholder()
                            .into(watchView);
                }
            }
        }

        TextView titleView = (TextView) view.findViewById(R.id.item_home_watch_name);
        if (titleView != null) {
            titleView.setText(localData.getTitle());
        }

        TextView authorView = (TextView) view.findViewById(R.id.item_home_watch_author);

        if (authorView != null) {
            // Joins "by ", the artist and the like text with no separator between the last two.
            authorView.setText("by " + localData.getArtist() + localData.getLikeText(getActivity()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.noticeBtnBack:
                getActivity().onBackPressed();
                break;

            case R.id.action_ok:
                if (!isEditMode) {
                    GaTracker.trackAction(GaActionEnum.fromReviewKey("SEND"));
                    sendReview(editText.getText().toString());
                } else {
                    GaTracker.trackAction(GaActionEnum.fromReviewKey("UPDATE"));
                    updateReview(editObjectId, editText.getText().toString());
                }
                break;

            case R.id.review_write_layout:
                // A tap anywhere on the surrounding layout is passed on as a click on the text
                // field.
                editText.performClick();
                break;
        }
    }

    /**
     * The synchronized method and the isSending check together let only one request start until
     * the current one fails.
     */
    private synchronized void sendReview(final String body) {
        if (isSending) return;

        isSending = true;

        final ProgressDialog dialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.AppTheme), null, getContext().getString(R.string.review_sending));

        ApiStore.getInstance().createReview(StringUtils.trim(body), watchFace.getObjectId(), replyToContentId, new ApiStore.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onSent((Boolean) result);
            }

            public void onSent(Boolean data) {
                // The callback can arrive after the fragment has been detached. In that case
                // getActivity and getFragmentManager cannot be used, so it returns early.
                if (!isAdded()) {
                    return;
                }

                if (watchFace != null) {
                    Stats.logReview(watchFace.getTitle(), true);
                }

                SolveRioApp2.getBus().post(new DataStoreEvent.ResponseSendReview());

                SolveRioApp2.hideKeyboard(getActivity(), editText);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Pops this screen immediately. Once this runs, isSending is never cleared for
                // this instance.
                getFragmentManager().popBackStackImmediate();
            }

            @Override
            public void onFailed(Throwable error) {
                WmLogger.e(WmLogger.TAG.API, error);

                // allow the user to retry
                isSending = false;

                // isSending is reset before this check, so the flag is cleared even when the
                // fragment has been detached.
                if (!isAdded()) {
                    return;
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                Toast.makeText(getActivity(), getActivity().getString(R.string.review_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Follows the same flow as sendReview, but calls updateReviewItem with the edited object id
     * and logs stats with false.
     */
    private synchronized void updateReview(final String objectId, final String body) {
        if (isSending) return;

        isSending = true;

        final ProgressDialog dialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.AppTheme), null, getContext().getString(R.string.review_sending));

        ApiStore.getInstance().updateReviewItem(objectId, StringUtils.trim(body), watchFace.getObjectId(), replyToContentId, new ApiStore.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onSent((Boolean) result);
            }

            public void onSent(Boolean data) {
                if (!isAdded()) {
                    return;
                }

                if (watchFace != null) {
                    Stats.logReview(watchFace.getTitle(), false);
                }

                SolveRioApp2.getBus().post(new DataStoreEvent.ResponseSendReview());

                SolveRioApp2.hideKeyboard(getActivity(), editText);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                getFragmentManager().popBackStackImmediate();
            }

            @Override
            public void onFailed(Throwable error) {
                WmLogger.e(WmLogger.TAG.API, error);

                // allow the user to retry
                isSending = false;

                if (!isAdded()) {
                    return;
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                Toast.makeText(getActivity(), getActivity().getString(R.string.review_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // OK follows the raw text: any character, including a space, enables it. The text is
        // trimmed only when it is sent.
        getView().findViewById(R.id.action_ok).setEnabled(StringUtils.isNotEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
