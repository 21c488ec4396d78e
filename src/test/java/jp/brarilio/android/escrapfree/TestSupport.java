/*
 * Helpers shared by the tests, all working on the Robolectric application and its shadowed
 * environment. waitUntil pumps the main looper in short steps until a condition holds or 20
 * seconds pass, and startList and chooseContextMenuItem rely on it. writeJpeg and storeScrap put
 * real files and database rows in place, so screens can be tested against stored data. titles
 * flattens the list's contents for one equality check.
 */
package jp.brarilio.android.escrapfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.brarilio.android.escrapfree.db.EScrapDatabaseWrapper;
import jp.brarilio.android.escrapfree.db.Scrap;
import jp.brarilio.android.escrapfree.db.ScrapManagerDao;
import jp.brarilio.android.escrapfree.db.Tag;

/** Does the host's part for the tests: the mounted card, waiting on the app's threads, test files. */
final class TestSupport {

    /**
     * Only static helpers; no instances.
     */
    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Must be called before building any activity that checks the card state.
     */
    static void mountCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until the condition holds, as the device would while the app's threads work. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is 20 seconds of wall-clock time from the call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the shadow clock by 20 ms and runs the main-looper tasks due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so a condition that becomes true on the
            // last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Real sleep lets background threads make progress between looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the list screen as the launcher does and waits for its start-up thread. */
    static EScrapActivity startList(Intent intent) {
        // A null intent builds the activity with its default launch intent.
        ActivityController<EScrapActivity> controller = intent == null
                ? Robolectric.buildActivity(EScrapActivity.class)
                : Robolectric.buildActivity(EScrapActivity.class, intent);
        final EScrapActivity activity = controller.setup().get();
        // The adapter is set later than setup returns, so callers may read rows only after this
        // wait.
        waitUntil(() -> {
            ListView list = activity.findViewById(R.id.ScrapListView);
            return list != null && list.getAdapter() != null;
        });
        return activity;
    }

    /** Writes a JPEG of the given size, white with a black rectangle at the given place. */
    static String writeJpeg(String path, int width, int height, int left, int top, int right, int bottom)
            throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(left, top, right, bottom, paint);
        // The stream is closed even if compress throws; the quality is 95.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return path;
    }

    /** Stores a scrap with its image, thumbnail and tags the way ScrapEditActivity does. */
    static ScrapItem storeScrap(String title, String date, String... tagNames) throws IOException {
        String dir = ExternalStorageManager.getPhotoDirectory();
        // Drops non-word characters from the title and non-digits from the date, so "Old memo"
        // with "2026-01-01 10:00:00" gives "Oldmemo20260101100000".
        String name = title.replaceAll("\\W", "") + date.replaceAll("\\D", "");
        Scrap scrap = new Scrap();
        scrap.setTitle(title);
        scrap.setImageUri(writeJpeg(dir + "/" + name + ".jpg", 320, 240, 40, 40, 280, 200));
        scrap.setThumbnailUri(writeJpeg(dir + "/" + name + "t.jpg", 200, 150, 20, 20, 180, 130));
        scrap.setEntryDate(date);
        scrap.setUpdateDate(date);
        // Tags keep argument order; with no names the scrap gets an empty tag list.
        List<Tag> tags = new ArrayList<Tag>();
        for (String tagName : tagNames) {
            Tag tag = new Tag();
            tag.setName(tagName);
            tag.setEntryDate(date);
            tag.setUpdateDate(date);
            tags.add(tag);
        }
        ScrapItem item = new ScrapItem();
        item.setScrap(scrap);
        item.setTags(tags);
        // Each call opens its own writable database and closes it after the insert.
        SQLiteDatabase db = new EScrapDatabaseWrapper(context()).getReadWriteDatabase();
        new ScrapManagerDao(context(), db).insert(item);
        db.close();
        return item;
    }

    /** Long-presses a row of the list and picks the context menu item with the given id. */
    static void chooseContextMenuItem(ListView list, int position, int itemId) {
        // getChildAt counts from the first visible row, so the position is made relative to it.
        assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
        // One looper pass lets the context menu dialog appear.
        waitUntil(() -> true);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Picks the item by id, not by its place in the menu.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                waitUntil(() -> true);
                return;
            }
        }
        // Reached only when no menu item has that id.
        throw new AssertionError("no menu item " + itemId);
    }

    /** Sends the view one touch event, as the finger would. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The titles of the list's scraps, in the list's order. */
    static String titles(EScrapActivity activity) {
        ListView list = activity.findViewById(R.id.ScrapListView);
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // ", " goes only between titles, so an empty list gives "[]".
            buf.append(buf.length() > 0 ? ", " : "").append(((ScrapItem) list.getItemAtPosition(i)).getScrap().getTitle());
        }
        return "[" + buf + "]";
    }
}
