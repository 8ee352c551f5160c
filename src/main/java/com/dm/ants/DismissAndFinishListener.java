/*
 * Plays the click sound, closes the dialog, then finishes the activity.
 */
package com.dm.ants;

import android.app.Dialog;
import android.view.View;

final class DismissAndFinishListener implements View.OnClickListener
{
	private final Dialog dialog;
	final FloatingViewActivity activity;

	DismissAndFinishListener(FloatingViewActivity paramFloatingViewActivity1,
			Dialog paramDialog)
	{
		this.activity = paramFloatingViewActivity1;
		this.dialog = paramDialog;
	}

	public final void onClick(View paramView)
	{
		this.activity.soundManager.play("click");
		// Dismissing first keeps the dialog from staying attached to the window of a finishing
		// activity.
		this.dialog.dismiss();
		this.activity.finish();
	}
}
