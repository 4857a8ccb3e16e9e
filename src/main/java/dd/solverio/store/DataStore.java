/*
 * Loads data from the server through ApiStore and finishes it in the local Realm database, driven
 * by a refresh event on the app bus. refreshData fetches watch faces first and, only after that
 * succeeds, starts the category, designer, brand, help and notice fetches in parallel on the
 * AsyncTask thread pool. Each fetch does its work in the background and reports a count to a
 * DataCallback on the main thread, treating zero as an error. The watch-face, designer and
 * category fetches then read back all stored rows to rewrite search text and, for designers and
 * categories, the number of matching watch faces. Per-type loading flags keep those three fetches
 * from overlapping, and the shared lock serializes the Realm writes.
 */
package dd.solverio.store;

import android.os.AsyncTask;
import android.util.Pair;

import com.squareup.otto.Subscribe;

import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.BrandRealmObject;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.HelpRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.UiEvent;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DataStore {

    public interface DataCallback {
        void onSuccess(int result);
        void onError(int erroCode);
    }

    /**
     * Created eagerly at class load, so the constructor below registers this instance on the bus
     * at that point. Every instance built registers itself and would also receive AllRefreshData.
     */
    private static DataStore instance = new DataStore();

    /**
     * Set when a fetch starts and cleared in onPostExecute, on the main thread. While set, a
     * repeat call returns at once without calling its callback.
     */
    private boolean watchFaceLoading = false;
    private boolean categoryLoading = false;
    private boolean designerLoading = false;

    public static DataStore getInstance() {
        return instance;
    }

    /**
     * Shared by the watch-face loading check and by all three Realm update methods, so count and
     * search-field writes from parallel fetches never interleave.
     */
    public Object lock = new Object();

    public boolean initialized = false;

    public DataStore() {
        SolveRioApp2.getBus().register(this);
    }

    /* 0. 전체 데이타 갱신 */

    @Subscribe
    public void refreshData(final DataStoreEvent.AllRefreshData event) {
        WmLogger.i(WmLogger.TAG.API, "[DS] refreshData");

        // Designer and category counts are queried from WatchFaceRealmObject rows, so starting the
        // other fetches only after watch faces succeed means they count against the freshly stored
        // faces.
        fetchWatchFaces(event.isClean(), new DataCallback() {
            @Override
            public void onSuccess(int WatchFaceCount) {

                SolveRioApp2.getBus().post(new DataStoreEvent.ResponseWatchFace());
                // Each follow-up fetch posts its response event on success and on error alike, so
                // listeners always hear back once the fetch finishes.
                fetchCategories(event.isClean(), new DataCallback() {
                    @Override
                    public void onSuccess(int categoryCount) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseCategory());
                    }

                    @Override
                    public void onError(int errorCode) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseCategory());
                    }
                });
                fetchDesigners(event.isClean(), new DataCallback() {
                    @Override
                    public void onSuccess(int designCount) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseDesigner());
                    }

                    @Override
                    public void onError(int errorCode) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseDesigner());
                    }
                });
                fetchBrands(event.isClean(), new DataCallback() {
                    @Override
                    public void onSuccess(int brandCount) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseBrand());
                    }

                    @Override
                    public void onError(int errorCode) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseBrand());
                    }
                });
                // Help takes no clean flag, unlike the other fetches.
                fetchHelp(new DataCallback() {
                    @Override
                    public void onSuccess(int helpCount) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseHelp());
                    }

                    @Override
                    public void onError(int errorCode) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseHelp());
                    }
                });
                fetchNotices(event.isClean(), new DataCallback() {
                    @Override
                    public void onSuccess(int noticeCount) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseNotice());
                        // The notice-read event is posted only when the notice count is above
                        // zero.
                        SolveRioApp2.getBus().post(new UiEvent.NoticeReadedEvent());
                    }

                    @Override
                    public void onError(int errorCode) {
                        SolveRioApp2.getBus().post(new DataStoreEvent.ResponseNotice());
                    }
                });

            }

            @Override
            public void onError(int errorCode) {
                // When watch faces fail, only this event is posted and none of the other five
                // fetches start.
                SolveRioApp2.getBus().post(new DataStoreEvent.ResponseWatchFace());
            }
        });
    }

    /* 1. WatchFaces Fetch */

    public void fetchWatchFaces(final boolean clean, final DataCallback callback) {

        // If a watch-face fetch is already running, the call returns silently: no callback runs,
        // so refreshData posts no ResponseWatchFace for this round.
        synchronized(this.lock) {
            if (watchFaceLoading) {
                return;
            }
        }
        // Read on the calling thread before the task starts, then captured by the background code.
        final String appId = SolveRioApp2.getAppId();

        watchFaceLoading = true;

        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                // The return value is ignored; the count reported comes from the rows in Realm
                // afterwards.
                ApiStore.getInstance().getWatchFaceList(clean, null, appId, 1000);

                // Realm instances are tied to the thread that opens them, so the background thread
                // opens its own and closes it in finally even if a step throws.
                Realm realm = Realm.getDefaultInstance();
                try {

                    RealmQuery<WatchFaceRealmObject> query = RealmQuery.createQuery(realm, WatchFaceRealmObject.class);
                    List<WatchFaceRealmObject> watchFaceList = query.findAll();

                    updateSearchFields(realm, watchFaceList);

                    // The size is read while the realm is still open; the finally block closes it
                    // after this value is computed.
                    return watchFaceList.size();

                }
                finally {
                    realm.close();
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);
                watchFaceLoading = false;

                // An empty table, for example after a failed download into an empty database,
                // gives 0 and goes to onError with code 0. Every error path in this class passes
                // 0.
                if (count > 0) {
                    callback.onSuccess(count);
                }
                else {
                    callback.onError(0);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /* 3. Brand Fetch */

    private void fetchBrands(final boolean clean, final DataCallback callback) {

        // Brands have no loading flag, so overlapping calls each run. The count is the size of the
        // list ApiStore returns, with null counted as 0.
        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                List<BrandRealmObject> brands = ApiStore.getInstance().getBrands(clean);
                if(brands != null) {
                    return brands.size();
                }
                else {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);

                if (count > 0) {
                    callback.onSuccess(count);
                }
                else {
                    callback.onError(0);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /* 4-1. Designer Fetch */

    public void fetchDesigners(final boolean clean, final DataCallback callback) {

        // Like the watch-face guard, a call made while designers are loading returns without
        // calling the callback.
        if(designerLoading)
            return;

        designerLoading = true;

        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                // The result is ignored here too; designers are re-read from Realm so that counts
                // and search text cover every stored row.
                ApiStore.getInstance().getDesigners(clean);

                Realm realm = Realm.getDefaultInstance();
                try {

                    RealmQuery<DesignerRealmObject> query = RealmQuery.createQuery(realm, DesignerRealmObject.class);
                    List<DesignerRealmObject> designers = query.findAll();
                    if(designers == null) {
                        return 0;
                    }

                    updateSearchFields(realm, designers);

                    // Load Designer WatchFace Counts
                    updateDesignerCounts(realm, designers);

                    // A table with no designers gives 0, which onPostExecute reports as an error.
                    return designers.size();

                } finally {
                    realm.close();
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);

                designerLoading = false;

                if (count > 0) {
                    callback.onSuccess(count);
                }
                else {
                    callback.onError(0);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /* 4-2. Category Fetch */

    public void fetchCategories(final boolean clean, final DataCallback callback) {

        if(categoryLoading)
            return;

        categoryLoading = true;

        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                // Same shape as the designer fetch: download, then re-read all categories from
                // Realm for search text and counts.
                ApiStore.getInstance().getCategories(clean);

                Realm realm = Realm.getDefaultInstance();
                try {
                    RealmQuery<CategoryRealmObject> query = RealmQuery.createQuery(realm, CategoryRealmObject.class);
                    List<CategoryRealmObject> categories = query.findAll();
                    if(categories == null) {
                        return 0;
                    }
                    else {
                        updateSearchFields(realm, categories);
                        // Runs after the search fields are written, in the same realm and on the
                        // same background thread.
                        updateCategoryCounts(realm, categories);
                        return categories.size();
                    }
                }
                finally {
                    realm.close();
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);

                // Cleared before the callback runs, so a callback that starts another category
                // fetch is not turned away.
                categoryLoading = false;

                if (count > 0) {
                    callback.onSuccess(count);
                }
                else {
                    callback.onError(0);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /* 5. Help Fetch */

    public void fetchHelp(final DataCallback callback) {

        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The count is the size of the returned help list, with null treated as 0.
                List<HelpRealmObject> helps = ApiStore.getInstance().getHelps();
                if(helps != null) {
                    return helps.size();
                }
                else {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);

                if (count > 0) {
                    callback.onSuccess(count);
                }
                else {
                    callback.onError(0);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /* 6. Notice Fetch */

    public void fetchNotices(final boolean clean, final DataCallback callback) {

        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // This count is the number ApiStore returns, not a Realm row count, and zero is
                // reported as an error.
                Integer newCount = ApiStore.getInstance().getNoticeCount(clean);
                return newCount;
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);

                if (count > 0) {
                    callback.onSuccess(count);
                }
                else {
                    callback.onError(0);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For each designer, counts the watch faces whose three file fields are non-empty, whose date
     * is before now and whose artistId equals the designer's objectId. Only changed counts are
     * written, all in one transaction. For example, a stored count of 3 against a query result of
     * 5 queues the pair (designer, 5), which is then written; a stored 5 queues nothing. The realm
     * and the designer objects must belong to the calling thread.
     */
    public void updateDesignerCounts(Realm realm, List<DesignerRealmObject> targetList) {
        synchronized(this.lock) {
            if (targetList != null) {

                final ArrayList<Pair<DesignerRealmObject, Integer>> updateList = new ArrayList<>();

                // update only difference
                for (DesignerRealmObject designer : targetList) {
                    String designerId = designer.getObjectId();
                    // A designer for which this check holds is skipped; the others are still
                    // counted and written.
                    if (StringUtils.isEmpty(designerId)) {
                        continue;
                    }

                    RealmQuery<WatchFaceRealmObject> query = RealmQuery.createQuery(realm, WatchFaceRealmObject.class)
                            .isNotEmpty("preview_round")
                            .isNotEmpty("preview_square")
                            .isNotEmpty("watchface")
                            .lessThan("date", new Date())
                            .equalTo("artistId", designerId);
                    // Realm's count is a long; it is narrowed to int to compare with and store in
                    // the designer.
                    int count = (int) query.count();
                    if (designer.getCount() != count) {
                        updateList.add(new Pair<DesignerRealmObject, Integer>(designer, count));
                    }
                }

                // 변경사항 반영
                if (updateList.size() > 0) {
                    // Writes happen only after every query has run, and the transaction is skipped
                    // entirely when nothing changed.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (Pair<DesignerRealmObject, Integer> pair : updateList) {
                                pair.first.setCount(pair.second);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Works like updateDesignerCounts but matches faces by tag instead of artist, with two special
     * category names. For "All", the tag filter is dropped, so every published face that is not
     * tagged ambientOnly is counted. For "ambientOnly", the exclusion is dropped and only faces
     * whose tags contain ambientOnly are counted. Every other name counts non-ambient faces whose
     * tags contain that name.
     */
    public void updateCategoryCounts(Realm realm, List<CategoryRealmObject> categories) {
        synchronized(this.lock) {
            if(categories != null) {

                final ArrayList<Pair<CategoryRealmObject, Integer>> updateList = new ArrayList<>();

                // update only difference
                for (CategoryRealmObject category : categories) {
                    String categoryName = category.getName();

                    // As for designers, a category for which this holds is skipped and the rest
                    // are still written.
                    if(StringUtils.isEmpty(categoryName)) {
                        continue;
                    }

                    RealmQuery<WatchFaceRealmObject> query = RealmQuery.createQuery(realm, WatchFaceRealmObject.class)
                            .isNotEmpty("preview_round")
                            .isNotEmpty("preview_square")
                            .isNotEmpty("watchface");

                    // Unless the category is "ambientOnly", faces tagged ambientOnly are left out of
                    // the count.
                    if (!StringUtils.equals("ambientOnly", categoryName)) {
                        // Realm's contains is a substring test on the tags text, both here and in
                        // the tag filter below.
                        query.not().contains("tags", "ambientOnly");
                    }
                    // Unlike the designer count, a face dated exactly now is included here (less
                    // than or equal).
                    query.lessThanOrEqualTo("date", new Date());
                    if (!StringUtils.equals("All", categoryName)) {
                        query.contains("tags", categoryName);
                    }
                    int count = (int) query.count();

                    if(category.getCount() != count) {
                        updateList.add(new Pair<CategoryRealmObject, Integer>(category, count));
                    }
                }
                // As with designers, all changed counts are written together in one transaction,
                // or not at all.
                if(updateList.size() > 0) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (Pair<CategoryRealmObject, Integer> pair : updateList) {
                                pair.first.setCount(pair.second);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Writes each object's search field, the text SearchStore matches against: the lower-cased title followed
     * by two spaces.
     */
    private <T extends RealmObject> void updateSearchFields(Realm realm, List<T> objectList) {

        // Each matching object is written in its own short transaction, so objects before a
        // failure stay committed. Objects of any other type get no search text. The realm must be
        // open on the calling thread, as in each fetch task above.
        synchronized(lock) {

            if(objectList != null) {
                for (T object : objectList) {
                    StringBuffer search = new StringBuffer();

                    // The three checks are not else-chained, but an object matches at most one of
                    // them because the types are distinct classes.
                    if (object instanceof WatchFaceRealmObject) {
                        WatchFaceRealmObject watchFace = (WatchFaceRealmObject)object;
                        search.append(StringUtils.lowerCase(watchFace.getTitle())).append("  ");

                        realm.beginTransaction();
                        watchFace.setSearch(search.toString());
                        realm.commitTransaction();
                    }
                    if (object instanceof DesignerRealmObject) {
                        DesignerRealmObject designer = (DesignerRealmObject)object;
                        search.append(StringUtils.lowerCase(designer.getTitle())).append("  ");

                        realm.beginTransaction();
                        designer.setSearch(search.toString());
                        realm.commitTransaction();
                    }
                    if (object instanceof CategoryRealmObject) {
                        CategoryRealmObject category = (CategoryRealmObject)object;
                        String categoryTitle = category.getTitle();
                        // An empty title indexes the category name instead.
                        if (StringUtils.isEmpty(categoryTitle)) {
                            categoryTitle = category.getName();
                        }
                        search.append(StringUtils.lowerCase(categoryTitle)).append("  ");

                        realm.beginTransaction();
                        category.setSearch(search.toString());
                        realm.commitTransaction();
                    }
                }
            }
        }
    }

}
