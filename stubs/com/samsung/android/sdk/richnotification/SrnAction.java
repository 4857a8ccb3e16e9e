// Stand-in for the Samsung Rich Notification SDK's notification action (the SDK is not served):
// the action's label, icon and the intent sent back to the phone when it is chosen on the watch.
package com.samsung.android.sdk.richnotification;

import android.content.Intent;

public abstract class SrnAction {
    protected final String label;
    protected SrnImageAsset icon;
    protected CallbackIntent callbackIntent;

    protected SrnAction(String label) {
        this.label = label;
    }

    public static class CallbackIntent {
        private final Intent intent;

        private CallbackIntent(Intent intent) {
            this.intent = intent;
        }

        /** The intent starts a service on the phone. */
        public static CallbackIntent getServiceCallback(Intent intent) {
            return new CallbackIntent(intent);
        }
    }
}
