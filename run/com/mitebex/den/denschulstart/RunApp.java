/*
 * Starts the activity through the inherited start() and prints the server URL. It then walks the
 * window's decor view to print every visible non-empty text. Last, it renders that same view into
 * a bitmap and saves it as a PNG. The view must already be laid out, because the bitmap takes its
 * size from root's width and height.
 */
package com.mitebex.den.denschulstart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: the app under Robolectric, its host here, against the server
 * stand-in. Prints the texts on the screen and writes target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTest {

    @Test
    public void run() throws IOException {
        System.out.println("Server: " + server.url());
        start();
        View root = activity.getWindow().getDecorView();
        print(root);
        // ARGB_8888 keeps full colour for the PNG. An unlaid-out view would give a zero width or
        // height, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
     * with all its descendants, so texts inside a GONE or INVISIBLE container are never printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
