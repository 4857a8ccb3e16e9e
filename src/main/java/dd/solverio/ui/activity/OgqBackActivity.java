/*
 * Lists background images fetched from a remote service page by page inside a fragment, and passes
 * a chosen image set back to its caller. onCreate wires the buttons and builds a Retrofit store,
 * then loads either a tag search or the recent list. That first response replaces the container
 * with a fragment holding the items. Later pages come through loadNextPage, which requests the
 * shared nextUrl cursor, advances it and appends to the fragment already in the container. The
 * call field records the last answered request so that isPageLoading can tell whether a page is
 * still pending.
 */
package dd.solverio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import dd.solverio.LiveWatchUtil.OgqData;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;
import dd.solverio.store.OgqRemoteStore;
import dd.solverio.store.RemoteStoreManager;
import app.solverio.ui.fragment.OgqBackFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * State shared by the first-page and next-page callbacks: the item list, the cursor URL of the
 * next page and the last answered call.
 */
public class OgqBackActivity extends BaseActivity implements View.OnClickListener {
    private Fragment fragment;
    private FragmentTransaction transaction;
    /**
     * Replaced by the first page's parsed list, extended by each later page, and cleared on
     * destroy.
     */
    private ArrayList<OgqData> items = new ArrayList<>();
    private ProgressWheel progressWheel;
    private TextView titleView;

    private OgqRemoteStore remoteStore;
    private Call<ResponseBody> call = null;
    /**
     * Null before the first response arrives and after a page whose "next" is null.
     */
    private String nextUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchface_ogqback);
        initFromIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (items != null) {
            items.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Request code 104 is the search screen started from onClick. On success, the "images"
            // list that the child returned is handed straight to this activity's caller and this
            // screen closes. If data is null the lookup throws, the error is only logged, and the
            // screen stays open.
            if (requestCode == 103 || requestCode == 104) {
                try {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("images", data.getParcelableArrayListExtra("images"));

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment is popped off the back stack first; the activity finishes only when nothing
        // was popped.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_search:
                try {
                    // Search opens only with a network connection; otherwise a short toast is
                    // shown and nothing starts.
                    if (SolveRioApp2.isNetworkConnected(getApplicationContext())) {
                        Intent intent = new Intent(this, OgqBackSearchActivity.class);
                        startActivityForResult(intent, 104);
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    } else {
                        Toast.makeText(OgqBackActivity.this, R.string.network_connect_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logError(e);
                }
                break;
        }
    }

    /**
     * A page is loading while no answered call is recorded, or the recorded call has not been
     * executed.
     */
    public boolean isPageLoading() {
        // Example: before any response, call is null, so this returns true. A handled response
        // stores an executed call, so it returns false. A failure sets the field back to null, so
        // it returns true again until a later response succeeds.
        if (call == null) {
            return true;
        } else {
            return !call.isExecuted();
        }
    }

    public void loadNextPage() {
        try {
            // With the recorded call cleared, isPageLoading reports true until this page's
            // response is handled.
            call = null;

            // Requests whatever URL the previous response left in nextUrl; the parsing below
            // overwrites that cursor for the following page.
            remoteStore.getDynamicUrl(nextUrl).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response == null || response.body() == null) {
                            return;
                        }

                        JSONObject json = new JSONObject(response.body().string());
                        // If the "next" key is missing, this throws and the whole page is dropped
                        // and logged. A null "next" (the last page) leaves no next page.
                        nextUrl = json.get("next") == JSONObject.NULL ? null : json.getString("next");
                        // The call is recorded only after "next" has parsed, so a response without
                        // that key leaves call null and isPageLoading keeps returning true.
                        OgqBackActivity.this.call = call;
                        JSONArray ds = json.getJSONArray("data");
                        Gson gson = new Gson();

                        Type type = new TypeToken<List<OgqData>>() {
                        }.getType();
                        ArrayList<OgqData> datas =
                                gson.fromJson(ds.toString(), type);

                        // The new page goes to the fragment that loadResults placed in the
                        // container. If no fragment is there, f is null, the call throws, and the
                        // page is logged and dropped.
                        OgqBackFragment f = (OgqBackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                        f.addItems(datas);
                        // items takes its own references to the page, so clearing datas below does
                        // not empty items.
                        items.addAll(datas);

                        if (datas != null) {
                            datas.clear();
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    OgqBackActivity.this.call = null;
                    logError(new Exception(t));
                }
            });
        } catch (Exception e) {
            logError(e);
        }
    }

    private void initFromIntent(Intent intent) {
        fragment = new OgqBackFragment();
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        progressWheel = (ProgressWheel) findViewById(R.id.progress);
        titleView = (TextView) findViewById(R.id.tv_title);

        // The store is built once here and shared by the first-page and next-page requests.
        remoteStore = createRetrofit().create(OgqRemoteStore.class);

        if (intent != null) {
            String tag = intent.getStringExtra("PARAM_SEARCH_TAG");

            // An empty tag is treated like no tag, so the recent list loads instead of a search. A
            // null intent loads nothing, and the progress wheel stays shown.
            if (tag != null && tag.length() > 0) {
                titleView.setText(tag);
                loadResults(tag);
            } else {
                loadResults(null);
            }
        }
    }

    private void loadResults(String tag) {
        try {
            Call<ResponseBody> call;
            if (tag != null) {
                call = remoteStore.searchToOgqBack(tag);
            } else {
                call = remoteStore.getRecentBack();
            }

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response == null || response.body() == null) {
                            return;
                        }

                        JSONObject json = new JSONObject(response.body().string());
                        nextUrl = json.get("next") == JSONObject.NULL ? null : json.getString("next");
                        OgqBackActivity.this.call = call;
                        JSONArray ds = json.getJSONArray("data");
                        Gson gson = new Gson();

                        Type type = new TypeToken<List<OgqData>>() {
                        }.getType();

                        // The old list is emptied and then replaced by the parsed page. The new
                        // list also becomes the fragment's "data" argument.
                        if (items != null) {
                            items.clear();
                        }
                        items = gson.fromJson(ds.toString(), type);

                        Bundle args = new Bundle();

                        args.putParcelableArrayList("data", items);
                        fragment.setArguments(args);

                        transaction = getSupportFragmentManager().beginTransaction();
                        // commitAllowingStateLoss lets the replace go through even when the
                        // response arrives after the activity's state has been saved.
                        transaction.replace(R.id.container, fragment).commitAllowingStateLoss();

                        // The progress wheel is hidden after a successful first page, and also
                        // when the request fails.
                        if (progressWheel != null) {
                            progressWheel.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    OgqBackActivity.this.call = null;
                    logError(new Exception(t));
                    if (progressWheel != null) {
                        progressWheel.setVisibility(View.GONE);
                    }
                    // Only a failed first page shows this toast; a failed next page is just
                    // logged.
                    Toast.makeText(OgqBackActivity.this, R.string.network_connect_error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The base URL comes from RemoteStoreManager's getBgUrl. The Gson converter is registered, but
     * both handlers here read the raw ResponseBody and parse it with JSONObject.
     */
    private Retrofit createRetrofit() {
        OkHttpClient client = createHttpClient();
        return new Retrofit.Builder()
                .baseUrl(RemoteStoreManager.getInstance().getBgUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private OkHttpClient createHttpClient() {
        // Allows 5 seconds to connect and 3 seconds each to read and write; a slower exchange ends
        // in the callback's onFailure.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(3L, TimeUnit.SECONDS)
                .writeTimeout(3L, TimeUnit.SECONDS);
        return okBuilder.build();
    }

    private void logError(Exception e) {
        try {
            // Debug builds print the stack trace; other builds report to Crashlytics and the LIVE
            // log tag. Any exception thrown while logging is swallowed.
            if (SolveRioApp2.isDebug) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
                WmLogger.e(WmLogger.TAG.LIVE, "[OgqBackActivity] " + e);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the cursor URL that loadNextPage will request. It is null before the first response
     * and after the last page.
     */
    public String getNextPageKey() {
        return nextUrl;
    }
}
