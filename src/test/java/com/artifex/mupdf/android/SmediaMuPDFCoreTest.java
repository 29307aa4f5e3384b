package com.artifex.mupdf.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.activity.SampleEdition;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Page count, spread sizes and spread drawing of the PDF core on the sample edition's 4 pages of 300x400 pt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmediaMuPDFCoreTest {

    private static final String PDF = "stubs/data/editions/" + SampleEdition.ID + "/" + SampleEdition.ID + ".pdf";

    private static boolean blueish(int c) {
        return Color.blue(c) > 120 && Color.red(c) < 80;
    }

    @Test
    public void twoPageModeMapsPositionsToSpreads() throws Exception {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        SmediaMuPDFCore core = new SmediaMuPDFCore(PDF);
        assertEquals(4, core.countPages());
        assertEquals(new PointF(300, 400), core.getPageSize(2));

        core.setDisplayPages(2);
        assertEquals(3, core.countPages());
        assertEquals(new PointF(600, 400), core.getPageSize(0));
        assertEquals(new PointF(600, 400), core.getPageSize(1));

        // position 0: page 1 alone in the right half, the left half empty paper
        Bitmap first = core.drawPage(0, 600, 400, 0, 0, 600, 400);
        assertEquals(Color.WHITE, first.getPixel(150, 10));
        assertTrue(blueish(first.getPixel(450, 10)));
        // position 1: page 2 (green band) left, page 3 (orange band) right
        Bitmap spread = core.drawPage(1, 600, 400, 0, 0, 600, 400);
        assertTrue(Color.green(spread.getPixel(150, 10)) > Color.red(spread.getPixel(150, 10)));
        assertTrue(Color.red(spread.getPixel(450, 10)) > Color.green(spread.getPixel(450, 10)));
        // a patch is the same area of the whole spread drawn at that size
        Bitmap patch = core.drawPage(1, 1200, 800, 900, 0, 300, 100);
        assertEquals(spread.getPixel(450, 10), patch.getPixel(0, 20));
        core.onDestroy();
    }

    @Test
    public void badFileThrows() throws Exception {
        File notPdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.pdf");
        java.nio.file.Files.write(notPdf.toPath(), "not a pdf".getBytes());
        assertThrows(Exception.class, () -> new SmediaMuPDFCore(notPdf.getPath()));
    }
}
