/*
 * The background step fetches the connected nodes once, then sends each message to each node in
 * turn, blocking on every send. The post step hands the collected pairs to the optional listener.
 * Results are in message-major order, so two messages to nodes A and B give (m1,A), (m1,B),
 * (m2,A), (m2,B).
 */
package dd.solverio.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sends each message to every connected Wear node, off the main thread. The listener, when there
 * is one, gets one (key, result) pair per message and node on the main thread; the list is empty
 * when no node is connected. The context is the caller's; the client carries the sends.
 */
public class SendMessageTask extends AsyncTask<SendMsg, Void, ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>>> {

    /**
     * Applied separately to the node query and to every send. n messages to k nodes can therefore
     * block for up to (1 + n·k)·10 s; for example, 2 messages to 2 nodes can take up to 50 s.
     */
    private static final long TIMEOUT_SEC = 10;

    public interface ResultListener {
        void onResult(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> results);
    }

    private final GoogleApiClient client;
    private final ResultListener listener;

    public SendMessageTask(Context context, GoogleApiClient client) {
        this(context, client, null);
    }

    public SendMessageTask(Context context, GoogleApiClient client, ResultListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> doInBackground(SendMsg... msgs) {
        ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> results = new ArrayList<>();

        NodeApi.GetConnectedNodesResult nodesResult = Wearable.NodeApi.getConnectedNodes(client).await(TIMEOUT_SEC, TimeUnit.SECONDS);
        // A failed lookup ends the task with an empty list, which the listener cannot tell apart
        // from having no connected node.
        if (!nodesResult.getStatus().isSuccess()) {
            WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[SMT] getConnectedNodes : " + nodesResult.getStatus());
            return results;
        }
        List<Node> nodes = nodesResult.getNodes();

        for (SendMsg msg : msgs) {
            for (Node node : nodes) {
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(client, node.getId(), msg.getPath(), msg.getData())
                        .await(TIMEOUT_SEC, TimeUnit.SECONDS);
                WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[SMT] sendMessage : " + msg.getPath() + " -> " + node.getDisplayName() + " : " + result.getStatus());
                // Failed sends are still added, so callers must check each result's status; the
                // key ties the outcome to its message.
                results.add(new Pair<>(msg.getKey(), result));
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> results) {
        // With the two-argument constructor there is no listener, and the results are only logged,
        // per send.
        if (listener != null) {
            listener.onResult(results);
        }
    }
}
