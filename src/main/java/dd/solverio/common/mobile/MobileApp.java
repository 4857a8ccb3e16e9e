package dd.solverio.common.mobile;

import dd.solverio.common.DeviceIds;

public class MobileApp extends DeviceIds {

    private static MainThreadBus bus;

    /**
     * Created lazily on first call, without synchronization.
     */
    public static MainThreadBus getBus() {
        if (null == bus) bus = new MainThreadBus();
        return bus;
    }

}
