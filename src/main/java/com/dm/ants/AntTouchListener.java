/*
 * Steers the ants in reaction to touches that fall outside the window, choosing the reaction by
 * the view's current mode.
 */
package com.dm.ants;

import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;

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
    boolean handled = false;
    int action = paramMotionEvent.getAction();
    int x = (int)paramMotionEvent.getX();
    int y = (int)paramMotionEvent.getY();
    // Only ACTION_OUTSIDE is handled, which Android delivers only to windows watching outside
    // touches; every other action returns false.
    switch (action)
    {
    default:
      return handled;
    case MotionEvent.ACTION_OUTSIDE:
      Iterator<Ant> i;
      switch (this.view.mode)
      {
      // Unknown modes act like mode 0 and aim every ant at the touch point.
      default:
        i = this.view.ants.iterator();
        while (i.hasNext())
        {
          Ant ant = i.next();
          ant.aimAt(x, y);
        }
        break;
      case 0:
        i = this.view.ants.iterator();
        while (i.hasNext())
        {
          Ant ant = i.next();
          ant.aimAt(x, y);
        }
        break;
      case 1:
        i = this.view.ants.iterator();
        while (i.hasNext())
        {
          Ant ant = i.next();
          ant.fleeFrom(x, y);
        }
        break;
      case 2:
        // this mode has no reaction to touches
        break;
      case 3:
        i = this.view.ants.iterator();
        while (i.hasNext())
        {
          Ant ant = i.next();
          ant.spawnAt(x, y);
        }
      }
      // True for every mode, including 2, where no ant reacts.
      handled = true;
    }
    return handled;
  }
}
