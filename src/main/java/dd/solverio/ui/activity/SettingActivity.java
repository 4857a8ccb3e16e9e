/*
 * Hosts either the settings screen or a web page in one fragment container. The launching intent
 * decides: an HTML extra or a URL extra, each with an optional title, opens a WebViewFragment
 * through showContent; otherwise a SettingFragment fills the container. Back and the action bar
 * home arrow both pop the fragment back stack, and finish the activity when nothing is left to
 * pop.
 */
package dd.solverio.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import dd.solverio.R;
import app.solverio.ui.fragment.SettingFragment;
import app.solverio.ui.fragment.WebViewFragment;

import org.apache.commons.lang3.StringUtils;

public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // Extras are read only on first creation; when the activity is recreated with saved state
        // it goes straight to the settings fragment below.
        if (savedInstanceState == null && intent != null) {
            // HTML is checked first, so an intent that carries both extras shows the HTML; the
            // return skips the settings fragment.
            if (intent.hasExtra("KeyWebViewHtml")) {
                String html = intent.getStringExtra("KeyWebViewHtml");
                String title = intent.getStringExtra("KeyTitle");
                showContent(title, html);
                return;
            }
            if (intent.hasExtra("KeyWebViewUrl")) {
                String url = intent.getStringExtra("KeyWebViewUrl");
                String title = intent.getStringExtra("KeyTitle");
                showContent(title, url);
                return;
            }
        }

        SettingFragment fragment = new SettingFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    private void showContent(String title, String html) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        // The same string goes on under either the URL key or the HTML key, depending on whether
        // it starts with "http".
        if (StringUtils.startsWith(html, "http")) {
            bundle.putString("KeyWebViewUrl", html);
        }
        else {
            bundle.putString("KeyWebViewHtml", html);
        }
        bundle.putString("KeyTitle", title);
        fragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Fades the web fragment in and the old one out; the pop animations are 0, meaning none.
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0);
        ft.replace(R.id.container, fragment);
        // Allowing state loss means the replace does not throw if it runs after the activity has
        // saved its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when the back stack is empty; the activity then
        // finishes, running any exit transition.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            supportFinishAfterTransition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow behaves exactly like the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
