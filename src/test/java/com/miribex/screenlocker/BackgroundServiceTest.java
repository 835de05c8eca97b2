/*
 * Checks that screen-off and boot broadcasts start ScreenLocker and DaemonService only while the
 * locker_switch setting is open. It also checks that the Application, created in a process named
 * as the daemon, starts AssistantService. Broadcasts reach their receivers only once the main
 * looper is idled. Started activities and services are popped from the shadow application's queues
 * one per call, so each assertion uses up the start it checks. The daemon-process test depends on
 * DeviceProcessShadow reporting a pid that the test chooses.
 */
package com.miribex.screenlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.application.ScreenLockerApplication;
import com.miribex.screenlocker.service.AssistantService;
import com.miribex.screenlocker.service.DaemonService;
import com.miribex.screenlocker.service.JobSchedulerService;
import com.miribex.screenlocker.util.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The background service: the daemon, its receiver, boot and the Application's processes. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * sendBroadcast only queues delivery; idling the main looper runs the receivers before the
     * caller inspects what they started.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next queued activity start, so a second call sees the one after it; null when
     * nothing was started, which the negative assertions rely on.
     */
    private String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Unlike nextActivity, this dereferences the popped intent directly, so with no queued service
     * start it fails; it is used only where a start is expected.
     */
    private String nextService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void screenOffStartsTheLockThroughTheDaemonsReceiverOnlyWithTheLockerOn() {
        SettingStore.setValue(app, "locker_switch", "open");
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull("no receiver before the daemon runs", nextActivity());

        // From here on, screen-off is expected to reach a receiver, which it did not before the
        // daemon was created and given a start command.
        Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(ScreenLocker.class.getName(), nextActivity());
        // The app's own SETTING action also leads to the lock screen, and by now job 0 is expected
        // to be pending for JobSchedulerService.
        broadcast("com.miribex.screenlocker.SETTING");
        assertEquals(ScreenLocker.class.getName(), nextActivity());
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());

        // With the switch closed, neither screen-off nor screen-on starts anything; one null check
        // covers both because any start would still be queued.
        SettingStore.setValue(app, "locker_switch", "close");
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(nextActivity());
    }

    @Test
    public void bootStartsTheDaemonAndWithTheLockerOnTheLock() {
        // Boot with the switch at its default starts only the daemon; after the switch is opened,
        // the same broadcast also starts ScreenLocker.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(DaemonService.class.getName(), nextService());
        assertNull(nextActivity());

        SettingStore.setValue(app, "locker_switch", "open");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(DaemonService.class.getName(), nextService());
        assertEquals(ScreenLocker.class.getName(), nextActivity());
    }

    @Test
    public void daemonProcessStartsTheAssistant() throws Exception {
        // the Application as the :daemon process of the manifest runs it
        Process daemon = new ProcessBuilder("bash", "-c", "exec -a com.miribex.screenlocker:daemon sleep 60").start();
        // exec -a renames the sleeping process so its /proc cmdline begins with the daemon process
        // name; start returns before bash has run exec, so the loop polls cmdline every 10 ms
        // until the name appears.
        Path cmdline = Paths.get("/proc/" + daemon.pid() + "/cmdline");
        while (!new String(Files.readAllBytes(cmdline)).startsWith("com.miribex.screenlocker:daemon")) {
            Thread.sleep(10);
        }
        // Makes android.os.Process.myPid return the renamed process's pid, so the process name
        // read for it is the daemon's.
        DeviceProcessShadow.pid = daemon.pid();
        try {
            // Drops services already queued by the test Application, so the next one read comes
            // from this new instance.
            shadowOf(app).clearStartedServices();
            ScreenLockerApplication inDaemon = new ScreenLockerApplication();
            // Gives the fresh instance its context before onCreate, in the order the framework
            // uses.
            inDaemon.attachBaseContext(app.getBaseContext());
            inDaemon.onCreate();
            assertEquals(AssistantService.class.getName(), nextService());
        } finally {
            // Restores the JVM's own pid for later tests even if the assertion failed, then kills
            // the sleep.
            DeviceProcessShadow.pid = ProcessHandle.current().pid();
            daemon.destroy();
        }
    }
}
