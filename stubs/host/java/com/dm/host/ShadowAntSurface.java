/*
 * Stands in for Android's compositor under Robolectric (test class path). Robolectric's SurfaceView
 * holder gives no canvas and never reports a surface, so here the holder draws into a Bitmap of the
 * screen's size, and attaching the view to a window reports surfaceCreated and surfaceChanged.
 */
package com.dm.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowAntSurface extends ShadowSurfaceView {

	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
		holder.bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
				Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, holder.getRequestedFormat(), metrics.widthPixels,
					metrics.heightPixels);
		}
	}

	/** A copy of the last frame posted to the surface, or null before the first. */
	public Bitmap getPostedFrame() {
		synchronized (holder) {
			return holder.posted == null ? null : holder.posted.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** How many frames have been posted to the surface. */
	public int getPostedFrames() {
		synchronized (holder) {
			return holder.frames;
		}
	}

	private static final class BitmapHolder extends FakeSurfaceHolder {
		Bitmap bitmap;
		Bitmap posted;
		int frames;

		@Override
		public Canvas lockCanvas() {
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			posted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			frames++;
		}
	}
}
