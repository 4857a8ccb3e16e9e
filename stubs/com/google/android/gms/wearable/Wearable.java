// Stand-in for Wearable of play-services-wearable 17.1.0 (served, but its API talks to the Play
// services app, which is not here): the Wearable API and the MessageApi, DataApi, NodeApi and
// CapabilityApi entry points that the app calls, carried by the in-process data layer
// (wearable.DataLayer). Replaces the served class in the build's classes.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

import wearable.WearableApis;

public class Wearable {
    public static final Api<Api.ApiOptions.NoOptions> API = WearableApis.API;
    public static final MessageApi MessageApi = WearableApis.MESSAGE_API;
    public static final DataApi DataApi = WearableApis.DATA_API;
    public static final NodeApi NodeApi = WearableApis.NODE_API;
    public static final CapabilityApi CapabilityApi = WearableApis.CAPABILITY_API;

    private Wearable() {
    }
}
