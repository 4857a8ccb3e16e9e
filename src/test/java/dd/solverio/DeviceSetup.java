package dd.solverio;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives the Robolectric device what a phone has before the app starts: an ANDROID_ID, and the
 * backend stand-in serving at the address the app's settings name. Each test starts the app as a
 * new process would: the previous test's screens and application no longer listen on the event
 * bus (the app's own singletons, which live on, still do), no data fetch is under way, the
 * context holders are empty, and the Wear data layer holds no listener of the previous test's
 * services and clients. A test that starts the app's AsyncTasks waits for them at its end
 * (finishAppTasks), so that none runs in the next test.
 */
public class DeviceSetup implements TestEnvironmentLifecyclePlugin {

    private static final String[] SINGLETONS = {"dd.solverio.login.LoginManager", "dd.solverio.store.DataStore"};

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1f0e2d3c4b6978");
        try {
            TestBackend.start();
            dropPreviousListeners();
            set("dd.solverio.common.mobile.CacheFiles", "instance", null);
            set("dd.solverio.common.AppContextHolder", "instance", fresh("dd.solverio.common.AppContextHolder"));
            set("dd.solverio.common.ContextProvider", "instance", fresh("dd.solverio.common.ContextProvider"));
            ((List<?>) get("wearable.DataLayer", "listeners")).clear();
            ((Map<?, ?>) get("wearable.DataLayer", "services")).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dropPreviousListeners() throws Exception {
        Object bus = get("dd.solverio.common.mobile.MobileApp", "bus");
        if (bus == null) {
            return;
        }
        Field byType = Class.forName("com.squareup.otto.Bus").getDeclaredField("handlersByType");
        byType.setAccessible(true);
        Field target = Class.forName("com.squareup.otto.EventHandler").getDeclaredField("target");
        target.setAccessible(true);
        for (Object handlers : ((Map<?, ?>) byType.get(bus)).values()) {
            List<Object> previous = new ArrayList<>();
            for (Object handler : (Set<?>) handlers) {
                Object listener = target.get(handler);
                String name = listener.getClass().getName();
                if (name.equals(SINGLETONS[1])) {
                    for (String fetch : new String[]{"watchFaceLoading", "categoryLoading", "designerLoading"}) {
                        Field flag = listener.getClass().getDeclaredField(fetch);
                        flag.setAccessible(true);
                        flag.set(listener, false);
                    }
                } else if (!name.equals(SINGLETONS[0])) {
                    previous.add(handler);
                }
            }
            ((Set<?>) handlers).removeAll(previous);
        }
    }

    /**
     * Waits until the app's AsyncTasks (on AsyncTask's pool, which the watch host's tasks use too)
     * are done and the main thread has handed on their results, as the app would see them.
     */
    public static void finishAppTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    private static Object fresh(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Field field(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    private static Object get(String className, String fieldName) throws Exception {
        return field(className, fieldName).get(null);
    }

    private static void set(String className, String fieldName, Object value) throws Exception {
        Field field = field(className, fieldName);
        field.set(null, value);
    }
}
