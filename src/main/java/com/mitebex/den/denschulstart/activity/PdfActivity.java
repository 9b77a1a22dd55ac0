/*
 * Shows a PDF file as a vertical list of page images. showActivity passes the file path and the
 * title in the intent. onCreate renders every page up front into a bitmap as wide as the screen
 * and adds one ImageView per page to the page layout. The toolbar's up button closes the screen.
 */
package com.mitebex.den.denschulstart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mitebex.den.denschulstart.R;

import java.io.File;
import java.io.IOException;

public class PdfActivity extends AppCompatActivity
{
    /**
     * path must name a readable local file; name becomes the toolbar title.
     */
    public static void showActivity(Activity activity, String path, String name)
    {
        Intent i = new Intent(activity, PdfActivity.class);
        i.putExtra("path", path);
        i.putExtra("name", name);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getIntent().getStringExtra("name"));

        LinearLayout layoutPages = findViewById(R.id.layout_pages);
        // Each page is drawn at the full display width in pixels, and its height follows the
        // page's aspect ratio.
        int width = getResources().getDisplayMetrics().widthPixels;
        try
        {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(getIntent().getStringExtra("path")),
                    ParcelFileDescriptor.MODE_READ_ONLY);
            try
            {
                PdfRenderer renderer = new PdfRenderer(descriptor);
                for (int i = 0; i < renderer.getPageCount(); i++)
                {
                    PdfRenderer.Page page = renderer.openPage(i);
                    // Multiplying before dividing keeps the ratio in integer math. A
                    // 1080-pixel-wide screen and a 595 by 842 page give 1080 * 842 / 595 = 1528
                    // rows.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // The renderer draws only the page content, so the bitmap is filled white
                    // first to give each page a paper background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // A page is closed before the next openPage, because a PdfRenderer allows only
                    // one open page at a time.
                    page.close();
                    ImageView imageView = new ImageView(this);
                    imageView.setAdjustViewBounds(true);
                    imageView.setPadding(0, 0, 0, 10);
                    imageView.setImageBitmap(bitmap);
                    layoutPages.addView(imageView);
                }
                renderer.close();
            }
            finally
            {
                // Closing in finally releases the descriptor even when the renderer or a page
                // throws.
                descriptor.close();
            }
        }
        catch (IOException e)
        {
            // On an unreadable or invalid file the error is only logged. The screen keeps whatever
            // pages were added before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
