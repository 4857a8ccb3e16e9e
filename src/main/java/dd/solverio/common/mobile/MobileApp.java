package dd.solverio.common.mobile;

import dd.solverio.common.DeviceIds;

public class MobileApp extends DeviceIds {

    /** Debug logging and stack traces; off in this build. */
    public static final boolean debug = false;

    private static MainThreadBus bus;

    /**
     * Created lazily on first call, without synchronization.
     */
    public static MainThreadBus getBus() {
        if (null == bus) bus = new MainThreadBus();
        return bus;
    }

}
