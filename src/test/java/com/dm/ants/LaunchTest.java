/*
 * Checks that a launch shows what the preferences hold: a stop image when viewState is 1, plus the
 * stored count, action, speed and alpha. With nothing stored, the activity falls back to its
 * defaults.
 */
package com.dm.ants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dm.ant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launch restores the saved settings and the Start/Stop image; buttons click. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

	@Test
	public void launchRestoresSavedSettingsAndButtonsClick() {
		prefs().edit().putInt("antsNum", 7).putInt("antsAction", 1).putInt("antsSpeed", 4)
				.putInt("antsTransparent", 102).putInt("viewState", 1).commit();
		FloatingViewActivity activity = launch();

		// viewState 1 is what a running overlay leaves behind, so the start button shows the stop
		// image until it is clicked.
		assertEquals(R.drawable.btn_stop, imageOf(activity.findViewById(R.id.start)));
		assertEquals(1, activity.getAntsAction());
		assertEquals(4, activity.getAntsSpeed());
		// The click plays the click sound and flips the image back to start.
		activity.findViewById(R.id.start).performClick();
		assertTrue(clickSoundPlayed(activity));
		assertEquals(R.drawable.btn_start, imageOf(activity.findViewById(R.id.start)));

		activity.findViewById(R.id.settings).performClick();
		assertEquals("x7", ((TextView) activity.settingsDialog.findViewById(R.id.antNum)).getText());
		// The saved alpha of 102 is shown as 102/255 of full, so the label reads x40%.
		assertEquals("x40%",
				((TextView) activity.settingsDialog.findViewById(R.id.antTransparet)).getText());
	}

	@Test
	public void firstLaunchUsesDefaults() {
		FloatingViewActivity activity = launch();
		assertEquals(R.drawable.btn_start, imageOf(activity.findViewById(R.id.start)));
		// With empty preferences the defaults are 15 ants, action 3, speed 2 and alpha 255.
		assertEquals(15, activity.getAntsNum());
		assertEquals(3, activity.getAntsAction());
		assertEquals(2, activity.getAntsSpeed());
		assertEquals(255, activity.getAntsTransparent());
	}
}
