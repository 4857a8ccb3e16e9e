/*
 * Screen for writing a review of a watch face, or a reply to an existing review. It reads the
 * watch face id and an optional parent review id from its arguments, shows the face's preview,
 * title and author, and keeps the OK button enabled only while the text box holds text. The
 * keyboard opens on resume and closes on pause. OK sends the trimmed text to the Parse cloud
 * function "sendReview", while isSending blocks a second send. On success it posts a bus event and
 * leaves the screen; on failure the user can send again.
 */
package dd.solverio.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.event.ParseEvent;
import dd.solverio.ui.CircleTransform;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ReviewWriteFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
  /**
   * Argument key for the objectId of the review being answered; when it is absent, null is sent as
   * the parent.
   */
  public static final String KEY_REVIEW_WRITE_REPLY = "KeyReviewWriteReply";
  private static final String PARAM_WATCH = "watch";
  private static final String PARAM_AUTHR = "author";
  private static final String PARAM_PARENT = "parent";
  private static final String PARAM_TEXT = "content";

  EditText editText;
  boolean isRound = false;

  private String replyReviewObjectId;
  private WatchFaceObject currentWatchFace;

  /**
   * Set when a send starts and cleared only in the failure callback, so after a successful send
   * further taps on OK do nothing.
   */
  private boolean isSending = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    replyReviewObjectId = getArguments().getString(KEY_REVIEW_WRITE_REPLY, null);
    // createWithoutData gives a reference holding only this objectId; setupWatchFace and
    // sendReview both read from it.
    currentWatchFace = WatchFaceObject.createWithoutData(WatchFaceObject.class, getArguments().getString("KeyCurrentWatch"));
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_review_write, null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ParseQuery<WatchFaceObject> query = ParseQuery.getQuery(WatchFaceObject.class);
    query.fromLocalDatastore();

    getView().findViewById(R.id.action_home).setOnClickListener(this);
    getView().findViewById(R.id.action_ok).setOnClickListener(this);
    getView().findViewById(R.id.review_write_layout).setOnClickListener(this);
    editText = (EditText) getView().findViewById(R.id.review_write_edittext);
    editText.setMovementMethod(new ScrollingMovementMethod());

    isRound = Pref.isRound();

    // Must run after isRound is read, because it picks the frame drawable and the preview view
    // from that flag.
    setupWatchFace(currentWatchFace);

    editText.addTextChangedListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    showKeyboard();
  }

  @Override
  public void onPause() {
    hideKeyboard();

    super.onPause();
  }

  private void setupWatchFace(WatchFaceObject model) {
    View view = getView();

    final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.item_home_watch_frame);
    frameLayout.setForeground(getResources().getDrawable(isRound ? R.drawable.watch_xsmall : R.drawable.watch_xsmall_sq));
    // Only the view for the current shape is looked up; if the layout lacks it, preview is null
    // and the image step is skipped.
    ImageView preview = (ImageView) view.findViewById(isRound ? R.id.item_home_watch_round : R.id.item_home_watch_square);
    if (preview != null) {
      preview.setVisibility(View.VISIBLE);
      // The loading image stays when there is no preview file, and noPlaceholder below keeps
      // Picasso from clearing it while the download runs.
      preview.setImageResource(R.drawable.face_loading_medium);

      ParseFile imageFile = model.getPreviewFile(isRound);
      if (imageFile != null) {
        if (isRound) {
          // Round faces are cropped to a circle; square ones load unchanged.
          Picasso.with(getActivity()).load(imageFile.getUrl()).noPlaceholder().transform(new CircleTransform()).into(preview);
        } else {
          Picasso.with(getActivity()).load(imageFile.getUrl()).noPlaceholder().into(preview);
        }
      }
    }

    TextView titleTiextView = (TextView) view.findViewById(R.id.item_home_watch_name);
    if (titleTiextView != null) {
      titleTiextView.setText(model.getTitle());
    }

    TextView authorTextView = (TextView) view.findViewById(R.id.item_home_watch_author);
    if (authorTextView != null) {
      // Designer name and like text are joined with no separator, so any spacing must come from
      // getLikeText.
      authorTextView.setText("by " + model.getDesginerName() + model.getLikeText());
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.action_home: {
      getActivity().onBackPressed();
    }
      break;
    case R.id.action_ok: {
      sendReview(editText.getText().toString());
    }
      break;
    case R.id.review_write_layout: {
      // A tap anywhere on the layout is passed on as a click on the text box.
      editText.performClick();
    }
      break;
    }
  }

  private synchronized void sendReview(String content) {
    if (!isSending) {
      isSending = true;
      // The ContextThemeWrapper styles the progress dialog with AppTheme.
      final ProgressDialog loadingDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.AppTheme), null, "Sending your review");
      final HashMap<String, Object> params = new HashMap<String, Object>();
      params.put(PARAM_WATCH, currentWatchFace.getObjectId());
      params.put(PARAM_AUTHR, ParseUser.getCurrentUser().getObjectId());
      params.put(PARAM_PARENT, replyReviewObjectId);
      // Text is trimmed only here, so "  " enables OK in onTextChanged and then sends an empty
      // string.
      params.put(PARAM_TEXT, StringUtils.trim(content));
      ParseCloud.callFunctionInBackground("sendReview", params, new FunctionCallback<Object>() {
        @Override
        public void done(Object obj, ParseException e) {
          if (e != null) {
            e.printStackTrace();
            // let the user retry after a failed send
            if (loadingDialog != null && loadingDialog.isShowing())
              loadingDialog.dismiss();
            // Cleared only after the dialog is dismissed, so the user can tap OK again to retry.
            isSending = false;
          } else {
            // Success handling runs only while the fragment is attached, since hideKeyboard and
            // getFragmentManager need its activity and view.
            if (isAdded()) {
              // Posted before the back stack is popped, so subscribers learn of the new review
              // while this screen is still in place.
              Cons.getBusInstance().post(new ParseEvent.ResponseSendReview());
              hideKeyboard();
              if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
              getFragmentManager().popBackStackImmediate();
            }
          }
        }
      });
    }
  }

  private void showKeyboard() {
    editText.requestFocus();
    // Focus is requested first because the soft keyboard opens for the focused view.
    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the text box's window token, which is still set here because onPause calls this before
    // super.onPause.
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Any character, whitespace included, enables OK; clearing the box disables it again.
    getView().findViewById(R.id.action_ok).setEnabled(StringUtils.isNotEmpty(s));
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
