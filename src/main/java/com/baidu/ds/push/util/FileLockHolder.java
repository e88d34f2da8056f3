/*
 * Wraps a FileLock so that it is released at most once. release frees the lock only while it is
 * still valid, prints any IOException, and then clears the field.
 */
package com.baidu.ds.push.util;

import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * File Lock Holder
 *
 */
public class FileLockHolder {

    /** Tag */
    private static final String TAG = FileLockHolder.class.getSimpleName();

    /** FileLock */
    public FileLock lock;

    /**
     * Release the lock
     */
    public final void release() {
        if (lock != null) {
            try {
                // remove the lock
                if (lock.isValid()) {
                    lock.release();
                    new StringBuilder().append(android.os.Process.myPid()).append(" release the lock");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // The field is cleared even when release threw, so later calls do nothing.
            lock = null;
        }
    }
}
