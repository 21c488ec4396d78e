/*
 * A preference whose dialog picks an integer between minValue and maxValue with a seek bar and
 * stores it in the default shared preferences under the preference key. SeekBar progress starts at
 * zero, so every value is shifted by minValue going in and coming out. The constructor reads the
 * bounds and the default from the XML attributes.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference {
	private Context context;
	private int minValue;
	private int maxValue;
	private int defaultValue;
	private SharedPreferences sharedPref;
	private View prefView;
	
	private static final int ATTRDEFAULT_MINVALUE = 0;
	private static final String ATTRNAME_MINVALUE = "minValue";
	private static final int ATTRDEFAULT_MAXVALUE = 100;
	private static final String ATTRNAME_MAXVALUE = "maxValue";
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// minValue and maxValue are read as attributes without a namespace, and default to 0 and
		// 100.
		this.minValue = attrs.getAttributeIntValue(null,
			ATTRNAME_MINVALUE, ATTRDEFAULT_MINVALUE);
		this.maxValue = attrs.getAttributeIntValue(null,
			ATTRNAME_MAXVALUE, ATTRDEFAULT_MAXVALUE);
		// android:defaultValue must name a string resource holding an integer. With no resource
		// (id 0), the default becomes minValue.
		int resId = attrs.getAttributeResourceValue(
			"http://schemas.android.com/apk/res/android",
			"defaultValue", 0);
		if (resId == 0) {
			defaultValue = minValue;
		} else {
			defaultValue = Integer.parseInt(context.getResources().getString(resId));
		}
		EScrapLog.d("defdef: " + defaultValue);
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected View onCreateDialogView() {
		LayoutInflater factory =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 選択用のViewを動的に構築
		prefView = factory.inflate(R.layout.seek_bar_pref, null);
		SeekBar bar = (SeekBar) prefView.findViewById(R.id.SeekBar);
		// With minValue 10 and maxValue 50 the bar runs from 0 to 40. A stored 25 becomes progress
		// 15, and the label shows 15 + 10 = 25.
		bar.setMax(maxValue - minValue);
		bar.setProgress(sharedPref.getInt(getKey(), defaultValue) - minValue);
		bar.setOnSeekBarChangeListener(seekBarListener);
		
		TextView text = (TextView) prefView.findViewById(R.id.TextView);
		text.setText(String.valueOf(bar.getProgress() + minValue));
		
		return prefView;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only a positive result saves; closing any other way leaves the stored value unchanged.
		// prefView is the view built by onCreateDialogView for this dialog.
		if (positiveResult) {
			SeekBar bar = (SeekBar) prefView.findViewById(R.id.SeekBar);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(getKey(), bar.getProgress() + minValue);
			editor.commit();
		}
	}
	
	private SeekBar.OnSeekBarChangeListener seekBarListener =
		new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
			
		// Keeps the label in step with the bar, showing the value that OK would store.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			TextView text = (TextView) prefView.findViewById(R.id.TextView);
			text.setText(String.valueOf(minValue + progress));
		}
	};
}
