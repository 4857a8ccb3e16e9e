/*
 * Shows watch faces in a ListView, taking them from a list handed in through setList or, when none
 * was given, loading them from the Parse local datastore. The query keeps faces that have both
 * previews and a watchface file and, when a tag is set, those matching it. Each row shows title,
 * designer, like text, preview and functions text.
 */
package dd.solverio.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import dd.solverio.Cons;
import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.data.WatchFaceObj;

import java.util.List;

public class FaceListFragment extends BaseFragment {
	private ListView listView;
	private List<ParseObject> list;
	private String tag;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty_actionbar_list, null);
		listView = (ListView) v.findViewById(R.id.list);
		listView.setAdapter(new FaceListAdapter());
		return v;
	}

	/**
	 * The adapter loads in its constructor during onCreateView, so setTag and setList take effect
	 * only if called before the view is created.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setList(List<ParseObject> list) {
		this.list = list;
	}

	public List<ParseObject> getList() {
		return list;
	}

	class FaceListAdapter extends BaseAdapter {

		public FaceListAdapter() {
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			// Queries only while no list is held, so a list from setList or an earlier load is
			// kept.
			if (list == null) {
				Cons.log("FaceGridAdapter 1");
				ParseQuery<ParseObject> query = ParseQuery.getQuery("WatchFace");
				query.fromLocalDatastore();
				query.whereExists("preview_round");
				query.whereExists("preview_square");
				query.whereExists("watchface");
				// Filter by tag only when one is set
				if (TextUtils.isEmpty(tag) == false) {
					query.whereEqualTo("tags", tag);
				}
				// find() blocks the calling thread. On ParseException list stays null, and
				// getCount then reports 0.
				try {
					list = query.find();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public ParseObject getItem(int position) {
			// Called only for positions below getCount, so list is non-null here.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_face, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			((ViewHolder) convertView.getTag()).setup(getItem(position));
			return convertView;
		}

		class ViewHolder {
			private final ImageView preview;
			private final TextView title;
			private final TextView description;
			private final TextView tags;
			private ParseObject obj;
			public ViewHolder(View convertView) {
				preview = (ImageView) convertView.findViewById(R.id.preview);
				title = (TextView) convertView.findViewById(R.id.title);
				description = (TextView) convertView.findViewById(R.id.description);
				tags = (TextView) convertView.findViewById(R.id.tags);
			}
			public void setup(ParseObject obj) {
				this.obj = obj;
				title.setText(WatchFaceObj.getTitle(obj));
				description.setText("by " + WatchFaceObj.getDescription(obj) + LikeManager.getInstance().getLikeText(obj));
				WatchFaceObj.loadWatchPreview(getActivity(), obj, preview, true);
				tags.setText(WatchFaceObj.getFunctionsText(obj));
			}
		}



	}

}
