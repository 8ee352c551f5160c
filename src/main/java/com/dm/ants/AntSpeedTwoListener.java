package com.dm.ants;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Selects speed 2. antsSpeed indexes both speedIcons and speedSelectionIcons, so both need an
 * entry at 2.
 */
final class AntSpeedTwoListener implements View.OnClickListener
{
	private final ImageView imageView;
	private final LinearLayout layout;
	final FloatingViewActivity activity;

	AntSpeedTwoListener(FloatingViewActivity paramFloatingViewActivity,
					   ImageView paramImageView, LinearLayout paramLinearLayout)
	{
		this.activity = paramFloatingViewActivity;
		this.imageView = paramImageView;
		this.layout   = paramLinearLayout;
	}

	public final void onClick(View paramView)
	{
		this.activity.soundManager.play("click");
		this.activity.antsSpeed = 2;
		this.imageView.setImageResource(this.activity.speedIcons[this.activity.antsSpeed]);
		this.layout.setBackgroundResource(this.activity.speedSelectionIcons[this.activity.antsSpeed]);

		// Without an overlay, only the setting and icons change. The overlay takes antsSpeed as
		// its speed index.
		if (FloatingViewActivity.overlayView != null)
			FloatingViewActivity.overlayView.setSpeedIndex(this.activity.antsSpeed);
	}
}
