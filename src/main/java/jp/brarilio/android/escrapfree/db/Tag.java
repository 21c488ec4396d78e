/*
 * Holds a tag's name on top of the columns it inherits from AbstractTable, and converts between
 * comma-separated tag text and tag collections. splitTagsName parses typed text into unique
 * trimmed names. The two join methods rebuild that text, one from Tag objects and one from plain
 * names.
 */
package jp.brarilio.android.escrapfree.db;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tagテーブルの対応するクラス
 *
 */
public class Tag extends AbstractTable{
	
	private String name;

	
	/**
     * @return nameを戻します。
     */
    public String getName() {
        return name;
    }

	
	/**
     * @param name セットする name
     */
    public void setName(String name) {
        this.name = name;
    }
    
	/**
	 * カンマ区切りで区切られたタグ文字列を分割し、タグのセットを生成する
	 * @param tags カンマ区切りのタグ文字列
	 * @return タグをセットしたセット
	 */
	public static Set<String> splitTagsName(String tags) {
		Set<String> tagList = new LinkedHashSet<String>();
		// tags must not be null, because split is called on it directly.
		String [] tagArray = tags.split(",");
		for(String tagName : tagArray) {
			// Blank pieces, such as the gap in "a,,b", are skipped, and the LinkedHashSet drops
			// repeats while keeping the order names first appear, so " a, b ,a" gives [a, b].
			if(!tagName.trim().equals("")) {
				tagList.add(tagName.trim());
			}
		}
		return tagList;
	}
	
	/**
	 * タグオブジェクトからタグ文字列を作成する
	 * @param tagList タグオブジェクトのリスト
	 * @return タグ文字列
	 */
	public static String joinTagsNameFromTag(Collection<Tag> tagList) {
		if(tagList != null) {
			StringBuffer tagsBuf = new StringBuffer();
			
			// Each name is followed by ", ", so [a, b] becomes "a, b, "; splitTagsName reads this
			// back as [a, b] because it skips the blank tail. An empty collection gives "".
			for(Tag tag : tagList) {
				tagsBuf.append(tag.getName());
				tagsBuf.append(", ");
			}
			return tagsBuf.toString();
		} else {
			return null;
		}
	}

	/**
	 * タグ名のコレクションからタグ文字列を作成する
	 * @param tagList タグのリスト
	 * @return タグ文字列
	 */
	public static String joinTagsName(Collection<String> tagList) {
		if(tagList != null) {
			StringBuffer tagsBuf = new StringBuffer();
			
			// Same format as joinTagsNameFromTag, but built from plain strings: null in gives null
			// out.
			for(String tag : tagList) {
				tagsBuf.append(tag);
				tagsBuf.append(", ");
			}
			return tagsBuf.toString();
		} else {
			return null;
		}
	}
}
