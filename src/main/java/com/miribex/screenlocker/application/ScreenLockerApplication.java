/*
 * Runs in the main process and in two extra processes named ':daemon' and ':assistant', and sets
 * up each one according to which it is. In every process, attachBaseContext reads the process name
 * from /proc, builds a DaemonConfig that pairs each extra process with a service class and a
 * receiver class, and attaches a DaemonClient with it. Android calls onCreate after
 * attachBaseContext. onCreate returns at once in the two extra processes; otherwise it loads the
 * GPU image native library, publishes the application context, sorts the device into a memory tier
 * and installs the app typeface.
 */
package com.miribex.screenlocker.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.util.Log;

import com.miribex.libservice.DaemonClient;
import com.miribex.libservice.DaemonConfig;
import com.miribex.screenlocker.receiver.AssistantReceiver;
import com.miribex.screenlocker.receiver.DaemonReceiver;
import com.miribex.screenlocker.receiver.ScreenStateReceiver;
import com.miribex.screenlocker.service.AssistantService;
import com.miribex.screenlocker.service.DaemonService;
import com.miribex.screenlocker.util.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class ScreenLockerApplication extends Application {

    /**
     * Created on the first registerLockerReceiver call, and the null check there keeps later calls
     * from registering a second receiver.
     */
    private ScreenStateReceiver screenStateReceiver = null;
    private String processName = "";
    private String packageName = "";
    private BufferedReader processReader;

    private DaemonClient daemonClient;



    /**
     * Memory tier flags are set only in onCreate of the main process, so they stay false in the
     * daemon and assistant processes. At most one is true: a memory class of 32 gives low, 48
     * gives mid and 64 gives high.
     */
    public static boolean lowMemoryDevice = false;
    public static boolean highMemoryDevice = false;
    public static boolean midMemoryDevice = false;
    int memoryClass;

    /**
     * Null until onCreate runs in the main process, and it stays null in the two extra processes.
     */
    static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }


    /**
     * Each ProcessInfo joins a process name with the canonical class names of its service and
     * receiver, and PersistentCallback receives the listener events.
     */
    private DaemonConfig createDaemonConfig() {
        DaemonConfig.ProcessInfo daemonServiceInfo = new DaemonConfig.ProcessInfo("com.miribex.screenlocker:daemon",DaemonService.class.getCanonicalName(),
                DaemonReceiver.class.getCanonicalName());
        DaemonConfig.ProcessInfo assistantServiceInfo = new DaemonConfig.ProcessInfo("com.miribex.screenlocker:assistant", AssistantService.class.getCanonicalName(),
                AssistantReceiver.class.getCanonicalName());
        return new DaemonConfig(daemonServiceInfo, assistantServiceInfo, new PersistentCallback());
    }

    // Reads the current process name from /proc/<pid>/cmdline
    private String readProcessName() {
        // /proc/<pid>/cmdline ends with a NUL byte, not a newline, so readLine returns the name
        // with that byte attached; onCreate's startsWith checks still match. If reading fails, the
        // method returns null.
        String processName = null;
        try {
            DebugLog.log("WWWWWW", "===DaemonClient==getProcessName==="+android.os.Process.myPid());
            File f = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            DebugLog.log("WWWWWW", "===DaemonClient==getProcessName===file=="+f.getAbsolutePath());
            processReader = new BufferedReader(new FileReader(f));
            processName = processReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * Closes the reader that readProcessName left open and clears the field, so a second call does
     * nothing.
     */
    private void releaseProcessReader() {
        DebugLog.log("WWWWWW", "===DaemonClient==releaseIO==="+android.os.Process.myPid());
        if (processReader != null) {
            try {
                processReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            processReader = null;
        }


    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The name is read before the DaemonClient is built because its constructor takes it, and
        // the reader is closed right after.
        processName = readProcessName();
        packageName = base.getPackageName();
        releaseProcessReader();
        daemonClient = new DaemonClient(createDaemonConfig(), processName, packageName);
        daemonClient.attach(base);
    }

    public void registerLockerReceiver() {
        Log.i("HHHH", "registerLockerReceiver: " );

            if (screenStateReceiver == null) {
                screenStateReceiver = new ScreenStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.setPriority(1000);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction("com.miribex.screenlocker.SETTING");
                registerReceiver(screenStateReceiver, filter);
            }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the main process is initialized; the daemon processes skip this
        if (processName.startsWith("com.miribex.screenlocker:daemon")||processName.startsWith("com.miribex.screenlocker:assistant")) return;
        if(processName.startsWith(packageName)) {
            GPUImageNativeLibrary.initGpuNativeLibrary(this.getApplicationContext());
            appContext = this.getApplicationContext();

            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            memoryClass = am.getMemoryClass();
            lowMemoryDevice = am.getMemoryClass() <= 32;
            if (am.getMemoryClass() > 32 && am.getMemoryClass() < 64) {
                midMemoryDevice = true;
            }
            highMemoryDevice = am.getMemoryClass() >= 64;
            AppConfig.setTypeface(Typeface.createFromAsset(getAssets(), "typeface/ITC_AVANT_GARDE_GOTHIC_LT_EXTRA_LIGHT_0.TTF"));
        }

    }

    /**
     * All three listener methods are empty apart from a debug log in onPersistentStart.
     */
    class PersistentCallback implements DaemonConfig.Listener{
        @Override
        public void onStopped() {

        }

        @Override
        public void onPersistentStart(Context context) {
            DebugLog.log("HHHHH", "onPersistentStart");
        }

        @Override
        public void onAssistantStart(Context context) {

        }
    }
}
