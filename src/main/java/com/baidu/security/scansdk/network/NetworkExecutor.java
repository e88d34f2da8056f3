package com.baidu.security.scansdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the SDK's network jobs.
 */
public class NetworkExecutor {
    private static final NetworkExecutor INSTANCE = new NetworkExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static NetworkExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
