/*
 * Test helper that builds ScreenLocker and finds the ScrollerLayout overlay it adds to the window
 * manager. It then drives that view by hand, with touch sequences and draw passes, so its scroll
 * animations advance as on a device. frames calls computeScroll and draw on a bitmap-backed canvas
 * sized to the overlay, stopping once the overlay is removed. savePicturePassword writes the style
 * and path caches, cell photos and encoded PIN digits that a picture PIN needs. It must run before
 * a driver is built for that screen to use them.
 */
package com.miribex.screenlocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.model.bean.PasswordConfigBean;
import com.miribex.screenlocker.util.PasswordCodec;
import com.miribex.screenlocker.util.PasswordConfigUtils;
import com.miribex.screenlocker.util.StorageUtil;
import com.miribex.screenlocker.view.ScrollerLayout;

import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.util.SharedPreferenceUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts ScreenLocker and plays the device's part for its overlay window: touches and frames. */
class LockScreenDriver {
    /**
     * Field initialisers run before the constructor body, so the activity and its overlay already
     * exist when the constructor searches for it.
     */
    final ScreenLocker activity = Robolectric.buildActivity(ScreenLocker.class).setup().get();
    /** The overlay window's root (scroller_layout), the last one added. */
    final View root;
    private final Canvas canvas;

    LockScreenDriver() {
        // Keeps the last ScrollerLayout in the list, so with several drivers in one test the
        // newest overlay is taken; with none, root is null and the canvas creation fails.
        View overlay = null;
        for (View view : overlayViews()) if (view instanceof ScrollerLayout) overlay = view;
        root = overlay;
        // Runs work already due on the main looper so the overlay has a size before the bitmap is
        // sized from it; a zero width or height would make createBitmap throw.
        idle(0);
        canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
    }

    /**
     * The shadow window manager lists views in the order they were added, and a removed overlay
     * drops out of the list, which shown relies on.
     */
    static List<View> overlayViews() {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    boolean shown() {
        return overlayViews().contains(root);
    }

    /**
     * Advances the paused main looper's clock by millis and runs everything that falls due,
     * including delayed posts.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Renders frames while the window shows, as the device does. */
    void frames(int count) {
        // Each frame is 16 ms of looper time, about 60 per second; the loop stops early once an
        // unlock has removed the overlay.
        for (int i = 0; i < count; i++) {
            idle(16);
            if (!shown()) return;
            root.computeScroll();
            root.draw(canvas);
        }
    }

    /** A straight finger move over `millis` on the overlay, then frames. */
    void drag(float x0, float y0, float x1, float y1, long millis) {
        // All events share down time t, with event times spread evenly over millis, so the view
        // sees the intended speed; 150 ms over 10 steps puts moves 15 ms apart.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Move i lies at fraction i/10 of the way; with x0 = 10 and x1 = 50, move 5 is at x = 30.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x1, y1, 0));
        // 30 frames, about 480 ms, give a fling or spring-back time to settle.
        frames(30);
    }

    /**
     * A 50 ms press at (1, 1) in the view's own coordinates; the 400 ms idle covers click handling
     * that runs later.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(400);
    }

    /** A picture password as PasswordSetupFragment saves it: style 03 (cells 1..9, 0), cell i's photo 20 + i wide. */
    static void savePicturePassword(String pin) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Loads bundled style 03's configuration, then writes one PNG per item, item i being 20 +
        // i pixels wide, so tests can tell which photo a cell shows.
        PasswordConfigBean config = PasswordConfigUtils.loadStyleConfig(app, "password/03/data", WBRes.LocationType.ASSERT);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < config.getItems().size(); i++) {
            File f = new File(StorageUtil.getStorageDir(app), "cell" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(20 + i, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getAbsolutePath());
        }
        PasswordConfigUtils.writeStyleCache(app, config, false);
        PasswordConfigUtils.writePathCache(app, paths, false);
        // Each PIN digit is stored encoded under its own key, key_password_1 to key_password_4;
        // pin must have at least four characters or substring throws.
        for (int i = 0; i < 4; i++) SharedPreferenceUtils.setPara(app, "pref_password", "key_password_" + (i + 1), PasswordCodec.encode(pin.substring(i, i + 1)));
        // Selects the picture PIN style for the next lock screen.
        SharedPreferenceUtils.setPara(app, "Setting", "lock_style", "pic_pin");
    }
}
