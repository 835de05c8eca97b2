/*
 * Keeps the app's locker machinery alive. Both onCreate and onStartCommand run the same two
 * guarded steps under a lock on the service. First they schedule a recurring restart of this
 * service, using a persisted periodic job for JobSchedulerService on Lollipop and later, or a
 * repeating wake-up alarm on older systems. Second, they ask ScreenLockerApplication to register
 * the locker receiver. The two flags make each step run once per service instance, so the later
 * callback only repeats a step the earlier one did not finish.
 */
package com.miribex.screenlocker.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.miribex.screenlocker.application.ScreenLockerApplication;
import com.miribex.screenlocker.util.DebugLog;

public class DaemonService extends Service {
	/**
	 * Set once the application has registered the locker receiver through this instance, so it is
	 * not registered twice.
	 */
	private boolean mIsRegisterScreenReceiver = false;

	/**
	 * Set once the restart job or alarm has been scheduled from this instance.
	 */
	private boolean mIsAddAliveAlarm = false;

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.log("HHHHH", "===Service1==onCreate===" + android.os.Process.myPid());
		// onCreate and onStartCommand both read and set the flags, so they hold the same lock
		// while doing so.
		synchronized (DaemonService.this) {
			if (!mIsAddAliveAlarm) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					ComponentName serviceName = new ComponentName(getApplication(), JobSchedulerService.class);
					// Job id 0 is fixed, and scheduling a job with an id that already exists
					// replaces the earlier job instead of adding another.
					JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
					builder.setPeriodic(2000L);//轮询
					// A persisted job is kept by the system across reboots.
					builder.setPersisted(true);
					JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
					scheduler.schedule(builder.build());
				} else {

					Intent i = new Intent(this, DaemonService.class);
					// FLAG_UPDATE_CURRENT yields the same PendingIntent for this service each
					// time, so the cancel below clears any earlier alarm and only one repeating
					// alarm is left, firing every 2000 ms after a 2000 ms delay.
					PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000L,
							2000L, pendingIntent);
				}

				mIsAddAliveAlarm = true;
			}

			//注册锁屏广播接收器
			DebugLog.log("HHHHH", "===Service1==onCreate===mIsRegisterScreenReceiver=" + mIsRegisterScreenReceiver);
			if (!mIsRegisterScreenReceiver) {
				((ScreenLockerApplication) getApplication()).registerLockerReceiver();
				mIsRegisterScreenReceiver = true;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.log("HHHHH", "===Service1==onStartCommand===SDK_INT=" + Build.VERSION.SDK_INT);
		synchronized (DaemonService.this) {

			DebugLog.log("HHHHH", "===Service1==onStartCommand===mIsAddAliveAlarm=" + mIsAddAliveAlarm);
			// Same steps as in onCreate, repeated here for a start command that reaches an
			// instance whose flags are still false.
			if (!mIsAddAliveAlarm) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					ComponentName serviceName = new ComponentName(getApplication(), JobSchedulerService.class);
					JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
					builder.setPeriodic(2000L);
					builder.setPersisted(true);
					JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
					scheduler.schedule(builder.build());
				} else {

					Intent i = new Intent(this, DaemonService.class);
					PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000L,
							2000L, pendingIntent);
				}

				mIsAddAliveAlarm = true;
			}

			DebugLog.log("HHHHH", "===Service1==onStartCommand===mIsRegisterScreenReceiver=" + mIsRegisterScreenReceiver);
			if (!mIsRegisterScreenReceiver) {
				DebugLog.log("HHHHH", "===Service1==onStartCommand===registerLockerReceiver=");
				((ScreenLockerApplication) getApplication()).registerLockerReceiver();
				mIsRegisterScreenReceiver = true;
			}
			// NOT_STICKY means the system does not recreate the service on its own after killing
			// it, so restarts come from the scheduled job or alarm.
			return Service.START_NOT_STICKY;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, since the service returns no binder.
		return null;
	}
}
