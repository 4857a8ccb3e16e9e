/*
 * Shows one notice in a WebView, along with its title, date, category and an optional banner. In
 * onActivityCreated the notice is looked up in Realm by the noticeNo given in the arguments. If it
 * is absent, the notice list is fetched and the screen waits for a DataStoreEvent.ResponseNotice
 * to look again. onLoaded fills the header views and wraps the notice contents in an HTML page for
 * the WebView. Link taps in the WebView and banner taps both go through openUrl. The Realm
 * instance opened in onActivityCreated is closed in onDestroyView, together with the WebView.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.NoticeRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.UiEvent;
import dd.solverio.store.DataStore;

import io.realm.Realm;

import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeContentFragment extends BaseFragment
{
    /**
     * Set in onCreateView; onDestroyView destroys it and sets it to null.
     */
    private WebView contentWebView;
    Realm realm;
    /**
     * Null until a lookup finds the notice; onLoaded reads it without a null check, so it runs
     * only after a successful lookup.
     */
    NoticeRealmObject notice;

    public NoticeContentFragment()
    {
        // Required empty public constructor
    }

    /**
     * The id is stored under "KeyNoticeNo". onActivityCreated and onResponseNotice both read that
     * key back.
     */
    public static NoticeContentFragment newInstance(String param1)
    {
        NoticeContentFragment fragment = new NoticeContentFragment();
        Bundle args = new Bundle();
        args.putString("KeyNoticeNo", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_notice_content_layout, null);

        contentWebView = (WebView) view.findViewById(R.id.notice_content_webview);
        contentWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        contentWebView.setFocusable(false);
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Returning true stops the WebView from navigating itself, so every link tapped in the
        // notice body is sent to openUrl.
        contentWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                openUrl(url);
                return true;
            }
        });
        contentWebView.setWebChromeClient(new WebChromeClient());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        realm = Realm.getDefaultInstance();
        // The lookup uses the noticeNo field and the id passed to newInstance; a null result means
        // the notice is not stored locally yet.
        notice = (NoticeRealmObject) findObjectByField(NoticeRealmObject.class, "noticeNo", getArguments().getString("KeyNoticeNo"));

        if(notice == null)
        {
            // Both callbacks post ResponseNotice, so onResponseNotice always repeats the lookup.
            // After a failed fetch that lookup still finds nothing and the screen backs out. Only
            // a successful fetch also posts NoticeReadedEvent.
            DataStore.getInstance().fetchNotices(true, new DataStore.DataCallback()
            {
                @Override
                public void onSuccess(int listCount)
                {
                    SolveRioApp2.getBus().post(new DataStoreEvent.ResponseNotice());
                    SolveRioApp2.getBus().post(new UiEvent.NoticeReadedEvent());
                }

                @Override
                public void onError(int errorCode)
                {
                    SolveRioApp2.getBus().post(new DataStoreEvent.ResponseNotice());
                }
            });
        }
        else
        {
            onLoaded();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onResponseNotice(DataStoreEvent.ResponseNotice e)
    {
        // Repeats the lookup from onActivityCreated, because the fetch may have stored the notice
        // by now.
        notice = (NoticeRealmObject) findObjectByField(NoticeRealmObject.class, "noticeNo", getArguments().getString("KeyNoticeNo"));

        if(notice == null)
        {
            // 스토어와 데이터 부정합
            getActivity().onBackPressed();
        }
        else
        {
            onLoaded();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Uses getView(), so it must run after onCreateView has returned a view.
     */
    private void onLoaded()
    {
        ((TextView)getView().findViewById(R.id.notice_content_header_title)).setText(notice.getTitle());
        ((TextView)getView().findViewById(R.id.notice_content_header_date)).setText(formatDate(notice.getDisplayStartYmdt()));

        TextView bannerTextView = (TextView)getView().findViewById(R.id.notice_content_banner_textview);
        // The banner becomes visible only when bannerTitle is non-empty; otherwise its visibility
        // stays as set in the layout.
        if(StringUtils.isNotEmpty(notice.getBannerTitle()))
        {
            bannerTextView.setVisibility(View.VISIBLE);
            bannerTextView.setText(notice.getBannerTitle());

            // Without an Android landing URL the banner still shows, but tapping it does nothing.
            if(StringUtils.isNotEmpty(notice.getBannerAndroidLanding()))
            {
                bannerTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View view) { openUrl(notice.getBannerAndroidLanding()); }
                });
            }
        }

        ((TextView)getView().findViewById(R.id.notice_content_header_category)).setText(notice.getCategoryStrId());

        // The notice contents are placed as-is inside the post_body div, so any HTML tags in them
        // are rendered.
        String htmlString =
            "<html>\n" +
            "<head>\n" +
            "\t<meta charset=\"utf-8\">\n" +
            "\t<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0\">\n" +
            "\t<meta name=\"format-detection\" content=\"telephone=no\">\n" +
            "\t<link rel=\"stylesheet\" type=\"text/css\" href=\"notice.css?20151020_v1\">\n" +
            "</head>\n" +
            "<body>\n" +
            "\t<div class=\"post_body\">" + notice.getContents() +
            "\t</div>\n" +
            "</body></html>";

        contentWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);
    }

    /**
     * Treats the value as milliseconds since the epoch and formats it in the default time zone and
     * locale. The "a hh" part gives a 12-hour clock with the marker before the hour: 13:05 becomes
     * "PM 01:05" in an English locale.
     */
    public String formatDate(long timestamp)
    {
        Date date = new Date(timestamp);
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm");

        return inputDateFormat.format(date);
    }

    /**
     * URIs whose scheme passes the "solverio" check are sent as ACTION_APP_LINK in the current
     * task. All other URIs open with ACTION_VIEW in a new task. A parse failure or a missing
     * handler is logged and the tap does nothing visible.
     */
    public void openUrl(String actionUrl)
    {
        try {
            Uri actionUri = Uri.parse(actionUrl);

            // StringUtils.equals is null-safe, so a URI with no scheme, such as a relative path,
            // goes to the ACTION_VIEW branch.
            boolean isAppLink = StringUtils.equals(actionUri.getScheme(), "solverio");
            Intent openIntent = new Intent(isAppLink ?
                    SolveRioApp2.ACTION_APP_LINK :
                    Intent.ACTION_VIEW);
            openIntent.setData(actionUri);

            if(!isAppLink)
            {
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(openIntent);
        }
        catch(Exception e)
        {
            WmLogger.e(WmLogger.TAG.UI, e);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Calls WebView.onPause after the fragment's own onPause; onResume resumes the WebView
        // before calling super.
        contentWebView.onPause();
    }

    @Override
    public void onResume()
    {
        contentWebView.onResume();

        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if(contentWebView != null)
        {
            contentWebView.destroy();
            contentWebView = null;
        }

        // Balances the getDefaultInstance call in onActivityCreated. Setting the field to null
        // stops a second close on the same reference.
        if(realm != null)
        {
            realm.close();
            realm = null;
        }
    }
}
