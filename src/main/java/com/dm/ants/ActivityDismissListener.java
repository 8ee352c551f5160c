/*
 * Saves the activity's state through saveState each time the dialog carrying this listener is
 * dismissed, whatever closed it.
 */
package com.dm.ants;

import android.content.DialogInterface;

final class ActivityDismissListener implements DialogInterface.OnDismissListener {
	final FloatingViewActivity activity;

	ActivityDismissListener(FloatingViewActivity paramFloatingViewActivity) {
		this.activity = paramFloatingViewActivity;
	}

	public final void onDismiss(DialogInterface paramDialogInterface) {
		this.activity.saveState();
	}
}
