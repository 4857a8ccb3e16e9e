/*
 * Shows the notice list in the shared single-container layout and passes the launching intent's
 * extras to that list as its arguments.
 */
package dd.solverio.ui.activity;

import android.os.Bundle;

import app.solverio.ui.fragment.NoticeListFragment;
import dd.solverio.R;

/**
 * Hosts the notice list; a "KeyNoticeNo" extra opens that notice at once.
 */
public class NoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.menu_notice);

        // Only on a fresh start, because after a restore the fragment manager brings the list back
        // itself, and replacing it would throw away the restored list.
        if (savedInstanceState == null) {
            NoticeListFragment fragment = new NoticeListFragment();
            // The extras Bundle is handed over as is, so the list reads the same keys the caller
            // put on the intent; with no extras the list gets null arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back and returns to the screen below in the stack, not to a declared parent
        // activity.
        onBackPressed();
        return true;
    }
}
