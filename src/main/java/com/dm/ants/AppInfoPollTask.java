/*
 * Polls once a second: each run reposts refreshTask, loads app info when infoTask reports a
 * positive count, and on -1 removes that repost.
 */
package com.dm.ants;

import android.util.Log;

final class AppInfoPollTask implements Runnable
{
	final FloatingViewActivity activity;

	AppInfoPollTask(FloatingViewActivity paramFloatingViewActivity)
	{
		this.activity = paramFloatingViewActivity;
	}

	public final void run()
	{
		// Posting first keeps polling going while the result is still 0.
		this.activity.handler.postDelayed(this.activity.refreshTask, 1000L);
		Log.e("", "handler is running ......");
		if (this.activity.infoTask.getResult() > 0)
		{
			Log.e("", "count .........getAppInfo");
			this.activity.initAppInfo();
		}
		else if (this.activity.infoTask.getResult() == -1)
		{
			// -1 signals a network error: stop polling
			Log.e("", "net error ....");
			this.activity.handler.removeCallbacks(this.activity.refreshTask);
		}
	}
}
