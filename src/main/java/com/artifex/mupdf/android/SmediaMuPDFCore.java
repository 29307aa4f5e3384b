package com.artifex.mupdf.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/**
 * The edition's PDF, read and drawn with pdfbox-android. With one display page each viewer
 * position is a page; with two it is a spread: position 0 is page 1 alone in the right half, and
 * position p shows pages 2p (left) and 2p+1 (right). Sizes are PDF points. Every method is
 * synchronized, since pages are drawn from worker threads while the UI asks for sizes.
 */
public class SmediaMuPDFCore {

    private final PDDocument document;
    private final PDFRenderer renderer;
    private final int numPages;
    private int displayPages = 1;

    public SmediaMuPDFCore(String path) throws IOException {
        document = PDDocument.load(new File(path));
        renderer = new PDFRenderer(document);
        numPages = document.getNumberOfPages();
        if (numPages == 0) {
            document.close();
            throw new IOException("No pages in " + path);
        }
    }

    public synchronized int countPages() {
        return displayPages == 2 ? numPages / 2 + 1 : numPages;
    }

    public synchronized void setDisplayPages(int pages) {
        displayPages = pages;
    }

    public synchronized int getDisplayPages() {
        return displayPages;
    }

    public synchronized PointF getPageSize(int position) {
        if (displayPages == 1) {
            return pointSize(position);
        }
        int[] pages = spreadPages(position);
        PointF left = pages[0] < 0 ? null : pointSize(pages[0]);
        PointF right = pages[1] < numPages ? pointSize(pages[1]) : null;
        PointF half = left == null ? right : right == null ? left
                : new PointF(Math.max(left.x, right.x), Math.max(left.y, right.y));
        return new PointF(half.x * 2, half.y);
    }

    /**
     * Draws the patch (patchX, patchY, patchWidth x patchHeight) of the page or spread at viewer
     * position as if all of it were sizeX x sizeY, into a new mutable bitmap.
     */
    public synchronized Bitmap drawPage(int position, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, patchWidth), Math.max(1, patchHeight), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PointF size = getPageSize(position);
        float scaleX = sizeX / size.x;
        float scaleY = sizeY / size.y;
        try {
            if (displayPages == 1) {
                draw(bitmap, position, -patchX, -patchY, scaleX, scaleY);
            } else {
                int[] pages = spreadPages(position);
                draw(bitmap, pages[0], -patchX, -patchY, scaleX, scaleY);
                draw(bitmap, pages[1], sizeX / 2f - patchX, -patchY, scaleX, scaleY);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public synchronized void onDestroy() {
        try {
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one page with its top left corner at (left, top) of the bitmap. Each page gets a canvas
     * of its own, since the renderer leaves its canvas's state changed.
     */
    private void draw(Bitmap bitmap, int page, float left, float top, float scaleX, float scaleY) throws IOException {
        if (page < 0 || page >= numPages) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(left, top);
        canvas.clipRect(0, 0, pointSize(page).x * scaleX, pointSize(page).y * scaleY);
        // The renderer fills the page with this paint before drawing on it.
        Paint paper = new Paint();
        paper.setColor(Color.WHITE);
        renderer.renderPageToGraphics(page, paper, canvas, scaleX, scaleY);
    }

    /**
     * The 0-based left and right pages of a spread; -1 for the empty left half of position 0.
     */
    private int[] spreadPages(int position) {
        return position == 0 ? new int[]{-1, 0} : new int[]{2 * position - 1, 2 * position};
    }

    private PointF pointSize(int page) {
        PDRectangle box = document.getPage(page).getCropBox();
        return new PointF(box.getWidth(), box.getHeight());
    }
}
