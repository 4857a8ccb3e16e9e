// Stand-in for the Wearable API of Google Play services (play-services-wearable is served, but its
// client binds to the Play services app, which is not here): the API that a GoogleApiClient adds,
// whose client connects at once on the node of the context it is built with, and the MessageApi,
// DataApi, NodeApi and CapabilityApi calls the app makes, carried by the in-process DataLayer.
// Answers come on the GoogleApiClient's looper, or to await(); a call made while the client is
// connecting is held and made once it has connected (await() waits for that), as Play services'
// client holds it; a client that is not connected is answered API_NOT_CONNECTED.
package wearable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearableStatusCodes;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class WearableApis {

    private static final Api.ClientKey<Client> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API",
            new Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                          GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new Client(context, looper, callbacks);
                }
            }, CLIENT_KEY);

    private WearableApis() {
    }

    /** The node of the client's context, or null when the client is not connected. */
    private static Node node(GoogleApiClient client) {
        Client standIn = client.getClient(CLIENT_KEY);
        return standIn.isConnected() ? DataLayer.nodeOf(standIn.context) : null;
    }

    private static final Status NOT_CONNECTED = new Status(CommonStatusCodes.API_NOT_CONNECTED);

    public static final MessageApi MESSAGE_API = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            return new Answer<>(client, () -> {
                Node node = node(client);
                final int requestId = node == null ? -1 : DataLayer.sendMessage(node, nodeId, path, data);
                final Status status = node == null ? NOT_CONNECTED
                        : requestId < 0 ? new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED) : Status.RESULT_SUCCESS;
                return new SendMessageResult() {
                    @Override
                    public int getRequestId() {
                        return requestId < 0 ? UNKNOWN_REQUEST_ID : requestId;
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                };
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
            return listen(client, listener);
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener, Uri uri, int filterType) {
            // The uri and filterType are ignored, so the listener hears every message. Play
            // services passes it only messages whose path matches the uri, literally or by prefix.
            return listen(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
            return unlisten(client, listener);
        }
    };

    public static final DataApi DATA_API = new DataApi() {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            return new Answer<>(client, () -> {
                Node node = node(client);
                final DataItem item = node == null ? null : DataLayer.putDataItem(node, request);
                final Status status = node == null ? NOT_CONNECTED : Status.RESULT_SUCCESS;
                return new DataItemResult() {
                    @Override
                    public DataItem getDataItem() {
                        return item;
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                };
            });
        }

        @Override
        public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
            return new Answer<>(client, () -> {
                Node node = node(client);
                final int deleted = node == null ? 0 : DataLayer.deleteDataItems(node, uri);
                final Status status = node == null ? NOT_CONNECTED : Status.RESULT_SUCCESS;
                return new DeleteDataItemsResult() {
                    @Override
                    public int getNumDeleted() {
                        return deleted;
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                };
            });
        }

        @Override
        public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri, int filterType) {
            // filterType is ignored and the path is always compared literally. So FILTER_PREFIX
            // removes nothing below the path here, while Play services would delete those items
            // too.
            return deleteDataItems(client, uri);
        }

        @Override
        public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
            return new Answer<>(client, () -> {
                final byte[] bytes = node(client) == null ? null : DataLayer.asset(asset);
                final Status status = node(client) == null ? NOT_CONNECTED
                        : bytes == null ? new Status(WearableStatusCodes.ASSET_UNAVAILABLE) : Status.RESULT_SUCCESS;
                return new GetFdForAssetResult() {
                    @Override
                    public ParcelFileDescriptor getFd() {
                        // Always null here: the asset's bytes come only through getInputStream,
                        // while Play services' result also carries a file descriptor.
                        return null;
                    }

                    @Override
                    public InputStream getInputStream() {
                        return bytes == null ? null : new ByteArrayInputStream(bytes);
                    }

                    // Does nothing in this stub, while Play services' release closes the result's
                    // file descriptor.
                    @Override
                    public void release() {
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                };
            });
        }

        @Override
        public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, DataItemAsset asset) {
            return getFdForAsset(client, Asset.createFromRef(asset.getId()));
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            return listen(client, listener);
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener, Uri uri, int filterType) {
            // As with messages, the uri and filterType are ignored: the listener hears every data
            // change, not only those on paths matching the uri.
            return listen(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
            return unlisten(client, listener);
        }

        // Reading items back is not carried by this stub: this call and the three getDataItems
        // calls throw UnsupportedOperationException, where Play services answers with the kept
        // items.
        @Override
        public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri, int filterType) {
            throw new UnsupportedOperationException();
        }
    };

    public static final NodeApi NODE_API = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            return new Answer<>(client, () -> {
                Node node = node(client);
                final List<Node> nodes = node == null ? java.util.Collections.<Node>emptyList() : DataLayer.connectedNodes(node);
                final Status status = node == null ? NOT_CONNECTED : Status.RESULT_SUCCESS;
                return new GetConnectedNodesResult() {
                    @Override
                    public List<Node> getNodes() {
                        return nodes;
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                };
            });
        }

        @Override
        public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
            // Throws in this stub, where Play services answers with the local node.
            throw new UnsupportedOperationException();
        }
    };

    public static final CapabilityApi CAPABILITY_API = new CapabilityApi() {
        @Override
        public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String name, int nodeFilter) {
            return new Answer<>(client, () -> {
                Node node = node(client);
                // nodeFilter is ignored: only nodes in reach are given, even for FILTER_ALL, which
                // in Play services also counts nodes out of reach.
                final CapabilityInfo info = new DataLayer.StandInCapability(name,
                        node == null ? java.util.Collections.<Node>emptySet() : DataLayer.capabilityNodes(node, name));
                final Status status = node == null ? NOT_CONNECTED : Status.RESULT_SUCCESS;
                return new GetCapabilityResult() {
                    @Override
                    public CapabilityInfo getCapability() {
                        return info;
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                };
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, CapabilityListener listener, Uri uri, int filterType) {
            // The uri and filterType are ignored, as with addCapabilityListener's name: the
            // listener is told of every capability in android_wear_capabilities.
            return listen(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, CapabilityListener listener) {
            return unlisten(client, listener);
        }

        @Override
        public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String name) {
            // The name is ignored, so each change the watch causes reaches this listener for every
            // capability in the list, where Play services tells it only of the named one.
            return listen(client, listener);
        }

        @Override
        public PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String name) {
            return unlisten(client, listener);
        }

        // This call and the two local-capability calls below throw UnsupportedOperationException,
        // where Play services carries them out.
        @Override
        public PendingResult<GetAllCapabilitiesResult> getAllCapabilities(GoogleApiClient client, int nodeFilter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PendingResult<AddLocalCapabilityResult> addLocalCapability(GoogleApiClient client, String name) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PendingResult<RemoveLocalCapabilityResult> removeLocalCapability(GoogleApiClient client, String name) {
            throw new UnsupportedOperationException();
        }
    };

    private static PendingResult<Status> listen(GoogleApiClient client, Object listener) {
        return new Answer<>(client, () -> {
            Node node = node(client);
            if (node != null) {
                DataLayer.addListener(node, listener, client.getLooper());
            }
            return node == null ? NOT_CONNECTED : Status.RESULT_SUCCESS;
        });
    }

    private static PendingResult<Status> unlisten(GoogleApiClient client, Object listener) {
        return new Answer<>(client, () -> {
            DataLayer.removeListener(listener);
            return Status.RESULT_SUCCESS;
        });
    }

    /**
     * The Wearable API's client, on the node of its context: binding succeeds as soon as it is asked
     * to connect, and the service is there as soon as asked for; both are told on the
     * GoogleApiClient's looper. Calls made in between are held until then.
     */
    static final class Client implements Api.Client {
        final Context context;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;
        private final List<Runnable> held = new ArrayList<>();

        Client(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            DataLayer.nodeOf(context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                }
            });
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    callbacks.onConnected(null);
                    runHeld();
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
            runHeld();
        }

        /** Makes the call now, or once connected while the client is connecting. */
        void whenConnected(GoogleApiClient client, Runnable call) {
            synchronized (this) {
                if (!connected && client.isConnecting()) {
                    held.add(call);
                    return;
                }
            }
            call.run();
        }

        private void runHeld() {
            List<Runnable> calls;
            synchronized (this) {
                calls = new ArrayList<>(held);
                held.clear();
            }
            for (Runnable call : calls) {
                call.run();
            }
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        /**
         * Always false, even between connect and the connected callback, where a Play services
         * client reports true in that span.
         */
        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }

    /** A call of the API that gives its result. */
    interface Call<R extends Result> {
        R make();
    }

    /**
     * The result of a call made now, or held until the client has connected: await() waits for it,
     * a callback hears it on the client's looper. A call still held when await's time runs out is
     * made at once.
     */
    static final class Answer<R extends Result> extends PendingResult<R> {
        private final Handler handler;
        private final Call<R> call;
        private final CountDownLatch made = new CountDownLatch(1);
        private R result;
        private ResultCallback<? super R> callback;
        private boolean canceled;

        Answer(GoogleApiClient client, Call<R> call) {
            this.handler = new Handler(client.getLooper());
            this.call = call;
            client.getClient(CLIENT_KEY).whenConnected(client, this::make);
        }

        private void make() {
            ResultCallback<? super R> told;
            synchronized (this) {
                if (result != null) {
                    return;
                }
                result = call.make();
                told = callback;
            }
            made.countDown();
            if (told != null) {
                tell(told);
            }
        }

        @Override
        public R await() {
            try {
                made.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return result;
        }

        /**
         * No TIMEOUT status is ever given here, unlike Play services, whose timed-out await
         * answers with one.
         */
        @Override
        public R await(long time, TimeUnit unit) {
            try {
                made.await(time, unit);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            make();
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            synchronized (this) {
                if (result == null) {
                    this.callback = callback;
                    return;
                }
            }
            tell(callback);
        }

        private void tell(final ResultCallback<? super R> callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        callback.onResult(result);
                    }
                }
            });
        }

        /**
         * time and unit are ignored: the callback waits as long as the call takes and never hears
         * the TIMEOUT status Play services would give.
         */
        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
