/*
 * Holds what DaemonClient needs: two ProcessInfo records, each naming a process, its service class
 * and its receiver, and a Listener that DaemonClient calls in whichever process starts. All fields
 * are final and set once by the constructors; nothing here checks them for null.
 */
package com.miribex.libservice;

import android.content.Context;

/**
 * The two processes that keep each other alive: the persistent (daemon) one and its assistant,
 * each with the service and receiver declared for it in the manifest.
 */
public class DaemonConfig {

    public final ProcessInfo persistentConfig;
    public final ProcessInfo assistantConfig;
    public final Listener listener;

    public DaemonConfig(ProcessInfo persistentConfig, ProcessInfo assistantConfig, Listener listener) {
        this.persistentConfig = persistentConfig;
        this.assistantConfig = assistantConfig;
        this.listener = listener;
    }

    public static class ProcessInfo {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public ProcessInfo(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    /**
     * DaemonClient.attach calls onPersistentStart or onAssistantStart in the matching process, and
     * only then starts the partner's service.
     */
    public interface Listener {
        void onPersistentStart(Context context);

        void onAssistantStart(Context context);

        void onStopped();
    }
}
