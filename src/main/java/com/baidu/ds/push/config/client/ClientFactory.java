/*
 * Static-only class; the private constructor prevents instances.
 */
package com.baidu.ds.push.config.client;

import android.content.Context;

/**
 * Gives the key the push service introduces itself with in the server handshake.
 */
public final class ClientFactory {

    private ClientFactory() {
    }

    /**
     * The key is the package that hosts the push service.
     */
    public static String create(Context context) {
        // The result depends only on the Context passed in.
        return context.getPackageName();
    }
}
