/*
 * Launches MainActivity through its full start-up and lets queued main-thread work run. It then
 * renders the window's decor view into a bitmap. The same view tree, and the latest dialog's tree
 * when that dialog is showing, is then walked to print its visible text.
 */
package com.norriren.animalsoundslite;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, on Robolectric, its host here: saves the screen as
 * target/screen.png and prints the texts that the screen and its dialog show. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Without idling, work posted during start-up would not have run before the screen is
        // drawn and read.
        shadowOf(getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels reach the bitmap only because the class runs in native graphics mode.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (saved as target/screen.png):");
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk: a view that is not visible is skipped together with its whole subtree, and
     * empty texts print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
