/*
 * Opens the market page for exitAppId and dismisses the dialog, first showing downloadedMessage if
 * that id is already a preference key, or else storing true under it.
 */
package com.dm.ants;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

final class DownloadClickListener implements View.OnClickListener
{
	private final Dialog dialog;
	final FloatingViewActivity activity;

	DownloadClickListener(FloatingViewActivity paramFloatingViewActivity,
			Dialog paramDialog)
	{
		this.activity = paramFloatingViewActivity;
		this.dialog = paramDialog;
	}

	public final void onClick(View paramView)
	{
		this.activity.soundManager.play("click");
		// Only the key's presence is checked, so a later click for the same id always shows the
		// toast.
		if (this.activity.prefs.contains(this.activity.exitAppId))
			Toast.makeText(this.activity, this.activity.downloadedMessage, Toast.LENGTH_SHORT)
					.show();
		else
			this.activity.prefsEditor.putBoolean(this.activity.exitAppId,
					true).commit();
		MarketLauncher.openMarket(this.activity, this.activity.exitAppId);
		this.dialog.dismiss();
	}
}
