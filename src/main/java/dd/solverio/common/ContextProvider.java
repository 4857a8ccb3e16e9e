/*
 * Keeps one Context for the whole process in a static singleton, so code with no Context at hand
 * can fetch it. intialize must run before getContext or getApplication, which throws otherwise.
 * Every static method synchronizes on the class.
 */
package dd.solverio.common;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class ContextProvider {

    private static ContextProvider instance = new ContextProvider();

    private static ContextProvider getInstance() {
        return instance;
    }

    public ContextProvider() {
    }

    private final AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    private Context context;

    /**
     * The first non-null context passed is kept, and later calls return early or skip the
     * assignment. A null argument still sets the flag, so getContext then returns null until a
     * non-null context is passed.
     */
    public static synchronized void intialize(Context context) {
        if (getInstance().INITIALIZED.get() && getInstance().context != null) {
            return;
        }
        getInstance().INITIALIZED.set(false);
        if (getInstance().context == null) {
            getInstance().context = context;
            getInstance().INITIALIZED.set(true);
        }
    }

    public static synchronized boolean isInitialize() {
        return getInstance().INITIALIZED.get();
    }

    public static synchronized Context getContext() {
        if (!getInstance().INITIALIZED.get()) {
            throw new ExceptionInInitializerError(
                    "context provider must be initialized.");
        }
        return getInstance().context;
    }

    public static synchronized Application getApplication() {
        return (Application) getContext();
    }

}
