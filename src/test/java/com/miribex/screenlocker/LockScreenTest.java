package com.miribex.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Job 8: the lock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showsTimeDateAndTheBundledThenTheSavedBackgroundWithItsBlur() throws Exception {
        Calendar now = Calendar.getInstance();
        LockScreenDriver lock = new LockScreenDriver();
        Resources res = app.getResources();
        assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                ((TextView) lock.root.findViewById(R.id.time_area)).getText().toString());
        assertEquals(String.format("%s, %s %d, %d", res.getStringArray(R.array.weekday)[now.get(Calendar.DAY_OF_WEEK) - 1],
                        res.getStringArray(R.array.month)[now.get(Calendar.MONTH)], now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.YEAR)),
                ((TextView) lock.root.findViewById(R.id.date_area)).getText().toString());
        assertEquals(360, bitmapOf((ImageView) lock.root.findViewById(R.id.main_background)).getWidth());
        lock.controller.pause().stop().destroy();

        // saved: black left half, white right half
        Bitmap saved = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.BLACK);
        for (int x = 20; x < 40; x++) for (int y = 0; y < 20; y++) saved.setPixel(x, y, Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(new File(StorageUtil.getStorageDir(app), "locker_background"))) {
            saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        lock = new LockScreenDriver();
        assertEquals(40, bitmapOf((ImageView) lock.root.findViewById(R.id.main_background)).getWidth());
        ImageView blurView = lock.root.findViewById(R.id.blur_background);
        for (int i = 0; i < 200 && blurView.getDrawable() == null; i++) {
            Thread.sleep(10);
            LockScreenDriver.idle(10);
        }
        Bitmap blur = bitmapOf(blurView);
        assertEquals(40, blur.getWidth());
        int edge = Color.red(blur.getPixel(19, 10));
        assertTrue("the edge is blurred to grey: " + edge, edge > 40 && edge < 215);
    }

    @Test
    public void slideRightPastTheThresholdUnlocksAShortOneSpringsBackAndBackIsSwallowed() {
        LockScreenDriver lock = new LockScreenDriver();
        LockerViewPager pager = lock.root.findViewById(R.id.main_locker);
        int w = lock.root.getWidth(), h = lock.root.getHeight();

        lock.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.activity.isFinishing());

        // a slow drag over a quarter of the width goes back
        lock.drag(lock.root, w * 0.1f, h / 2f, w * 0.35f, h / 2f, 1000);
        assertEquals(0, pager.getScrollX());
        assertFalse(lock.activity.isFinishing());
        assertTrue(lock.shown());

        // a slide over 40% of the width unlocks: the overlay goes with the unlock sound and vibration
        lock.drag(lock.root, w * 0.1f, h / 2f, w * 0.5f, h / 2f, 150);
        assertTrue(lock.activity.isFinishing());
        assertFalse(lock.shown());
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void upDirectionUnlocksWithASlideUpAndWithSoundAndVibrationOffIsSilent() {
        SharedPreferenceUtils.setPara(app, "Setting", "UnLockGestureDirection", "up");
        SharedPreferenceUtils.setPara(app, "Setting", "unlock_vibrator", "close");
        LockScreenDriver lock = new LockScreenDriver();
        int w = lock.root.getWidth(), h = lock.root.getHeight();
        lock.drag(lock.root, w / 2f, h * 0.4f, w / 2f, h * 0.3f, 1000);
        assertFalse(lock.activity.isFinishing());
        lock.drag(lock.root, w / 2f, h * 0.6f, w / 2f, h * 0.2f, 150);
        assertTrue(lock.activity.isFinishing());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void picturePasswordPageShowsTheSavedCellsRightPinUnlocksWrongPinSaysSo() throws Exception {
        LockScreenDriver.savePicturePassword("1590");
        LockScreenDriver lock = new LockScreenDriver();
        int w = lock.root.getWidth(), h = lock.root.getHeight();
        // slide to the PIN page: with a password the slide alone does not unlock
        lock.drag(lock.root, w * 0.1f, h / 2f, w * 0.6f, h / 2f, 150);
        assertEquals(0, ((LockerViewPager) lock.root.findViewById(R.id.main_locker)).getCurrentItem());
        assertFalse(lock.activity.isFinishing());

        LibTemplateView collage = lock.root.findViewById(R.id.template_savestyle);
        LibMaskImageViewTouch[] cells = collage.getViewTouchs();
        assertEquals(10, cells.length);
        for (int i = 0; i < 10; i++) {
            assertEquals(View.VISIBLE, cells[i].getVisibility());
            assertEquals(20 + i, bitmapOf(cells[i]).getWidth());
        }
        // style 03 numbers its cells 1..9 then 0
        for (int cell : new int[] {0, 4, 8, 7}) lock.tap(cells[cell]);
        assertFalse(lock.activity.isFinishing());
        assertEquals(app.getString(R.string.password_wrong),
                ((TextView) lock.root.findViewById(R.id.tv_savestyle_title)).getText().toString());

        for (int cell : new int[] {0, 4, 8, 9}) lock.tap(cells[cell]);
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
        float x = at[0] + camera.getWidth() / 2f, y = at[1] + camera.getHeight() / 2f;
        lock.drag(lock.root, x, y, x, y - lock.root.getHeight() / 2f, 200);
        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(LockerProxyActivity.class.getName(), proxy.getComponent().getClassName());
        assertTrue(lock.activity.isFinishing());

        // the device's camera app
        PackageInfo cameraApp = new PackageInfo();
        cameraApp.packageName = "com.example.camera";
        cameraApp.applicationInfo = new ApplicationInfo();
        cameraApp.applicationInfo.packageName = cameraApp.packageName;
        cameraApp.applicationInfo.nonLocalizedLabel = "Camera";
        cameraApp.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(cameraApp);
        ComponentName cameraActivity = new ComponentName(cameraApp.packageName, "com.example.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraActivity, filter);

        ActivityController<LockerProxyActivity> proxyController = Robolectric.buildActivity(LockerProxyActivity.class, proxy).setup();
        Intent cameraIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, cameraIntent.getAction());
        assertEquals(cameraApp.packageName, cameraIntent.getPackage());

        // Home while the camera runs brings the lock back
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        LockScreenDriver.idle(0);
        assertEquals(ScreenLocker.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // back from the camera: the proxy finishes and starts the lock again
        proxyController.pause().stop().restart().start();
        assertTrue(proxyController.get().isFinishing());
        proxyController.resume().pause().stop().destroy();
        assertEquals(ScreenLocker.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
