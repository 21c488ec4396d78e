/*
 * Builds absolute paths for the app's folders under the external storage root: app, database, temp
 * and photo. Every getter goes through getDirectory, which also creates the folder, so a returned
 * directory is meant to exist before it is used. Temp files get a name from the current time.
 */
package jp.brarilio.android.escrapfree;

import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;

public final class ExternalStorageManager {
   
    public static final String APP_PATH = "jp.brarilio.eScrap";
    public static final String DB_PATH = APP_PATH + "/db";
    public static final String DB_FILE = "escrap.db";
    public static final String TEMP_PATH = APP_PATH + "/temp";
    public static final String PHOTO_PATH = APP_PATH + "/photo";
    
    private ExternalStorageManager() {
    }
    
    public static String getApplicationDirectory() {
        return getDirectory(APP_PATH);
    }
    
    public static String getDatabaseDirectory() {
        return getDirectory(DB_PATH);
    }
    
    /**
     * Creates only the db folder. The file name is added to the path, not created.
     */
    public static String getDatabaseFilePath() {
        return getDirectory(DB_PATH) + "/" + DB_FILE;
    }
    
    public static String getTemporaryDirectory() {
        return getDirectory(TEMP_PATH);
    }
    
    /**
     * The name is the current time as a 14-character stamp to the second, with no extension,
     * inside the temp folder. Two calls in the same second return the same path.
     */
    public static String getTemporaryFile() {
        String tempPrefix = DateFormat.format(
                "yyyyMMddkkmmss", System.currentTimeMillis()).toString();
        return getTemporaryDirectory() + "/" + tempPrefix;
    }
    
    public static String getPhotoDirectory() {
        return getDirectory(PHOTO_PATH);
    }
    
    /**
     * Removes direct children only. File.delete fails on a non-empty subdirectory, and failures
     * are ignored, as is a directory that cannot be listed.
     */
    public static void cleanTemporary() {
        String path = getDirectory(TEMP_PATH);
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
    
    /**
     * Adds the relative path to the external storage root with "/". Example: TEMP_PATH becomes
     * <root>/jp.brarilio.eScrap/temp.
     */
    private static String joinPath(String path) {
        String root = Environment.getExternalStorageDirectory().toString();
        return root + "/" + path;
    }
    
    /**
     * The result of mkdirs is ignored, so a folder that could not be created still has its path
     * returned.
     */
    private static void mkdirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    private static String getDirectory(String path) {
        String jonedPath = joinPath(path);
        mkdirs(jonedPath);
        return jonedPath;
    }
}
