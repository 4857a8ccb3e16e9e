/*
 * Loads watch face, category, designer, brand and help records from Parse, through cloud functions
 * or queries, and caches each set in the local datastore under its own pin label. A refresh event
 * first loads watch faces. Only after they are pinned does it load categories, designers and
 * brands, because their counts query those pinned faces; help loads alongside. Each result goes
 * through the same chain: fetch, unpin the old label, an optional background step that adds a
 * lowercased "search" field and derived counts, pin the new list, then the caller's callback. The
 * shared lock guards the watch face in-flight flag and makes the search and count passes run one
 * at a time across pool threads.
 */
package dd.solverio.store;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.otto.Subscribe;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.data.CategoryObject;
import dd.solverio.data.DesignerObject;
import dd.solverio.data.HelpObject;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.event.ParseEvent;
import dd.solverio.ui.PromotionManager;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Eager singleton whose bus handlers start loads and post a response event after each successful
 * one; failures post nothing.
 */
public class ParseStore {
    private static final String LOG_TAG = "ParseStore";

    /**
     * Built when the class loads, so getInstance always returns this same object.
     */
    private static ParseStore instance = new ParseStore();

    /**
     * True while a watch face request is in flight; it is read and written only under lock, so
     * overlapping requests collapse into one.
     */
    private boolean loadingWatchFace = false;
    private boolean loadingCategory = false;
    private boolean loadingDesigner = false;

    /**
     * Monitor for loadingWatchFace and for the whole body of computeDesigner, computeCategory and
     * searchKeywordProcess, so two AsyncTasks on the thread pool never run those passes at once.
     */
    public Object lock = new Object();

    public boolean isCategoryProcess = false;

    public static ParseStore getInstance() {
        return instance;
    }

    /**
     * Each failure handler is empty, so a failed load posts no response event. If watch faces
     * fail, or a watch face request is already running, the category, designer and brand loads are
     * never started, because the callback that starts them never runs.
     */
    @Subscribe
    public void refreshData(ParseEvent.AllRefreshData event) {
        requestWatchFaceList(new SaveCallback() {
            @Override
            public <T extends ParseObject> void onSaveFinished(List<T> list) {
                Cons.getBusInstance().post(new ParseEvent.ResponseWatchFace());
                // Category and designer counts query locally pinned watch faces. They start here
                // because this callback fires only after the new watch faces are pinned.
                queryCategory(new SaveCallback() {
                    @Override
                    public <T extends ParseObject> void onSaveFinished(List<T> list) {
                        Cons.getBusInstance().post(new ParseEvent.ResponseCategory());
                    }

                    @Override
                    public void onSaveFailed(int errorCode) {

                    }
                });
                queryDesigner(new SaveCallback() {
                    @Override
                    public <T extends ParseObject> void onSaveFinished(List<T> list) {
                        Cons.getBusInstance().post(new ParseEvent.ResponseDesinger());
                    }

                    @Override
                    public void onSaveFailed(int errorCode) {

                    }
                });
                queryBrand(new SaveCallback() {
                    @Override
                    public <T extends ParseObject> void onSaveFinished(List<T> list) {
                        Cons.getBusInstance().post(new ParseEvent.ResponseBrand());
                    }

                    @Override
                    public void onSaveFailed(int errorCode) {

                    }
                });
            }

            @Override
            public void onSaveFailed(int errorCode) {

            }
        });

        // Help does not depend on watch faces, so it starts at once, in parallel with the chain
        // above.
        queryHelp(new SaveCallback() {
            @Override
            public <T extends ParseObject> void onSaveFinished(List<T> list) {
                Cons.getBusInstance().post(new ParseEvent.ResponseHelp());
            }

            @Override
            public void onSaveFailed(int errorCode) {

            }
        });
    }

    /**
     * Bus entry point that only delegates to the no-argument requestPromotion.
     */
    @Subscribe
    public void requestPromotion(ParseEvent.RequestPromotion event) {
        requestPromotion();
    }

    /**
     * Check-and-set under the lock. A second call while one is running returns at once, and its
     * callback is never invoked, neither success nor failure.
     */
    public void requestWatchFaceList(final SaveCallback callback) {
        synchronized (lock) {
            if (loadingWatchFace) {
                return;
            }
            loadingWatchFace = true;
        }
        // These keys are later merged over Cons.getParam(), so they replace same-named base keys.
        // Example: designer pref "abc" with an empty PRODUCT_TYPE sends designer "abc" and
        // product_type "test". A non-empty PRODUCT_TYPE is sent instead of "test" whatever the
        // designer pref is.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (StringUtils.isNotEmpty(Pref.getDesigner())) {
            params.put("designer", Pref.getDesigner());
        }
        if (StringUtils.isNotEmpty(Cons.PRODUCT_TYPE)) {
            params.put("product_type", Cons.PRODUCT_TYPE);
        } else if (StringUtils.isNotEmpty(Pref.getDesigner())) {
            params.put("product_type", "test");
        }
        // Clears the in-flight flag on both outcomes before forwarding, so the caller may start a
        // new request from inside its own callback.
        final SaveCallback doneCallback = new SaveCallback() {
            @Override
            public <T extends ParseObject> void onSaveFinished(List<T> list) {
                synchronized (lock) {
                    loadingWatchFace = false;
                }
                callback.onSaveFinished(list);
            }

            @Override
            public void onSaveFailed(int errorCode) {
                synchronized (lock) {
                    loadingWatchFace = false;
                }
                callback.onSaveFailed(errorCode);
            }
        };
        callFunctionInBackground("requestWatchFaceList", "WatchFace", params, doneCallback, new InterceptProcessCallback() {
            @Override
            public <T extends ParseObject> void process(final List<T> parseObjects, final Runnable runnable) {
                // Builds the search keywords on a pool thread. onPostExecute runs on the main
                // thread and calls the runnable that pins the list, so pinning waits for the new
                // fields.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        searchKeywordProcess(parseObjects);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        runnable.run();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Does nothing when no promotion code is stored. Otherwise it checks that code and posts
     * ResponsePromotion on both outcomes. The stored promotion flag changes only on the done path:
     * true for status OK, false for any other status.
     */
    public void requestPromotion() {
        final String registeredPromotionCode = Cons.getPref().getString("pref_registered_promotion", null);
        if (!StringUtils.isEmpty(registeredPromotionCode)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("installation", Cons.getCurrentInstallaticonObjectId());
            params.put("code", registeredPromotionCode);
            PromotionManager.checkUser(registeredPromotionCode, new PromotionManager.PromotionCallback() {
                @Override
                public void done(PromotionManager.ResultStatus status, String objectId) {
                    Pref.promotion(status == PromotionManager.ResultStatus.OK);
                    Cons.getBusInstance().post(new ParseEvent.ResponsePromotion());
                }

                @Override
                public void failed(ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    Cons.getBusInstance().post(new ParseEvent.ResponsePromotion());
                }
            });
        }
    }

    /**
     * Cloud function "requestBrandList" pinned under "BrandInfo". The intercept adds no fields; it
     * only resumes through onPostExecute, so pinning starts on the main thread as it does for the
     * other lists.
     */
    private void queryBrand(SaveCallback callback) {
        callFunctionInBackground("requestBrandList", "BrandInfo", callback, new InterceptProcessCallback() {
            @Override
            public <T extends ParseObject> void process(List<T> parseObjects, final Runnable runnable) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        runnable.run();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Cloud function "requestDesignerList" pinned under "Designer". Keywords are built before the
     * per-designer face counts; each pass takes the lock on its own.
     */
    public void queryDesigner(final SaveCallback callback) {
        callFunctionInBackground("requestDesignerList", "Designer", callback, new InterceptProcessCallback() {
            @Override
            public <T extends ParseObject> void process(final List<T> parseObjects, final Runnable runnable) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        searchKeywordProcess(parseObjects);
                        computeDesigner(parseObjects);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        runnable.run();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Plain query, not a cloud function: up to 1000 help rows in ascending "order", pinned under
     * "Help" with no intercept step.
     */
    public void queryHelp(SaveCallback callback) {
        ParseQuery<HelpObject> query = ParseQuery.getQuery(HelpObject.class);
        query.setLimit(1000);
        query.addAscendingOrder("order");
        queryFindInBackground(query, "Help", callback);
    }

    /**
     * Queries CategoryObject rows directly and pins them under "Category" after the keyword and
     * count passes. The count pass needs the watch faces already pinned, which refreshData
     * ensures.
     */
    public void queryCategory(final SaveCallback callback) {
        final ParseQuery<CategoryObject> query = ParseQuery.getQuery(CategoryObject.class);
        queryFindInBackground(query, "Category", callback, new InterceptProcessCallback() {
            @Override
            public <T extends ParseObject> void process(final List<T> parseObjects, final Runnable runnable) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        searchKeywordProcess(parseObjects);
                        computeCategory(parseObjects);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        runnable.run();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Every element must be a DesignerObject, or the cast throws. For each designer with a
     * non-empty name, it counts pinned watch faces whose artist equals that name and stores the
     * count on the designer before it is pinned.
     */
    public <T extends ParseObject> void computeDesigner(final List<T> categoryList) {
        synchronized (lock) {
            if (categoryList == null) {
                return;
            }
            for (T obj : categoryList) {
                DesignerObject categoryObject = (DesignerObject) obj;
                String name = categoryObject.getName();
                if (StringUtils.isEmpty(name)) {
                    continue;
                }
                ParseQuery<WatchFaceObject> query = ParseQuery.getQuery(WatchFaceObject.class);

                // Counts only locally pinned faces that have both previews and the watchface file,
                // so incomplete records are not counted.
                query.fromLocalDatastore();
                query.whereExists("preview_round");
                query.whereExists("preview_square");
                query.whereExists("watchface");
                // With no designer preference, faces tagged "test" are left out; with one set,
                // they are counted.
                if (TextUtils.isEmpty(Pref.getDesigner())) {
                    query.whereNotContainedIn("tags", Arrays.asList("test"));
                }
                // Faces dated after the present moment are left out until that date.
                query.whereLessThanOrEqualTo("date", new Date());
                query.whereEqualTo("artist", name);
                // A failed count leaves 0. A zero result, or a failure, triggers find() as a
                // second attempt, and the list size is used. If find also fails, 0 is stored.
                int count = 0;
                try {
                    count = query.count();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (count == 0) {
                    try {
                        List<WatchFaceObject> watchFaceObjects = query.find();
                        count = watchFaceObjects.size();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Written under "watchfaces" onto the fetched object itself, so the value is saved
                // when the list is pinned.
                obj.put("watchfaces", count);
            }
        }
    }

    /**
     * Every element must be a CategoryObject. Each category with a non-empty name gets the number
     * of matching published, complete, pinned watch faces under "count".
     */
    public <T extends ParseObject> void computeCategory(final List<T> categoryList) {
        synchronized (lock) {
            if (categoryList == null) {
                return;
            }
            for (T obj : categoryList) {
                CategoryObject categoryObject = (CategoryObject) obj;
                String category = categoryObject.getName();
                if (StringUtils.isEmpty(category)) {
                    continue;
                }
                ParseQuery<WatchFaceObject> query = ParseQuery.getQuery(WatchFaceObject.class);

                query.fromLocalDatastore();
                query.whereExists("preview_round");
                query.whereExists("preview_square");
                query.whereExists("watchface");

                // test faces are hidden unless a designer is set; ambient-only faces only count in their own category
                if (!StringUtils.equals("ambientOnly", category)) {
                    if (TextUtils.isEmpty(Pref.getDesigner())) {
                        query.whereNotContainedIn("tags", Arrays.asList("test", "ambientOnly"));
                    } else {
                        query.whereNotContainedIn("tags", Arrays.asList("ambientOnly"));
                    }
                } else if (TextUtils.isEmpty(Pref.getDesigner())) {
                    query.whereNotContainedIn("tags", Arrays.asList("test"));
                }
                query.whereLessThanOrEqualTo("date", new Date());
                // "All" adds no tag filter; any other name requires that tag. Example: "All" with
                // no designer pref excludes test and ambientOnly faces, so it counts every other
                // published face. "Sports" with a designer set excludes only ambientOnly and needs
                // the tag "Sports". "ambientOnly" with no designer excludes test and needs
                // "ambientOnly".
                if (!StringUtils.equals("All", category)) {
                    query.whereContainsAll("tags", Arrays.asList(category));
                }
                // Unlike computeDesigner, there is no find() fallback here; a failed count stores
                // 0.
                int count = 0;
                try {
                    count = query.count();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                obj.put("count", count);
            }
        }
    }

    /**
     * Sets "search" on every object to a lowercased keyword followed by two spaces. Watch faces
     * use their title, designers their name, and categories their title or, if it is empty, their
     * name. Example: a category with an empty title and name "Sports" gets "sports  ". Objects of
     * any other type get an empty string.
     */
    private <T extends ParseObject> void searchKeywordProcess(final List<T> parseObjects) {
        synchronized (lock) {
            if (parseObjects != null) {
                for (T t : parseObjects) {
                    StringBuffer searchBuffer = new StringBuffer();
                    if (t instanceof WatchFaceObject) {
                        WatchFaceObject obj = (WatchFaceObject) t;
                        searchBuffer.append(StringUtils.lowerCase(obj.getTitle())).append("  ");
                    }
                    if (t instanceof DesignerObject) {
                        DesignerObject obj = (DesignerObject) t;
                        searchBuffer.append(StringUtils.lowerCase(obj.getName())).append("  ");
                    }
                    if (t instanceof CategoryObject) {
                        CategoryObject obj = (CategoryObject) t;
                        String keyward = obj.getTitle();
                        if (StringUtils.isEmpty(keyward)) {
                            keyward = obj.getName();
                        }
                        searchBuffer.append(StringUtils.lowerCase(keyward)).append("  ");
                    }
                    t.put("search", searchBuffer.toString());
                }
            }
        }
    }

    /**
     * Same chain with no intercept, so results are pinned as fetched.
     */
    private <T extends ParseObject> void queryFindInBackground(ParseQuery<T> query, final String localKey, final SaveCallback callback) {
        queryFindInBackground(query, localKey, callback, null);
    }

    /**
     * On a fetch error, the callback gets the ParseException code and nothing is unpinned. A null
     * localKey skips caching and returns the list directly. Otherwise it unpins, optionally
     * intercepts, pins, and then reports.
     */
    private <T extends ParseObject> void queryFindInBackground(final ParseQuery<T> query, final String localKey, final SaveCallback callback, final InterceptProcessCallback interceptProcessCallback) {
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(final List<T> parseObjects, ParseException e) {
                if (e != null) {
                    Log.e(LOG_TAG, "ParseStoreError in findInBackground " + String.valueOf(query), e);
                    Cons.log("eese " + e.getLocalizedMessage());
                    e.printStackTrace();
                    callback.onSaveFailed(e.getCode());
                } else {
                    Cons.log("eese " + e);
                    if (localKey == null) {
                        callback.onSaveFinished(parseObjects);
                    } else {
                        // Unpinning the whole label first drops rows that are no longer returned.
                        // If the unpin fails, the new list is not pinned and the failure is
                        // reported.
                        ParseObject.unpinAllInBackground(localKey, new DeleteCallback() {
                            public void done(ParseException e) {
                                if (e != null) {
                                    Log.e(LOG_TAG, "ParseStoreError in pinAllInBackground Key : " + localKey, e);
                                    e.printStackTrace();
                                    callback.onSaveFailed(e.getCode());
                                } else {
                                    if (interceptProcessCallback != null) {
                                        // The intercept must call the runnable for the chain to
                                        // continue. Until it does, nothing is pinned and the
                                        // callback does not fire.
                                        interceptProcessCallback.process(parseObjects, new Runnable() {
                                            @Override
                                            public void run() {
                                                ParseObject.pinAllInBackground(localKey, parseObjects,
                                                        new com.parse.SaveCallback() {
                                                            @Override
                                                            public void done(ParseException e) {
                                                                if (e != null) {
                                                                    Log.e(LOG_TAG, "ParseStoreError in pinAllInBackground Key : " + localKey, e);
                                                                    e.printStackTrace();
                                                                    callback.onSaveFailed(e.getCode());
                                                                } else {
                                                                    callback.onSaveFinished(parseObjects);
                                                                }

                                                            }
                                                        }
                                                );
                                            }
                                        });
                                    } else {
                                        ParseObject.pinAllInBackground(localKey, parseObjects,
                                                new com.parse.SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e != null) {
                                                            Log.e(LOG_TAG, "ParseStoreError in pinAllInBackground Key : " + localKey, e);
                                                            e.printStackTrace();
                                                            callback.onSaveFailed(e.getCode());
                                                        } else {
                                                            callback.onSaveFinished(parseObjects);
                                                        }

                                                    }
                                                }
                                        );
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends only the base parameters from Cons.getParam().
     */
    private void callFunctionInBackground(final String functionKey, final String localKey, final SaveCallback callback, final InterceptProcessCallback interceptProcessCallback) {
        callFunctionInBackground(functionKey, localKey, null, callback, interceptProcessCallback);
    }

    /**
     * Copies the base parameters into a fresh map and lays the caller's map over them, so neither
     * source map is changed. The cloud function's result is taken as a list of ParseObject, then
     * follows the same unpin, intercept and pin chain as queryFindInBackground.
     */
    private void callFunctionInBackground(final String functionKey, final String localKey, HashMap<String, Object> params, final SaveCallback callback, final InterceptProcessCallback interceptProcessCallback) {
        HashMap<String, Object> _params = new HashMap<String, Object>();
        _params.putAll(Cons.getParam());
        if (params != null) {
            _params.putAll(params);
        }
        ParseCloud.callFunctionInBackground(functionKey, _params, new FunctionCallback<List<ParseObject>>() {
            public void done(final List<ParseObject> parseObjects, ParseException e) {
                if (e != null) {
                    Cons.log("eese " + e.getLocalizedMessage());
                    Log.e(LOG_TAG, "ParseStoreError in callFunctionInBackground key : " + functionKey, e);
                    e.printStackTrace();
                    callback.onSaveFailed(e.getCode());
                } else {
                    Cons.log("eese " + e);
                    if (localKey == null) {
                        callback.onSaveFinished(parseObjects);
                    } else {
                        // The old label is cleared before the new list is pinned, so the pin label
                        // holds only the latest server result once the pin succeeds.
                        ParseObject.unpinAllInBackground(localKey, new DeleteCallback() {
                            public void done(ParseException e) {
                                if (e != null) {
                                    Log.e(LOG_TAG, "ParseStoreError in unpinAllInBackground Key : " + localKey, e);
                                    e.printStackTrace();
                                    callback.onSaveFailed(e.getCode());
                                } else {
                                    if (interceptProcessCallback != null) {
                                        interceptProcessCallback.process(parseObjects, new Runnable() {
                                            @Override
                                            public void run() {
                                                ParseObject.pinAllInBackground(localKey, parseObjects,
                                                        new com.parse.SaveCallback() {
                                                            @Override
                                                            public void done(ParseException e) {
                                                                if (e != null) {
                                                                    Log.e(LOG_TAG, "ParseStoreError in pinAllInBackground Key : " + localKey, e);
                                                                    e.printStackTrace();
                                                                    callback.onSaveFailed(e.getCode());
                                                                } else {
                                                                    callback.onSaveFinished(parseObjects);
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        });
                                    } else {
                                        ParseObject.pinAllInBackground(localKey, parseObjects,
                                                new com.parse.SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e != null) {
                                                            Log.e(LOG_TAG, "ParseStoreError in pinAllInBackground Key : " + localKey, e);
                                                            e.printStackTrace();
                                                            callback.onSaveFailed(e.getCode());
                                                        } else {
                                                            callback.onSaveFinished(parseObjects);
                                                        }
                                                    }
                                                }
                                        );
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Hook that may change the fetched objects before they are pinned. It must call runnable once
     * it is done; the runnable performs the pin and invokes the caller's callback.
     */
    private static interface InterceptProcessCallback {
        public <T extends ParseObject> void process(final List<T> parseObjects, Runnable runnable);
    }


    /**
     * Shared no-op callback for callers that only want the data cached and ignore the outcome.
     */
    public static SaveCallback EmptySaveCallback = new SaveCallback() {

        @Override
        public <T extends ParseObject> void onSaveFinished(List<T> list) {
        }

        @Override
        public void onSaveFailed(int errorCode) {

        }
    };

    /**
     * Once the fetch chain runs, each outcome calls one of these. On success the list is the
     * fetched list with any intercept changes, already pinned when a label was given; on failure
     * errorCode is the ParseException code.
     */
    public interface SaveCallback {
        public <T extends ParseObject> void onSaveFinished(List<T> list);

        public void onSaveFailed(int errorCode);
    }
}
