/*
 * Finds which connected watches lack the app and can send them to its store page.
 * checkCapabilityAsync chains two requests: the node query starts only inside the capability
 * callback, after that answer succeeds. It then reports a status plus the connected nodes that are
 * absent from the capability set. That list can go straight to
 * openPlayStoreOnWearDevicesWithoutApp, which sends each node a remote view intent. A failure at
 * either stage ends the chain with STATUS_FAILED and an empty list.
 */
package dd.solverio.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;

import dd.solverio.common.AppResources;

import java.util.ArrayList;
import java.util.Set;

/**
 * Finds which connected Wear nodes have the watch app (they announce a capability) and opens the
 * app's store page on the nodes that lack it.
 */
public class CapabilityUtil {

    /** The capability or node request failed. */
    private static final int STATUS_FAILED = 0;
    /** No watch is connected. */
    private static final int STATUS_NO_NODE = 1;
    /** Watches are connected, none with the watch app. */
    private static final int STATUS_NO_APP = 2;
    /** A connected watch has the watch app. */
    private static final int STATUS_APP_FOUND = 3;

    /**
     * status is one of the STATUS values; nodes are the connected nodes without the watch app.
     * Called on the main thread.
     */
    public interface CapabilityCallback {
        void onCapabilityLoaded(int status, ArrayList<Node> nodes);
    }

    public static void checkCapabilityAsync(final GoogleApiClient client, String capabilityName, final CapabilityCallback callback) {
        // FILTER_REACHABLE limits the capability set to nodes reachable now, so a paired but
        // unreachable watch with the app does not count.
        Wearable.CapabilityApi.getCapability(client, capabilityName, CapabilityApi.FILTER_REACHABLE)
                .setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                    @Override
                    public void onResult(final CapabilityApi.GetCapabilityResult capabilityResult) {
                        if (!capabilityResult.getStatus().isSuccess()) {
                            // An empty list rather than null, so callers can iterate it without a
                            // null check.
                            callback.onCapabilityLoaded(STATUS_FAILED, new ArrayList<Node>());
                            return;
                        }
                        // Nested inside the first callback so that capabilityResult is still in
                        // scope when the connected nodes arrive.
                        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(NodeApi.GetConnectedNodesResult nodesResult) {
                                if (!nodesResult.getStatus().isSuccess()) {
                                    callback.onCapabilityLoaded(STATUS_FAILED, new ArrayList<Node>());
                                    return;
                                }
                                Set<Node> withApp = capabilityResult.getCapability().getNodes();
                                ArrayList<Node> withoutApp = new ArrayList<>();
                                for (Node node : nodesResult.getNodes()) {
                                    // Matched by id through hasNode, not Set.contains, so the two
                                    // results do not need equal Node objects.
                                    if (!hasNode(withApp, node.getId())) {
                                        withoutApp.add(node);
                                    }
                                }

                                int status;
                                // No connected node is tested first, so zero nodes gives
                                // STATUS_NO_NODE whatever the capability set holds. With nodes A
                                // and B connected and only B announcing, the status is
                                // STATUS_APP_FOUND and the list holds A.
                                if (nodesResult.getNodes().isEmpty()) {
                                    status = STATUS_NO_NODE;
                                } else if (withApp.isEmpty()) {
                                    status = STATUS_NO_APP;
                                } else {
                                    status = STATUS_APP_FOUND;
                                }
                                WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[CU] capability : " + status + " / without app : " + withoutApp.size());
                                callback.onCapabilityLoaded(status, withoutApp);
                            }
                        });
                    }
                });
    }

    /**
     * A linear scan comparing id strings; an empty set gives false.
     */
    private static boolean hasNode(Set<Node> nodes, String id) {
        for (Node node : nodes) {
            if (node.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks each node to open the store page of packageName. With showResult, a toast tells
     * whether each request reached its watch.
     */
    public static void openPlayStoreOnWearDevicesWithoutApp(final Context context, String packageName, ArrayList<Node> nodes, boolean showResult) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse("market://details?id=" + packageName));

        // Stays null without showResult, so no result comes back from the remote starts.
        ResultReceiver resultReceiver = null;
        if (showResult) {
            // Bound to the main looper, so the toast is shown on the main thread whichever thread
            // delivers the result.
            resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[CU] openPlayStore result : " + resultCode);
                    // Each node reports separately, so sending to several nodes can show several
                    // toasts.
                    Toast.makeText(context.getApplicationContext(),
                            resultCode == RemoteIntent.RESULT_OK ? AppResources.StringRes.wear_install_request_success : AppResources.StringRes.wear_install_request_fail,
                            Toast.LENGTH_SHORT).show();
                }
            };
        }

        // An empty list sends nothing and shows no toast.
        for (Node node : nodes) {
            RemoteIntent.startRemoteActivity(context, intent, resultReceiver, node.getId());
        }
    }
}
