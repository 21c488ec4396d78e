/*
 * Robolectric tests of the scrap edit screen. setUp mounts the shadowed card and stores one scrap
 * tagged "news" so that the tag manager has a known tag. It then writes an image and a thumbnail
 * JPEG into the temporary directory and starts ScrapEditActivity with their paths as extras. Each
 * test fills in the title and tags, presses Save, Save and Share or Cancel, and waits for the next
 * started activity. It then checks the files in the photo directory and reads the stored scrap
 * back by starting the list screen afresh.
 */
package jp.brarilio.android.escrapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScrapEditTest {
    /**
     * Paths of the files written in setUp; the save tests check whether these files are moved or
     * left in place.
     */
    private String image;
    private String thumbnail;
    private ScrapEditActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.mountCard();
        TestSupport.storeScrap("Earlier", "2026-01-01 10:00:00", "news");
        // Runs after storeScrap so the picker offers "news", the only stored tag, as its row 0.
        TagManager.getInstance().loadAllTags(TestSupport.context());
        String temp = ExternalStorageManager.getTemporaryDirectory();
        // The photo directory is expected to receive files under these same names, with the
        // thumbnail's "t" suffix kept.
        image = TestSupport.writeJpeg(temp + "/20261217103000.jpg", 300, 400, 20, 20, 280, 380);
        thumbnail = TestSupport.writeJpeg(temp + "/20261217103000t.jpg", 150, 200, 10, 10, 140, 190);
        Intent intent = new Intent(TestSupport.context(), ScrapEditActivity.class)
                .putExtra("ImageFile", image).putExtra("ThumbnailFile", thumbnail);
        activity = Robolectric.buildActivity(ScrapEditActivity.class, intent).setup().get();
    }

    @Test
    public void saveStoresTheScrapWithItsTagsAndFilesAndReturnsToTheList() {
        assertNotNull(((ImageView) activity.findViewById(R.id.ThumbnailImageView)).getDrawable());
        ((TextView) activity.findViewById(R.id.TitleEditText)).setText("Lunch recipe");
        TextView tags = activity.findViewById(R.id.TagsEditText);
        tags.setText("food");
        activity.findViewById(R.id.TagsSelectButton).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = picker.getListView();
        // Checks "news". The OK result lists the typed name that the picker does not know first,
        // then the checked tags, each followed by ", ".
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        picker.findViewById(R.id.OkButton).performClick();
        assertEquals("food, news, ", tags.getText().toString());

        activity.findViewById(R.id.SaveButton).performClick();
        // Saving may start the list only after the main looper has run, so the test polls rather
        // than reading the intent at once.
        Intent back = waitForStart(shadowOf(activity));
        assertEquals(EScrapActivity.class.getName(), back.getComponent().getClassName());
        // Compared with equality, so no flag other than CLEAR_TOP may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

        String photoDir = ExternalStorageManager.getPhotoDirectory();
        // The image is gone from the temporary directory, so it was moved rather than copied.
        assertFalse(new File(image).exists());
        assertTrue(new File(photoDir + "/20261217103000.jpg").exists());
        assertTrue(new File(photoDir + "/20261217103000t.jpg").exists());
        EScrapActivity list = TestSupport.startList(null);
        ScrapItem saved = (ScrapItem) ((ListView) list.findViewById(R.id.ScrapListView)).getItemAtPosition(0);
        assertEquals("Lunch recipe", saved.getScrap().getTitle());
        assertEquals(photoDir + "/20261217103000.jpg", saved.getScrap().getImageUri());
        assertEquals(photoDir + "/20261217103000t.jpg", saved.getScrap().getThumbnailUri());
        // The scrap also records a media-store content URI beside the file path.
        assertTrue(saved.getScrap().getImageContentUri().startsWith("content://media/"));
        assertEquals(2, saved.getTags().size());
        // Two tag names in total: "news" from setUp plus the new "food", so "news" was not added a
        // second time.
        assertEquals(2, TagManager.getInstance().getTagsArray().length);
    }

    @Test
    public void saveAndShareAlsoSharesAndCancelReturnsToTheList() {
        ((TextView) activity.findViewById(R.id.TitleEditText)).setText("Ticket");
        ((TextView) activity.findViewById(R.id.TagsEditText)).setText("travel");
        activity.findViewById(R.id.SaveShareButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The list is started, then the chooser.
        Intent chooser = waitForStart(shadow);
        assertEquals(EScrapActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is the title followed by "#" and the tag, so "Ticket" and "travel" give
        // "Ticket #travel".
        assertEquals("Ticket #travel", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // Cancel also starts the list.
        activity.findViewById(R.id.CancelButton).performClick();
        assertEquals(EScrapActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileThatCannotBeMovedIsStoredWhereItIs() throws Exception {
        // Empties the photo directory and puts a plain file of the same name in its place, so
        // nothing can be moved into it.
        File photoDir = new File(ExternalStorageManager.getPhotoDirectory());
        for (File file : photoDir.listFiles()) {
            file.delete();
        }
        // Both steps must succeed, or the test would not be exercising a failed move.
        assertTrue(photoDir.delete() && photoDir.createNewFile());
        ((TextView) activity.findViewById(R.id.TitleEditText)).setText("Receipt");
        activity.findViewById(R.id.SaveButton).performClick();
        waitForStart(shadowOf(activity));
        EScrapActivity list = TestSupport.startList(null);
        ScrapItem saved = (ScrapItem) ((ListView) list.findViewById(R.id.ScrapListView)).getItemAtPosition(0);
        assertEquals("Receipt", saved.getScrap().getTitle());
        // Whatever paths were recorded must still point at existing files, meaning the files
        // stayed in the temporary directory.
        assertTrue(new File(saved.getScrap().getImageUri()).exists());
        assertTrue(new File(saved.getScrap().getThumbnailUri()).exists());
    }

    /**
     * Returns the oldest intent not yet taken once one exists, or fails after TestSupport's 20
     * second limit.
     */
    private static Intent waitForStart(ShadowActivity shadow) {
        TestSupport.waitUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }
}
