/*
 * Base fragment that gives each screen a Realm. The main Realm is opened in onCreate and closed in
 * onDestroy, and a second, in-memory Realm is created on first use. The fragment is registered
 * with the app event bus between onStart and onStop, so @Subscribe methods in subclasses only
 * receive events while the fragment is started. The lookup helpers query the main Realm by one
 * field and hand back detached copies, either at once or through a callback once an async query
 * has loaded. On creation it also copies the fragment arguments into Crashlytics keys, and after
 * the view is built it tints an optional progress bar.
 */
package app.solverio.ui.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import org.apache.commons.lang3.StringUtils;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;

public class BaseFragment extends Fragment {

    /**
     * Opened in onCreate and closed in onDestroy; the query helpers below read it, so they should
     * be called only within that span.
     */
    private Realm mainRealm = null;
    /**
     * Created on the first getMemoryRealm call rather than in onCreate; onDestroy closes it only
     * if it was created.
     */
    private Realm memoryRealm = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainRealm = Realm.getDefaultInstance();
        logArgumentsToCrashlytics();
        WmLogger.i(WmLogger.TAG.UI, getClass().getSimpleName() + " onCreate");
    }

    @Override
    public void onDestroy() {
        WmLogger.i(WmLogger.TAG.UI, getClass().getSimpleName() + " onDestroy");
        if (mainRealm != null) {
            mainRealm.close();
        }
        if (memoryRealm != null) {
            memoryRealm.close();
        }
        super.onDestroy();
    }

    public Realm getMainRealm() {
        return mainRealm;
    }

    public Realm getMemoryRealm() {
        if (memoryRealm == null) {
            memoryRealm = Realm.getInstance(new RealmConfiguration.Builder().inMemory().build());
        }
        return memoryRealm;
    }

    /**
     * Looks up by the objectId field and returns null for a null class, an empty id, a closed
     * Realm or no match.
     */
    public RealmObject findObject(Class clazz, String id) {
        return findObjectByField(clazz, "objectId", id);
    }

    public RealmObject findObjectByField(Class clazz, String fieldName, String value) {
        if (clazz == null || StringUtils.isEmpty(value) || getMainRealm().isClosed()) return null;

        RealmObject object = (RealmObject) RealmQuery.createQuery(getMainRealm(), clazz).
                equalTo(fieldName, value).findFirst();

        if(object != null)
        {
            try {
                WmLogger.i(WmLogger.TAG.UI, "BaseFragment onCreate() - isValid : " + object.isValid() + " / isLoaded : " + object.isLoaded());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // copyFromRealm returns an unmanaged copy, so the caller's object does not depend on the
        // Realm staying open; an invalid or unloaded result yields null.
        if (object != null && object.isValid() && object.isLoaded()) {
            return getMainRealm().copyFromRealm(object);
        }
        return null;
    }

    public <T extends RealmObject> void loadObjectAsync(final Class clazz, final String id, final ObjectLoadCallback<T> callback) {
        loadObjectByFieldAsync(clazz, "objectId", id, callback);
    }

    /**
     * Starts an async findFirst, but returns without ever invoking the callback on a null class,
     * an empty value or a closed Realm. The callback gets a detached copy, either immediately if
     * the result is already loaded or from the change listener once it loads.
     */
    public <T extends RealmObject> void loadObjectByFieldAsync(final Class clazz, final String fieldName, final String value, final ObjectLoadCallback<T> callback) {
        if (clazz == null || StringUtils.isEmpty(value) || getMainRealm().isClosed()) return;

        final RealmObject object = (RealmObject) RealmQuery.createQuery(getMainRealm(), clazz).
                equalTo(fieldName, value).findFirstAsync();

        if (object.isValid() && object.isLoaded()) {
            callback.onObjectLoaded((T) getMainRealm().copyFromRealm(object));
        } else {
            object.addChangeListener(new RealmChangeListener<T>() {
                @Override
                public void onChange(T element) {
                    handleChange(element);
                }

                // Only loaded, valid results reach the callback; any other notification is
                // ignored.
                private void handleChange(T element) {
                    if (element.isLoaded() && element.isValid()) {
                        callback.onObjectLoaded(getMainRealm().copyFromRealm(element));
                    }
                }
            });

            // Forces a load if the async query has not finished after three seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (object.isValid() && object.isLoaded() == false) {
                        object.load();
                    }
                }
            }, 3000);
        }
    }

    // Attaches the fragment arguments as Crashlytics keys
    private void logArgumentsToCrashlytics() {
        // Only String, Boolean, Integer, Float, Long and Double values are recorded; keys with any
        // other type, including null values, are skipped.
        if(getArguments() != null) {
            for(String key: getArguments().keySet()) {
                Object o = getArguments().get(key);
                if(o instanceof String) {
                    Crashlytics.setString(key, (String)o);
                } else if(o instanceof Boolean) {
                    Crashlytics.setBool(key, (Boolean)o);
                } else if(o instanceof Integer) {
                    Crashlytics.setInt(key, (Integer)o);
                } else if(o instanceof Float) {
                    Crashlytics.setFloat(key, (Float)o);
                } else if(o instanceof Long) {
                    Crashlytics.setLong(key, (Long)o);
                } else if(o instanceof Double) {
                    Crashlytics.setDouble(key, (Double)o);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Layouts without a progress_view id are left untouched; SRC_IN recolors both the
        // determinate and the indeterminate drawable to colorPoint while keeping their shapes.
        if (getView() != null) {
            ProgressBar pb = (ProgressBar) (getView().findViewById(R.id.progress_view));
            if(pb != null) {
                int color = getView().getResources().getColor(R.color.colorPoint);
                if(pb.getProgressDrawable() != null) {
                    pb.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
                if(pb.getIndeterminateDrawable() != null) {
                    pb.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so bus events posted while the fragment is
        // stopped are not delivered to it.
        SolveRioApp2.getBus().register(this);
    }

    @Override
    public void onStop() {
        SolveRioApp2.getBus().unregister(this);
        super.onStop();
    }


    /**
     * Receives the detached copy produced by loadObjectAsync or loadObjectByFieldAsync.
     */
    public interface ObjectLoadCallback<T extends RealmObject> {

        public abstract void onObjectLoaded(T object);
    }
}
