/*
 * Draws animated ants on a translucent surface kept above other content, using its own drawing
 * thread. The constructor reads count, alpha, speed index and mode from the owning activity,
 * prebuilds rotated copies of four frames in static tables and creates the ants. surfaceCreated
 * starts the thread; surfaceDestroyed or stop clears running and joins it. Setters called from UI
 * listeners change the ant list while the thread iterates it, and the copy-on-write list gives
 * each iteration its own snapshot.
 */
package com.dm.ants;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dm.ant.R;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AntSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	/**
	 * Volatile so a false written by stop or surfaceDestroyed on another thread is seen by the
	 * loop in run.
	 */
	private volatile boolean running;
	private boolean surfaceReady = false;

	int mode;
	private int antCount;
	private int antAlpha;
	private int speedIndex;

	private SurfaceHolder holder;
	private Canvas canvas;
	private Bitmap frameOne = null;
	private Bitmap frameTwo = null;
	private Bitmap frameThree = null;
	private Bitmap frameFour = null;
	CopyOnWriteArrayList<Ant> ants = null;

	private Context context;

	private FloatingViewActivity activity;

	private WindowManager windowManager = null;
	private DisplayMetrics metrics;
	private int screenWidth;
	private int screenHeight;

	private Thread thread;
	// 72 rotations (5 degrees apart) for each of the 4 animation frames
	public static Bitmap[][] bitmaps = new Bitmap[72][4];

	/**
	 * Half-width and half-height of the rotated frame 0 bitmap for each 5-degree bucket; rotation
	 * enlarges the bounding box, so the values differ by angle.
	 */
	public static Point[] points = new Point[72];

	public AntSurfaceView(Context context, WindowManager windowManager)
	{
		super(context);
		this.context = context;
		// The context must be a FloatingViewActivity, since loadAnts reads settings from it; any
		// other context throws ClassCastException here.
		this.activity = ((FloatingViewActivity)this.context);
		this.windowManager = windowManager;
		this.metrics = new DisplayMetrics();
		this.windowManager.getDefaultDisplay().getMetrics(this.metrics);
		this.screenWidth = this.metrics.widthPixels;
		this.screenHeight = this.metrics.heightPixels;
		loadAnts();
		this.holder = getHolder();
		setZOrderOnTop(true);
		// A translucent format lets the cleared background show through this top-most surface.
		this.holder.setFormat(PixelFormat.TRANSLUCENT);

		this.holder.addCallback(this);
		setLongClickable(true);
		setFocusable(true);
		setKeepScreenOn(true);
	}

	/**
	 * The tables are static, so this affects every instance, and they hold nothing drawable until
	 * loadAnts fills them again.
	 */
	public static void recycleBitmaps()
	{
		for (int i = 0; i < 72; i++)
		{
			for (int j = 0; j < 4; j++)
			{
                bitmaps[i][j].recycle();
                AntSurfaceView.bitmaps[i][j] = null;
			}
		}
	}

	private void loadAnts()
	{
		this.antCount = this.activity.getAntsNum();
		this.antAlpha = this.activity.getAntsTransparent();
		this.speedIndex = this.activity.getAntsSpeed();
		this.mode = this.activity.getAntsAction();
		this.ants = new CopyOnWriteArrayList<Ant>();

		this.frameOne = BitmapFactory.decodeResource(getResources(), R.drawable.ant_move_action1);
		this.frameTwo = BitmapFactory.decodeResource(getResources(), R.drawable.ant_move_action2);
		this.frameThree = BitmapFactory.decodeResource(getResources(), R.drawable.ant_move_action3);
		this.frameFour = BitmapFactory.decodeResource(getResources(), R.drawable.ant_move_action4);

		Bitmap[] frames = { this.frameOne, this.frameTwo, this.frameThree, this.frameFour };
		for (int frame = 0; frame < 4; frame++) {
			for (int bucket = 0; bucket < 72; bucket++)
			{
				Bitmap source = frames[frame];
				Matrix matrix = new Matrix();
				// Bucket b rotates by b*5 degrees about the image center, so bucket 18 is 90
				// degrees and bucket 71 is 355.
				matrix.postRotate(bucket * 5, source.getWidth() / 2, source.getHeight() / 2);
				Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
				bitmaps[bucket][frame] = rotated;
				// Centers come from frame 0 only, so they fit the other frames only when all four
				// source images share its size.
				if (frame == 0)
				{
					AntSurfaceView.points[bucket] = new Point();
					AntSurfaceView.points[bucket].x = (rotated.getWidth() / 2);
					AntSurfaceView.points[bucket].y = (rotated.getHeight() / 2);
				}
			}
		}
		for (int i = 0; i < this.antCount; i++)
		{
			this.ants.add(new Ant(this));
		}
	}

	public final int getScreenWidth()
	{
		return this.screenWidth;
	}

	public final void setAntCount(int numOfAnts)
	{
		// Grows by appending new ants or shrinks by removing from the end; size 5 and count 3
		// removes indexes 4 then 3, and an equal count changes nothing.
		int i = this.ants.size();
		if (i < numOfAnts)
		{
			for (int k = 0; k < numOfAnts - i; k++)
			{
				Ant newAnt = new Ant(this);
				this.ants.add(newAnt);
			}
		} else {
			for (i = this.ants.size() - 1; i > numOfAnts - 1; i--) {
				this.ants.remove(i);
			}
		}
	}

	public final int getScreenHeight()
	{
		return this.screenHeight;
	}

	/**
	 * Stores the mode and passes it to each existing ant.
	 */
	public final void setMode(int newMode)
	{
		this.mode = newMode;

		for (Iterator<Ant> i = ants.iterator(); i.hasNext(); ) {
			Ant ant = i.next();
			ant.setMode(newMode);
		}
	}

	public final int getAntAlpha()
	{
		return this.antAlpha;
	}

	public final void setSpeedIndex(int newSpeedIndex)
	{
		this.speedIndex = newSpeedIndex;

		for (Iterator<Ant> i = ants.iterator(); i.hasNext(); ) {
			Ant ant = i.next();
			ant.setSpeedIndex(newSpeedIndex);
		}
	}

	public final int getMode()
	{
		return this.mode;
	}

	public final void setAntAlpha(int newAlpha)
	{
		this.antAlpha = newAlpha;

		for (Iterator<Ant> i = ants.iterator(); i.hasNext(); ) {
			Ant ant = i.next();
			ant.setAlpha(this.antAlpha);
		}
	}

	public final int getSpeedIndex()
	{
		return this.speedIndex;
	}

	public final void stop()
	{
		// With no thread started there is nothing to join; otherwise this blocks until the loop
		// sees running is false, up to one frame plus its sleep.
		if (this.thread != null)
		{
			this.running = false;
			try {
				this.thread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public final void run()
	{
		while (this.running)
		{
			long startTime = SystemClock.currentThreadTimeMillis();
			if (this.surfaceReady)
			{
				// Re-read each frame so getScreenWidth and getScreenHeight follow rotation while
				// surfaceChanged stays empty.
				this.windowManager.getDefaultDisplay().getMetrics(this.metrics);
                this.screenWidth = this.metrics.widthPixels;
                this.screenHeight = this.metrics.heightPixels;
				try
				{
					this.canvas = this.holder.lockCanvas();
					this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

					if (this.surfaceReady)
					{
						// All ants update before any is drawn, so each frame shows one consistent
						// step.
						Iterator<Ant> i = this.ants.iterator();

						while (i.hasNext()) {
							Ant ant = i.next();
							ant.update();
						}

						i = this.ants.iterator();

						while (i.hasNext()) {
							Ant ant = i.next();
                            ant.draw(this.canvas);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Posts only a canvas that was actually locked, and clears the field so the
					// next frame starts with none.
					if (this.canvas != null)
					{
                        this.holder.unlockCanvasAndPost(this.canvas);
                        this.canvas = null;
					}
				}
			}
			// keep a frame period of about 40 ms
			long elapsed = SystemClock.currentThreadTimeMillis() - startTime;
			// Clamping keeps the sleep from going negative: a 15 ms frame sleeps 25 ms, a 55 ms
			// frame sleeps 0.
			if (elapsed > 40L)
				elapsed = 40L;
			try
			{
				Thread.sleep(40L - elapsed);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

	}

	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Touch handling is installed once a surface exists, and each creation starts a new
		// drawing thread.
		setOnTouchListener(new AntTouchListener(this));
        this.surfaceReady = true;
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
	}

	public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Waits for the drawing thread to finish so nothing locks the canvas after the surface is
		// destroyed.
		this.running = false;
		try
		{
			this.thread.join();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
