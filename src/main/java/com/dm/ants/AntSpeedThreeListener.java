package com.dm.ants;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Selects speed 3. antsSpeed indexes both speedIcons and speedSelectionIcons, so both need an
 * entry at 3.
 */
final class AntSpeedThreeListener implements View.OnClickListener
{
	private final ImageView imageView;
	private final LinearLayout layout;
	final FloatingViewActivity activity;

	AntSpeedThreeListener(FloatingViewActivity paramFloatingViewActivity,
						 ImageView paramImageView, LinearLayout paramLinearLayout)
	{
		this.activity = paramFloatingViewActivity;
		this.imageView = paramImageView;
		this.layout   = paramLinearLayout;
	}

	public final void onClick(View paramView)
	{
		this.activity.soundManager.play("click");
		this.activity.antsSpeed = 3;
		this.imageView.setImageResource(this.activity.speedIcons[this.activity.antsSpeed]);
		this.layout.setBackgroundResource(this.activity.speedSelectionIcons[this.activity.antsSpeed]);

		// Without an overlay, only the setting and icons change. The overlay takes antsSpeed as
		// its speed index.
		if (FloatingViewActivity.overlayView != null)
			FloatingViewActivity.overlayView.setSpeedIndex(this.activity.antsSpeed);
	}
}
