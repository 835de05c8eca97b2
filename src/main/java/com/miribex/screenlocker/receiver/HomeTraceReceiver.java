/*
 * Reopens ScreenLocker when the system-dialogs broadcast carries the reason "homekey"; other
 * reasons are ignored.
 */
package com.miribex.screenlocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miribex.screenlocker.activity.lockermake.ScreenLocker;

/**
 * Registered for CLOSE_SYSTEM_DIALOGS while the camera runs over the lock: Home ("homekey")
 * brings the lock screen back.
 */
public class HomeTraceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra may return null, so the constant goes first.
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            Intent lockerIntent = new Intent(context, ScreenLocker.class);
            // A receiver's context is not an activity, so starting one needs a new task.
            lockerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockerIntent);
        }
    }
}
