/*
 * Concatenates several ListAdapters into one list. Each position-based call walks the adapters in
 * the order they were added, subtracting each one's count until the position falls inside one,
 * then delegates with that local position. Header views are wrapped in a ViewListAdapter and added
 * as one more segment, and are also kept in headerViews so findViewById can search them.
 * ChildDataObserver forwards each child adapter's change and invalidation notices as this
 * adapter's own.
 */
package dd.solverio.ui.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MergeAdapter extends BaseAdapter
{
	private ArrayList<ListAdapter> adapters = new ArrayList<>();
	private ArrayList<View> headerViews = new ArrayList<>();

	@Override
	public boolean areAllItemsEnabled() {
		return (false);
	}

	@Override
	public boolean isEnabled(int position) {
		// Example: with adapters of sizes 3 and 5, position 4 is not below 3, so it becomes 1 and
		// is answered by the second adapter. A position of 8 or more runs past all adapters and
		// yields false.
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size)
				return (adapter.isEnabled(position));
			position -= size;
		}
		return (false);
	}

	@Override
	public int getCount() {
		int total = 0;

		for (ListAdapter adapter : adapters)
			total += adapter.getCount();

		return (total);
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size)
				return (adapter.getItem(position));
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size)
				return (adapter.getItemId(position));
			position -= size;
		}
		return (-1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size)
				return (adapter.getView(position, convertView, parent));
			position -= size;
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		// Each adapter's types are shifted by the type counts of the adapters before it, so types
		// from different adapters never collide. For example, if the first adapter has 2 types,
		// the second adapter's type 0 becomes 2. A position past the end yields 0.
		int typeOffset = 0;
		int result = 0;
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size) {
				result = typeOffset + adapter.getItemViewType(position);
				break;
			}
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;

		for (ListAdapter adapter : adapters)
			total += adapter.getViewTypeCount();

		return (Math.max(total, 1)); // a ListView needs at least one view type
	}

	public void addViewFromLayout(LayoutInflater inflater, int id) {
		ArrayList<View> list = new ArrayList<>();
		// The layout is inflated without a parent and becomes its own one-view segment at the
		// current end of the list.
		list.add(inflater.inflate(id, null));
		addHeaderViews(list.toArray(new View[]{}));
	}

	public void addHeaderViews(View... views) {
		List<View> viewsList = Arrays.asList(views);
		headerViews.addAll(viewsList);
		addAdapter(new ViewListAdapter(viewsList));
	}

	public void addAdapter(ListAdapter adapter) {
		adapters.add(adapter);
		// Each added adapter gets its own observer. Adding the same adapter twice lists its rows
		// twice.
		adapter.registerDataSetObserver(new ChildDataObserver());
	}

	public View findViewById(int id) {
		// Only views added through addHeaderViews are searched, in the order they were added, and
		// the first match is returned.
		if (headerViews != null) {
			for (View childView : headerViews) {
				View result = childView.findViewById(id);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	private class ChildDataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}
}
