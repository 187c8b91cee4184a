/*
 * RelativeLayout that takes over two-finger gestures and reports pinch zoom, leaving other touches
 * to default handling. onInterceptTouchEvent claims any event that carries exactly two pointers,
 * so children lose the gesture and onTouchEvent passes it to handleTwoPointerTouch. That method
 * records the pinch distance when the second pointer goes down and sends ZoomListener a ratio on
 * each move. Slip helpers turn a drag's distance and VelocityTracker speed into SlipListener
 * callbacks, and enableSlip, disableSlip and setIsLandscape maintain the canSlip flag.
 */
package com.bralefen.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

/**
 * 支持双指缩放手势的RelativeLayout
 */
public class LiveContainerLayout extends RelativeLayout {
	public static final String TAG = "LiveSlipLayout";
	private int interactionMode = 1;
    private static final int SLIP_MODE_ONE_POINT = 1;
    private static final int SLIP_MODE_TWO_POINT = 2;

    private boolean canSlip = true;
	private boolean isLandscape = false;
	private static final int SLIP_STATE_ENABLED = 1;
	private static final int SLIP_STATE_DISABLED = 0;

	// 屏幕滑屏事件监听
	private SlipListener slipListener;

	// 禁用状态滑屏手势计算
	private float touchDownX;
	private float touchDownY;
	// touch滑动容错系数
	private int touchSlop;
	/**
	 * Velocity is computed in pixels per second, and the same 1000 is the speed beyond which
	 * handleSlipEvent counts a fling.
	 */
	private static final int VELOCITY_UNITS = 1000;
	private int maxFlingVelocity;

	// 启用手势状态以后的动态轨迹手势运算变量
	private VelocityTracker velocityTracker;

	// 滑屏手势开关
	private int slipState;

    private static final int TOUCH_MODE_NONE = 0;
    private static final int TOUCH_MODE_ONE_POINT = 1;
    private static final int TOUCH_MODE_TWO_POINT = 2;

    private float lastTouchX;
    private float lastTouchY;
    private int startY;
    private int endY;
    private boolean isSlipping;

    /**
     * Pinch distance from the previous event, used as the divisor for the next zoom ratio.
     */
    private double zoomDistance;

    private ZoomListener zoomListener;

    /**
     * Only TOUCH_MODE_TWO_POINT makes handleTwoPointerTouch consume events and report zoom.
     */
    private int touchMode;

    public LiveContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int n = e.getPointerCount();
		LivingLog.e(TAG, "onInterceptTouchEvent:pointerCount:"+n);
		// Exactly two pointers are always intercepted; one pointer, or three or more, go to the
		// default RelativeLayout logic.
		switch(n) {
			case SLIP_MODE_ONE_POINT:
                return super.onInterceptTouchEvent(e);
			case SLIP_MODE_TWO_POINT:
				return shouldInterceptTwoPointer();
			default:
				return super.onInterceptTouchEvent(e);
		}
	}

    public void setStartY(int y) {
        startY = y;
    }

    public void setEndY(int y) {
        endY = y;
    }

	private boolean handleOnePointerInterceptTouch(MotionEvent e) {
	    LivingLog.e(TAG, "handleOnePtInterceptTouch:mCanSlip:"+canSlip);
		return true;
	}

    private boolean handleOnePointerTouch(MotionEvent e) {
        LivingLog.e(TAG, "handleOnePtTouch:mCanSlip:"+canSlip);
		return true;
	}

    /**
     * Any action other than pointer-down, move or down, such as a pointer lifting, resets
     * touchMode to none, so later moves report no zoom and the method returns false.
     */
    private boolean handleTwoPointerTouch(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the step to exactly two pointers starts a pinch, since getPinchDistance
                // reads pointers 0 and 1.
                if (ev.getPointerCount() == 2) {
                    touchMode = TOUCH_MODE_TWO_POINT;
                    zoomDistance = getPinchDistance(ev);
                    LivingLog.e(TAG, "zoom:ACTION_POINTER_DOWN:distance" + zoomDistance);
                    interactionMode = SLIP_MODE_TWO_POINT;
                    LivingLog.e(TAG, "handleTwoPtTouch:ACTION_POINTER_DOWN:TOUCH_MODE_TWOPT");
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MODE_TWO_POINT) {
                    double distance = getPinchDistance(ev);
                    // The ratio is taken against the previous event, not the gesture start: 200 to
                    // 220 pixels gives 1.1, and a further move to 242 gives 1.1 again, so the
                    // listener must accumulate. A zero starting distance makes the double division
                    // yield Infinity or NaN.
                    double scale = distance / zoomDistance;
                    LivingLog.e(TAG, "zoom:ACTION_MOVE:distance" + distance);
                    if (zoomListener != null) {
                        zoomListener.onZoom(scale);
                    }
                    zoomDistance = distance;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                touchMode = TOUCH_MODE_ONE_POINT;
                interactionMode = SLIP_MODE_TWO_POINT;
                LivingLog.e(TAG, "handleTwoPtTouch:ACTION_DOWN:TOUCH_MODE_TWOPT");
                break;

            default:
                touchMode = TOUCH_MODE_NONE;
                break;
        }
        if (touchMode == TOUCH_MODE_TWO_POINT) {
            return true;
        }
        return false;
    }

    private double getPinchDistance(MotionEvent ev) {
        double dx = (ev.getX(0) - ev.getX(1));
        double dy = (ev.getY(0) - ev.getY(1));
        return Math.sqrt(dx * dx + dy * dy);
    }

	/**
	 * Returns 1 only for an ACTION_MOVE whose horizontal travel exceeds touchSlop and is at least
	 * the vertical travel; absolute values make left and right alike, so slop 8, dx -20, dy 5
	 * gives 1.
	 */
	private int getSlipDirection(MotionEvent event, int touchSlop,float touchDownX,float touchDownY) {
		if (event == null || event.getAction() != MotionEvent.ACTION_MOVE) {
			return 0;
		}

		int currMoveX = (int) Math.abs(event.getX() - touchDownX);
		int currMoveY = (int) Math.abs(event.getY() - touchDownY);

		boolean toLeft = currMoveX > touchSlop;
		if (currMoveX < currMoveY) return 0;
		if (toLeft) return 1;
		return 0;

	}

	/**
	 * Two-pointer events go to handleTwoPointerTouch, and its return value decides whether this
	 * view keeps receiving the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		final int n = e.getPointerCount();
        LivingLog.e(TAG, "onTouchEvent:pointerCount:"+n);
		switch (n) {
			case SLIP_MODE_ONE_POINT:
                return super.onTouchEvent(e);
			case SLIP_MODE_TWO_POINT:
                return handleTwoPointerTouch(e);
			default:
				return super.onTouchEvent(e);
		}
	}

	/**
	 * 手势滑动处理
	 */
	private void handleSlipEvent(VelocityTracker velocityTracker,int maxFlingVelocity,float xDistance,float yDistance) {
		LivingLog.e(TAG, "handleSlipEvent:xDistance:"+xDistance+"yDistance:"+yDistance);
		// Nothing is reported unless slipState is SLIP_STATE_ENABLED; the axis with the larger
		// distance decides which pair of callbacks can fire.
		if (slipState != SLIP_STATE_ENABLED) {
			return;
		}

		velocityTracker.computeCurrentVelocity(VELOCITY_UNITS, maxFlingVelocity);
		if (Math.abs(xDistance) >= Math.abs(yDistance)) {
			int screenPixelXDistance = DisplayUtils.getScreenWidth();
			// A horizontal slip needs either more than 1000 px/s or a drag of a third of the
			// screen width; on a 1080-pixel screen, a 360-pixel drag to the right calls
			// onSlipRight at any speed.
			int slipTrigerXDistance = screenPixelXDistance / 3;
            LivingLog.e(TAG, "handleSlipEvent:slipTrigerXDistance:"+slipTrigerXDistance);
			int currXvelocity = (int) velocityTracker.getXVelocity();
			if (currXvelocity > VELOCITY_UNITS
					|| xDistance >= slipTrigerXDistance) {
				if (slipListener != null) {
					slipListener.onSlipRight();
				}
			} else if (currXvelocity < -VELOCITY_UNITS
					|| xDistance <= -slipTrigerXDistance) {
				if (slipListener != null) {
					slipListener.onSlipLeft();
				}
			}
		} else {
			int screenPixelYDistance = DisplayUtils.getScreenWidth();
			int slipTrigerYDistance = screenPixelYDistance / 3;
			LivingLog.e(TAG, "handleSlipEvent:slipTrigerYDistance:"+slipTrigerYDistance);
			int currYvelocity = (int) velocityTracker.getYVelocity();
			if (currYvelocity > VELOCITY_UNITS
					|| yDistance >= slipTrigerYDistance) {
				if (slipListener != null) {
					slipListener.onSlipDown();
				}
			} else if (currYvelocity < -VELOCITY_UNITS
					|| yDistance <= -slipTrigerYDistance) {
				if (slipListener != null) {
					slipListener.onSlipUp();
				}
			}
		}

		// The tracker is recycled after each decision, so obtainVelocityTracker hands out a fresh
		// one for the next gesture.
		recycleVelocityTracker();
	}

	/**
	 * 创建滑动轨迹监听
	 */
	private VelocityTracker obtainVelocityTracker() {
		// The second null check inside the class-wide lock stops two callers that both passed the
		// first check from each obtaining a tracker.
		if (velocityTracker == null) {
			synchronized (LiveContainerLayout.class) {
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
			}
		}
		return velocityTracker;
	}

	/**
	 * 释放滑动轨迹监听
	 */
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	public interface SlipListener {
		void onSlipRight();

		void onSlipLeft();

		void onSlipUp();

		void onSlipDown();
	}

	public interface ZoomListener {
	    /**
	     * Receives the step ratio from handleTwoPointerTouch, not a distance in pixels.
	     */
	    void onZoom(double distance);
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

	public void setIsLandscape(boolean isLarge) {
		isLandscape = isLarge;
	}

	public void enableSlip() {
        // While landscape, enableSlip leaves canSlip unchanged, so a disabled slip stays disabled.
        if(isLandscape) {
            return;
        }
		canSlip = true;
	}

	public void disableSlip() {
		canSlip = false;
	}

	public void setSlipListener(SlipListener slipListener) {
		this.slipListener = slipListener;
	}

	private boolean shouldInterceptTwoPointer() {
        return true;
    }

}
