/*
 * Base for the table stores. It holds the Context, the table name and a PushDatabaseHelper, and
 * offers reopen, which subclasses call after a SQLiteException to close the helper and continue
 * with a fresh one.
 */
package com.baidu.ds.push.store;

import android.content.Context;

import com.baidu.ds.push.store.db.PushDatabaseHelper;


public abstract class RecordStore
{

    protected final String tableName;
    /**
     * Not final because reopen replaces it. Code must read the field again after reopen rather
     * than keep an old reference.
     */
    protected PushDatabaseHelper helper;
    protected final Context context;
    
    public RecordStore(Context context, String tableName)
    {
        helper = new PushDatabaseHelper(context);
        this.tableName = tableName;
        this.context = context;
    }

    public final void reopen()
    {
    	helper.close();
        helper = new PushDatabaseHelper(context);
    }

    @Override
    protected void finalize()
        throws Throwable
    {
        super.finalize();
        helper.close();
    }
}
