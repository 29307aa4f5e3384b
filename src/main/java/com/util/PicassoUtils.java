/*
 * Downloads images with Picasso and stores each as a JPEG file in a hidden .img_cache folder under
 * the app's files directory, named by the text after the URL's last slash. imageDownload registers
 * a Target whose callback writes the file on a new thread; isCacheExist and getImage later look up
 * the same name in that folder. The callbacks use the static context set by imageDownload, so they
 * always see the latest caller's Context.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sellebex.CONFIG;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class PicassoUtils {

    static Context context;

    /**
     * Picasso holds its targets weakly, so each pending target is kept here until its callback.
     */
    private static final Set<Target> targets = new HashSet<>();

    public static void imageDownload(Context ctx, String imgUrl){
        context=ctx;
        // For "a/b/pic.png" the name is "pic.png"; a URL with no slash gives lastIndexOf -1, so
        // the whole string is used.
        String imgName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
        Target target = getTarget(imgName);
        targets.add(target);
        Picasso.get().load(imgUrl).into(target);
    }

    //target to save
    private static Target getTarget(final String imgName){
        Target target = new Target(){

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from){
                // Removing the target here lets it be collected once this callback returns.
                targets.remove(this);

                // Compression and disk writes run on a separate thread so the callback returns at
                // once; the bitmap is JPEG-encoded at quality 80 whatever the file name's
                // extension.
                new Thread(() -> {

                    File file = new File(context.getFilesDir().getAbsolutePath()+"/"+ CONFIG.MAIN_FOLDER+"/.img_cache");
                    try{
                        if (!file.exists())
                            file.mkdirs();

                        File imgFile = new File(file.getAbsolutePath(), imgName);
                        imgFile.createNewFile();
                        // FileOutputStream truncates an existing file, so a repeated download
                        // overwrites the cached copy.
                        FileOutputStream ostream = new FileOutputStream(imgFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                        ostream.flush();
                        ostream.close();
                    } catch (IOException e){
                        Log.e("IOException", e.getLocalizedMessage());
                    }
                }).start();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable){

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable){
                // On failure the target is only released; no file is written.
                targets.remove(this);

            }
        };
        return target;
    }

    public static boolean isCacheExist(Context ctx, String imgUrl){
        String imgName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
        File file = new File(ctx.getFilesDir().getAbsolutePath()+"/"+CONFIG.MAIN_FOLDER+"/.img_cache");
        try{
            if (!file.exists()) { return false; }
            // listFiles returns null if the path is not a directory; the loop's exception is then
            // caught below and the method returns false.
            File[] imgFiles = file.listFiles();
            for (File f: imgFiles) {
                String name = f.getName();
                if (name.equals(imgName)) return true;
            }
        } catch (Exception e){
            Log.e("Exception", e.getLocalizedMessage());
        }
        return false;
    }

    public static File getImage(Context ctx, String imgUrl){
        String imgName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
        File file = new File(ctx.getFilesDir().getAbsolutePath()+"/"+CONFIG.MAIN_FOLDER+"/.img_cache");
        try{
            if (!file.exists()) { return null; }
            // Matches names exactly, as isCacheExist does, returning the cached File or null.
            File[] imgFiles = file.listFiles();
            for (File f: imgFiles) {
                String name = f.getName();
                if (name.equals(imgName)) return f;
            }
        } catch (Exception e){
            Log.e("Exception", e.getLocalizedMessage());
        }
        return null;
    }

}
