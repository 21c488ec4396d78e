/*
 * Keeps one process-wide, sorted set of tag names loaded from the database, which TagSelectDialog
 * reads as its list of known tags. loadAllTags replaces the set with the names of the tags that
 * TagDao.find returns. addTag and removeTag only change the in-memory set and write nothing to the
 * database.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.brarilio.android.escrapfree.db.EScrapDatabaseWrapper;
import jp.brarilio.android.escrapfree.db.Tag;
import jp.brarilio.android.escrapfree.db.TagDao;

/**
 * タグの管理をするクラスです。
 * 
 */
public final class TagManager {

	/** シングルトンなインスタンス */
	private static TagManager instance =
		new TagManager();
	
	/** タグの集合 */
	private Set<String> tagNameList = new TreeSet<String>();
	
	/**
	 * Constructor
	 */
	private TagManager() {
	}
	
	/**
	 * シングルトンなインスタンスを取得します。
	 * 
	 * @return インスタンス
	 */
	public static TagManager getInstance() {
		return instance;
	}
	
	/**
	 * すべてのタグを読み込みます。
	 * 
	 * @param context Context
	 */
	public void loadAllTags(final Context context) {
		
		// クリアして
		tagNameList.clear();
		
		// タグを読み込む
		EScrapDatabaseWrapper wrapper = new EScrapDatabaseWrapper(context);
		// A read-only connection is enough here, and it is closed once the names are copied.
		SQLiteDatabase db = wrapper.getReadOnlyDatabase();

		TagDao dao = new TagDao(context, db);
		List<Tag> tags = dao.find();
		
		// 登録
		for (Tag tag : tags) {
			// Because this is a TreeSet, duplicate names collapse and the names stay in natural
			// String order.
			tagNameList.add(tag.getName());
		}
		
		// DBクローズ
		db.close();
	}
	
	/**
	 * String配列形式でタグ一覧を取得します。
	 * 
	 * @return String配列形式のタグ一覧
	 */
	public String[] getTagsArray() {
		
		// Each call returns a new array in sorted order; with no tags the array is empty, not
		// null.
		String[] tagArray = new String[tagNameList.size()];
		return tagNameList.toArray(tagArray);
	}
	
	/**
	 * Tagを追加します。
	 * 
	 * @param tag Tag
	 */
	public void addTag(final Tag tag) {
		addTag(tag.getName());
	}
	
	/**
	 * tagNameのタグを追加します。
	 * @param tagName タグ名称
	 */
	public void addTag(final String tagName) {
		tagNameList.add(tagName);
	}
	
	/**
	 * Tagを削除します。
	 * 
	 * @param tag Tag
	 */
	public void removeTag(final Tag tag) {
		removeTag(tag.getName());
	}
	
	/**
	 * tagNameのタグを削除します。
	 * @param tagName タグ名称
	 */
	public void removeTag(final String tagName) {
		tagNameList.remove(tagName);
	}
}
