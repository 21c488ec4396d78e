/*
 * Adapter that shows each scrap item as a row with a thumbnail, title, creation date, and its tags
 * joined into one line. The thumbnail size comes from two 80-dip constants passed once through
 * DisplayManager in the constructor. Each row's image is requested from the shared
 * ThumbnailManager instance using the scrap's thumbnail URI.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.brarilio.android.escrapfree.db.Scrap;
import jp.brarilio.android.escrapfree.db.Tag;

public class ScrapArrayAdapter extends ArrayAdapter<ScrapItem>{

	/**
	 * サムネイルの幅のデフォルト値、単位：dip
	 */
	private static final int THUMBNAIL_WIDTH_DIP = 80;

	/**
	 * サムネイルの高さのデフォルト値、単位：dip
	 */
	private static final int THUMBNAIL_HEIGHT_DIP = 80;

	private int textViewResourceId;

	private LayoutInflater inflater;

	private List<ScrapItem> items;

	/**
	 * サムネイルの幅
	 */
	private int thumbnailWidth;

	/**
	 * サムネイルの高さ
	 */
	private int thumbnailHeight;

	public ScrapArrayAdapter(Context context, int textViewResourceId, List<ScrapItem> objects) {
		super(context, textViewResourceId, objects);

		this.textViewResourceId = textViewResourceId;
		this.items = objects;

		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// サムネイルのサイズを標準化
		this.thumbnailWidth
			= DisplayManager.dipToPixel(context, THUMBNAIL_WIDTH_DIP);

		this.thumbnailHeight
			= DisplayManager.dipToPixel(context, THUMBNAIL_HEIGHT_DIP);
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A new row is inflated only when there is none to recycle. A recycled row keeps its old
		// content until setScrap and setTags overwrite it.
		if (convertView == null) {
			view = inflater.inflate(textViewResourceId, null);

		} else {
			view = convertView;
		}

		ScrapItem item = items.get(position);

		setScrap(view, item.getScrap());

		setTags(view, item.getTags());

		return view;
	}

	/**
	 * スクラップ情報を設定する
	 *
	 * @param view
	 * @param scrap
	 */
	private void setScrap(View view, Scrap scrap){

		// サムネイル
		ImageView imageView = (ImageView)view.findViewById(R.id.ThumbnailImageView);

		// サムネイルの取得
    	// サムネイル表示前に画像を未設定に戻す
    	imageView.setImageBitmap(null);

		// The image was cleared just above so that a recycled row does not keep the previous
		// item's picture before ThumbnailManager is asked to fill it.
		ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
		thumbnailManager.setImageView(
				imageView, scrap.getThumbnailUri(),
				this.thumbnailWidth, this.thumbnailHeight);

		// タイトル
		TextView titleTextView = (TextView)view.findViewById(R.id.TitleTextView);
		titleTextView.setText(scrap.getTitle());

		// 作成日
		TextView createdDateTextView =
			(TextView)view.findViewById(R.id.CreatedDateTextView);
		createdDateTextView.setText(scrap.getEntryDate());
	}

	/**
	 * タグを設定する
	 *
	 * @param view
	 * @param tagList
	 */
	private void setTags(View view, List<Tag> tagList){

        // タグ名を表示
        TextView tagsTextView = (TextView) view.findViewById(R.id.TagTextView);

        // Joins the item's tag list into the single string shown on the row.
        String tagNames = Tag.joinTagsNameFromTag(tagList);

        tagsTextView.setText(tagNames);
	}

}
