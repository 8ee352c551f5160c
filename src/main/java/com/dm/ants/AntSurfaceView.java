package com.dm.ants;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dm.ant.R;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Transparent overlay surface whose own thread updates and draws every ant about every 40 ms.
 */
public final class AntSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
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
	CopyOnWriteArrayList ants = null;

	private Context context;

	private FloatingViewActivity activity;

	private WindowManager windowManager = null;
	private DisplayMetrics metrics;
	private int screenWidth;
	private int screenHeight;

	private Thread thread;
	// 72 rotations (5 degrees apart) for each of the 4 animation frames
	public static Bitmap[][] bitmaps = (Bitmap[][])Array.newInstance(Bitmap.class, new int[] { 72, 4 });

	/**
	 * Half-width and half-height of each rotated first-frame bitmap, one entry per 5-degree step.
	 */
	public static Point[] points = new Point[72];

	public AntSurfaceView(Context paramContext, WindowManager paramWindowManager)
	{
		super(paramContext);
		this.context = paramContext;
		this.activity = ((FloatingViewActivity)this.context);
		this.windowManager = paramWindowManager;
		this.metrics = new DisplayMetrics();
		this.windowManager.getDefaultDisplay().getMetrics(this.metrics);
		this.screenWidth = this.metrics.widthPixels;
		this.screenHeight = this.metrics.heightPixels;
		loadAnts();
		this.holder = getHolder();
		setZOrderOnTop(true);
		// -3 is PixelFormat.TRANSLUCENT, which lets the cleared background show through this
		// top-most surface.
		this.holder.setFormat(-3);

		this.holder.addCallback(this);
		setLongClickable(true);
		setFocusable(true);
		setKeepScreenOn(true);
	}

	/**
	 * Expects every slot to be filled. Afterwards all slots are null until loadAnts fills them
	 * again.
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

	/**
	 * Reads the four saved settings from the activity, builds the rotation table, then creates
	 * antCount ants.
	 */
	private void loadAnts()
	{
		this.antCount = this.activity.getAntsNum();
		this.antAlpha = this.activity.getAntsTransparent();
		this.speedIndex = this.activity.getAntsSpeed();
		this.mode = this.activity.getAntsAction();
		this.ants = new CopyOnWriteArrayList();

		this.frameOne = BitmapFactory.decodeResource(getResources(), R.drawable.ant_move_action1);
		this.frameTwo = BitmapFactory.decodeResource(getResources(), R.drawable.ant_move_action2);
		this.frameThree = BitmapFactory.decodeResource(getResources(), R.drawable.ant_move_action3);
		this.frameFour = BitmapFactory.decodeResource(getResources(), R.drawable.ant_move_action4);

		Bitmap[] arrayOfBitmap1 = { this.frameOne, this.frameTwo, this.frameThree, this.frameFour };
		int i1;
		Object localObject;
		for (i1 = 0; i1 < 4; i1++) {
			int i2 = 0;
			for (int i3 = 0; i3 < 72; i3++)
			{
				Bitmap localBitmap = arrayOfBitmap1[i1];
				localObject = new Matrix();
				((Matrix)localObject).postRotate(i2 * 5, localBitmap.getWidth() / 2, localBitmap.getHeight() / 2);
				Bitmap localBitmap2 = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), localBitmap.getHeight(), (Matrix)localObject, true);
				bitmaps[i3][i1] = localBitmap2;
				i2++;
				// Rotated bitmaps are enlarged to fit, so these centres come from the rotated size
				// of the first frame only.
				if (i1 == 0)
				{
					AntSurfaceView.points[i3] = new Point();
					AntSurfaceView.points[i3].x = (localBitmap2.getWidth() / 2);
					AntSurfaceView.points[i3].y = (localBitmap2.getHeight() / 2);
				}
			}
		}
		for (i1 = 0; i1 < this.antCount; i1++)
		{
			localObject = new Ant(this);
			this.ants.add(localObject);
		}
	}

	public final int getScreenWidth()
	{
		return this.screenWidth;
	}

	/**
	 * Grows by appending new ants and shrinks by removing from the end. For example, 5 ants set to
	 * 3 removes indices 4 and 3.
	 */
	public final void setAntCount(int numOfAnts)
	{
		int i = this.ants.size();
		if (i < numOfAnts)
		{
			for (int k = 0; k < numOfAnts - i; k++)
			{
				Ant newAnt = new Ant(this);
				this.ants.add(newAnt);
			}
		} else {
			for (i = -1 + this.ants.size(); i > numOfAnts - 1; i--) {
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

		for (Iterator i = ants.iterator(); i.hasNext(); ) {
			Ant ant = (Ant) i.next();
			ant.setMode(newMode);
		}
	}

	public final int getAntAlpha()
	{
		return this.antAlpha;
	}

	/**
	 * Each existing ant receives this value through setSpeedIndex.
	 */
	public final void setSpeedIndex(int paramInt)
	{
		this.speedIndex = paramInt;

		for (Iterator i = ants.iterator(); i.hasNext(); ) {
			Ant ant = (Ant) i.next();
			ant.setSpeedIndex(paramInt);
		}
	}

	public final int getMode()
	{
		return this.mode;
	}

	/**
	 * The value is applied to each existing ant as its alpha.
	 */
	public final void setAntAlpha(int newAlpha)
	{
		this.antAlpha = newAlpha;

		for (Iterator i = ants.iterator(); i.hasNext(); ) {
			Ant ant = (Ant) i.next();
			ant.setAlpha(this.antAlpha);
		}
	}

	public final int getSpeedIndex()
	{
		return this.speedIndex;
	}

	/**
	 * Clears the loop flag and waits for the render thread to exit. Does nothing before
	 * surfaceCreated has started one.
	 */
	public final void stop()
	{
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
			long l1 = SystemClock.currentThreadTimeMillis();
			if (this.surfaceReady)
			{
				// Screen size is re-read every frame so the ants follow rotation changes.
				this.windowManager.getDefaultDisplay().getMetrics(this.metrics);
                this.screenWidth = this.metrics.widthPixels;
                this.screenHeight = this.metrics.heightPixels;
				try
				{
					this.canvas = this.holder.lockCanvas();
					this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);

					if (this.surfaceReady)
					{
						// All ants move before any is drawn, so each frame shows one consistent
						// step.
						Iterator i = this.ants.iterator();

						while (i.hasNext()) {
							Ant ant = (Ant)i.next();
							ant.update();
						}

						i = this.ants.iterator();

						while (i.hasNext()) {
							Ant ant = (Ant)i.next();
                            ant.draw(this.canvas);
						}
					}
				}
				catch (Exception localException1)
				{
					localException1.printStackTrace();
				}
				finally
				{
					// Only a locked canvas is posted, and the field is cleared so the next frame
					// locks anew.
					if (this.canvas != null)
					{
                        this.holder.unlockCanvasAndPost(this.canvas);
                        this.canvas = null;
					}
				}
			}
			// keep a frame period of about 40 ms
			long l2 = SystemClock.currentThreadTimeMillis() - l1;
			// Elapsed time is this thread's running time. Capping it at 40 keeps the sleep from
			// going negative, so 15 ms of work sleeps 25.
			if (l2 > 40L)
				l2 = 40L;
			try
			{
				Thread.sleep(40L - l2);
			}
			catch (InterruptedException localInterruptedException)
			{
				localInterruptedException.printStackTrace();
			}
		}
	}

	public final void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3) {

	}

	public final void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		setOnTouchListener(new AntTouchListener(this));
        // Flags are set before the thread starts, otherwise its loop would exit at once.
        this.surfaceReady = true;
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
	}

	public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		// Waits for the render thread so no frame is drawn after the surface is gone.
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
