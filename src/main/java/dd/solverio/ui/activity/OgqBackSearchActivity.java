/*
 * Runs a tag search screen. Each keystroke filters the locally stored recent tags at once. After
 * typing pauses, a remote tag query is also sent. The filtered local tags and the remote tags feed
 * two adapters inside one MergeAdapter, which also holds a progress row and an empty row. Picking
 * a tag or submitting text opens OgqBackActivity with request code 105, and an OK result from it
 * is passed back to this activity's caller. Recent tags are kept in an `OGQSearchTags` JSON file
 * under the app's files directory. The `query` field holds the latest lowercased text and drives
 * highlighting and result ordering.
 */
package dd.solverio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding.widget.RxTextView;

import dd.solverio.LiveWatchUtil.JsonMapper;
import dd.solverio.LiveWatchUtil.Tags;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;
import dd.solverio.store.OgqRemoteStore;
import dd.solverio.store.RemoteStoreManager;
import dd.solverio.ui.adapter.InflatingAdapter;
import dd.solverio.ui.adapter.MergeAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OgqBackSearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.search_edit_text)
    EditText m_searchEditText;
    @BindView(android.R.id.list)
    ListView m_resultList;
    @BindView(R.id.search_no_recent)
    LinearLayout m_emptySearchLayout;
    @BindView(R.id.search_icon)
    ImageView m_searchIcon;
    @BindView(R.id.search_icon_close)
    ImageView m_searchClose;

    /**
     * The rows appear in this order: progress row, empty row, local results, then remote results.
     * The progress and empty rows are shown or hidden by looking them up through `findViewById` on
     * this adapter.
     */
    protected MergeAdapter adapter;
    /**
     * `recentTags` is the list saved to disk. `queryResults` is what `resultAdapter` shows: a copy
     * of the recent tags, or the recent tags that match the query. `remoteResults` is what
     * `remoteAdapter` shows.
     */
    private List<Tags> recentTags, queryResults, remoteResults;
    /**
     * Holds the latest remote request. A new search, clearing the search and destroying the
     * activity each cancel it.
     */
    private Call<ResponseBody> searchCall;
    private Unbinder unbinder;
    private Subscription searchSubscription;
    /**
     * Lowercased text from either the text watcher or the debounced stream, or empty after a
     * reset. Both adapters read it when they bind rows, to highlight the match.
     */
    private String query = "";

    private OgqRemoteStore remoteStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ogq_back_search);

        unbinder = ButterKnife.bind(this);

        // Gives an empty list if the file can't be read, including on the first run when no file
        // exists yet.
        recentTags = loadRecentTags();
        queryResults = new ArrayList<>(recentTags);
        remoteResults = new ArrayList<>();
        // Must be created before `observeSearchInput`, because that stream can lead to
        // `searchRemoteTags`, which uses `remoteStore`.
        remoteStore = buildRetrofit().create(OgqRemoteStore.class);

        // Builds the adapter before `updateEmptyView` runs, because `updateEmptyView` looks up the
        // progress and empty rows through the adapter and would fail on a null adapter.
        initViews();
        observeSearchInput();
        updateEmptyView();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops a pending debounced emission from calling `searchRemote` after
        // the lists below have been set to null.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }

        // Cancelling makes `onFailure` return early, so a late callback does not touch views that
        // have already been unbound.
        if (searchCall != null) {
            searchCall.cancel();
        }

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        if (recentTags != null) {
            recentTags.clear();
            recentTags = null;
        }

        if (queryResults != null) {
            queryResults.clear();
            queryResults = null;
        }

        if (remoteResults != null) {
            remoteResults.clear();
            remoteResults = null;
        }

        if (fetchedTags != null) {
            fetchedTags.clear();
            fetchedTags = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Both the keyboard's search action and its done action submit the text. Returning true
        // consumes the action. Any other action returns false and is left to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            String text = m_searchEditText.getText().toString();
            if (text != null && text.length() > 0) {
                openBackSearch(text);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.search_no_empty), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // The result is passed on only while the network is up. When offline, a toast is shown
            // instead and the activity stays open.
            if (SolveRioApp2.isNetworkAvailable(this)) {
                // 105 matches the request code used by `openBackSearch`. The picked `images` list
                // is copied into a fresh result intent before this screen finishes, so the caller
                // receives it.
                if (resultCode == Activity.RESULT_OK && requestCode == 105) {
                    Intent returnIntent = new Intent();
                    returnIntent.putParcelableArrayListExtra("images", intent.getParcelableArrayListExtra("images"));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            } else {
                Toast.makeText(this, R.string.network_connect_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    private void openBackSearch(String query) {
        if (SolveRioApp2.isNetworkAvailable(this)) {
            Intent intent = new Intent(OgqBackSearchActivity.this, OgqBackActivity.class);
            // OgqBackActivity reads the search text from the `PARAM_SEARCH_TAG` extra. The result
            // comes back to `onActivityResult` under code 105.
            intent.putExtra("PARAM_SEARCH_TAG", query);
            startActivityForResult(intent, 105);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else {
            Toast.makeText(this, R.string.network_connect_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        adapter = new MergeAdapter();
        adapter.addViewFromLayout(getLayoutInflater(), R.layout.item_search_progress);
        adapter.addViewFromLayout(getLayoutInflater(), R.layout.item_search_empty);
        adapter.addAdapter(resultAdapter);
        adapter.addAdapter(remoteAdapter);
        m_resultList.setAdapter(adapter);

        m_searchEditText.setOnEditorActionListener(this);
        m_searchEditText.addTextChangedListener(m_NumberEdittextTextWatcher);

        findViewById(R.id.search_guide_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OgqBackSearchActivity.this.onBackPressed();
            }
        });

        m_searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = m_searchEditText.getText().toString();
                if (text != null && text.length() > 0) {
                    openBackSearch(text);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.search_no_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Setting empty text also fires the text watcher's empty branch, which resets the lists
        // again and swaps the icons back.
        m_searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_searchClose.setVisibility(View.GONE);
                m_searchIcon.setVisibility(View.VISIBLE);
                m_searchEditText.setText("");
                clearBackgroundServices();
            }
        });
    }

    private TextWatcher m_NumberEdittextTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Lowercased with the default locale, while `filterByTag` lowercases tag names with
            // `Locale.US`.
            String query = s.toString().toLowerCase();
            // Non-empty text filters the recent tags at once, without waiting for the debounce,
            // and swaps the search icon for the close icon. Empty text resets to the full recent
            // list.
            if (query.length() > 0) {
                filterRecentTags(query);
                m_searchIcon.setVisibility(View.GONE);
                m_searchClose.setVisibility(View.VISIBLE);
            } else {
                clearBackgroundServices();
                m_searchIcon.setVisibility(View.VISIBLE);
                m_searchClose.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Colours the first case-insensitive match of `query` inside `sample`. For example, sample
     * `Night Sky` with query `sky` gives index 6 and end 9, so characters 6 to 8 are coloured.
     * With no match, or an empty query, the plain text is set.
     */
    private void highlightMatch(TextView view, String sample, String query, int color) {
        int index = sample.toLowerCase().indexOf(query);
        int end = index + query.length();
        if (index == -1 || TextUtils.isEmpty(query)) {
            view.setText(sample);
            return;
        }
        SpannableStringBuilder styledText = new SpannableStringBuilder(sample);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        styledText.setSpan(span, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(styledText);
    }

    private void updateEmptyView() {
        m_emptySearchLayout.setVisibility(View.GONE);
        // The "no recent" layout shows only when all three lists are empty and both the progress
        // row and the empty row are hidden. A null list, as after `onDestroy`, keeps it hidden.
        boolean showEmpty = recentTags != null && recentTags.size() <= 0
                && queryResults != null && queryResults.size() <= 0
                && remoteResults != null && remoteResults.size() <= 0
                && adapter.findViewById(R.id.progress).getVisibility() == View.GONE
                && adapter.findViewById(R.id.empty).getVisibility() == View.GONE;
        m_emptySearchLayout.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    protected void showProgress(boolean progress) {
        // Showing or hiding progress also hides the empty row. Callers that want the empty row
        // must call `showEmptyState` afterwards, as `onResponse` does.
        adapter.findViewById(R.id.progress).setVisibility(progress ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();

        showEmptyState(false);

        updateEmptyView();
    }

    protected void showEmptyState(boolean empty) {
        adapter.findViewById(R.id.empty).setVisibility(empty ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void showKeyboard() {
        // Focus is requested first, because the input method shows the soft keyboard only for the
        // focused view.
        m_searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) m_searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(m_searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) m_searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_searchEditText.getWindowToken(), 0);
    }

    private void observeSearchInput() {
        try {
            Action1<CharSequence> onNext = new Action1<CharSequence>() {
                @Override
                public void call(CharSequence query) {
                    // The debounced text goes through `searchRemote`, which sends a request only
                    // if `isQueryValid` accepts it. The first emission is the field's current
                    // text, so an empty field sends nothing.
                    searchRemote(query.toString()
                            .toLowerCase());
                }
            };

            // Remote search runs only after typing pauses for 700 ms
            searchSubscription = RxTextView.textChanges(m_searchEditText)
                    .debounce(700, TimeUnit.MILLISECONDS, Schedulers
                            .computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onNext);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Reads the whole file as an `ArrayList` of `Tags`. Any failure is logged and replaced by an
     * empty list, so callers never receive null.
     */
    private synchronized List<Tags> loadRecentTags() {
        List<Tags> result;
        File file = new File(getFilesDir(), "/OGQSearchTags");
        try {
            result = JsonMapper.MAPPER.readValue(file, JsonMapper.MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, Tags.class));
        } catch (Exception e) {
            logError(e);
            result = new ArrayList<>();
        }
        return result;
    }

    private synchronized void saveRecentTags() {
        try {
            File file = new File(getFilesDir(), "/OGQSearchTags");
            // Writes the whole current `recentTags` list, replacing the file. A failed write is
            // only logged, and the list in memory stays as it is.
            JsonMapper.MAPPER.writeValue(file, recentTags);
        } catch (Exception e) {
            logError(e);
        }
    }

    private void searchRemote(String query) {
        // Stores the query even when it is too short to search, so highlighting follows the latest
        // text.
        this.query = query;
        if (isQueryValid(query)) {
            searchRemoteTags(query);
            // Progress is shown only when a request is actually sent. It is hidden again in
            // `onResponse`, `onFailure` or `clearBackgroundServices`.
            showProgress(true);
        }
    }

    private void filterRecentTags(String query) {
        this.query = query;
        if (query.length() > 0) {
            // Replaces the shown local rows with the recent tags that contain the query. Remote
            // rows are left untouched until the next response.
            queryResults.clear();
            queryResults.addAll(filterByTag(recentTags, query));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets to the recent tags view and cancels any in-flight request. onFailure ignores a
     * cancelled call, so progress is hidden here.
     */
    public void clearBackgroundServices() {
        query = "";
        remoteResults.clear();

        queryResults.clear();
        // A fresh copy of the recent tags is assigned to the field. `resultAdapter` reads
        // `queryResults` on every call, so it picks up the new list.
        queryResults = new ArrayList<>(recentTags);
        adapter.notifyDataSetChanged();

        showEmptyState(false);
        showProgress(false);
        updateEmptyView();

        if (searchCall != null) {
            searchCall.cancel();
        }
    }

    // Queries with Hangul are searched from one character, others from three
    private boolean isQueryValid(String query) {
        int length = query.length();
        // `&&` binds tighter than `||`. For example, `가` gives true through the first part, `ab`
        // gives false, and `abc` gives true through the length test.
        return containsHangul(query) && length >= 1 || length >= 3;
    }

    private boolean containsHangul(String query) {
        // `matches` must cover the whole string, hence `.*` on both sides. The class covers Hangul
        // compatibility consonants, compatibility vowels and precomposed syllables.
        return query.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*");
    }

    /**
     * Returns a new list of tags whose lowercased name contains the query, and leaves the source
     * list unchanged. Tags with a null name are skipped.
     */
    private List<Tags> filterByTag(List<Tags> tags, String query) {
        List<Tags> filteredTags = new ArrayList<>();
        for (Tags tag : tags) {
            String tagName = tag.getTag();
            if (tagName != null && tagName.toLowerCase(Locale.US).contains(query)) {
                filteredTags.add(tag);
            }
        }
        return filteredTags;
    }

    // Returns the tags with more than min backgrounds and empties the source list
    private ArrayList<Tags> filterByMinBackgrounds(List<Tags> tags, int min) {
        ArrayList<Tags> filteredTags = new ArrayList<>();
        for (Tags tag : tags) {
            // The test is strictly greater. With `min` of 0, tags with counts 0, 2 and 5 give just
            // the 2 and 5 tags.
            if (tag.getBackgroundsCount() > min) {
                filteredTags.add(tag);
            }
        }
        tags.clear();
        return filteredTags;
    }

    /**
     * Holds the latest parsed remote list. It is swapped for a new list on each response and
     * cleared in `onDestroy`.
     */
    private ArrayList<Tags> fetchedTags = new ArrayList<>();

    private void searchRemoteTags(String query) {
        try {
            HashMap<String, String> options = new HashMap<>();
            // The text is sent as the `q` parameter.
            options.put("q", query);
            // The earlier request is cancelled before a new one starts, so only the newest request
            // reaches `onResponse`. The cancelled one ends in `onFailure`, which returns early.
            if (searchCall != null) {
                searchCall.cancel();
            }
            searchCall = remoteStore.SearchTagToOgqBack(options);
            searchCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        showProgress(false);
                        // Retrofit gives a null body for a non-success response. In that case only
                        // the progress row is hidden, and the previous remote rows stay.
                        if (response != null && response.body() != null) {
                            String responseString = response.body()
                                    .string();
                            JSONObject jsonResponse = new JSONObject(responseString);
                            // The payload is expected to be an object with a `data` array of tags.
                            // A parse failure is caught below and logged.
                            JSONArray dataArray = jsonResponse.getJSONArray("data");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Tags>>() {
                            }.getType();

                            if (fetchedTags != null) {
                                fetchedTags.clear();
                            }

                            fetchedTags = gson.fromJson(dataArray.toString(), type);
                            // Drops remote tags already shown as local matches, using
                            // `Tags.equals`, so a tag is not listed twice.
                            fetchedTags.removeAll(queryResults);
                            fetchedTags = filterByMinBackgrounds(fetchedTags, 0);
                            // Uses the `query` field at response time, which may be newer text
                            // than the query that was sent.
                            arrangeResults(fetchedTags, OgqBackSearchActivity.this.query);
                            remoteResults.clear();
                            remoteResults.addAll(fetchedTags);
                            // Runs after `showProgress(false)` on purpose, because that call hides
                            // the empty row. Once the empty row is visible, `updateEmptyView`
                            // keeps the "no recent" layout hidden.
                            showEmptyState(fetchedTags.size() == 0);
                            updateEmptyView();
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    // Timeouts and network errors land here. Progress is hidden and the error is
                    // logged, and the shown lists stay as they are.
                    showProgress(false);
                    WmLogger.e(WmLogger.TAG.OGQ, "[OgqBackSearchActivity] " + t.getMessage());
                }
            });
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Orders by background count, highest first, and then moves an exact name match to the front.
     * For example, counts 3, 10 and 5 become 10, 5, 3. If the count-3 tag's name equals the query,
     * the order becomes that tag, then 10, then 5.
     */
    private void arrangeResults(ArrayList<Tags> tags, String query) {
        sortByBackgroundsCount(tags);
        moveTagToTop(tags, query);
    }

    private void sortByBackgroundsCount(ArrayList<Tags> tags) {
        // `Collections.sort` is stable, so tags with equal counts keep the server's order.
        Collections.sort(tags, new Comparator() {
            @Override
            public int compare(Object t1, Object t2) {
                return compareByBackgroundsCount((Tags) t1, (Tags) t2);
            }

            public int compareByBackgroundsCount(Tags t1, Tags t2) {
                // Subtracting the first count from the second gives descending order. For example,
                // t1 = 4 and t2 = 9 returns 5, which places t2 first.
                return t2.getBackgroundsCount() - t1.getBackgroundsCount();
            }
        });
    }

    private void moveTagToTop(ArrayList<Tags> tags, String query) {
        for (Tags tag : tags) {
            // A case-sensitive comparison against the lowercased query, so only a tag whose name
            // is already lowercase can match.
            if (query.equals(tag.getTag())) {
                tags.remove(tag);
                tags.add(0, tag);
                // Stopping right after changing the list keeps the for-each loop from failing on
                // the next step. Only the first match is moved.
                break;
            }
        }
    }

    private InflatingAdapter resultAdapter = new InflatingAdapter() {
        @Override
        public int getCount() {
            // Reads the field each time, so it keeps working after `clearBackgroundServices`
            // assigns a new list.
            return queryResults.size();
        }

        @Override
        public Object getItem(int position) {
            return queryResults.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return getItemView(getApplicationContext(), getLayoutInflater(), position, view, parent);
        }

        @Override
        protected void bindItem(Context context, TagHolder holder, Object item) {
            Tags tag = (Tags) item;
            TextView title = (TextView) holder.getView().findViewById(android.R.id.text1);
            TextView subTitle = (TextView) holder.getView().findViewById(android.R.id.text2);

            // The tag is stored on the row under the item layout's id. The click handlers read it
            // back with the same key.
            holder.getView().setTag(getItemLayoutRes(), tag);

            highlightMatch(title, tag.getTag(), query, Color.RED);
            subTitle.setText(tag.gePrettytBackgroundsCount());

            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRecentTagClick(view);
                }
            });

            // Only local rows support a long press to delete. Remote rows handle a plain click
            // only.
            holder.getView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onRecentTagLongClick(view);
                }
            });
        }

        @Override
        protected int getLayoutId() {
            return getItemLayoutRes();
        }
    };

    /**
     * Shows `remoteResults` with the same row layout and highlighting as local rows.
     */
    private InflatingAdapter remoteAdapter = new InflatingAdapter() {
        @Override
        public int getCount() {
            return remoteResults.size();
        }

        @Override
        public Object getItem(int position) {
            return remoteResults.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return getItemView(getApplicationContext(), getLayoutInflater(), position, view, parent);
        }

        @Override
        protected void bindItem(Context context, TagHolder holder, Object item) {
            Tags tag = (Tags) item;
            TextView title = (TextView) holder.getView().findViewById(android.R.id.text1);
            TextView subTitle = (TextView) holder.getView().findViewById(android.R.id.text2);

            holder.getView().setTag(getItemLayoutRes(), tag);

            highlightMatch(title, tag.getTag(), query, Color.RED);
            subTitle.setText(tag.gePrettytBackgroundsCount());

            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRecentTagClick(view);
                }
            });
        }

        @Override
        protected int getLayoutId() {
            return getItemLayoutRes();
        }
    };

    private void onRecentTagClick(View view) {
        try {
            Tags tag = (Tags) view.getTag(getItemLayoutRes());
            // Removing first, which uses `equals`, and then inserting at index 0 moves a known tag
            // to the front without a duplicate. A tag picked from the remote rows is added too.
            recentTags.remove(tag);
            recentTags.add(0, tag);
            // Keeps at most 20 recent tags. For example, 20 stored tags plus a new one gives 21,
            // and the oldest one at the end is dropped.
            if (recentTags.size() > 20) {
                recentTags.remove(recentTags.size() - 1);
            }
            saveRecentTags();
            // Clearing the text resets the lists through the text watcher before the next screen
            // opens.
            m_searchEditText.setText("");
            openBackSearch(tag.getTag());
        } catch (Exception e) {
            logError(e);
        }
    }

    private boolean onRecentTagLongClick(View view) {
        try {
            confirmDeleteTag((Tags) view.getTag(getItemLayoutRes()));
            // Returning true consumes the long press, so the row's plain click does not also fire.
            return true;
        } catch (Exception e) {
            logError(e);
        }
        return false;
    }

    private void confirmDeleteTag(final Tags tag) {
        try {
            new MaterialDialog.Builder(this)
                    .title(R.string.search_delete_query_title)
                    .content(R.string.search_delete_query_content)
                    .positiveText(R.string.search_delete)
                    .negativeText(R.string.dialog_negative_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The tag is deleted only when the positive button is pressed. Cancel
                            // or dismissing the dialog keeps it.
                            deleteTag(tag);
                        }
                    })
                    .show();
        } catch (Exception e) {
            logError(e);
        }
    }

    private void deleteTag(Tags tag) {
        // Removed both from the saved list and from the rows on screen. Remote rows are not
        // touched.
        recentTags.remove(tag);
        saveRecentTags();

        queryResults.remove(tag);

        updateEmptyView();
        adapter.notifyDataSetChanged();
    }

    private Retrofit buildRetrofit() {
        final OkHttpClient client = buildHttpClient();
        // The base URL comes from `RemoteStoreManager`. Responses are read as raw `ResponseBody`
        // and parsed by hand in `onResponse`.
        return new Retrofit.Builder()
                .baseUrl(RemoteStoreManager.getInstance().getBgUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private OkHttpClient buildHttpClient() {
        // Waits up to 5 seconds to connect and 3 seconds for each read or write. Exceeding these
        // fails the call, and the failure goes to `onFailure`.
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .build();
    }

    private void logError(Exception e) {
        try {
            // Debug builds print the stack trace. Other builds log the error and report it to
            // Crashlytics. Any error thrown while logging is ignored, so logging never throws to
            // the caller.
            if (SolveRioApp2.DEBUG) {
                e.printStackTrace();
            } else {
                WmLogger.e(WmLogger.TAG.OGQ, "[OgqBackSearchActivity] " + e);
                Crashlytics.logException(e);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The same id serves as the row layout and as the key for the view tag that holds each row's
     * `Tags`.
     */
    private int getItemLayoutRes() {
        return R.layout.item_search_tag;
    }
}
