/*
 * Bounces the child tagged "float" around inside this frame by setting its left and top margins,
 * two pixels per step. A handler on the main looper runs step() and at once posts another empty
 * message, so the loop repeats until stop() sets stopped. Each step ends with requestLayout(), and
 * the measure pass that follows finds the child again and recomputes its bounds. Detaching drops
 * queued messages but leaves running set, so attaching again resumes the loop.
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

public final class FloatGroup extends FrameLayout {
	
	
  /**
   * Each message runs one step and queues the next with no delay, unless the group is stopped.
   */
  public static final class MHandler extends Handler {

    final FloatGroup floatGroup;
    final Context context;

    MHandler(FloatGroup floatGroup, Context context, Looper looper) {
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
  private int floatY = 500;
  private Handler handler;
  
  private boolean running;

  private boolean stopped;
   private int stepX;

  private int stepY;

  public FloatGroup(Context context) {
    this(context, null);
  }

  public FloatGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    handler = new MHandler(this, context, context.getMainLooper());
    stepX = 2;
    stepY = 2;
  }

  public FloatGroup(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs);
  }

  public void stop() {
    // A message already queued still arrives, but it returns without re-posting, which ends the
    // loop.
    stopped = true;
    running = false;
  }

  public void step() {
    if (null == floatView || floatView.getVisibility() != VISIBLE) {
      return;
    }

    floatX += stepX;
    floatY += stepY;

    // Hitting an edge clamps to it and reverses direction, e.g. right 100, floatX 99, stepX 2
    // gives 101, so floatX becomes 100 and stepX -2.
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
      // The group size less the child size keeps the whole child inside the frame at any margin
      // within these bounds.
      bounds.set(0, 0, getMeasuredWidth() - floatView.getMeasuredWidth(), getMeasuredHeight()
          - floatView.getMeasuredHeight());
    }
  }

  public void start() {
    if (!running) {
      running = true;
      stopped = false;
      // After stop(), a message may still be queued; hasMessages then skips the post, and that
      // message carries the loop on, so only one chain runs.
      if (null != handler && !handler.hasMessages(0)) {
        handler.sendEmptyMessage(0);
      }
    }
  }

  // A detached group stops its loop and takes it up again when attached while still running.
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (running && !handler.hasMessages(0)) {
      handler.sendEmptyMessage(0);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    handler.removeMessages(0);
    super.onDetachedFromWindow();
  }
}
