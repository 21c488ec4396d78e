/*
 * Robolectric tests of the list screen. Scraps are written straight to the database with
 * TestSupport.storeScrap, and then EScrapActivity is started. The tests check row order, tag text,
 * thumbnails, paged loading, the empty placeholder and the notice shown when no card is mounted.
 * Rows, thumbnails and extra pages appear only after the main looper runs, so the checks go
 * through waitUntil.
 */
package jp.brarilio.android.escrapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrapListTest {

    @Before
    public void setUp() {
        TestSupport.mountCard();
    }

    @Test
    public void listsStoredScrapsNewestFirstWithTagsAndThumbnails() throws Exception {
        TestSupport.storeScrap("Old memo", "2026-01-01 10:00:00", "news");
        TestSupport.storeScrap("New memo", "2026-02-01 10:00:00", "recipe", "news");

        EScrapActivity activity = TestSupport.startList(null);
        final ListView list = activity.findViewById(R.id.ScrapListView);
        // Waits for both rows and also for the first row's thumbnail, which is set later than the
        // row itself.
        TestSupport.waitUntil(() -> list.getChildCount() == 2
                && ((ImageView) list.getChildAt(0).findViewById(R.id.ThumbnailImageView)).getDrawable() != null);

        View first = list.getChildAt(0);
        assertEquals("New memo", text(first, R.id.TitleTextView));
        assertEquals("2026-02-01 10:00:00", text(first, R.id.CreatedDateTextView));
        // Tags appear in stored order, each followed by ", ".
        assertEquals("recipe, news, ", text(first, R.id.TagTextView));
        assertEquals("Old memo", text(list.getChildAt(1), R.id.TitleTextView));
        assertEquals("news, ", text(list.getChildAt(1), R.id.TagTextView));
        // The progress area is hidden once loading is done.
        assertEquals(View.GONE, activity.findViewById(R.id.ProgressLinearLayout).getVisibility());
    }

    @Test
    public void loadsTwentyAtStartAndThreeMoreWhenScrolledNearTheEnd() throws Exception {
        for (int i = 0; i < 25; i++) {
            // Seconds 00 to 24 make scrap i newer than scrap i-1, so "Scrap 24" is listed first.
            TestSupport.storeScrap("Scrap " + i, String.format("2026-01-01 10:00:%02d", i));
        }
        EScrapActivity activity = TestSupport.startList(null);
        final ListView list = activity.findViewById(R.id.ScrapListView);
        // Only the first page of 20 is loaded at start.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("Scrap 24", ((ScrapItem) list.getItemAtPosition(0)).getScrap().getTitle());

        // Near the end, pages of three load until a short page ends the loading; the list shows them all.
        list.setSelection(19);
        // 20 + 3 = 23, then a page of only 2 is short, so loading stops at 25.
        TestSupport.waitUntil(() -> list.getCount() == 25);
        assertEquals("Scrap 0", ((ScrapItem) list.getItemAtPosition(24)).getScrap().getTitle());
        // Scrolling to the end again must not add rows, because loading has stopped.
        list.setSelection(24);
        TestSupport.waitUntil(() -> list.getLastVisiblePosition() == 24);
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void emptyUnfilteredListShowsThePlaceholder() {
        EScrapActivity activity = TestSupport.startList(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.EmptyLinearLayout).getVisibility());
        // With no scraps and no search, the list view itself is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ScrapListView).getVisibility());
    }

    @Test
    public void cardNotMountedShowsANoticeWhoseButtonEndsTheScreen() {
        // Set before the activity is built, so start-up sees the card as removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        EScrapActivity activity = Robolectric.buildActivity(EScrapActivity.class).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(activity::isFinishing);
    }

    /**
     * Reads the text of one view in a row as a String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
