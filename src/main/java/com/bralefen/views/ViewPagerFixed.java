/*
 * A ViewPager that catches IllegalArgumentException thrown while handling touches, prints it and
 * reports the event as not handled. With enableSlide(false), onTouchEvent and
 * onInterceptTouchEvent return false without calling the base pager, so swipes cannot change
 * pages. dispatchTouchEvent still runs, so the pages' children keep receiving their touches.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class ViewPagerFixed extends ViewPager {
  public ViewPagerFixed(Context context) {
    super(context);
  }

  public ViewPagerFixed(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Read on every touch and intercept call, so changes take effect on the next event.
   */
  private boolean isSlide = true;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    try {
      return super.dispatchTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isSlide) {
      return false;
    } else {
      try {
        return super.onTouchEvent(event);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        return false;
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (!isSlide) {
      return false;
    } else {
      try {
        return super.onInterceptTouchEvent(event);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        return false;
      }
    }
  }

  public void enableSlide(boolean isSlide) {
    this.isSlide = isSlide;
  }

  public boolean isEnableSlide() {
    return isSlide;
  }
}
