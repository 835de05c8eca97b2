/*
 * Exercises the locker maker end to end under native graphics: opening bundled themes, themes in a
 * folder on disk and a plain wallpaper, feeding photos through the multi and single picker
 * results, and pressing Apply or Apply-all. Shape views sit in LockerBackgroundView after the
 * background at child 0, so shape i is child i + 1; colours are checked by drawing that view into
 * a bitmap and sampling a shape's centre within a tolerance per channel. Loading, cropping and
 * saving finish later, so most checks poll through PicturePasswordTest.await, and started
 * activities are read from the shadow's queue once the maker has started them.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miribex.screenlocker.PicturePasswordTest;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** The locker maker: a bundled theme, photos into its shapes, Apply and Apply-all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockerMakeTest {
    /**
     * Set in setUp so each test gets the current Robolectric application.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // MainActivity records the screen height on start; the maker lays its background out by it.
        AppConfig.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    private LockerMakeActivity open(String mode, String uri, String locationType) {
        // The tests pass locationType 0 with bundled asset paths, 1 with folders on disk and none
        // for a wallpaper.
        Intent intent = new Intent(context, LockerMakeActivity.class).putExtra("lock_mode", mode).putExtra("uri", uri);
        // A null type leaves the extra out altogether instead of storing null.
        if (locationType != null) {
            intent.putExtra("locationType", locationType);
        }
        return Robolectric.buildActivity(LockerMakeActivity.class, intent).setup().get();
    }

    private static LockerBackgroundView background(Activity activity) {
        return activity.findViewById(R.id.screen_locker_background);
    }

    private static Bitmap snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour at the middle of shape i's view, as drawn on screen. */
    private static int shapeCenterPixel(Activity activity, int i) {
        // Same layout rule as elsewhere: the background is child 0, so shape i is child i + 1.
        View shape = background(activity).getChildAt(i + 1);
        Bitmap screen = snapshot(background(activity));
        return screen.getPixel(shape.getLeft() + shape.getWidth() / 2, shape.getTop() + shape.getHeight() / 2);
    }

    private String photo(String name, int color) throws Exception {
        return photo(name, color, 300, 400);
    }

    /**
     * Writes a solid PNG of the given size to the cache and returns its file URI string, the form
     * the picker results carry.
     */
    private String photo(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private static boolean near(int expected, int actual) {
        // Alpha is ignored and each channel must be within 39; for #9e9e9e (158 per channel) that
        // accepts 119 to 197.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private void pickAll(LockerMakeActivity activity, String... uris) {
        // The choose button must start the multi picker; its result is then delivered as if the
        // user had picked the uris in the given order.
        activity.findViewById(R.id.btn_choose_pictures).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomMultiPhotoSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> list = new ArrayList<>();
        for (String u : uris) {
            list.add(u);
        }
        // The order matters: the first uri fills shape 0, the second shape 1, as the two-photo
        // test checks.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("intent_from_photoselect_multi", list));
    }

    /** The next activity the maker starts, once its render thread has started it. */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Assigning inside the condition keeps the intent, because getNextStartedActivity takes it
        // off the queue and a second call would return nothing.
        PicturePasswordTest.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void bundledThemeShowsItsShapesOverItsBackground() throws Exception {
        LockerMakeActivity activity = open("theme", "theme/03/data", "0");
        LockerBackgroundView view = background(activity);
        PicturePasswordTest.await(() -> near(Color.parseColor("#2e7d4a"), snapshot(view).getPixel(5, view.getHeight() - 5)));
        // Theme 03 has three shapes.
        assertEquals(3, view.getPhotoAmount());
        // the background, three shapes, three frames
        assertEquals(7, view.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Before any photo is picked, every shape shows the same grey.
            assertTrue(near(Color.parseColor("#9e9e9e"), shapeCenterPixel(activity, i)));
        }
    }

    @Test
    public void photosPickedForAllShapesOrOneTappedShapeAppearInThem() throws Exception {
        LockerMakeActivity activity = open("theme", "theme/02/data", "0");
        pickAll(activity, photo("red", Color.RED), photo("green", Color.GREEN));
        // Both shapes must show their own photo before the next step, so the tapped replacement
        // starts from a known state.
        PicturePasswordTest.await(() -> near(Color.RED, shapeCenterPixel(activity, 0)) && near(Color.GREEN, shapeCenterPixel(activity, 1)));

        pickInto(activity, 1, photo("blue", Color.BLUE));
        PicturePasswordTest.await(() -> near(Color.BLUE, shapeCenterPixel(activity, 1)));
        // Replacing shape 1 leaves shape 0 as it was.
        assertTrue(near(Color.RED, shapeCenterPixel(activity, 0)));
    }

    /** Taps shape i and answers the single picker it opens with uri. */
    private void pickInto(LockerMakeActivity activity, int i, String uri) {
        View shape = background(activity).getChildAt(i + 1);
        // A tap is a release within 20 ms (wall clock) of the press; a busy host may miss one.
        Intent picker = null;
        // Up to five tries; a started picker ends the loop, and if none starts the assert below
        // fails on a null intent.
        for (int k = 0; k < 5 && picker == null; k++) {
            long now = SystemClock.uptimeMillis();
            // Press and release share one event time at (10, 10), a point inside the shape in its
            // own coordinates.
            shape.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shape.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            picker = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(CustomSinglePhotoSelectActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("intent_from_photoselect_single", uri));
    }

    @Test
    public void photosPickedIntoAThemesOwnShapesCoverThemAndItRendersWithoutFrames() throws Exception {
        // bundled theme 01's pictures under a small square, a tall and a wide shape, none framed
        File folder = new File(context.getFilesDir(), "mine");
        folder.mkdirs();
        for (String name : new String[] {"bg.jpg", "photo.jpg", "mask.png"}) {
            try (InputStream in = context.getAssets().open("theme/01/data/" + name)) {
                Files.copy(in, new File(folder, name).toPath());
            }
        }
        // The theme's geometry is 720 x 1280 units and each rect is left, top, right, bottom: a
        // 100 x 100 square, a shape 100 wide and 1000 tall, and one 640 wide and 100 tall; no
        // frame attributes are given.
        StringBuilder xml = new StringBuilder("<puzzle width=\"720\" height=\"1280\" background=\"bg.jpg\" blur=\"false\" radius=\"0\">");
        for (String rect : new String[] {"40,40,140,140", "300,100,400,1100", "40,1150,680,1250"}) {
            xml.append("<shape rect=\"").append(rect).append("\" photo=\"photo.jpg\" mask=\"mask.png\"/>");
        }
        Files.write(new File(folder, "PuzzleInfo.xml").toPath(), xml.append("</puzzle>").toString().getBytes());
        // As in the damaged-theme test, the folder path ends with a slash and locationType is 1.
        LockerMakeActivity activity = open("theme", folder.getPath() + "/", "1");
        PicturePasswordTest.await(() -> near(Color.parseColor("#9e9e9e"), shapeCenterPixel(activity, 0)));

        // a portrait photo into the tall shape, a landscape one into the wide shape
        pickInto(activity, 1, photo("tall", Color.RED, 300, 400));
        PicturePasswordTest.await(() -> near(Color.RED, shapeCenterPixel(activity, 1)));
        pickInto(activity, 2, photo("wide", Color.GREEN, 400, 300));
        PicturePasswordTest.await(() -> near(Color.GREEN, shapeCenterPixel(activity, 2)));
        // A crop at least the shape's size less one pixel each way covers it; the slack of one
        // pixel allows for rounding.
        for (int i = 1; i <= 2; i++) {
            View shape = background(activity).getChildAt(i + 1);
            Bitmap crop = ((BitmapDrawable) ((ImageView) shape).getDrawable()).getBitmap();
            assertTrue(crop.getWidth() + "x" + crop.getHeight() + " does not cover shape " + i,
                    crop.getWidth() >= shape.getWidth() - 1 && crop.getHeight() >= shape.getHeight() - 1);
        }

        activity.findViewById(R.id.btn_apply).performClick();
        // Apply starts ScreenLocker once the render is done, after this click has returned.
        assertEquals(ScreenLocker.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void onAScreenTallerThanTheThemeItsShapesKeepTheirShareOfTheWidth() {
        LockerMakeActivity activity = open("theme", "theme/01/data", "0");
        // theme 01: 720 x 1280, its shape 400 x 400 at (160, 400), centred in the screen's height
        FrameLayout.LayoutParams shape = (FrameLayout.LayoutParams) background(activity).getChildAt(1).getLayoutParams();
        // The qualifiers give a 360 x 760 px screen, so the scale is 360 / 720 = 0.5: width 400
        // becomes 200 and left 160 becomes 80; the theme's 1280 becomes 640 high, centred with
        // (760 - 640) / 2 = 60 above, so top 400 becomes 60 + 200.
        assertEquals(200, shape.width);
        assertEquals(80, shape.leftMargin);
        assertEquals(60 + 200, shape.topMargin);
    }

    @Test
    public void themeWithMissingImagesShowsTheDamageHintAndCloses() throws Exception {
        File folder = new File(context.getFilesDir(), "broken");
        folder.mkdirs();
        // The XML names images that are never written to the folder, so loading them fails.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "PuzzleInfo.xml"))) {
            out.write(("<puzzle width=\"720\" height=\"1280\" background=\"bg.jpg\" blur=\"false\" radius=\"0\">"
                    + "<shape rect=\"0,0,100,100\" frame_rect=\"0,0,10,10\" photo=\"p.jpg\" mask=\"m.png\" frame=\"f.png\"/></puzzle>").getBytes());
        }
        LockerMakeActivity activity = open("theme", folder.getPath() + "/", "1");
        // The maker finishes itself when the images cannot be loaded, after showing the damage
        // hint.
        PicturePasswordTest.await(activity::isFinishing);
        assertEquals(context.getString(R.string.res_damage_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applySavesTheRenderSwitchesTheLockerOnAndStartsScreenLocker() throws Exception {
        LockerMakeActivity activity = open("theme", "theme/01/data", "0");
        pickAll(activity, photo("red", Color.RED));
        PicturePasswordTest.await(() -> near(Color.RED, shapeCenterPixel(activity, 0)));
        View shape = background(activity).getChildAt(1);

        activity.findViewById(R.id.btn_apply).performClick();
        assertEquals(ScreenLocker.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertEquals("open", SettingStore.getValue(context, "locker_switch"));
        // The saved render is sampled at the on-screen shape coordinates, which holds only while
        // it has the background view's size.
        Bitmap saved = BitmapFactory.decodeFile(StorageUtil.getStorageDir(context) + "/locker_background");
        assertNotNull(saved);
        assertTrue(near(Color.RED, saved.getPixel(shape.getLeft() + shape.getWidth() / 2, shape.getTop() + shape.getHeight() / 2)));
        // The bottom-left corner shows theme 01's own background colour.
        assertTrue(near(Color.parseColor("#2e4a7d"), saved.getPixel(5, saved.getHeight() - 5)));
        // the maker stays below the locker and draws again once it is back
        assertTrue(near(Color.RED, shapeCenterPixel(activity, 0)));
    }

    @Test
    public void wallpaperApplyAllAlsoSetsTheSystemWallpaper() throws Exception {
        // Wallpaper mode takes a plain file path, not a URI.
        String picked = Uri.parse(photo("picked", Color.MAGENTA)).getPath();
        LockerMakeActivity activity = open("wallpaper", picked, null);
        PicturePasswordTest.await(() -> near(Color.MAGENTA, snapshot(background(activity)).getPixel(20, 20)));

        activity.findViewById(R.id.btn_apply_all).performClick();
        assertEquals(ScreenLocker.class.getName(), waitForStart(activity).getComponent().getClassName());
        // The shadow keeps the bitmap handed over for the system wallpaper.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // the maker recycles the render once the system has it: its size is what is left to see
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
        Bitmap saved = BitmapFactory.decodeFile(StorageUtil.getStorageDir(context) + "/locker_background");
        // The saved locker background's centre shows the picked colour.
        assertTrue(near(Color.MAGENTA, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        assertEquals("open", SettingStore.getValue(context, "locker_switch"));
    }

    @Test
    public void pickerResultsThatCannotFillTheShapesWarnAndKeepThePhotos() throws Exception {
        LockerMakeActivity activity = open("theme", "theme/02/data", "0");
        PicturePasswordTest.await(() -> near(Color.parseColor("#9e9e9e"), shapeCenterPixel(activity, 0)));
        // fewer photos than shapes
        pickAll(activity, photo("red", Color.RED));
        // Fewer photos than shapes warns at once, before any loading, so there is no need to poll.
        assertEquals(context.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
        // one of them unreadable
        pickAll(activity, photo("red", Color.RED), Uri.fromFile(new File(context.getCacheDir(), "gone.jpg")).toString());
        // The unreadable file fails while cropping, later on, so the toast is polled.
        PicturePasswordTest.await(() -> context.getString(R.string.warning_failed_crop).equals(ShadowToast.getTextOfLatestToast()));
        // Shape 0 still shows its grey, so no photo from the failed set was applied.
        assertTrue(near(Color.parseColor("#9e9e9e"), shapeCenterPixel(activity, 0)));
    }
}
