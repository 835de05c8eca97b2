package com.miribex.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miribex.libservice.DaemonClient;
import com.miribex.libservice.DaemonConfig;
import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.application.ScreenLockerApplication;
import com.miribex.screenlocker.receiver.AssistantReceiver;
import com.miribex.screenlocker.receiver.DaemonReceiver;
import com.miribex.screenlocker.service.AssistantService;
import com.miribex.screenlocker.service.DaemonService;
import com.miribex.screenlocker.service.JobSchedulerService;
import com.miribex.screenlocker.util.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** Job 11 (and the Application of job 1): the daemon, its receiver, boot and the process branches. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void screenOffWithLockerOnStartsTheLockThroughTheDaemonsReceiver() {
        SettingStore.setValue(app, "locker_switch", "open");
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull("no receiver before the daemon runs", nextActivity());

        Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        broadcast(Intent.ACTION_SCREEN_OFF);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLocker.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        broadcast("com.miribex.screenlocker.SETTING");
        assertEquals(ScreenLocker.class.getName(), nextActivity());

        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(JobSchedulerService.class.getName(), jobs.get(0).getService().getClassName());
    }

    @Test
    public void lockerOffOrUnsetStartsNothing() {
        Robolectric.buildService(DaemonService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(nextActivity());
        SettingStore.setValue(app, "locker_switch", "close");
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(nextActivity());
    }

    @Test
    public void bootStartsTheDaemonAndWithTheLockerOnTheLock() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(nextActivity());

        SettingStore.setValue(app, "locker_switch", "open");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ScreenLocker.class.getName(), nextActivity());
    }

    @Test
    public void mainProcessSetsUpTheApplication() {
        // the JVM's cmdline starts with the package name, as the app's main process does
        assertNotNull(AppConfig.getTypeface());
        assertNotNull(ScreenLockerApplication.getAppContext());
    }

    @Test
    public void daemonProcessReportsItsStartAndStartsTheAssistant() {
        final List<Context> persistentStarts = new ArrayList<>();
        DaemonConfig config = new DaemonConfig(
                new DaemonConfig.ProcessInfo("com.miribex.screenlocker:daemon", DaemonService.class.getName(), DaemonReceiver.class.getName()),
                new DaemonConfig.ProcessInfo("com.miribex.screenlocker:assistant", AssistantService.class.getName(), AssistantReceiver.class.getName()),
                new DaemonConfig.Listener() {
                    @Override
                    public void onPersistentStart(Context context) {
                        persistentStarts.add(context);
                    }

                    @Override
                    public void onAssistantStart(Context context) {
                    }

                    @Override
                    public void onStopped() {
                    }
                });
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearStartedServices();
        // cmdline read with its trailing NULs
        new DaemonClient(config, "com.miribex.screenlocker:daemon\0\0", app.getPackageName()).attach(app);
        assertEquals(1, persistentStarts.size());
        assertEquals(AssistantService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }
}
