/*
 * Backs an Android list view with Realm query results. Refresh asks a QueryProvider for the Realm
 * and a query, runs the query asynchronously with optional sorting, copies the results out of
 * Realm, passes them through an optional ItemFilter, then publishes them to the view and to a
 * DataListener. The listener hears onStart2 before a query runs and onResult afterwards, including
 * for an empty query or a closed Realm. Subclasses draw rows through getItemView. The adapter
 * registers itself on the app's event bus when built.
 */
package dd.solverio.realm;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dd.solverio.SolveRioApp2;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RealmListAdapter<T extends RealmObject> extends BaseAdapter {
	/**
	 * onResult receives either the new list with a null exception, or a null list with an
	 * exception when the Realm is already closed.
	 */
	public interface DataListener<T extends RealmModel> {
		void onStart2();

		void onResult(List<T> list, Exception exception);
	}

	/**
	 * Runs on the detached copy of the results, and the list it returns replaces the adapter's
	 * items.
	 */
	public interface ItemFilter {
		List filter(List items);
	}

	/**
	 * Consulted on every refresh: a null query from buildQuery yields an empty list, and a null
	 * sort field yields unsorted results.
	 */
	public interface QueryProvider {
		Realm getRealm();
		RealmQuery buildQuery(Realm realm);
		String getSortField();
		Sort getSortOrder();
	}

	protected LayoutInflater layoutInflater;
	protected DataListener listener;
	private List<T> items = new ArrayList<>();
	private final Context context;
	private final QueryProvider queryProvider;
	private ItemFilter filter;

	public RealmListAdapter(Context context, QueryProvider queryProvider, DataListener listener, ItemFilter filter) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.queryProvider = queryProvider;
		this.listener = listener;
		this.filter = filter;
		SolveRioApp2.getBus().register(this);
	}

	public void refresh() {
		// Realm.close()에 의한 예외 방지
		if (queryProvider.getRealm().isClosed()) {
			if (listener != null) {
				listener.onResult(null, new RealmException("Realm is Close"));
			}
			return;
		}

		if (listener != null) {
			listener.onStart2();
		}
		RealmQuery query = queryProvider.buildQuery(queryProvider.getRealm());
		if (query == null) {
			// This list is immutable and skips the filter, so subclasses must not add to it.
			items = Collections.emptyList();
			if (listener != null) {
				listener.onResult(items, null);
			}
			notifyDataSetChanged();
			return;
		}
		String sortField = queryProvider.getSortField();
		final RealmResults<T> pending;
		if (sortField != null) {
			pending = query.findAllSortedAsync(sortField, queryProvider.getSortOrder());
		} else {
			pending = query.findAllAsync();
		}
		if (pending == null) {
			return;
		}

		// Async results usually come back not yet loaded, so a one-shot change listener shows the
		// first result set and then detaches itself.
		if (!pending.isValid() || !pending.isLoaded()) {
			pending.addChangeListener(new RealmChangeListener() {
				@Override
				public void onChange(Object element) {
					RealmResults<T> results = (RealmResults<T>) element;
					showResults(results);
					pending.removeChangeListener(this);
				}
			});

			// As a fallback, this forces a synchronous load after 3000 ms if the async query still
			// has not finished; Handler() binds to the calling thread's Looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pending.isValid() && !pending.isLoaded()) {
						pending.load();
					}
				}
			}, 3000);
		} else {
			showResults(pending);
		}
	}

	private void showResults(RealmResults<T> results) {
		// the realm may have been closed before the async query finished
		if (queryProvider.getRealm().isClosed()) {
			return;
		}
		// The detached copies stay readable after the Realm changes or closes, which is why
		// getView can use them later.
		List<T> temp = queryProvider.getRealm().copyFromRealm(results);
		if (filter != null) {
			temp = filter.filter(temp);
		}
		items = temp;
		if (listener != null) {
			listener.onResult(items, null);
		}
		notifyDataSetChanged();
	}

	public void setListener(DataListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Items becomes null only if the filter returns null.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public final T getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across refreshes.
		return position;
	}

	public abstract View getItemView(T item, View convertView, ViewGroup parent, int position);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		T item = getItemAt(position);
		if (item != null && item.isLoaded() && item.isValid()) {
			return getItemView(item, convertView, parent, position);
		}
		// An unloaded or invalid item falls back to the recycled view.
		return convertView;
	}
}
