/*
 * Turns seek bar progress into the ants' alpha. The value is shown as a percentage, stored on the
 * activity, and applied to a preview image and to the overlay when one exists.
 */
package com.dm.ants;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

final class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener
{
	private final TextView textView;
	private final ImageView imageView;
	final FloatingViewActivity activity;

	AlphaSeekListener(FloatingViewActivity paramFloatingViewActivity,
					  TextView paramTextView,
					  ImageView paramImageView)
	{
		this.activity = paramFloatingViewActivity;
		this.textView = paramTextView;
		this.imageView = paramImageView;
	}

	public final void onProgressChanged(SeekBar paramSeekBar,
										int paramInt, boolean paramBoolean)
	{
		// Alpha is progress plus 51, so progress 0 gives alpha 51 and "x20%" (100*51/255), and
		// progress 204 gives alpha 255 and "x100%".
		this.textView.setText("x" + (100 * (51 + paramInt) / 255) + "%");
		this.activity.antsTransparent = (51 + paramInt);
		this.imageView.setAlpha(this.activity.antsTransparent);

		// The overlay receives this alpha through setAntAlpha.
		if (FloatingViewActivity.overlayView != null)
			FloatingViewActivity.overlayView.setAntAlpha(this.activity.antsTransparent);
	}

	public final void onStartTrackingTouch(SeekBar paramSeekBar)
	{
	}

	public final void onStopTrackingTouch(SeekBar paramSeekBar)
	{
	}
}
