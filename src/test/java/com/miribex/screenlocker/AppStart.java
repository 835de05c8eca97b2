/*
 * Builds MainActivity through Robolectric with native graphics on a 360x640 dp xhdpi screen. It
 * then drains the main looper, draws the window's decor view into a bitmap, and saves it as a PNG
 * whose path it prints.
 */
package com.miribex.screenlocker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.miribex.screenlocker.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command, not a test (README): starts the real Application, then MainActivity, and
 * writes the screen it shows as a PNG. Run: mvn -q test -Dtest=AppStart [-Dstart.png=file]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main thread during setup, so their effects show before the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is the screen's: 720x1280 pixels at
        // xhdpi's scale of 2.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Without the start.png property, the file goes to target/screen.png, relative to the
        // working directory.
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The home screen: " + png.getAbsolutePath());
    }
}
