/*
 * Plays the click sound and dismisses the dialog given at construction, which fires whatever
 * dismiss listener that dialog has.
 */
package com.dm.ants;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
	private final Dialog dialog;
	final FloatingViewActivity activity;

	CancelClickListener(FloatingViewActivity paramFloatingViewActivity,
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
