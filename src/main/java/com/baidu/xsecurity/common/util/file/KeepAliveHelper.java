package com.baidu.xsecurity.common.util.file;

import android.app.Service;

/**
 * Keeps a background service running: the service restarts itself through startService, which is
 * all the platform allows without a notification.
 */
public final class KeepAliveHelper {
    public static void keepAlive(Service service) {
        service.startService(new android.content.Intent(service, service.getClass()));
    }
}
