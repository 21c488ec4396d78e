package jp.brarilio.android.escrapfree;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * サムネインを管理するクラスです。
 * 
 */
public final class ThumbnailManager {

	/** シングルトンなインスタンス */
	private static ThumbnailManager instance =
		new ThumbnailManager();
	
	/**
	 * Constructor
	 */
	private ThumbnailManager() {
	}
	
	/**
	 * シングルトンなインスタンスを取得します。
	 * 
	 * @return インスタンス
	 */
	public static ThumbnailManager getInstance() {
		return instance;
	}
	
	/** サムネイルイメージのプール */
	private Map<String, SoftReference<Bitmap>> imagePool =
		new HashMap<String, SoftReference<Bitmap>>();
	
	/** スレッドメッセージを処理するハンドラ */
	private Handler handler = new Handler();

	/**
	 * ImageViewに設定します。<br/>
	 * 
	 * @param imageView イメージビュー
	 * @param thumbnail サムネイルファイルのURI
	 * @param width 幅
	 * @param height 高さ
	 */
	public void setImageView(final ImageView imageView,
		final String thumbnail, final int width, final int height) {
		
		// One loader thread serves all requests. It is started on the first call, and later calls
		// wake it if it is waiting.
		loader.addQueue(new ImageData(imageView, thumbnail, width, height));
		if (!loader.isAlive()) {
			loader.start();
		} else {
			synchronized (loader) {
				loader.notifyAll();
			}
		}
	}
	
	/**
	 * 画像ファイルのURIから画像を作成します。
	 * 
	 * @param uri 画像ファイルのURI
	 * @param width 幅
	 * @param height 高さ
	 * @return 作成された画像のビットマップ
	 */
	private Bitmap getImage(final String uri,
		final int width, final int height) {
		
		// SoftReference lets the GC reclaim cached bitmaps under memory pressure. A cleared
		// reference returns null and the thumbnail is rebuilt. The cache key is the URI only, so a
		// later request with another size gets the bitmap first built.
		SoftReference<Bitmap> refBitmap = imagePool.get(uri);
		
		Bitmap bitmap;
		
		if (refBitmap == null) {
			bitmap = createThumbnail(uri, width, height);
			// On a first miss a null result is not cached, so a failed load is retried on the next
			// request.
			if (bitmap != null) {
				imagePool.put(uri, new SoftReference<Bitmap>(bitmap));
			}
		} else {
			bitmap = refBitmap.get();
			
			if (bitmap == null) {
				bitmap = createThumbnail(uri, width, height);
				imagePool.put(uri, new SoftReference<Bitmap>(bitmap));
			}
		}
		
		return bitmap;
	}
	
	/**
	 * サムネインイメージの作成をします。
	 * 
	 * @param uri サムネインイメージのファイル
	 * @param width 幅
	 * @param height 高さ
	 * @return サムネインのビットマップ
	 */
	private Bitmap createThumbnail(final String uri,
		final int width, final int height) {
		
		PictureEditor editor = new PictureEditor();
		
		// RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
		return editor.loadFromFile(uri, width, height, Bitmap.Config.RGB_565);
	}
	
	/**
	 * 画像データ
	 *
	 */
	private class ImageData {
		public ImageView view;
		public String uri;
		public int width;
		public int height;
		
		/**
		 * Constructor
		 * 
		 * @param view イメージビュー
		 * @param uri 画像ファイルのURI
		 * @param width 幅
		 * @param height 高さ
		 */
		public ImageData(final ImageView view, final String uri, final int width,
			final int height) {
			this.view = view;
			this.uri = uri;
			this.width = width;
			this.height = height;
		}
	}
	
	/**
	 * 画像提供スレッド。
	 *
	 */
	private class ImageLoader extends Thread {
		private ConcurrentLinkedQueue<ImageData> imageDataQueue =
			new ConcurrentLinkedQueue<ImageData>();

		/**
		 * キューを追加します。
		 * 
		 * @param imageData キューへ追加する画像データ
		 */
		public void addQueue(final ImageData imageData) {
			imageDataQueue.add(imageData);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			// The loop never exits, so the thread lives as long as the process.
			while (true) {
				// データが無ければ待ち状態
				if (imageDataQueue.isEmpty()) {
					// An empty queue waits until setImageView calls notifyAll. The queue is checked
					// again under the lock, so a request added just before the wait is not missed.
					// An interrupt is logged and the loop checks the queue again.
					try {
						synchronized (this) {
							if (imageDataQueue.isEmpty()) {
								wait();
							}
						}
					} catch (InterruptedException e) {
						EScrapLog.w("Interrupted ThumbnailManager thread.");
					}
				} else {
					// 取り出して
					final ImageData data = imageDataQueue.poll();
					
					// 画像設定のタスクを追加
					final Bitmap bmp = getImage(data.uri, data.width, data.height);
					// ImageView may only be changed on the thread that owns handler. Handler()
					// binds to the Looper of the thread that first loads this class, so
					// getInstance must first be called on the main thread.
					handler.post(new Runnable() {
						public void run() {
							data.view.setImageBitmap(bmp);
						}
					});
				}
			}
		}
	}
	private ImageLoader loader = new ImageLoader();
}
