package com.miribex.screenlocker.activity.lockermake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.CustomMultiPhotoSelectActivity;
import com.miribex.screenlocker.activity.CustomSinglePhotoSelectActivity;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.util.SettingStore;
import com.miribex.screenlocker.util.StorageUtil;
import com.miribex.screenlocker.view.LockerBackgroundView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The locker maker: a bundled theme, photos into its shapes, Apply and Apply-all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockerMakeTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // MainActivity records the screen height on start; the maker lays its background out by it.
        AppConfig.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    private LockerMakeActivity open(String mode, String uri, String locationType) {
        Intent intent = new Intent(context, LockerMakeActivity.class).putExtra("lock_mode", mode).putExtra("uri", uri);
        if (locationType != null) {
            intent.putExtra("locationType", locationType);
        }
        ActivityController<LockerMakeActivity> controller = Robolectric.buildActivity(LockerMakeActivity.class, intent).setup();
        LockerMakeActivity activity = controller.get();
        waitFor(() -> background(activity).getChildCount() > 0 && ShadowToast.getLatestToast() == null
                ? shapeCenterPixel(activity, 0) != 0 || background(activity).getPhotoAmount() == 0 : true);
        return activity;
    }

    private static LockerBackgroundView background(Activity activity) {
        return activity.findViewById(R.id.screen_locker_background);
    }

    /** Runs the main looper until the condition holds (the decoders work on their own threads). */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.nanoTime() < end);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Bitmap snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour at the middle of shape i's view, as drawn on screen. */
    private static int shapeCenterPixel(Activity activity, int i) {
        View shape = background(activity).getChildAt(i + 1);
        Bitmap screen = snapshot(background(activity));
        return screen.getPixel(shape.getLeft() + shape.getWidth() / 2, shape.getTop() + shape.getHeight() / 2);
    }

    private String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private void pickAll(LockerMakeActivity activity, String... uris) {
        activity.findViewById(R.id.btn_choose_pictures).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomMultiPhotoSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> list = new ArrayList<>();
        for (String u : uris) {
            list.add(u);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("intent_from_photoselect_multi", list));
    }

    @Test
    public void bundledThemeShowsItsShapesOverItsBackground() {
        LockerMakeActivity activity = open("theme", "theme/03/data", "0");
        LockerBackgroundView view = background(activity);
        assertEquals(3, view.getPhotoAmount());
        // background, three shapes, three frames
        assertEquals(7, view.getChildCount());
        Bitmap screen = snapshot(view);
        assertTrue(near(Color.parseColor("#2e7d4a"), screen.getPixel(5, view.getHeight() - 5)));
        for (int i = 0; i < 3; i++) {
            assertTrue(near(Color.parseColor("#9e9e9e"), shapeCenterPixel(activity, i)));
        }
    }
}
