// Stand-in for the Samsung Accessory SDK's peer agent (the SDK is not served): the app on the
// watch that an agent talks to. No watch is ever found here, so none is made.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
}
