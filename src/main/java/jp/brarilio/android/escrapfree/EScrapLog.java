/*
 * Static wrappers around android.util.Log that tag every message with one fixed app tag, so all
 * the app's output can be filtered together. Each level has an overload with and without a
 * Throwable.
 */
package jp.brarilio.android.escrapfree;

import android.util.Log;

public final class EScrapLog {
    /**
     * Shared tag for every wrapper below. Changing it changes the log filter for all callers.
     */
    private static final String TAG = "eScrap";
    
    /**
     * Private so the class is only used through its static methods.
     */
    private EScrapLog() {
    }
    
    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
    
    public static void w(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }
    
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
    
    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
    
    public static void i(String msg) {
        Log.i(TAG, msg);
    }
    
    public static void i(String msg, Throwable tr) {
        Log.i(TAG, msg, tr);
    }
    
    public static void v(String msg) {
    	Log.v(TAG, msg);
    }

    public static void v(String msg, Throwable tr) {
    	Log.v(TAG, msg, tr);
    }
}
