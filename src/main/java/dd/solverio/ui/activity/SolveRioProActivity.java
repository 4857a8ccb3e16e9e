package dd.solverio.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import app.solverio.ui.fragment.ProFragment;
import dd.solverio.R;
import dd.solverio.billing.BillingFactory;

/**
 * Hosts the Pro subscription page and hands the store's purchase result to the billing store.
 */
public class SolveRioProActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.menu_solverio_pro);

        if (savedInstanceState == null) {
            // Reordering lets the page be added before its onCreate, where it checks isAdded() to
            // leave at once when already subscribed.
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .replace(R.id.container, new ProFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!BillingFactory.getStore().handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
