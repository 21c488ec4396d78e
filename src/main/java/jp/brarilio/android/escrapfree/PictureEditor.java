/*
 * Owns one Bitmap and runs an image pipeline on it: loading from file with subsampling and then
 * scaling to a target size, rotating, adjusting grey, brightness and contrast, cropping the
 * quadrilateral into a new RGB_565 bitmap, and compressing to a file. Pixel work goes through
 * native methods from the "picedit" library. The Java side feeds them horizontal row blocks
 * through the shared workBuf. Scale, rotate and convert replace the held bitmap and recycle the
 * old one. close recycles the bitmap and drops workBuf, so it has to be the last call.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class PictureEditor {
    /**
     * Holds 51200 ARGB ints; row-block loops take workBuf.length / width rows at a time, e.g. a
     * 1280-wide image is processed 40 rows per block.
     */
    private static final int WORKBUF_SIZE = 1024 * 50;
    private static final float ROTATION_DEGREES_VERTICAL = 90.0f;
    private static final float ROTATION_DEGREES_HORIZONTAL = 0.0f;

    private static final int SHARPNESS_THRESHOLD = 5;
    private static final float SHARPNESS_STRENGTH = 2.0f;
    private Bitmap bitmap;
    private int[] workBuf;
    
    static {
        // Runs when the class is first used; without the library this throws an
        // UnsatisfiedLinkError and none of the native methods can be called.
        System.loadLibrary("picedit");
    }

    public PictureEditor() {
        workBuf = new int[WORKBUF_SIZE];
    }
    
    public PictureEditor(Bitmap bitmap) {
        this.bitmap = bitmap;
        workBuf = new int[WORKBUF_SIZE];
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bmp) {
        bitmap = bmp;
    }

    public void scale(int longWidth, int shortWidth) {
        int wideWidth = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int narrowWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float wscale0 = (float) longWidth / wideWidth;
        float wscale1 = (float) shortWidth / narrowWidth;
        // The larger ratio makes the long side at least longWidth and the short side at least
        // shortWidth. Example: 800x600 scaled to 1280/720 gives 1.6 against 1.2, so 1.6 and a
        // 1280x960 result.
        float scale = Math.max(wscale0, wscale1);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap workBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The previous bitmap is recycled, so a reference obtained earlier from getBitmap must not
        // be drawn afterwards.
        bitmap.recycle();
        bitmap = workBitmap;
    }

    public void rotate(OrientationSensor.Orientation orientation) {
        float degrees;
        // Any orientation other than VERTICAL gives 0 degrees, which still makes a copy and
        // recycles the original.
        if (orientation == OrientationSensor.Orientation.VERTICAL) {
            degrees = ROTATION_DEGREES_VERTICAL;
        } else {
            degrees = ROTATION_DEGREES_HORIZONTAL;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap workBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        bitmap = workBitmap;
    }

    public Bitmap loadFromFile(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeFile(fileName, options);

        return bitmap;
    }

    public Bitmap loadFromFile(String fileName, int width, int height) {
        return loadFromFile(fileName, width, height, null);
    }

    public Bitmap loadFromFile(String fileName, Context context) {
        return loadFromFile(fileName, context, null);
    }

    public Bitmap loadFromFile(String fileName, Context context, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        WindowManager winMng
            = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = winMng.getDefaultDisplay();

        // The display's long and short sides become the load targets whatever the current
        // orientation.
        int longWidth = Math.max(disp.getHeight(), disp.getWidth());
        int shortWidth = Math.min(disp.getHeight(), disp.getWidth());
        return loadFromFile(fileName, longWidth, shortWidth, config);
    }

    public Bitmap loadFromFile(String fileName, int width, int height, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        // Long and short sides are compared separately, so a portrait file is treated like a
        // landscape one of the same size.
        int lwidth = Math.max(options.outWidth, options.outHeight);
        int swidth = Math.min(options.outWidth, options.outHeight);
        // Integer division plus one keeps each factor at least 1 even for images smaller than the
        // target. Example: a 4000x3000 file against 1280x720 gives 4 and 5, so inSampleSize 5.
        int widthScale = lwidth / width + 1;
        int heightScale = swidth / height + 1;
        options.inSampleSize = Math.max(widthScale, heightScale);
        options.inPreferredConfig = config;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = false;
        // Returns null when the file can't be decoded, and the held bitmap is then null too.
        bitmap = BitmapFactory.decodeFile(fileName, options);
        if (bitmap == null) {
            return null;
        }
        // The subsampled image is rescaled so its sides reach the targets; in the example 800x600
        // becomes 1280x960.
        scale(width, height);

        return bitmap;
    }

    public void close() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // After this every method that touches bitmap or workBuf fails, so the object can't be
        // reused.
        workBuf = null;
    }

    public void changeBrightnessAndContrast(int brightness, int contrast, boolean isGray) {
        changeBrightnessAndContrast(bitmap, brightness, contrast, isGray);
    }

    public void changeBrightnessAndContrast(Bitmap bmap, int brightness, int contrast, boolean isGray) {
        int bmWidth = bmap.getWidth();
        int bmHeight = bmap.getHeight();
        // Rows per block are fitted to the buffer; the check below shortens the last block, e.g.
        // height 1010 in 40-row blocks ends with 10 rows.
        int blockRows = workBuf.length / bmWidth;
        for (int i = 0; i < bmHeight; i += blockRows) {
            if (i + blockRows > bmHeight) {
                blockRows = bmHeight - i;
            }
            bmap.getPixels(workBuf, 0, bmWidth, 0, i, bmWidth, blockRows);
            if (isGray) {
                changeGrayScale(workBuf);
            }
            // The arrays these return are ignored; workBuf is written back as it stands, so the
            // code relies on each call altering workBuf itself, in the order grey, brightness,
            // contrast.
            changeBrightness(workBuf, brightness);
            changeContrast(workBuf, contrast);
            // Each block is written into the held bitmap field.
            bitmap.setPixels(workBuf, 0, bmWidth, 0, i, bmWidth, blockRows);
        }
    }

    public native int[] changeGrayScale(int[] buf);
    public native int[] changeBrightness(int[] buf, int brightness);
    public native int[] changeContrast(int[] buf, int contrast);

    public void convert(Point[] clipPosition,
            int dstWidth, int dstHeight, boolean isFilter) {
        // Corners are flattened to x0,y0,x1,y1,... in the order the caller gives them.
        int[] clipPos = new int[clipPosition.length * 2];
        int i = 0;
        for (Point pt : clipPosition) {
            clipPos[i ++] = pt.x;
            clipPos[i ++] = pt.y;
        }
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();

        // The source pixels are copied out as raw bytes (row stride times height) before the
        // source is recycled, so the native code reads only this array.
        ByteBuffer pixelBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(pixelBuffer);
        byte [] pixels = pixelBuffer.array();

        bitmap.recycle();

        // The result is always RGB_565 at the requested size, whatever the source format was.
        bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);

        int blockRows = workBuf.length / dstWidth;
        // -1 turns sharpening off; otherwise the threshold and SHARPNESS_STRENGTH are passed on.
        int sharpness = (isFilter ? SHARPNESS_THRESHOLD : -1);
        for (i = 0; i < dstHeight; i += blockRows) {
            if (i + blockRows > dstHeight) {
                blockRows = dstHeight - i;
            }
        
            // 元画像のピクセル列から変換後の行ブロックをネイティブで生成する
            convertRgb565(pixels, bmWidth, bmHeight, clipPos, workBuf, i, blockRows,
                    dstWidth, dstHeight, sharpness, SHARPNESS_STRENGTH);
            // Each pass has the native code fill workBuf with destination rows i to i + blockRows
            // - 1, which are then copied into the new bitmap.
            bitmap.setPixels(workBuf, 0, dstWidth, 0, i, dstWidth, blockRows);
        }
    }

    public void convert(final String srcFileName, final String dstFileName,
            final Bitmap.CompressFormat compressFormat, final int quality,
            double scale, Point[] clipPosition, int dstWidth, int dstHeight,
            boolean isVertical, final int brightness, final int contrast, boolean isGray, boolean isFilter) {
        int[] clipPos = new int[clipPosition.length * 2];
        int i = 0;
        for (Point pt : clipPosition) {
            clipPos[i ++] = pt.x;
            clipPos[i ++] = pt.y;
        }
        // The native side gets 1 for PNG and 0 for every other format.
        int compressFormatCode = (compressFormat.equals(Bitmap.CompressFormat.PNG) ? 1 : 0);

        int sharpness = (isFilter ? SHARPNESS_THRESHOLD : -1);
        // The native method does the whole file-to-file conversion; this method doesn't change the
        // held bitmap.
        convert(srcFileName, dstFileName, compressFormatCode, quality, scale,
                clipPos, dstWidth, dstHeight, isVertical, brightness, contrast, isGray,
                sharpness, SHARPNESS_STRENGTH);
    }

    public boolean compress(String outputFileName, Bitmap.CompressFormat compressFormat, int quality) {
        FileOutputStream fos = null;
        boolean result = false;
        try {
            try {
                fos = new FileOutputStream(outputFileName);
                // Returns false when the file can't be opened; a failed close is only logged and
                // doesn't change the result.
                result = bitmap.compress(compressFormat, quality, fos);
            } catch (FileNotFoundException e) {
                EScrapLog.e("File not found. [" + outputFileName + "]");
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    EScrapLog.w("File close exception. [" + outputFileName + "]");
                }
            }
        }
        return result;
    }

    public native boolean convert(final String srcFileName, final String dstFileName,
            final int compressFormat, final int quality,
            double scale, int[] clipPosition, int dstWidth, int dstHeight, boolean isVertical,
            int brightness, int contrast, boolean isGray, int sharpness, float sharpnessStrength);

    public native int[] convertRgb565(byte[] pixels, int bmWidth, int bmHeight,
            int[] clipPosition, int[] result, int blockPosY, int blockRows,
            int dstWidth, int dstHeight, int sharpness, float sharpnessStrength);
}
