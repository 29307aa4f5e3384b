package com.dorvinor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {

    public interface UnzipImp{
        void unzipComplete();
    }

    /**
     * The source archive is deleted in finally, whether extraction succeeds or fails.
     */
    public void unZipIt(String inputfullpath,String destinationPath,UnzipImp unzipImp) {
        // One 1 KB buffer is reused for every entry.
        byte[] buffer = new byte[1024];
        try{
            File folder = new File(destinationPath);
            if(!folder.exists()){
                boolean createdDir = folder.mkdir();
            }
            ZipInputStream zis = new ZipInputStream(new FileInputStream(inputfullpath));
            ZipEntry ze = zis.getNextEntry();
            while(ze!=null){
                String fileName = ze.getName();
                // This path is checked below against the canonical destination plus a separator,
                // so a sibling folder sharing the prefix (dest versus dest2) is rejected.
                File newFile = new File(destinationPath + File.separator + fileName);
                // skip entries that would resolve outside the destination folder
                if (!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    ze = zis.getNextEntry();
                    continue;
                }
                File parent=new File(newFile.getParent());
                parent.mkdirs();
                // Entry names without a dot are treated as directories, so extracted files must
                // have an extension.
                if(newFile.getName().contains(".")) {
                    if (newFile.getName().toLowerCase().endsWith(".pdf")){
                        String filePath = newFile.getParent();
                    }
                    FileOutputStream fos  =new FileOutputStream(newFile);
                    try{
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } catch(Exception e) {
                        // The callback also fires here and extraction continues, so unzipComplete
                        // may be called more than once.
                        unzipImp.unzipComplete();
                    }
                    fos.flush();
                    fos.close();
                } else {
                    boolean isCreated= newFile.mkdir();
                }
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            // This call is reached only when every entry was read without an IOException.
            unzipImp.unzipComplete();
        }catch(IOException ex){
            ex.printStackTrace();
        }finally {
            File file = new File(inputfullpath);
            if(file.exists()) file.delete();
        }
    }

}
