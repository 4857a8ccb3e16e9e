package dd.solverio.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dd.solverio.R;
import dd.solverio.SolveRioApp;
import dd.solverio.WatchSettings;
import dd.solverio.store.ApiStore;

import java.util.ArrayList;
import java.util.List;

public class NoticeDialog extends DialogFragment {

    /**
     * buildHtml numbers this prefix from 1 to 5, so the placeholders run "parse/image1" through
     * "parse/image5".
     */
    private static String imagePathPrefix = "parse/image";

    private WebView webView;

    public interface DismissCallback {
        public void onDismissed();
    }

    /**
     * Set by showNext and called after every dismissal to move the notice queue forward.
     */
    DismissCallback dismissCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 바깥화면 touch to dismiss
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_notice, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The notice HTML comes only from the "html" argument, and without it the dialog closes at
        // once.
        String body = args.getString("html");
        if (body == null) {
            dismiss();
        } else {
            webView = (WebView) view.findViewById(R.id.webview_notice);
            webView.setWebViewClient(new NoticeWebViewClient());
            webView.setWebChromeClient(new NoticeChromeClient());
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webView.setFocusable(false);
            WebSettings settings = webView.getSettings();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            settings.setSupportZoom(true);
            // A scale of 0 leaves the zoom to the WebView, which, with overview mode and a wide
            // viewport, zooms out to fit the page width.
            webView.setInitialScale(0);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            webView.loadData(body, "text/html", "utf-8");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback runs after the base dismissal, so the next notice is created only once this
        // one has closed.
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * Links with the app scheme go through the app's deep link action; if no activity matches, the
     * error is only logged.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();

        intent.setAction(SolveRioApp.DEEP_LINK_ACTION);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void show(final AppCompatActivity activity) {

        ApiStore.getInstance().getPopupNotices(new ApiStore.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                showNotices((List) data);
            }

            // Notices with null HTML are skipped. A show-once notice is queued only if it has not
            // been shown yet, and it is marked as shown when it is queued, not when it is
            // displayed. For example, with three notices where one has null HTML and one is a
            // show-once notice already seen, exactly one dialog appears.
            public void showNotices(List<PopupNotice> popups) {
                ArrayList<String> htmls = new ArrayList<String>();
                for (PopupNotice popupNotice : popups) {
                    String objectId = popupNotice.getObjectId();
                    boolean showOnce = popupNotice.isShowOnce();
                    String html = buildHtml(popupNotice);
                    if (html != null) {
                        if (showOnce) {
                            if (!WatchSettings.hasShownNotice(objectId)) {
                                WatchSettings.addShownNotice(objectId);
                                htmls.add(html);
                            }
                        } else {
                            htmls.add(html);
                        }
                    }
                }
                // An empty result shows nothing.
                if (htmls.size() > 0) {
                    showNext(activity, htmls);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private static String buildHtml(PopupNotice popupNotice) {
        String html = popupNotice.getHtml();
        if (html == null) {
            return null;
        }
        // String.replace swaps every occurrence of a placeholder. A placeholder whose image is
        // null stays in the HTML unchanged.
        for (int i = 1; i <= 5; i++) {
            String tag = imagePathPrefix + i;
            if (html.contains(tag)) {
                String image = popupNotice.getImage(i);
                if (image != null) {
                    html = html.replace(tag, image);
                }
            }
        }
        return html;
    }

    public static void showNext(final AppCompatActivity activity, final List<String> htmls) {

        // When the activity is finishing or destroyed, this notice and all the ones after it are
        // dropped.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        NoticeDialog dialog = new NoticeDialog();
        Bundle args = new Bundle();
        // The dialog always shows the head of the list, and the dismiss callback changes that same
        // list in place.
        args.putString("html", htmls.get(0));
        dialog.setArguments(args);
        dialog.setDismissCallback(new DismissCallback() {
            @Override
            public void onDismissed() {
                if (htmls != null) {
                    // With the list [A, B], A is shown first; dismissing it sees a size of 2,
                    // removes A and shows B; dismissing B sees a size of 1 and the chain stops.
                    if (htmls.size() > 1) {
                        htmls.remove(0);
                        showNext(activity, htmls);
                    }
                }
            }
        });
        try {
            dialog.show(activity.getSupportFragmentManager(), "notice");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private class NoticeChromeClient extends WebChromeClient {
    }

    private class NoticeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Dismissing before routing means any tapped link closes the notice and moves on to
            // the next one.
            dismiss();
            if (url.startsWith("solverio://")) {
                openUrl(url);
                return true;
            } else if (url.startsWith("exit://")) {
                return true;
            }
            // Every other URL goes to an external viewer. Returning true stops the WebView from
            // loading it itself.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Shows the WebView only after the page has finished loading.
            NoticeDialog.this.webView.setVisibility(View.VISIBLE);
        }
    }
}
