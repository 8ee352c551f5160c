package com.dm.ants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.dm.ant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J6: the rate prompt from the third launch until the app is rated. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest extends AppTestBase {

	private static Dialog promptOf(FloatingViewActivity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rate) != null
				? dialog : null;
	}

	@Test
	public void promptFromTheThirdLaunchUntilRated() {
		assertNull(promptOf(launch()));
		assertEquals(2, prefs().getInt("lunchTimes", 0));
		assertNull(promptOf(launch()));
		assertEquals(3, prefs().getInt("lunchTimes", 0));

		FloatingViewActivity third = launch();
		Dialog prompt = promptOf(third);
		prompt.findViewById(R.id.rate).performClick();
		assertFalse(prompt.isShowing());
		assertTrue(prefs().getBoolean("hasRate", false));
		assertEquals("market://details?id=com.dm.ant",
				shadowOf(third).getNextStartedActivity().getData().toString());

		int shown = ShadowDialog.getShownDialogs().size();
		launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void remindLaterBringsThePromptBackNextLaunch() {
		prefs().edit().putInt("lunchTimes", 3).commit();
		Dialog prompt = promptOf(launch());
		prompt.findViewById(R.id.remind_later).performClick();
		assertFalse(prompt.isShowing());
		assertFalse(prefs().contains("hasRate"));

		Dialog again = promptOf(launch());
		assertNotSame(prompt, again);
		assertTrue(again.isShowing());
	}
}
