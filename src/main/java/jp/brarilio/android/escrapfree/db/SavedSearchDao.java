/*
 * Reads and writes rows of the SavedSearch table, each holding a title and a tags string. Writes
 * map the object's fields into ContentValues and match rows by the id column. Reads build the
 * query with EScrapQueryBuilder and map each cursor row into a new SavedSearch object. findId
 * turns the row id returned by insert into the table's id.
 */
package jp.brarilio.android.escrapfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class SavedSearchDao extends AbstractDao {
    /**
     * Column list for reads; each name here needs a matching getColumnIndex lookup in find.
     */
    private static final String[] COLUMNS_NAME = {
        "id",
        "title",
        "tags",
        "deleteFlag",
        "entryDate",
        "updateDate"
    };

    public SavedSearchDao(Context context, SQLiteDatabase db) {
		super(context, db);
	}


	/**
	 * id is not put. The return value is SQLiteDatabase's row id (-1 on error), which findId maps
	 * to the id column.
	 */
	public long insert(SavedSearch savedSearch) {
		ContentValues values = new ContentValues();
        values.put("title", savedSearch.getTitle());
        values.put("tags", savedSearch.getTags());
        values.put("deleteFlag", savedSearch.isDeleteFlag());
        values.put("entryDate", savedSearch.getEntryDate());
        values.put("updateDate", savedSearch.getUpdateDate());
		return db.insert(getTableName(SavedSearch.class), null, values);
	}

	/**
	 * Rewrites every listed field, entryDate included, for the row whose id matches; returns the
	 * number of rows changed, 0 if none match.
	 */
	public int update(SavedSearch savedSearch) {
		ContentValues values = new ContentValues();
        values.put("title", savedSearch.getTitle());
        values.put("tags", savedSearch.getTags());
        values.put("deleteFlag", savedSearch.isDeleteFlag());
        values.put("entryDate", savedSearch.getEntryDate());
        values.put("updateDate", savedSearch.getUpdateDate());
		return db.update(
				getTableName(SavedSearch.class),
				values,
				"id = " + savedSearch.getId(),
				null);
	}

	public int delete(SavedSearch savedSearch) {
		return db.delete(
				getTableName(SavedSearch.class),
				"id = " + savedSearch.getId(),
				null);
	}
	
	/**
	 * Expects a row with this ROWID to exist, as it does right after insert; the id is read from
	 * the first cursor row.
	 */
	public int findId(long rowid) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(getTableName(SavedSearch.class));
		queryBuilder.appendWhere("ROWID = " + rowid);
        Cursor c = queryBuilder.query(db, new String[] {"id"}, null, null, null, null, null);
		c.moveToFirst();
		int id = c.getInt(c.getColumnIndex("id"));
		c.close();
		return id;
	}

	public List<SavedSearch> find() {
		// A null id and -1 for both paging values give no WHERE clause and an empty limit, so
		// every row is returned.
		return find(null, -1, -1);
	}
	
	public List<SavedSearch> find(Integer id) {
		return find(id, -1, -1);
	}

	public List<SavedSearch> find(Integer id, int startRow, int maxCount) {
		EScrapQueryBuilder queryBuilder = new EScrapQueryBuilder();
		queryBuilder.setTables(getTableName(SavedSearch.class));
		if (id != null) {
			queryBuilder.appendWhereAnd("id = " + id);
		}

        // Newest entryDate first; text in the pattern of convertDateToString sorts in time order.
        Cursor c = queryBuilder.query(db, COLUMNS_NAME, null, null, null, null, "entryDate DESC", getLimit(startRow, maxCount));
        
		List<SavedSearch> savedSearchList = new ArrayList<SavedSearch>();
		while (c.moveToNext()) {
			SavedSearch savedSearch = new SavedSearch();
			savedSearch.setId(c.getInt(c.getColumnIndex("id")));
            savedSearch.setTitle(c.getString(c.getColumnIndex("title")));
            savedSearch.setTags(c.getString(c.getColumnIndex("tags")));
            // deleteFlag is written as a boolean and read back as an integer column.
            savedSearch.setDeleteFlag(c.getInt(c.getColumnIndex("deleteFlag")));
            savedSearch.setEntryDate(c.getString(c.getColumnIndex("entryDate")));
            savedSearch.setUpdateDate(c.getString(c.getColumnIndex("updateDate")));
            savedSearchList.add(savedSearch);
		}
        c.close();
		return savedSearchList;
	}

}
