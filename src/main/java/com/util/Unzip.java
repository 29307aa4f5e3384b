package com.util;

import com.dorvinor.util.UnzipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded edition zip, whose entries sit under one folder named after the edition,
 * through the app's UnzipUtil.
 */
public class Unzip {

    /**
     * Returns the unpacked edition folder, destDir plus the zip's top folder without a trailing
     * slash, or null when the zip can't be read, in which case the zip is kept.
     */
    public static String unZipIt(String zipPath, String destDir) {
        String topFolder = null;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            if (entries.hasMoreElements()) {
                topFolder = entries.nextElement().getName().split("/")[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean[] complete = {false};
        new UnzipUtil().unZipIt(zipPath, destDir, () -> complete[0] = true);
        return complete[0] && topFolder != null ? new File(destDir, topFolder).getPath() : null;
    }
}
