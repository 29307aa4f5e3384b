/*
 * Saves and loads single serializable objects with Java object serialization, using the app's
 * private storage when a Context is given. The two methods share no state; a read returns what an
 * earlier write stored under the same name, or null if anything fails.
 */
package com.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {

    private static final String TAG = "LocalPersistence";

    public static void writeObjectToFile(Context context, Object object, String filename) {

        ObjectOutputStream objectOut = null;
        FileOutputStream fileOut = null;
        // A null object returns before opening, so no existing file under filename is truncated.
        if(object==null)
            return;
        try {
            if (context !=null) {
                // MODE_PRIVATE replaces any existing file of that name; an object that is not
                // Serializable makes writeObject throw an IOException, handled below.
                fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
                objectOut = new ObjectOutputStream(new BufferedOutputStream(fileOut));
                objectOut.writeObject(object);
            }else{
                // Without a Context, filename is used as a plain path, so a relative name resolves
                // against the process working directory.
                fileOut = new FileOutputStream(new File(filename));
                objectOut = new ObjectOutputStream(new BufferedOutputStream(fileOut));
                objectOut.writeObject(object);
            }
        } catch (FileNotFoundException e) {
            // a file that cannot be opened is silently skipped
        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            try {
                // Closing objectOut flushes the BufferedOutputStream; without it the buffered
                // bytes would not reach the file.
                if (!(objectOut == null || fileOut == null)) {
                    objectOut.close();
                    fileOut.close();
                }
            }catch (IOException e){
                Log.e(TAG,"Closing file failed!!!");
            }
        }
    }

    public static Object readObjectFromFile(Context context, String fileName) {

        Object object = null;
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;
        try {
            // Unlike the write, this needs a non-null context; a missing file raises
            // FileNotFoundException, an IOException, so the method returns null.
            fileIn = context.getApplicationContext().openFileInput(fileName);
            objectIn = new ObjectInputStream(fileIn);
            object = objectIn.readObject();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (!(objectIn == null || fileIn == null)) {
                    objectIn.close();
                    fileIn.close();
                }
            }catch (IOException e){
                Log.e(TAG,"Closing file failed!!!");
            }

        }

        return object;
    }

}
