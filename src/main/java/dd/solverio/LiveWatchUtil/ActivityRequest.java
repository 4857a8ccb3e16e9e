/*
 * Holds one activity-result triple: an Intent, a request code and a result code, with RESULT_OK as
 * the default result. Three fixed request codes, 8000 to 8002, are exposed for callers.
 */
package dd.solverio.LiveWatchUtil;

import android.app.Activity;
import android.content.Intent;

public class ActivityRequest {
    public static int REQUEST_CODE_FIRST = 8000;
    public static int REQUEST_CODE_SECOND = 8001;
    public static int REQUEST_CODE_THIRD = 8002;

    private Intent intent = null;
    private int requestCode = 0;
    private int resultCode = Activity.RESULT_OK;


    public ActivityRequest() {

    }

    public ActivityRequest(Intent intent, int requestCode, int resultCode) {
        this.intent = intent;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

}
