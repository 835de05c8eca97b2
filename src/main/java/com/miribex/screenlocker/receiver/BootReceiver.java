/*
 * Handles broadcasts by first starting DaemonService for any action it receives. Only on boot
 * completion, and only when the stored "locker_switch" setting is "open", it goes further. In that
 * case it disables the system keyguard if the app holds the keyguard permission, then opens the
 * ScreenLocker activity.
 */
package com.miribex.screenlocker.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.service.DaemonService;
import com.miribex.screenlocker.util.DebugLog;
import com.miribex.screenlocker.util.SettingStore;

//开机启动设置
public class BootReceiver extends BroadcastReceiver {
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * Asks the package manager whether this package was granted DISABLE_KEYGUARD, so the keyguard
	 * calls below run only when permitted.
	 */
	public boolean hasKeyguardPermission(Context context) {
		final PackageManager pm = context.getPackageManager();
		final String keyguardPermission = "android.permission.DISABLE_KEYGUARD";
		int permission = pm.checkPermission(keyguardPermission, context.getPackageName());
		return permission == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("HHHHH", "onReceive==========11111111");
		DebugLog.log("HHHHH", "onReceive==========2222222");
		// The daemon is started before the action is checked, so every broadcast delivered here
		// starts it, not only boot.
		Intent serviceIntent = new Intent(context, DaemonService.class);
		context.startService(serviceIntent);
		DebugLog.log("HHHHH", "onReceive==========3333333");
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			DebugLog.log("HHHHH", "onReceive==========444444444444");

			DebugLog.log("HHHHH", "onReceive==========55555===context=" + context.toString());
			DebugLog.log("HHHHH", "onReceive==========666666===AppConstants.SETTING=" + SettingStore.getValue(context, "locker_switch"));
			// The literal "open" is the receiver of equalsIgnoreCase, so a null setting simply
			// reads as off instead of throwing.
			if ("open".equalsIgnoreCase(SettingStore.getValue(context, "locker_switch"))) {
				DebugLog.log("HHHHH", "onReceive==========777777===");

				if (hasKeyguardPermission(context)) {
					// The lock is kept in a field, but a receiver instance normally lives only for
					// one onReceive call, so nothing later reuses it.
					keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);//解锁
					keyguardLock = keyguardManager.newKeyguardLock("");
					keyguardLock.disableKeyguard();
				}

				//启动锁屏界面
				Intent lockerIntent = new Intent(context, ScreenLocker.class);
				// NEW_TASK is required because the activity is started from a receiver context
				// rather than from an activity.
				lockerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(lockerIntent);
			}

		}
	}
}
