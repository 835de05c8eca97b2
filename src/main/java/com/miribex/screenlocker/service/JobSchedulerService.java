/*
 * Runs on Lollipop and later as the periodic job DaemonService schedules, and restarts
 * DaemonService whenever the job runs, is stopped or has its task removed.
 */
package com.miribex.screenlocker.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
	@Override
	public boolean onStartJob(JobParameters params) {
		startDaemon();
		// The work is the synchronous start call, so the job is marked finished with no retry, and
		// false tells the scheduler nothing is still running.
		jobFinished(params, false);
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		startDaemon();
		// False asks the scheduler not to reschedule this stopped run, because the periodic
		// schedule continues anyway.
		return false;
	}

	public void startDaemon() {
		Intent i = new Intent(this, DaemonService.class);
		this.startService(i);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		startDaemon();
	}
}
