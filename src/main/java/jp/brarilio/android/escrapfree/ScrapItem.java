/*
 * Pairs one Scrap with its Tag list and can hand the scrap's image to another app through a share
 * chooser.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import jp.brarilio.android.escrapfree.db.Scrap;
import jp.brarilio.android.escrapfree.db.Tag;

/**
 * 切り抜き情報を保持するクラスです。
 * 
 */
public class ScrapItem {

	/** 切り抜き */
	private Scrap scrap;
	
	/** 関連するタグ */
	private List<Tag> tags;
	
	
	/**
	 * Constructor
	 */
	public ScrapItem() {
	}
	
	/**
	 * 切り抜き取得
	 * 
	 * @return 切り抜き
	 */
	public Scrap getScrap() {
		return scrap;
	}
	
	/**
	 * 切り抜き設定
	 * 
	 * @param scrap 切り抜き
	 */
	public void setScrap(Scrap scrap) {
		this.scrap = scrap;
	}
	
	/**
	 * 関連するタグを取得
	 * 
	 * @return 関連するタグのリスト
	 */
	public List<Tag> getTags() {
		return tags;
	}
	
	/**
	 * 関連するタグを設定
	 * 
	 * @param tags 関連するタグ
	 */
	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}
	
	/**
	 * Sends the image as EXTRA_STREAM from getImageContentUri. Only a path ending in lower-case
	 * ".jpg" is typed image/jpeg; any other ending goes out as image/png. The subject is the title
	 * followed by " #name" for each tag, so "Cat" with tags a and b gives "Cat #a #b". tags must
	 * be set before this is called.
	 */
	public void share(Context context) {
		// Intent
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);

		// URI
		Uri uri = Uri.parse(scrap.getImageContentUri());
		EScrapLog.d("uri: " + scrap.getImageUri());
		if (scrap.getImageUri().endsWith(".jpg")) {
			EScrapLog.d("jpeg");
			intent.setType("image/jpeg");
		} else {
			EScrapLog.d("png");
			intent.setType("image/png");
		}
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		// Title + Tag
		StringBuffer subject = new StringBuffer();
		subject.append(scrap.getTitle());
		for (Tag t : tags) {
			subject.append(" #").append(t.getName());
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
		
		context.startActivity(Intent.createChooser(intent, null));
	}
}
