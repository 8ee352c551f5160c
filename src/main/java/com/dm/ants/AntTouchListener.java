package com.dm.ants;

import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;

/**
 * Steers every ant toward, away from or at a touch, depending on the view's current mode.
 */
final class AntTouchListener
  implements View.OnTouchListener
{
  final AntSurfaceView view;

  AntTouchListener(AntSurfaceView paramAntSurfaceView)
  {
    this.view = paramAntSurfaceView;
  }

  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    boolean bool = false;
    int i = paramMotionEvent.getAction();
    int j = (int)paramMotionEvent.getX();
    int k = (int)paramMotionEvent.getY();
    switch (i)
    {
    // Every other action returns false and leaves the event unconsumed.
    default:
      return bool;
    // MotionEvent.ACTION_OUTSIDE
    case 4:
      // Mode 0 and unknown modes aim the ants at the touch. Mode 1 makes them flee, and mode 3
      // sends each to spawnAt there.
      switch (this.view.mode)
      {
      default:
        Iterator localIterator1 = this.view.ants.iterator();
        while (localIterator1.hasNext())
        {
          Ant localAnt1 = (Ant)localIterator1.next();
          localAnt1.aimAt(j, k);
        }
        break;
      case 0:
        Iterator localIterator2 = this.view.ants.iterator();
        while (localIterator2.hasNext())
        {
          Ant localAnt2 = (Ant)localIterator2.next();
          localAnt2.aimAt(j, k);
        }
        break;
      case 1:
        Iterator localIterator3 = this.view.ants.iterator();
        while (localIterator3.hasNext())
        {
          Ant localAnt3 = (Ant)localIterator3.next();
          localAnt3.fleeFrom(j, k);
        }
        break;
      case 2:
        // this mode has no reaction to touches
        Iterator localIterator4 = this.view.ants.iterator();
        while (localIterator4.hasNext())
        {
          localIterator4.next();
        }
        break;
      case 3:
        Iterator localIterator5 = this.view.ants.iterator();
        while (localIterator5.hasNext())
        {
          Ant localAnt4 = (Ant)localIterator5.next();
          localAnt4.spawnAt(j, k);
        }
      }
      bool = true;
    }
    return bool;
  }
}
