/*
 * Calls PictureEditor directly on pixel arrays and on small JPEGs that TestSupport.writeJpeg makes
 * in a temporary folder. The pixel test pins exact ARGB results for grey scale, brightness and
 * contrast. The convert tests check turning by the boolean after the size, the output format
 * chosen by the third argument, and a scale that never enlarges. They also check that a bad source
 * or a missing directory gives false and no output file.
 */
package jp.brarilio.android.escrapfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the native picedit library that the picture editor rests on. */
@RunWith(RobolectricTestRunner.class)
public class PictureEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PictureEditor editor = new PictureEditor();

    @Test
    public void pixelAdjustmentsKeepAlphaAndClamp() {
        // The results fit weights near 0.299/0.587/0.114: for 0x102030, 4.8 + 18.8 + 5.5 = 29 =
        // 0x1D; for pure red, 76 = 0x4C; alpha 0x80 is kept.
        assertArrayEquals(new int[] {0x804C4C4C, 0xFF1D1D1D},
                editor.changeGrayScale(new int[] {0x80FF0000, 0xFF102030}));
        // Brightness adds the amount to each channel and clamps to 0..255: 0x10+100 = 0x74,
        // 0x80+100 = 0xE4, while 0xF0 and 0xC8 clamp to 0xFF.
        assertArrayEquals(new int[] {0x80FFFFFF, 0xFF74FFE4},
                editor.changeBrightness(new int[] {0x80C8C8FF, 0xFF10F080}, 100));
        // At -100, 0x32 (50) and 0x5A (90) both fall below 0 and clamp to 0.
        assertArrayEquals(new int[] {0xFF000000}, editor.changeBrightness(new int[] {0xFF32005A}, -100));
        // -63 flattens toward 128; 63 stretches away from it; 0 leaves the pixel alone.
        assertArrayEquals(new int[] {0xFF7E8280}, editor.changeContrast(new int[] {0xFF00FF80}, -63));
        // Alpha 0x40 survives; 0x90 and 0x70 are pushed out to 0xFF and 0x00, while 0x80 itself
        // stays at 0x80.
        assertArrayEquals(new int[] {0x40FF0080}, editor.changeContrast(new int[] {0x40907080}, 63));
        assertArrayEquals(new int[] {0xFF123456}, editor.changeContrast(new int[] {0xFF123456}, 0));
    }

    @Test
    public void convertTurnsAVerticalPhotoClockwise() throws IOException {
        // A 40x20 photo whose top-left quarter is dark.
        String photo = TestSupport.writeJpeg(folder.getRoot() + "/photo.jpg", 40, 20, 0, 0, 20, 10);
        String turned = folder.getRoot() + "/turned.png";
        // With the flag true, the 40x20 photo becomes 20x40, turned clockwise, so its dark
        // top-left quarter lands at the top right, around (15, 5).
        assertTrue(editor.convert(photo, turned, 1, 90, 1.0,
                new int[] {0, 0, 20, 0, 20, 40, 0, 40}, 20, 40, true, 0, 0, false, -1, 0f));
        Bitmap out = BitmapFactory.decodeFile(turned);
        assertEquals(20, out.getWidth());
        assertEquals(40, out.getHeight());
        assertTrue(Color.red(out.getPixel(15, 5)) < 60);
        assertTrue(Color.red(out.getPixel(5, 5)) > 200);
        assertTrue(Color.red(out.getPixel(15, 35)) > 200);

        String upright = folder.getRoot() + "/upright.png";
        // The same source with the flag false and the full 40x20 corners is not turned, so the
        // dark quarter stays at the top left.
        assertTrue(editor.convert(photo, upright, 1, 90, 1.0,
                new int[] {0, 0, 40, 0, 40, 20, 0, 20}, 40, 20, false, 0, 0, false, -1, 0f));
        out = BitmapFactory.decodeFile(upright);
        assertTrue(Color.red(out.getPixel(5, 5)) < 60);
        assertTrue(Color.red(out.getPixel(35, 5)) > 200);
    }

    @Test
    public void convertWritesTheChosenFormatAndOnlyShrinks() throws IOException {
        String photo = TestSupport.writeJpeg(folder.getRoot() + "/photo.jpg", 64, 48, 8, 8, 56, 40);
        int[] whole = {0, 0, 64, 0, 64, 48, 0, 48};
        String png = folder.getRoot() + "/half.png";
        // Third argument 1 writes PNG, whose first byte is 0x89, and a scale of 0.5 halves the
        // width of 64 to 32.
        assertTrue(editor.convert(photo, png, 1, 90, 0.5, whole, 64, 48, false, 0, 0, false, 5, 2f));
        assertEquals(0x89, head(png));
        assertEquals(32, BitmapFactory.decodeFile(png).getWidth());
        String jpeg = folder.getRoot() + "/same.jpg";
        // Third argument 0 writes JPEG, whose first byte is 0xFF, and a scale of 2.0 leaves the
        // size at 64x48.
        assertTrue(editor.convert(photo, jpeg, 0, 90, 2.0, whole, 64, 48, false, 0, 0, true, -1, 0f));
        assertEquals(0xFF, head(jpeg));
        Bitmap out = BitmapFactory.decodeFile(jpeg);
        assertEquals(64, out.getWidth());
        assertEquals(48, out.getHeight());
    }

    @Test
    public void convertFailsWithoutCrashingOnAnUnreadableSourceOrUnwritableTarget() throws IOException {
        String photo = TestSupport.writeJpeg(folder.getRoot() + "/photo.jpg", 16, 16, 0, 0, 8, 8);
        String text = folder.getRoot() + "/text.jpg";
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a picture");
        }
        int[] whole = {0, 0, 16, 0, 16, 16, 0, 16};
        String out = folder.getRoot() + "/out.jpg";
        // A missing file and a text file with a .jpg name must both fail.
        assertFalse(editor.convert(folder.getRoot() + "/missing.jpg", out, 0, 90, 1.0, whole, 16, 16, false, 0, 0, false, -1, 0f));
        assertFalse(editor.convert(text, out, 0, 90, 1.0, whole, 16, 16, false, 0, 0, false, -1, 0f));
        // Neither failed decode leaves output behind.
        assertFalse(new File(out).exists());
        String unwritable = folder.getRoot() + "/no/such/dir/out.png";
        // A readable source fails at writing when the target's directory does not exist.
        assertFalse(editor.convert(photo, unwritable, 1, 90, 1.0, whole, 16, 16, false, 0, 0, false, -1, 0f));
    }

    /**
     * Returns the first byte of the file, which is enough to tell PNG from JPEG.
     */
    private static int head(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return in.read();
        }
    }
}
