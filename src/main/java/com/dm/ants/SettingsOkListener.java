/*
 * Plays the click sound and dismisses the activity's settingsDialog, which must exist before this
 * button is clicked.
 */
package com.dm.ants;

import android.view.View;

final class SettingsOkListener implements View.OnClickListener {
	final FloatingViewActivity activity;

	SettingsOkListener(FloatingViewActivity paramFloatingViewActivity)
	{
		this.activity = paramFloatingViewActivity;
	}

	public final void onClick(View paramView)
	{
		this.activity.soundManager.play("click");
		this.activity.settingsDialog.dismiss();
	}
}
