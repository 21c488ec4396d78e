/*
 * Row of the Scrap table: a title and three location strings for the image, its thumbnail and the
 * image's content URI, on top of AbstractTable's id, delete flag and dates. The tests open the
 * first two as file paths and parse the last as a Uri.
 */
package jp.brarilio.android.escrapfree.db;

/**
 * Scrapテーブルの対応するクラス
 */
public class Scrap extends AbstractTable {
	private String title;
	private String imageUri;
	private String thumbnailUri;
	private String imageContentUri;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public String getThumbnailUri() {
		return thumbnailUri;
	}

	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	public String getImageContentUri() {
		return imageContentUri;
	}

	public void setImageContentUri(String imageContentUri) {
		this.imageContentUri = imageContentUri;
	}
}
