// Stand-in for the Samsung Accessory SDK's socket to a peer (the SDK is not served). With no
// watch here a socket is never connected, so sending fails.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    protected SASocket(String name) {
    }

    public boolean isConnected() {
        return false;
    }

    public void send(int channelId, byte[] data) throws IOException {
        throw new IOException("Not connected to a peer");
    }

    public void close() {
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);
}
