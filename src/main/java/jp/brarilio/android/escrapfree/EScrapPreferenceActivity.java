/*
 * Shows the app's settings screen from the pref XML and exposes static readers that other classes
 * call with a Context. Each reader reads the default SharedPreferences under a key taken from
 * string resources, with a resource fallback when the value is not set.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class EScrapPreferenceActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
    }    
    
    public static boolean isGrayScale(Context context) {
        SharedPreferences pref 
            = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(
                context.getString(R.string.pref_key_grayscale), false);
    }

	/**
	 * The image-size preference is one string holding two numbers separated by a comma, long side
	 * first. Example: "1024,768" gives 1024 here and 768 in getImageShortSide. A value without a
	 * comma, or with text that is not a number, throws from split indexing or parseInt.
	 */
	public static int getImageLongSide(Context context) {
		SharedPreferences pref
			= PreferenceManager.getDefaultSharedPreferences(context);
		String size = pref.getString(
				context.getString(R.string.pref_key_imagesize),
				context.getString(R.string.default_imagesize));
		EScrapLog.d(size);

		return Integer.parseInt(size.split(",")[0]);
	}

	/**
	 * Reads and parses the same preference again on its own, taking the part after the comma.
	 */
	public static int getImageShortSide(Context context) {
		SharedPreferences pref
			= PreferenceManager.getDefaultSharedPreferences(context);
		return Integer.parseInt(pref.getString(
				context.getString(R.string.pref_key_imagesize),
				context.getString(R.string.default_imagesize)).split(",")[1]);
	}

    public static int getJpegQuality(Context context) {
        SharedPreferences pref
            = PreferenceManager.getDefaultSharedPreferences(context);
        // The quality is stored as an int. Its fallback comes from a string resource parsed with
        // parseInt.
        return pref.getInt(
        		context.getString(R.string.pref_key_quality),
        		Integer.parseInt(
        			context.getString(R.string.default_quality)));
    }

    public static Bitmap.CompressFormat getCompressFormat(Context context) {
        SharedPreferences pref
            = PreferenceManager.getDefaultSharedPreferences(context);
        String compressFormat 
            = pref.getString(
                    context.getString(R.string.pref_key_format),
                    context.getString(R.string.default_compress_format));
        // Only the exact string "PNG" selects PNG. Any other value, including lowercase, gives
        // JPEG.
        return compressFormat.equals("PNG")
            ? Bitmap.CompressFormat.PNG
            : Bitmap.CompressFormat.JPEG; 
    }

    public static boolean isSharpness(Context context) {
        SharedPreferences pref 
            = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(
                context.getString(R.string.pref_key_sharpness), false);
    }
}
