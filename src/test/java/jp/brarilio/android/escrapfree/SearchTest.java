/*
 * Robolectric tests of searching. setUp stores four scraps whose title words and tag sets overlap
 * in chosen ways. The search dialog restarts EScrapActivity with "title" and "tags" extras, and
 * the tests start the list with such intents and compare the titles shown. Other tests cover the
 * tag picker inside the search dialog, and saving, running, clearing and deleting search
 * conditions stored through SavedSearchDao.
 */
package jp.brarilio.android.escrapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.brarilio.android.escrapfree.db.EScrapDatabaseWrapper;
import jp.brarilio.android.escrapfree.db.SavedSearch;
import jp.brarilio.android.escrapfree.db.SavedSearchDao;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.mountCard();
        // Tags: Red car photo {auto, news}, Red bike {news}, Blue car {auto}, It's a car {news}.
        // Dates rise in that order, so results list the newest first.
        TestSupport.storeScrap("Red car photo", "2026-01-01 10:00:00", "auto", "news");
        TestSupport.storeScrap("Red bike", "2026-01-02 10:00:00", "news");
        TestSupport.storeScrap("Blue car", "2026-01-03 10:00:00", "auto");
        TestSupport.storeScrap("It's a car", "2026-01-04 10:00:00", "news");
    }

    @Test
    public void searchRestartsTheListFilteredByAllTitleWordsAndAllTags() {
        EScrapActivity activity = TestSupport.startList(null);
        activity.findViewById(R.id.SearchButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.TitleText)).setText(" car  red ");
        ((TextView) dialog.findViewById(R.id.TagsText)).setText("news");
        dialog.findViewById(R.id.SearchButton).performClick();

        Intent search = shadowOf(activity).getNextStartedActivity();
        // The typed title is trimmed at both ends but keeps its inner double space: " car  red "
        // becomes "car  red".
        assertEquals("car  red", search.getStringExtra("title"));
        assertEquals("news", search.getStringExtra("tags"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, search.getFlags());
        // Only "Red car photo" has both words and the tag: "Red bike" lacks "car" and "Blue car"
        // lacks "red". Lower-case "red" matches "Red", so case is ignored here.
        assertEquals("[Red car photo]", TestSupport.titles(TestSupport.startList(search)));

        // A word with an apostrophe still matches its title.
        assertEquals("[It's a car]", TestSupport.titles(TestSupport.startList(searchIntent("it's", "news"))));
        // An empty title matches every scrap, so the tag alone decides the result.
        assertEquals("[Blue car, Red car photo]", TestSupport.titles(TestSupport.startList(searchIntent("", "auto"))));
        // No scrap carries all three tags, so the result is empty.
        EScrapActivity noHit = TestSupport.startList(searchIntent("", "auto, news, bike"));
        assertEquals("[]", TestSupport.titles(noHit));
        // A search without hits shows a blank list, not the placeholder.
        assertEquals(View.GONE, noHit.findViewById(R.id.EmptyLinearLayout).getVisibility());
    }

    @Test
    public void tagPickerReturnsTypedUnknownNamesThenCheckedTags() {
        EScrapActivity activity = TestSupport.startList(null);
        activity.findViewById(R.id.SearchButton).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        TextView tags = search.findViewById(R.id.TagsText);
        tags.setText("paper, auto");
        search.findViewById(R.id.TagsSelectButton).performClick();

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = picker.getListView();
        // The picker lists the known tags in this order.
        assertEquals("auto", choices.getAdapter().getItem(0));
        assertEquals("news", choices.getAdapter().getItem(1));
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        picker.findViewById(R.id.OkButton).performClick();
        // "paper" stays as a typed name that the picker does not know. "auto", typed and known,
        // comes back with the checked "news" in picker order.
        assertEquals("paper, auto, news, ", tags.getText().toString());
    }

    @Test
    public void savedConditionsAreSavedRunClearedAndDeleted() throws Exception {
        EScrapActivity filtered = TestSupport.startList(searchIntent("car", "auto"));
        // The title area opens the condition dialog, which shows the current search.
        filtered.findViewById(R.id.TitleLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("car", ((TextView) dialog.findViewById(R.id.TitleTextView)).getText().toString());
        dialog.findViewById(R.id.SaveButton).performClick();
        List<SavedSearch> saved = savedSearches();
        assertEquals(1, saved.size());
        assertEquals("car", saved.get(0).getTitle());
        // The tags are saved in the ", "-terminated form, so "auto" becomes "auto, ".
        assertEquals("auto, ", saved.get(0).getTags());

        filtered.findViewById(R.id.TitleLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ClearButton).performClick();
        Intent clear = shadowOf(filtered).getNextStartedActivity();
        // Clear restarts the list with no extras at all.
        assertNull(clear.getExtras());

        // From the unfiltered list, tapping the saved condition runs it.
        EScrapActivity all = TestSupport.startList(null);
        all.findViewById(R.id.TitleLayout).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // An unfiltered list has no current condition to show.
        assertEquals(View.GONE, dialog.findViewById(R.id.CurrentConditionLinearLayout).getVisibility());
        ListView savedList = dialog.findViewById(R.id.SavedListView);
        TestSupport.waitUntil(() -> savedList.getChildCount() == 1);
        savedList.performItemClick(savedList.getChildAt(0), 0, 0);
        Intent run = shadowOf(all).getNextStartedActivity();
        // Running the saved "car"/"auto" condition gives the two car scraps tagged auto.
        assertEquals("[Blue car, Red car photo]", TestSupport.titles(TestSupport.startList(run)));

        // Long-press, then Delete, removes the condition.
        all.findViewById(R.id.TitleLayout).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.SavedListView);
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        // Item id 0 is the Delete item.
        TestSupport.chooseContextMenuItem(list, 0, 0);
        assertEquals(0, savedSearches().size());
        // The open dialog's list drops the row as well as the database.
        assertEquals(0, list.getAdapter().getCount());
    }

    private static Intent searchIntent(String title, String tags) {
        return new Intent(TestSupport.context(), EScrapActivity.class)
                .putExtra("title", title).putExtra("tags", tags);
    }

    /**
     * Opens a read-only database, reads every saved search, and closes it before returning.
     */
    private static List<SavedSearch> savedSearches() {
        SQLiteDatabase db = new EScrapDatabaseWrapper(TestSupport.context()).getReadOnlyDatabase();
        List<SavedSearch> list = new SavedSearchDao(TestSupport.context(), db).find();
        db.close();
        return list;
    }
}
