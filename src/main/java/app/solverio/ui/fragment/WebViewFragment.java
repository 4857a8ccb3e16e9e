/*
 * Shows a WebView that the fragment builds in onCreateView and fills from its arguments once the
 * activity exists. It loads the "KeyWebViewUrl" value when present and otherwise the
 * "KeyWebViewHtml" markup, and "KeyTitle" sets the activity title on every start. The WebView
 * pauses and resumes with the fragment and survives onDestroyView; it is destroyed only in
 * onDestroy, or when a later onCreateView replaces it. Arguments must be set before
 * onActivityCreated, because both it and onStart read them directly.
 */
package app.solverio.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebViewFragment extends Fragment {

    private WebView webView;

    private boolean viewCreated;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        // A view re-created after onDestroyView still finds the old WebView in this field, so that
        // WebView is destroyed here before it is replaced.
        if (this.webView != null) {
            this.webView.destroy();
        }
        
        this.webView = new WebView(this.getActivity());
        
        this.viewCreated = true;
        
        return this.webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The URL key wins when both keys are present; with neither key the WebView stays blank.
        if (this.getArguments().containsKey("KeyWebViewUrl")) {
            String url = this.getArguments().getString("KeyWebViewUrl");
            this.webView.loadUrl(url);
        } else if (this.getArguments().containsKey("KeyWebViewHtml")) {
            String html = this.getArguments().getString("KeyWebViewHtml");
            this.webView.loadData(html, "text/html", "utf-8");
        }
        
    }

    @Override
    public void onStart() {
        super.onStart();
        
        if (this.getArguments().containsKey("KeyTitle")) {
            String title = this.getArguments().getString("KeyTitle");
            this.getActivity().setTitle(title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        this.webView.onPause();
    }

    @Override
    public void onResume() {
        this.webView.onResume();
        
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        this.viewCreated = false;
        
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }

        super.onDestroy();
    }

}
