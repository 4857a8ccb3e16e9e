/*
 * Keeps one process-wide Context in a single static instance so that code with no Context of its
 * own, such as DeviceIds, can still reach one. init stores the first non-null context it is given
 * and ignores later calls. Until then getContext and getApplication return null, and each accessor
 * is synchronized on the class so the flag and the field are read together.
 */
package dd.solverio.common;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("ALL")
public class AppContextHolder {
	private Context context;

	private final AtomicBoolean initialized = new AtomicBoolean(false);

	private static AppContextHolder instance = new AppContextHolder();

	private static AppContextHolder getInstance() {
		return instance;
	}

	/**
	 *
	 * @param aContext Be sure AppContext
	 */
	public synchronized static void init(Context aContext) {
		// Returns early only when both the flag and a context are set; a first call with null sets
		// the flag but leaves the field empty, so a later call can still store a real context.
		if (getInstance().initialized.get()) {
			if ( getInstance().context != null) {
				return;
			}
		}
		getInstance().initialized.set(false);
		if (getInstance().context == null) {
			getInstance().context = aContext;
			getInstance().initialized.set(true);
		}
	}

	public synchronized static boolean isInitialized() {
		return getInstance().initialized.get();
	}

	public synchronized static Context getContext() {
		try {
			if (!getInstance().initialized.get()) {
				return null;
			}
			return getInstance().context;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized static Application getApplication() {
		// The cast requires the stored context to be an Application; a null context is passed
		// through as null.
		return (Application) getContext();
	}

}
