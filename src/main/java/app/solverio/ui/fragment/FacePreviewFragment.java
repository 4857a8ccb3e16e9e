/*
 * Shows one watch face's detail page: a live animated preview, its download and apply flow, likes,
 * the designer, tags, screenshots, reviews and sharing. bindPreview fills the views once the watch
 * face record is found, and picks a Status from the cache state. setStatus then turns that Status
 * into the primary button's label and the progress overlay. frameHandler drives a loop: message 1
 * loads the cached file into a WatchFaceRenderer, and message 0 redraws it every 50 ms.
 * DownloadTask fetches missing or stale files in the background and reloads the preview when it
 * finishes. Event-bus handlers and lifecycle callbacks pause, resume and refresh this state.
 */
package app.solverio.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ScaleXSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.mobile.CacheFiles;
import dd.solverio.common.mobile.WatchFaceLoadTask;
import dd.solverio.common.util.OnTapDetector;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.common.util.WmLogger;
import dd.solverio.common.watchface.WatchFaceRenderer;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.weather.WeatherInfo;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.event.WearEvent;
import dd.solverio.login.LoginEvent;
import dd.solverio.login.LoginManager;
import dd.solverio.store.ApiStore;
import dd.solverio.store.DataStore;
import dd.solverio.store.RemoteStoreManager;
import dd.solverio.ui.CircleTransform;
import dd.solverio.ui.StateScrollListener;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.CustomizeListActivity;
import dd.solverio.ui.activity.DesignerPageActivity;
import dd.solverio.ui.activity.ImagePagerActivity;
import dd.solverio.ui.activity.LiveWatchEditorActivity;
import dd.solverio.ui.activity.LiveWatchReviewActivity;
import dd.solverio.ui.activity.PreviewActivity;
import dd.solverio.ui.adapter.ReviewAdapter;
import dd.solverio.ui.dialog.ApplyWatchFaceDialog;
import dd.solverio.ui.dialog.BluetoothDialog;
import dd.solverio.ui.dialog.ConnectionDialog;
import dd.solverio.ui.dialog.NotWatchDeviceDialog;
import dd.solverio.ui.dialog.WatchfaceDialog;
import dd.solverio.ui.view.SquareImageView;
import dd.solverio.ui.view.StateScrollView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Acts as the click listener for most page controls, the tap listener for the preview image, the
 * text watcher for the review box and the load listener for the review list, so these callbacks
 * all share the fields below. Most fields stay null until bindPreview runs, so methods that use
 * rootView children, watchFace or reviewAdapter assume binding has already happened.
 */
public class FacePreviewFragment extends BaseFragment implements TextWatcher, OnClickListener,
                                                                 OnTapDetector.OnTabCommandListener,
                                                                 ReviewAdapter.OnLoadedListener {

    /**
     * The current step of the download and apply flow. It is written only through setStatus, which
     * also updates the button to match. onClick, onResume, onPause and startDownload read it to
     * decide what to do.
     */
    private Status status;
    /**
     * Designer record found in bindPreview from the watch face's artist id. The follow button
     * toggles its like and the designer row opens its page, so it stays null if that lookup
     * throws.
     */
    private DesignerRealmObject designer;

    /**
     * Each value selects a button label in setStatus and a branch in onClick. download means no
     * cached file exists, update means only a stale file exists, and ready means the current file
     * is cached. setup is shown while a cached file is being loaded, downloading while
     * DownloadTask runs, and comingSoon while the release date is still in the future.
     */
    public enum Status {
        download,

        ready,

        update,

        setup,

        downloading,

        comingSoon
    }

    /**
     * Taken from the "isLive" argument. It never changes afterwards and only decides, together
     * with the watch face's own flag, whether the live-watch toggle is shown.
     */
    private boolean isLive = false;
    /**
     * Starts equal to isLive and is flipped by the live-watch toggle. It changes the button label,
     * the price label, the frame drawn over the preview, and what applying or a finished download
     * does next.
     */
    private boolean liveMode = false;

    /**
     * Set true when the primary button starts an apply or download and false when the live
     * background is tapped. The finished download passes it to openLiveWatchScreen, so it decides
     * between the editor and the review screen.
     */
    private boolean applying = false;

    private boolean pending = false;

    /**
     * Record for the watch face named by the "KeyCurrentWatch" argument. It is null until found,
     * either in onCreate or after the fetch or bus event in onCreateView's paths.
     */
    private WatchFaceRealmObject watchFace = null;
    /**
     * Renderer built from the cached file. The frame loop draws it, customization reads its watch
     * data, and the old one is released whenever a new one replaces it.
     */
    private WatchFaceRenderer watchFaceData = null;
    /**
     * Cached file to load into the renderer. It is null when nothing is cached, points at a stale
     * file when needsUpdate is set, and is looked up again after a successful download.
     */
    private File watchFaceFile;
    /**
     * True when only a stale cached file was found. loadWatchFaceFile then shows the update state
     * instead of loading the file, until a download succeeds and clears it.
     */
    private boolean needsUpdate;
    private Custom customization;

    private long lastTime = 0;

    /**
     * Area passed to the renderer for every frame, so each preview bitmap is drawn at 640 by 640
     * pixels whatever the size of the image view.
     */
    Rect previewBounds = new Rect(0, 0, 640, 640);
    /**
     * Set once an apply has been started from this page, either by the primary button or by the
     * live-mode download path.
     */
    private boolean previewApplied = false;

    private View rootView;

    private ImageView liveWatchToggle;
    private SquareImageView liveWatchBackground;

    private EditText reviewEditText;
    private ReviewAdapter reviewAdapter;

    private NotWatchDeviceDialog purchaseDialog;
    private ConnectionDialog deviceDialog;
    private BluetoothDialog phoneDialog;

    /**
     * Handle of the running download. It is set in startDownload and cleared when the result comes
     * back.
     */
    private AsyncTask<String, Integer, Boolean> downloadTask;

    private View actionBar;

    private ImageView previewImage;

    private FrameLayout previewHolder;
    private ProgressBar progressBar;
    private TextView progressStatus;

    /**
     * Drives the preview. Message 1 loads the cached watch face file. Any other message draws one
     * frame into previewImage and schedules the next frame 50 ms later, so the loop keeps going at
     * about 20 frames a second. The loop stops once the fragment is not visible, the record is
     * missing or no renderer has been loaded yet. Scrolling and onPause remove pending frame
     * messages, and a new load restarts the loop.
     */
    Handler frameHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (watchFace == null)
                return false;
            if (!isVisible())
                return false;
            if (msg.what == 1)
                loadWatchFaceFile();
            else {
                if (watchFaceData == null)
                    return false;

                try {
                    // A failed frame is only logged; the next frame is still scheduled, so one bad
                    // draw does not stop the animation.
                    previewImage.setImageBitmap(watchFaceData.draw(previewBounds));
                } catch (Exception e) {
                    logError(e);
                }
                frameHandler.sendEmptyMessageDelayed(0, 50);
            }
            return false;
        }
    });

    /**
     * Each message redraws the countdown text. startCountdown posts the next message one second
     * later, so this runs once a second while the watch face is in the comingSoon state.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startCountdown();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null)
            return;

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        String key = getArguments().getString("KeyCurrentWatch");
        isLive = getArguments().getBoolean("isLive", false);
        liveMode = isLive;

        // This can be null when the local store does not hold the record yet; onCreateView then
        // fetches the list and tries again.
        watchFace = (WatchFaceRealmObject) findObject(WatchFaceRealmObject.class, key);

        deviceDialog = new ConnectionDialog(getActivity());
        phoneDialog = new BluetoothDialog(getActivity());
        purchaseDialog = new NotWatchDeviceDialog(getActivity(), WatchSettings.isTypeChoice());

        try {
            WmLogger.i(WmLogger.TAG.UI, "FacePreviewFragment onCreate() - objectId : " + key);

            if (watchFace == null) {
                WmLogger.i(WmLogger.TAG.UI, "FacePreviewFragment onCreate() - obj == null");
            } else {
                WmLogger.i(WmLogger.TAG.UI, "FacePreviewFragment onCreate() - obj != null");
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_preview, container, false);

        actionBar = rootView.findViewById(R.id.actionbar);

        liveWatchToggle = (ImageView) rootView.findViewById(R.id.action_change);
        liveWatchBackground = (SquareImageView) rootView.findViewById(R.id.bg_live_watch);

        previewHolder = (FrameLayout) rootView.findViewById(R.id.preview_holder);
        // The frame drawable is drawn over the preview as the holder's foreground, so the rendered
        // face appears inside a watch. setLiveMode removes it and puts it back.
        int dummyWatchId = WatchSettings.isDeviceReady() ? R.drawable.watch_large : R.drawable.watch_large_sq;
        previewHolder.setForeground(rootView.getResources().getDrawable(dummyWatchId));

        int previewId = WatchSettings.isDeviceReady() ? R.id.preview_round : R.id.preview_square;
        rootView.findViewById(previewId).setVisibility(View.VISIBLE);

        final StateScrollView scrollView = (StateScrollView) rootView.findViewById(R.id.scroller);
        // While the page scrolls, pending frames are dropped so the preview stops redrawing.
        // Drawing starts again 200 ms after the scroll stops.
        scrollView.setOnFlingListener(new StateScrollListener() {
            @Override
            public void onStopScroll() {
                frameHandler.sendEmptyMessageDelayed(0, 200);
            }

            @Override
            public void onStartScroll() {
                frameHandler.removeMessages(0);
            }
        });

        if(watchFace != null) {
            bindPreview(rootView);

        } else {
            // Fallback when the record was not in the store at onCreate. After the fetch, the
            // lookup is repeated with the same key. If it is still missing, or the fragment was
            // detached in the meantime, a toast is shown and the host activity is finished.
            DataStore.getInstance().fetchWatchFaces(false, new DataStore.DataCallback() {
                @Override
                public void onSuccess(int type) {
                    try {
                        String key = getArguments().getString("KeyCurrentWatch");
                        watchFace = (WatchFaceRealmObject) findObject(WatchFaceRealmObject.class, key);

                        if(watchFace == null || !isAdded()) {
                            Toast.makeText(getActivity(), "Sorry, Not Found WatchFace ...", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else {
                            bindPreview(rootView);
                        }
                    } catch (Exception ex) {
                        logError(ex);
                    }
                }

                @Override
                public void onError(int type) {
                    try {
                        Toast.makeText(getActivity(), "Sorry, Not Found WatchFace ...", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } catch (Exception ex) {
                        logError(ex);
                    }
                }
            });
        }

        return rootView;
    }

    @Subscribe
    public void onResponseWatchFace(DataStoreEvent.ResponseWatchFace event) {
        watchFace = (WatchFaceRealmObject) findObject(WatchFaceRealmObject.class, getArguments().getString("KeyCurrentWatch"));
        if (watchFace != null && isAdded()) {
            bindPreview(rootView);
        }
    }

    @Override
    public void onTapCommand(int tabType, int tax, int y, long duration) {
        // 단순 클릭시
        if (tabType == 2 && watchFaceData != null && watchFaceData.getWatchData() != null)
            watchFaceData.getWatchData().onSingleTap(tax, y, duration);
    }

    @Override
    public void onLoaded() {
        TextView reviewBtn = (TextView) rootView.findViewById(R.id.btn_review);
        reviewBtn.setText(SolveRioApp2.formatCount(reviewAdapter.getReviewCount()));

        final String target = getArguments().getString("seeTarget");
        if (StringUtils.isNotEmpty(target) && StringUtils.equals("Review", target)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    scrollToReviewSection();
                }
            }, 100);
        }
    }

    @Subscribe
    public void onConnectService(WearEvent.ConnectedEvent event) {
        if(!isAdded()) return;
        if (event == null) return;


        if(event.getErrorMsg() == null) {
            return;
        }

        if(event.isConnect()) {
            if (event.getErrorMsg() == SendMessageResultInfo.Status.REQUIRE_SUBSCRIBED) {
                new ApplyWatchFaceDialog(getActivity(), watchFace, liveMode).show();
            } else if (event.getErrorMsg() == SendMessageResultInfo.Status.REQUEST_WALLPAPER) {
                WmLogger.i(WmLogger.TAG.LIVE, "onConnectService() - REQUEST_WALLPAPER");
                LiveWatchEditorActivity.start(getActivity(), watchFace.getObjectId(), watchFace.isFree());
            }

        } else {
            if(event.getErrorMsg() == SendMessageResultInfo.Status.NO_FIND_DEVICE) {
                if(!SolveRioApp2.isBluetoothEnabled()) {
                    phoneDialog.show();
                } else {
                    deviceDialog.show();
                }

            } else if(event.getErrorMsg() == SendMessageResultInfo.Status.NO_FIND_WATCHAPP) {
                new WatchfaceDialog(getActivity()).show();
            } else {
                new ConnectionDialog(getActivity()).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (watchFaceData != null) {
            watchFaceData.setAmbient(false);
        }

        if(status == Status.comingSoon)
            countdownHandler.sendEmptyMessage(0);

        frameHandler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LikeManager.getInstance().saveLikes();
    }

    @Override
    public void onPause() {
        super.onPause();

        frameHandler.removeMessages(0);
        if(status == Status.comingSoon)
            countdownHandler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (watchFaceData != null)
            watchFaceData.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (watchFaceData != null)
            if (watchFaceData.getWatchData() != null)
                watchFaceData.getWatchData().ClearData();
    }


    @Subscribe
    public void updateLikeEvent(LikeManager.LikeUpdateEvent likeUpdateEvent) {
        if (StringUtils.equals(likeUpdateEvent.getObjectid(), watchFace.getObjectId())) {
            updateLikeButton(rootView);
        }
    }

    @Subscribe
    public void onSignChange(LoginEvent.OnSignChange event) {
        if (reviewAdapter != null) {
            reviewAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onSendReview(DataStoreEvent.ResponseSendReview event) {
        if (reviewAdapter != null) {
            reviewAdapter.refresh();

            View reviewSection = rootView.findViewById(R.id.review_content_layout);
            final StateScrollView scrollView =
                    (StateScrollView) rootView.findViewById(R.id.scroller);

            scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - reviewSection.getHeight());
        }
    }

    @Override
    public void onClick(final View view) {
        if (!isAdded()) return;

        switch (view.getId()) {
            case R.id.action_back:
                getActivity().onBackPressed();
                break;

            case R.id.action_change:
                GaTracker.trackAction(GaActionEnum.DETAIL_LIVEWATCH_CHANGE);
                // Flips between the plain preview and the live-watch view; setLiveMode updates the
                // frame, background, price and button label together.
                setLiveMode(!liveMode);
                break;

            case R.id.btn_text:
            case R.id.ripple_action_primary_click:
                try {
                    WmLogger.i(WmLogger.TAG.UI, "[APPLY] FacePreviewFragment onClick() - status : " + status);
                } catch (Exception ex) {
                    logError(ex);
                }

                GaTracker.trackAction(GaActionEnum.DETAIL_APPLY);
                // status decides what the primary button does: start a download, show the
                // coming-soon notice, apply, or clear the stale cache and download again. setup
                // and downloading have no case, so pressing the button then does nothing beyond
                // the logging above.
                switch (status) {
                    case download:
                    {
                        GaTracker.trackAction(GaActionEnum.DETAIL_PREVIEW);

                        applying = true;
                        startDownload();
                        break;
                    }

                    case comingSoon:
                        SolveRioApp2.showComingSoon(getActivity(), watchFace);
                        break;

                    // Applying: a live watch face in live mode opens the live watch editor flow.
                    // Otherwise the face is sent to the wear device only when type choice is on
                    // and a wear device exists; in every other case the purchase dialog is shown.
                    case ready:
                            applying = true;
                            if(canApplyLive(liveMode)) {
                                openLiveWatchScreen(applying);

                            } else {
                                if (getActivity() == null) return;
                                if (WatchSettings.isTypeChoice()) {
                                    if (WatchSettings.hasWearDevice())
                                        SolveRioApp2.applyWatchFace(getActivity(), watchFace, 1);
                                    else
                                        purchaseDialog.show();
                                } else {
                                    purchaseDialog.show();
                                }
                            }

                            try {
                                // Records that an apply was started. When the host is
                                // PreviewActivity and the face is free, that activity's background
                                // services are cleared. applyFreeWatchFace does the same for the
                                // live download path.
                                previewApplied = true;
                                if (getActivity() != null) {
                                    if (getActivity().getClass().equals(PreviewActivity.class)) {
                                        if (watchFace.isFree()) {
                                            ((PreviewActivity) getActivity()).clearBackgroundServices();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                logError(ex);
                            }

                        Stats.logAction(Stats.Action.CLICK_APPLY, watchFace, getActivity());
                        break;

                    case update:
                        // The stale files are removed first, so the download writes a fresh copy
                        // for this project.
                        CacheFiles.getInstance().clearCache(watchFace.getProjectName());
                        Stats.logAction(Stats.Action.CLICK_UPDATE, watchFace, getActivity());
                        // Clearing the stale cache is followed by a fresh download
                        GaTracker.trackAction(GaActionEnum.DETAIL_PREVIEW);
                        applying = true;
                        startDownload();
                        break;
                }
                break;

            case R.id.btn_custom:
                // Customizing needs a loaded renderer, and is offered only when the face is ready
                // or coming soon. The watch data is handed over as a Parcel, together with the
                // object id.
                if ((status != Status.ready && status != Status.comingSoon) || watchFaceData == null)
                    break;

                if(watchFace != null) {
                    Stats.logCustomize(watchFace.getTitle());
                }

                GaTracker.trackAction(GaActionEnum.DETAIL_CUSTOMIZE);

                Intent intent = new Intent(getActivity(), CustomizeListActivity.class);
                intent.putExtra("KeyWatchData", Parcels.wrap(watchFaceData.getWatchData()));
                intent.putExtra("KeyCurrentWatch", watchFace.getObjectId());
                startActivity(intent);
                break;

            case R.id.btn_like:
                // Toggles the like for this watch face. After success the like button is redrawn
                // from the clicked view, and a failure shows a toast only if the fragment is still
                // attached.
                LikeManager.getInstance()
                           .toggleLike(getMainRealm(), this, watchFace, new LikeManager.LikeCallback() {
                               @Override
                               public void onLikeChanged() {
                                   GaTracker.trackAction(GaActionEnum.DETAIL_LIKE);
                                   updateLikeButton(view);
                               }

                               @Override
                               public void onLikeChangeFailed() {
                                   if (isAdded()) {
                                       Toast.makeText(getActivity(), "Like Button Failed. Please try again a minute after.",
                                                      Toast.LENGTH_SHORT).show();
                                   }
                               }
                           });
                break;

            case R.id.btn_share:
                GaTracker.trackActionWithLabel(GaActionEnum.DETAIL_SHARE, watchFace.getTitle());
                shareWatchFace();
                break;

            case R.id.review_write_btn:
                GaTracker.trackAction(GaActionEnum.fromReviewKey("WRITE"));
                // Empty or whitespace-only text shows a hint instead of sending. The text watcher
                // enables the button for any non-empty text, so whitespace can still reach this
                // check.
                if(reviewEditText.getText() == null || reviewEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.review_write), Toast.LENGTH_SHORT).show();
                } else {
                    sendReview(reviewEditText.getText().toString());
                }
                break;

            case R.id.review_load_more_btn:
                GaTracker.trackAction(GaActionEnum.fromReviewKey("ALL"));
                openReviewList();
                break;

            case R.id.btn_review:
                scrollToReviewSection();
                break;

            case R.id.designer_follow:
                // Following a designer reuses the like toggle with the designer record, and the
                // follow icon is refreshed from LikeManager's like state.
                LikeManager.getInstance().toggleLike(getMainRealm(), this, designer, new LikeManager.LikeCallback() {
                    @Override
                    public void onLikeChanged() {
                        updateFollowButton(view);
                    }

                    @Override
                    public void onLikeChangeFailed() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Like Button Failed. Please try again a minute after.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;

            case R.id.bg_live_watch:
                // Tapping the live background only acts in live mode and never applies: it
                // downloads first when nothing is cached, or otherwise opens the live watch review
                // screen.
                if (liveMode) {
                    applying = false;

                    if (status == Status.download) {
                        startDownload();
                    } else {
                        openLiveWatchScreen(false);
                    }
                }
                break;
        }
    }

    /**
     * Live watch 토글을 처리한다.
     */
    private void setLiveMode(boolean liveMode) {
        // Turning live mode off restores the watch frame, a flat gray background and the
        // live-watch icon. Turning it on removes the frame and draws the face's live background
        // when it is a live watch with a background set. The stored mode is updated before the
        // price and status refresh, because both read liveMode.
        if(liveMode == false) {
            previewHolder.setForeground(rootView.getResources().getDrawable(
                    WatchSettings.isDeviceReady() ? R.drawable.watch_large : R.drawable.watch_large_sq));

            liveWatchBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grayFA));
            liveWatchBackground.setImageResource(0);
            liveWatchToggle.setImageResource(R.drawable.ic_livewatch_24);
        } else {
            previewHolder.setForeground(null);
            // Live Watch라면 배경화면을 그린다.
            if (watchFace.isLiveWatch() && !watchFace.getLwBackground().isEmpty())
                SolveRioApp2.loadLiveWatchBackground(getActivity(), watchFace, liveWatchBackground, false);
            liveWatchToggle.setImageResource(R.drawable.ic_watchface);
        }

        this.liveMode = liveMode;
        updatePriceLabel();
        // setStatus is called again with the current status only to relabel the button for the new
        // mode.
        setStatus(status);
    }

    private void updatePriceLabel() {
        // The price is hidden only in free mode outside live mode. Otherwise it shows the free
        // label for free faces, or the price label for the current mode.
        if(SolveRioApp2.isFreeMode() && !liveMode) {
            rootView.findViewById(R.id.price).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.price).setVisibility(View.VISIBLE);
            if (watchFace.isFree())
                ((TextView) rootView.findViewById(R.id.price)).setText(R.string.watchface_free_for_limit);
            else
                ((TextView) rootView.findViewById(R.id.price)).setText(SolveRioApp2.getPriceLabel(getActivity(), watchFace, liveMode));
        }
    }

    /**
     * 위젯을 바인딩 한다.
     */
    private void bindPreview(View rootView) {
        // Fills every view from watchFace and attaches the listeners. It chooses the initial
        // Status from the cache, starts the reviews and applies the initial live mode. watchFace
        // must be non-null. It is called from onCreateView or after a fetch or bus event, and can
        // run more than once.
        getActivity().setTitle("");

        TextView title = (TextView) rootView.findViewById(R.id.watch_title);
        title.setText(watchFace.getTitle());

        TextView designerTitle = (TextView) rootView.findViewById(R.id.designer_title);
        designerTitle.setText(String.format("by %s", watchFace.getArtist()));

        TextView like = (TextView) rootView.findViewById(R.id.btn_like);
        like.setOnClickListener(this);
        TextView reviewBtn = (TextView) rootView.findViewById(R.id.btn_review);
        reviewBtn.setOnClickListener(this);

        updateLikeButton(rootView);
        updateFollowButton(rootView);

        reviewEditText = (EditText) rootView.findViewById(R.id.review_write_edittext);
        reviewEditText.clearFocus();
        reviewEditText.setMovementMethod(new ScrollingMovementMethod());

        // Tags are shown as clickable hashtags, so the view needs LinkMovementMethod to pass
        // clicks to the spans; with no tags the view is hidden.
        List<String> tags = watchFace.getVisibleTagList();
        if(tags != null && tags.size() > 0) {
            TextView tagsView = (TextView) rootView.findViewById(R.id.tagTextView);
            tagsView.setMovementMethod(LinkMovementMethod.getInstance());
            tagsView.setText(buildTagText(tags));
        } else {
            rootView.findViewById(R.id.tagTextView).setVisibility(View.GONE);
        }

        try {
            // The designer lookup and display share one try block. If the record is missing, the
            // error is logged and the rest of the page is still bound, but the designer row keeps
            // no click listeners.
            DesignerRealmObject designer = (DesignerRealmObject) findObject(DesignerRealmObject.class, watchFace.getArtistId());
            this.designer = designer;

            Picasso.with(getActivity()).load(designer.getIcon()).transform(new CircleTransform()).into((ImageView) rootView.findViewById(R.id.designer_icon));

            TextView designerName = (TextView) rootView.findViewById(R.id.designer_name);
            designerName.setText(designer.getTitle());
            TextView followerDesc = (TextView) rootView.findViewById(R.id.designer_description);
            followerDesc.setText(designer.getFollowerWatches(getContext()));

            rootView.findViewById(R.id.designer_follow).setOnClickListener(this);

            rootView.findViewById(R.id.designer_holder).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GaTracker.trackAction(GaActionEnum.DETAIL_DESIGNER);

                    Intent intent = new Intent(getActivity(), DesignerPageActivity.class);
                    intent.putExtra("from", "preview");
                    intent.putExtra("KeyCurrentDesigner", FacePreviewFragment.this.designer.getObjectId());
                    startActivity(intent);
                }
            });
        } catch(Exception ex) {
            logError(ex);
        }


        int previewId = WatchSettings.isDeviceReady() ? R.id.preview_round : R.id.preview_square;
        previewImage = (ImageView) rootView.findViewById(previewId);

        // Taps on the preview go through OnTapDetector to onTapCommand.
        OnTapDetector onTapListenerAndroidWear = new OnTapDetector(getActivity(), this);
        previewImage.setOnTouchListener(onTapListenerAndroidWear);

        // A still preview image is loaded first; the frame loop replaces it once a renderer is
        // loaded.
        SolveRioApp2.loadPreviewImage(getActivity(), watchFace, previewImage, false);

        TextView description = (TextView) rootView.findViewById(R.id.description_detail);
        if(TextUtils.isEmpty(watchFace.getDescription())) {
            description.setVisibility(View.GONE);
        } else {
            // The description is rendered as HTML. When it has no links of its own, any plain
            // URLs, emails or phone numbers are then turned into links.
            Spanned html = Html.fromHtml(watchFace.getDescription());
            description.setText(html);
            if (html.getSpans(0, html.length(), URLSpan.class).length == 0)
                Linkify.addLinks(description, Linkify.ALL);
            else
                description.setMovementMethod(LinkMovementMethod.getInstance());
        }

        rootView.findViewById(R.id.ripple_action_primary).setOnClickListener(this);
        rootView.findViewById(R.id.btn_custom).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.btn_custom)).setText(getString(R.string.watchface_customize).toUpperCase());

        rootView.findViewById(R.id.action_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share).setOnClickListener(this);

        // Picks the starting status from the cache. A current cached file means ready, or
        // comingSoon when the release date is still in the future. Only a stale file means update,
        // with needsUpdate set so loadWatchFaceFile does not load it. No file at all means
        // download.
        watchFaceFile = CacheFiles.getInstance().getCacheFile(watchFace.getProjectName(), watchFace.getLdwFileName());

        if (watchFaceFile == null) {
            // File does not exist
            watchFaceFile = CacheFiles.getInstance().findStaleFile(watchFace.getProjectName(), watchFace.getLdwFileName());
            if (watchFaceFile == null) {
                setStatus(Status.download);
            } else {
                needsUpdate = true;
                setStatus(Status.update);
            }
        } else {
            if(watchFace.getDate() != null && watchFace.getDate().getTime() > System.currentTimeMillis())
                setStatus(Status.comingSoon);
            else
                setStatus(Status.ready);
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressStatus = (TextView) rootView.findViewById(R.id.progress_status);

        int mediaCount=0;
        LinearLayout imageHolder = (LinearLayout) rootView.findViewById(R.id.image_holder);
        // Each child of the image holder is a screenshot slot; slot p shows image number p + 1.
        // Slots without a URL are hidden. For example, with URLs only for images 1 and 2, slots 0
        // and 1 are shown, the rest are hidden, and mediaCount ends at 2. When no slot has an
        // image, the whole holder is hidden.
        for (int p = 0; p < imageHolder.getChildCount(); p++) {
            final int position = p;

            ImageView image = (ImageView) imageHolder.getChildAt(p).findViewById(R.id.image);
            String url = watchFace.getImageUrl(position + 1);

            if(StringUtils.isNotEmpty(url)) {
                Picasso.with(getActivity())
                       .load(url)
                       .noPlaceholder()
                       .resizeDimen(R.dimen.preview_screenshot_thumb_width,
                               R.dimen.preview_screenshot_thumb_height)
                       .into(image);
                mediaCount++;
            } else {
                ((View) image.getParent()).setVisibility(View.GONE);
            }

            // The listener is attached even to hidden slots. It opens the image pager at this
            // slot's position.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GaTracker.trackAction(GaActionEnum.DETAIL_SCREENSHOTS);

                    Intent piever = new Intent(getActivity(), ImagePagerActivity.class);
                    piever.putExtra("pos", position);
                    piever.putExtra("KeyCurrentWatch", watchFace.getObjectId());
                    startActivity(piever);
                }
            });
        }


        if(mediaCount == 0)
            imageHolder.setVisibility(View.GONE);

        Stats.logAction(Stats.Action.PAGE_VIEW, watchFace, getActivity());
        Stats.logContentView(watchFace.getTitle(), "watchface", getArguments());

        // The review list is made unfocusable so it does not take focus from the page. Text
        // changes enable or disable the send button, and the adapter reports back through
        // onLoaded.
        reviewAdapter = new ReviewAdapter(this, rootView, watchFace.getObjectId(), 3);
        ((ListView) rootView.findViewById(R.id.review_lv)).setAdapter(reviewAdapter);
        rootView.findViewById(R.id.review_lv).setFocusable(false);

        reviewEditText.addTextChangedListener(this);
        rootView.findViewById(R.id.review_write_btn).setOnClickListener(this);
        rootView.findViewById(R.id.review_load_more_btn).setOnClickListener(this);

        reviewAdapter.setListener(this);

        updatePriceLabel();

        // The live toggle appears if the page was opened as live or the face is a live watch.
        // setLiveMode then applies the starting mode chosen in onCreate.
        if(isLive || watchFace.isLiveWatch()) {
            liveWatchToggle.setVisibility(View.VISIBLE);
            liveWatchToggle.setOnClickListener(this);
            liveWatchBackground.setOnClickListener(this);
            setLiveMode(liveMode);
        } else {
            liveWatchToggle.setVisibility(View.GONE);
        }
    }

    private void scrollToReviewSection() {
        // Scrolls to the top of the review section plus a fixed dimension offset, so the page
        // lands a set distance past where the section begins.
        final StateScrollView scrollView = (StateScrollView) rootView.findViewById(R.id.scroller);
        final View reviewSection = rootView.findViewById(R.id.preview_review_id);

        scrollView.smoothScrollTo(0, reviewSection.getTop() + getResources().getDimensionPixelSize(R.dimen.preview_review_height));
    }

    private void setStatus(Status status) {
        // Each call first hides the progress overlay, and only downloading shows it again. The
        // labels come from getString, and calls made after the fragment detached, when that throws
        // IllegalStateException, are only logged.
        try {
            this.status = status;
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);

            switch (status) {
                case update:
                    ((TextView) rootView.findViewById(R.id.btn_text)).setText(getString(R.string.watchface_update));
                    rootView.findViewById(R.id.btn_custom).setVisibility(View.GONE);
                    break;

                case download:
                    // In live mode the download button already shows the apply label, because
                    // downloading leads on to the live watch screen. Otherwise it offers a preview
                    // download.
                    if(liveMode) {
                        ((TextView) rootView.findViewById(R.id.btn_text)).setText(getApplyLabel());
                    } else {
                        ((TextView) rootView.findViewById(R.id.btn_text)).setText(getString(R.string.preview_title_btn));
                    }
                    rootView.findViewById(R.id.btn_custom).setVisibility(View.GONE);
                    break;

                case ready:
                case setup:
                    ((TextView) rootView.findViewById(R.id.btn_text)).setText(getApplyLabel());
                    rootView.findViewById(R.id.btn_custom).setVisibility(View.VISIBLE);
                    break;

                case comingSoon:
                    // The countdown takes over the button text and keeps updating it every second
                    // until the date passes.
                    rootView.findViewById(R.id.btn_custom).setVisibility(View.VISIBLE);
                    startCountdown();
                    break;

                case downloading:
                    ((TextView) rootView.findViewById(R.id.progress_status)).setText(getString(R.string.preview_download));
                    ((ProgressBar) rootView.findViewById(R.id.progress_bar)).setProgress(0);
                    // The overlay fades in, and DownloadTask fades it out again when the download
                    // ends.
                    View progress = rootView.findViewById(R.id.progress);
                    progress.setVisibility(View.VISIBLE);
                    if(getActivity() == null) break;
                    progress.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                    break;
            }
        } catch (IllegalStateException e) {
            logError(e);
        }
    }

    private String getApplyLabel() {
        // Returns the primary button's text in upper case. In live mode it always shows the
        // live-complete text. Otherwise a null purchase status shows the complete text in free
        // mode and the purchase text outside it. A status containing the free or paid text also
        // shows the complete text, as does free mode. Any other status shows the purchase text.
        String label;
        if (liveMode)
            label = SolveRioApp2.getLiveWatchStatus(getContext(), watchFace);
        else
            label = SolveRioApp2.getPurchaseStatus(getContext(), watchFace);

        if (label == null || liveMode) {
            return (liveMode) ? getString(R.string.watchface_complete_lw).toUpperCase() :
                    (label == null && SolveRioApp2.isFreeMode()) ? getString(R.string.watchface_complete).toUpperCase() : getString(R.string.watchface_purchase)
                            .toUpperCase();
        } else {
            return (label.contains(getString(R.string.watchface_free_for_limit)) ||
                    label.contains(getString(R.string.watchface_paid)) ||
                    SolveRioApp2.isFreeMode()) ? getString(R.string.watchface_complete).toUpperCase() : getString(R.string
                                                                                                                             .watchface_purchase)
                    .toUpperCase();
        }
    }

    private void loadWatchFaceFile() {
        // Does nothing when no file is cached, and shows update instead of loading when only a
        // stale file exists. Otherwise it loads the file in the background with WatchFaceLoadTask,
        // showing setup or comingSoon while loading. The result goes to showWatchFace.
        if (watchFaceFile == null) return;

        if (needsUpdate) {
            setStatus(Status.update);
            return;
        }

        WatchFaceLoadTask task = new WatchFaceLoadTask() {
            @Override
            protected void onPostExecute(Object obj) {
                showWatchFace((WatchFaceRenderer) obj);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(watchFace.getDate() != null && watchFace.getDate().getTime() > System.currentTimeMillis()) {
                    setStatus(FacePreviewFragment.Status.comingSoon);
                } else {
                    setStatus(FacePreviewFragment.Status.setup);
                }

            }

            // Runs on the UI thread with the loaded renderer and stops if the fragment detached
            // meanwhile. A null result leaves the status at setup or comingSoon. The old renderer
            // is released before being replaced.
            protected void showWatchFace(WatchFaceRenderer data) {
                super.onPostExecute(data);

                if (!isAdded())
                    return;

                if (data != null) {
                    customization = Custom.getCustomizationFull(getActivity(), data.getWatchData(), watchFace.getLdwFileName());
                    Custom.updateCustomVisibility(data.getWatchData(), data.getAmbientManager());
                    if (watchFaceData != null)
                        watchFaceData.release();
                    watchFaceData = data;

                    // The preview is fed made-up data: dummy weather and two random battery values
                    // from 50 to 99, since nextInt(50) gives 0 to 49. The screen shape matches the
                    // device type, and the unit follows the weather setting.
                    InstantData.getInstance().setWeatherCurrent(WeatherInfo.getDummyCurrent());
                    InstantData.getInstance().setWeatherForecast(WeatherInfo.getDummyForecast());
                    InstantData.getInstance().setBattery(
                            new Random().nextInt(50) + 50, new Random().nextInt(50) + 50);

                    InstantData.getInstance()
                               .setCurrentScreenShape(WatchSettings.isDeviceReady() ? InstantData.ScreenShape.round
                                                                                    : InstantData.ScreenShape.square);
                    InstantData.getInstance().weatherCurrent.setIsCelsius(WatchSettings.isWeatherSystem());

                    // Removing pending frames first keeps only one draw loop running before the
                    // first frame of the new renderer is drawn.
                    frameHandler.removeMessages(0);
                    frameHandler.sendEmptyMessage(0);

                    Date date = watchFace.getDate();
                    if(date != null && date.getTime() > System.currentTimeMillis()) {
                        setStatus(FacePreviewFragment.Status.comingSoon);
                    } else {
                        setStatus(FacePreviewFragment.Status.ready);
                    }
                }
            }
        };

        task.execute(watchFaceFile);
    }

    private void updateLikeButton(View v) {
        // The selected state mirrors LikeManager's like for this face, and the text shows the
        // formatted like count from the record.
        TextView like = (TextView) v.findViewById(R.id.btn_like);
        like.setSelected(LikeManager.getInstance().isLiked(watchFace.getObjectId()));
        like.setText(SolveRioApp2.formatCount(watchFace.getLikes()));
    }

    private void updateFollowButton(View v) {
        ((ImageView) v.findViewById(R.id.designer_follow)).setSelected(LikeManager.getInstance().isLiked(watchFace.getArtistId()));
    }

    private void startDownload() {
        // The download click is logged only from the download state, not from update. The record's
        // values are read here on the UI thread and handed to the task in a fixed order: object
        // id, project name, file name, live background URL.
        if(status == Status.download)
            Stats.logAction(Stats.Action.CLICK_DOWNLOAD, watchFace, getActivity());

        String objectId = watchFace.getObjectId();
        String projectName = watchFace.getProjectName();
        String ldwFileName = watchFace.getLdwFileName();
        String lwBackground = watchFace.getLwBackground();

        // Each download gets its own single-thread executor. Because its core thread may time out,
        // the thread ends after 60 seconds idle instead of staying alive.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        downloadTask = new DownloadTask(getActivity())
                .executeOnExecutor(executor,
                        new String[]{ objectId, projectName, ldwFileName, lwBackground });
    }

    private void openLiveWatchScreen(boolean flagApply) {
        // Both paths are stored as "project;file", with the live background always named "lw.png",
        // so the wallpaper side can find the files in the cache. With flagApply, the editor opens
        // only when the live watch status matches the free label, ignoring case. Any other status
        // shows a request-update toast. Without flagApply, the review screen opens.
        final String ldwFilePath = watchFace.getProjectName() + ";" + watchFace.getLdwFileName();
        final String wallpaperFilePath = watchFace.getProjectName() + ";lw.png";

        WatchSettings.setWallpaperLdwFilePath(ldwFilePath);
        WatchSettings.setWallpaperBackgroundFilePath(wallpaperFilePath);

        if(flagApply) {
            if(SolveRioApp2.getLiveWatchStatus(getContext(), watchFace).toLowerCase().equals(getActivity().getString(R.string.watchface_free_for_limit).toLowerCase())) {
                LiveWatchEditorActivity.start(getActivity(), watchFace.getObjectId(), watchFace.isFree());
            } else {
                Toast.makeText(getContext(), getActivity().getString(R.string.live_watch_request_update), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
           LiveWatchReviewActivity.start(getActivity(), watchFace.getObjectId());
        }
    }

    private void openReviewList() {
        // Shows all reviews by adding ReviewListFragment over this page in the container with a
        // back-stack entry, so Back returns here. commitAllowingStateLoss avoids an exception if
        // state was already saved.
        Bundle bundle = new Bundle();
        bundle.putString("KeyCurrentWatch", watchFace.getObjectId());
        Fragment listFragment = new ReviewListFragment();
        listFragment.setArguments(bundle);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.container, listFragment, "ListReview");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private synchronized void sendReview(final String review) {
        // Signed-out users get the login dialog, tagged with reason 0, and the review is dropped.
        // Otherwise a progress dialog is shown while the trimmed text is sent for this watch face.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginDialogFragment loginDialogFragment = new LoginDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("LoginForWhy", 0);
            loginDialogFragment.setArguments(bundle);
            //Show Login Popup
            loginDialogFragment.show(getActivity().getSupportFragmentManager(), "LoginPopup");

            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(
                new ContextThemeWrapper(getActivity(), R.style.AppTheme), null,
                getContext().getString(R.string.review_sending));
        ApiStore.getInstance().createReview(StringUtils.trim(review), watchFace.getObjectId(), null,
                                            new ApiStore.ApiCallback<Boolean>() {
                   @Override
                   public void onSuccess(Boolean isSuccess) {
                       if (!isAdded()) return;

                       if (watchFace != null) {
                           Stats.logReview(watchFace.getTitle(), true);
                       }
                       // The posted event comes back to onSendReview, which reloads the reviews
                       // and scrolls to them. The box is then cleared and the keyboard hidden.
                       // Finally the top back-stack entry is popped at once, which closes a review
                       // list opened over this page.
                       SolveRioApp2.getBus().post(new DataStoreEvent.ResponseSendReview());

                       SolveRioApp2.hideKeyboard(getActivity(), reviewEditText);
                       reviewEditText.setText("");

                       if(progressDialog != null && progressDialog.isShowing())
                           progressDialog.dismiss();

                       getFragmentManager().popBackStackImmediate();
                   }

                   @Override
                   public void onFailed(Throwable error) {
                       // Failures are logged even after the fragment detached, but the dialog and
                       // toast are handled only while attached.
                       WmLogger.e(WmLogger.TAG.API, error);

                       if (!isAdded()) return;

                       if(progressDialog != null && progressDialog.isShowing())
                           progressDialog.dismiss();

                       Toast.makeText(getActivity(), getActivity().getString(R.string.review_error),
                                      Toast.LENGTH_SHORT).show();
                   }
               }
        );
    }

    private boolean canApplyLive(boolean liveMode) {
        // Live applying is possible only for a live watch face while live mode is on.
        if(watchFace.isLiveWatch() && liveMode)
            return true;
        else
            return false;
    }

    /**
     * Downloads the watch face file, and the live background when one is set, into the app's files
     * directory. It shows progress in the overlay, then reloads the preview or reports failure on
     * the UI thread. It is a raw AsyncTask, so the typed methods below cast their parameters.
     */
    private class DownloadTask extends AsyncTask {
        private Context context;

        DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setStatus(FacePreviewFragment.Status.downloading);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            showProgress((Integer[]) values);
        }

        protected void showProgress(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage computed in downloadFile.
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onDownloadResult((Boolean) obj);
        }

        protected void onDownloadResult(Boolean result) {
            // Clears the task handle first. With no activity, nothing else is done. The overlay
            // fades out after a 300 ms delay and is hidden when the fade ends.
            super.onPostExecute(result);

            downloadTask = null;

            if (getActivity() == null) return;

            try
            {
                final View progress = rootView.findViewById(R.id.progress);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                animation.setStartOffset(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                progress.startAnimation(animation);

                // On success the stale flag is dropped and the cached file is looked up again. The
                // new file is loaded, the download is logged, and a CacheFiles.Placeholder event
                // is posted on the bus. On failure a retry toast is shown and this project's cache
                // is cleared so no partial files remain.
                if (result) {
                    needsUpdate = false;
                    watchFaceFile = CacheFiles.getInstance().getCacheFile(watchFace.getProjectName(), watchFace.getLdwFileName());
                    loadWatchFaceFile();
                    Stats.logAction(Stats.Action.PHONE_DOWNLOAD, watchFace, getActivity());
                    SolveRioApp2.getBus().post(new CacheFiles.Placeholder());
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.preview_download_retry), Toast.LENGTH_SHORT).show();
                    CacheFiles.getInstance().clearCache(watchFace.getProjectName());
                }

            } catch (Exception ex) {
                logError(ex);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile((String[]) params);
        }

        /**
         * Returns true when all needed files were written. The watch face file's URL comes from
         * the API for the object id. Each file is streamed into a temporary name and then renamed
         * to its final name, so a partly written file never has the final name. Returns false if
         * the activity is gone, the id or URL is missing, a response fails, the task is cancelled,
         * or anything throws.
         */
        protected Boolean downloadFile(String... paths) {
            WmLogger.e(WmLogger.TAG.UI, "[FPF] DownloadTask doInBackground");

            OutputStream cache = null;
            InputStream stream = null;
            Response response = null;

            try {
                if (SolveRioApp2.isActivityGone(getActivity())) return false;

                String objectId = paths[0];

                String projectName = paths[1];
                String ldwFileName = paths[2];

                String lwBackground = paths[3];

                if (objectId == null) return false;

                String fileUrl = ApiStore.getInstance().getWatchfaceForLDW(objectId);
                if(StringUtils.isEmpty(fileUrl))
                    return false;

                URL url = new URL(fileUrl);

                Request request = new Request.Builder().url(url).build();
                // The request goes through the cookie client, so the session cookies are sent with
                // it.
                response = RemoteStoreManager.getInstance().getCookieClient().newCall(request).execute();

                long expectedSize = -1;

                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    expectedSize = body.contentLength();
                    stream = new BufferedInputStream(body.byteStream());
                } else {
                    return false;
                }

                cache = new FileOutputStream(getActivity().getFilesDir() + "/" + CacheFiles.cacheFileName(projectName));

                // When the server gives no length, contentLength() is -1, and available() is used
                // as a rough size. At least 1 keeps the percentage from dividing by zero.
                if (expectedSize < 0)
                    expectedSize = Math.max(stream.available(), 1);

                byte[] buffer = new byte[1024];
                int next;
                long length = 0;

                while ((next = stream.read(buffer)) != -1) {
                    if (isCancelled()) return false;
                    length += next;

                    if (expectedSize > 0) {
                        // Percent done as an integer, for example 1024 bytes read of 2048 expected
                        // gives 100 * 1024 / 2048 = 50.
                        final Integer[] percent = {(int) ((100 * length) / expectedSize)};
                        publishProgress(percent);
                    }

                    // The status text is set on the UI thread after every chunk, and only if the
                    // activity still exists.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (SolveRioApp2.isActivityGone(getActivity())) return;

                                progressStatus.setText(getActivity().getString(R.string.watchface_loading).toUpperCase());
                            } catch (Exception ex) {
                                logError(ex);
                            }
                        }
                    });

                    cache.write(buffer, 0, next);
                }

                // The temporary cache name is renamed to the key built from the project and file
                // names, which is the name the cache lookup uses.
                File cacheFile = new File(getActivity().getFilesDir() + "/" + CacheFiles.cacheFileName(projectName));
                File targetFile = new File(getActivity().getFilesDir() + "/" + CacheFiles.makeKey(projectName, ldwFileName));
                cacheFile.renameTo(targetFile);

                // Without a live background URL, the work ends here with success.
                if (StringUtils.isEmpty(lwBackground)) return true;

                // The first download's streams and response are closed and nulled before reuse, so
                // the finally block only closes what the second download opens.
                cache.close();
                cache = null;
                stream.close();
                stream = null;
                response.close();
                response = null;
                // The live background is fetched from its own URL the same way, using the
                // temporary prefs name, and renamed to the preview name afterwards.
                url = new URL(lwBackground);
                Request request2 = new Request.Builder().url(url).build();
                response = RemoteStoreManager.getInstance().getCookieClient().newCall(request2).execute();

                expectedSize = -1;

                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    expectedSize = body.contentLength();
                    stream = new BufferedInputStream(body.byteStream());
                } else {
                    return false;
                }

                cache = new FileOutputStream(getActivity().getFilesDir() + "/" + CacheFiles.prefsFileName(projectName));
                length = 0;

                if (expectedSize < 0)
                    expectedSize = Math.max(stream.available(), 1);

                while ((next = stream.read(buffer)) != -1) {
                    if (isCancelled()) {
                        stream.close();
                        return false;
                    }

                    length += next;

                    if (expectedSize > 0) {
                        final Integer[] percent = {(int) ((100 * length) / expectedSize)};
                        publishProgress(percent);
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (SolveRioApp2.isActivityGone(getActivity())) return;

                                progressStatus.setText(getActivity().getString(R.string.watchface_loading).toUpperCase());
                            } catch (Exception ex) {
                                logError(ex);
                            }
                        }
                    });

                    cache.write(buffer, 0, next);
                }

                cacheFile = new File(getActivity().getFilesDir() + "/" + CacheFiles.prefsFileName(projectName));
                targetFile = new File(getActivity().getFilesDir() + "/" + CacheFiles.previewFileName(projectName));
                cacheFile.renameTo(targetFile);

                // In live mode, continue to the live watch screen once the background is stored,
                // on the UI thread, where its toast can be shown.
                if (liveMode) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openLiveWatchScreen(applying);
                            applyFreeWatchFace();
                        }
                    });
                }
            } catch (Exception e) {
                logError(e);

                return false;
            } finally {
                try {
                    if (cache != null) cache.close();
                } catch (IOException ignored) {
                }
                try {
                    if (stream != null) stream.close();
                } catch (IOException ignored) {
                }
                if (response != null) response.close();
            }

            return true;
        }
    }

    /**
     * Records that an apply happened and, when the host is PreviewActivity and the face is free,
     * clears that activity's background services.
     */
    private void applyFreeWatchFace() {
        try {
            previewApplied = true;
            if (getActivity() != null) {
                if (getActivity().getClass().equals(PreviewActivity.class)) {
                    if (watchFace.isFree()) {
                        ((PreviewActivity) getActivity()).clearBackgroundServices();
                    }
                }
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Puts the current countdown on the button and posts the next update in one second. Pending
     * updates are removed first, so only one chain runs. A null text means the date has passed;
     * the status has then already moved to download and the chain stops.
     */
    private void startCountdown() {
        String buttonStatus = buildCountdownText();
        if (buttonStatus == null) return;

        ((TextView) rootView.findViewById(R.id.btn_text)).setText(buttonStatus);

        countdownHandler.removeMessages(0);
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Nullable
    private String buildCountdownText() {

        long diff = watchFace.getDate().getTime() - System.currentTimeMillis();
        if (diff <= 0) {
            setStatus(Status.download);
            return null;
        }

        String timeString;
        long days =  TimeUnit.MILLISECONDS.toDays(diff);

        if(days > 0) {
            timeString = "Coming Soon".toUpperCase() + "!\t\tD-" + days;
        } else {
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff) % 60;

            timeString = String.format("D-%02d:%02d:%02d", hours, minutes, seconds);
        }
        return timeString;
    }

    private CharSequence buildTagText(List<String> tags) {

        SpannableStringBuilder s = new SpannableStringBuilder();

        boolean isFirst = true;
        for (final String tag : tags) {
            if (!isFirst) {
                s.append(" ");
                s.setSpan(new ScaleXSpan((float) 2.5), s.length()-1, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            isFirst = false;

            int length = s.length();
            s.append("#").append(tag);
            s.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    GaTracker.trackActionWithLabel(GaActionEnum.DETAIL_TAGS, tag);

                    Intent intent = new Intent(getActivity(), CategoryActivity.class);
                    intent.putExtra("TAG", tag);
                    startActivity(intent);
                }
            }, length, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }


    private void shareWatchFace() {
        // Asks the API for a share link in the current mode and opens a chooser to send it as
        // plain text with the title as subject. The result is logged as error type 1 when building
        // or starting the share fails. Type 2 means the link request failed, and type 3 means the
        // request could not be started.
        try {
            ApiStore.getInstance().getShareURL(watchFace.getObjectId(), watchFace.getTitle(), watchFace.getArtist(),
                                               watchFace.getImage1(), liveMode,
                                               new ApiStore.ApiCallback<String>() {
                @Override
                public void onSuccess(String url) {
                    try {
                        if (SolveRioApp2.isActivityGone(getActivity())) return;

                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_SEND);
                        it.setType("text/plain");
                        it.putExtra(Intent.EXTRA_SUBJECT, "[SolveRio] " + watchFace.getTitle());
                        it.putExtra(Intent.EXTRA_TEXT, url);

                        Intent chooser = Intent.createChooser(it, "[SolveRio] 공유 : "
                                                                  + watchFace.getTitle());

                        startActivity(chooser);

                        Stats.logShare(true, watchFace.getTitle());
                    } catch (Exception ex) {
                        Stats.logShare(false, "Error Type 1");
                        logError(ex);
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    try {
                        if (SolveRioApp2.isActivityGone(getActivity())) return;

                        Toast.makeText(getActivity(), getString(R.string.network_connect_error), Toast.LENGTH_LONG).show();

                        Stats.logShare(false, "Error Type 2");
                        Crashlytics.logException(error);
                    } catch (Exception ex) {
                        logError(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Stats.logShare(false, "Error Type 3");
            logError(ex);
        }
    }

    private void logError(Exception e) {
        // Debug builds print the stack trace and other builds report the exception to Crashlytics;
        // every build also writes it to WmLogger. Any error while logging is swallowed, so logging
        // can never throw from a callback.
        try {
            if(SolveRioApp2.debugMode) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
            }

            WmLogger.e(WmLogger.TAG.UI, e);
        } catch (Exception ignored) {}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Do Nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send button is enabled whenever the review box holds any text.
        rootView.findViewById(R.id.review_write_btn).setEnabled(StringUtils.isNotEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
