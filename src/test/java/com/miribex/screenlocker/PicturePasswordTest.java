/*
 * Tests LockActivity's picture password with the bundled styles under Robolectric, with native
 * graphics so that cell pixels can be read. open starts the activity for a style's data path.
 * applyAndAwait clicks apply and pumps the main looper until the next fragment is visible, and
 * enter taps cells of the setup grid. The tests check cell layout and centre colour, the encoded
 * PIN digits in shared preferences, the setting store and the ScreenLocker start. Work on other
 * threads is waited for by await, which polls a condition while draining the main looper.
 * setPassword chains these steps to store PIN 1234 for tests that need an existing password.
 */
package com.miribex.screenlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miribex.screenlocker.activity.CustomMultiPhotoSelectActivity;
import com.miribex.screenlocker.activity.CustomSinglePhotoSelectActivity;
import com.miribex.screenlocker.activity.LockActivity;
import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.fragment.PasswordConfirmFragment;
import com.miribex.screenlocker.fragment.PasswordSetupFragment;
import com.miribex.screenlocker.fragment.PhotoCollageFragment;
import com.miribex.screenlocker.model.collage.LibMaskImageViewTouch;
import com.miribex.screenlocker.model.collage.LibTemplateView;
import com.miribex.screenlocker.util.PasswordCodec;
import com.miribex.screenlocker.util.PasswordConfigUtils;
import com.miribex.screenlocker.util.StorageUtil;
import com.miribex.screenlocker.util.SettingStore;

import org.cyvirix.lib.util.SharedPreferenceUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The picture password in LockActivity, with the bundled styles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePasswordTest {
    // the bundled styles' picture colours, one per number
    static final int[] COLORS = {0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00ACC1,
            0x1E88E5, 0x5E35B1, 0xD81B60, 0x6D4C41, 0x546E7A};
    /**
     * Application context used for resources, preferences, storage paths and the vibrator service.
     */
    final Context app = RuntimeEnvironment.getApplication();

    static LockActivity open(String style) {
        // The style name goes into the uri extra, so style "01" gives "password/01/data";
        // locationType is always "0" in these tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockActivity.class)
                .putExtra("uri", "password/" + style + "/data").putExtra("locationType", "0");
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    static void idle(long ms) {
        // idleFor advances the paused looper's clock by ms and runs posts that come due in that
        // window, unlike idle, which runs only posts due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until done holds, for up to 10 s: worker threads finish and their posts run. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline is 10 s ahead in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            // Fails the test as soon as the deadline passes with the condition still false.
            assertTrue("timed out", System.nanoTime() < end);
            // Sleeping gives worker threads time to finish before their posts are drained.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends Fragment> T shown(LockActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the type that is currently visible, or null; hidden
            // fragments still held by the manager are skipped.
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        }
        return null;
    }

    static LibMaskImageViewTouch[] cells(View root, int id) {
        return ((LibTemplateView) root.findViewById(id)).getViewTouchs();
    }

    /** Taps the cells in turn, waiting out the input pause after each. */
    static void enter(View root, int... cells) {
        for (int c : cells) {
            // Each tap looks up the setup grid's cells again from root.
            LockScreenDriver.tap(cells(root, R.id.template_savestyle)[c]);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int centre(LibMaskImageViewTouch cell) {
        // Renders the cell into a 40 × 40 thumbnail and samples the middle pixel, away from the
        // corners that the mask clears.
        Bitmap b = cell.getThumbnail(40, 40);
        return b.getPixel(20, 20);
    }

    static boolean near(int rgb, int pixel) {
        // Each RGB channel may differ by at most 11 and alpha is ignored; for example 0xE53935
        // against 0xE03A30 differs by 5, 1 and 5 and counts as near.
        return Math.abs(Color.red(rgb) - Color.red(pixel)) < 12
                && Math.abs(Color.green(rgb) - Color.green(pixel)) < 12
                && Math.abs(Color.blue(rgb) - Color.blue(pixel)) < 12;
    }

    static void assertColor(int rgb, int pixel) {
        // The failure message shows both values in hex.
        assertTrue(Integer.toHexString(pixel) + " is not " + Integer.toHexString(rgb), near(rgb, pixel));
    }

    static View applyAndAwait(LockActivity a, Class<? extends Fragment> next) throws Exception {
        a.findViewById(R.id.ly_apply).performClick();
        // The next fragment appears only after work off the main thread, so the click alone is not
        // enough.
        await(() -> shown(a, next) != null);
        return shown(a, next).getView();
    }

    /** Sets PIN 1234 through style 01 (its first cells are numbers 1 to 4). */
    static LockActivity setPassword() throws Exception {
        LockActivity a = open("01");
        View setup = applyAndAwait(a, PasswordSetupFragment.class);
        // Four digits set the PIN and the same four confirm it; the activity finishes once the
        // save completes.
        enter(setup, 0, 1, 2, 3, 0, 1, 2, 3);
        await(a::isFinishing);
        return a;
    }

    String pref(String file, String key) {
        return SharedPreferenceUtils.getPara(app, file, key);
    }

    @Test
    public void bundledStyleOpensWithItsTenCells() {
        LockActivity a = open("02");
        assertNotNull(shown(a, PhotoCollageFragment.class));
        // The lock screen's template inside container_lock, as opposed to template_savestyle on
        // the setup fragment.
        LibMaskImageViewTouch[] cells = cells(a.findViewById(R.id.container_lock), R.id.template_lock);
        assertEquals(10, cells.length);
        int w = app.getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < 10; i++) {
            // style 02: two columns of five 360 x 144 boxes on a 720 design width
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) cells[i].getLayoutParams();
            assertEquals(View.VISIBLE, cells[i].getVisibility());
            // Integer maths scales the design to screen width w; if w were 720, cell 3 would sit
            // at left 360 and top 144, and cell 9 at left 360 and top 576.
            assertEquals(i % 2 * w / 2, p.leftMargin);
            assertEquals(i / 2 * 144 * w / 720, p.topMargin);
            assertEquals(w / 2, p.width);
            assertColor(COLORS[i], centre(cells[i]));
            // the oval mask cuts the corners away
            assertEquals(0, Color.alpha(cells[i].getThumbnail(40, 40).getPixel(1, 1)));
        }
    }

    @Test
    public void pinEnteredTwiceIsStoredEncodedAndTheLockerStarts() throws Exception {
        LockActivity a = open("01");
        View setup = applyAndAwait(a, PasswordSetupFragment.class);
        assertEquals(app.getString(R.string.save_style_title), text(setup, R.id.tv_savestyle_title));
        // style 01 numbers its cells 1..9, 0: cells 9, 0, 4, 4 are PIN 0155
        enter(setup, 9, 0, 4, 4);
        // After the first round the title changes to the confirm prompt, and no digit is stored
        // yet.
        assertEquals(app.getString(R.string.confirm_pin), text(setup, R.id.tv_savestyle_title));
        assertNull(pref("pref_password", "key_password_1"));
        enter(setup, 9, 0, 4, 4);
        await(a::isFinishing);

        String[] pin = {"0", "1", "5", "5"};
        for (int i = 0; i < 4; i++) {
            // Each digit is stored on its own under key_password_1 to key_password_4, encoded by
            // PasswordCodec.encode; the next line checks that the plain digit is not stored
            // instead.
            assertEquals(PasswordCodec.encode(pin[i]), pref("pref_password", "key_password_" + (i + 1)));
            assertNotEquals(pin[i], pref("pref_password", "key_password_" + (i + 1)));
        }
        assertEquals("pic_pin", pref("Setting", "lock_style"));
        assertEquals("open", SettingStore.getValue(app, "locker_switch"));
        // A successful save starts ScreenLocker.
        assertEquals(ScreenLocker.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The system destroys the activity once the save's worker has written its first cell file. */
    static void leaveOnceWritten(ActivityController<LockActivity> c, File first) {
        // Spins without pumping the looper, because the file is written by the save's own thread;
        // it gives up after 10 s.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!first.exists()) {
            assertTrue("timed out", System.nanoTime() < end);
        }
        // Destroying mid-save checks that the save does not depend on the activity staying alive.
        c.destroy();
    }

    @Test
    public void leavingWhileTheCollageOrThePinIsSavedStillSavesThem() throws Exception {
        Intent intent = new Intent(app, LockActivity.class).putExtra("uri", "password/01/data").putExtra("locationType", "0");
        ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class, intent).setup();
        c.get().findViewById(R.id.ly_apply).performClick();
        // The collage save writes its first cell file, miribex_0, into the storage directory.
        leaveOnceWritten(c, new File(StorageUtil.getStorageDir(app), "miribex_0"));
        await(() -> PasswordConfigUtils.readPathCache(app, true) != null);
        // One saved path per cell of style 01.
        assertEquals(10, PasswordConfigUtils.readPathCache(app, true).size());

        c = Robolectric.buildActivity(LockActivity.class, intent).setup();
        View setup = applyAndAwait(c.get(), PasswordSetupFragment.class);
        enter(setup, 0, 1, 2, 3, 0, 1, 2);
        // the last digit, pressed: the save starts at once
        long t = SystemClock.uptimeMillis();
        // The press lands at (1, 1) inside cell 3 and no ACTION_UP follows, so completing the PIN
        // cannot depend on a release.
        cells(setup, R.id.template_savestyle)[3].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // This time the PIN save's first cell file, miribex_0, is watched in the cache directory.
        leaveOnceWritten(c, new File(StorageUtil.getCacheDirPath(app), "miribex_0"));
        ShadowActivity shadow = shadowOf(c.get());
        // ScreenLocker still starts although the activity was destroyed while saving.
        await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(ScreenLocker.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("pic_pin", pref("Setting", "lock_style"));
        // The PIN save also records ten paths, read with false where the collage check read with
        // true.
        assertEquals(10, PasswordConfigUtils.readPathCache(app, false).size());
    }

    @Test
    public void mismatchShakesAndKeepsTheUserOnSetup() throws Exception {
        LockActivity a = open("01");
        View setup = applyAndAwait(a, PasswordSetupFragment.class);
        enter(setup, 0, 1, 2, 3, 3, 2, 1);
        // The confirm round is cells 3, 2, 1, 0, that is 4321, which does not match the 1234
        // entered first.
        LockScreenDriver.tap(cells(setup, R.id.template_savestyle)[0]);
        // the wrong round shakes the indicators and vibrates
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(app.getString(R.string.password_dont_match), text(setup, R.id.tv_savestyle_title));
        assertNotNull(shown(a, PasswordSetupFragment.class));
        assertNull(pref("pref_password", "key_password_1"));
        assertNull(pref("Setting", "lock_style"));

        // only the confirm round repeats: one digit deleted and retyped, then the first PIN
        enter(setup, 0, 1, 3);
        // Cells 0, 1, 3 are entered, delete removes the 3, and cells 2, 3 complete 1234, which
        // matches the first round.
        setup.findViewById(R.id.tv_savestyle_delete).performClick();
        enter(setup, 2, 3);
        await(a::isFinishing);
        // The fourth stored digit of 1234 is 4.
        assertEquals(PasswordCodec.encode("4"), pref("pref_password", "key_password_4"));
    }

    @Test
    public void cancelOnSetupReturnsToTheCollage() throws Exception {
        LockActivity a = open("03");
        View setup = applyAndAwait(a, PasswordSetupFragment.class);
        // With no digit entered, the delete control cancels the setup.
        setup.findViewById(R.id.tv_savestyle_delete).performClick();
        // 100 ms lets the return to the collage run.
        idle(100);
        assertNotNull(shown(a, PhotoCollageFragment.class));
        assertNull(shown(a, PasswordSetupFragment.class));
        assertFalse(a.isFinishing());
    }

    @Test
    public void withAPasswordApplyAsksForItFirst() throws Exception {
        // Stores PIN 1234 with style 01, so apply must ask for it first.
        setPassword();
        LockActivity a = open("04");
        View confirm = applyAndAwait(a, PasswordConfirmFragment.class);
        assertEquals(app.getString(R.string.save_style_title_previous), text(confirm, R.id.tv_savestyle_title));
        // cancel returns to the collage
        confirm.findViewById(R.id.tv_savestyle_delete).performClick();
        idle(100);
        assertNotNull(shown(a, PhotoCollageFragment.class));
        assertNull(shown(a, PasswordConfirmFragment.class));

        // the confirm shows the saved style 01, so cells 0..3 are 1234 again
        confirm = applyAndAwait(a, PasswordConfirmFragment.class);
        // Cells 0 to 3 of style 01 enter 1234, the stored PIN, which leads on to setup.
        enter(confirm, 0, 1, 2, 3);
        await(() -> shown(a, PasswordSetupFragment.class) != null);
        assertNull(shown(a, PasswordConfirmFragment.class));
    }

    @Test
    public void pickedPhotosReplaceTheCells() throws Exception {
        // This class has no @Before, so the fake MediaStore is registered here.
        Robolectric.setupContentProvider(PhotoPickerTest.DeviceImages.class, MediaStore.AUTHORITY);
        LockActivity a = open("01");
        LibMaskImageViewTouch[] cells = cells(a.findViewById(R.id.container_lock), R.id.template_lock);
        ShadowActivity shadow = shadowOf(a);

        a.findViewById(R.id.ly_select_photo).performClick();
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CustomMultiPhotoSelectActivity.class.getName(), request.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        // Cell i gets image(1 + i % 3): ids 1, 2, 3, 1, 2, 3 and so on, so the ten cells cycle
        // red, green and blue.
        for (int i = 0; i < 10; i++) picked.add(PhotoPickerTest.image(1 + i % 3).toString());
        shadow.receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("intent_from_photoselect_multi", picked));
        int[] rgb = {0xE53935, 0x43A047, 0x1D89E4}; // the provider's red, green, blue
        // Photos load asynchronously, so the test waits until cell 1 has turned green.
        await(() -> near(rgb[1], centre(cells[1])));
        // Cell i must show rgb[i % 3].
        for (int i = 0; i < 10; i++) assertColor(rgb[i % 3], centre(cells[i]));

        // a tap on a cell picks one photo for it alone
        LockScreenDriver.tap(cells[4]);
        request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CustomSinglePhotoSelectActivity.class.getName(), request.getComponent().getClassName());
        // Cell 4 was green (4 % 3 = 1) and is replaced with image(1), which is red.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("intent_from_photoselect_single", PhotoPickerTest.image(1).toString()));
        await(() -> near(rgb[0], centre(cells[4])));
        // Cell 5 keeps its blue (5 % 3 = 2), so the single pick changed only the tapped cell.
        assertColor(rgb[2], centre(cells[5]));
    }
}
