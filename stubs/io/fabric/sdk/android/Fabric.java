// Stand-in for Fabric (the crash-reporting SDK is not served): holds the kits the app starts.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;
    private final ExecutorService executor;

    private Fabric(List<Kit> kits, ExecutorService executor) {
        this.kits = kits;
        this.executor = executor;
    }

    /**
     * Only keeps the first Fabric given; it starts none of its kits, which Fabric initializes, and
     * never uses the executor.
     */
    public static Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
        }
        return singleton;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];
        private ExecutorService executor;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder threadPoolExecutor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public Fabric build() {
            return new Fabric(Arrays.asList(kits), executor);
        }
    }
}
