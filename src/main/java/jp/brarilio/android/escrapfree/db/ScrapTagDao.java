/*
 * Reads and writes the rows that link scraps to tags, in the table that getTableName resolves for
 * ScrapTag, using the context and database handle held by AbstractDao. insert and update copy
 * scrapId, tagId, entryDate and updateDate from a ScrapTag into ContentValues, and neither writes
 * deleteFlag. A row is deleted either by its id or by a scrapId and tagId pair. find builds its
 * WHERE clause from whichever filters are non-null, sorts by entryDate with the newest first, and
 * maps each cursor row back into a ScrapTag.
 */
package jp.brarilio.android.escrapfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ScrapTagDao extends AbstractDao {
	
	/**
	 * Projection used by find; values are read back by column name, so the order here does not
	 * affect the mapping.
	 */
	private static final String[] COLUMNS_NAME = {"id", "scrapId", "tagId", "deleteFlag", "entryDate", "updateDate"};

	public ScrapTagDao(Context context, SQLiteDatabase db) {
		super(context, db);
	}
	
	/**
	 * スクラップタグ関連情報を登録する
	 * @param scrapTag 登録スクラップタグ情報
	 * @return 登録した行ID
	 */
	public long insert(ScrapTag scrapTag) {
		ContentValues values = new ContentValues();
		values.put("scrapId", scrapTag.getScrapId());
		values.put("tagId", scrapTag.getTagId());
		values.put("entryDate", scrapTag.getEntryDate());
		values.put("updateDate", scrapTag.getUpdateDate());
		
		// SQLiteDatabase.insert returns the new row's ID, or -1 when the insert fails.
		return db.insert(getTableName(ScrapTag.class), null, values);
	}

	/**
	 * スクラップタグ関連情報を更新する
	 * @param scrapTag 更新スクラップタグ情報
	 * @return 更新レコード数
	 */
	public int update(ScrapTag scrapTag) {
		ContentValues values = new ContentValues();
		values.put("scrapId", scrapTag.getScrapId());
		values.put("tagId", scrapTag.getTagId());
		values.put("entryDate", scrapTag.getEntryDate());
		values.put("updateDate", scrapTag.getUpdateDate());
		
		// Only getId() selects the row, so scrapId and tagId are overwritten too; the result is
		// the number of rows changed, 0 when no row has that id.
		return db.update(getTableName(ScrapTag.class), values, "id = " + scrapTag.getId(), null);
	}

	/**
	 * スクラップタグ関連情報を削除する
	 * @param scrapTag 削除スクラップタグ情報
	 * @return 削除レコード数
	 */
	public int delete(ScrapTag scrapTag) {
		return db.delete(getTableName(ScrapTag.class), "id = " + scrapTag.getId(), null);
	}


	/**
	 * スクラップタグ関連情報を削除する(スクラップIDとタグIDを指定)
	 * @param scrapId スクラップID
	 * @param tagId タグID
	 * @return 削除レコード数
	 */
	public int delete(int scrapId, int tagId) {
		// Removes every link between the given scrap and tag, so duplicate pairs all go at once;
		// for example, scrapId 3 and tagId 7 give scrapId = 3 AND tagId = 7.
		String where = String.format("scrapId = %d AND tagId = %d", scrapId, tagId);
		return db.delete(getTableName(ScrapTag.class), where, null);
	}

	/**
	 * 条件に一致するスクラップタグの一覧を取得する
	 * @param id スクラップタグID
	 * @param scrapId スクラップID
	 * @param tagId タグID
	 * @return 条件に一致するスクラップタグ情報
	 */
	public List<ScrapTag> find(Integer id, Integer scrapId, Integer tagId) {
		// Passes -1 for both startRow and maxCount and leaves the row limit to getLimit.
		return find(id, scrapId, tagId, -1, -1);
	}
	
	/**
	 * 条件に一致するスクラップタグの一覧を取得する
	 * @param id スクラップタグID
	 * @param scrapId スクラップID
	 * @param tagId タグID
	 * @return 条件に一致するスクラップタグ情報
	 */
	public List<ScrapTag> find(Integer id, Integer scrapId, Integer tagId, int startRow, int maxCount) {
		EScrapQueryBuilder queryBuilder = new EScrapQueryBuilder();
		queryBuilder.setTables(getTableName(ScrapTag.class));
		
		// Each non-null filter is ANDed in; when all three are null, no condition is appended.
		if(id != null) {
			queryBuilder.appendWhereAnd("id = " + id);
		}
		
		if(scrapId != null) {
			queryBuilder.appendWhereAnd("scrapId = " + scrapId);
		}
		
		if(tagId != null) {
			queryBuilder.appendWhereAnd("tagId = " + tagId);
		}
		
		// Links are returned newest first by entryDate, and getLimit turns startRow and maxCount
		// into the limit argument.
		Cursor c = queryBuilder.query(db, COLUMNS_NAME, null, null, null, null, "entryDate DESC", getLimit(startRow, maxCount));
		
		List<ScrapTag> scrapTagList = new ArrayList<ScrapTag>();
		// Columns are looked up by name on each row, and a query with no matches yields an empty
		// list rather than null.
		while(c.moveToNext()) {
			ScrapTag scrapTag = new ScrapTag();
			scrapTag.setId(c.getInt(c.getColumnIndex("id")));
			scrapTag.setScrapId(c.getInt(c.getColumnIndex("scrapId")));
			scrapTag.setTagId(c.getInt(c.getColumnIndex("tagId")));
			scrapTag.setDeleteFlag(c.getInt(c.getColumnIndex("deleteFlag")));
			scrapTag.setEntryDate(c.getString(c.getColumnIndex("entryDate")));
			scrapTag.setUpdateDate(c.getString(c.getColumnIndex("updateDate")));
		
			scrapTagList.add(scrapTag);
		}
		c.close();
		
		return scrapTagList;
	}


}
