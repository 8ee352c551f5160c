package com.dm.ants;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/***
 * 蚂蚁
 * 
 **/
public final class Ant {

	/*********************************** 定义控件、常量、变量 ********************************************/

	private final int minFrameIndex;

	private final int maxFrameIndex;

	private final int[] speedSteps;// 每一级移动速度的步长

	private final int[] frameDelays;// 每一级移动速度中相邻两帧的时间间隔

	private AntSurfaceView view;

	private int posX;// 显示位置X坐标

	private int posY;// 显示位置Y坐标

	private float halfStepX;

	private float halfStepY;

	private float sinAngle;

	private float cosAngle;

	private float stepX;

	private float stepY;

	private int startX;

	private int startY;

	private int stepSize;// 移动步长

	private int alpha;

	private int ticks;

	private int angle;// 蚂蚁移动角度

	private int ticksToTurn;

	private int dirY;// 沿Y轴方向

	private int dirX;// 沿X轴方向

	private int angleBucket;

	private int minTicks;

	private int tickRange;

	private int speedIndex;// 移动速度索引

	private int mode;

	private int frameTick;// 时间片

	private int frameIndex;// 默认帧索引

	private Paint paint;// 画

	private Random random;

	/****************************************** 相关函数 ******************************************/

	public Ant(AntSurfaceView view) {

		// initialize constants
		this.minFrameIndex = 2;
		this.maxFrameIndex = 3;

		// The arrays are parallel and indexed by speedIndex 0-4: higher indexes move further per
		// tick and advance frames sooner.
		this.speedSteps = new int[] { 3, 5, 7, 9, 11 };
		this.frameDelays = new int[] { 5, 4, 3, 2, 1 };
		this.minTicks = 25;
		this.tickRange = 25;

		// initialize parent view
		this.view = view;

		// initialize variables
		this.speedIndex = this.view.getSpeedIndex();
		this.mode = this.view.getMode();
		this.alpha = this.view.getAntAlpha();
		// The step scales with screen height, using 320 px as the base. Index 2 (7) on a 640 px
		// high screen gives 14 px per tick.
		this.stepSize = (this.speedSteps[speedIndex] * this.view
				.getScreenHeight()) / 320;
		this.random = new Random();
		this.paint = new Paint();
		this.posY = 0;
		this.posX = 0;
		this.stepY = 0;
		this.stepX = 0;
		this.ticks = 0;
		this.frameIndex = 0;
		this.frameTick = 0;
		this.angleBucket = 0;
		this.startY = 0;
		this.startX = 0;
		// The initial heading is 90-269 degrees.
		this.angle = this.random.nextInt(180) + 90;
		this.ticksToTurn = 25;
		this.dirX = 1;
		this.dirY = 1;
		paint.setAlpha(alpha);
		// force an update
		this.updateDirection();

	}// end Ant(){}

	/**
	 * Sets 25-49 ticks until the next turn, normalises the angle and restarts the straight path
	 * from the current position. Callers keep angle within -90..539, so a single wrap brings it
	 * into 0-359.
	 */
	private void updateDirection() {
		// set number of ticks before direction change
		this.ticksToTurn = this.minTicks
				+ this.random.nextInt(this.tickRange);
		this.ticks = 0;
		// set the angle
		if (this.angle >= 360) {
			// wrap angles of 360 degrees or more back into range
			this.angle -= 360;
		} else if (this.angle < 0) {
			// wrap negative angles back into range
			this.angle += 360;
		}

		// set the moving direction along each axis
		if (angle < 90) {
			// Angles run clockwise from up: 0 is up, 90 right, 180 down and 270 left, with screen
			// Y growing downward.
			this.dirX = 1;
			this.dirY = -1;
		} else if (angle > 90 && angle < 180) {
			this.dirX = 1;
			this.dirY = 1;
		} else if (angle > 180 && angle < 270) {
			this.dirX = -1;
			this.dirY = 1;
		} else if (angle > 270 && angle < 360) {
			this.dirX = -1;
			this.dirY = -1;
		} else if (angle == 0) {
			this.dirX = 0;
			this.dirY = -1;
		} else if (angle == 90) {
			this.dirX = 1;
			this.dirY = 0;
		} else if (angle == 180) {
			this.dirX = 0;
			this.dirY = 1;
		} else if (angle == 270) {
			this.dirX = -1;
			this.dirY = 0;
		}// end if(){}

		// reduce angle to 90 degree tangent
		float radAngle = (float) ((angle % 90 * Math.PI) / 180);

		// The reduced angle's sine gives the X share in these quadrants, and the roles swap in the
		// others. For example, 120 reduces to 30, so X = cos 30 = 0.87 and Y = sin 30 = 0.5, both
		// positive; 0 and 180 reduce to 0, so X = 0 and Y = 1.
		if ((angle >= 0 && angle < 90) || (angle >= 180 && angle < 270)) {
			// from 0 up to 90, or from 180 up to 270
			this.sinAngle = (float) Math.sin(radAngle);
			this.cosAngle = (float) Math.cos(radAngle);
		} else {
			// all other angles
			this.sinAngle = (float) Math.cos(radAngle);
			this.cosAngle = (float) Math.sin(radAngle);
		}// end else{}

		// set steps to move towards angle
		this.stepX = this.dirX * this.stepSize * this.sinAngle;
		this.stepY = this.dirY * this.stepSize * this.cosAngle;

		// remember the starting position
		this.startX = this.posX;
		this.startY = this.posY;

		// Each bucket spans 5 degrees, so angles 0-359 map to sprite buckets 0-71. For example,
		// 137 maps to 27.
		this.angleBucket = this.angle / 5;

	}// end updateDirection(){}

	/**
	 * Returns the heading toward the target, using the clockwise-from-up convention. For example,
	 * a target straight to the right gives 90. Returns -1 when the target is the current position.
	 */
	private int angleTo(int targetX, int targetY) {
		int angleTo = 0;
		int deltaX = targetX - this.posX;
		int deltaY = targetY - this.posY;
		if (deltaX != 0) {
			// set tan to y difference over x difference
			float tangent = (float) deltaY / (float) deltaX;
			// get the angle
			double atanRads = Math.atan(tangent);
			// convert to degrees
			double atanDegs = (atanRads * 180.0) / Math.PI;
			// add required degrees depending on direction
			angleTo = (int) atanDegs;
			if (deltaX > 0) {
				angleTo = 90 + angleTo;
			} else if (deltaX < 0) {
				angleTo = 270 + angleTo;
			}
		}// end if(deltaX != 0){}
		else {
			if (deltaY > 0) {
				// down
				angleTo = 180;
			} else if (deltaY < 0) {
				// up
				angleTo = 0;
			} else {
				// nothing
				angleTo = -1;
			}
		}// end else{}

		return angleTo;

	}// end angleTo(int targetX, int targetY){}

	public final void update() {
		this.ticks++;

		if (this.ticks >= this.ticksToTurn) {
			if (random.nextInt(2) == 1) {
				this.angle += 5;
			} else {
				this.angle -= 5;
			}
			this.updateDirection();
			this.halfStepX = this.stepX / 2;
			this.halfStepY = this.stepY / 2;
		}// end if(this.ticks >= this.ticksToTurn)
		else {
			this.halfStepX = this.stepX;
			this.halfStepY = this.stepY;
		}// end else

		// Position is the start point plus ticks × step rather than a running sum, so float steps
		// keep their fractions. Right after a turn ticks is 0, so this tick stays at the new
		// start.
		int newX = (int) (startX + (this.ticks * halfStepX));
		// A move is accepted while the position stays inside the screen widened by the sprite's
		// hotspot offset. Otherwise the ant turns by -90..+89 degrees and does not move on this
		// axis.
		if (newX + AntSurfaceView.points[this.angleBucket].x >= 0
				&& newX
						- AntSurfaceView.points[this.angleBucket].x <= this.view
						.getScreenWidth()) {
			this.posX = newX;
		} else {
			this.angle = this.angle + this.random.nextInt(180) - 90;
			this.updateDirection();
		}

		int newY = (int) (startY + (this.ticks * halfStepY));
		if (newY + AntSurfaceView.points[this.angleBucket].y >= 0
				&& newY
						- AntSurfaceView.points[this.angleBucket].y <= this.view
						.getScreenHeight()) {
			this.posY = newY;
		} else {
			this.angle = this.angle + this.random.nextInt(180) - 90;
			this.updateDirection();
		}

	}// end update() {}

	public final void setSpeedIndex(int speedIndex) {
		// Makes the next update() recompute direction, so the new stepSize takes effect on that
		// tick.
		this.ticks = this.ticksToTurn;
		this.speedIndex = speedIndex;
		this.stepSize = (this.speedSteps[this.speedIndex] * this.view
				.getScreenHeight()) / 320;
	}// end setSpeedIndex(int speedIndex){}

	public final void aimAt(int posX, int posY) {
		// A target at the current position gives -1, which updateDirection wraps to 359.
		this.angle = this.angleTo(posX, posY);
		this.updateDirection();
	}// end aimAt(int posX, int posY) {}

	public final void draw(Canvas canvas) {

		if (canvas != null) {
			// set the currently active frame
			if (frameTick < this.frameDelays[speedIndex]) {
				frameTick++;
			} else {
				frameTick = 0;
				if (frameIndex < this.maxFrameIndex) {
					frameIndex++;
				} else {
					frameIndex = 0;
				}
			}// end else{}

			// draw the bitmap from the ant bitmap array
			canvas.drawBitmap(
					AntSurfaceView.bitmaps[this.angleBucket][this.frameIndex],
					this.posX - AntSurfaceView.points[this.angleBucket].x,
					this.posY - AntSurfaceView.points[this.angleBucket].y,
					this.paint);

		}// end if(canvas != null){}

	}// end draw(Canvas canvas){}

	public final void setAlpha(int alpha) {
		this.alpha = alpha;
		this.paint.setAlpha(this.alpha);
	}// end setAlpha(int alpha){}

	public final void fleeFrom(int targetX, int targetY) {
		this.angle = this.angleTo(targetX, targetY);
		// Heads opposite the target. The value can reach 539, which updateDirection wraps.
		this.angle = this.angle + 180;
		this.updateDirection();
	}// end fleeFrom(int targetX, int targetY){}

	public final void setMode(int mode) {
		this.mode = mode;
	}// end setMode(int mode){}

	public final void spawnAt(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
		// A random turn of -90..+89 degrees from the current heading.
		this.angle = this.angle + this.random.nextInt(180) - 90;
		this.updateDirection();

	}// end spawnAt(int posX, int posY){}

}// end class
