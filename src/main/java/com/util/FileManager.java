/*
 * Builds storage paths under the app's files directory beneath one fixed root, CONFIG.MAIN_FOLDER,
 * and creates the folders on every lookup. Edition databases live in the archive folder, one
 * subfolder per edition, and cached images are .png files named by cache id.
 */
package com.util;

import android.content.Context;

import com.sellebex.CONFIG;

import java.io.File;
import java.util.Objects;

public class FileManager {
    private static final String DOWNLOAD_FOLDER   = ".cache";
    private static final String ARCHIVE_FOLDER    = ".archive";
    private static final String IMG_CACHE_FOLDER  = ".img_cache";
    private static final String LIBRARY_DATABASE  = "library.sqlite";
    private static final String GALLERY_FOLDER    = "gallerpng";

    /**
     * Creates the folder and its missing parents when the path is absent or holds a plain file; a
     * failed mkdirs goes unnoticed.
     */
    private static void checkAndMkdir(String dirPath){
        File dir  = new File(dirPath);
        if(!dir.exists() || !dir.isDirectory()){
            dir.mkdirs();
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. A null listing throws
     * through requireNonNull.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Every path from this class shares this single root, unlike a layout that splits storage per
     * partner.
     */
    private static String getMainDir(Context context){
        String dir = context.getFilesDir().getAbsolutePath() + "/" + CONFIG.MAIN_FOLDER + "/";
        checkAndMkdir(dir);
        return dir;
    }

    public static String getDownloadDir(Context context){
        return getDir(context, DOWNLOAD_FOLDER);
    }

    public static String getArchiveDir(Context context){
        return getDir(context, ARCHIVE_FOLDER);
    }

    private static String getImgCacheDir(Context context){
        return getDir(context, IMG_CACHE_FOLDER);
    }

    /**
     * For example, ".archive" gives <filesDir>/<MAIN_FOLDER>/.archive/; the root and type folders
     * are both created if missing.
     */
    private static String getDir(Context context, String type){
        String dir = getMainDir(context) + type + "/";
        checkAndMkdir(dir);
        return dir;
    }


    /**
     * Edition "e1" gives .../.archive/e1/e1.sqlite, and the edition folder itself isn't created
     * here.
     */
    public static String getDatabasePath(Context context, String edition) {
        return getArchiveDir(context) + edition + "/" + edition + ".sqlite";
    }

    /**
     * Removes the edition's whole folder along with its database file.
     */
    public static void deleteEdition(Context context, String edition) {
        String dir = getArchiveDir(context) + edition + "/";
        File file =  new File(dir);
        if(file.exists()) deleteRecursive(file);
    }

    /**
     * A missing image is ignored.
     */
    public static void deleteImgCache(Context context, String cacheId) {
        String file = getImgCacheDir(context) + cacheId + ".png";
        File image =  new File(file);
        if(image.exists()) image.delete();
    }

}
