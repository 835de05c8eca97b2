/*
 * Drives the settings screen under Robolectric by building a fresh SettingActivity, clicking its
 * rows by their position in the setting_list layout, and checking both the switch drawn and the
 * string SettingStore persisted for each key. The tests share no state but the application's
 * stores, so a second open() in the same test reads back what the first screen wrote. Every click
 * is followed by LockScreenDriver.idle so that work the click posted runs before the asserts. The
 * picture-password tests save a PIN first, so turning the locker or password switch off goes
 * through the PIN page before anything is stored.
 */
package com.miribex.screenlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miribex.screenlocker.activity.SettingActivity;
import com.miribex.screenlocker.activity.lockermake.PromptActivity;
import com.miribex.screenlocker.model.collage.LibMaskImageViewTouch;
import com.miribex.screenlocker.model.collage.LibTemplateView;
import com.miribex.screenlocker.onlinestore.activity.OnlinePasswordActivity;
import com.miribex.screenlocker.util.SettingStore;
import com.miribex.screenlocker.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    // rows in the order SettingActivity adds them
    private static final int LOCKER = 0, MOTION = 1, SYSTEM_LOCKER = 2, SOUND = 3, VIBRATION = 4, PASSWORD = 5;

    /**
     * The Robolectric application; shadowOf(app) holds the queue of activities started from any
     * screen, which the password and system-locker tests read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static SettingActivity open() {
        // setup() takes the activity through create, start and resume and shows its window, so its
        // views are laid out and take clicks at once.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static SettingItemView row(SettingActivity activity, int index) {
        // Rows are the children of setting_list in the order they were added, so the index
        // constants select them; if SettingActivity adds rows in another order, the cast fails or
        // the wrong row is used.
        return (SettingItemView) ((LinearLayout) activity.findViewById(R.id.setting_list)).getChildAt(index);
    }

    private static void click(SettingActivity activity, int index) {
        row(activity, index).performClick();
        // Runs the work the click posted before the caller checks stored values, dialogs or the
        // switch state.
        LockScreenDriver.idle(0);
    }

    private static String setting(String key) {
        // Reads the persisted string straight from SettingStore, so the asserts check storage and
        // not just the switch on screen.
        return SettingStore.getValue(RuntimeEnvironment.getApplication(), key);
    }

    /** PIN 1590 on the confirm fragment's picture-PIN page. */
    private static void enterPin(SettingActivity activity) {
        LibMaskImageViewTouch[] views = ((LibTemplateView) activity.findViewById(R.id.template_savestyle)).getViewTouchs();
        // Tapping these four cells of the template_savestyle view, in this order, enters the PIN
        // that the tests saved with savePicturePassword("1590").
        for (int cell : new int[] {0, 4, 8, 9}) LockScreenDriver.tap(views[cell]);
    }

    @Test
    public void eachSwitchStoresItsValueAndANewScreenShowsIt() {
        SettingActivity settings = open();
        // State on a fresh install: the locker is off, sound and vibration are on.
        assertFalse(row(settings, LOCKER).isChecked());
        assertTrue(row(settings, SOUND).isChecked());
        assertTrue(row(settings, VIBRATION).isChecked());
        click(settings, LOCKER);
        click(settings, SOUND);
        click(settings, VIBRATION);
        // Switches store the words open and close, not booleans.
        assertEquals("open", setting("locker_switch"));
        assertEquals("close", setting("unlock_sound"));
        assertEquals("close", setting("unlock_vibrator"));

        // A screen built from scratch must show the stored values, so the rows read SettingStore
        // when the screen is created.
        SettingActivity again = open();
        assertTrue(row(again, LOCKER).isChecked());
        assertFalse(row(again, SOUND).isChecked());
        assertFalse(row(again, VIBRATION).isChecked());
        click(again, LOCKER);
        assertEquals("close", setting("locker_switch"));

        // the password switch on leads to the password store
        click(again, PASSWORD);
        assertEquals(OnlinePasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With no picture password saved, the settings screen hands over to the store and finishes
        // itself.
        assertTrue(again.isFinishing());
    }

    @Test
    public void directionDialogStoresUpOrRightAndTheLockFollows() {
        SettingActivity settings = open();
        click(settings, MOTION);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // radio2 stores up and also dismisses the dialog, as the next two checks show.
        dialog.findViewById(R.id.radio2).performClick();
        assertEquals("up", setting("UnLockGestureDirection"));
        assertFalse(dialog.isShowing());
        // The row's description changes in place, without reopening the screen.
        assertEquals(app.getString(R.string.setting_motion_up),
                ((TextView) row(settings, MOTION).findViewById(R.id.item_description)).getText().toString());

        // A lock screen built afterwards reads the stored direction, so only the up handle is
        // shown.
        LockScreenDriver lock = new LockScreenDriver();
        assertEquals(View.VISIBLE, lock.root.findViewById(R.id.layout_up).getVisibility());
        assertEquals(View.GONE, lock.root.findViewById(R.id.layout_right).getVisibility());

        // A fresh settings screen, so getLatestDialog returns its own dialog; radio1 stores right.
        click(open(), MOTION);
        ShadowDialog.getLatestDialog().findViewById(R.id.radio1).performClick();
        assertEquals("right", setting("UnLockGestureDirection"));
    }

    @Test
    public void lockerOffWithAPicturePasswordAsksThePinFirst() throws Exception {
        LockScreenDriver.savePicturePassword("1590");
        SettingStore.setValue(app, "locker_switch", "open");
        SettingActivity settings = open();

        // cancel: the switch comes back on
        click(settings, LOCKER);
        // With a picture password saved, turning the locker off shows the PIN view inside the
        // settings screen instead of storing close.
        assertNotNull(settings.findViewById(R.id.pin_unlock_view));
        // tv_savestyle_delete cancels the PIN page; idle(100) lets the posted work run before the
        // checks that the view is gone and the switch is back on.
        settings.findViewById(R.id.tv_savestyle_delete).performClick();
        LockScreenDriver.idle(100);
        assertTrue(row(settings, LOCKER).isChecked());
        assertEquals("open", setting("locker_switch"));
        assertNull(settings.findViewById(R.id.pin_unlock_view));

        // the right PIN: the locker goes off and the password with it
        click(settings, LOCKER);
        // Nothing is stored while the PIN view is up; the value is still open.
        assertEquals("open", setting("locker_switch"));
        enterPin(settings);
        assertEquals("close", setting("locker_switch"));
        // The right PIN stores close and also sets lock_style to none, which takes the password
        // row off.
        assertEquals("none", setting("lock_style"));
        assertFalse(row(settings, LOCKER).isChecked());
        assertFalse(row(settings, PASSWORD).isChecked());
    }

    @Test
    public void passwordSwitchOffAfterThePinClearsTheLockStyleOnly() throws Exception {
        LockScreenDriver.savePicturePassword("1590");
        SettingStore.setValue(app, "locker_switch", "open");
        SettingActivity settings = open();
        assertTrue(row(settings, PASSWORD).isChecked());
        click(settings, PASSWORD);
        enterPin(settings);
        assertEquals("none", setting("lock_style"));
        // Unlike the locker path, the locker switch stays open; only the lock style is cleared.
        assertEquals("open", setting("locker_switch"));
        assertFalse(row(settings, PASSWORD).isChecked());
    }

    @Test
    public void disableSystemLockerOpensTheLockSettingsAndThePrompt() {
        // The explicit component the system-locker row is expected to start.
        ComponentName chooseLock = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
        // the device's settings app resolves the explicit intent whatever its action
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("/").setComponent(chooseLock), settingsApp);
        SettingActivity settings = open();
        click(settings, SYSTEM_LOCKER);
        // The lock settings start first; the prompt is queued only after idle(300) runs the
        // delayed work.
        assertEquals(chooseLock, shadowOf(app).getNextStartedActivity().getComponent());
        LockScreenDriver.idle(300);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(PromptActivity.class.getName(), prompt.getComponent().getClassName());

        // Builds the prompt from the exact intent the settings screen sent, so any extras in it
        // reach the prompt.
        ActivityController<PromptActivity> controller = Robolectric.buildActivity(PromptActivity.class, prompt).setup();
        assertEquals(app.getString(R.string.setting_prompt),
                ((TextView) controller.get().findViewById(R.id.txt_prompt)).getText().toString());
        // txt_ok closes the prompt.
        controller.get().findViewById(R.id.txt_ok).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
