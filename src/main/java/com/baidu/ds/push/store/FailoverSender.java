/*
 * Queues messages per target app key in the MessageRecord table. send stores a message's type,
 * payload and target as one row. takePending reads every row for a key back into DispatchMessage
 * objects and then deletes them, so a stored message is handed out once. SQLite errors reopen the
 * helper and are reported as false or as a shorter list.
 */
package com.baidu.ds.push.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.baidu.ds.push.message.DispatchMessage;

import java.util.ArrayList;
import java.util.List;


public class FailoverSender extends RecordStore {

    public static String TAG = FailoverSender.class.getSimpleName();

    public FailoverSender(Context context) {
        super(context, "MessageRecord");
    }
    
    /**
     * The read and the delete run as separate statements. If the query fails, the list holds
     * whatever was read so far and nothing is deleted. An unknown key gives an empty list.
     */
    public final List takePending(String appKey) {
        List<DispatchMessage> loaded;
        Cursor cursor;

        loaded = new ArrayList<DispatchMessage>();
        cursor = null;

        try {
            cursor = helper.getWritableDatabase().rawQuery(
                    "select * from MessageRecord where _app=?", new String[] { appKey });

            while (cursor.moveToNext()) {
                DispatchMessage message = new DispatchMessage(appKey,
                        cursor.getInt(cursor.getColumnIndex("_type")),
                        cursor.getBlob(cursor.getColumnIndex("_msg")));

                loaded.add(message);
            }


            // The delete result is ignored. A failed delete keeps the rows, so the next call
            // returns them again.
            deleteMessages(appKey);

        } catch (SQLiteException e) {
            e.printStackTrace();
            reopen();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return loaded;
    }

    public final boolean send(DispatchMessage message) {
        ContentValues values;
        values = new ContentValues();
        values.put("_type", message.type);
        values.put("_msg", message.data);
        // These columns mirror the DispatchMessage constructor used in takePending, so a stored
        // message is rebuilt with the same target, type and data.
        values.put("_app", message.target);

        try {
            helper.getWritableDatabase().insert("MessageRecord", null, values);
        } catch (SQLiteException e) {
            reopen();

            return false;
        }

        return true;
    }

    /**
     * Removes every queued row for the key and returns false only on SQLiteException.
     */
    private boolean deleteMessages(String appKey) {
        boolean flag = true;

        try {
            helper.getWritableDatabase().delete("MessageRecord", "_app=?",
                    new String[] { appKey });
        } catch (SQLiteException e) {
            reopen();
            flag = false;
        }

        return flag;
    }

}
