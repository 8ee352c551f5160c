/*
 * Counts launches through lunchTimes and checks the rate dialog. It is absent on the first two
 * launches and shown on the third, never shown again once the app is rated, and shown again on the
 * next launch after remind later.
 */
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

	/** The rate dialog showing after the last launch, or null. */
	private static Dialog shownPrompt() {
		// Only the latest dialog counts, and only while it is showing and holds a rate button, so
		// any other dialog reads as null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rate) != null
				? dialog : null;
	}

	@Test
	public void promptFromTheThirdLaunchUntilRated() {
		launch();
		assertNull(shownPrompt());
		// The first launch already leaves 2 stored and the second leaves 3, so the prompt appears
		// on the launch that finds 3.
		assertEquals(2, prefs().getInt("lunchTimes", 0));
		launch();
		assertNull(shownPrompt());
		assertEquals(3, prefs().getInt("lunchTimes", 0));

		FloatingViewActivity third = launch();
		Dialog prompt = shownPrompt();
		prompt.findViewById(R.id.rate).performClick();
		assertFalse(prompt.isShowing());
		assertTrue(prefs().getBoolean("hasRate", false));
		assertEquals("market://details?id=com.dm.ant",
				shadowOf(third).getNextStartedActivity().getData().toString());

		// After rating, a later launch shows no dialog at all, so the count of shown dialogs stays
		// the same.
		int shown = ShadowDialog.getShownDialogs().size();
		launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void remindLaterBringsThePromptBackNextLaunch() {
		prefs().edit().putInt("lunchTimes", 3).commit();
		launch();
		Dialog prompt = shownPrompt();
		prompt.findViewById(R.id.remind_later).performClick();
		assertFalse(prompt.isShowing());
		// Remind later dismisses without writing hasRate, so the launch count alone brings a fresh
		// dialog on the next launch.
		assertFalse(prefs().contains("hasRate"));

		launch();
		Dialog again = shownPrompt();
		assertNotSame(prompt, again);
		assertTrue(again.isShowing());
	}
}
