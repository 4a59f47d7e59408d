/*
 * Runs as a single Robolectric test that drives the app from StartupActivity into MainActivity
 * against the local server on port 8089. It waits until the categories file has been written and
 * switches to the tab given by the "tab" system property. It then lays out the window's decor view
 * at a fixed 480×800 size and writes it to a PNG file.
 */
package de.solrodor.solrodor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.solrodor.solrodor.helper.H;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server, launches StartupActivity under
 * Robolectric, follows it into MainActivity, and saves the screen to target/screen.png.
 * Optional: -Dtab=0..3 picks the tab shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        final MainActivity main = AppTestSupport.launch().get();
        // Polls up to 400 times at 25 ms, about ten seconds, idling the main looper each round; if
        // the categories file never appears in the files directory, waitFor throws an
        // AssertionError.
        AppTestSupport.waitFor(() -> new File(main.getFilesDir(), H.CATEGORIES_FILE).exists());
        // Integer.getInteger gives 0 when the property is missing or not a number, so the first
        // tab is the default.
        MainActivity.getTabHost().setCurrentTab(Integer.getInteger("tab", 0));
        // Advances the main looper's clock by one second so that delayed posts from the tab switch
        // run before drawing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View screen = main.getWindow().getDecorView();
        // The decor view is not on a real screen, so measure and layout are forced with exact
        // specs equal to the bitmap size; this way drawing fills the whole 480×800 bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so the relative target directory must
        // already exist under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }
}
