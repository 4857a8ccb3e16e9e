/*
 * Opens the page of one designer, found by an id taken from a link query or from the
 * KeyCurrentDesigner extra. The designer is looked up in the default Realm. If it is not stored
 * yet, DataStore fetches designers and the lookup is repeated in the callback. The activity
 * finishes when the id is empty, the fetch fails or the designer is still absent. A found designer
 * is copied out of Realm and shown as a brand page when it has a brand, otherwise as a designer
 * page. The Realm opened in onCreate is closed in onDestroy.
 */
package dd.solverio.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.store.DataStore;
import app.solverio.ui.fragment.BrandPageFragment;
import app.solverio.ui.fragment.DesignerPageFragment;

import io.realm.Realm;
import io.realm.RealmQuery;

import org.apache.commons.lang3.StringUtils;

public class DesignerPageActivity extends BaseActivity {
    Realm realm ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();
        if (getIntent() != null && SolveRioApp2.ACTION_LIST.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            String objectId = data.getQueryParameter("id");
            // The link id is stored under the same extra key, so the rest of onCreate and the
            // fragment arguments read one source.
            getIntent().putExtra("KeyCurrentDesigner", objectId);
        }
        setContentView(R.layout.activity_fragment);
        final String designerId = getIntent().getStringExtra("KeyCurrentDesigner");
        if(StringUtils.isEmpty(designerId)) {
            finish();
            return ;
        }

        DesignerRealmObject foundDesigner = RealmQuery.createQuery(realm, DesignerRealmObject.class).equalTo("objectId", designerId).findFirst();
        if(foundDesigner == null) {
            // Not stored locally yet: fetch the designers, then look again.
            DataStore.getInstance().fetchDesigners(false, new DataStore.DataCallback() {
                @Override
                public void onSuccess(int count) {
                    // The callback can arrive after onDestroy has closed the Realm, and querying a
                    // closed Realm throws, so it stops here.
                    if (realm.isClosed()) {
                        return;
                    }
                    DesignerRealmObject foundDesigner = RealmQuery.createQuery(realm, DesignerRealmObject.class).equalTo("objectId", designerId).findFirst();
                    if (foundDesigner == null) {
                        WmLogger.i(WmLogger.TAG.UI, "objectId Not Found !! : " + designerId);
                        finish();
                        return;
                    }
                    // copyFromRealm returns an unmanaged copy, so the designer can be read without
                    // a live Realm.
                    DesignerRealmObject designer = realm.copyFromRealm(foundDesigner);
                    showDesigner(designer);
                }

                @Override
                public void onError(int error) {
                    WmLogger.i(WmLogger.TAG.UI, "objectId Not Found !! : " + designerId);
                    finish();
                }
            });
        } else {
            DesignerRealmObject designer = realm.copyFromRealm(foundDesigner);
            showDesigner(designer);
        }
    }

    private void showDesigner(DesignerRealmObject designer) {
        Fragment fragment;

        String brand = designer.getBrand() ;

        if (StringUtils.isNotEmpty(brand)) {
            // The brand is added to the intent extras before they become the fragment arguments,
            // so BrandPageFragment gets both the designer id and the brand.
            getIntent().putExtra("KeyCurrentBrand", brand) ;
            fragment = new BrandPageFragment();
        } else{
            fragment = new DesignerPageFragment();
        }

        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        if(realm != null) realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up acts like the back key. The returned result still comes from the base
            // implementation.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
