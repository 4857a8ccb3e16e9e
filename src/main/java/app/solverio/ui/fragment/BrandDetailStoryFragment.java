/*
 * Shows a brand's story page: the brand's HTML story in a WebView, its site link without an
 * underline, the designer's follower and watch counts, and two featured watch faces. onCreate
 * looks up the designer and brand by the ids passed in the arguments, and onActivityCreated sets
 * up the views and binds whatever was found. The Otto handlers re-query the store when data
 * arrives later; only the brand handler rebinds views. Featured faces load asynchronously and bind
 * only while the fragment is still added. Links tapped in the story go to the app's URL action,
 * are swallowed, or go to an external viewer, so the WebView never navigates itself.
 */
package app.solverio.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.BrandRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.ui.activity.PreviewActivity;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;

@SuppressLint("ValidFragment")
public class BrandDetailStoryFragment extends BaseFragment implements CanScrollVerticallyDelegate, OnFlingOverListener {

    public static String TITLE = "BRAND STORY";

    private ScrollView scrollView;
    private DesignerRealmObject designer;
    private BrandRealmObject brand;

    private WebView storyView;
    /**
     * Set in onCreate from WatchSettings.isDeviceReady(). True selects the round preview view and
     * URL; false selects the square ones.
     */
    private boolean isRoundScreen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isRoundScreen = WatchSettings.isDeviceReady();

        // Needs arguments holding both keys. The lookup can yield null when the object is not
        // stored yet, in which case the matching response event fills the field in later.
        designer = (DesignerRealmObject) findObject(DesignerRealmObject.class, getArguments().getString("KeyCurrentDesigner"));
        brand = (BrandRealmObject) findObject(BrandRealmObject.class, getArguments().getString("KeyCurrentBrand"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params come from the layout file alone
        // and not from the container.
        return inflater.inflate(R.layout.fragment_brand_story_layout, null);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView returned the inflated layout.
        scrollView = (ScrollView) getView().findViewById(R.id.brand_story_scroll);

        storyView = (WebView) getView().findViewById(R.id.brand_story_story);
        storyView.setWebViewClient(new StoryWebViewClient());
        storyView.setWebChromeClient(new EmptyChromeClient());
        // The enclosing ScrollView does the scrolling, so the WebView shows no overscroll glow and
        // never takes focus.
        storyView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        storyView.setFocusable(false);

        WebSettings webSettings = storyView.getSettings();
        // Overview mode, a wide viewport and the default initial scale (0) together zoom the page
        // out to fit its content width.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        storyView.setInitialScale(0);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // The story and site link are bound here from the brand looked up in onCreate, and again
        // in onResponseBrand when the brand arrives later.
        bindBrand();

        // The counts are filled only if the designer was found by now; onResponseDesigner later
        // updates the field but never rewrites these views.
        if (designer != null) {
            TextView followers = (TextView)getView().findViewById(R.id.brand_story_follower_count);
            followers.setText(String.format(getResources().getString(R.string.watchface_follower), SolveRioApp2.formatCount(designer.getLikes())));

            TextView watchesTextView = (TextView) getView().findViewById(R.id.brand_story_watches_count);
            watchesTextView.setText(getResources().getString(R.string.watchface_watches, designer.getCount()));
        }

        onLoaded();
    }

    @Subscribe
    public void onResponseDesigner(DataStoreEvent.ResponseDesigner responseDesigner) {
        designer = (DesignerRealmObject) findObject(DesignerRealmObject.class, getArguments().getString("KeyCurrentDesigner"));
    }

    @Subscribe
    public void onResponseBrand(DataStoreEvent.ResponseBrand responseBrand) {
        brand = (BrandRealmObject) findObject(BrandRealmObject.class, getArguments().getString("KeyCurrentBrand"));
        // The event can arrive after detach, so views are touched only while added. storyView is
        // still null if the brand arrives before onActivityCreated has run.
        if (isAdded()) {
            if (storyView != null) {
                bindBrand();
            }
            onLoaded();
        }
    }

    /**
     * Needs getView() and storyView to be set. With a null brand it leaves the story and site
     * views as they are.
     */
    private void bindBrand() {
        if (brand != null) {
            String story = brand.getAboutStory();
            storyView.loadData(story, "text/html", "utf-8");

            TextView site = (TextView) getView().findViewById(R.id.brand_story_site);
            site.setText(brand.getSiteUrl());

            // Linkify wraps each recognised web address in a URLSpan, which stripLinkUnderline
            // then swaps for a span that draws no underline.
            Linkify.addLinks(site, Linkify.WEB_URLS);
            stripLinkUnderline(site);
        }
    }

    /**
     * Runs from onActivityCreated and from each brand response. After its first inflate the
     * ViewStub leaves the hierarchy, so findViewById returns null and later calls skip
     * re-inflating and re-binding the two faces.
     */
    private void onLoaded() {
        if (brand == null) {
            return;
        }
        String wf1 = brand.getBestWatchface1();
        String wf2 = brand.getBestWatchface2();
        // Both ids are required. For example, wf1 = "abc" and wf2 = "" hides the whole featured
        // section.
        if (StringUtils.isEmpty(wf1) || StringUtils.isEmpty(wf2)) {
            getView().findViewById(R.id.brand_story_watch_layout).setVisibility(View.GONE);
            return;
        }

        TextView textView = (TextView)getView().findViewById(R.id.item_home_title_textview);
        textView.setText(R.string.watchface_popular);

        getView().findViewById(R.id.item_home_title_seeall_layout).setVisibility(View.GONE);

        ViewStub viewStub = (ViewStub)getView().findViewById(R.id.item_home_viewstub);
        if (viewStub != null) {
            // The layout resource must be set before inflate(), which swaps the stub for the
            // two-watch layout.
            viewStub.setLayoutResource(R.layout.item_home_twowatch);
            viewStub.inflate();

            final View ripple = getView().findViewById(R.id.ripple);
            if (ripple != null) {
                ((MaterialRippleLayout)ripple).setRippleInAdapter(false);
            }

            loadWatchPreview(getView().findViewById(R.id.item_home_watch_1), wf1);
            loadWatchPreview(getView().findViewById(R.id.item_home_watch_2), wf2);
        }
    }

    /**
     * The async load may deliver null, for example for an unknown id; the view is bound only for a
     * real object.
     */
    private void loadWatchPreview(final View view, String objectId) {
        loadObjectAsync(WatchFaceRealmObject.class, objectId, new ObjectLoadCallback<WatchFaceRealmObject>() {
            @Override
            public void onObjectLoaded(WatchFaceRealmObject object) {
                if (object != null) {
                    bindWatchView(view, object);
                }
            }
        });
    }

    private void bindWatchView(View view, final WatchFaceRealmObject watchfaceRealmObject) {
        // The callback can fire after the fragment has detached, when getActivity() would return
        // null for Picasso and the price text.
        if (!isAdded()) {
            return;
        }

        // Hides the view of the other shape. With isRoundScreen true the square view is hidden and
        // the round image is shown, and the reverse when false.
        View emptyView =view.findViewById(isRoundScreen ? R.id.item_home_watch_square : R.id.item_home_watch_round);
        emptyView.setVisibility(View.GONE);
        ImageView imageView = (ImageView)view.findViewById(isRoundScreen ? R.id.item_home_watch_round : R.id.item_home_watch_square);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            // The loading drawable is set by hand. noPlaceholder() stops Picasso from replacing
            // it, so it stays until the preview arrives, or for good when the URL is null.
            imageView.setImageResource(R.drawable.face_loading_medium);
            String previewUrl = watchfaceRealmObject.getPreviewUrl(isRoundScreen, true);
            if (previewUrl != null) {
                Picasso.with(getActivity()).load(previewUrl).noPlaceholder().into(imageView);
            }
        }

        TextView textView = (TextView)view.findViewById(R.id.item_home_watch_name);
        if (textView != null) {
            textView.setText(watchfaceRealmObject.getTitle());
        }

        textView = (TextView)view.findViewById(R.id.item_home_watch_author);
        if (textView != null) {
            textView.setText(String.format("by %s", watchfaceRealmObject.getArtist()));
        }

        textView = (TextView)view.findViewById(R.id.item_home_watch_pay);
        if (textView != null) {
            String priceString = SolveRioApp2.getPriceText(getActivity(), watchfaceRealmObject);
            // A null price string hides the label; any other value shows it.
            if (priceString == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(priceString);
            }
        }

        textView = (TextView)view.findViewById(R.id.item_home_watch_desc);
        if (textView != null) {
            // Tags are joined with a comma and space, so ["sport", "dark"] shows as "sport, dark".
            textView.setText(StringUtils.join(watchfaceRealmObject.getVisibleTagList(), ", "));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                intent.putExtra("from", "featured");
                intent.putExtra("KeyCurrentWatch", watchfaceRealmObject.getObjectId());
                // Starting the activity from the fragment sends the result back to this fragment's
                // onActivityResult under request code 10006.
                startActivityForResult(intent, 10006);
            }
        });
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until onActivityCreated sets scrollView, so the enclosing scrollable
        // layout handles every scroll until then.
        return scrollView != null && scrollView.canScrollVertically(direction);

    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (scrollView != null) {
            // The fling distance y the enclosing layout could not use is passed on as a smooth
            // scroll of the inner ScrollView.
            scrollView.smoothScrollBy(0, y);
        }
    }

    /**
     * Keeps every WebChromeClient default unchanged.
     */
    private class EmptyChromeClient extends WebChromeClient {

    }

    private class StoryWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The checks run in order: the app scheme, then exit links, then everything else.
            if (url.startsWith("solverio://")) {//to SolveRio by url scheme
                openUri(url);
                return true;
            }

            // Returning true without acting keeps the WebView from loading the URL and does
            // nothing else.
            if (url.startsWith("exit://")) {//swallow exit links
                return true;
            }

            // Otherwise allow the OS to handle it
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Every other URL goes to the system as ACTION_VIEW. When no app can handle it, the
            // error is logged and the tap has no visible effect.
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                WmLogger.e(WmLogger.TAG.UI, e);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private void stripLinkUnderline(TextView textView) {
        // Works on a Spannable view of the text and sets it back on the TextView at the end, so
        // the replaced spans take effect.
        Spannable spanText = SpannableString.valueOf(textView.getText());
        URLSpan[] spans = spanText.getSpans(0, spanText.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spanText.getSpanStart(span);
            int end = spanText.getSpanEnd(span);
            spanText.removeSpan(span);
            // The new span keeps the same URL and range; only its drawing changes.
            span = new URLSpanNoUnderline(span.getURL());
            spanText.setSpan(span, start, end, 0);
        }
        textView.setText(spanText);
    }

    @SuppressLint("ParcelCreator")
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) { super(url); }
        @Override public void updateDrawState(TextPaint ds) {
            // super applies the link colour and underline, and the underline is then switched off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Sends the story's app-scheme URL to SolveRioApp2.ACTION_OPEN_URL. If no activity handles
     * that action, the error is logged and the intent is dropped.
     */
    private void openUri(String view) {
        Intent intent = new Intent();
        intent.setAction(SolveRioApp2.ACTION_OPEN_URL);
        intent.setData(Uri.parse(view));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WmLogger.e(WmLogger.TAG.UI, e);
        }
    }
}
