/*
 * Sends one kind of request message, tagged with the watch title, to the connected node through
 * SendMessageTask, and paces repeats. sendTask is the single entry point: it sends only when no
 * request is in flight and the schedule allows, or when forced. The async result callback updates
 * the shared state (in-flight flag, success time, failure count and time), and the next sendTask
 * call reads that state. After a success the next send waits dataInterval; after failures it backs
 * off using the delay table.
 */
package dd.solverio.common.wear;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;

import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageTask;
import dd.solverio.common.util.SendMsg;

import java.util.ArrayList;

public class RequestMessageTask {

    /**
     * Back-off delays in seconds, indexed by the failure count and capped at the last entry: 1
     * failure waits 1 s, 3 failures wait 5 s, and 7 or more wait 300 s.
     */
    private static final int[] RETRY_REQUEST_DELAY_ARRAY = new int[]{0, 1, 3, 5, 10, 30, 60, 5 * 60};
    private final Context context;
    private final GoogleApiClient googleApiClient;
    private final MessageKey message;
    private final long dataInterval; // in millisecond

    private boolean isRequesting = false;
    private long lastSuccessTime = 0;
    private int failedCount = 0;
    private long lastFailedTime;

    private final String watchTitle;

    public RequestMessageTask(Context context, GoogleApiClient googleApiClient, MessageKey message,
                              long dataInterval, String watch_title) {
        this.context = context;
        this.googleApiClient = googleApiClient;
        this.message = message;
        this.dataInterval = dataInterval;
        watchTitle = watch_title;

    }

    /**
     * isForce skips both the in-flight guard and the schedule, so a forced call can overlap a
     * pending request.
     */
    public synchronized void sendTask(boolean isForce) {
        if (!isRequesting || isForce) {
            // check the schedule of requesting data to phone
            // if the data hasn't been refreshed after dataInterval millisecond, send request to phone to refresh it again
            if (isForce || ((failedCount > 0 &&
                    System.currentTimeMillis() - lastFailedTime > (1000 * RETRY_REQUEST_DELAY_ARRAY[Math.min(failedCount, RETRY_REQUEST_DELAY_ARRAY.length - 1)])) ||
                    (failedCount == 0 && System.currentTimeMillis() - lastSuccessTime > dataInterval))) {


                // Set before sending so later calls skip until the callback clears it.
                isRequesting = true;
                SendMsg msg = new SendMsg(message);
                msg.put("watch_title", this.watchTitle);
                new SendMessageTask(context, googleApiClient, new SendMessageTask.ResultListener() {
                    @Override
                    public void onResult(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> results) {
                        isRequesting = false;
                        // Any single successful result counts as success, which resets the failure
                        // count and restarts the dataInterval wait.
                        for (Pair<MessageKey, MessageApi.SendMessageResult> pair : results) {
                            MessageApi.SendMessageResult result = pair.second;
                            if (result.getStatus().isSuccess()) {
                                failedCount = 0;
                                lastSuccessTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        // Reached when no result succeeded, including an empty result list; the
                        // next retry then waits the longer delay for the new count.
                        failedCount++;
                        lastFailedTime = System.currentTimeMillis();

                    }
                }).execute(msg);
            }
        }
    }
}
