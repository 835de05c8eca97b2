/*
 * Shows the app's own lock screen on screen-off, screen-on or the app's custom SETTING broadcast.
 * It does this only when the stored "locker_switch" value is "open", case-insensitively. In that
 * case it disables the system keyguard and starts ScreenLocker in a new task.
 */
package com.miribex.screenlocker.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.util.DebugLog;
import com.miribex.screenlocker.util.SettingStore;

//设置监听触发时的操作
public class ScreenStateReceiver extends BroadcastReceiver {
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The three actions are matched exactly, and any other broadcast falls through with no
		// effect.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
				|| "com.miribex.screenlocker.SETTING".equals(intent.getAction())
				|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			String setting = SettingStore.getValue(context, "locker_switch");
			// A null setting is replaced by the text "null" so the log call gets a string, and the
			// "open" test then fails as it would for null.
			if (setting == null) {
				setting = "null";
			}
			DebugLog.log("HHHH", setting);
			if ("open".equalsIgnoreCase(setting)) {
				DebugLog.log("HHHHH", "ScreenStateReceiver-SCREEN_OFF");
				
				DebugLog.log("HHHHH", "======" + android.os.Process.myPid());
				
				// Unlike BootReceiver, this path disables the keyguard without first checking the
				// DISABLE_KEYGUARD permission.
				keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);//解锁
				keyguardLock = keyguardManager.newKeyguardLock("");
				keyguardLock.disableKeyguard();

				Intent lockerIntent = new Intent(context, ScreenLocker.class);
				lockerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
				context.startActivity(lockerIntent);
				
			}
		}
	}
}
