package dd.solverio.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import dd.solverio.Pref;
import dd.solverio.WatchDevice;

public class WatchServiceFacetory {
    public static final String ACTION_CLOSE = "action_service_close";
    private static final String TIZEN_PERMISSION = "com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY";
    public static final int REQUEST_CODE_TIZEN_PERMISSION = 6001;
    /**
     * Eagerly created singleton shared by all callers.
     */
    private static WatchServiceFacetory instance = new WatchServiceFacetory();
    WatchDevice.DeviceOs connectedOS = null;
    public static WatchServiceFacetory getInstance(){
        return instance;
    }

    /**
     * Requires a selected device; the service class follows that device's OS.
     */
    public Intent createIntent(Context context) {
        WatchDevice.DeviceOs deviceOs = Pref.getWearDevice().getDeviceOs();
        Intent intent = new Intent(context, deviceOs.getServiceClass());
        return intent;
    }

    /**
     * 권한이 필요한 OS에서 권한을 받는다.
     */
    public void requestTizenPermissionIfNeed(Activity activity){
        // Any exception, such as having no device selected, is swallowed, so callers never fail
        // here.
        try{
            WatchDevice.DeviceOs deviceOs = Pref.getWearDevice().getDeviceOs();
            if(deviceOs == WatchDevice.DeviceOs.Tizen && !checkTizenPermission(activity)) {
                requestTizenPermossion(activity);
            }
        } catch (Exception e) {}
    }

    private boolean checkTizenPermission(Context context) {
        // Check if the Tizen permission is already granted.
        int permissionState = context.checkCallingOrSelfPermission(TIZEN_PERMISSION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Shows a rationale toast when the user has refused before, then requests the permission. The
     * answer reaches the activity's onRequestPermissionsResult under
     * REQUEST_CODE_TIZEN_PERMISSION.
     */
    private void requestTizenPermossion(Activity activity){
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, TIZEN_PERMISSION)) {
            Toast.makeText(activity, "삼성 기어S2 연결을 위해 WRITE_USE_APP_FEATURE_SURVEY 퍼미션이 필요로 합니다.", Toast.LENGTH_LONG).show();
        }
        // Request the permission; the result is delivered to the activity.
        ActivityCompat.requestPermissions(activity, new String[]{TIZEN_PERMISSION},
                REQUEST_CODE_TIZEN_PERMISSION);

    }


}
