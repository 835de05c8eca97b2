/*
 * An empty service whose only effect is that its process stays alive while it runs.
 */
package com.miribex.screenlocker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The assistant process's service: its only work is to be running, so that the daemon process
 * has a partner that starts it again (DaemonClient).
 */
public class AssistantService extends Service {
    /**
     * Null means binding clients never receive a binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
