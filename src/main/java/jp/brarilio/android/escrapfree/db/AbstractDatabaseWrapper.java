/*
 * Keeps the path to a SQLite file and brings its schema up to the requested version once, in the
 * constructor. After that it hands out connections on demand. Subclasses supply the create and
 * upgrade steps. Each getter opens a new connection, which the caller must close.
 */
package jp.brarilio.android.escrapfree.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public abstract class AbstractDatabaseWrapper {
	private String dbFile;
	
	public AbstractDatabaseWrapper(Context context, String dbFile, SQLiteDatabase.CursorFactory factory, int version) {
		this.dbFile = dbFile;
		
		// Existence is checked before opening because openOrCreateDatabase creates the file, which
		// would hide that it is new.
		boolean existDb = true;
		File f = new File(dbFile);
		if (!f.exists()) {
			existDb = false;
		}
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		if (!existDb) {
			createDatabase(context, db);
			// Setting the version right after creation makes the needUpgrade check below false for
			// a new file.
			db.setVersion(version);
		}
		if (db.needUpgrade(version)) {
			upgradeDatabase(context, db, db.getVersion(), version);
			db.setVersion(version);
		}
		db.close();
	}
	
	public SQLiteDatabase getReadOnlyDatabase() {
		return SQLiteDatabase.openDatabase(
				dbFile, null, SQLiteDatabase.OPEN_READONLY);
	}

	public SQLiteDatabase getReadWriteDatabase() {
		return SQLiteDatabase.openDatabase(
				dbFile, null, SQLiteDatabase.OPEN_READWRITE);
	}

	protected abstract void createDatabase(Context context, SQLiteDatabase db);

	protected abstract void upgradeDatabase(Context context, SQLiteDatabase db, 
			int oldVersion, int newVersion);

}
