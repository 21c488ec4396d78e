/*
 * Shows the image passed in the starting Intent as a preview and lets the user enter a title and
 * tags, then saves it as a new scrap. onCreate reads the image and thumbnail paths from the
 * extras. save later moves those files into the photo directory, and saveScrap then builds a Scrap
 * with its Tag list and inserts both as one ScrapItem. Both save buttons show a spinner and run
 * the save on a worker thread, which stores the result in savedScrapItem and then messages the
 * handler. The handler returns to EScrapActivity, shares the item when asked, and closes the
 * spinner.
 */
package jp.brarilio.android.escrapfree;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import jp.brarilio.android.escrapfree.db.EScrapDatabaseWrapper;
import jp.brarilio.android.escrapfree.db.Scrap;
import jp.brarilio.android.escrapfree.db.ScrapManagerDao;
import jp.brarilio.android.escrapfree.db.Tag;

/**
 * 切り抜き編集画面の制御を受け持つクラスです。
 * 
 */
public class ScrapEditActivity extends AbstractBaseActivity {

	/** 切り抜き画像ファイル */
	public static final String EXTRA_IMAGEFILE =
		"ImageFile";
	
	/** サムネイル画像ファイル */
	public static final String EXTRA_THUMBNAILFILE =
		"ThumbnailFile";
	
	/** ハンドラの処理:保存 */
	public static final int WHAT_SAVE = 0;
	
	/** ハンドラの処理:保存して共有 */
	public static final int WHAT_SAVESHARE = 1;
	
	/** 縮小編集画像 */
	private PictureEditor smallEditor;
	
	/** 切り抜き画像ファイル */
	private String imageFile;
	
	/** サムネイル画像ファイル */
	private String thumbnailFile;
	
	/** 保存ボタン押下時、実際の処理を行うスレッド */
	private class SaveThread extends Thread {
		
		/**
		 * {@inheritDoc}
		 */
		public void run() {
			// 保存
			savedScrapItem = save();

			// スレッドの処理が終わったことを通知
			handler.sendEmptyMessage(WHAT_SAVE);
		}
	}
	
	/** 保存ボタン押下時の処理をもつリスナ */
	private View.OnClickListener saveButtonListener =
		new View.OnClickListener() {
		// The spinner is created before the worker starts because the handler dismisses
		// progressDialog when the save finishes.
		public void onClick(View view) {
			// 処理進捗ダイアログ
			progressDialog = new ProgressDialog(view.getContext());
			progressDialog.setMessage(getString(R.string.saving));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();

			// スレッドで処理
			SaveThread thread = new SaveThread();
			// save runs off the UI thread, and its completion comes back through handler as
			// WHAT_SAVE.
			thread.start();
		}
	};
	
	/** 処理進捗ダイアログ */
	private ProgressDialog progressDialog;
	
	/** 保存済みスクラップ */
	private ScrapItem savedScrapItem;
	
	/** ハンドラ */
	private Handler handler = new Handler() {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handleMessage(Message msg) {
			
			// EScrapActivityを再表示
			Intent intent = new Intent(getApplicationContext(),
				EScrapActivity.class);
			// CLEAR_TOP brings back an existing EScrapActivity in the task and finishes the
			// activities stacked above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			// ハンドラの種類に応じて処理を変更
			switch (msg.what) {
			// msg.what is the code sent by SaveThread (WHAT_SAVE) or by SaveAndShareThread
			// (WHAT_SAVESHARE).
			case WHAT_SAVE:
				// 保存のみ
				break;
			// savedScrapItem was assigned by the worker before it sent this message, so it holds
			// the item just inserted.
			case WHAT_SAVESHARE:
				// 保存して共有
				savedScrapItem.share(ScrapEditActivity.this);
				break;
			default:
				// ありえない
				EScrapLog.w("ScrapEditActivity: Received unknown message.");
			}
			
			// ダイアログを閉じる
			progressDialog.dismiss();
		}
	};
	
	
	/** 保存して共有ボタン押下時の処理をもつリスナ */
	private View.OnClickListener saveShareButtonListener =
		new View.OnClickListener() {
		// This works like the save listener, except that the worker sends WHAT_SAVESHARE, so the
		// handler also opens the share chooser.
		public void onClick(View view) {
			// 処理進捗ダイアログ
			progressDialog = new ProgressDialog(view.getContext());
			progressDialog.setMessage(getString(R.string.saving));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();

			// スレッドで処理
			SaveAndShareThread thread = new SaveAndShareThread();
			thread.start();
		}
	};
	
	/** 保存して共有ボタン押下時、実際の処理を行うスレッド */
	private class SaveAndShareThread extends Thread {
		
		/**
		 * {@inheritDoc}
		 */
		public void run() {
			// 保存
			savedScrapItem = save();

			// スレッドの処理が終わったことを通知
			handler.sendEmptyMessage(WHAT_SAVESHARE);
		}
	}
	
	/** キャンセルボタン押下時の処理をもつリスナ */
	private View.OnClickListener cancelButtonListener =
		new View.OnClickListener() {
		// Leaves without saving: the image and thumbnail files stay at the paths passed in, and
		// nothing is written to the database.
		public void onClick(View view) {
			// EScrapActivityを再表示
			Intent intent = new Intent(getApplicationContext(),
				EScrapActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		EScrapLog.d("[onCreate] ScrapEditActivity");
		super.onCreate(savedInstanceState);
		
		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 画面表示
		setContentView(R.layout.scrapedit);
		
		// 各種ボタンにリスナをセット
		Button selectButton =
			(Button) findViewById(R.id.TagsSelectButton);
		selectButton.setOnClickListener(tagButtonListener);
		
		Button saveButton =
			(Button) findViewById(R.id.SaveButton);
		saveButton.setOnClickListener(saveButtonListener);
		
		Button saveShareButton =
			(Button) findViewById(R.id.SaveShareButton);
		saveShareButton.setOnClickListener(saveShareButtonListener);
		
		Button cancelButton =
			(Button) findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(cancelButtonListener);
		
		// 引数から必要な情報を取り出す
		Bundle extras = getIntent().getExtras();
		// The starting Intent must carry extras under both keys. Each holds a file system path
		// that save later renames.
		imageFile = extras.getString(EXTRA_IMAGEFILE);
		thumbnailFile = extras.getString(EXTRA_THUMBNAILFILE);
		
		// 縮小編集画像取得
		smallEditor = new PictureEditor();
		// smallEditor holds the decoded bitmap until onDestroy closes it; the ImageView only
		// displays it.
		smallEditor.loadFromFile(imageFile, getApplicationContext());

		// 縮小編集画像表示
		ImageView image = (ImageView) findViewById(R.id.ThumbnailImageView);
		image.setImageBitmap(smallEditor.getBitmap());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {

		EScrapLog.d("[onDestroy] ScrapEditActivity");
		super.onDestroy();
		
		// ImageViewの解放
		ImageView image = (ImageView) findViewById(R.id.ThumbnailImageView);
		// The bitmap is detached from the view before smallEditor is closed below.
		image.setImageBitmap(null);
		
		// ビットマップデータの解放
		if (smallEditor != null) {
			smallEditor.close();
			smallEditor = null;
		}
	}
	
	private View.OnClickListener tagButtonListener =
		new View.OnClickListener() {
		// The dialog is prefilled from the current text, and on OK the field is replaced rather
		// than appended to.
		public void onClick(View view) {
			
			final EditText tagEdit = (EditText) findViewById(R.id.TagsEditText);
			TagSelectDialog tagSel = new TagSelectDialog();
			String tags = tagEdit.getText().toString();
			tagSel.show(view.getContext(), tags, new TagSelectDialog.Callback() {
				
				public void onClickOk(String[] tags) {
					// Each chosen tag is followed by ", ", so ["a", "b"] becomes "a, b, ".
					// saveScrap later splits this text with Tag.splitTagsName.
					StringBuffer buf = new StringBuffer();
					for (String tag : tags) {
						buf.append(tag);
						buf.append(", ");
					}
					
					tagEdit.setText(buf.toString());
				}
				
				public void onClickCancel() {
					// 何もしない
				}
			});
		}
	};
	
	/**
	 * 切り抜き、サムネイル画像を保存します。
	 * 
	 * @return Activity画面で編集していたScrapItem
	 */
	private ScrapItem save() {
		
		// 外部ストレージのフォルダを取得
		String photoDir = ExternalStorageManager.getPhotoDirectory();
	
		// 切り抜き画像ファイルを制定場所に移動
		File fromFile = new File(imageFile);
		// Only the directory changes and the file name is kept, so "/x/a.jpg" moves to photoDir +
		// "/a.jpg". The database stores this destination path, or the old one if the move fails.
		String toFilePath = String.format("%s/%s", photoDir, fromFile.getName());
		File toFile = new File(toFilePath);
		if (!fromFile.renameTo(toFile)) {
			toFilePath = imageFile;
		}
	
		// サムネイル画像ファイルを制定場所に移動
		File fromThumnailFile = new File(thumbnailFile);
		// The thumbnail follows the same rule: it keeps its name under photoDir, or keeps its old
		// path if renameTo returns false.
		String toThumnailFilePath =
			String.format("%s/%s", photoDir, fromThumnailFile.getName());
		File toThumnailFile = new File(toThumnailFilePath);
		if (!fromThumnailFile.renameTo(toThumnailFile)) {
			toThumnailFilePath = thumbnailFile;
		}
	
		// スクラップデータをデータベースに保存
		return saveScrap(toFilePath, toThumnailFilePath);
	}

	/**
	 * Activity画面の状態をScrapItemに変換し、永続化を行います。
	 * 
	 * @param imageUri 切り抜き画像ファイルのURI
	 * @param thumbnailUri サムネイル画像ファイルのURI
	 * @return Activity画面で編集していたScrapItem
	 */
	private ScrapItem saveScrap(final String imageUri,
		final String thumbnailUri) {

		// 登録日時、更新日時の作成
		Date now = new Date();

		// Screenからscrapの構築
		Scrap scrap = new Scrap();
		EditText titleEdit =
			(EditText) findViewById(R.id.TitleEditText);
		scrap.setTitle(titleEdit.getText().toString());
		scrap.setImageUri(imageUri);
		scrap.setThumbnailUri(thumbnailUri);
		scrap.setDeleteFlag(false);
		// The entry and update dates come from one Date, so the new scrap and each of its tags
		// carry the same timestamp string.
		scrap.setEntryDate(EScrapDatabaseWrapper.convertDateToString(now));
		scrap.setUpdateDate(EScrapDatabaseWrapper.convertDateToString(now));

		// Screenからtagsの構築
		EditText tagsEdit =
			(EditText) findViewById(R.id.TagsEditText);

		// splitTagsName returns a Set, so a tag typed twice yields only one Tag.
		Set<String> tagNameList = Tag.splitTagsName(tagsEdit.getText().toString());
		List<Tag> tagList = new ArrayList<Tag>();
		for (String tagName : tagNameList) {
			Tag tag = new Tag();
			tag.setName(tagName);
			tag.setDeleteFlag(false);
			tag.setEntryDate(EScrapDatabaseWrapper.convertDateToString(now));
			tag.setUpdateDate(EScrapDatabaseWrapper.convertDateToString(now));
			tagList.add(tag);
		}

		// scrapとtags情報をScrapItemに詰める
		ScrapItem item = new ScrapItem();
		item.setScrap(scrap);
		item.setTags(tagList);

		// ScrapとTagsをデータベースに登録する
		EScrapDatabaseWrapper dbWrapper = new EScrapDatabaseWrapper(this);
		// A writable connection is opened for this one insert and closed right after. dao.insert
		// receives the whole item, with its scrap and its tags.
		SQLiteDatabase db = dbWrapper.getReadWriteDatabase();
		ScrapManagerDao dao =
			new ScrapManagerDao(this, db);
		dao.insert(item);
		db.close();

		// The returned item keeps the Scrap and Tag objects given to insert; share reads its image
		// path, title and tags.
		return item;
	}

	/**
	 * {@inheritDoc}
	 */
	protected AbstractActivityInitializer getInitializer() {
		return null;
	}

}
