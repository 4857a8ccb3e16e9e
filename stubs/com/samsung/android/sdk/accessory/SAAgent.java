// Stand-in for the Samsung Accessory SDK's agent service (the SDK is not served). No Samsung
// watch is ever found here: a peer search answers that no device is connected, and a connection
// request that the device cannot be reached. Answers come on the main thread, as callbacks do.
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

public abstract class SAAgent extends Service {
    /** Peer search result: no accessory device is connected. */
    public static final int FINDPEER_DEVICE_NOT_CONNECTED = 1793;
    /** Connection result: the peer's device cannot be reached. */
    public static final int CONNECTION_FAILURE_DEVICE_UNREACHABLE = 1028;

    private final Handler handler = new Handler(Looper.getMainLooper());

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
    }

    protected void findPeerAgents() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFindPeerAgentResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
            }
        });
    }

    protected void requestServiceConnection(final SAPeerAgent peerAgent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onServiceConnectionResponse(peerAgent, null, CONNECTION_FAILURE_DEVICE_UNREACHABLE);
            }
        });
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        requestServiceConnection(peerAgent);
    }

    protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

    protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    protected abstract void onPeerAgentUpdated(SAPeerAgent peerAgent, int result);
}
