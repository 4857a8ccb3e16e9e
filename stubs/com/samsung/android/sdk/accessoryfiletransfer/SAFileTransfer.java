// Stand-in for the Samsung Accessory SDK's file transfer (the SDK is not served). A file to send
// must exist; with no watch here the peer cannot be reached, so each transfer ends at once with
// that error and none stays in flight to cancel.
package com.samsung.android.sdk.accessoryfiletransfer;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.io.File;

public class SAFileTransfer {
    /** Transfer result: the peer cannot be reached. */
    public static final int ERROR_PEER_AGENT_UNREACHABLE = 2;

    public interface EventListener {
        void onProgressChanged(int transId, int progress);

        void onTransferCompleted(int transId, String fileName, int errorCode);

        void onTransferRequested(int transId, String fileName);

        void onCancelAllCompleted(int errorCode);
    }

    private EventListener listener;
    private int lastTransId = 0;

    public SAFileTransfer(SAAgent agent, EventListener listener) {
        this.listener = listener;
    }

    public int send(SAPeerAgent peerAgent, String fileName) {
        if (!new File(fileName).isFile()) {
            throw new IllegalArgumentException("No file " + fileName);
        }
        int transId = ++lastTransId;
        if (listener != null) {
            listener.onTransferCompleted(transId, fileName, ERROR_PEER_AGENT_UNREACHABLE);
        }
        return transId;
    }

    public void cancel(int transId) {
        throw new IllegalArgumentException("No transfer in flight with id " + transId);
    }

    public void close() {
        listener = null;
    }
}
