/*
 * Stores tags per app key in TagRecord. addTags and removeTags each run their per-tag statements
 * in one transaction on the helper's writable database, and addTags skips tags that hasTag already
 * finds. getTags lists a key's tags, and normalizeTags trims, lowercases and drops blank entries.
 * Errors are printed and the helper reopened, so callers get no exception.
 */
package com.baidu.ds.push.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;


public class TagStore extends RecordStore {

	private static final String TAG = TagStore.class.getSimpleName();

	public TagStore(Context context) {
		super(context, "TagRecord");
	}

	public final void addTags(String appKey, String[] tags) {
		// A null key, a null array or an empty array is a no-op. Null entries inside the array are
		// not filtered here.
		if (appKey == null || tags == null || tags.length == 0) {
			return;
		}

		try {
			helper.getWritableDatabase().beginTransaction();

			for (String tag : tags) {

				// hasTag uses the same open connection, so it sees rows inserted earlier in this
				// transaction. A tag repeated in one call, such as {"a","a"}, is therefore stored
				// once.
				if (!hasTag(appKey, tag)) {
					ContentValues values = new ContentValues();
					values.put("_name", tag);
					values.put("_app", appKey);
					helper.getWritableDatabase().insert("TagRecord", null,
							values);
				}
			}
			helper.getWritableDatabase().setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			reopen();
		} finally {
			// After reopen the fresh connection has no transaction in progress, so endTransaction
			// throws IllegalStateException, which is caught and printed.
			try {
				helper.getWritableDatabase().endTransaction();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}

	public final void removeTags(String appKey, String[] tags) {
		if (appKey == null || tags == null || tags.length == 0) {
			return;
		}

		try {
			helper.getWritableDatabase().beginTransaction();
			// Deleting a tag that is not stored affects no rows and is not an error.
			for (String tag : tags) {
				helper.getWritableDatabase().delete("TagRecord",
						"_name=? AND _app=?", new String[] { tag, appKey });
			}
			helper.getWritableDatabase().setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			reopen();
		} finally {
			try {
				helper.getWritableDatabase().endTransaction();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public final boolean hasTag(String appKey, String tag) {
		boolean hastag = false;
		Cursor cursor = null;

		try {
			// null values are matched as the text "null"
			cursor = helper.getWritableDatabase().rawQuery(
					"select * from TagRecord where _name=? AND _app=?",
					new String[] { String.valueOf(tag), String.valueOf(appKey) });
			// Any matching row counts. On a query error the result stays false.
			if (cursor != null && cursor.getCount() > 0) {
				hastag = true;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			reopen();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return hastag;
	}
	
	/**
	 * For example, {" Sports ", null, "  ", "NEWS"} becomes {"sports", "news"}. Order is kept and
	 * duplicates are not removed.
	 */
	public static String[] normalizeTags(String[] tags) {
		List<String> tagList = new ArrayList<String>();
		String[] result;

		for (String tag : tags) {
			if (tag != null) {
				tag =  tag.trim().toLowerCase();
				if (tag.length() > 0) {
					tagList.add(tag);
				}
			}
		}
		result = tagList.toArray(new String[tagList.size()]);
		return result;
	}
	
	public final String[] getTags(String appKey) {
		Cursor cursor;
		String[] tags = null;
		cursor = null;

		try {
			List<String> list = new ArrayList<String>();
			cursor = helper.getWritableDatabase()
					.query("TagRecord", null,
							"_app=?", new String[] { appKey }, null, null, null);


			while (cursor != null && cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("_name")));
			}
			
			// An unknown key yields an empty array, and so does a query error below.
			tags = list.toArray(new String[list.size()]);

		} catch (SQLiteException e) {
			e.printStackTrace();
			reopen();
			tags = new String[0];
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return tags;
	}

}
