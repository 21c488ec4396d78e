/*
 * Shows one image file full-screen and lets the user pan it, fling it and zoom it. onCreate reads
 * the file path from the intent, attaches the touch listeners, shows a spinner and starts run() on
 * a background thread; the handler then puts the decoded bitmap into the ImageView and closes the
 * spinner. The first onWindowFocusChanged measures the view and the image, computes the fit scale
 * and centres the image. All movement works through the shared fields nowPos, zoomScale and
 * lastSpeed: revisePosition clamps them, and every redraw builds a matrix that scales by
 * baseScale*zoomScale and then translates by nowPos.
 */
package jp.brarilio.android.escrapfree;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;
import android.widget.ZoomControls;

/**
 * Implements Runnable only so that run() can be the decode job handed to the Thread in onCreate.
 */
public class PictureViewActivity extends AbstractBaseActivity implements Runnable {
	
	/** ズームスケールの修正値（dip）*/
	private static final float SMOOTHZOOM_SCALE_PER_DIP			= 0.02f;
	
	/** ボタンズーム：ズームイン */
	private static final float ZOOMIN_SCALE			= 0.75f;
	
	/** ボタンズーム：ズームアウト */
	private static final float ZOOMOUT_SCALE		= -0.75f;
	
	/** スクロールアニメーション：アニメーションの周期（ミリ秒） */
	private static final int ANIMATION_INTERVAL		= 33;
	
	/** スクロールアニメーション：減速量 */
	private static final PointF ANIMATION_ACCELERATION	= new PointF(){
		{
			set(-0.5f, -0.5f);
		}
	};

	/** スクロールアニメーション：スクロール開始とする速度のしきい値（すこしでもタッチが残っていると速度が0にならない為） */
	private static final float ANIMATION_THRESHOLD		= 10f;
	
	/**
	 * Intent extra key whose value is the image path, used by both the bounds-only decode and the
	 * full decode.
	 */
	public static final String EXTRA_IMAGEFILE		= "imageFile";
	
	private String imageFile;
	private Bitmap bitmap = null;
	
	/** ビットマップの拡大率 */
	private float zoomScale = 1.0f;
	
	/** ビットマップ・ビューの描画開始x,y座標 */
	private PointF nowPos = new PointF();
	
	/** 最後に処理されたタッチのx,y座標 */
	private PointF lastTouchPos = new PointF();
	
	/** 直前フレーム時のスクロール速度（移動量） */
	private PointF lastSpeed = new PointF();
	
	/** スムースズームの１ドットあたりのズーム量 */
	private float smoothZoomScalePerPixels;
	
	/** ビューの横サイズ、縦サイズ */
	private int viewWidth, viewHeight;
	
	/** 画像の横サイズ縦サイズ */
	private float bitmapWidth, bitmapHeight;
	
	/** ビットマップをビューにおさめるのに必要な倍率（ビットマップの縦サイズをビューの縦サイズに合わせた場合の倍率と、横サイズをビューの横サイズに合わせた場合とで小さいほうを採用） */
	private float baseScale;
	
	/** スクロールのアニメーション担当オブジェクト */
	private ScrollAnimation scrollAnimation = null;
	
	/** サイズ取得などの初期化が済んでいるかどうか */
	private boolean hasInitialized = false;
	private ProgressDialog progressDialog;
	
	/**
	 * Built when the activity is constructed, so handleMessage runs on the UI thread, where the
	 * ImageView may be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			ImageView pictureView = (ImageView)findViewById(R.id.PictureImageView);
			pictureView.setImageBitmap(bitmap);
			
			progressDialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.picture);
		
		// intentから写真のパラメータをいただく
		Bundle extras = getIntent().getExtras();
		// The same path is decoded twice: here in the background for pixels, and in
		// onWindowFocusChanged for size only.
		imageFile = extras.getString(EXTRA_IMAGEFILE);
		
		LinearLayout smoothZoomLayout = (LinearLayout)findViewById(R.id.SmoothZoomLinearLayout);
		smoothZoomLayout.setOnTouchListener(smoothZoomListener);
		
		// 50dipの移動でズーム量1.0とする
		smoothZoomScalePerPixels = 1.0f / DisplayManager.dipToPixel(this, 50);

		ImageView pictureView = (ImageView)findViewById(R.id.PictureImageView);
		pictureView.setOnTouchListener(pictureListener);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage( getString(R.string.loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
		// The spinner stays up until run() has decoded the bitmap and the handler receives its
		// message.
		progressDialog.show();
		
		Thread thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
		// View sizes are still zero before layout, so measuring waits for the first focus change,
		// and the flag keeps it to a single run.
		if (hasInitialized == false){
			hasInitialized = true;
		
			BitmapFactory.Options option = new BitmapFactory.Options();
			// いったん画像ロードしてサイズを調べる
			option.inJustDecodeBounds = true;
			// A bounds-only decode reads the dimensions without waiting for the background decode,
			// so the layout can be set before the bitmap arrives.
			BitmapFactory.decodeFile(imageFile, option);
			
			bitmapWidth = option.outWidth;
			bitmapHeight = option.outHeight;
			
			// Must come first, because getToCenterPosition depends on baseScale.
			resetParameters();
			
			// 画面の中央に移動する
			PointF pos = getToCenterPosition();
			nowPos.x = pos.x;
			nowPos.y = pos.y;
			
			resetImage();
			
			ZoomControls zoom = (ZoomControls)findViewById(R.id.ZoomControls);
			zoom.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fadeOut();
					// After zoom changes zoomScale and nowPos, the same scale-then-translate
					// matrix as resetImage is applied.
					zoom(ZOOMIN_SCALE);
					
					Matrix matrix = new Matrix();
					matrix.postScale(baseScale * zoomScale, baseScale * zoomScale);
					matrix.postTranslate(nowPos.x, nowPos.y);
					ImageView pictureView = (ImageView)findViewById(R.id.PictureImageView);
					pictureView.setImageMatrix(matrix);
				}
			});
			zoom.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fadeOut();
					
					zoom(ZOOMOUT_SCALE);
			
					Matrix matrix = new Matrix();
					matrix.postScale(baseScale * zoomScale, baseScale * zoomScale);
					matrix.postTranslate(nowPos.x, nowPos.y);
					ImageView pictureView = (ImageView)findViewById(R.id.PictureImageView);
					pictureView.setImageMatrix(matrix);
				}
			});
		}
	}
	
	private void resetParameters(){
		ImageView pictureView = (ImageView)findViewById(R.id.PictureImageView);
		viewWidth = pictureView.getWidth();
		viewHeight = pictureView.getHeight();
					
		float scaleWidth = viewWidth / bitmapWidth;
		float scaleHeight = viewHeight / bitmapHeight;
		// Example: a 480x800 view and a 960x1280 image give 0.5 and 0.625, so 0.5 is used and the
		// whole image fits, filling the width.
		baseScale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
	}
	
	/**
	 * Adds z to zoomScale, never going below 1.0, and shifts nowPos so that the image point at the
	 * centre of the view stays there.
	 */
	private void zoom(float z){
		// Already at the minimum and asked to shrink: zoomScale is only pinned at 1.0 and the
		// position is left as it is.
		if(zoomScale <= 1.0f && z < 0){
			zoomScale = 1.0f;	
		}else{
			// センタリングされるためにつくられた空白（余白）の長さを調べる
			int marginX = (int)((viewWidth - (bitmapWidth * baseScale * zoomScale))) / 2;
			int marginY = (int)((viewHeight - (bitmapHeight * baseScale * zoomScale))) / 2 ;
			if(marginX <= 0) marginX = 0;
			if(marginY <= 0) marginY = 0;
			
			// センタリングや縮小を無視したbitmapベース（NOT ビューベース）のZoomScaleに変える
			float oldZoomScale = zoomScale;
			zoomScale += z;
			if(zoomScale < 1.0f)	zoomScale = 1.0f;
			
			// 余白はないものとして現在の表示中画像つまりbitmapの左上座標
			nowPos.x -= marginX;
			nowPos.y -= marginY;
			// 旧bitmapの中心位置を調べて
			float nowCenterX = - nowPos.x + viewWidth / 2;
			float nowCenterY = - nowPos.y + viewHeight / 2;
			// scaleを調節して新bitmap中心位置を求めて
			float newCenterX = (int)(zoomScale * nowCenterX / oldZoomScale + 0.5) - marginX;
			float newCenterY = (int)(zoomScale * nowCenterY / oldZoomScale + 0.5) - marginY;
			
			// 新bitmap左上座標を求める
			nowPos.x = viewWidth / 2 - newCenterX;
			nowPos.y = viewHeight / 2 - newCenterY;
			
			// スクロールアニメ解除
			lastSpeed.x = 0.0f;
			lastSpeed.y = 0.0f;
			
			revisePosition();
		}
	}

	/**
	 * Negative coordinates mean the scaled image is larger than the view on that axis.
	 */
	private PointF getToCenterPosition(){
		PointF point = new PointF();
		float bitmapW = bitmapWidth * baseScale * zoomScale;
		float bitmapH = bitmapHeight * baseScale * zoomScale;
		
		point.x = (viewWidth - bitmapW) / 2;
		point.y = (viewHeight - bitmapH) / 2;
		
		return point;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Frees the pixel memory now rather than waiting for garbage collection; the field is
		// cleared so it is not recycled twice.
		if (bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	private View.OnTouchListener smoothZoomListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the x coordinate is used: dragging right zooms in and dragging left zooms out.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				lastTouchPos.x = event.getX();
				
				lastSpeed.x = 0.0f;
				lastSpeed.y = 0.0f;
				// Returning true on down makes the following move events come to this listener.
				return true;

			case MotionEvent.ACTION_MOVE:
				// Example: a 20-pixel drag to the right at 0.01 per pixel gives zoom(+0.2).
				zoom(-(lastTouchPos.x - event.getX()) * smoothZoomScalePerPixels);
				lastTouchPos.x = event.getX();
				
				resetImage();
				break;
			}
			
			return false;
		}
	};
	
	private View.OnTouchListener pictureListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch( event.getAction() ){
			case MotionEvent.ACTION_DOWN:
				fadeIn();
				lastTouchPos.x = event.getX();
				lastTouchPos.y = event.getY();
				
				lastSpeed.x = 0.0f;
				lastSpeed.y = 0.0f;
				
				// Interrupting breaks the thread's sleep, so the fling stops as soon as a finger
				// touches the image.
				if(scrollAnimation != null){
					scrollAnimation.interrupt();
					scrollAnimation = null;
				}
				
				return true;
						
			case MotionEvent.ACTION_UP:
				fadeOut();
				
				// The threshold applies to the smoothed speed, so a finger that rests before
				// lifting does not start a fling.
				if (Math.abs(lastSpeed.x) > ANIMATION_THRESHOLD || Math.abs(lastSpeed.y) > ANIMATION_THRESHOLD){
					scrollAnimation = new ScrollAnimation();
					scrollAnimation.start();
				}
				return false;
				
			case MotionEvent.ACTION_MOVE:
				// （ひとつ前のフレームの移動量・速度）と（このフレームでの移動量・速度）に想定される加速度を
				// フィルタリングした値をスライダーの移動量・速度とする
				lastSpeed.x = lastSpeed.x * (1f - 0.3f) + (lastTouchPos.x - event.getX()) * 0.3f;
				lastSpeed.y = lastSpeed.y * (1f - 0.3f) + (lastTouchPos.y - event.getY()) * 0.3f;
			
				// The image moves with the finger: dragging left lowers nowPos.x.
				nowPos.x -= (lastTouchPos.x - event.getX());
				nowPos.y -= (lastTouchPos.y - event.getY());
					
				revisePosition();
				
				lastTouchPos.x = event.getX();
				lastTouchPos.y = event.getY();
				
				resetImage();
				break;
			}
			
			return false;
		}
	};
	
	/**
	 * Redraws from zoomScale and nowPos; the scale is applied before the translation, so nowPos is
	 * in view pixels.
	 */
	private void resetImage(){
		Matrix matrix = new Matrix();
		matrix.postScale(baseScale * zoomScale, baseScale * zoomScale);
		matrix.postTranslate(nowPos.x, nowPos.y);
		ImageView pictureView = (ImageView)findViewById(R.id.PictureImageView);
		pictureView.setImageMatrix(matrix);
	}
	
	//短い時はビューの中央に、長い時は上端・下端・左端・右端はみだしてないかのチェック
	private void revisePosition(){
		PointF center = getToCenterPosition();
		
		// zoomしても写真が画面よりちいさい場合は位置強制
		
		int nextMapWidth = (int)(bitmapWidth * baseScale * zoomScale);
		// An image narrower than the view is held at the centre; otherwise its left edge stays
		// between -(width-viewWidth) and 0, so no gap shows at either side.
		if (nextMapWidth < viewWidth){
			nowPos.x = center.x;
		}else if (nowPos.x < -(nextMapWidth - viewWidth)){
			nowPos.x = -(nextMapWidth - viewWidth);
		}else if (nowPos.x > 0){
			nowPos.x = 0;
		}

		int nextMapHeight = (int)(bitmapHeight * baseScale * zoomScale);
		if (nextMapHeight < viewHeight){
			nowPos.y = center.y;
		}else if (nowPos.y < -(nextMapHeight - viewHeight)){
			nowPos.y = -(nextMapHeight - viewHeight);
		}else if (nowPos.y > 0){
			nowPos.y = 0;
		}
	}
	
	/**
	 * スクロールを減速させていくアニメーションThread
	 */
	private class ScrollAnimation extends Thread {
	    @Override
	    public void run() {
	    	// Runs about every 33 ms, roughly 30 frames per second, until it is interrupted or the
	    	// speed reaches zero.
	    	while(true){
	    		try{
					sleep(ANIMATION_INTERVAL);
				}catch(InterruptedException e){
					return;
				}
	    		
	    		if (lastSpeed.x == 0 && lastSpeed.y == 0){
	    			return;
	    		}
	    		
	    		nowPos.x -= lastSpeed.x;
	    		nowPos.y -= lastSpeed.y;
 
	    		// Each axis moves 0.5 pixels closer to zero per frame and is clamped so it never
	    		// changes sign; a speed of 13 stops after 26 frames.
	    		if (lastSpeed.x < 0){
	    			lastSpeed.x -= ANIMATION_ACCELERATION.x;
	    			if (lastSpeed.x > 0)
	    				lastSpeed.x = 0;
	    		}else{
	    			lastSpeed.x += ANIMATION_ACCELERATION.x;
	    			if (lastSpeed.x < 0)
	    				lastSpeed.x = 0;
	    		}
	    		
	    		if (lastSpeed.y < 0){
	    			lastSpeed.y -= ANIMATION_ACCELERATION.y;
	    			if (lastSpeed.y > 0)
	    				lastSpeed.y = 0;
	    		}else{
	    			lastSpeed.y += ANIMATION_ACCELERATION.y;
	    			if (lastSpeed.y < 0)
	    				lastSpeed.y = 0;
	    		}
	    		
	    		// The position is clamped and the matrix built on this thread, while
	    		// setImageMatrix is passed to the UI thread because views may only be changed
	    		// there.
	    		revisePosition();
	    		
	    		final Matrix matrix = new Matrix();
				matrix.postScale(baseScale * zoomScale, baseScale * zoomScale);
				matrix.postTranslate(nowPos.x, nowPos.y);
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ImageView pictureView = (ImageView)findViewById(R.id.PictureImageView);
						pictureView.setImageMatrix(matrix);
					}});
	    	}
	    }
	}

	public void run() {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves memory, but
		// transparency is lost.
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		
		bitmap = BitmapFactory.decodeFile(imageFile, option);
		
		// Passes control to the handler on the UI thread, which shows the bitmap and closes the
		// spinner.
		handler.sendEmptyMessage(0);
	}
	
	private void fadeIn(){
		ViewAnimator viewAnimator = (ViewAnimator)findViewById(R.id.ViewAnimator);
		// Starts the fade-in only when no animation is attached, so repeated touches do not
		// restart it.
		if (viewAnimator.getAnimation() == null){
			viewAnimator.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			viewAnimator.setVisibility(View.VISIBLE);
		}
	}
	
	private void fadeOut(){
		ViewAnimator viewAnimator = (ViewAnimator)findViewById(R.id.ViewAnimator);
		// Unlike fadeIn, this always starts the fade-out, even if another animation is running.
		viewAnimator.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		viewAnimator.setVisibility(View.INVISIBLE);
	}

	@Override
	protected AbstractActivityInitializer getInitializer() {
		// Returns null, so this screen gives the base activity no initializer.
		return null;
	}
}
