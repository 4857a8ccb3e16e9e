/*
 * A fragment base that owns a default Realm instance, opened in onCreate and closed in onDestroy,
 * and an in-memory Realm that is opened on first request. Its lookup helpers query the default
 * Realm and hand back detached copies, either directly or through Callback. It also copies simple
 * fragment arguments into Crashlytics keys, tints an optional progress bar, and keeps the fragment
 * registered on the app bus only between onStart and onStop. The finders need onCreate to have
 * run, because getRealm() returns null before that.
 */
package dd.solverio.ui.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import dd.solverio.AppSettings;
import dd.solverio.R;
import dd.solverio.common.util.WmLogger;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import org.apache.commons.lang3.StringUtils;

public class BaseFragment extends Fragment {
  /**
   * Valid from onCreate until onDestroy closes it; every finder goes through getRealm().
   */
  private io.realm.Realm realm = null;
  /**
   * Stays null until getMemoryRealm() is first called, so onDestroy closes it only if it was used.
   */
  private Realm memoryRealm = null;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    realm = io.realm.Realm.getDefaultInstance();
    logArgumentsToCrashlytics();

    WmLogger.i(WmLogger.TAG.UI, getClass().getSimpleName() + " onCreate");
  }

  @Override public void onDestroy() {
    WmLogger.i(WmLogger.TAG.UI, getClass().getSimpleName() + " onDestroy");
    if (realm != null) {
      realm.close();
    }

    if (memoryRealm != null) {
      memoryRealm.close();
    }
    super.onDestroy();
  }

  public io.realm.Realm getRealm() {
    return realm;
  }

  /**
   * The first call opens an in-memory Realm. Later calls return that same instance until onDestroy
   * closes it.
   */
  public Realm getMemoryRealm() {
    if (memoryRealm == null) {
      RealmConfiguration realmConfig = new RealmConfiguration.Builder().inMemory().build();
      memoryRealm = Realm.getInstance(realmConfig);
    }

    return memoryRealm;
  }

  /**
   * Shortcut that matches on the "objectId" field.
   */
  public RealmObject findByObjectId(Class clazz, String objectId) {
    return findFirst(clazz, "objectId", objectId);
  }

  /**
   * Returns null when the class is null, the id is null or empty, the Realm is closed, nothing
   * matches, or the match is invalid or unloaded. Otherwise it returns a detached copy from
   * copyFromRealm, which stays readable after the Realm closes and whose edits are not written
   * back.
   */
  public RealmObject findFirst(Class clazz, String fieldName, String objectId) {
    RealmObject obj = null;
    if (clazz != null && !StringUtils.isEmpty(objectId) && !getRealm().isClosed()) {
      obj = (RealmObject) RealmQuery.createQuery(getRealm(), clazz).equalTo(fieldName, objectId).findFirst();
      if (obj != null && obj.isValid() && obj.isLoaded()) {
        obj = getRealm().copyFromRealm(obj);
      } else {
        obj = null;
      }
    }
    return obj;
  }

  public <T extends RealmObject> void findByObjectIdAsync(final Class clazz, final String objectId,
      final Callback<T> callback) {
    findFirstAsync(clazz, "objectId", objectId, callback);
  }

  /**
   * If any input check fails, the callback is not called. If the async result is already loaded,
   * done runs at once with a copy. Otherwise the change listener calls done with a new copy each
   * time the result changes while it is loaded and valid. new Handler() binds to the calling
   * thread's Looper, so this needs a thread with one, such as the main thread.
   */
  public <T extends RealmObject> void findFirstAsync(final Class clazz, final String fieldName,
      final String objectId, final Callback<T> callback) {
    if (clazz != null && !StringUtils.isEmpty(objectId) && !getRealm().isClosed()) {
      final RealmObject obj =
          (RealmObject) RealmQuery.createQuery(getRealm(), clazz).equalTo(fieldName, objectId).findFirstAsync();

      if (obj.isValid() && obj.isLoaded()) {
        ((Callback) callback).done(getRealm().copyFromRealm(obj));
      } else {
        obj.addChangeListener(new RealmChangeListener<T>() {
          @Override public void onChange(T obj) {
            handleLoaded(obj);
          }

          public void handleLoaded(T obj) {
            if (obj.isLoaded() && obj.isValid()) {
              callback.done(getRealm().copyFromRealm(obj));
            }
          }
        });

        // Force loading if the async query is still pending after 3 seconds
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            if (obj.isValid() && !obj.isLoaded()) obj.load();
          }
        }, 3000);
      }
    }
  }

  /**
   * Each String, Boolean, Integer, Float, Long or Double argument becomes a Crashlytics key of the
   * same name; other value types are skipped. Example: a WatchListFragment created by
   * NavigationMenu logs "field" as DEFAULT_FIELD and "value" as an empty string.
   */
  private void logArgumentsToCrashlytics() {
    if (getArguments() != null) {
      for (String key : getArguments().keySet()) {
        Object obj = getArguments().get(key);
        if (obj instanceof String) {
          Crashlytics.setString(key, (String) obj);
        } else if (obj instanceof Boolean) {
          Crashlytics.setBool(key, (Boolean) obj);
        } else if (obj instanceof Integer) {
          Crashlytics.setInt(key, (Integer) obj);
        } else if (obj instanceof Float) {
          Crashlytics.setFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
          Crashlytics.setLong(key, (Long) obj);
        } else if (obj instanceof Double) {
          Crashlytics.setDouble(key, (Double) obj);
        }
      }
    }
  }

  /**
   * Receives a copy detached from the Realm, so the fragment may keep it after the query's Realm
   * closes.
   */
  public interface Callback<T extends RealmObject> {
    void done(T unicorn);
  }

  /**
   * Only layouts with a progress_view ProgressBar are changed. SRC_IN keeps each drawable's shape
   * and alpha and replaces its colour with colorPoint, for both determinate and indeterminate
   * styles.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getView() != null) {
      ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress_view);
      if (progressBar != null) {
        int color = getView().getResources().getColor(R.color.colorPoint);
        if (progressBar.getProgressDrawable() != null) {
          progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        if (progressBar.getIndeterminateDrawable() != null) {
          progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
      }
    }
  }

  @Override public void onStart() {
    super.onStart();
    // Paired with the unregister in onStop, so bus events reach the fragment only while it is
    // started.
    AppSettings.getBus().register(this);
  }

  @Override public void onStop() {
    AppSettings.getBus().unregister(this);
    super.onStop();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }
}
