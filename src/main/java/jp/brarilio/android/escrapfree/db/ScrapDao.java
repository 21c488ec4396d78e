/*
 * Reads and writes rows of the Scrap table, whose rows carry a title, the image and thumbnail file
 * paths and a media store content URI. Writes map a Scrap's fields into ContentValues and match by
 * id. Reads run an EScrapQueryBuilder query, sorted newest entryDate first and paged through
 * getLimit, and turn each cursor row into a new Scrap. findWithTags adds title and tag conditions
 * to that same query, and findId maps an insert's row id to the id column.
 */
package jp.brarilio.android.escrapfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.brarilio.android.escrapfree.R;

public class ScrapDao extends AbstractDao {
    private static final String[] COLUMNS_NAME = {
        "id",
        "title",
        "imageUri",
        "thumbnailUri",
        "imageContentUri",
        "deleteFlag",
        "entryDate",
        "updateDate"
    };

    public ScrapDao(Context context, SQLiteDatabase db) {
		super(context, db);
	}


	/**
	 * Returns the SQLite row id (-1 on error); ScrapManagerDao passes it to findId to learn the
	 * scrap's id.
	 */
	public long insert(Scrap scrap) {
		ContentValues values = new ContentValues();
        values.put("title", scrap.getTitle());
        values.put("imageUri", scrap.getImageUri());
        values.put("thumbnailUri", scrap.getThumbnailUri());
        values.put("imageContentUri", scrap.getImageContentUri());
        values.put("entryDate", scrap.getEntryDate());
        values.put("updateDate", scrap.getUpdateDate());
		return db.insert(getTableName(Scrap.class), null, values);
	}

	/**
	 * Matches on id and rewrites all listed columns; returns the number of rows changed.
	 */
	public int update(Scrap scrap) {
		ContentValues values = new ContentValues();
        values.put("title", scrap.getTitle());
        values.put("imageUri", scrap.getImageUri());
        values.put("thumbnailUri", scrap.getThumbnailUri());
        values.put("imageContentUri", scrap.getImageContentUri());
        values.put("entryDate", scrap.getEntryDate());
        values.put("updateDate", scrap.getUpdateDate());
		return db.update(
				getTableName(Scrap.class),
				values,
				"id = " + scrap.getId(),
				null);
	}

	public int delete(Scrap scrap) {
		return db.delete(
				getTableName(Scrap.class),
				"id = " + scrap.getId(),
				null);
	}
	
	/**
	 * Reads the id of the row with the given ROWID from the first cursor row, so that row must
	 * exist.
	 */
	public int findId(long rowid) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(getTableName(Scrap.class));
		queryBuilder.appendWhere("ROWID = " + rowid);
        Cursor c = queryBuilder.query(db, new String[] {"id"}, null, null, null, null, null);
		c.moveToFirst();
		int id = c.getInt(c.getColumnIndex("id"));
		c.close();
		return id;
	}

    /**
     * A null id adds no id condition, so this pages through all scraps.
     */
    public List<Scrap> find(int startRow, int maxCount) {
        return find(null, startRow, maxCount);
    }

	public List<Scrap> find(Integer id, int startRow, int maxCount) {
		EScrapQueryBuilder queryBuilder = new EScrapQueryBuilder();
		queryBuilder.setTables(getTableName(Scrap.class));
		if (id != null) {
			queryBuilder.appendWhereAnd("id = " + id);
		}

        // With startRow -1 and maxCount -1 the limit string is empty and every match is returned.
        Cursor c = queryBuilder.query(db, COLUMNS_NAME, null, null, null, null, "entryDate DESC", getLimit(startRow, maxCount));
        
		List<Scrap> scrapList = new ArrayList<Scrap>();
		while (c.moveToNext()) {
			Scrap scrap = new Scrap();
			scrap.setId(c.getInt(c.getColumnIndex("id")));
            scrap.setTitle(c.getString(c.getColumnIndex("title")));
            scrap.setImageUri(c.getString(c.getColumnIndex("imageUri")));
            scrap.setThumbnailUri(c.getString(c.getColumnIndex("thumbnailUri")));
            scrap.setImageContentUri(c.getString(c.getColumnIndex("imageContentUri")));
            scrap.setDeleteFlag(c.getInt(c.getColumnIndex("deleteFlag")));
            scrap.setEntryDate(c.getString(c.getColumnIndex("entryDate")));
            scrap.setUpdateDate(c.getString(c.getColumnIndex("updateDate")));
            scrapList.add(scrap);
		}
        c.close();
		return scrapList;
	}

    /**
     * All conditions are ANDed. A scrap is returned only when its title contains each word of
     * titles and it carries every tag in tags. Null or empty arguments add no condition.
     */
    public List<Scrap> findWithTags(String titles, Set<String> tags, int startRow, int maxCount) {
        EScrapQueryBuilder queryBuilder = new EScrapQueryBuilder();
        queryBuilder.setTables(getTableName(Scrap.class));
        
        // The titles are split by a space, and are searched using "and".
        if (titles != null && titles.trim().length() > 0) {
            StringBuffer buf = new StringBuffer();
            // Splitting on single spaces leaves empty pieces where spaces repeat: "cat  dog" gives
            // "cat", "", "dog", and the empty piece is skipped below.
            String[] splitedTitles = titles.split(" ");
            for (String title : splitedTitles) {
                title = title.trim();
                if (!title.equals("")) {
                    if (buf.length() > 0) {
                        buf.append(" AND ");
                    }
                    // Single quotes are doubled so the word stays inside the SQL string literal:
                    // it's becomes it''s, giving title like '%it''s%'.
                    buf.append(" title like '%").append(title.replace("'", "''")).append("%' ");
                }
            }
            // The parentheses keep the title terms together as one condition beside the tag
            // conditions.
            queryBuilder.appendWhereAnd(String.format("(%s)", buf.toString()));
        }
        
        // The tags are searched using "and".
        if (tags != null && tags.size() > 0) {
            String tagsQuery = this.getSql(R.string.sql_where_exists_tag);
            for (String tag : tags) {
                queryBuilder.appendWhereAnd(tagsQuery.replace("/*@TAG*/", "'" + tag.replace("'", "''") + "'"));
            }
        }

        // Same order, paging and row mapping as find.
        Cursor c = queryBuilder.query(db, COLUMNS_NAME, null, null, null, null, "entryDate DESC", getLimit(startRow, maxCount));
        
        List<Scrap> scrapList = new ArrayList<Scrap>();
        while (c.moveToNext()) {
            Scrap scrap = new Scrap();
            scrap.setId(c.getInt(c.getColumnIndex("id")));
            scrap.setTitle(c.getString(c.getColumnIndex("title")));
            scrap.setImageUri(c.getString(c.getColumnIndex("imageUri")));
            scrap.setThumbnailUri(c.getString(c.getColumnIndex("thumbnailUri")));
            scrap.setImageContentUri(c.getString(c.getColumnIndex("imageContentUri")));
            scrap.setDeleteFlag(c.getInt(c.getColumnIndex("deleteFlag")));
            scrap.setEntryDate(c.getString(c.getColumnIndex("entryDate")));
            scrap.setUpdateDate(c.getString(c.getColumnIndex("updateDate")));
            scrapList.add(scrap);
        }
        c.close();
        return scrapList;
    }
}
