/*
 * Shows a search dialog with a title field and a tags field, each prefilled by the caller, and
 * reports the trimmed texts through Callback when Search is pressed. show must run first, because
 * it stores the callback and creates the dialog that each button listener reads its views from.
 * The tag button opens TagSelectDialog on the current tags text and writes the chosen tags back
 * into the field.
 */
package jp.brarilio.android.escrapfree;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SearchDialog {
	private AlertDialog dialog;
	private Callback callback;
	
	interface Callback {
		void onClickSearch(String title, String tag);
		void onClickCancel();
	}
	
	public void show(Context context, String title, String tags, Callback callback) {
		this.callback = callback;

		// Layout Inflate (xmlからの情報取得？)
		LayoutInflater factory =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 選択用のViewを動的に構築
		View searchView = factory.inflate(R.layout.search, null);
		
		// titleEditText設定
		TextView titleView = (TextView) searchView.findViewById(R.id.TitleText);
		titleView.setText(title);
		
		// tagsEditText設定
		TextView tagsView = (TextView) searchView.findViewById(R.id.TagsText);
		tagsView.setText(tags);
		
		// SelectButtonにOnClickListener設定
		Button tagButton = (Button) searchView.findViewById(R.id.TagsSelectButton);
		tagButton.setOnClickListener(tagListener);
		
		// Search ButtonにOnClickListener追加
		Button searchButton = (Button) searchView.findViewById(R.id.SearchButton);
		searchButton.setOnClickListener(searchListener);
		
		// Cancel ButtonにOnClickListener追加
		Button cancelButton = (Button) searchView.findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(cancelListener);
		
		// ダイアログ構築
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.button_search);
		builder.setTitle(R.string.search);
		builder.setView(searchView);
		
		// dialog is assigned here and read by the listeners through dialog.findViewById. That call
		// finds the fields because searchView is the dialog's content.
		this.dialog = builder.create();
		this.dialog.show();
	}
	
	/** 各種ボタン押下時の処理 */
	private View.OnClickListener tagListener =
		new View.OnClickListener() {
		public void onClick(View view) {
			final EditText tagText = (EditText) dialog.findViewById(R.id.TagsText);
			TagSelectDialog tagSel = new TagSelectDialog();
			tagSel.show(view.getContext(), tagText.getText().toString(),
				new TagSelectDialog.Callback() {
					
					public void onClickOk(String[] tags) {
						final EditText tagText = (EditText) dialog.findViewById(R.id.TagsText);
						StringBuffer buf = new StringBuffer();
						for (String tag : tags) {
							buf.append(tag);
							buf.append(", ");
						}
						
						// Replaces the field with each tag followed by ", ", so ["a", "b"] becomes
						// "a, b, ".
						tagText.setText(buf.toString());
					}

					public void onClickCancel() {
						// 何もしない
					}
				});
		}
	};
	
	private View.OnClickListener searchListener =
		new View.OnClickListener() {
		public void onClick(View view) {
			final EditText titleText = (EditText) dialog.findViewById(R.id.TitleText);
			
			final EditText tagsText = (EditText) dialog.findViewById(R.id.TagsText);
			
			// Both texts are trimmed, so a field holding only spaces is reported as an empty
			// string.
			callback.onClickSearch(titleText.getText().toString().trim(),
				tagsText.getText().toString().trim());
			dialog.dismiss();
		}
	};
	
	private View.OnClickListener cancelListener =
		new View.OnClickListener() {
		public void onClick(View view) {
			// Cancel dismisses the dialog without calling callback.onClickCancel.
			dialog.dismiss();
		}
	};
}
