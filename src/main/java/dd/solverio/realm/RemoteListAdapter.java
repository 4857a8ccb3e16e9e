/*
 * Runs a Retrofit call before each refresh, then re-runs the inherited Realm query once the
 * request ends, whether it succeeds or fails. On success, the query runs on the fragment's
 * activity UI thread, and only while the fragment is added. On failure, it runs directly in the
 * callback.
 */
package dd.solverio.realm;

import android.content.Context;

import app.solverio.ui.fragment.BaseFragment;

import io.realm.RealmObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RemoteListAdapter<T extends RealmObject> extends RealmListAdapter<T> {
    Call<List<T>>call;
    BaseFragment fragment;

    public RemoteListAdapter(Context context, BaseFragment fragment, Call<List<T>> call, QueryProvider queryProvider, DataListener listener, ItemFilter filter) {
        super(context, queryProvider, listener, filter);
        this.call = call;
        this.fragment = fragment;
    }

    @Override
    public void refresh() {
        if(listener != null) {
            // The listener sees onStart2 twice per refresh: once here and once more in the
            // inherited refresh.
            listener.onStart2();
        }
        // an executed call cannot be enqueued again, so a copy is used
        (this.call.isExecuted() ? this.call.clone() : this.call).enqueue(new Callback<List<T>>() {
            @Override
            public void onResponse(Call<List<T>> call, Response<List<T>> response) {
                // A detached fragment makes the success path skip the refresh entirely.
                if(fragment != null && fragment.isAdded()) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RemoteListAdapter.super.refresh();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<T>> call, Throwable t) {
                RemoteListAdapter.super.refresh();
            }
        });
    }
}
