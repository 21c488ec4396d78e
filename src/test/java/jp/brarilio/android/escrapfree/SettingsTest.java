/*
 * Robolectric tests of the options menu on the list screen. Menu item 1 starts a settings intent,
 * which is built into EScrapPreferenceActivity. The static getters then read the default and
 * changed values back through the application context. Menu item 0 shows the about dialog, and
 * shows() searches its view tree for a visible text.
 */
package jp.brarilio.android.escrapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsStoreEachValueThatTheGettersReadBack() {
        TestSupport.mountCard();
        EScrapActivity list = TestSupport.startList(null);
        // Item 1 only starts an intent, so the test builds the preference activity from that
        // intent itself.
        shadowOf(list).clickMenuItem(1);
        EScrapPreferenceActivity settings = Robolectric.buildActivity(EScrapPreferenceActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Context context = TestSupport.context();
        // These are the defaults, read before any preference is changed.
        assertEquals(1024, EScrapPreferenceActivity.getImageLongSide(context));
        assertEquals(768, EScrapPreferenceActivity.getImageShortSide(context));
        assertEquals(Bitmap.CompressFormat.JPEG, EScrapPreferenceActivity.getCompressFormat(context));
        assertEquals(85, EScrapPreferenceActivity.getJpegQuality(context));
        assertFalse(EScrapPreferenceActivity.isGrayScale(context));

        ((ListPreference) settings.findPreference("imagesize")).setValue("1600,1200");
        ((ListPreference) settings.findPreference("format")).setValue("PNG");
        ((CheckBoxPreference) settings.findPreference("grayscale")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("sharpness")).setChecked(true);
        assertEquals(1600, EScrapPreferenceActivity.getImageLongSide(context));
        assertEquals(1200, EScrapPreferenceActivity.getImageShortSide(context));
        assertEquals(Bitmap.CompressFormat.PNG, EScrapPreferenceActivity.getCompressFormat(context));
        assertTrue(EScrapPreferenceActivity.isGrayScale(context));
        assertTrue(EScrapPreferenceActivity.isSharpness(context));

        // The quality bar runs from minValue 50 to maxValue 100 and stores on OK.
        ListView rows = settings.getListView();
        // Row 2 of the five preference rows is the JPEG quality row.
        TestSupport.waitUntil(() -> rows.getChildCount() == 5);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.SeekBar);
        // The bar counts from the minimum: max 50 = 100 - 50, and the default 85 shows as progress
        // 35.
        assertEquals(50, bar.getMax());
        assertEquals(35, bar.getProgress());
        bar.setProgress(20);
        // Progress 20 plus the minimum 50 is displayed as 70.
        assertEquals("70", ((TextView) dialog.findViewById(R.id.TextView)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> !dialog.isShowing());
        // The value is stored only after the positive button is pressed.
        assertEquals(70, EScrapPreferenceActivity.getJpegQuality(context));
    }

    @Test
    public void aboutMenuShowsTheAboutDialog() {
        TestSupport.mountCard();
        EScrapActivity list = TestSupport.startList(null);
        shadowOf(list).clickMenuItem(0);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(shows(about.getWindow().getDecorView(), "eScrap"));
        assertTrue(shows(about.getWindow().getDecorView(), "Version 1.0"));
    }

    /**
     * Searches depth first for a TextView whose whole text equals the given text. A matching view
     * that is not shown does not stop the search of its siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
