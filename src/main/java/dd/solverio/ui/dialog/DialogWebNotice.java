/*
 * Shows server-supplied HTML notices one after another in a WebView dialog. showIfNecessary
 * fetches notice objects from the requestNotification2 cloud function, drops showOnce notices
 * already seen, and replaces image placeholders with file URLs. show opens the first HTML string,
 * and the dismiss listener removes it from the list and opens the next, so one list is consumed
 * across several dialogs. Any link tapped in a notice closes it and is then sent to the app's
 * scheme action, ignored, or opened externally.
 */
package dd.solverio.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogWebNotice extends DialogFragment {
	private WebView webView;
	DismissListener dismissListener;
	/**
	 * Placeholders in the HTML take the form of this prefix followed by a digit from 1 to 5.
	 */
	private static String PARSE_FILE_PREFIX = "parse/image";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_notice, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The html argument set by show is required; without it the dialog closes immediately.
		String html = getArguments().getString("html");
		if (html == null) {
			dismiss();
		} else {
			webView = (WebView) view.findViewById(R.id.webview_notice);
			webView.setWebViewClient(new NoticeWebViewClient());
			webView.setWebChromeClient(new NoticeWebChromeClient());
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			webView.setFocusable(false);
			WebSettings webSettings = webView.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setSupportZoom(true);
			// Initial scale 0 keeps the default, and overview mode with a wide viewport fits the
			// page to the dialog width.
			webView.setInitialScale(0);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webView.loadData(html, "text/html", "utf-8");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// This listener drives the chain of notices, so any dismissal, including a tap outside,
		// moves on to the next one.
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	private class NoticeWebChromeClient extends WebChromeClient {
	}

	private class NoticeWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The notice closes before the URL is handled, and returning true keeps the WebView
			// from loading any link itself.
			dismiss();
			if (url.startsWith("solverio://")) {
				excuteAction(url);
			} else if (url.startsWith("exit://")) {
				// only closes the notice
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The WebView is made visible only once the page has finished loading.
			webView.setVisibility(View.VISIBLE);
		}
	}

	private void excuteAction(String srcAction) {
		Intent intent = new Intent();
		intent.setAction(Cons.SCHEME_ACTION);
		intent.setData(Uri.parse(srcAction));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void showIfNecessary(final AppCompatActivity activity) {
		HashMap<String, Object> params = Cons.getParam();
		ParseCloud.callFunctionInBackground("requestNotification2", params, new FunctionCallback<List<ParseObject>>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// For example, objects A (showOnce, seen before), B (showOnce, new) and C (not
				// showOnce) produce the list [B, C], and B's id is recorded before B is actually
				// displayed.
				if (e == null && objects != null && objects.size() >= 1) {
					ArrayList<String> html = new ArrayList<>();
					for (ParseObject object : objects) {
						String objectId = object.getObjectId();
						boolean showOnce = object.getBoolean("showOnce");
						String htmlString = getHtml(object);
						if (showOnce) {
							if (!Pref.isShowedNoticeId(objectId)) {
								Pref.addShowedNoticeId(objectId);
								html.add(htmlString);
							}
						} else {
							html.add(htmlString);
						}
					}
					if (html.size() > 0) {
						show(activity, html);
					}
				}
			}
		});
	}

	// Replaces "parse/image1".."parse/image5" placeholders with the attached file URLs
	private static String getHtml(ParseObject object) {
		String htmlString = object.getString("html");
		for (int i = 1; i <= 5; i++) {
			String prefix = PARSE_FILE_PREFIX + i;
			if (htmlString.contains(prefix)) {
				ParseFile image = object.getParseFile("image" + i);
				if (image != null) {
					// A placeholder whose image file is absent stays in the HTML unchanged; every
					// occurrence of a present one is replaced.
					htmlString = htmlString.replace(prefix, image.getUrl());
				}
			}
		}
		return htmlString;
	}

	public static void show(final AppCompatActivity activity, final List<String> html) {
		// A destroyed or finishing activity ends the chain, and the remaining notices are not
		// shown.
		if (!activity.isDestroyed() && !activity.isFinishing()) {
			DialogWebNotice noticeWebDialog = new DialogWebNotice();
			Bundle bundle = new Bundle();
			bundle.putString("html", html.get(0));
			noticeWebDialog.setArguments(bundle);
			noticeWebDialog.setDismissListener(new DismissListener() {
				@Override
				public void onDismiss() {
					if (html != null && html.size() > 1) {
						// Removing the head mutates the caller's list; e.g. [B, C] shows B,
						// dismissing it leaves [C] and shows C, and dismissing C stops because
						// only one entry remains.
						html.remove(0);
						show(activity, html);
					}
				}
			});
			try {
				noticeWebDialog.show(activity.getSupportFragmentManager(), "notice");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from onDismiss each time the dialog fragment is dismissed.
	 */
	public interface DismissListener {
		void onDismiss();
	}
}
