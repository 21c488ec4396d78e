/*
 * Adapter that turns each saved search into a list row. It inflates the given layout for new rows,
 * reuses recycled ones, and fills a title line and a tags line from the item at that position.
 * Each line is hidden when its text is null or empty.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.brarilio.android.escrapfree.db.SavedSearch;

public class SavedSearchArrayAdapter extends ArrayAdapter<SavedSearch>{
	private int textViewResourceId;

	private LayoutInflater inflater;

	private List<SavedSearch> items;



	public SavedSearchArrayAdapter(Context context, int textViewResourceId, List<SavedSearch> objects) {
		super(context, textViewResourceId, objects);

		this.textViewResourceId = textViewResourceId;
		this.items = objects;

		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A row is inflated only when the list has none to recycle.
		if (convertView == null) {
			view = inflater.inflate(textViewResourceId, null);

		} else {
			view = convertView;
		}

		SavedSearch item = items.get(position);

		TextView titleView = (TextView)view.findViewById(R.id.TitleTextView);

		String title = item.getTitle();
		// Visibility is set in both branches because a recycled row may have had this line hidden
		// for an earlier item.
		if(title != null && !title.equals("")){
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}else{
			titleView.setVisibility(View.GONE);
		}

		// 　タグリスト
		String tags = item.getTags();
		TextView tagsView = (TextView)view.findViewById(R.id.TagsTextView);

		if(tags != null && !tags.equals("")){
			tagsView.setText(tags);
			tagsView.setVisibility(View.VISIBLE);
		}else{
			tagsView.setVisibility(View.GONE);
		}

		return view;
	}
}
