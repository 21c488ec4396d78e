/*
 * Runs one capture: take starts autofocus, onAutoFocus waits briefly and requests a picture
 * whatever the focus result, and onPictureTaken writes the JPEG bytes to a temporary .jpg and
 * reports its path to the listener stored by take.
 */
package jp.brarilio.android.escrapfree;

import android.hardware.Camera;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * カメラのコントロールを行う。
 * 
 */
public class Photographer implements Camera.AutoFocusCallback, Camera.PictureCallback {

	public interface IOnTakenListener {
		void onTaken(String imageFile);
	}

	/** スリープする時間(ミリ秒). */
	private static final int AUTOFOCUS_SLEEP_TIME = 100;

	/** 画像キャプチャ完了の通知先. */
	private IOnTakenListener listener;

	/**
	 * 自動フォーカスを行い写真を撮る。
	 * 
	 * @param camera 対象のカメラ
	 * @param listener 撮影完了イベントの通知先
	 */
	public void take(Camera camera, IOnTakenListener listener) {
		this.listener = listener;
		camera.autoFocus(this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		String tempFile = ExternalStorageManager.getTemporaryFile() + ".jpg";

		ExternalStorageManager.cleanTemporary();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tempFile);
			out.write(data);

		} catch(FileNotFoundException e) {
			EScrapLog.e("File not found. [" + tempFile + "]");
			// A null path tells the listener the write failed; a failure only on close still
			// reports the path.
			tempFile = null;
		} catch(IOException e) {
			EScrapLog.e("File I/O exception. [" + tempFile + "]");
			tempFile = null;
		}

		if (out != null) {
			try { out.close(); } catch (IOException e) {
				EScrapLog.e("File close exception. [" + tempFile + "]");
			}
		}

		listener.onTaken(tempFile);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		try {
			Thread.sleep(AUTOFOCUS_SLEEP_TIME);
		} catch (InterruptedException e) {
			EScrapLog.w("Interrupted auto focus.");
		}
		// The third argument is the JPEG callback, so onPictureTaken receives compressed bytes.
		camera.takePicture(null, null, this);
	}
}
