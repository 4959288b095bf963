/*
 * Bounces the child tagged "float" by setting its margins, within a narrow horizontal band,
 * starting at vertical margin 300. Handler messages on the main looper run step() and re-post
 * themselves until stop() sets stopped. Each step's requestLayout() triggers a measure pass that
 * recomputes the band. The class does not override attach or detach, so only stop() ends the loop,
 * and reset() restarts it from the starting steps and height.
 */
package com.galmetra.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class FloatGroup1 extends FrameLayout {
	
	
  public static final class MHandler extends Handler {

    final FloatGroup1 floatGroup;
    final Context context;

    MHandler(FloatGroup1 floatGroup, Context context, Looper looper) {
      super(looper);
      this.floatGroup = floatGroup;
      this.context = context;
    }

    @Override
    public void handleMessage(Message message) {
      synchronized (floatGroup) {
        if (floatGroup.stopped) {
          return;
        }
        floatGroup.step();
        sendEmptyMessage(0);
      }
    }
  }

  private final Rect bounds = new Rect();
  private View floatView;
  private int floatX;
  /**
   * With the band example below, 300 exceeds 200, so the first step clamps to 200 and turns
   * upward.
   */
  private int floatY = 300;
  private Handler handler;
  
  private boolean running;

  private boolean stopped;
   private int stepX;

  private int stepY;

  public FloatGroup1(Context context) {
    this(context, null);
  }

  public FloatGroup1(Context context, AttributeSet attrs) {
    super(context, attrs);
    handler = new MHandler(this, context, context.getMainLooper());
    stepX = 2;
    stepY = 2;
  }

  public FloatGroup1(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs);
  }

  public void stop() {
    stopped = true;
    running = false;
  }

  public void step() {
    if (null == floatView || floatView.getVisibility() != VISIBLE) {
      return;
    }

    floatX += stepX;
    floatY += stepY;

    // Hitting an edge clamps to it and flips the sign of that step, so the child moves back the
    // other way.
    if (floatX < bounds.left) {
      floatX = bounds.left;
      stepX = (0 - stepX);
    } else if (floatX > bounds.right) {
      floatX = bounds.right;
      stepX = (0 - stepX);
    }

    if (floatY < bounds.top) {
      floatY = bounds.top;
      stepY = (0 - stepY);
    } else if (floatY > bounds.bottom) {
      floatY = bounds.bottom;
      stepY = (0 - stepY);
    }

    LayoutParams layoutParams = (LayoutParams) floatView.getLayoutParams();
    if (null != layoutParams) {
      layoutParams.leftMargin = floatX;
      layoutParams.topMargin = floatY;
      requestLayout();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    floatView = findViewWithTag("float");
    if (null != floatView) {
    	
       // Vertical travel runs from one eighth to two eighths of the free height, e.g. group 900
       // and child 100 give bottom 800, so top 100 and lower limit 200.
       int bottom = getMeasuredHeight() - floatView.getMeasuredHeight();
       int top = bottom/8;
       int midheight = bottom*2/8;
      bounds.set(0, top, getMeasuredWidth() - floatView.getMeasuredWidth(), midheight);
    }
  }

  public void start() {
    if (!running) {
      running = true;
      stopped = false;
      // A message still queued after stop() makes this skip the post and resumes the loop itself,
      // so only one chain runs.
      if (null != handler && !handler.hasMessages(0)) {
        handler.sendEmptyMessage(0);
      }
    }
  }

  // Restarts the movement with the initial steps and vertical position
  public void reset() {
	    // Does nothing while running; floatX keeps its value, so horizontal motion resumes from
	    // where it left off.
	    if (!running) {
	      running = true;
	      stopped = false;
	      stepX = 2;
	      stepY = 2;
	      floatY = 300;
	      if (null != handler && !handler.hasMessages(0)) {
	        handler.sendEmptyMessage(0);
	      }
	    }
	  }
}
