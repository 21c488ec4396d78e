/*
 * Reads and writes rows of the tag table and keeps the cache in the TagManager singleton in step
 * with it. insert adds a tag to the cache only after the database reports success, and delete
 * removes the tag from the cache before deleting the row. clean runs a SQL statement stored as a
 * string resource and then reloads the whole cache, while update changes only the table. The two
 * findId methods map a SQLite ROWID or an exact name to the id column; find filters by id and by
 * partial name, newest entry first.
 */
package jp.brarilio.android.escrapfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jp.brarilio.android.escrapfree.R;
import jp.brarilio.android.escrapfree.TagManager;

public class TagDao extends AbstractDao {
	
	/**
	 * Projection used by find; values are mapped back by column name.
	 */
	private static final String[] COLUMNS_NAME = {"id", "name", "deleteFlag", "entryDate", "updateDate"};

	public TagDao(Context context,SQLiteDatabase db) {
		super(context,db);
	}
	
	/**
	 * タグ情報を登録する
	 * @param tag タグ情報
	 * @return 登録した行ID
	 */
	public long insert(Tag tag) {
		ContentValues values = new ContentValues();
		values.put("name", tag.getName());
		values.put("entryDate", tag.getEntryDate());
		values.put("updateDate", tag.getUpdateDate());

		long rowid = db.insert(getTableName(Tag.class), null, values);
		// A failed insert returns -1, so the cache is left unchanged in that case.
		if (rowid >= 0) {
			
			// インサートに成功した場合、タグキャッシュにもタグを追加する
			TagManager.getInstance().addTag(tag);
		}
		return rowid;
	}

	/**
	 * タグを更新する
	 * @param tag 更新タグ情報
	 * @return 更新レコード数
	 */
	public int update(Tag tag) {
		ContentValues values = new ContentValues();
		values.put("name", tag.getName());
		values.put("entryDate", tag.getEntryDate());
		values.put("updateDate", tag.getUpdateDate());
		
		// Unlike insert and delete, this method makes no call to TagManager.
		return db.update(getTableName(Tag.class), values, "id = " + tag.getId(), null);
	}

	/**
	 * タグを削除する
	 * @param tag 削除タグ情報
	 * @return 削除レコード数
	 */
	public int delete(Tag tag) {
		
		// タグキャッシュからも削除する
		TagManager.getInstance().removeTag(tag);
		// The cache entry is removed even when no row matches the id; the return value is the
		// count of rows deleted.
		return db.delete(getTableName(Tag.class), "id = " + tag.getId(), null);
	}
	
	/**
	 * タグテーブルから、スクラップとリンクしていない不要なタグをクリア
	 */
	public void clean() {
		// Rows may be removed here without going through delete, so the cache is reloaded from the
		// database afterward instead of being adjusted tag by tag.
		db.execSQL(context.getString(R.string.sql_clean_tags));
		
		// タグキャッシュを更新
		TagManager.getInstance().loadAllTags(context);
	}

	/**
	 * 内部IDから、一意的なタグIDを検索する
	 * @param rowid 内部ID
	 * @return タグID
	 */
	public int findId(long rowid) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(getTableName(Tag.class));
		// ROWID is SQLite's built-in row key, the value that insert returns, so this turns
		// insert's result into the tag's id column.
		queryBuilder.appendWhere("ROWID = " + rowid);
		Cursor c = queryBuilder.query(db, new String[]{"id"}, null, null, null, null, null);
		// Unlike findId(String), this does not check the result of moveToFirst, so rowid must
		// belong to an existing row.
		c.moveToFirst();
		int id = c.getInt(c.getColumnIndex("id"));
		c.close();
		return id;
	}

	/**
	 * タグ名から、一意なタグIDを検索する
	 * @param name タグ名
	 * @return タグID
	 */
	public int findId(String name) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(getTableName(Tag.class));
		// シングルクォートをエスケープする
		queryBuilder.appendWhere(String.format("name = '%s'", String.valueOf(name).replace("'", "''")));
		Cursor c = queryBuilder.query(db, new String[]{"id"}, null, null, null, null, null);
		// A return of -1 means that no tag has this name.
		if(!c.moveToFirst()) {
			c.close();
			return -1;
		}
		int id = c.getInt(c.getColumnIndex("id"));
		c.close();
		return id;
	}
	
	public List<Tag> find() {
		// Passes no filters and -1 for both startRow and maxCount, leaving the row limit to
		// getLimit.
		return find(null, null, -1, -1);
	}
	
	public List<Tag> find(Integer id, String name) {
		return find(id, name, -1, -1);
	}
	
	/**
	 * 条件に一致するタグ情報の一覧を取得する
	 * @param id タグID
	 * @param name タグ名
	 * @return 条件に一致したタグ情報
	 */
	public List<Tag> find(Integer id, String name, int startRow, int maxCount) {
		EScrapQueryBuilder queryBuilder = new EScrapQueryBuilder();
		queryBuilder.setTables(getTableName(Tag.class));
		
		if(id != null) {
			queryBuilder.appendWhereAnd("id = " + id);
		}
		
		if(name != null) {
			// シングルクォートをエスケープする
			queryBuilder.appendWhereAnd(String.format("name like '%%%s%%'", name.replace("'", "''")));
		}
		
		// Tags are returned newest first by entryDate, limited by whatever getLimit builds from
		// startRow and maxCount.
		Cursor c = queryBuilder.query(db, COLUMNS_NAME, null, null, null, null, "entryDate DESC", getLimit(startRow, maxCount));
		
		List<Tag> tagList = new ArrayList<Tag>();
		// One Tag is built per row, and a query with no matches returns an empty list.
		while(c.moveToNext()) {
			Tag tag = new Tag();
			tag.setId(c.getInt(c.getColumnIndex("id")));
			tag.setName(c.getString(c.getColumnIndex("name")));
			tag.setDeleteFlag(c.getInt(c.getColumnIndex("deleteFlag")));
			tag.setEntryDate(c.getString(c.getColumnIndex("entryDate")));
			tag.setUpdateDate(c.getString(c.getColumnIndex("updateDate")));
		
			tagList.add(tag);
		}
		c.close();
		
		return tagList;
	}

}
