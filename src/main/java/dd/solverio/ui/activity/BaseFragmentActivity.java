package dd.solverio.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import dd.solverio.R;

/**
 * An activity that shows one fragment in its container: the subclass creates it, gives it its
 * arguments before onStart, and it is added on the first start.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    protected Fragment fragment;

    public abstract void createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        createFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
