// Stand-in for the Samsung Rich Notification SDK's entry point (the SDK is not served).
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Srn {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
