/*
 * Maps seek bar progress to the ant count, shown as "x" plus the count, stored on the activity and
 * applied to the overlay when one exists.
 */
package com.dm.ants;

import android.widget.SeekBar;
import android.widget.TextView;

final class CountSeekListener implements SeekBar.OnSeekBarChangeListener {
	private final TextView textView;
	final FloatingViewActivity activity;

	CountSeekListener(FloatingViewActivity paramFloatingViewActivity,
			TextView paramTextView) {
		this.activity = paramFloatingViewActivity;
		this.textView = paramTextView;
	}

	public final void onProgressChanged(SeekBar paramSeekBar, int paramInt,
			boolean paramBoolean)
	{
		// The count is progress plus one, so progress 0 gives one ant and progress 9 gives ten.
		this.textView.setText("x" + (1 + paramInt));
		this.activity.antsNum = (paramInt + 1);
		if (FloatingViewActivity.overlayView != null)
			FloatingViewActivity.overlayView.setAntCount(this.activity.antsNum);
	}

	public final void onStartTrackingTouch(SeekBar paramSeekBar)
	{
	}

	public final void onStopTrackingTouch(SeekBar paramSeekBar)
	{
	}
}
