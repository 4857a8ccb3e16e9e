package dd.solverio;

import android.provider.Settings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives the Robolectric device what a phone has before the app starts: an ANDROID_ID, and the
 * backend stand-in serving at the address the app's settings name. Each test starts the app as a
 * new process would: the previous test's screens and application no longer listen on the event
 * bus (the app's own singletons, which live on, still do), no data fetch is under way, and the
 * context holders are empty.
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
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dropPreviousListeners() throws Exception {
        Field busField = Class.forName("dd.solverio.common.mobile.MobileApp").getDeclaredField("bus");
        busField.setAccessible(true);
        Object bus = busField.get(null);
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

    private static Object fresh(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void set(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }
}
