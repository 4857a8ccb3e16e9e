/*
 * Runs text searches over the watch faces, designers and categories stored in Realm, and keeps
 * short per-type lists of recently viewed object ids. The search methods match the input against
 * the lower-cased search field that DataStore fills in, and return detached copies sorted by
 * title. Recent ids are cached in the RecentType constants and saved as JSON in the "Recent"
 * shared preferences, one entry per type name. Every recent-list operation goes through
 * getRecentList, which loads the saved list lazily on first use.
 */
package dd.solverio.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dd.solverio.common.AppContextHolder;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchStore {

    private static SearchStore instance = new SearchStore();

    public static SearchStore getInstance() {
        return instance;
    }

    /**
     * Used both to save recent lists to preferences and to read them back.
     */
    Gson gson = new Gson();

    public SearchStore() {
    }

    /**
     * Realm's contains is case-sensitive by default and the stored search text is lower-case, so
     * callers need to pass a lower-cased query for mixed-case input to match.
     */
    public List<WatchFaceRealmObject> searchWatchFaces(Realm realm, String query) {
        RealmQuery<WatchFaceRealmObject> realmQuery = RealmQuery.createQuery(realm, WatchFaceRealmObject.class);
        realmQuery.contains("search", query);
        // The strict date filter hides faces dated now or in the future.
        realmQuery.lessThan("date", new Date());
        RealmResults<WatchFaceRealmObject> results = realmQuery.findAllSorted("title", Sort.ASCENDING);

        // copyFromRealm detaches the results, so the returned list stays usable after the caller
        // closes the realm.
        return new ArrayList<>(realm.copyFromRealm(results));
    }

    public List<DesignerRealmObject> searchDesigners(Realm realm, String query) {
        RealmQuery<DesignerRealmObject> realmQuery = RealmQuery.createQuery(realm, DesignerRealmObject.class);
        realmQuery.contains("search", query);
        // Designers whose tags contain "admin" or "test" are left out of the results.
        realmQuery.not().beginGroup().contains("tags", "admin").or().contains("tags", "test").endGroup();
        RealmResults<DesignerRealmObject> results = realmQuery.findAllSorted("title", Sort.ASCENDING);

        return new ArrayList<>(realm.copyFromRealm(results));
    }

    public List<CategoryRealmObject> searchCategories(Realm realm, String query) {
        RealmQuery<CategoryRealmObject> realmQuery = RealmQuery.createQuery(realm, CategoryRealmObject.class);
        realmQuery.contains("search", query);
        // Categories get neither a date filter nor a tag filter.
        RealmResults<CategoryRealmObject> results = realmQuery.findAllSorted("title", Sort.ASCENDING);

        return new ArrayList<>(realm.copyFromRealm(results));
    }

    private SharedPreferences getPrefs() {
        return AppContextHolder.getContext().getSharedPreferences("Recent", Context.MODE_PRIVATE);
    }

    /**
     * Returns managed objects straight from the query, not copies, so they are valid only while
     * the realm stays open. They come back in query order rather than recent order, and the method
     * returns null when the list is empty.
     */
    public List<RealmObject> getRecent(Realm realm, RecentType type) {

        List<String> recentList = getRecentList(type);

        if(recentList != null && recentList.size() > 0) {
            RealmQuery<RealmObject> realmQuery = RealmQuery.createQuery(realm, type.getObjectClass());
            realmQuery.in("objectId", recentList.toArray(new String[recentList.size()]));
            RealmResults<RealmObject> results = realmQuery.findAll();
            return new ArrayList<>(results);
        }

        return null;
    }

    /**
     * Moves the id to the front and keeps at most two entries. For example, adding c to [a, b]
     * gives [c, a, b] and then [c, a]; adding a to [c, a] removes a first and gives [a, c].
     */
    public void addRecent(RecentType type, String objectId) {
        List<String> recentList = getRecentList(type);

        // getRecentList never returns null, so this branch always runs.
        if(recentList != null) {
            if(recentList.contains(objectId)) {
                recentList.remove(objectId);
            }
            recentList.add(0, objectId);
            if(recentList.size() > 2) {
                recentList.remove(recentList.size()-1);
            }

            SharedPreferences prefs = getPrefs();
            // commit writes synchronously, so the saved JSON matches the cached list before the
            // method returns.
            prefs.edit().putString(type.name(), gson.toJson(recentList)).commit();
        }
    }

    /**
     * Reads preferences only while the cached list is null, so later calls return the same list
     * object. Changes made through it by any caller are seen by every other caller.
     */
    private List<String> getRecentList(RecentType type) {

        if(type.getRecentList() == null) {
            String jsonItems = getPrefs().getString(type.name(), null);

            if(jsonItems != null) {
                Type listType = new TypeToken<ArrayList<String>>() {}.getType();
                type.setRecentList((List<String>)gson.fromJson(jsonItems, listType));
            }
        }
        // Covers both a missing preference entry and JSON that parses to null.
        if(type.getRecentList() == null) {
            type.setRecentList(new ArrayList<String>());
        }

        return type.getRecentList();
    }

    /**
     * Tag is the recent type for categories; any other object type is ignored.
     */
    public void removeRecentObject(RealmObject object, String objectId) {
        if(object instanceof WatchFaceRealmObject) {
            removeRecent(RecentType.WatchFace, objectId);
        }
        else if(object instanceof DesignerRealmObject) {
            removeRecent(RecentType.Designer, objectId);
        }
        else if(object instanceof CategoryRealmObject) {
            removeRecent(RecentType.Tag, objectId);
        }
    }

    public void removeRecent(RecentType type, String objectId) {
        List<String> recentList = getRecentList(type);
        // Nothing is written when the id is absent.
        if(recentList.contains(objectId)) {
            recentList.remove(objectId);
            SharedPreferences prefs = getPrefs();
            prefs.edit().putString(type.name(), gson.toJson(recentList)).commit();
        }
    }

    public  enum RecentType {
        WatchFace(WatchFaceRealmObject.class),
        Designer(DesignerRealmObject.class),
        Tag(CategoryRealmObject.class);

        private final Class objectClass;

        /**
         * One cache per constant, shared by every caller in the process and filled in by
         * getRecentList.
         */
        private List<String> recentList = null;

        RecentType(Class objectClass) {
            this.objectClass = objectClass;
        }

        public Class getObjectClass() {
            return objectClass;
        }

        public List<String> getRecentList() {
            return recentList;
        }

        public void setRecentList(List<String> recentList) {
            this.recentList = recentList;
        }
    }
}
