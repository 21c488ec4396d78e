/*
 * Row object for one link between a scrap id and a tag id; the date and delete-flag setters come
 * from AbstractTable.
 */
package jp.brarilio.android.escrapfree.db;

public class ScrapTag extends AbstractTable {
	private int scrapId;
	private int tagId;

	public int getScrapId() {
		return scrapId;
	}

	public void setScrapId(int scrapId) {
		this.scrapId = scrapId;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
}
