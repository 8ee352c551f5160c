/*
 * Records "hasRate" as true, dismisses the dialog, then opens the market page for this app's own
 * package name.
 */
package com.dm.ants;

import android.app.Dialog;
import android.view.View;

final class RateClickListener implements View.OnClickListener {
	private final Dialog dialog;
	final FloatingViewActivity activity;

	RateClickListener(FloatingViewActivity paramFloatingViewActivity,
					  Dialog paramDialog) {
		this.activity = paramFloatingViewActivity;
		this.dialog = paramDialog;
	}

	public final void onClick(View paramView)
	{
		this.activity.soundManager.play("click");
		// commit writes the flag synchronously before the market opens.
		this.activity.prefsEditor.putBoolean("hasRate", true).commit();
		this.dialog.dismiss();
		MarketLauncher.openMarket(this.activity,
				this.activity.getPackageName());
	}
}
