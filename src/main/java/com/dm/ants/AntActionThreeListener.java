/*
 * Handles the button that picks ant action 3: it plays a click, stores 3 as antsAction, swaps the
 * icon and selection background, and passes the mode to the overlay when one exists.
 */
package com.dm.ants;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class AntActionThreeListener implements View.OnClickListener
{
	private final ImageView imageView;
	private final LinearLayout layout;
	final FloatingViewActivity activity;

	AntActionThreeListener(FloatingViewActivity paramFloatingViewActivity,
						  ImageView paramImageView, LinearLayout paramLinearLayout)
	{
		this.activity = paramFloatingViewActivity;
		this.imageView = paramImageView;
		this.layout   = paramLinearLayout;
	}

	public final void onClick(View paramView)
	{
		this.activity.soundManager.play("click");
		this.activity.antsAction = 3;
		// antsAction indexes both actionIcons and actionSelectionIcons, so both need an entry at
		// 3.
		this.imageView.setImageResource(this.activity.actionIcons[this.activity.antsAction]);
		this.layout.setBackgroundResource(this.activity.actionSelectionIcons[this.activity.antsAction]);
		if (FloatingViewActivity.overlayView != null)
			FloatingViewActivity.overlayView.setMode(this.activity.antsAction);
	}
}
