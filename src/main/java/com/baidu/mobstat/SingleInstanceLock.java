/*
 * Provides a lock that is held by binding a named local server socket. Binding fails with
 * IOException while another socket already holds the name.
 */
package com.baidu.mobstat;

import android.net.LocalServerSocket;

import java.io.IOException;

public final class SingleInstanceLock {
    private LocalServerSocket serverSocket;

    /**
     * Returns true only on the call that binds the socket. A repeated acquire on the same instance
     * returns false even though that instance already holds the lock.
     */
    public final synchronized boolean acquire() {
        try {
            if (serverSocket == null) {
                serverSocket = new LocalServerSocket("com.baidu.mobstat.bplus");
                return true;
            }
        } catch (IOException e) {
            // ignored.
        }
        return false;
    }

    public final synchronized void release() {
        if (serverSocket != null) {
            try {
                // Closing frees the name so that it can be acquired again. If close throws, the
                // field stays set and release can be retried.
                serverSocket.close();
                serverSocket = null;
            } catch (IOException e) {
                // Ignored.
            }
        }
    }
}
