/*
 * Enum singleton that owns the push service's open database helper.
 */
package com.baidu.ds.push.storage;

import android.content.Context;

import com.baidu.ds.push.store.db.PushDatabaseHelper;

import java.io.Closeable;
import java.io.IOException;

/**
 * The push service's own hold on push.db, opened when the service is created and closed when it
 * is destroyed.
 */
public enum PushDatabase {
    INSTANCE;

    /**
     * Null until open runs. Each open builds a new helper and replaces the handle.
     */
    public Closeable handle;

    public final void open(Context context) {
        final PushDatabaseHelper helper = new PushDatabaseHelper(context);
        // Opening here creates the tables before the first app registers.
        helper.getWritableDatabase();
        handle = new Closeable() {
            @Override
            public void close() throws IOException {
                // Closing the handle closes the helper that open created.
                helper.close();
            }
        };
    }
}
