/*
 * Extracts a zip archive into a destination folder entry by entry through one shared buffer. Entry
 * names containing a dot become files, and the others become directories. After the last entry the
 * stream is closed, the caller's callback fires, and the archive file is removed.
 */
package com.dorvinor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {

    /**
     * Called once, after every entry has been handled and before the archive is deleted.
     */
    public interface UnzipImp{
        void unzipComplete();
    }

    /**
     * The source archive is deleted once extraction succeeds; after a failure it is kept and
     * unzipComplete is not called.
     */
    public void unZipIt(String inputfullpath,String destinationPath,UnzipImp unzipImp) {
        // Reused for every entry; each read copies at most 1024 bytes.
        byte[] buffer = new byte[1024];
        try{
            File folder = new File(destinationPath);
            if(!folder.exists()){
                folder.mkdir();
            }
            ZipInputStream zis = new ZipInputStream(new FileInputStream(inputfullpath));
            ZipEntry ze = zis.getNextEntry();
            while(ze!=null){
                String fileName = ze.getName();
                File newFile = new File(destinationPath + File.separator + fileName);
                // skip entries that would resolve outside the destination folder
                if (!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    // The loop must advance before continuing, or it would read the same rejected
                    // entry again and never end; for example, "../x.png" lands here.
                    ze = zis.getNextEntry();
                    continue;
                }
                // An entry may name a nested path without a separate directory entry, so the
                // parent chain is created first.
                File parent=new File(newFile.getParent());
                parent.mkdirs();
                // A dot in the final name marks a file. "img/page1.png" is written out, while
                // "img/cover" becomes a folder and any data it holds is dropped.
                if(newFile.getName().contains(".")) {
                    FileOutputStream fos  =new FileOutputStream(newFile);
                    try{
                        int len;
                        // The stream returns only the current entry's bytes and returns -1 at its
                        // end, which stops the loop.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } catch(Exception e) {
                        // A read that fails midway leaves no truncated file and ends extraction.
                        fos.close();
                        newFile.delete();
                        throw new IOException(e);
                    }
                    fos.flush();
                    fos.close();
                } else {
                    newFile.mkdir();
                }
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            // Any IOException raised earlier skips both the callback and the archive deletion, and
            // is only printed.
            unzipImp.unzipComplete();
            File file = new File(inputfullpath);
            if(file.exists()) file.delete();
        }catch(IOException ex){
            ex.printStackTrace();
        }
    }

}
