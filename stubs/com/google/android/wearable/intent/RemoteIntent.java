// Stand-in for RemoteIntent of the Wear support library (com.google.android.support:wearable, not
// served): the watch side of this build runs in the same process as the phone side, so an intent
// "opened on a node" is started here, and the receiver learns whether an activity took it.
package com.google.android.wearable.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        int result = RESULT_OK;
        try {
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            result = RESULT_FAILED;
        }
        if (resultReceiver != null) {
            resultReceiver.send(result, null);
        }
    }
}
