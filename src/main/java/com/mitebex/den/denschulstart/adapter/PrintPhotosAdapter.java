/*
 * Feeds the system print framework a photo document with one page per Tab in list. onLayout stores
 * the chosen print attributes and reports the page count. onWrite builds a PDF with those
 * attributes, decodes each Tab's image file and draws it scaled and centred into the page's
 * content area. onLayout must run before onWrite, since attributes is only set there.
 */
package com.mitebex.den.denschulstart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.mitebex.den.denschulstart.model.Tab;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PrintPhotosAdapter extends PrintDocumentAdapter
{
    private List<Tab> list;
    private Context context;
    /**
     * Set by onLayout and read by onWrite to size the PDF pages; it is null until the first
     * layout.
     */
    private PrintAttributes attributes;

    public PrintPhotosAdapter(List<Tab> list, Context context)
    {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras)
    {
        if (cancellationSignal.isCanceled())
        {
            callback.onLayoutCancelled();
            return;
        }
        attributes = newAttributes;
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("photos.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(list.size())
                .build();
        // The second argument tells the framework whether the layout changed, so a rewrite is only
        // needed when the attributes differ from the previous ones.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback)
    {
        PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
        try
        {
            // Every list entry becomes a page whatever ranges pages asks for, and the result below
            // reports ALL_PAGES to match.
            for (int i = 0; i < list.size(); i++)
            {
                if (cancellationSignal.isCanceled())
                {
                    callback.onWriteCancelled();
                    return;
                }
                PdfDocument.Page page = document.startPage(i);
                // decodeFile gives null for a missing or unreadable file. Such an entry still gets
                // a blank page, so page indexes stay aligned with the list.
                Bitmap bitmap = BitmapFactory.decodeFile(list.get(i).path);
                if (bitmap != null)
                {
                    Matrix matrix = new Matrix();
                    // ScaleToFit.CENTER keeps the aspect ratio. A 4000 by 3000 photo in a 500 by
                    // 700 content rect scales by 0.125 to 500 by 375, centred with 162.5 points
                    // above and below.
                    matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            new RectF(page.getInfo().getContentRect()), Matrix.ScaleToFit.CENTER);
                    page.getCanvas().drawBitmap(bitmap, matrix, null);
                    // Recycled right after drawing, so only one decoded photo is held at a time.
                    bitmap.recycle();
                }
                document.finishPage(page);
            }
            document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        }
        catch (IOException e)
        {
            callback.onWriteFailed(e.toString());
        }
        finally
        {
            // Closing in finally frees the document on cancel and on failure as well.
            document.close();
        }
    }
}
