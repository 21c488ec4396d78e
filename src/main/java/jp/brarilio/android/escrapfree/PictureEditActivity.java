/*
 * Shows the captured photo for brightness and contrast adjustment and area selection, then
 * converts the full image in the background and opens the scrap editor. onCreate loads the photo
 * into smallEditor in RGB_565, rotates it for the capture orientation and keeps an unmodified
 * copy; each bar change reapplies both values to that copy and repaints the surface. The Next
 * button shows a progress dialog and starts ImageSavingThread. That thread maps the selection from
 * surface coordinates to image pixels, derives the output size and scale limit, converts the image
 * and writes a thumbnail, then on success stores both file names in the activity before opening
 * ScrapEditActivity on the UI thread.
 */
package jp.brarilio.android.escrapfree;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * 画像編集機能.
 * 
 */
public class PictureEditActivity extends AbstractBaseActivity {

	/**
	 * インテントの拡張情報キー名.
	 * 処理対象となる画像ファイル名
	 */
	public static final String EXTRA_IMAGEFILE = "imageFile";
	/**
	 * インテントの拡張情報キー名.
	 * 画像ファイルの向き
	 */
	public static final String EXTRA_ORIENTATION = "Orientation";

	/** サムネイルの幅. */
	private static final int THUMBNAIL_WIDTH = 200;
	/** サムネイルの高さ. */
	private static final int THUMBNAIL_HEIGHT = 200;
	/** サムネイルの画質. */
	private static final int THUMBNAIL_QUALITY = 80;

	/** 明るさの基準値. */
	private static final int DEFAULT_BRIGHTNESS= 127;
	/** 明るさの最大値. */
	private static final int MAX_BRIGHTNESS = 127;
	/** コントラストの基準値. */
	private static final int DEFAULT_CONTRAST = 63;
	/** コントラストの最大値. */
	private static final int MAX_CONTRAST = 63;

	/** 画像編集処理ワーカー. */
	private PictureEditor smallEditor;
	/** 画像表示画面. */
	private PictureEditSurface surface;

	/** 入力する写真の向き. */
	private OrientationSensor.Orientation orientation;
	/** 処理対象となる画像ファイル名. */
	private String imageFile;
	/** 処理が終わった後の画像ファイル名. */
	private String editedImageFile;
	/** 処理が終わった後の画像のサムネイルファイル名. */
	private String editedThumbnailFile;

	/** 現在の明るさ. */
	private int curBrightness = 0;
	/** 現在のコントラスト. */
	private int curContrast = 0;

	/** 編集前の元画像. */
	private Bitmap originalBitmap;

	/** 処理中ダイアログ. */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		// requestWindowFeature must come before setContentView, otherwise Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picedit);

		Bundle extras = getIntent().getExtras();
		// Both extras are read without checks, so the starting intent must supply the file name
		// and a serialized Orientation.
		imageFile = extras.getString(EXTRA_IMAGEFILE);
		orientation = (OrientationSensor.Orientation)extras.getSerializable(EXTRA_ORIENTATION);

		smallEditor = new PictureEditor();
		smallEditor.loadFromFile(imageFile, getApplicationContext(), Bitmap.Config.RGB_565);
		smallEditor.rotate(orientation);

		// A mutable copy of the rotated image. Every adjustment is recomputed from it, so moving a
		// bar back restores the original pixels instead of compounding earlier edits.
		originalBitmap = smallEditor.getBitmap().copy(
				smallEditor.getBitmap().getConfig(),
				true
		);

		SeekBar brightBar = (SeekBar) findViewById(R.id.BrightnessSeekBar);
		brightBar.setOnSeekBarChangeListener(brightnessSeekBarListener);

		SeekBar contBar = (SeekBar) findViewById(R.id.ContrastSeekBar);
		contBar.setOnSeekBarChangeListener(contrastSeekBarListener);

		ImageButton brightButton = (ImageButton) findViewById(R.id.BrightnessButton);
		brightButton.setOnClickListener(brightnessButtonListener);

		ImageButton contButton = (ImageButton) findViewById(R.id.ContrastButton);
		contButton.setOnClickListener(contrastButtonListener);

		Button btnNext = (Button) findViewById(R.id.NextButton);
		btnNext.setOnClickListener(nextButtonListener);

		// The surface starts on the unadjusted copy; onResume then sets the adjusted bitmap as its
		// base.
		surface = new PictureEditSurface(this, originalBitmap);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT
		);
		surface.setLayoutParams(params);

		LinearLayout layout = (LinearLayout) findViewById(R.id.PicEditParentLinearLayout);

		layout.addView(surface);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		//background から復帰したときのための再描画処理
		if (surface != null) {
			surface.repaint();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		smallEditor.close();
		// The copy is recycled to free its pixel memory, and the surface's base is then set to
		// null.
		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		if (surface != null) {
			surface.setBaseBitmap(null);
		}
	}

	@Override
	protected AbstractActivityInitializer getInitializer() {
		// このアクティビティでは不要
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The grayscale preference is read again on each resume, so a change made while the
		// activity was paused shows on return, together with the stored bar offsets.
		smallEditor.changeBrightnessAndContrast(
			originalBitmap,
			curBrightness,
			curContrast,
			EScrapPreferenceActivity.isGrayScale(getApplicationContext())
		);

		surface.setBaseBitmap(smallEditor.getBitmap());
		surface.repaint();
	}

	// ================ //
	// ＧＵＩイベント //
	// ================ //
	/**
	 * Brightness SeekBarのイベントハンドラ.
	 */
	private SeekBar.OnSeekBarChangeListener brightnessSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
			// Progress becomes a signed offset around the bar centre: progress 127 gives 0, 200
			// gives 73, and 0 gives -127.
			curBrightness = progress - DEFAULT_BRIGHTNESS;
			smallEditor.changeBrightnessAndContrast(
					originalBitmap,
					curBrightness,
					curContrast,
					EScrapPreferenceActivity.isGrayScale(getApplicationContext())
			);
			surface.setBaseBitmap(smallEditor.getBitmap());
			surface.repaint();
		}
	};

	/**
	 * Contrast SeekBarのイベントハンドラ.
	 */
	private SeekBar.OnSeekBarChangeListener contrastSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
			// Same mapping with centre 63: progress 63 gives 0, 100 gives 37, and 0 gives -63.
			curContrast = progress - DEFAULT_CONTRAST;
			smallEditor.changeBrightnessAndContrast(
					originalBitmap,
					curBrightness,
					curContrast,
					EScrapPreferenceActivity.isGrayScale(getApplicationContext())
			);
			surface.setBaseBitmap(smallEditor.getBitmap());
			surface.repaint();
		}
	};

	/**
	 * Brightness Buttonのイベントハンドラ.
	 */
	private View.OnClickListener brightnessButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SeekBar brightBar = (SeekBar)findViewById(R.id.BrightnessSeekBar);
			// Setting the bar to its centre fires onProgressChanged when the value actually
			// changes, which resets curBrightness to 0 and redraws; if the bar is already at the
			// centre, no callback runs.
			brightBar.setProgress(DEFAULT_BRIGHTNESS);
		}
	};

	/**
	 * Contrast Buttonのイベントハンドラ.
	 */
	private View.OnClickListener contrastButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SeekBar contBar = (SeekBar)findViewById(R.id.ContrastSeekBar);
			// Resets curContrast to 0 through the contrast bar's listener, in the same way as the
			// brightness button.
			contBar.setProgress(DEFAULT_CONTRAST);
		}
	};

	/**
	 * Next Buttonのイベントハンドラ.
	 */
	private View.OnClickListener nextButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Kept in a field because ImageSavingThread dismisses it later from the UI thread.
			progressDialog = new ProgressDialog(v.getContext());
			progressDialog.setMessage(getString(R.string.progress));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			Thread thread = new ImageSavingThread(v.getContext());
			thread.start();
		}
	};

	/**
	 * 画像ファイルの変換（画像選択範囲によるクリッピング、圧縮）を行う。
	 */
	private class ImageSavingThread extends Thread {

		private Context context;
		public ImageSavingThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {

			PictureEditor editor = new PictureEditor();

			// Get image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the header is read, so outWidth and outHeight are filled without decoding
			// pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFile, options);

			int imageOutBoundsLong;
			int imageOutBoundsShort;
			// For VERTICAL the file's height counts as the long side, otherwise its width; the
			// selection mapping below scales by this long side.
			if (orientation == OrientationSensor.Orientation.VERTICAL) {
				imageOutBoundsLong = options.outHeight;
				imageOutBoundsShort = options.outWidth;
			}
			else {
				imageOutBoundsLong = options.outWidth;
				imageOutBoundsShort = options.outHeight;
			}

			// Get resize limit
			int limitResizeLong = EScrapPreferenceActivity.getImageLongSide(context);
			int limitResizeShort = EScrapPreferenceActivity.getImageShortSide(context);

			// Get maximum image scale
			int rectOutBoundsMax = Math.max(imageOutBoundsLong, imageOutBoundsShort);
			int rectOutBoundsMin = Math.min(imageOutBoundsLong, imageOutBoundsShort);
			// Each ratio is a preferred limit divided by the matching side in full-image pixels;
			// the float cast keeps integer division from truncating it to zero.
			double maximageScaleLong = (float)limitResizeLong/rectOutBoundsMax;
			double maximageScaleShort = (float)limitResizeShort/rectOutBoundsMin;
			// The smaller of the two limit ratios is used, so both limits hold. With limits
			// 1024/800 on a 2048x1536 image, that is min(0.5, 0.52) = 0.5.
			double maximageScale = Math.min(maximageScaleLong, maximageScaleShort);

			Point[] relativeSelectionArea = surface.getRelativeSelectionArea();
			int canvasDim = surface.getDrawingWidth();

			// Both axes use one factor, the long side divided by the surface drawing width, with
			// +0.5 rounding to nearest. Example: a drawing width of 480 and a long side of 2048
			// map x = 240 to 1024.
			for (int i=0; i<relativeSelectionArea.length; i++) {
				// Reverse scale to get absolute rectangle
				relativeSelectionArea[i].x = (int)(relativeSelectionArea[i].x*imageOutBoundsLong/(double)canvasDim + 0.5);
				relativeSelectionArea[i].y = (int)(relativeSelectionArea[i].y*imageOutBoundsLong/(double)canvasDim + 0.5);
			}

			// Calculating selection side length
			float topSide = (float) Math.sqrt(
						Math.pow((relativeSelectionArea[1].x - relativeSelectionArea[0].x),2) +
						Math.pow((relativeSelectionArea[1].y - relativeSelectionArea[0].y),2)
						);
			// The side pairs imply the point order: 0 and 1 span the top edge, 3 and 2 the bottom,
			// 0 and 3 the left, and 1 and 2 the right; each side is a Euclidean length in image
			// pixels.
			float bottomSide = (float) Math.sqrt(
					Math.pow((relativeSelectionArea[2].x- relativeSelectionArea[3].x),2) + 
					Math.pow((relativeSelectionArea[2].y - relativeSelectionArea[3].y),2)
					);
			float leftSide = (float) Math.sqrt(
						Math.pow((relativeSelectionArea[3].x - relativeSelectionArea[0].x),2) +
						Math.pow((relativeSelectionArea[3].y - relativeSelectionArea[0].y),2)
					);
			float rightSide = (float) Math.sqrt(
						Math.pow((relativeSelectionArea[2].x - relativeSelectionArea[1].x),2) +
						Math.pow((relativeSelectionArea[2].y - relativeSelectionArea[1].y),2)
					);

			EScrapLog.d("topSide   : "+topSide);
			EScrapLog.d("bottomSide: "+bottomSide);
			EScrapLog.d("leftSide  : "+leftSide);
			EScrapLog.d("rightSide : "+rightSide);

			// Scale factors when returning to its natural rectangle shape
			float scalefactorw = Math.max(topSide, bottomSide)/Math.min(topSide, bottomSide);
			// Each factor is the longer of two opposite sides divided by the shorter, so it is at
			// least 1 and measures how far the shape narrows.
			float scalefactorh = Math.max(leftSide, rightSide)/Math.min(leftSide, rightSide);

			// Example: top 1000, bottom 800, left and right 600 give scalefactorw 1.25 and
			// scalefactorh 1.0, so width is 1.0 × 1000 = 1000 and height is 1.25 × 600 = 750; the
			// int cast truncates any fraction.
			int outputWidth = (int)(scalefactorh*Math.max(topSide, bottomSide));
			int outputHeight = (int)(scalefactorw*Math.max(leftSide, rightSide)); 

			// Get selected format
			Bitmap.CompressFormat format = EScrapPreferenceActivity.getCompressFormat(context);

			// Select image file extension depend on compress format
			String imageExtension = ".jpg";
			// Any format other than PNG keeps the .jpg extension.
			if (format.equals(Bitmap.CompressFormat.PNG)) {
				imageExtension = ".png";
			}

			// The image and the thumbnail share one base name; the thumbnail adds t.jpg, so its
			// name always differs from the image's .jpg or .png name.
			String nameBase = ExternalStorageManager.getTemporaryFile();
			// These locals shadow the activity fields of the same names, which receive these
			// values only on success.
			String editedImageFile = nameBase + imageExtension;
			String editedThumbnailFile = nameBase + "t.jpg";
			EScrapLog.d("format = " + format);
			EScrapLog.d("tempName = " + editedImageFile);

			boolean isSharpness = EScrapPreferenceActivity.isSharpness(context);

			int jpegQuality = EScrapPreferenceActivity.getJpegQuality(context);

			// Convert image file
			editor.convert(
					imageFile,
					editedImageFile,
					format,
					jpegQuality,
					maximageScale,
					relativeSelectionArea,
					outputWidth,
					outputHeight,
					orientation==OrientationSensor.Orientation.VERTICAL,
					curBrightness,
					curContrast,
					EScrapPreferenceActivity.isGrayScale(context),
					isSharpness
			);

			// Make thumbnail
			// Only the thumbnail result chooses between the success and error paths: a conversion
			// that wrote nothing leaves nothing to load.
			boolean cmpRslt = editor.loadFromFile(editedImageFile, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT) != null
					&& editor.compress(editedThumbnailFile, Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY);
			if (!cmpRslt) {
				editor.close();
				updateUiForError();
			} else {
				editor.close();
				// The fields must be set before updateUi, because its Runnable reads the
				// activity's editedImageFile and editedThumbnailFile, not these locals.
				PictureEditActivity.this.editedImageFile = editedImageFile;
				PictureEditActivity.this.editedThumbnailFile = editedThumbnailFile;
				updateUi();
			}
		}

		/**
		 * UIの更新処理（スクラップ編集画面を開き、ダイアログを閉じる）
		 */
		private void updateUi() {
			// Starting an activity and dismissing the dialog touch the UI, so both are posted to
			// the UI thread from this worker thread.
			PictureEditActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(
							getApplicationContext(),
							ScrapEditActivity.class
					);
					intent.putExtra(ScrapEditActivity.EXTRA_IMAGEFILE, editedImageFile);
					intent.putExtra(ScrapEditActivity.EXTRA_THUMBNAILFILE, editedThumbnailFile);
					startActivity(intent);

					progressDialog.dismiss();
				}
			});
		}

		/**
		 * UIの更新処理（ダイアログを閉じ、エラーメッセージを画面上に表示する）
		 */
		private void updateUiForError() {
			PictureEditActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					// The builder uses the context taken from the Next button's view when the
					// thread was created.
					AlertDialog.Builder dlg = new AlertDialog.Builder(context);
					dlg.setTitle(R.string.error_title_save);
					dlg.setMessage(R.string.error_message_save);
					dlg.setPositiveButton(R.string.ok, null);
					dlg.show();
				}
			});
		}
	}

}
