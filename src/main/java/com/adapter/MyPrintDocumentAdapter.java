/*
 * Prints a list of bitmaps as a PDF, one bitmap per page. onLayout creates the PrintedPdfDocument,
 * records the page count and page size, and reports the layout. onWrite then draws each requested
 * page, writes the document to the given file descriptor and closes it. onWrite relies on the
 * document and sizes set by onLayout, so layout must come before write. Once a write is cancelled,
 * fails or finishes, mPdfDocument is set to null.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MyPrintDocumentAdapter extends PrintDocumentAdapter
{
    private Context context;
    private int pageHeight;
    private int pageWidth;
    private PdfDocument mPdfDocument;
    /**
     * Replaced by the bitmap count in every onLayout.
     */
    private int totalPages = 1;

    private List<Bitmap> bitmaps;


    public MyPrintDocumentAdapter(Context context,List<Bitmap> bitmaps)
    {
        this.context = context;
        this.bitmaps=bitmaps;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        mPdfDocument = new PrintedPdfDocument(context, newAttributes);

        totalPages =bitmaps.size();

        // Multiplying mils by 72 and dividing by 1000 turns thousandths of an inch into points,
        // rounded down. Because the ISO_A4 constant is read, pages are A4 (595 by 841) whatever
        // media is chosen.
        pageHeight =
                newAttributes.getMediaSize().ISO_A4.getHeightMils()*72/1000;
        pageWidth =
                newAttributes.getMediaSize().ISO_A4.getWidthMils()*72/1000;

        // Cancellation is checked only after the document and sizes are set, so a cancelled layout
        // still replaces them.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // An empty bitmap list fails the layout rather than producing an empty document.
        if (totalPages > 0) {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                    .Builder("print.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalPages);

            PrintDocumentInfo info = builder.build();
            // Passing true tells the framework the layout changed, so it asks for a fresh write
            // each time.
            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }

    }

    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {

        // Page indices are zero-based, matching both PageRange and the bitmap list, so page i
        // draws bitmaps.get(i).
        for (int i = 0; i < totalPages; i++) {
            if (pageInRange(pageRanges, i))
            {
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                PdfDocument.Page page =
                        mPdfDocument.startPage(newPage);

                // Checked after startPage, so the started page is dropped when the document is
                // closed.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    mPdfDocument.close();
                    mPdfDocument = null;
                    return;
                }
                drawPage(page, i);
                mPdfDocument.finishPage(page);
            }
        }

        try {
            // On IOException the finally block still closes the document before the failure is
            // reported and the method returns.
            mPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            mPdfDocument.close();
            mPdfDocument = null;
        }

        // Reports the requested ranges as written, since only pages within them were drawn.
        callback.onWriteFinished(pageRanges);
    }

    private boolean pageInRange(PageRange[] pageRanges, int page)
    {
        for (PageRange pageRange : pageRanges)
        {
            // Both ends of a range are inclusive: a range from 0 to 2 covers pages 0, 1 and 2.
            if ((page >= pageRange.getStart()) &&
                    (page <= pageRange.getEnd()))
                return true;
        }
        return false;
    }

    private void drawPage(PdfDocument.Page page,
                          int pageNumber) {

        Canvas canvas = page.getCanvas();

        // With no bitmap list the page stays blank.
        if(bitmaps!=null){
            Paint paint=new Paint();
            Bitmap bitmap=bitmaps.get(pageNumber);
            float scale;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleHeight = ((float) pageHeight) / height;
            float scaleWidth = ((float) pageWidth) / width;

            // The smaller ratio is taken, so the whole bitmap fits on the page. For a 1190x1400
            // bitmap on 595x841: heights give 0.6007, widths 0.5, and it is drawn 595 wide.
            if(scaleHeight < scaleWidth){
                scale=scaleHeight;
            }else{
                scale=scaleWidth;
            }

            // Capping at 1 keeps small bitmaps at their own size rather than enlarging them. The
            // bitmap is drawn from the top-left corner.
            if(scale>1) scale=1;

            // RESIZE THE BIT MAP
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            canvas.drawBitmap(bitmap,matrix,paint);
        }
    }

}
