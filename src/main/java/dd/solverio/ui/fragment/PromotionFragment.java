/*
 * Shows promotion codes, each with its usable date range and a button that copies the code to the
 * clipboard. onActivityCreated sets an empty adapter and starts PromotionLoadTask, whose
 * onPostExecute replaces the adapter's data on the UI thread and refreshes the list.
 */
package dd.solverio.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dd.solverio.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PromotionFragment extends BaseFragment {
    ListView listView;
    PromotionAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the promotion_list ListView that onActivityCreated looks up.
        return inflater.inflate(R.layout.fragment_promotion, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.promotion_list);
        adapter = new PromotionAdapter();
        listView.setAdapter(adapter);
        // Runs on AsyncTask's default serial executor.
        new PromotionLoadTask().execute();
    }

    private class PromotionAdapter extends BaseAdapter {

        List<PromotionObject> data;
        /**
         * Formats both dates as four-digit year, month and day, joined as "start ~ end".
         */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public int getCount() {
            // A null list gives zero rows, so getView is never called before data arrives.
            return data!=null? data.size() : 0;
        }

        @Override
        public PromotionObject getItem(int position) {
            // Null-safe only for a missing list; a position outside the list still throws.
            return data!=null? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if(convertView == null) {
                // Reuses a recycled row when there is one, since every row shares the
                // item_promotion layout.
                view = View.inflate(getActivity(), R.layout.item_promotion, null);
            } else {
                view = convertView;
            }

            final PromotionObject object = getItem(position);

            ((TextView)view.findViewById(R.id.item_promotion_code)).setText(object.getCode());

            TextView dateTextView = ((TextView) view.findViewById(R.id.item_promotion_useable_date));
            dateTextView.setText(simpleDateFormat.format(object.getCreateDate()) + " ~ " + simpleDateFormat.format(object.getDestoryDate()));

            // A new listener is set on each bind. It captures the object for the row being shown,
            // so a recycled row copies its current code.
            view.findViewById(R.id.item_promotion_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The label "promotion_code" is the clip's user-visible description; the clip
                    // content is the code as plain text.
                    ClipData clip = ClipData.newPlainText("promotion_code", object.getCode());
                    clipboard.setPrimaryClip(clip);
                }
            });

            return view;
        }
    }

    private class PromotionLoadTask extends AsyncTask<Void, Void, List<PromotionObject>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<PromotionObject> doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(List<PromotionObject> promotionItems) {
            super.onPostExecute(promotionItems);
            // Whatever the task returns becomes the list. A null list leaves the adapter with zero
            // rows.
            adapter.data = promotionItems;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A plain holder that the adapter reads only through its getters.
     */
    private class PromotionObject {
        private CharSequence code;
        private Date createDate;
        private Date destoryDate;

        public CharSequence getCode() {
            return code;
        }

        public Date getCreateDate() {
            return createDate;
        }

        public Date getDestoryDate() {
            return destoryDate;
        }
    }
}
