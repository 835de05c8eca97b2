/*
 * Exercises the ScreenLocker overlay through LockScreenDriver. It covers the clock and date text,
 * and the bundled and saved backgrounds with the blurred copy. It also covers sliding to unlock to
 * the right and upward, with and without vibration, and the picture PIN page. Finally, it tests
 * the camera shortcut through LockerProxyActivity, including how a camera activity is chosen.
 * Preferences and files written in a test are read by drivers built after them, so each test sets
 * its state first. Native graphics make bitmap sizes and pixel reads real.
 */
package com.miribex.screenlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.screenlocker.activity.lockermake.LockerProxyActivity;
import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.model.collage.LibMaskImageViewTouch;
import com.miribex.screenlocker.model.collage.LibTemplateView;
import com.miribex.screenlocker.util.StorageUtil;
import com.miribex.screenlocker.view.LockerViewPager;

import org.cyvirix.lib.util.SharedPreferenceUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

/** The lock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Assumes the ImageView holds a BitmapDrawable; any other drawable fails the cast.
     */
    private static Bitmap bitmap(View root, int id) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTimeDateAndTheBundledThenTheSavedBackgroundWithItsBlur() throws Exception {
        // Taken before the driver is built; the time check would fail only if the minute changed
        // during setup.
        Calendar now = Calendar.getInstance();
        LockScreenDriver lock = new LockScreenDriver();
        // %tR is the 24-hour hour and minute; the date uses US names: weekday, month, unpadded day
        // and four-digit year.
        assertEquals(String.format("%tR", now), text(lock.root, R.id.time_area));
        assertEquals(String.format(Locale.US, "%tA, %<tB %<te, %<tY", now), text(lock.root, R.id.date_area));
        // With nothing saved, the bundled background shows, which is 360 pixels wide.
        assertEquals(360, bitmap(lock.root, R.id.main_background).getWidth());

        // saved: black left half, white right half
        Bitmap saved = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A 40x20 bitmap, black in columns 0 to 19 and white in 20 to 39, so blurring must mix the
        // two at the seam.
        saved.eraseColor(Color.BLACK);
        for (int x = 20; x < 40; x++) for (int y = 0; y < 20; y++) saved.setPixel(x, y, Color.WHITE);
        // Saved as locker_background in the storage directory; a second driver is built because
        // the saved background is expected only on a newly created screen.
        try (FileOutputStream out = new FileOutputStream(new File(StorageUtil.getStorageDir(app), "locker_background"))) {
            saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        lock = new LockScreenDriver();
        assertEquals(40, bitmap(lock.root, R.id.main_background).getWidth());
        // the blur is made on a thread of its own
        for (int i = 0; i < 200 && ((ImageView) lock.root.findViewById(R.id.blur_background)).getDrawable() == null; i++) {
            Thread.sleep(10);
            LockScreenDriver.idle(10);
        }
        Bitmap blur = bitmap(lock.root, R.id.blur_background);
        assertEquals(40, blur.getWidth());
        // Column 19 is the last black one, red 0 before blurring; a red strictly between 40 and
        // 215 shows it mixed with the white side.
        int edge = Color.red(blur.getPixel(19, 10));
        assertTrue("the edge is blurred to grey: " + edge, edge > 40 && edge < 215);
    }

    @Test
    public void slideRightPastTheThresholdUnlocksAShortOneSpringsBackAndBackIsSwallowed() {
        LockScreenDriver lock = new LockScreenDriver();
        int w = lock.root.getWidth(), h = lock.root.getHeight();
        // A full Back press is sent to the activity, which must stay open.
        lock.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.activity.isFinishing());

        // a slow drag over a quarter of the width goes back
        lock.drag(w * 0.1f, h / 2f, w * 0.35f, h / 2f, 1000);
        // The drag covers a quarter of the width (0.1w to 0.35w) over 1000 ms and falls short, so
        // the pager scrolls back to 0 and the overlay stays.
        assertEquals(0, ((View) lock.root.findViewById(R.id.main_locker)).getScrollX());
        assertFalse(lock.activity.isFinishing());
        assertTrue(lock.shown());

        // a slide over 40% of the width unlocks: the overlay goes, with the unlock vibration
        lock.drag(w * 0.1f, h / 2f, w * 0.5f, h / 2f, 150);
        // A drag of 0.4 of the width in 150 ms unlocks: the activity finishes, the overlay is
        // removed and the vibrator records 100 ms.
        assertTrue(lock.activity.isFinishing());
        assertFalse(lock.shown());
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void upDirectionUnlocksWithASlideUpAndVibrationOffIsKept() {
        // Set before the driver is built, so the new screen starts with the up direction and
        // vibration off.
        SharedPreferenceUtils.setPara(app, "Setting", "UnLockGestureDirection", "up");
        SharedPreferenceUtils.setPara(app, "Setting", "unlock_vibrator", "close");
        LockScreenDriver lock = new LockScreenDriver();
        int w = lock.root.getWidth(), h = lock.root.getHeight();
        // An upward drag from 60% to 20% of the height, 40% of it in 150 ms.
        lock.drag(w / 2f, h * 0.6f, w / 2f, h * 0.2f, 150);
        assertTrue(lock.activity.isFinishing());
        // 0 ms recorded means nothing vibrated.
        assertEquals(0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void picturePinPageShowsTheSavedCellsRightPinUnlocksWrongPinSaysSo() throws Exception {
        // the PIN style chosen but no style saved: the lock screen still opens
        SharedPreferenceUtils.setPara(app, "Setting", "lock_style", "pic_pin");
        assertTrue(new LockScreenDriver().shown());

        // PIN 1590 over style 03, whose cells run 1 to 9 then 0: digit d sits in cell d - 1, and 0
        // sits in cell 9.
        LockScreenDriver.savePicturePassword("1590");
        LockScreenDriver lock = new LockScreenDriver();
        int w = lock.root.getWidth(), h = lock.root.getHeight();
        // with a password the slide leads to the PIN page and does not unlock
        lock.drag(w * 0.1f, h / 2f, w * 0.6f, h / 2f, 150);
        // With a password saved, the slide leaves the pager at item 0 and the activity open.
        assertEquals(0, ((LockerViewPager) lock.root.findViewById(R.id.main_locker)).getCurrentItem());
        assertFalse(lock.activity.isFinishing());

        LibMaskImageViewTouch[] cells = ((LibTemplateView) lock.root.findViewById(R.id.template_savestyle)).getViewTouchs();
        assertEquals(10, cells.length);
        // Cell i shows the photo saved 20 + i wide, so the cached paths are loaded in cell order.
        for (int i = 0; i < 10; i++) assertEquals(20 + i, ((BitmapDrawable) cells[i].getDrawable()).getBitmap().getWidth());

        // Cells 0, 4, 8, 7 enter 1, 5, 9, 8, wrong in the last digit, so the title shows the
        // wrong-password text.
        for (int cell : new int[] {0, 4, 8, 7}) LockScreenDriver.tap(cells[cell]);
        assertFalse(lock.activity.isFinishing());
        assertEquals(app.getString(R.string.password_wrong), text(lock.root, R.id.tv_savestyle_title));

        // Cells 0, 4, 8, 9 enter 1, 5, 9, 0; the further 500 ms idle leaves time for an unlock
        // that runs later.
        for (int cell : new int[] {0, 4, 8, 9}) LockScreenDriver.tap(cells[cell]);
        LockScreenDriver.idle(500);
        assertTrue(lock.activity.isFinishing());
        assertFalse(lock.shown());
    }

    @Test
    public void cameraSwipeOpensTheCameraThroughTheProxyAndTheLockComesBack() {
        LockScreenDriver lock = new LockScreenDriver();
        View camera = lock.root.findViewById(R.id.layout_camera);
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        // The centre of the camera handle in window coordinates; the drag goes up half the root's
        // height from there.
        float x = at[0] + camera.getWidth() / 2f, y = at[1] + camera.getHeight() / 2f;
        lock.drag(x, y, x, y - lock.root.getHeight() / 2f, 200);
        // a later redraw of the finished scroll opens no second proxy
        lock.root.computeScroll();
        LockScreenDriver.idle(0);
        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(LockerProxyActivity.class.getName(), proxy.getComponent().getClassName());
        // peek leaves the queue untouched, confirming no second proxy start remains.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertTrue(lock.activity.isFinishing());

        // setup takes the proxy through create, start and resume, after which it is expected to
        // have started the camera.
        ActivityController<LockerProxyActivity> proxyController = Robolectric.buildActivity(LockerProxyActivity.class, proxy).setup();
        Intent cameraIntent = shadowOf(app).getNextStartedActivity();
        // the secure camera action, for any camera app to answer
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, cameraIntent.getAction());

        // Home over the camera brings the lock back
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // The close-system-dialogs broadcast with reason homekey, delivered by idling, starts
        // ScreenLocker again.
        LockScreenDriver.idle(0);
        assertEquals(ScreenLocker.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // back from the camera: the proxy finishes and starts the lock again
        proxyController.pause().stop().restart().start();
        // Stopping and restarting the proxy, as when returning from the camera, makes it finish
        // itself.
        assertTrue(proxyController.get().isFinishing());
        proxyController.resume().pause().stop().destroy();
        // After the proxy is destroyed, a ScreenLocker start is queued.
        assertEquals(ScreenLocker.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCameraAppThatCannotOpenOverTheLockIsPassedOverForOneThatCan() {
        // "Camera" has a launcher but no secure still-image activity; another app has one
        PackageInfo named = new PackageInfo();
        named.packageName = "com.named.camera";
        named.applicationInfo = new ApplicationInfo();
        named.applicationInfo.packageName = named.packageName;
        named.applicationInfo.nonLocalizedLabel = "Camera";
        // Installs a package labelled Camera with only a launcher activity, plus a second app's
        // activity that answers the secure still-image action in the default category.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(named);
        ComponentName launcher = new ComponentName(named.packageName, "com.named.camera.Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        ComponentName secure = new ComponentName("com.other.shutter", "com.other.shutter.Secure");
        pm.addActivityIfNotPresent(secure);
        IntentFilter still = new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        still.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(secure, still);
        // checkActivities(true) makes a start that no installed activity answers throw, so an
        // intent pinned to the labelled package would fail here.
        shadowOf(app).checkActivities(true);

        Robolectric.buildActivity(LockerProxyActivity.class, new Intent(app, LockerProxyActivity.class).putExtra("lock_proxy", true)).setup();
        Intent cameraIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, cameraIntent.getAction());
        // With no package set, the action is left to resolution, which here can reach only the
        // second app's secure activity.
        assertNull(cameraIntent.getPackage());
    }
}
