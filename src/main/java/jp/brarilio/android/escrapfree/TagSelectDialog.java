/*
 * Shows the known tag names from TagManager as a checklist, with the tags the caller already typed
 * pre-checked, and returns the chosen names through Callback on OK. Typed names that are not known
 * tags are kept aside in inputedTagList and returned as well, so OK keeps what the user typed.
 * show must run before the listeners, because it fills tagArray, tagCheck and inputedTagList and
 * creates the dialog they use.
 */
package jp.brarilio.android.escrapfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.brarilio.android.escrapfree.db.Tag;

public class TagSelectDialog {
	private String[] tagArray;
	private boolean[] tagCheck;
	private Callback callback;
	private AlertDialog dialog;
	private List<String> inputedTagList;
	
	interface Callback {
		void onClickOk(String[] tags);
		void onClickCancel();
	}
	
	public void show(Context context, String inputedTags, Callback callback) {
		this.callback = callback;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(R.string.tags);

		// タグの読み込み
		TagManager manager = TagManager.getInstance();
		tagArray = manager.getTagsArray();
		
		// 選択タグ -> Set
		tagCheck = new boolean[tagArray.length];
		Set<String> tagNameList = Tag.splitTagsName(inputedTags);
		inputedTagList = new ArrayList<String>();
		for (String tagName : tagNameList) {
			inputedTagList.add(tagName);
		}
		// For example, known tags [a, b, c] and the input "b, x" check b and leave [x] in
		// inputedTagList.
		for (int i = 0; i < tagArray.length; i++) {
			if (inputedTagList.contains(tagArray[i])) {
				tagCheck[i] = true;
				inputedTagList.remove(tagArray[i]);
			} 
		}

		// 選択用リスナを追加 (配列を使うので選択状態の位置がわかる)
		builder.setMultiChoiceItems(tagArray, tagCheck, listListener);
		
		// Okボタン、Cancelボタンのリスナ追加
		// Layout Inflate (xmlからの情報取得？)
		LayoutInflater factory =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Ok, Cancel ボタンを構築しViewを設定
		View okcancelView = factory.inflate(R.layout.okcancel, null);
		builder.setView(okcancelView);

		// Ok ButtonにOnClickListener追加
		Button okButton = (Button) okcancelView.findViewById(R.id.OkButton);
		okButton.setOnClickListener(okListener);
		// Cancel ButtonにOnClickListener追加
		Button cancelButton = (Button) okcancelView.findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(cancelListener);
		
		dialog = builder.create();
		dialog.show();
	}
	
	/** アイテム単位の選択、解除に対する OnClick 処理 */
	private DialogInterface.OnMultiChoiceClickListener listListener =
		new DialogInterface.OnMultiChoiceClickListener() {

		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			// tagCheck mirrors the checklist, and which is an index into tagArray.
			tagCheck[which] = isChecked;
		}
	};
	
	/** 各種ボタン押下時の処理 */
	private View.OnClickListener okListener =
		new View.OnClickListener() {
		// Unknown typed tags come first, then checked known tags in tagArray order, skipping
		// duplicates. With the example above and c also checked, the result is [x, b, c].
		public void onClick(View view) {
			List<String> tagList = new ArrayList<String>();
			
			for (String tag : inputedTagList) {
				if (!tagList.contains(tag)) {
					tagList.add(tag);
				}
			}
			
			for (int i = 0; i < tagArray.length; i++) {
				EScrapLog.d(tagArray[i] + ": " + tagCheck[i]);
				if (tagCheck[i]) {
					if (!tagList.contains(tagArray[i])) {
						tagList.add(tagArray[i]);
					}
				}
			}
			
			String[] outTagArray = new String[tagList.size()];
			callback.onClickOk(tagList.toArray(outTagArray));
			dialog.dismiss();
		}
	};
	
	private View.OnClickListener cancelListener =
		new View.OnClickListener() {
		public void onClick(View view) {
			// Cancel dismisses the dialog without calling callback.onClickCancel, so the caller's
			// field is left unchanged.
			dialog.dismiss();
		}
	};
}
