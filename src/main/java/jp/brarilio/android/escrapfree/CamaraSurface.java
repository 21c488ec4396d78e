/*
 * Camera preview surface that opens the camera when the surface is created and releases it when
 * the surface is destroyed. On each surfaceChanged it picks the largest supported picture size and
 * a preview size that fits the view, preferring one with the picture's aspect. It then forces auto
 * focus, scene and white balance at top JPEG quality, resizes itself to the preview and starts the
 * preview. The camera field is shared state: the flash methods and take() use it, so
 * surfaceCreated must have opened it first. Optional parameters go through
 * ReflectCameraParameters, whose list results are checked for null.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

import jp.brarilio.android.escrapfree.reflect.ReflectCameraParameters;
import jp.brarilio.android.escrapfree.reflect.ReflectHardwareService;

/**
 * カメラ表示用 SurfacView.
 */
public class CamaraSurface extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Camera.Parameters accepts JPEG quality from 1 to 100, so this is the highest setting.
     */
    private static final int JPEG_QUALITY = 100;

    /**
     * Set in surfaceCreated, and set back to null in surfaceDestroyed or when the preview display
     * can't be attached.
     */
    private Camera camera;
    private SurfaceHolder holder;

    public CamaraSurface(Context context) {
        super(context);
        holder = getHolder();

        holder.addCallback(this); //コールバックは自分自身
        // Push buffers are the surface type camera preview needs on older platform versions; later
        // versions ignore the setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // If attaching fails, the camera is released at once so the device isn't held, and
            // camera stays null.
            camera.release();
            camera = null;
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped before release so the camera is free for the next surfaceCreated.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Camera.Parameters params = camera.getParameters();

        // 撮像サイズの設定
        List<Size> supportedPicSizes = ReflectCameraParameters.getSupportedPictureSizes(params);
        Size maxPicSize;
        if (supportedPicSizes != null && supportedPicSizes.size() > 0) {
            // 最大サイズ設定
            maxPicSize = getMaxSize(supportedPicSizes);
        } else {
            // SupportedPictureSizesが取れない場合、デフォルトの10倍にする。
            maxPicSize = params.getPictureSize();
            // Scales the default picture size by ten in each dimension, e.g. 640x480 becomes
            // 6400x4800.
            maxPicSize.width *= 10;
            maxPicSize.height *= 10;
        }
        // Only written into params here; the camera receives it when setParameters runs further
        // down.
        params.setPictureSize(maxPicSize.width, maxPicSize.height);

        // プレビューサイズの設定
        List<Size> supportedPrevSizes = ReflectCameraParameters.getSupportedPreviewSizes(params);
        int prevWidth, prevHeight;
        if (supportedPrevSizes != null && supportedPrevSizes.size() > 0) {
            // ビューのサイズ以下で、撮像サイズとアスペクト比が一致するものを優先してサーチ
            Size prevSize = getMaxSize(supportedPrevSizes, width, height, maxPicSize.width, maxPicSize.height);
            if (prevSize != null) {
                prevWidth = prevSize.width;
                prevHeight = prevSize.height;
            } else {
                // Falls back to the view's own dimensions for both the preview size and the layout
                // below.
                prevWidth = width;
                prevHeight = height;
            }
            params.setPreviewSize(prevWidth, prevHeight);
        } else {
            // 取れない場合は撮像サイズのアスペクト比に合わせる
            Size picSize = params.getPictureSize();
            // Cross-multiplied, so the scale factors compare untruncated. E.g. a 2048x1536 picture
            // in an 800x480 view: 2048*480 > 1536*800 fails, so the preview becomes 640x480. This
            // branch resizes only the view and sets no preview size.
            if (picSize.width * height > picSize.height * width) {
                prevWidth = width;
                prevHeight = (picSize.height * width) / picSize.width;
            } else {
                prevWidth = (picSize.width * height) / picSize.height;
                prevHeight = height;
            }
        }

        // その他の設定(オートフォーカス等)
        String lastFucus = ReflectCameraParameters.getFocusMode(params);
        String lastScene = ReflectCameraParameters.getSceneMode(params);
        String lastWb = ReflectCameraParameters.getWhiteBalance(params);

        ReflectCameraParameters.setFocusMode(params, Camera.Parameters.FOCUS_MODE_AUTO);
        ReflectCameraParameters.setSceneMode(params, Camera.Parameters.SCENE_MODE_AUTO);
        ReflectCameraParameters.setWhiteBalance(params, Camera.Parameters.WHITE_BALANCE_AUTO);
        ReflectCameraParameters.setJpegQuality(params, JPEG_QUALITY);
        EScrapLog.d(String.format("af:%s >> %s, scene:%s >> %s, wb:%s >> %s, quality:>> %d",
                lastFucus, Camera.Parameters.FOCUS_MODE_AUTO,
                lastScene ,Camera.Parameters.SCENE_MODE_AUTO,
                lastWb, Camera.Parameters.WHITE_BALANCE_AUTO,
                JPEG_QUALITY));

        // カメラのパラメータセット
        try {
            // The resize and startPreview below still run after a failure here.
            camera.setParameters(params); // 失敗してもログ出力のみで続行
        } catch (RuntimeException e) {
            EScrapLog.e("Failed camera.setParameters()");
        }

        // サイズの変更
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Sizing the view to the preview dimensions keeps the preview from being stretched;
        // CameraActivity centers the view in its LinearLayout.
        lp.width = prevWidth;
        lp.height = prevHeight;
        setLayoutParams(lp);

        // Started last, so the parameters and layout are already in place.
        camera.startPreview(); // プレビュー開始
    }

    public void setOnFlashLight() {
        // The hardware-service call runs first, whether or not the parameter change below
        // succeeds.
        ReflectHardwareService.setFlashlightEnabled(true); // HWインタフェースのフラッシュライト設定

        Camera.Parameters params = camera.getParameters();
        List<String> flashModes = ReflectCameraParameters.getSupportedFlashModes(params);
        // A null list skips the flash-mode change, but the hardware-service call above has already
        // run.
        if (flashModes != null) {
            try {
                // Torch keeps the light on continuously; when torch isn't supported, FLASH_MODE_ON
                // is used, which fires only at capture.
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    ReflectCameraParameters.setFlashMode(params, Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    ReflectCameraParameters.setFlashMode(params, Camera.Parameters.FLASH_MODE_ON);
                }
                camera.setParameters(params);
            } catch (RuntimeException e) {
                // フラッシュの設定に失敗しても無視する
            }
        }
    }

    public void setOffFlashLight() {
        ReflectHardwareService.setFlashlightEnabled(false);

        // Unlike turning the flash on, this doesn't check the supported modes; any
        // RuntimeException from these calls is ignored.
        try {
            Camera.Parameters params = camera.getParameters();
            ReflectCameraParameters.setFlashMode(params, Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (RuntimeException e) {
        }
    }

    public void take(Photographer.IOnTakenListener listener) {
        // Each call creates a new Photographer and hands it the shared camera; the listener's
        // onTaken receives the String that CameraActivity passes on as the image file.
        Photographer photographer = new Photographer();
        photographer.take(camera, listener);
    }

    /**
     * Returns the entry with the largest width*height, keeping the first one on ties because of
     * the strict <; e.g. 2592x1944 (5038848) beats 2048x1536. It returns null only for an empty
     * list, which the caller rules out.
     */
    private Size getMaxSize(List<Size> sizeList) {
        long maxWhSize = 0;
        Size maxSize = null;

        for (Size size : sizeList) {
            if (maxWhSize < (size.width * size.height)) {
                maxSize = size;
                maxWhSize = maxSize.width * maxSize.height;
            }
        }

        return maxSize;
    }

    /**
     * Picks the largest area within the limits, preferring the largest one that matches the
     * aspect: with 4:3 aspect, 640x480 and 800x480 in either order return 640x480.
     */
    private Size getMaxSize(List<Size> sizeList, int limitWidth, int limitHeight, int aspectRateWidth, int aspectRateHeight) {
        long maxWhSize = 0;
        Size maxSize = null;
        Size maxSizePerfect = null; // アスペクト比がマッチして最大のカメラサイズ
        long maxPerfectWhSize = 0;

        for (Size size : sizeList) {
            // Sizes larger than the view in either dimension are never chosen.
            if ((size.width <= limitWidth && size.height <= limitHeight)) {
                if (maxWhSize < (size.width * size.height)) {
                    maxSize = size;
                    maxWhSize = maxSize.width * maxSize.height;
                }
                // Integer division: height*aspectW/aspectH must equal width exactly, e.g. with
                // 2048x1536, 480*2048/1536 = 640 matches 640x480 but not 800x480.
                if (((size.height * aspectRateWidth) / aspectRateHeight) == size.width
                        && maxPerfectWhSize < (size.width * size.height)) {
                    maxSizePerfect = size;
                    maxPerfectWhSize = maxSizePerfect.width * maxSizePerfect.height;
                }
            }
        }

        // An aspect match wins even over a larger non-matching size; the result is null only when
        // no size fits the view.
        return maxSizePerfect != null ? maxSizePerfect : maxSize;
    }
}
