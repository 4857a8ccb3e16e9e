package dd.solverio;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives the Robolectric device what a phone has before the app starts: an ANDROID_ID, and the
 * backend stand-in serving at the address the app's settings name.
 */
public class DeviceSetup implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1f0e2d3c4b6978");
        try {
            TestBackend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
