package dd.solverio.ui;

import static org.junit.Assert.fail;

import com.squareup.otto.Subscribe;

import backend.BackendServer;
import dd.solverio.SolveRioApp2;
import dd.solverio.TestBackend;
import dd.solverio.event.DataStoreEvent;

import org.robolectric.shadows.ShadowLooper;

/**
 * Follows one run of the start-up sync (InitalizeManager.loadDataIfNeeded) from the backend's
 * record, the load time the sync stamps when it refreshes, and the data store's answers on the
 * app's bus, and waits until it has ended, so that no fetch of it is left half done for the next
 * test.
 */
public final class StartupLoad {

    private final BackendServer server;
    private final int deviceInfoCalls;
    private final long loadTime;
    private int answers;

    private StartupLoad() throws Exception {
        server = TestBackend.start();
        deviceInfoCalls = server.received("v1/activity/user/updateAddtionalInfo").size();
        loadTime = loadTime();
    }

    /** Starts following; call it before the launch or call that starts the sync. */
    public static StartupLoad follow() throws Exception {
        StartupLoad load = new StartupLoad();
        SolveRioApp2.getBus().register(load);
        return load;
    }

    private static long loadTime() {
        return SolveRioApp2.getPreferences().getLong("app_prefLastDataLoadTime", 0);
    }

    /** True when the sync, once it sent the device info, had refreshed the data. */
    public boolean refreshed() {
        return loadTime() != loadTime;
    }

    /** Runs the main looper until the sync has sent the device info and any refresh has answered six times. */
    public StartupLoad await() throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            boolean ended = server.received("v1/activity/user/updateAddtionalInfo").size() > deviceInfoCalls;
            if (ended && (!refreshed() || answers >= 6)) {
                SolveRioApp2.getBus().unregister(this);
                return this;
            }
            Thread.sleep(25);
        }
        SolveRioApp2.getBus().unregister(this);
        fail("the start-up sync did not end");
        return this;
    }

    @Subscribe
    public void onFaces(DataStoreEvent.ResponseWatchFace event) {
        answers++;
    }

    @Subscribe
    public void onCategories(DataStoreEvent.ResponseCategory event) {
        answers++;
    }

    @Subscribe
    public void onDesigners(DataStoreEvent.ResponseDesigner event) {
        answers++;
    }

    @Subscribe
    public void onBrands(DataStoreEvent.ResponseBrand event) {
        answers++;
    }

    @Subscribe
    public void onHelp(DataStoreEvent.ResponseHelp event) {
        answers++;
    }

    @Subscribe
    public void onNotices(DataStoreEvent.ResponseNotice event) {
        answers++;
    }
}
