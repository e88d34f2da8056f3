/*
 * Lazily opens one SQLite database file at the given path and keeps it open. getWritableDatabase
 * holds the object's lock and returns the cached open database or opens it. When the stored schema
 * version is 0, it runs the subclass's onCreate inside a transaction before stamping version 1.
 * The opening flag, cleared in a finally, rejects re-entrant opens and close calls during that
 * setup.
 */
package com.baidu.ds.push.store.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;


public abstract class BaseDatabaseHelper {
	private static final String TAG = BaseDatabaseHelper.class.getSimpleName();

	/**
	 * True only while openDatabase is setting up. If onCreate called getWritableDatabase, it would
	 * see this flag and throw.
	 */
	private boolean opening;

	private SQLiteDatabase database;

	private final Context context;

	private final String name;

	private final SQLiteDatabase.CursorFactory cursorFactory;

	private final int version;

	private final DatabaseErrorHandler errorHandler;

	public BaseDatabaseHelper(Context context, String name) {
		this.context = context;
		this.name = name;
		this.cursorFactory = null;
		// Fixed target schema version: a file at 0 is created, a file at 1 is used as is, and a
		// file above 1 is rejected.
		this.version = 1;
		this.errorHandler=null;
	}

	public final SQLiteDatabase getWritableDatabase() {
		synchronized (this) {
			return openDatabase();
		}
	}

	public abstract void onCreate(SQLiteDatabase database);

	private SQLiteDatabase openDatabase() {
		// A cached handle that was closed elsewhere is dropped and reopened rather than returned.
		if (this.database != null) {
			if (this.database.isOpen()) {
				return this.database;
			}
			this.database = null;
		}

		if (this.opening) {
			throw new IllegalStateException("getDatabase called recursively");
		}

		SQLiteDatabase newDatabase=this.database;

		try {
			this.opening = true;

				try {
					if (newDatabase == null) {
						// Opens the file at name directly as a path, creating it if absent. The
						// Context is not used to resolve it.
						newDatabase = SQLiteDatabase.openOrCreateDatabase(this.name,
								this.cursorFactory, this.errorHandler);
						
					}
			
				} catch (SQLiteException e) {
					StringBuilder localStringBuilder2 = new StringBuilder()
							.append("Couldn't open ").append(this.name)
							.append(" for writing (will try read-only):");
					throw e;
				}


				int version = newDatabase.getVersion();
	
				if ((version != this.version)) {
					
					if (newDatabase.isReadOnly()) {
						throw new SQLiteException(
								"Can't upgrade read-only database from version "
										+ newDatabase.getVersion() + " to "
										+ this.version + ": " + this.name);
					}
	
					newDatabase.beginTransaction();
					try {
						// SQLite reports version 0 for a file whose user_version was never set,
						// that is, a new database.
						if (version == 0) {
							onCreate(newDatabase);
	
						} else if ( version > this.version) {
							int newversion = this.version;
							throw new SQLiteException(
									"Can't downgrade database from version "
											+ version + " to " + newversion);
	
						}
	
						// Stamping the version inside the same transaction means a throw from
						// onCreate or from the downgrade check rolls back and leaves the version
						// unchanged.
						newDatabase.setVersion(this.version);
						newDatabase.setTransactionSuccessful();
	
					} finally {
						newDatabase.endTransaction();
					}
				}
	
				this.database = newDatabase;
				
			
			return newDatabase;

		} finally {
			this.opening = false;

			// If anything threw before the handle was cached, the handle is closed here so a
			// half-initialised database is not kept open.
			if ( newDatabase != null && newDatabase != this.database) {
				newDatabase.close();
			}
		}

	}

	/**
	 * Synchronized like getWritableDatabase, so it cannot interleave with an open on another
	 * thread. The next getWritableDatabase reopens the file.
	 */
	public final synchronized void close() {
		if (this.opening) {
			throw new IllegalStateException("Closed during initialization");
		}

		if ((this.database != null) && (this.database.isOpen())) {
			this.database.close();
			this.database = null;
		}
	}

}
