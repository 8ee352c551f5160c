/*
 * Plays the click sound and dismisses the dialog passed in; unlike DismissAndFinishListener it
 * leaves the activity running.
 */
package com.dm.ants;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener
{
	private final Dialog dialog;
	final FloatingViewActivity activity;

	DismissDialogListener(FloatingViewActivity paramFloatingViewActivity,
						  Dialog paramDialog)
	{
		this.activity = paramFloatingViewActivity;
		this.dialog = paramDialog;
	}

	public final void onClick(View paramView)
	{
		this.activity.soundManager.play("click");
		this.dialog.dismiss();
	}
}
