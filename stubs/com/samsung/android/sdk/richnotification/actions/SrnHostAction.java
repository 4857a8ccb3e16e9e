// Stand-in for the Samsung Rich Notification SDK's action handled on the phone (the SDK is not
// served).
package com.samsung.android.sdk.richnotification.actions;

import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;

public class SrnHostAction extends SrnAction {
    public SrnHostAction(String label) {
        super(label);
    }

    public void setIcon(SrnImageAsset icon) {
        this.icon = icon;
    }

    public void setCallbackIntent(CallbackIntent callbackIntent) {
        this.callbackIntent = callbackIntent;
    }
}
