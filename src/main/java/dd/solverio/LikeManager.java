/*
 * Keeps the user's likes of watch faces and designers as a map from object id to LikeType, shared
 * through one static instance. When a user is logged in, refresh() fills the map from the server
 * and keeps only ids that exist in the local Realm; otherwise it uses the JSON copy in shared
 * preferences, which saveLikes() writes back. toggleLike() sends a create or delete request. Only
 * after the server confirms does it update the map, post a LikeUpdateEvent on the app event bus,
 * save and notify the caller's LikeCallback. Until loading finishes, isLiked() and toggleLike()
 * report false.
 */
package dd.solverio;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dd.solverio.common.AppContextHolder;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.login.LoginManager;
import dd.solverio.store.ApiStore;
import app.solverio.ui.fragment.LoginDialogFragment;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LikeManager {
    /**
     * Created during class initialization, and the constructor calls refresh(), so LoginManager
     * and the app preferences must be usable before LikeManager is first touched.
     */
    private static transient LikeManager instance = new LikeManager();
    /**
     * Replaced as a whole by refresh() and changed in place by the like callbacks, under this
     * instance's lock.
     */
    private HashMap<String, LikeType> likes;
    private transient Executor executor;
    /**
     * False until the first load finishes; while it is unset, isLiked() and toggleLike() return
     * false.
     */
    private transient boolean loaded;

    public static synchronized LikeManager getInstance() {
        return LikeManager.instance;
    }

    public LikeManager() {
        this.likes = new HashMap<String, LikeType>();
        this.loaded = false;
        // One worker thread with an unbounded queue, so refresh tasks run one at a time in the
        // order they were started.
        this.executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.refresh();
    }

    public synchronized void refresh() {
        // A logged-out user gets the stored local likes at once, on the calling thread, with no
        // server call.
        if (!LoginManager.getInstance().isLoggedIn()) {
            this.likes = this.loadLocalLikes();
            this.loaded = true;
            return;
        }
        final String neoId = LoginManager.getInstance().getNeoId();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(final String... array) {
                final String userId = array[0];
                HashMap<String, LikeType> likes2 = null;
                // An empty user id skips the server and falls through to the stored likes below.
                if (StringUtils.isNotEmpty(array[0])) {
                    try {
                        final List<Pair<String, String>> likeList = ApiStore.getInstance().getLikeList(userId);
                        final HashMap<String, LikeType> likes = new HashMap<String, LikeType>();
                        // A Realm instance is opened on this background thread and closed in the
                        // finally block whether or not the lookups throw.
                        final Realm realm = Realm.getDefaultInstance();
                        try {
                        if (likeList != null) {
                            final ArrayList<String> list = new ArrayList<String>();
                            final ArrayList<String> list2 = new ArrayList<String>();
                            // Each pair carries a type string first and an object id second; types
                            // other than watchface and designer are skipped.
                            for (final Pair<String, String> pair : likeList) {
                                final LikeType type = LikeType.find(pair.first);
                                if (type == LikeType.WATCHFACE) {
                                    list.add(pair.second);
                                }
                                else {
                                    if (type != LikeType.DESIGNER) {
                                        continue;
                                    }
                                    list2.add(pair.second);
                                }
                            }
                            // Ids are kept only if a matching object exists locally. For example,
                            // liked watch face ids a, b and c, with only a and c stored in Realm,
                            // yield map entries for a and c.
                            if (list.size() > 0) {
                                for (final WatchFaceRealmObject watchFaceRealmObject : realm.where(WatchFaceRealmObject.class).in("objectId", (String[])list.toArray(new String[list.size()])).findAll()) {
                                    likes.put(watchFaceRealmObject.getObjectId(), LikeType.WATCHFACE);
                                }
                            }
                            if (list2.size() > 0) {
                                for (final DesignerRealmObject designerRealmObject : realm.where(DesignerRealmObject.class).in("objectId", (String[])list2.toArray(new String[list2.size()])).findAll()) {
                                    likes.put(designerRealmObject.getObjectId(), LikeType.DESIGNER);
                                }
                            }
                        }
                        }
                        finally {
                            realm.close();
                        }
                        // Reached only when nothing threw; a null like list still yields an empty
                        // map here rather than the local fallback.
                        likes2 = likes;
                    }
                    catch (Exception ex) {
                        LikeManager.this.logException(ex);
                    }
                }
                // A server or Realm failure leaves likes2 null, so the last saved local likes are
                // used instead.
                if (likes2 == null) {
                    likes2 = LikeManager.this.loadLocalLikes();
                }
                if (likes2 != null) {
                    // The map is fully built before it is swapped in and persisted under the
                    // instance lock.
                    synchronized (LikeManager.this) {
                        LikeManager.this.likes = likes2;
                        LikeManager.this.saveLikes();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void void1) {
                super.onPostExecute(void1);
                // Runs on the main thread after doInBackground, so loaded turns true only once the
                // new map is in place.
                LikeManager.this.loaded = true;
            }
        }.executeOnExecutor(this.executor, new String[] { neoId });
    }

    private HashMap<String, LikeType> loadLocalLikes() {
        // Reads the same key that saveLikes() builds from the class name; a missing or empty value
        // gives an empty map.
        final String string = SolveRioApp2.getPreferences().getString("LikeManager_LikeList", "");
        if (StringUtils.isNotEmpty(string)) {
            try {
                // Malformed JSON is logged and falls through to an empty map.
                return (HashMap<String, LikeType>)new Gson().fromJson(string, new TypeToken<HashMap<String, LikeType>>() {}.getType());
            }
            catch (Exception ex) {
                this.logException(ex);
            }
        }
        return new HashMap<String, LikeType>();
    }

    public synchronized boolean isLiked(final String s) {
        return this.loaded && s != null && this.likes.containsKey(s);
    }

    public synchronized boolean toggleLike(final Realm realm, final Fragment fragment, final RealmObject realmObject, final LikeCallback likeCallback) {
        // Shows any login dialog through the fragment's FragmentManager.
        return this.toggleLike(realm, fragment.getFragmentManager(), realmObject, likeCallback);
    }

    /**
     * The boolean means a request was started, not that it succeeded; the outcome arrives later
     * through likeCallback.
     */
    public synchronized boolean toggleLike(final Realm realm, final FragmentManager fragmentManager, final RealmObject realmObject, final LikeCallback likeCallback) {
        if (this.loaded && realmObject != null) {
            // A logged-out user gets a login dialog instead and nothing is sent; LoginForWhy is 2
            // for a watch face and 3 for any other object.
            if (!LoginManager.getInstance().isLoggedIn()) {
                final DialogFragment loginDialogFragment = new LoginDialogFragment();
                final Bundle arguments = new Bundle();
                int loginForWhy;
                if (realmObject instanceof WatchFaceRealmObject) {
                    loginForWhy = 2;
                }
                else {
                    loginForWhy = 3;
                }
                arguments.putInt("LoginForWhy", loginForWhy);
                loginDialogFragment.setArguments(arguments);
                loginDialogFragment.show(fragmentManager, "LoginPopup");
                return false;
            }
            // Objects not yet loaded or no longer valid are rejected before their id is read.
            if (!realmObject.isLoaded() || !realmObject.isValid()) {
                return false;
            }
            final String objectIdOf = this.objectIdOf(realmObject);
            // The current local state picks the direction: an id already in the map is unliked,
            // any other id is liked.
            if (this.isLiked(objectIdOf)) {
                this.removeLike(realm, realmObject, objectIdOf, likeCallback);
            }
            else {
                this.addLike(realm, realmObject, objectIdOf, likeCallback);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for any type other than watch face or designer, and isLiked() then reports
     * false.
     */
    private String objectIdOf(final RealmObject realmObject) {
        if (realmObject instanceof WatchFaceRealmObject) {
            return ((WatchFaceRealmObject)realmObject).getObjectId();
        }
        if (realmObject instanceof DesignerRealmObject) {
            return ((DesignerRealmObject)realmObject).getObjectId();
        }
        return null;
    }

    public void saveLikes() {
        // The key is the class's simple name plus "_LikeList", which must stay equal to the
        // literal key that loadLocalLikes() reads. commit() writes synchronously on the calling
        // thread.
        SolveRioApp2.getPreferences().edit().putString(this.getClass().getSimpleName() + "_LikeList", new Gson().toJson(this.likes)).commit();
    }

    public int getLikeCount() {
        // Counts liked watch faces only; designer follows are left out.
        return this.getLikedWatchFaceIds().size();
    }

    public List<String> getLikedWatchFaceIds() {
        return this.getIdsOfType(LikeType.WATCHFACE);
    }

    private synchronized List<String> getIdsOfType(final LikeType likeType) {
        // Scans the whole map under the lock and returns a new list, so callers may keep or change
        // it without touching the map.
        final ArrayList<String> list = new ArrayList<String>();
        for (final String s : this.likes.keySet()) {
            if (this.likes.get(s) == likeType) {
                list.add(s);
            }
        }
        return list;
    }

    private void addLike(final Realm realm, final RealmObject realmObject, final String s, final LikeCallback likeCallback) {
        LikeType likeType;
        String title;
        // Only watch faces and designers can be liked; any other type returns without a request or
        // callback.
        if (realmObject instanceof WatchFaceRealmObject) {
            likeType = LikeType.WATCHFACE;
            title = ((WatchFaceRealmObject)realmObject).getTitle();
        }
        else {
            if (!(realmObject instanceof DesignerRealmObject)) {
                return;
            }
            likeType = LikeType.DESIGNER;
            title = ((DesignerRealmObject)realmObject).getTitle();
        }
        final LikeType likeType2 = likeType;
        ApiStore.getInstance().createLike(s, likeType2, new ApiStore.ApiCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean b) {
                // The map changes only after the server confirms, so a failed request leaves the
                // local state as it was.
                synchronized (LikeManager.this) {
                    LikeManager.this.likes.put(s, likeType2);
                }
                // Passing 1 makes postLikeUpdate post the event with isLike true.
                LikeManager.this.postLikeUpdate(realm, realmObject, 1);
                if (likeType2 == LikeType.WATCHFACE) {
                    SolveRioApp2.showToast(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.watchface_like));
                }
                else if (likeType2 == LikeType.DESIGNER) {
                    Toast.makeText(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.watchface_following), 0).show();
                }
                LikeManager.this.saveLikes();
                likeCallback.onLikeChanged();
                if (title != null) {
                    Stats.logRating(title, likeType2.name(), true);
                }
            }

            @Override
            public void onFailed(final Throwable t) {
                WmLogger.e(WmLogger.TAG.API, t);
                Crashlytics.logException(t);
                // On failure the map and the stored copy are untouched, and the caller is told
                // through onLikeChangeFailed.
                likeCallback.onLikeChangeFailed();
            }
        });
    }

    private void postLikeUpdate(final Realm realm, final RealmObject realmObject, final int n) {
        // The sign of n decides the event flag: addLike passes 1, giving isLike true, and
        // removeLike passes -1, giving false.
        final boolean b = realmObject instanceof WatchFaceRealmObject;
        boolean b2 = false;
        if (b) {
            WatchFaceRealmObject watchFaceRealmObject = (WatchFaceRealmObject)realmObject;
            final String objectId = watchFaceRealmObject.getObjectId();
            if (n > 0) {
                b2 = true;
            }
            SolveRioApp2.getEventBus().post(new LikeUpdateEvent(objectId, b2));
            return;
        }
        if (realmObject instanceof DesignerRealmObject) {
            DesignerRealmObject designerRealmObject = (DesignerRealmObject)realmObject;
            final String objectId2 = designerRealmObject.getObjectId();
            if (n > 0) {
                b2 = true;
            }
            SolveRioApp2.getEventBus().post(new LikeUpdateEvent(objectId2, b2));
        }
    }

    private void removeLike(final Realm realm, final RealmObject realmObject, final String s, final LikeCallback likeCallback) {
        LikeType likeType;
        String title;
        if (realmObject instanceof WatchFaceRealmObject) {
            likeType = LikeType.WATCHFACE;
            title = ((WatchFaceRealmObject)realmObject).getTitle();
        }
        else {
            if (!(realmObject instanceof DesignerRealmObject)) {
                return;
            }
            likeType = LikeType.DESIGNER;
            title = ((DesignerRealmObject)realmObject).getTitle();
        }
        final LikeType likeType2 = likeType;
        // Mirrors addLike: the id leaves the map only after the server confirms the delete, and no
        // toast is shown for an unlike.
        ApiStore.getInstance().deleteLike(s, likeType2, new ApiStore.ApiCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean b) {
                synchronized (LikeManager.this) {
                    LikeManager.this.likes.remove(s);
                }
                LikeManager.this.postLikeUpdate(realm, realmObject, -1);
                LikeManager.this.saveLikes();
                likeCallback.onLikeChanged();
                if (title != null) {
                    Stats.logRating(title, likeType2.name(), false);
                }
            }

            @Override
            public void onFailed(final Throwable t) {
                WmLogger.e(WmLogger.TAG.API, t);
                Crashlytics.logException(t);
                likeCallback.onLikeChangeFailed();
            }
        });
    }

    private void logException(final Exception ex) {
        try {
            // Debug builds print the stack trace and others report it to Crashlytics; any
            // exception thrown while logging is swallowed, so logging cannot break a load.
            if (SolveRioApp2.debug) {
                ex.printStackTrace();
            }
            else {
                Crashlytics.logException(ex);
            }
        }
        catch (Exception ex2) {}
    }

    public RealmQuery<WatchFaceRealmObject> queryLikedWatchFaces(final Realm realm) {
        final List<String> likedWatchFaceIds = this.getLikedWatchFaceIds();
        // Returns null rather than an empty query when nothing is liked, so callers must check for
        // null.
        if (likedWatchFaceIds != null && likedWatchFaceIds.size() > 0) {
            // The query is returned unexecuted. It matches liked ids whose preview_round,
            // preview_square and watchface fields are all non-empty.
            final RealmQuery<WatchFaceRealmObject> where = realm.where(WatchFaceRealmObject.class);
            where.isNotEmpty("preview_round");
            where.isNotEmpty("preview_square");
            where.isNotEmpty("watchface");
            where.in("objectId", likedWatchFaceIds.toArray(new String[likedWatchFaceIds.size()]));
            return where;
        }
        return null;
    }

    /**
     * Each constant carries the type string that appears in server like lists, matched by find().
     */
    public enum LikeType
    {
        WATCHFACE("watchface"),
        DESIGNER("designer");

        private String value;

        private LikeType(final String value) {
            this.value = value;
        }

        /**
         * Returns null for null or unknown strings, for example "font", and refresh() then skips
         * that entry.
         */
        public static LikeType find(final String s) {
            for (final LikeType likeType : values()) {
                if (StringUtils.equals(likeType.value, s)) {
                    return likeType;
                }
            }
            return null;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Notified once per toggle after the server answers; onLikeChanged comes after the map and the
     * stored copy are updated.
     */
    public interface LikeCallback
    {
        void onLikeChangeFailed();

        void onLikeChanged();
    }

    /**
     * Inner, not static, so each instance needs an enclosing LikeManager.
     */
    public class LikeObject
    {
        private LikeType likeType;
        private String objectId;

        public LikeObject(final LikeType likeType, final String objectId) {
            this.likeType = likeType;
            this.objectId = objectId;
        }

        public LikeType getLikeType() {
            return this.likeType;
        }

        public String getObjectId() {
            return this.objectId;
        }
    }

    /**
     * Posted by postLikeUpdate with the object id and whether the object is now liked.
     */
    public static class LikeUpdateEvent
    {
        private String objectid;
        private boolean isLike;

        public LikeUpdateEvent(final String objectid, final boolean isLike) {
            this.objectid = objectid;
            this.isLike = isLike;
        }

        public String getObjectid() {
            return this.objectid;
        }

        public boolean isLike() {
            return this.isLike;
        }
    }

    public static class OnLikeChangeEvent
    {
    }
}
