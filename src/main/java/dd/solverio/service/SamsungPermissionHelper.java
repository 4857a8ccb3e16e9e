package dd.solverio.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;

/**
 * 워치 기기 연결 화면의 인텐트 생성과 Tizen 퍼미션 처리를 보조합니다.
 *
 */
public class SamsungPermissionHelper {

    /**
     * Request code that comes back in onRequestPermissionsResult; the receiving activity must
     * compare against this value to recognise the survey-permission reply.
     */
    public static final int SAMSUNG_WEARABLE_REQUEST_LOCATION_PERMISSION = 6001;

    private static SamsungPermissionHelper instance = new SamsungPermissionHelper();

    WatchDevice.DeviceOs deviceOs = null;

    public static SamsungPermissionHelper getInstance() {
        return instance;
    }

    /**
     * Returns null when no watch is stored; otherwise an intent for the activity class of that
     * watch's OS.
     */
    public Intent getDeviceIntent(Context context) {
        // 저장된 워치 정보가 없으면 null을 반환한다.
        WatchDevice.Device device = WatchSettings.getWearDeviceFromContext(context);
        if (device != null) {
            return new Intent(context, device.getDeviceOs().getValue());
        }
        return null;
    }

    /**
     * Acts only for a stored Tizen watch without the survey permission. Any exception is
     * swallowed, so callers never see a failure.
     */
    public void requestTizenPermission(Activity activity) {
        try {
            WatchDevice.Device device = WatchSettings.getWearDevice();
            if(device == null) {
                return;
            }
            if (device.getDeviceOs() == WatchDevice.DeviceOs.Tizen) {
                if (!hasSurveyPermission(activity)) {
                    // WRITE_USE_APP_FEATURE_SURVEY permission is the REQUIRED CONDITION.
                    requestSurveyPermission(activity);
                }
            }
        } catch (Exception ignored) {
        }
    }
    private boolean hasSurveyPermission(final Context context) {
        if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestSurveyPermission(final Activity activity) {
        // True only after an earlier denial, so the toast explains a repeat request; the request
        // itself is sent either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY")) {
            Toast.makeText(activity, "Samsung Tizen connection requires WRITE_USE_APP_FEATURE_SURVEY permission.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, new String[] { "com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY" },
                SAMSUNG_WEARABLE_REQUEST_LOCATION_PERMISSION);
    }

}
