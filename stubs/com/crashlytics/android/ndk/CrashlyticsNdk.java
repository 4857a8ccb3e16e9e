// Stand-in for Crashlytics' native-crash kit (not served); the app has no native code to watch.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
