/*
 * Base list adapter where a subclass supplies a layout id and binds one item into a TagHolder.
 * getItemView inflates that layout only when no view is recycled, and stores a TagHolder as the
 * view's tag so later calls reuse it. Item ids are simply the positions.
 */
package dd.solverio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class InflatingAdapter extends BaseAdapter {
	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getItemView(Context context, LayoutInflater inflater, int position, 
							View convertView, ViewGroup parent) {
		TagHolder tagHolder;
		if (convertView == null) {
			convertView = inflater.inflate(getLayoutId(), parent, false);
			tagHolder = new TagHolder(convertView);
			convertView.setTag(tagHolder);
		} else {
			// The cast relies on every convertView passed in having been created by this method,
			// which sets a TagHolder as the tag.
			tagHolder = (TagHolder) convertView.getTag();
		}

		try {
			// Any exception from bindItem is caught and ignored, so the row is returned in
			// whatever state binding left it.
			bindItem(context, tagHolder, getItem(position));
		} catch (Exception e) {
			// do nothing.
		}

		return convertView;
	}

	protected abstract int getLayoutId();
	protected abstract void bindItem(Context context, TagHolder holder, Object item);

	public static class TagHolder {
		private View v;

		public TagHolder(View v) {
			this.v = v;
		}

		public View getView()
		{
			return v;
		}
	}
}
