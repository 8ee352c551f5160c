/*
 * Stand-in for the ad SDK's banner view (com.google.ads.AdView). It takes the place of the banner
 * in the layout and serves no ad: the calls the app makes do nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Would load an ad for the request; this stand-in loads none. */
	public void loadAd(AdRequest request) {
	}

	/** Would release the banner; this stand-in holds nothing. */
	public void destroy() {
	}
}
