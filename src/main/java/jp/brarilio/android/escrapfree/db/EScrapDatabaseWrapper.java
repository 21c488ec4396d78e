/*
 * Opens the app's database at the path from ExternalStorageManager and creates its tables and
 * indexes from SQL string resources. It also supplies the text date format the rows use.
 */
package jp.brarilio.android.escrapfree.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.brarilio.android.escrapfree.ExternalStorageManager;
import jp.brarilio.android.escrapfree.R;

public class EScrapDatabaseWrapper extends AbstractDatabaseWrapper {
	private static final int DB_VERSION = 1;
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Creates a new SimpleDateFormat on each call, since that class is not safe to share between
	 * threads; it uses the default locale and time zone.
	 */
	public static String convertDateToString(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
		return dateFormat.format(date);
	}

	/**
	 * Returns null when the text does not match the pattern, so callers must check for null.
	 */
	public static Date convertStringToDate(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
		Date date1 = null;
		try {
			date1 = dateFormat.parse(date);
		} catch (ParseException e) {
		}
		return date1;
	}

	public EScrapDatabaseWrapper(Context context) {
		super(context, ExternalStorageManager.getDatabaseFilePath(), null, DB_VERSION);
	}

	@Override
	protected void createDatabase(Context context, SQLiteDatabase db) {
		db.execSQL(context.getString(R.string.sql_create_table_scrap));
		db.execSQL(context.getString(R.string.sql_create_table_tag));
		db.execSQL(context.getString(R.string.sql_create_table_scrap_tag));
		db.execSQL(context.getString(R.string.sql_create_table_saved_search));
		// The indexes are created after every table statement has run.
		db.execSQL(context.getString(R.string.sql_create_index_scrap_tag_001));
		db.execSQL(context.getString(R.string.sql_create_index_scrap_tag_002));
	}

	/**
	 * There are no upgrade steps; the base constructor still records the new version.
	 */
	@Override
	protected void upgradeDatabase(Context context, SQLiteDatabase db,
			int oldVersion, int newVersion) {
	}

}
