// Stand-in for the Samsung SDK's exception for an SDK that this device does not support (the
// Samsung Accessory and Rich Notification SDKs are not served). getType() tells why.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
