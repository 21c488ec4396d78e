/*
 * Dialog that shows the current search condition with Save and Clear buttons, and lists the saved
 * search conditions stored in the database. The caller sets the title and tags through the setters
 * and sets the callback before calling show(), which builds the view and loads the saved list.
 * Save inserts the current condition as a new record. Clear and tapping a saved row report to the
 * callback instead. Each of these three actions then dismisses the dialog. A long press on a row
 * opens a context menu whose delete entry removes the record from both the database and the shared
 * searchList.
 */
package jp.brarilio.android.escrapfree;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import jp.brarilio.android.escrapfree.db.EScrapDatabaseWrapper;
import jp.brarilio.android.escrapfree.db.SavedSearch;
import jp.brarilio.android.escrapfree.db.SavedSearchDao;

public class SavedSearchDialog extends AlertDialog{

	/**
	 * Item id of the only context-menu entry; onMenuItemSelected switches on it.
	 */
	private static final int CMENU_DELETE = 0;

	/**
	 * 検索条件ダイアログのイベントリスナーインターフェース
	 */
	interface Callback{
		/**
		 * 保存ボタンが押された時のイベントリスナー
		 */
		void onClickSave();

		void onClickClear();

		void onClickItem(String searchTitle, String searchTags);

	}

    private Context context;

	/**
	 * Current search condition. show() reads it to decide what to display, and Save stores it.
	 */
	private String title;

	private String tags;

    private Callback callback;

    /**
     * Saved searches loaded by show(). The adapter displays this same list, so a context-menu
     * position indexes it directly and removals here change the rows.
     */
    private List<SavedSearch> searchList;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public SavedSearchDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void setSearchTitle(String searchTitle){
		this.title = searchTitle;
	}

	public void setSearchTags(String searchTags){
		this.tags = searchTags;
	}

	/**
	 * イベントリスナーの設定<br>
	 *
	 * @param callback
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Rebuilds the content on every call. The current-condition block with Save and Clear appears
	 * when either title or tags is non-empty; for example, a null title with tags "a" still shows
	 * it, with only the tags line visible. The saved list is then reloaded from the database.
	 */
	@Override
	public void show(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.savedsearch, null);


        if((this.title != null && !this.title.equals(""))
        		|| (this.tags != null && !this.tags.equals(""))){
            setTitleView(view, this.title);

            setTagsView(view, this.tags);

            Button saveButton = (Button)view.findViewById(R.id.SaveButton);
            saveButton.setOnClickListener(saveListener);

            Button clearButton = (Button)view.findViewById(R.id.ClearButton);
            clearButton.setOnClickListener(clearListener);

        }else{
        	// 現在やこれの条件が無いときは、条件欄を非表示にする
            LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.CurrentConditionLinearLayout);
            linearLayout.setVisibility(View.GONE);
        }

        this.searchList = findSearchKeyList(this.context);

        ListAdapter adapter = new SavedSearchArrayAdapter(
        		this.context, R.layout.savedsearchlist, this.searchList);

        ListView listView = (ListView)view.findViewById(R.id.SavedListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listOnItemClickListener);

        // Lets a long press on a saved row open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        setTitle(R.string.search_conditions);

        // The built view is attached before super.show() so the dialog is displayed with this
        // content.
        setView(view);

		super.show();
	}



	/**
	 * Builds a record from the current title and tags, with one timestamp string used for both
	 * entry and update dates and the delete flag cleared. It then notifies the callback and closes
	 * the dialog.
	 */
	private View.OnClickListener saveListener = new View.OnClickListener() {

		public void onClick(View v) {
			String nowDate = EScrapDatabaseWrapper.convertDateToString(new Date());


			SavedSearch savedSearch = new SavedSearch();

			savedSearch.setTitle(SavedSearchDialog.this.title);
			savedSearch.setTags(SavedSearchDialog.this.tags);
			savedSearch.setDeleteFlag(false);
			savedSearch.setEntryDate(nowDate);
			savedSearch.setUpdateDate(nowDate);

			// A read-write connection is opened for each save and closed right after the insert.
			EScrapDatabaseWrapper dba = new EScrapDatabaseWrapper(v.getContext());
			SQLiteDatabase db = dba.getReadWriteDatabase();

			SavedSearchDao searchDao = new SavedSearchDao(v.getContext(), db);
	        searchDao.insert(savedSearch);

	        // クローズ
	        db.close();

	        // コールバック（保存したことを呼び元に知らせる）
	        callback.onClickSave();

			SavedSearchDialog.this.dismiss();
		}
	 };

	private View.OnClickListener clearListener = new View.OnClickListener() {

		public void onClick(View v) {
	        // コールバック
	        callback.onClickClear();

			SavedSearchDialog.this.dismiss();
		}
	 };

	/**
	 * Hands the chosen row's title and tags to the callback so the caller can apply that
	 * condition, then closes the dialog.
	 */
	private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener(){

		public void onItemClick(
				AdapterView<?> parent, View view,
				int position, long id) {

			SavedSearch item = (SavedSearch)parent.getItemAtPosition(position);

	        // コールバック
	        callback.onClickItem(item.getTitle(), item.getTags());

			SavedSearchDialog.this.dismiss();

		}
	};

	/**
	 * Builds a one-entry menu headed by the pressed item's title, which is looked up in searchList
	 * by the adapter position.
	 */
	@Override
	public void onCreateContextMenu(
			ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// 保存済み検索条件リストのコンテキストメニュー

		AdapterView.AdapterContextMenuInfo adapterMenuInfo =
			(AdapterView.AdapterContextMenuInfo)menuInfo;

		// タッチした項目の位置（position）を取得する
		SavedSearch savedSearch = this.searchList.get(adapterMenuInfo.position);
		menu.setHeaderTitle(savedSearch.getTitle());
		menu.add(0, CMENU_DELETE, 0, R.string.cmenu_delete);


	}

	/**
	 * Looks up the pressed item by the menu info position and deletes it when the id is
	 * CMENU_DELETE. Any other id only reaches the default handling.
	 */
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// コンテキストメニューのタッチ項目の場所はこの関数で取得
		AdapterView.AdapterContextMenuInfo menuInfo =
			(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		// タッチした項目の位置（position）を取得する
		SavedSearch savedSearch = this.searchList.get(menuInfo.position);

		EScrapLog.d("itemSelected: " + menuInfo.position);

        switch (item.getItemId()) {

        case CMENU_DELETE:
            delete(savedSearch, menuInfo.position);
            break;
        }

		return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Deletes the database record first, then removes the row from searchList. Because the adapter
     * holds that same list, notifyDataSetChanged and invalidateViews redraw it without the row.
     * For example, deleting position 2 of 5 leaves 4 rows, and later items move up one position.
     */
    private void delete(SavedSearch savedSearch, int position){

		EScrapDatabaseWrapper dba = new EScrapDatabaseWrapper(this.context);
		SQLiteDatabase db = dba.getReadWriteDatabase();

		SavedSearchDao searchDao = new SavedSearchDao(this.context, db);
		searchDao.delete(savedSearch);

        // クローズ
        db.close();

		// リストビューから1件削除
		this.searchList.remove(position);

        // リストビュー再描画
        ListView savedListView = (ListView)findViewById(R.id.SavedListView);
        SavedSearchArrayAdapter adapter = (SavedSearchArrayAdapter)savedListView.getAdapter();
        adapter.notifyDataSetChanged();
        savedListView.invalidateViews();
    }



    private void setTitleView(View parentView, String title){


        TextView titleView = (TextView)parentView.findViewById(R.id.TitleTextView);

        if(title != null && !title.equals("")){
        	titleView.setText(title);
        }else{
        	titleView.setVisibility(View.GONE);
        }
    }

    private void setTagsView(View parentView, String tags){

        // 　タグリスト
        TextView tagsView = (TextView)parentView.findViewById(R.id.TagsTextView);

        if(tags != null && !tags.equals("")){
            tagsView.setText(tags);
        }else{
            tagsView.setVisibility(View.GONE);
        }
    }

	/**
	 * 保存済み検索条件リストの検索<br>
	 * @param context コンテキスト
	 * @return 保存済み検索条件のリスト
	 */
	private List<SavedSearch> findSearchKeyList(Context context){

		// データベースの取得
		EScrapDatabaseWrapper dba = new EScrapDatabaseWrapper(context);
		// Read-only access is enough for listing, and the connection is closed once find() has
		// returned the list.
		SQLiteDatabase db = dba.getReadOnlyDatabase();

		SavedSearchDao savedSearchDao = new SavedSearchDao(context, db);
		List<SavedSearch> savedSearchList = savedSearchDao.find();

		db.close();

		return savedSearchList;
	}
}
