/*
 * Gives watch face engines a coalesced redraw path and peer tracking on top of WatchFaceService.
 * Subclasses override onDraw, onPeerConnected and onPeerDisconnected, whose base versions do
 * nothing. Frames are posted to the main looper, so onDraw runs on the main thread after the
 * caller returns.
 */
package dd.solverio.common.wear.service;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;
import android.view.SurfaceHolder;

import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A watch face service whose engine draws on a Canvas. invalidate() asks for one frame, which is
 * drawn by onDraw on the surface's canvas, a hardware canvas when setUseHardwareCanvas(true).
 * As a capability listener the engine also follows the nodes in reach: a node that comes into
 * reach of any capability is a peer that connected, one that is gone from all of them a peer that
 * disconnected.
 */
public abstract class BaseWatchFaceService extends WatchFaceService {

    public class Engine extends WatchFaceService.Engine implements CapabilityApi.CapabilityListener {
        private final Handler drawHandler = new Handler(Looper.getMainLooper());
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private boolean useHardwareCanvas;
        private final Map<String, Set<String>> capabilityNodes = new HashMap<>();
        private final Map<String, Node> peers = new HashMap<>();

        public void invalidate() {
            // Removing first collapses several invalidate calls made before the frame runs into a
            // single draw.
            drawHandler.removeCallbacks(drawRunnable);
            drawHandler.post(drawRunnable);
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = useHardwareCanvas ? holder.lockHardwareCanvas() : holder.lockCanvas();
            // A null canvas means the surface cannot be drawn now; the frame is skipped and not
            // retried.
            if (canvas == null) return;
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                // Unlocking in finally posts the canvas and releases the surface even when onDraw
                // throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Redraws at the new size.
            invalidate();
        }

        @Override
        public void onDestroy() {
            // Drops a queued frame so none tries to lock the surface after the engine is torn
            // down.
            drawHandler.removeCallbacks(drawRunnable);
            super.onDestroy();
        }

        public void setUseHardwareCanvas(boolean useHardwareCanvas) {
            this.useHardwareCanvas = useHardwareCanvas;
        }

        public boolean isUseHardwareCanvas() {
            return useHardwareCanvas;
        }

        @Override
        public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
            Set<String> ids = new HashSet<>();
            for (Node node : capabilityInfo.getNodes()) {
                ids.add(node.getId());
                // A node already known through another capability is not announced again.
                if (!peers.containsKey(node.getId())) {
                    peers.put(node.getId(), node);
                    onPeerConnected(node);
                }
            }
            // Replaces this capability's previous set, so nodes it no longer lists stop counting
            // for it.
            capabilityNodes.put(capabilityInfo.getName(), ids);

            // The iterator allows removal during the loop without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, Node>> it = peers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Node> peer = it.next();
                boolean inReach = false;
                // Example: node A is listed under capabilities "x" and "y"; an update for "x"
                // without A keeps it, because "y" still lists A. Only when "y" drops it too is
                // onPeerDisconnected called.
                for (Set<String> nodes : capabilityNodes.values()) {
                    inReach |= nodes.contains(peer.getKey());
                }
                if (!inReach) {
                    it.remove();
                    onPeerDisconnected(peer.getValue());
                }
            }
        }

        public void onPeerConnected(Node node) {
        }

        public void onPeerDisconnected(Node node) {
        }
    }
}
