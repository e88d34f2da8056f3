package com.baidu.xsecurity.common.util.file;

import android.app.Service;
import android.content.Intent;

/**
 * Keeps a service running after its clients unbind: the service starts itself, which is all the
 * platform allows without a notification (refused while the app is in the background).
 */
public final class KeepAliveHelper {
    public static void keepAlive(Service service) {
        try {
            service.startService(new Intent(service, service.getClass()));
        } catch (IllegalStateException e) {
        }
    }
}
