/*
 * Shows the saved scraps as a list, optionally filtered by a title and tags search passed in the
 * launching Intent, and lets the user open, edit, share or delete each one. The initializer from
 * getInitializer builds the header views through runOnUiThread, loads the first page from
 * ScrapManagerDao, and attaches the adapter and listeners to the list view. Scrolling near the end
 * appends further pages to scrapList, the list the adapter was built with. Edits and deletes write
 * to the database before refreshing the adapter. A new search, a saved search or a clear
 * relaunches this activity with FLAG_ACTIVITY_CLEAR_TOP and new extras.
 */
package jp.brarilio.android.escrapfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.brarilio.android.escrapfree.db.EScrapDatabaseWrapper;
import jp.brarilio.android.escrapfree.db.Scrap;
import jp.brarilio.android.escrapfree.db.ScrapManagerDao;
import jp.brarilio.android.escrapfree.db.Tag;

public class EScrapActivity extends AbstractBaseActivity {
    
    /**
     * Item ids for the context menu. onContextItemSelected switches on these values to pick edit,
     * share or delete.
     */
    public static final int CMENU_EDIT = 0;
    public static final int CMENU_SHARE = 1;
    public static final int CMENU_DELETE = 2;
    
    /**
     * Intent extra keys for the search. Every relaunch of this activity uses them, and onCreate
     * reads them back.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TAGS = "tags";
    
    /**
     * Serves twice: as the page size of each scroll-triggered load, and as how many rows before
     * the end a load is started.
     */
    private static final int MAX_ITEMLOAD = 3;
    /**
     * Size of the first page, read at offset 0 by the initializer.
     */
    private static final int INIT_ITEMLOAD = 20;
    
    /**
     * Both search fields stay null when the activity starts without extras. They are then passed
     * as they are to dao.find and to the header text views.
     */
    private String searchTitle = null;
    
    private Set<String> searchTagsSet = null;
    
    /**
     * Holds the rows in adapter order, so context-menu positions index straight into it. The
     * initializer replaces it with the first page before building the adapter from it.
     */
    private List<ScrapItem> scrapList = new ArrayList<ScrapItem>(); 
    
    /**
     * Set to false once a scroll load returns less than a full page, which stops any further
     * queries. A short first page does not clear it, so one more scroll query runs and finds the
     * end.
     */
    private boolean existNotLoadedScrap = true;
    
    private View.OnClickListener titleListener
        = new View.OnClickListener() {
        // Opens the saved-search dialog filled with the title and tags currently shown in the
        // header.
        public void onClick(View v) {
            TextView titleView 
                = (TextView) findViewById(R.id.TitleTextView);
            TextView tagsView 
                = (TextView) findViewById(R.id.TagsTextView);
            
            // Captured once when the dialog opens, so onClickItem compares against the search that
            // was active at that moment.
            final String title = titleView.getText().toString();
            final String tags = tagsView.getText().toString();
            
            SavedSearchDialog dialog = new SavedSearchDialog(v.getContext());
            dialog.setSearchTitle(title);
            dialog.setSearchTags(tags);
            dialog.setCallback(new SavedSearchDialog.Callback() {
                
                public void onClickSave() {
                }
        
                // Relaunches with no extras, which drops the filter. With no extras the
                // initializer also installs the empty view.
                public void onClickClear() {
                    Intent intent 
                        = new Intent(
                            getApplicationContext(),
                            EScrapActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                
                public void onClickItem(
                        String newTitle, String newTags) {
                    
                    if (title.equals(newTitle)
                            && tags.equals(newTags)) {
                        // ignore same keyword search.
                        return;
                    }
                    
                    // CLEAR_TOP with this same activity class recreates it, so onCreate reads the
                    // new extras and the list reloads from offset 0.
                    Intent intent 
                        = new Intent(
                            getApplicationContext(),
                            EScrapActivity.class);
                    intent.putExtra(EXTRA_TITLE, newTitle);
                    intent.putExtra(EXTRA_TAGS, newTags);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    };
    
    private View.OnClickListener cameraListener 
        = new View.OnClickListener() {
        public void onClick(View v) {
            
            // check sdcard mounted.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                Intent intent 
                    = new Intent(
                        getApplicationContext(),
                        CameraActivity.class);
                startActivity(intent);
                
            } else {
                // This alert's button has no listener, so closing it just leaves the user on the
                // list. The alert shown from onCreate finishes the activity instead.
                AlertDialog.Builder builder
                    = new AlertDialog.Builder(v.getContext());
                builder.setIcon(R.drawable.button_camera);
                builder.setTitle(R.string.not_mounted_sdard_title);
                builder.setMessage(R.string.not_mounted_sdard_message);
                builder.setPositiveButton(
                        R.string.not_mounted_sdard_button, null);
                builder.show();
            }
        }
    };
    
    private SearchDialog.Callback searchCallback 
    = new SearchDialog.Callback() {
        
        // Runs a new search by relaunching this activity with the entered title and tags. Cancel
        // does nothing.
        public void onClickSearch(
                String title, String tags) {
            
            Intent intent 
                = new Intent(
                    getApplicationContext(),
                    EScrapActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_TAGS, tags);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        
        public void onClickCancel() {
        }
    };
    
    private View.OnClickListener searchListener 
        = new View.OnClickListener() {
        public void onClick(View v) {
            
            TextView titleView 
                = (TextView) findViewById(R.id.TitleTextView);
            TextView tagsView 
                = (TextView) findViewById(R.id.TagsTextView);
            
            // The dialog starts from the header's current text, so the user edits the active
            // search rather than typing it again.
            SearchDialog dialog = new SearchDialog();
            dialog.show(
                v.getContext(),
                titleView.getText().toString(),
                tagsView.getText().toString(),
                searchCallback);
        }
    };
    
    private AdapterView.OnItemClickListener scrapClickListener
        = new AdapterView.OnItemClickListener() {

        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
            
            ScrapItem item = (ScrapItem) parent.getItemAtPosition(position);
            
            // The stored path is checked on disk first. If the file is gone, an alert is shown
            // instead of starting PictureViewActivity with a missing image.
            String imageFile = item.getScrap().getImageUri();
            File image = new File(imageFile);
            if (!image.exists()) {
                AlertDialog.Builder builder
                    = new AlertDialog.Builder(view.getContext());
                builder.setTitle(R.string.image_not_found_title);
                builder.setMessage(R.string.image_not_found_message);
                builder.show();
                
            } else {
                Intent intent 
                    = new Intent(
                        view.getContext(),PictureViewActivity.class);
                intent.putExtra(PictureViewActivity.EXTRA_IMAGEFILE, imageFile);
                startActivity(intent);
            }
        }
    };
    
    private AbsListView.OnScrollListener scrapScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        // Runs on every scroll callback, so the existNotLoadedScrap check is what keeps it from
        // querying after the last page.
        public void onScroll(
                AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            
            // last display item & not loaded -> load
            if (existNotLoadedScrap 
                    && (firstVisibleItem + visibleItemCount
                            + MAX_ITEMLOAD >= totalItemCount)) {
                
                EScrapLog.d("add with scroll.");
                
                EScrapDatabaseWrapper dbWrapper 
                    = new EScrapDatabaseWrapper(view.getContext());
                SQLiteDatabase db = dbWrapper.getReadOnlyDatabase();
                ScrapManagerDao dao 
                    = new ScrapManagerDao(view.getContext(), db);
                
                // Pages by offset: the next query starts at scrapList.size(). Example: first 15,
                // visible 5, total 20 gives 15 + 5 + 3 = 23, which is at least 20, so rows 20 to
                // 22 are requested. If only 2 come back, that is below 3 and loading stops.
                List<ScrapItem> newItems = dao.find(
                        searchTitle, searchTagsSet,
                        scrapList.size(), MAX_ITEMLOAD);
                if (newItems.size() < MAX_ITEMLOAD) {
                    existNotLoadedScrap = false;
                }
                
                // Appending to scrapList is how new rows reach the adapter, which was built from
                // this same list. The notify call makes the list view redraw.
                scrapList.addAll(newItems);
                ((ScrapArrayAdapter) view.getAdapter()).notifyDataSetChanged();
                // A new connection is opened and closed for each page loaded.
                db.close();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be called before any content view is set, which happens later in the initializer.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // not mounted sdcard
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            // Only warns here; onCreate goes on to read extras and call super. The initializer
            // also checks the mount state and does nothing if storage is missing. The button
            // finishes the activity.
            AlertDialog.Builder builder
            = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.button_camera);
            builder.setTitle(R.string.not_mounted_sdard_title);
            builder.setMessage(R.string.not_mounted_sdard_message);
            builder.setPositiveButton(
                    R.string.not_mounted_sdard_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.show();
        }
        
        // get search parameters.
        Bundle extras = getIntent().getExtras();
        // The initializer reads searchTitle and searchTagsSet, so they are filled in here before
        // super.onCreate.
        if (extras!= null) {
            searchTitle = extras.getString(EXTRA_TITLE);
            searchTagsSet = Tag.splitTagsName(extras.getString(EXTRA_TAGS));
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        
        AdapterView.AdapterContextMenuInfo adapterMenuInfo 
            = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu position is used directly as an index into scrapList. This holds because the
        // adapter shows that list in the same order.
        ScrapItem scrapItem = scrapList.get(adapterMenuInfo.position);
        menu.setHeaderTitle(scrapItem.getScrap().getTitle());
        
        addMenu(menu, CMENU_EDIT, R.string.cmenu_edit,
                android.R.drawable.ic_menu_edit);
        addMenu(menu, CMENU_SHARE, R.string.cmenu_share,
                android.R.drawable.ic_menu_share);
        addMenu(menu, CMENU_DELETE, R.string.cmenu_delete,
                android.R.drawable.ic_menu_delete);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        
        AdapterView.AdapterContextMenuInfo menuInfo 
            = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final ScrapItem scrapItem = scrapList.get(menuInfo.position);
        
        switch (item.getItemId()) {
        case CMENU_EDIT:
            edit(scrapItem);
            break;
            
        case CMENU_SHARE:
            scrapItem.share(this);
            break;
            
        case CMENU_DELETE:
            delete(scrapItem, menuInfo.position);
            break;
        }
        
        // Returns the superclass result whichever item was handled.
        return super.onContextItemSelected(item);
    }
    
    /**
     * Opens EditDialog filled with the scrap's title and its tags joined into one string. On OK
     * the scrap and its tag list are changed in place and then saved through dao.update.
     */
    private void edit(final ScrapItem scrapItem) {
        String title = scrapItem.getScrap().getTitle();
        String tags = Tag.joinTagsNameFromTag(scrapItem.getTags());
        
        EditDialog dialog = new EditDialog();
        dialog.show(
            this,
            title,
            tags,
            new EditDialog.Callback() {
                public void onClickOk(String title, String tags) {
                    // update scrap
                    
                    String nowDate 
                        = EScrapDatabaseWrapper.convertDateToString(
                                new Date());
                    
                    Scrap scrap = scrapItem.getScrap(); 
                    scrap.setTitle(title);
                    scrap.setUpdateDate(nowDate);
                    
                    // Reconciles the tag list against the new names. Tags not in the new set are
                    // removed, kept ones keep their objects, and only missing names get new Tag
                    // objects dated now. Example: old {a, b} with input giving {b, c} removes a,
                    // keeps b and adds c. Duplicate names in the input collapse because the input
                    // is a Set.
                    Set<String> newTagNameSet = Tag.splitTagsName(tags);
                    List<Tag> tagList = scrapItem.getTags();
                    Set<String> tagNameSet = new HashSet<String>();
                    Iterator<Tag> ite = tagList.iterator();
                    while(ite.hasNext()) {
                        Tag tag = ite.next();
                        if (!newTagNameSet.contains(tag.getName())) {
                            ite.remove();
                        }
                        tagNameSet.add(tag.getName());
                    }
                    for (String name : newTagNameSet) {
                        if (!tagNameSet.contains(name)) {
                            Tag tag = new Tag();
                            tag.setName(name);
                            tag.setDeleteFlag(false);
                            tag.setEntryDate(nowDate);
                            tag.setUpdateDate(nowDate);
                            tagList.add(tag);
                        }
                    }
                    
                    EScrapDatabaseWrapper wrapper
                        = new EScrapDatabaseWrapper(
                                getApplicationContext());
                    SQLiteDatabase db = wrapper.getReadWriteDatabase();
                    ScrapManagerDao dao
                        = new ScrapManagerDao(
                                getApplicationContext(), db);
                    // The ScrapItem goes to the DAO after its title, update date and tags were
                    // changed in memory.
                    dao.update(scrapItem);
                    db.close();
                    
                    // notify change content to listview 
                    ListView scrapListView 
                        = (ListView) findViewById(R.id.ScrapListView);
                    ScrapArrayAdapter adapter 
                        = (ScrapArrayAdapter) scrapListView.getAdapter();
                    adapter.notifyDataSetChanged();
                    // invalidateViews is called as well as the notify call, so rows that are
                    // already visible are redrawn with the new title and tags.
                    scrapListView.invalidateViews();
                }
                
                public void onClickCancel() {
                }
            });
    }
    
    /**
     * Deletes from the database first, then removes the row at the same position from scrapList.
     * That position must still match the adapter's, so any list change made in between would
     * remove the wrong row.
     */
    private void delete(ScrapItem scrapItem, int position) {
        EScrapDatabaseWrapper wrapper
            = new EScrapDatabaseWrapper(getApplicationContext());
        SQLiteDatabase db = wrapper.getReadWriteDatabase();
        ScrapManagerDao dao
            = new ScrapManagerDao(getApplicationContext(), db);
        dao.delete(scrapItem);
        db.close();
        
        scrapList.remove(position);
        
        // notify change content to listview 
        ListView scrapListView 
            = (ListView) findViewById(R.id.ScrapListView);
        ScrapArrayAdapter adapter 
            = (ScrapArrayAdapter) scrapListView.getAdapter();
        adapter.notifyDataSetChanged();
        scrapListView.invalidateViews();
    }

    @Override
    protected AbstractActivityInitializer getInitializer() {
        return new InitializeThread(this);
    }
    
    /**
     * Does the startup work. View changes are posted with runOnUiThread, while the database read
     * and the tag load run in run() itself. Nothing is done when external storage is not mounted.
     */
    private class InitializeThread extends AbstractActivityInitializer {

        public InitializeThread(Context context) {
            super(context);
        }

        public void run() {
            // check sdcard mounted.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                
                initViews();
                
                EScrapDatabaseWrapper dbWrapper 
                    = new EScrapDatabaseWrapper(getContext());
                SQLiteDatabase db = dbWrapper.getReadOnlyDatabase();
                ScrapManagerDao dao 
                    = new ScrapManagerDao(getContext(), db);
                // Replaces scrapList with a new list, so the adapter built next and the scroll
                // listener share this list.
                scrapList = dao.find(
                        searchTitle, searchTagsSet, 0, INIT_ITEMLOAD);
                db.close();
                
                final ListAdapter adapter 
                    = new ScrapArrayAdapter(
                            getContext(), R.layout.scraplist, scrapList);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Hides the progress layout once the first page is ready, then wires the
                        // list. The scroll listener is attached only after the adapter, so scroll
                        // loads always have an adapter to notify.
                        LinearLayout progress 
                            = (LinearLayout) findViewById(R.id.ProgressLinearLayout);
                        progress.setVisibility(LinearLayout.GONE);
                        ListView listView 
                            = (ListView) findViewById(R.id.ScrapListView);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(scrapClickListener);
                        listView.setOnScrollListener(scrapScrollListener);
                        registerForContextMenu(listView);
                        
                        // set view when empty
                        Bundle extras = getIntent().getExtras();
                        // The empty view is installed only for an unfiltered list. A search with
                        // no hits shows a blank list instead of the empty layout.
                        if (extras == null) {
                            LinearLayout emptyLayout
                                = (LinearLayout) findViewById(R.id.EmptyLinearLayout);
                            listView.setEmptyView(emptyLayout);
                        }
                    }
                });
                
                // load tags to memory.
                TagManager manager = TagManager.getInstance();
                manager.loadAllTags(getContext());
            }
        }
        
        /**
         * Sets the main layout and fills the header from the search fields. The fields are null
         * when there was no search. It then attaches the search, camera and saved-search
         * listeners. It must run before the list is wired, because that code looks up views in
         * this layout.
         */
        private void initViews() {
            runOnUiThread(new Runnable() {
                public void run() {
                    setContentView(R.layout.main);
                    
                    TextView titleView 
                        = (TextView) findViewById(R.id.TitleTextView);
                    titleView.setText(searchTitle);
                    
                    TextView tagsView 
                        = (TextView) findViewById(R.id.TagsTextView);
                    tagsView.setText(Tag.joinTagsName(searchTagsSet));
                    
                    ImageButton searchButton
                        = (ImageButton) findViewById(R.id.SearchButton);
                    searchButton.setOnClickListener(searchListener);
                    
                    final ImageButton cameraButton 
                        = (ImageButton) findViewById(R.id.CameraButton);
                    cameraButton.setOnClickListener(cameraListener);
                    
                    final LinearLayout titleLayout 
                        = (LinearLayout) findViewById(R.id.TitleLayout);
                    titleLayout.setOnClickListener(titleListener);
                }
            });
        }

    }
}
