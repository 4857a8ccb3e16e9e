// Stand-in for the Wear data layer of Google Play services and a paired watch (the Play services app
// and a watch are not here). The phone side and the watch side of this app run in the same process,
// each on its own node: a message sent from one node reaches the other node's message listeners and
// its running listener services whose manifest filter takes the path; a data item put on either node
// is kept here, with its assets, and both nodes hear of its changes and deletion. The watch is off
// until a run or test turns it on (turnOnWatch), with or without the watch app, whose capabilities
// are the app's android_wear_capabilities.
package wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearableListenerService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class DataLayer {

    public static final Node PHONE = new StandInNode("phone", "Phone");
    public static final Node WATCH = new StandInNode("watch", "Watch");

    /** The watch app's entry points that talk to the phone; every other component is the phone's. */
    private static final String[] WATCH_COMPONENTS = {
            "android.support.wearable.watchface.WatchFaceService",
            "dd.solverio.common.wear.service.CommonWatchListenerService"};

    private static boolean watchOn;
    private static boolean watchApp;
    private static Context appContext;

    private static final AtomicInteger requestIds = new AtomicInteger();
    private static final Map<Uri, StandInDataItem> items = new LinkedHashMap<>();
    private static final Map<String, byte[]> assets = new HashMap<>();
    private static final List<Listener> listeners = new ArrayList<>();
    private static final Map<WearableListenerService, Handler> services = new LinkedHashMap<>();

    private DataLayer() {
    }

    /** Pairs the watch and brings it into reach; withApp says whether the watch app is installed on it. */
    public static void turnOnWatch(boolean withApp) {
        synchronized (DataLayer.class) {
            watchOn = true;
            watchApp = withApp;
        }
        tellCapabilities();
    }

    /** Takes the watch out of reach. */
    public static void turnOffWatch() {
        synchronized (DataLayer.class) {
            watchOn = false;
        }
        tellCapabilities();
    }

    /** The node a component runs on: the watch app's components run on the watch. */
    static Node nodeOf(Context context) {
        synchronized (DataLayer.class) {
            if (appContext == null) {
                appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
        }
        for (Class<?> c = context.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : WATCH_COMPONENTS) {
                if (name.equals(c.getName())) {
                    return WATCH;
                }
            }
        }
        return PHONE;
    }

    static synchronized List<Node> connectedNodes(Node local) {
        List<Node> nodes = new ArrayList<>();
        if (watchOn) {
            nodes.add(local == PHONE ? WATCH : PHONE);
        }
        return nodes;
    }

    /** The nodes in reach of local that announce the capability. */
    static synchronized Set<Node> capabilityNodes(Node local, String name) {
        Set<Node> nodes = new HashSet<>();
        if (local == PHONE && watchOn && watchApp && capabilities().contains(name)) {
            nodes.add(WATCH);
        }
        return nodes;
    }

    private static List<String> capabilities() {
        if (appContext == null) {
            return Collections.emptyList();
        }
        int id = appContext.getResources().getIdentifier("android_wear_capabilities", "array", appContext.getPackageName());
        List<String> names = new ArrayList<>();
        if (id != 0) {
            Collections.addAll(names, appContext.getResources().getStringArray(id));
        }
        return names;
    }

    private static void tellCapabilities() {
        final List<String> names;
        final Set<Node> nodes;
        synchronized (DataLayer.class) {
            names = capabilities();
            nodes = watchOn && watchApp ? Collections.singleton(WATCH) : new HashSet<Node>();
        }
        for (String name : names) {
            final CapabilityInfo info = new StandInCapability(name, nodes);
            for (final Listener l : listenersOf(PHONE, CapabilityApi.CapabilityListener.class)) {
                l.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((CapabilityApi.CapabilityListener) l.listener).onCapabilityChanged(info);
                    }
                });
            }
        }
    }

    /**
     * Sends a message from one node to another; returns the request id, or -1 when the target node is
     * not in reach.
     */
    static int sendMessage(Node from, String toId, final String path, final byte[] data) {
        Node to;
        synchronized (DataLayer.class) {
            if (!watchOn || toId == null || toId.equals(from.getId()) || !(toId.equals(PHONE.getId()) || toId.equals(WATCH.getId()))) {
                return -1;
            }
            to = toId.equals(PHONE.getId()) ? PHONE : WATCH;
        }
        final MessageEvent event = new StandInMessage(requestIds.incrementAndGet(), path, data, from.getId());
        for (final Listener l : listenersOf(to, MessageApi.MessageListener.class)) {
            l.handler.post(new Runnable() {
                @Override
                public void run() {
                    ((MessageApi.MessageListener) l.listener).onMessageReceived(event);
                }
            });
        }
        for (final Map.Entry<WearableListenerService, Handler> s : servicesOf(to, MessageApi.ACTION_MESSAGE_RECEIVED, from, path)) {
            s.getValue().post(new Runnable() {
                @Override
                public void run() {
                    s.getKey().onMessageReceived(event);
                }
            });
        }
        return event.getRequestId();
    }

    /** Keeps the item at wear://<node>/<path> with its assets, and tells both nodes of the change. */
    static DataItem putDataItem(Node from, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(from.getId()).path(request.getUri().getPath()).build();
        Map<String, DataItemAsset> itemAssets = new HashMap<>();
        synchronized (DataLayer.class) {
            for (Map.Entry<String, Asset> a : request.getAssets().entrySet()) {
                // The asset's bytes (the served Asset's accessor for them carries a shortened name).
                byte[] bytes = a.getValue().zza();
                String digest = bytes != null ? digest(bytes) : a.getValue().getDigest();
                if (bytes != null) {
                    assets.put(digest, bytes);
                }
                itemAssets.put(a.getKey(), new StandInAsset(digest, a.getKey()));
            }
        }
        StandInDataItem item = new StandInDataItem(uri, request.getData(), itemAssets);
        synchronized (DataLayer.class) {
            items.put(uri, item);
        }
        tellDataChanged(from, new StandInDataEvent(DataEvent.TYPE_CHANGED, item));
        return item;
    }

    /** Deletes the items at the uri's path (of the uri's node, or of any node when it names none). */
    static int deleteDataItems(Node from, Uri uri) {
        List<StandInDataItem> deleted = new ArrayList<>();
        synchronized (DataLayer.class) {
            for (StandInDataItem item : new ArrayList<>(items.values())) {
                if (item.uri.getPath().equals(uri.getPath()) && (uri.getAuthority() == null || uri.getAuthority().equals(item.uri.getAuthority()))) {
                    items.remove(item.uri);
                    deleted.add(item);
                }
            }
        }
        for (StandInDataItem item : deleted) {
            tellDataChanged(from, new StandInDataEvent(DataEvent.TYPE_DELETED, item));
        }
        return deleted.size();
    }

    static synchronized byte[] asset(Asset asset) {
        byte[] bytes = asset.zza();
        return bytes != null ? bytes : assets.get(asset.getDigest());
    }

    private static void tellDataChanged(Node from, DataEvent event) {
        final List<DataEvent> events = Collections.singletonList(event);
        List<Node> nodes = new ArrayList<>(connectedNodes(from));
        nodes.add(from);
        for (Node node : nodes) {
            for (final Listener l : listenersOf(node, DataApi.DataListener.class)) {
                l.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((DataApi.DataListener) l.listener).onDataChanged(new DataEventBuffer(events));
                    }
                });
            }
            for (final Map.Entry<WearableListenerService, Handler> s : servicesOf(node, DataApi.ACTION_DATA_CHANGED, from, event.getDataItem().getUri().getPath())) {
                s.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        s.getKey().onDataChanged(new DataEventBuffer(events));
                    }
                });
            }
        }
    }

    /** A listener of a client on node; it hears on the client's looper. */
    static synchronized void addListener(Node node, Object listener, Looper looper) {
        removeListener(listener);
        listeners.add(new Listener(node, listener, new Handler(looper)));
    }

    static synchronized void removeListener(Object listener) {
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.listener == listener) {
                listeners.remove(l);
            }
        }
    }

    /** A listener service that runs; it hears on its own thread. */
    public static synchronized void addService(WearableListenerService service, Handler handler) {
        services.put(service, handler);
        nodeOf(service);
    }

    public static synchronized void removeService(WearableListenerService service) {
        services.remove(service);
    }

    /** A watch without the app runs none of the app's listeners. */
    private static synchronized List<Listener> listenersOf(Node node, Class<?> type) {
        List<Listener> found = new ArrayList<>();
        if (node == WATCH && !watchApp) {
            return found;
        }
        for (Listener l : listeners) {
            if (l.node == node && type.isInstance(l.listener)) {
                found.add(l);
            }
        }
        return found;
    }

    /** The running listener services of node whose manifest filter takes the action for the path. */
    private static synchronized List<Map.Entry<WearableListenerService, Handler>> servicesOf(Node node, String action, Node from, String path) {
        List<Map.Entry<WearableListenerService, Handler>> found = new ArrayList<>();
        if (node == WATCH && !watchApp) {
            return found;
        }
        for (Map.Entry<WearableListenerService, Handler> s : services.entrySet()) {
            if (nodeOf(s.getKey()) != node) {
                continue;
            }
            Intent intent = new Intent(action, new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(from.getId()).path(path).build())
                    .setPackage(s.getKey().getPackageName());
            for (ResolveInfo info : s.getKey().getPackageManager().queryIntentServices(intent, 0)) {
                if (info.serviceInfo.name.equals(s.getKey().getClass().getName())) {
                    found.add(s);
                }
            }
        }
        return found;
    }

    private static String digest(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Listener {
        final Node node;
        final Object listener;
        final Handler handler;

        Listener(Node node, Object listener, Handler handler) {
            this.node = node;
            this.listener = listener;
            this.handler = handler;
        }
    }

    static final class StandInNode implements Node {
        private final String id;
        private final String name;

        StandInNode(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        /**
         * Always true in this stub; in Play services a node answers false here when it is reached
         * through the cloud instead of directly.
         */
        @Override
        public boolean isNearby() {
            return true;
        }
    }

    static final class StandInCapability implements CapabilityInfo {
        private final String name;
        private final Set<Node> nodes;

        StandInCapability(String name, Set<Node> nodes) {
            this.name = name;
            this.nodes = nodes;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Set<Node> getNodes() {
            return nodes;
        }
    }

    private static final class StandInMessage implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;
        private final String source;

        StandInMessage(int requestId, String path, byte[] data, String source) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.source = source;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return source;
        }
    }

    /**
     * Unlike Play services, freeze hands back the same object instead of a frozen copy, and
     * isDataValid is always true. Play services' buffer-backed items and events stop being valid
     * once their buffer is released unless frozen first.
     */
    private abstract static class Frozen<T> implements Freezable<T> {
        @SuppressWarnings("unchecked")
        @Override
        public T freeze() {
            return (T) this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    static final class StandInDataItem extends Frozen<DataItem> implements DataItem {
        private final Uri uri;
        private byte[] data;
        private final Map<String, DataItemAsset> itemAssets;

        StandInDataItem(Uri uri, byte[] data, Map<String, DataItemAsset> itemAssets) {
            this.uri = uri;
            this.data = data;
            this.itemAssets = itemAssets;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public DataItem setData(byte[] data) {
            this.data = data;
            return this;
        }

        @Override
        public Map<String, DataItemAsset> getAssets() {
            return itemAssets;
        }
    }

    private static final class StandInAsset extends Frozen<DataItemAsset> implements DataItemAsset {
        private final String id;
        private final String key;

        StandInAsset(String id, String key) {
            this.id = id;
            this.key = key;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDataItemKey() {
            return key;
        }
    }

    private static final class StandInDataEvent extends Frozen<DataEvent> implements DataEvent {
        private final int type;
        private final DataItem item;

        StandInDataEvent(int type, DataItem item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public int getType() {
            return type;
        }
    }
}
