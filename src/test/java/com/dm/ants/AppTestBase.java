/*
 * Gives the Robolectric tests shared helpers: the app's "ANTS" preferences, a full-lifecycle
 * launch, reflective field reads, and checks on drawables and sounds. After each test it stops and
 * clears the static overlayView.
 */
package com.dm.ants;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;


import com.dm.ant.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the "ANTS" preferences, a launch as Android makes it, and a clean-up. */
abstract class AppTestBase {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ANTS",
				Context.MODE_PRIVATE);
	}

	/**
	 * After create, start, resume and visible, the main looper is drained so that work posted
	 * during launch has run before the test asserts.
	 */
	static FloatingViewActivity launch() {
		FloatingViewActivity activity = Robolectric.buildActivity(FloatingViewActivity.class)
				.create().start().resume().visible().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * getDeclaredField searches only the runtime class, not its superclasses. A missing field or
	 * denied access becomes an AssertionError, which fails the test.
	 */
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			@SuppressWarnings("unchecked")
			T value = (T) field.get(owner);
			return value;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static boolean clickSoundPlayed(FloatingViewActivity activity) {
		// The "click" sound is checked as the sound_hint resource played on the manager's private
		// soundPool.
		SoundPool pool = field(activity.soundManager, "soundPool");
		return shadowOf(pool).wasResourcePlayed(R.raw.sound_hint);
	}

	@After
	public void stopOverlay() {
		// overlayView is static, so clearing it keeps one test's overlay and thread out of the
		// next test.
		if (FloatingViewActivity.overlayView != null) {
			FloatingViewActivity.overlayView.stop();
			FloatingViewActivity.overlayView = null;
		}
	}
}
