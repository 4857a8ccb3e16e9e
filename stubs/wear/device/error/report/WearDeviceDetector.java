// Stand-in for the wear-device error reporter (the library is not served): holds the app's
// listener; no paired watch reports errors here.
package wear.device.error.report;

import android.content.Context;

public class WearDeviceDetector {

    public interface WearDeviceListener {
        void onWearDeviceError(WearDeviceInfo deviceInfo, String message);
    }

    private static WearDeviceDetector instance;

    private WearDeviceListener listener;

    public static synchronized WearDeviceDetector getInstance(Context context) {
        if (instance == null) {
            instance = new WearDeviceDetector();
        }
        return instance;
    }

    public void setListener(WearDeviceListener listener) {
        this.listener = listener;
    }
}
