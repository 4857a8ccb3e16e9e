// Stand-in for Fabric's thread pool (the crash-reporting SDK is not served): a fixed pool.
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    private PriorityThreadPoolExecutor(int threads) {
        super(threads, threads, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }

    public static PriorityThreadPoolExecutor create(int threads) {
        return new PriorityThreadPoolExecutor(threads);
    }
}
