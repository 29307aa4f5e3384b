/*
 * Builds per-partner storage paths under the activity's files directory in the form
 * <filesDir>/<partner>/<folder>/ and creates the folders on every lookup. Edition databases sit
 * inside the archive folder, one subfolder per edition. Deleting an edition removes that
 * subfolder, and cached images are single .png files named by cache id.
 */
package com.dorvinor.util;

import android.app.Activity;

import java.io.File;
import java.util.Objects;

public class FileUtil {
    private static final String DOWNLOAD_FOLDER   = ".cache";
    private static final String ARCHIVE_FOLDER    = ".archive";
    private static final String IMG_CACHE_FOLDER  = ".img_cache";
    private static final String LIBRARY_DATABASE  = "library.sqlite";
    private static final String GALLERY_FOLDER    = "gallerpng";

    /**
     * Runs mkdirs when nothing exists at the path or when a plain file holds it; a failed mkdirs
     * is ignored.
     */
    private static void checkAndMkdir(String dirPath){
        File dir  = new File(dirPath);
        if(!dir.exists() || !dir.isDirectory()){
            dir.mkdirs();
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty directories. If listFiles
     * returns null, requireNonNull throws.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    private static String getMainDir(Activity activity, String partner){
        String dir = activity.getFilesDir().getAbsolutePath() + "/" + partner + "/";
        checkAndMkdir(dir);
        return dir;
    }

    public static String getDownloadDir(Activity activity, String partner){
        return getDir(activity, partner, DOWNLOAD_FOLDER);
    }

    public static String getArchiveDir(Activity activity, String partner){
        return getDir(activity, partner, ARCHIVE_FOLDER);
    }

    private static String getImgCacheDir(Activity activity, String partner){
        return getDir(activity, partner, IMG_CACHE_FOLDER);
    }

    /**
     * Each call creates the partner and type folders, so callers can write straight into the
     * result. For example, partner "p" with ".cache" gives <filesDir>/p/.cache/.
     */
    private static String getDir(Activity activity, String partner, String type){
        String dir = getMainDir(activity, partner) + type + "/";
        checkAndMkdir(dir);
        return dir;
    }


    /**
     * Only the archive folder is created here, not the edition folder. Edition "e1" gives
     * .../.archive/e1/e1.sqlite.
     */
    public static String getDatabasePath(Activity activity, String partner, String edition) {
        return getArchiveDir(activity, partner) + edition + "/" + edition + ".sqlite";
    }

    /**
     * Removes the edition's whole folder, including the database returned by getDatabasePath.
     */
    public static void deleteEdition(Activity activity, String partner, String edition) {
        String dir = getArchiveDir(activity, partner) + edition + "/";
        File file =  new File(dir);
        if(file.exists()) deleteRecursive(file);
    }

    /**
     * A missing image is skipped silently.
     */
    public static void deleteImgCache(Activity activity, String partner, String cacheId) {
        String file = getImgCacheDir(activity, partner) + cacheId + ".png";
        File image =  new File(file);
        if(image.exists()) image.delete();
    }

}
