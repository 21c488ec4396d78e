/*
 * Tests the picture editor on a synthetic photo. start() draws a dark quadrilateral on a white
 * 1600x1200 JPEG in the temporary folder and opens the vertical editor on it, and surface() makes
 * the surface callbacks the host would. The first test checks that the brightness bar lightens the
 * preview and that the brightness button resets the bar to 127. It then drags each selection
 * corner onto a page corner, presses Next and waits for the scrap editor. The JPEG that editor
 * receives must be the page, upright, shrunk and almost all dark, with a thumbnail whose shorter
 * side is 200. The second test deletes the source photo before Next, so the conversion fails, an
 * error alert shows and no activity starts.
 */
package jp.brarilio.android.escrapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PictureEditTest {
    /**
     * Page corners in the turned 1200x1600 picture the user sees; selection corner i is dragged
     * onto PAGE[i].
     */
    private static final int[][] PAGE = {{274, 325}, {949, 375}, {874, 1250}, {199, 1200}};

    @Test
    public void adjustsThePreviewAndCropsTheChosenCornersUpright() throws Exception {
        VerticalPictureEditActivity activity = start(PAGE);
        PictureEditSurface surface = surface(activity);

        // The preview is the photo turned: the page's middle is dark, and brightening lifts it.
        Bitmap preview = ReflectionHelpers.getField(surface, "baseBitmap");
        // 574 and 787 are the averages of PAGE's x and y values ((274+949+874+199)/4 = 574),
        // scaled to the preview so the sample lands inside the dark area at any preview size.
        int middleX = preview.getWidth() * 574 / 1200;
        int middleY = preview.getHeight() * 787 / 1600;
        // The fill has red 20, and JPEG and scaling keep it below 40.
        assertTrue(Color.red(preview.getPixel(middleX, middleY)) < 40);
        SeekBar brightness = activity.findViewById(R.id.BrightnessSeekBar);
        brightness.setProgress(200);
        // The field is read again so that a bitmap the surface replaced, and not just one it
        // edited, is seen.
        preview = ReflectionHelpers.getField(surface, "baseBitmap");
        assertTrue(Color.red(preview.getPixel(middleX, middleY)) > 80);
        activity.findViewById(R.id.BrightnessButton).performClick();
        // The brightness button resets the bar to 127, which leaves the preview as dark as before
        // the change.
        assertEquals(127, brightness.getProgress());
        preview = ReflectionHelpers.getField(surface, "baseBitmap");
        assertTrue(Color.red(preview.getPixel(middleX, middleY)) < 40);

        // Drag each corner of the selection onto the page's corner.
        Point[] corners = ReflectionHelpers.getField(surface, "selectionArea");
        // A picture point maps to the screen by scaling with drawWidth/1200 on both axes, since
        // the turned picture is 1200 wide, and adding the left and top offsets that centre the
        // drawing.
        int drawWidth = surface.getDrawingWidth();
        int left = (surface.getWidth() - drawWidth) / 2;
        int top = (surface.getHeight() - surface.getDrawingHeight()) / 2;
        for (int i = 0; i < 4; i++) {
            // Touching the corner's current screen position grabs it, the move drops it on the
            // page corner and the up releases it.
            TestSupport.touch(surface, MotionEvent.ACTION_DOWN, corners[i].x, corners[i].y);
            TestSupport.touch(surface, MotionEvent.ACTION_MOVE, left + PAGE[i][0] * drawWidth / 1200f,
                    top + PAGE[i][1] * drawWidth / 1200f);
            TestSupport.touch(surface, MotionEvent.ACTION_UP, 0, 0);
        }

        activity.findViewById(R.id.NextButton).performClick();
        // The scrap editor starts only after the conversion has finished, so the test polls until
        // an activity is started.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScrapEditActivity.class.getName(), next.getComponent().getClassName());

        // The 676x878 page, limited by the 1024x768 setting (x 0.64), comes out upright and dark.
        Bitmap scrap = BitmapFactory.decodeFile(next.getStringExtra("ImageFile"));
        assertTrue(next.getStringExtra("ImageFile").endsWith(".jpg"));
        // 676 x 0.64 = 432.6 and 878 x 0.64 = 561.9, hence 433 and 562, with 12 pixels of slack
        // for rounding and drag placement.
        assertEquals(433, scrap.getWidth(), 12);
        assertEquals(562, scrap.getHeight(), 12);
        int dark = 0;
        // Every 4th pixel of the middle 80% is sampled, which leaves out the edges where the crop
        // may catch white paper.
        for (int y = scrap.getHeight() / 10; y < scrap.getHeight() * 9 / 10; y += 4) {
            for (int x = scrap.getWidth() / 10; x < scrap.getWidth() * 9 / 10; x += 4) {
                dark += Color.red(scrap.getPixel(x, y)) < 80 ? 1 : 0;
            }
        }
        // Number of samples the loops take, ceil(0.8h/4) x ceil(0.8w/4); for 562x433 that is
        // (449+3)/4 = 113 rows times (346+3)/4 = 87 columns, or 9831.
        int samples = ((scrap.getHeight() * 8 / 10 + 3) / 4) * ((scrap.getWidth() * 8 / 10 + 3) / 4);
        // More than 97% of the samples must be dark, so only a thin strip of white may remain.
        assertTrue(dark > samples * 97 / 100);
        Bitmap thumbnail = BitmapFactory.decodeFile(next.getStringExtra("ThumbnailFile"));
        assertEquals(200, Math.min(thumbnail.getWidth(), thumbnail.getHeight()), 1);
    }

    @Test
    public void aConversionThatFailsShowsAnErrorAlert() throws Exception {
        VerticalPictureEditActivity activity = start(PAGE);
        surface(activity);
        // The photo is deleted after the editor has loaded it, so only the conversion that Next
        // starts finds the file gone.
        new File(activity.getIntent().getStringExtra("imageFile")).delete();
        activity.findViewById(R.id.NextButton).performClick();
        String error = activity.getString(R.string.error_message_save);
        // The alert appears only when the failed conversion reports back, so the test polls for
        // its message.
        TestSupport.waitUntil(() -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Starts the editor as the camera does, on a 1600x1200 photo shot upright: a white page with a
     * dark quadrilateral whose corners, in the turned picture the user sees, are the given points
     * (left top, right top, right bottom, left bottom).
     */
    private static VerticalPictureEditActivity start(int[][] page) throws IOException {
        TestSupport.mountCard();
        // The photo goes in the temporary directory, where the camera writes its shots.
        String photo = ExternalStorageManager.getTemporaryDirectory() + "/photo.jpg";
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Path path = new Path();
        for (int[] p : page) {
            // Turned (x, y) is the photo's (y, 1199 - x).
            if (path.isEmpty()) path.moveTo(p[1], 1199 - p[0]); else path.lineTo(p[1], 1199 - p[0]);
        }
        Paint paint = new Paint();
        paint.setColor(Color.rgb(20, 20, 20));
        canvas.drawPath(path, paint);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The extras match what the camera passes: the file under "imageFile" and the orientation
        // as a Serializable.
        Intent intent = new Intent(TestSupport.context(), VerticalPictureEditActivity.class)
                .putExtra("imageFile", photo).putExtra("Orientation", OrientationSensor.Orientation.VERTICAL);
        return Robolectric.buildActivity(VerticalPictureEditActivity.class, intent).setup().get();
    }

    /** The selection surface, created and sized as the host does. */
    private static PictureEditSurface surface(PictureEditActivity activity) {
        LinearLayout parent = activity.findViewById(R.id.PicEditParentLinearLayout);
        PictureEditSurface surface = (PictureEditSurface) parent.getChildAt(0);
        // The layout must already have given the surface a real height, because the drags use its
        // width, height and drawing size.
        assertTrue(surface.getHeight() > 100);
        surface.surfaceCreated(surface.getHolder());
        // The view's own size is reported, as the host would once the surface exists.
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
        return surface;
    }
}
