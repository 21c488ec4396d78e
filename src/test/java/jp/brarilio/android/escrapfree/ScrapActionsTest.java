/*
 * setUp mounts the card, stores two scraps a month apart tagged news+auto and news, opens the list
 * and waits until both rows exist. Each test then acts on the row at position 1, the older scrap.
 * A tap must open the picture viewer, or show an alert when the image file is gone. The long-press
 * menu's edit dialog, share chooser and delete are checked against the database, the started
 * intents and the files on the card. The viewer test reads the ImageView's matrix to follow the
 * fit, the zoom strip, panning, a fling and the zoom buttons.
 */
package jp.brarilio.android.escrapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.brarilio.android.escrapfree.db.EScrapDatabaseWrapper;
import jp.brarilio.android.escrapfree.db.ScrapTagDao;
import jp.brarilio.android.escrapfree.db.Tag;
import jp.brarilio.android.escrapfree.db.TagDao;

/** Jobs on a stored scrap: view it, and edit, share or delete it from its long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class ScrapActionsTest {
    /**
     * Stored before the list starts, so its paths, id and content URI can be compared with what
     * the screens use.
     */
    private ScrapItem older;
    private ScrapItem newer;
    private EScrapActivity list;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        TestSupport.mountCard();
        // The dates a month apart fix the order: the newer scrap is at position 0 and the older
        // one at 1.
        older = TestSupport.storeScrap("Old memo", "2026-01-01 10:00:00", "news", "auto");
        newer = TestSupport.storeScrap("New memo", "2026-02-01 10:00:00", "news");
        list = TestSupport.startList(null);
        listView = list.findViewById(R.id.ScrapListView);
        // Rows appear only after the list has loaded, so clicks must wait for them.
        TestSupport.waitUntil(() -> listView.getChildCount() == 2);
    }

    @Test
    public void tapOpensTheViewerThatPansFlingsAndZooms() {
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(older.getScrap().getImageUri(), view.getStringExtra("imageFile"));

        ActivityController<PictureViewActivity> controller =
                Robolectric.buildActivity(PictureViewActivity.class, view).setup();
        PictureViewActivity viewer = controller.get();
        ImageView picture = viewer.findViewById(R.id.PictureImageView);
        TestSupport.waitUntil(() -> picture.getDrawable() != null);
        // The viewer gets window focus, as the host would give it, before the fit is checked.
        controller.windowFocusChanged(true);
        // The 320x240 image fits the view's width and is centred.
        float[] fitted = values(picture);
        // Fitting to width gives scale = view width / 320 and no horizontal offset, and the
        // leftover height is split evenly above and below.
        assertEquals(picture.getWidth() / 320f, fitted[Matrix.MSCALE_X], 0.001f);
        assertEquals(0f, fitted[Matrix.MTRANS_X], 0.5f);
        assertEquals((picture.getHeight() - 240 * fitted[Matrix.MSCALE_X]) / 2, fitted[Matrix.MTRANS_Y], 0.5f);

        // Dragging the zoom strip 50 dip to the right zooms in by 1.0.
        View strip = viewer.findViewById(R.id.SmoothZoomLinearLayout);
        int step = DisplayManager.dipToPixel(viewer, 50);
        TestSupport.touch(strip, MotionEvent.ACTION_DOWN, 10, 10);
        TestSupport.touch(strip, MotionEvent.ACTION_MOVE, 10 + step, 10);
        // Going from 1.0 to 2.0 times the fit doubles MSCALE_X.
        assertEquals(fitted[Matrix.MSCALE_X] * 2f, values(picture)[Matrix.MSCALE_X], 0.001f);

        // A drag pans the zoomed image and shows the zoom controls; a quick one flings on.
        TestSupport.touch(picture, MotionEvent.ACTION_DOWN, 200, 200);
        // A touch-down alone makes the ViewAnimator holding the zoom controls visible.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ViewAnimator).getVisibility());
        float before = values(picture)[Matrix.MTRANS_X];
        TestSupport.touch(picture, MotionEvent.ACTION_MOVE, 240, 200);
        // The image follows the finger one to one: a 40-pixel move to the right moves the offset
        // by 40.
        assertEquals(before + 40, values(picture)[Matrix.MTRANS_X], 0.5f);
        // Moves to 200, 160, 120 and 80 make a quick leftward drag of 40 pixels per event.
        for (int x = 200; x >= 80; x -= 40) {
            TestSupport.touch(picture, MotionEvent.ACTION_MOVE, x, 200);
        }
        float released = values(picture)[Matrix.MTRANS_X];
        TestSupport.touch(picture, MotionEvent.ACTION_UP, 80, 200);
        // With the finger already up, the offset goes on falling by more than 20 pixels, which
        // only the fling can cause.
        TestSupport.waitUntil(() -> values(picture)[Matrix.MTRANS_X] < released - 20);
        // By then the zoom controls are hidden again.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.ViewAnimator).getVisibility());

        ViewGroup zoom = viewer.findViewById(R.id.ZoomControls);
        // Child 1 zooms in, from 2.0 to 2.75 times the fit; child 0 zooms back out to 2.0.
        zoom.getChildAt(1).performClick();
        assertEquals(fitted[Matrix.MSCALE_X] * 2.75f, values(picture)[Matrix.MSCALE_X], 0.001f);
        zoom.getChildAt(0).performClick();
        assertEquals(fitted[Matrix.MSCALE_X] * 2f, values(picture)[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void tapOnAScrapWhoseImageIsGoneShowsAnAlert() {
        // Only the file is removed, so the row stays and the tap finds a scrap without its image.
        new File(older.getScrap().getImageUri()).delete();
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void editChangesTitleAndTagsInTheDatabase() {
        // The older scrap's tags show as "news, auto, ", with a trailing separator.
        TestSupport.chooseContextMenuItem(listView, 1, EScrapActivity.CMENU_EDIT);
        Dialog edit = ShadowDialog.getLatestDialog();
        TextView tags = edit.findViewById(R.id.TagsText);
        assertEquals("news, auto, ", tags.getText().toString());
        ((TextView) edit.findViewById(R.id.TitleText)).setText("Renamed memo");
        // Keeping news, dropping auto and adding paper covers a kept, a removed and a new tag.
        tags.setText("news, paper");
        edit.findViewById(R.id.OkButton).performClick();

        // A fresh list reads from the database, which shows the edit was stored and not just
        // displayed.
        EScrapActivity reloaded = TestSupport.startList(null);
        ScrapItem item = (ScrapItem) ((ListView) reloaded.findViewById(R.id.ScrapListView)).getItemAtPosition(1);
        assertEquals("Renamed memo", item.getScrap().getTitle());
        // The stored tags come back as "paper, news, " in that order.
        assertEquals("paper, news, ", Tag.joinTagsNameFromTag(item.getTags()));
        // The tag no scrap uses any more is gone.
        SQLiteDatabase db = new EScrapDatabaseWrapper(list).getReadOnlyDatabase();
        // findId gives -1 for a name that is not in the Tag table.
        assertEquals(-1, new TagDao(list, db).findId("auto"));
        db.close();
    }

    @Test
    public void shareSendsTheImageWithTitleAndTagsAsSubject() {
        // Share wraps an ACTION_SEND intent in a chooser; the subject is the title followed by
        // each tag with a leading #.
        TestSupport.chooseContextMenuItem(listView, 1, EScrapActivity.CMENU_SHARE);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(older.getScrap().getImageContentUri()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Old memo #news #auto", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deleteRemovesRowLinksUnusedTagsMediaEntryAndFiles() {
        TestSupport.chooseContextMenuItem(listView, 1, EScrapActivity.CMENU_DELETE);

        // The adapter drops the row at once, and a fresh list reads only the newer scrap back.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("[New memo]", TestSupport.titles(TestSupport.startList(null)));
        // Both files of the deleted scrap are gone, while the other scrap's image stays.
        assertFalse(new File(older.getScrap().getImageUri()).exists());
        assertFalse(new File(older.getScrap().getThumbnailUri()).exists());
        assertTrue(new File(newer.getScrap().getImageUri()).exists());
        // The media store entry is removed through the content resolver, and the shadow records
        // the deleted URI.
        assertTrue(shadowOf(list.getContentResolver()).getDeletedUris()
                .contains(Uri.parse(older.getScrap().getImageContentUri())));
        SQLiteDatabase db = new EScrapDatabaseWrapper(list).getReadOnlyDatabase();
        // No ScrapTag link to the deleted id remains; auto had no other scrap and is gone, while
        // news still tags the newer scrap.
        assertEquals(0, new ScrapTagDao(list, db).find(null, older.getScrap().getId(), null).size());
        assertEquals(-1, new TagDao(list, db).findId("auto"));
        assertNotEquals(-1, new TagDao(list, db).findId("news"));
        db.close();
    }

    /**
     * Copies the ImageView's current matrix into 9 values, read by index as Matrix.MSCALE_X,
     * MTRANS_X and MTRANS_Y.
     */
    private static float[] values(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }
}
