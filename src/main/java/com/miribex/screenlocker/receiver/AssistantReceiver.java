/*
 * Declares a broadcast receiver whose onReceive does nothing with any broadcast it receives.
 */
package com.miribex.screenlocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AssistantReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
