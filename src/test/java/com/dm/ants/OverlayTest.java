/*
 * Drives the overlay through the activity's start button and settings dialog, then inspects
 * AntSurfaceView and each Ant, mostly by reflection. Most tests call stop right after starting, so
 * the drawing thread no longer moves the ants. Positions, angles and steps then change only
 * through the calls the test makes. Native graphics mode gives real pixels, which the crawl test
 * reads from the posted frame.
 */
package com.dm.ants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dm.ant.R;
import com.dm.host.ShadowAntSurface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/** J2 start/stop, J3 crawling, J4 touches and J5 the settings dialog, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest extends AppTestBase {

	private static AntSurfaceView startOverlay(FloatingViewActivity activity) {
		activity.findViewById(R.id.start).performClick();
		idle();
		return FloatingViewActivity.overlayView;
	}

	/**
	 * Copies the list so that later shrinking or regrowing of overlay.ants leaves the snapshot as
	 * it was.
	 */
	private static List<Ant> ants(AntSurfaceView overlay) {
		return new ArrayList<Ant>(overlay.ants);
	}

	private static int intOf(Ant ant, String name) {
		return AppTestBase.<Integer>field(ant, name);
	}

	/**
	 * The event is built as ACTION_OUTSIDE at (x, y) and dispatched straight to the overlay.
	 */
	private static void touchOutside(AntSurfaceView overlay, float x, float y) {
		long now = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, x, y, 0));
	}

	private static ShadowAntSurface surface(AntSurfaceView overlay) {
		return Shadow.extract(overlay);
	}

	@Test
	public void startAddsTheOverlayAndStopRemovesIt() {
		prefs().edit().putInt("antsNum", 6).commit();
		FloatingViewActivity activity = launch();
		AntSurfaceView overlay = startOverlay(activity);

		assertTrue(overlay.isAttachedToWindow());
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
		assertEquals(6, overlay.ants.size());
		assertEquals(R.drawable.btn_stop, imageOf(activity.findViewById(R.id.start)));
		// The default passed to getInt is the opposite of the expected value, so a missing key
		// fails as well. The check after stop uses 0 with a default of 1 in the same way.
		assertEquals(1, prefs().getInt("viewState", 0));
		Thread thread = field(overlay, "thread");
		assertTrue(thread.isAlive());

		activity.findViewById(R.id.start).performClick();
		idle();
		// Stop clears the static handle, ends the thread, releases the shared bitmaps and detaches
		// the view.
		assertNull(FloatingViewActivity.overlayView);
		assertFalse(thread.isAlive());
		assertNull(AntSurfaceView.bitmaps[0][0]);
		assertFalse(overlay.isAttachedToWindow());
		assertEquals(R.drawable.btn_start, imageOf(activity.findViewById(R.id.start)));
		assertEquals(0, prefs().getInt("viewState", 1));
	}

	@Test
	public void antsCrawlFrameByFrameAndAreDrawn() throws Exception {
		AntSurfaceView overlay = startOverlay(launch());
		List<Ant> ants = ants(overlay);
		int[] startX = new int[ants.size()];
		int[] startY = new int[ants.size()];
		for (int i = 0; i < ants.size(); i++) {
			startX[i] = intOf(ants.get(i), "posX");
			startY[i] = intOf(ants.get(i), "posY");
		}
		// Polls every 50 ms, at most 100 times (about five seconds), until ten frames have been
		// posted.
		for (int i = 0; i < 100 && surface(overlay).getPostedFrames() < 10; i++)
			Thread.sleep(50);
		assertTrue(surface(overlay).getPostedFrames() >= 10);
		overlay.stop();

		Bitmap frame = surface(overlay).getPostedFrame();
		int moved = 0;
		for (int i = 0; i < ants.size(); i++) {
			Ant ant = ants.get(i);
			int x = intOf(ant, "posX");
			int y = intOf(ant, "posY");
			if (x != startX[i] || y != startY[i])
				moved++;
			assertTrue(x >= -20 && x <= overlay.getScreenWidth() + 20);
			assertTrue(y >= -20 && y <= overlay.getScreenHeight() + 20);
		}
		// More than half the ants must have moved, not all. With the default 15 ants, 15 / 2 is 7
		// in integer division, so at least 8 must move.
		assertTrue("most ants moved", moved > ants.size() / 2);
		int drawn = 0;
		for (Ant ant : ants) {
			int x = intOf(ant, "posX");
			int y = intOf(ant, "posY");
			// Only ants at least 20 pixels inside the frame are checked. getPixel(x, y) >>> 24
			// takes the alpha byte of the ARGB pixel, and it must not be zero where an ant stands.
			if (x >= 20 && y >= 20 && x < frame.getWidth() - 20 && y < frame.getHeight() - 20) {
				assertNotEquals("the ant is drawn where it stands", 0, frame.getPixel(x, y) >>> 24);
				drawn++;
			}
		}
		assertTrue(drawn > 0);
	}

	@Test
	public void touchesSteerTheAntsByTheChosenAction() {
		FloatingViewActivity activity = launch();
		AntSurfaceView overlay = startOverlay(activity);
		overlay.stop();
		activity.findViewById(R.id.settings).performClick();
		int tx = 200, ty = 300;

		// type_antAction1 gives mode 0, as settingsApplyLiveAndAreSavedOnClose checks. Each touch
		// is judged right after its click.
		activity.settingsDialog.findViewById(R.id.type_antAction1).performClick();
		touchOutside(overlay, tx, ty);
		for (Ant ant : ants(overlay))
			assertTrue("attack heads to the touch", towardTouch(ant, tx, ty) > 0);

		activity.settingsDialog.findViewById(R.id.type_antAction2).performClick();
		touchOutside(overlay, tx, ty);
		for (Ant ant : ants(overlay))
			assertTrue("avoid heads away from it", towardTouch(ant, tx, ty) < 0);

		activity.settingsDialog.findViewById(R.id.type_antAction3).performClick();
		// The stroll check compares against angles recorded before the touch, and the touch lands
		// at (10, 10), away from (200, 300).
		int[] angles = ants(overlay).stream().mapToInt(ant -> intOf(ant, "angle")).toArray();
		touchOutside(overlay, 10, 10);
		for (int i = 0; i < angles.length; i++)
			assertEquals("stroll leaves them", angles[i], intOf(ants(overlay).get(i), "angle"));

		activity.settingsDialog.findViewById(R.id.type_antAction4).performClick();
		touchOutside(overlay, tx, ty);
		for (Ant ant : ants(overlay)) {
			assertEquals("follow puts them at it", tx, intOf(ant, "posX"));
			assertEquals(ty, intOf(ant, "posY"));
		}
	}

	/**
	 * Takes the dot product of the ant's step with the vector from the ant to the touch. It is
	 * positive when the step points toward the touch and negative when it points away. Example: an
	 * ant at (100, 300) stepping (1, 0) gives 1 × 100 + 0 × 0 = 100, toward (200, 300).
	 */
	private static float towardTouch(Ant ant, int tx, int ty) {
		float stepX = AppTestBase.<Float>field(ant, "stepX");
		float stepY = AppTestBase.<Float>field(ant, "stepY");
		return stepX * (tx - intOf(ant, "posX")) + stepY * (ty - intOf(ant, "posY"));
	}

	@Test
	public void settingsApplyLiveAndAreSavedOnClose() {
		FloatingViewActivity activity = launch();
		AntSurfaceView overlay = startOverlay(activity);
		overlay.stop();
		activity.findViewById(R.id.settings).performClick();
		View dialog = activity.settingsDialog.findViewById(R.id.settings_sure).getRootView();

		((SeekBar) dialog.findViewById(R.id.antNum_seekBar)).setProgress(19);
		// The count bar is offset by one, so progress 19 shows x20. The overlay already holds 20
		// ants while the dialog is still open.
		assertEquals("x20", ((TextView) dialog.findViewById(R.id.antNum)).getText());
		assertEquals(20, overlay.ants.size());

		dialog.findViewById(R.id.type_antAction1).performClick();
		// The view ids count from 1 while modes and speed indexes count from 0. So type_antAction1
		// gives mode 0, and type_antSpeed5 gives index 4 for the overlay and for each ant.
		assertEquals(0, overlay.getMode());
		assertEquals(R.drawable.ant_action_attack, imageOf(dialog.findViewById(R.id.des_antAction)));
		assertEquals(R.drawable.ant_action_selection1, shadowOf(
				dialog.findViewById(R.id.type_antAction).getBackground()).getCreatedFromResId());

		dialog.findViewById(R.id.type_antSpeed5).performClick();
		assertEquals(4, overlay.getSpeedIndex());
		assertEquals(R.drawable.ant_speed_very_fast, imageOf(dialog.findViewById(R.id.des_antSpeed)));
		for (Ant ant : ants(overlay))
			assertEquals(4, intOf(ant, "speedIndex"));

		((SeekBar) dialog.findViewById(R.id.antTransparet_seekBar)).setProgress(102);
		// The alpha runs 51 above the bar's progress. Progress 102 gives 153, which shows as
		// 153/255 = x60%, and every ant's paint takes 153.
		assertEquals("x60%", ((TextView) dialog.findViewById(R.id.antTransparet)).getText());
		assertEquals(153, overlay.getAntAlpha());
		for (Ant ant : ants(overlay))
			assertEquals(153, AppTestBase.<Paint>field(ant, "paint").getAlpha());

		dialog.findViewById(R.id.settings_sure).performClick();
		idle();
		assertFalse(activity.settingsDialog.isShowing());
		assertEquals(20, prefs().getInt("antsNum", 0));
		assertEquals(0, prefs().getInt("antsAction", -1));
		assertEquals(4, prefs().getInt("antsSpeed", -1));
		assertEquals(153, prefs().getInt("antsTransparent", 0));

		activity.findViewById(R.id.settings).performClick();
		SeekBar count = (SeekBar) activity.settingsDialog.findViewById(R.id.antNum_seekBar);
		SeekBar alpha = (SeekBar) activity.settingsDialog.findViewById(R.id.antTransparet_seekBar);
		assertEquals(19, count.getProgress());
		// Reopening places the bars from the saved values: count 20 at progress 19, and alpha 153
		// at progress 102. Moving the alpha bar to 103 then reads 154.
		assertEquals("the bar stands where AlphaSeekListener reads 153", 102, alpha.getProgress());
		assertEquals("x60%", ((TextView) activity.settingsDialog.findViewById(R.id.antTransparet))
				.getText());
		alpha.setProgress(103);
		assertEquals(154, activity.getAntsTransparent());
	}

	@Test
	public void countBarShrinksTheAntList() {
		FloatingViewActivity activity = launch();
		AntSurfaceView overlay = startOverlay(activity);
		overlay.stop();
		List<Ant> before = ants(overlay);
		activity.findViewById(R.id.settings).performClick();
		((SeekBar) activity.settingsDialog.findViewById(R.id.antNum_seekBar)).setProgress(2);
		// Lowering the count to 3 keeps the list's first three entries, in order.
		assertEquals(before.subList(0, 3), overlay.ants);
	}

	@Test
	public void headingsTowardAndAwayFromATouch() {
		AntSurfaceView overlay = startOverlay(launch());
		overlay.stop();
		Ant ant = ants(overlay).get(0);
		// Angles run clockwise from up, with y growing downward: right is 90 and below is 180.
		// Aiming at the ant's own spot yields -1, which wraps to 359.
		ant.spawnAt(100, 100);
		ant.aimAt(200, 100);
		assertEquals("right of the ant", 90, intOf(ant, "angle"));
		ant.aimAt(100, 200);
		assertEquals("below it", 180, intOf(ant, "angle"));
		assertTrue("and steps down", AppTestBase.<Float>field(ant, "stepY") > 0);
		ant.aimAt(100, 100);
		assertEquals("at it: -1, wrapped", 359, intOf(ant, "angle"));
		ant.fleeFrom(200, 100);
		assertEquals("away from a touch on the right", 270, intOf(ant, "angle"));
		ant.fleeFrom(100, 200);
		// Fleeing from a touch below heads straight up: 360 wraps to 0, and stepY turns negative.
		assertEquals("away from one below, wrapped from 360", 0, intOf(ant, "angle"));
		assertTrue("and steps up", AppTestBase.<Float>field(ant, "stepY") < 0);
	}

	@Test
	public void antsTurnAtTheScreensEdges() {
		AntSurfaceView overlay = startOverlay(launch());
		overlay.stop();
		Ant ant = ants(overlay).get(0);
		int width = overlay.getScreenWidth();
		// The ant starts two pixels from the right edge, heading right.
		ant.spawnAt(width - 2, 100);
		ant.aimAt(width + 100, 100);
		for (int i = 0; i < 200; i++) {
			ant.update();
			int x = intOf(ant, "posX");
			assertTrue("x " + x + " stays on the screen", x >= -20 && x <= width + 20);
			int y = intOf(ant, "posY");
			assertTrue("y " + y + " stays on the screen", y >= -20
					&& y <= overlay.getScreenHeight() + 20);
		}
		// After 200 updates inside the 20-pixel margins, the heading is no longer 90, so the ant
		// turned at the edge.
		assertNotEquals(90, intOf(ant, "angle"));
	}
}
