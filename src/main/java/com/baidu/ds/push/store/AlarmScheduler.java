/*
 * Persists the mapping from an app key to its package name in the AppRecord table. saveApp first
 * looks the key up through loadApp, then inserts a new row, updates a row whose package changed,
 * or leaves an identical row alone. loadApp rebuilds a ClientBinding from the stored row. Database
 * errors are printed, the helper is reopened through RecordStore.reopen, and the caller sees false
 * or null.
 */
package com.baidu.ds.push.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.baidu.ds.push.registry.ClientBinding;


public class AlarmScheduler extends RecordStore {

    private static final String TAG = AlarmScheduler.class.getSimpleName();
    
    public AlarmScheduler(Context context) {
        super(context, "AppRecord");
    }
    
    /**
     * Returns true when the row already matches or the write succeeds. For example, saving key "k"
     * with package "p" over a stored ("k","q") updates the row, while over ("k","p") nothing is
     * written.
     */
    public final boolean saveApp(ClientBinding clientBinding) {
        boolean flag;
        ContentValues values;
        flag = true;
        values = new ContentValues();
        values.put("_id", clientBinding.appKey);
        values.put("_packagename", clientBinding.packageName);
        
        // loadApp handles its own errors and returns null, so a failed lookup leads to an insert.
        // If the key then already exists, insert reports -1 and this returns false.
        ClientBinding binding = loadApp(clientBinding.appKey);

        try {
            if (binding != null) {
                String packagename = binding.packageName;

                if (!clientBinding.packageName.equals(packagename)) {
                    int j = helper.getWritableDatabase().update("AppRecord", values, "_id=?", 
                                        new String[] {clientBinding.appKey});

                    if (j <= 0) {
                        flag = false;
                    }
                }
            } else {
                long id = helper.getWritableDatabase().insert("AppRecord", null, values);

                // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
                // written.
                if (id == -1L) {
                    flag = false;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            reopen();
            flag = false;
        }

        return flag;
    }

    public final ClientBinding loadApp(String appKey) {
        Cursor cursor;
        cursor = null;

        ClientBinding clientBinding = null;

        try {
            cursor = helper.getWritableDatabase().query("AppRecord", null,
                    "_id=?", new String[] { appKey }, null, null, null);

            // _id is the primary key, so at most one row matches; no row gives null.
            if (cursor != null && cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("_packagename"));
                // Only the key and package are stored, so the third ClientBinding argument is
                // always null here.
                clientBinding = new ClientBinding(appKey, packageName, null);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            reopen();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return clientBinding;
    }
}
