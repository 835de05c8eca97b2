/*
 * Works out, from the name of the process it runs in, which half of a two-process pair this is. It
 * tells the configured listener, then starts the other half's service by explicit component.
 * DaemonConfig supplies both ProcessInfo entries and the listener, and packageName plus the
 * partner's serviceName form the ComponentName. attach needs a Context that can start services; a
 * process whose name matches neither entry does nothing.
 */
package com.miribex.libservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Attached from Application.attachBaseContext in every process. In the persistent process it
 * reports the start and keeps the assistant's service started, and the other way round; the main
 * process is left alone.
 */
public class DaemonClient {

    private final DaemonConfig config;
    private final String processName;
    private final String packageName;

    public DaemonClient(DaemonConfig config, String processName, String packageName) {
        this.config = config;
        // The name read from /proc/<pid>/cmdline may be null, or carry trailing NULs
        this.processName = processName == null ? "" : processName;
        this.packageName = packageName;
    }

    public void attach(Context context) {
        // A prefix test, so a name followed by trailing NULs still matches. The persistent name is
        // tested first, so a process name that starts with both names counts as persistent.
        if (processName.startsWith(config.persistentConfig.processName)) {
            config.listener.onPersistentStart(context);
            startService(context, config.assistantConfig);
        } else if (processName.startsWith(config.assistantConfig.processName)) {
            config.listener.onAssistantStart(context);
            startService(context, config.persistentConfig);
        }
    }

    private void startService(Context context, DaemonConfig.ProcessInfo info) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, info.serviceName));
        context.startService(intent);
    }
}
