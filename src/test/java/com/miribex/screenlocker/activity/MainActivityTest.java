/*
 * Launches MainActivity once and checks what its start-up does before any click: the application
 * set-up has run, DaemonService is started, and a hidden folder of store material on external
 * storage is deleted, with a preference flag recorded so that this happens only once. It then
 * clicks the four main buttons in turn and matches each started intent against the screen at the
 * same index of a parallel array.
 */
package com.miribex.screenlocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.application.ScreenLockerApplication;
import com.miribex.screenlocker.onlinestore.activity.OnlinePasswordActivity;
import com.miribex.screenlocker.onlinestore.activity.OnlineThemeActivity;
import com.miribex.screenlocker.onlinestore.activity.OnlineWallpaperActivity;
import com.miribex.screenlocker.service.DaemonService;

import org.cyvirix.lib.util.SharedPreferenceUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheAppAndEachButtonOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The main process's set-up ran: the app context and the typeface
        assertEquals(app, ScreenLockerApplication.getAppContext());
        assertNotNull(AppConfig.getTypeface());

        // The material folder is made before launch so its removal can be seen; the check below
        // looks at its parent, .screenlocker, which is removed too.
        File material = new File(Environment.getExternalStorageDirectory(), ".screenlocker/wallpaper");
        material.mkdirs();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(DaemonService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The first launch clears the stores' material on the SD card, once
        assertFalse(material.getParentFile().exists());
        // The flag is kept in the temp preferences; yes marks the clear as done.
        assertEquals("yes", SharedPreferenceUtils.getPara(activity, "temp", "screenlocker_online_store_sd_material_clear"));

        int[] buttons = {R.id.btnWallerPaper, R.id.btnPwd, R.id.btnTheme, R.id.btnSetting};
        Class<?>[] screens = {OnlineWallpaperActivity.class, OnlinePasswordActivity.class,
                OnlineThemeActivity.class, SettingActivity.class};
        // buttons and screens are parallel arrays, so index i pairs a button with the activity its
        // click must start.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
