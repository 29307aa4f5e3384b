/*
 * Builds small zips with ZipOutputStream in a temporary folder and runs UnzipUtil.unZipIt into the
 * folder that holds the zip. Each test then checks the unpacked files, whether the zip is still
 * there, and how often the completion callback ran. One zip holds valid entries plus one whose
 * name climbs above the target. The other zip is cut to half its length, which breaks its only
 * entry.
 */
package com.dorvinor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An edition zip unpacked the way the news stand does it. */
public class UnzipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksEditionIntoArchiveAndDeletesZip() throws Exception {
        // The zip sits inside the same folder it is unpacked into.
        File archive = tmp.newFolder(".archive");
        File zip = new File(archive, "E1.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"E1/", "E1/E1.pdf", "E1/E1.sqlite", "E1/pagepng/s_Pg001.png", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Directory entries, which end in "/", get no bytes. Each file's content is its
                // own name, so reading the file back can be compared with its path.
                if (!name.endsWith("/")) out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        AtomicInteger completed = new AtomicInteger();
        // Each completion report increments the counter, so the tests can assert how many times it
        // fired.
        new UnzipUtil().unZipIt(zip.getPath(), archive.getPath(), completed::incrementAndGet);

        assertEquals(1, completed.get());
        assertEquals("E1/E1.pdf", new String(Files.readAllBytes(new File(archive, "E1/E1.pdf").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(archive, "E1/E1.sqlite").isFile());
        assertTrue(new File(archive, "E1/pagepng/s_Pg001.png").isFile());
        // an entry that points outside the archive is skipped
        assertFalse(new File(archive.getParentFile(), "evil.txt").exists());
        // After a full success the zip is deleted.
        assertFalse(zip.exists());
    }

    @Test
    public void aBrokenEntryKeepsTheZipAndReportsNothing() throws Exception {
        File archive = tmp.newFolder(".archive");
        File zip = new File(archive, "E2.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("E2/E2.pdf"));
            byte[] pdf = new byte[20000];
            // Random bytes barely compress, so cutting the file in half lands inside the entry's
            // data. The fixed seed 7 makes every run identical.
            new java.util.Random(7).nextBytes(pdf);
            out.write(pdf);
            out.closeEntry();
        }
        byte[] whole = Files.readAllBytes(zip.toPath());
        Files.write(zip.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));
        AtomicInteger completed = new AtomicInteger();
        new UnzipUtil().unZipIt(zip.getPath(), archive.getPath(), completed::incrementAndGet);

        // A broken entry produces no completion report, leaves no partial PDF, and keeps the zip.
        assertEquals(0, completed.get());
        assertFalse(new File(archive, "E2/E2.pdf").exists());
        assertTrue(zip.exists());
    }
}
