/*
 * Maps touch events to positions normalized to the rendered surface, with y running upward, and
 * reports them as down, move and up callbacks. The object is bound to the thread that calls init;
 * every setter and onTouchEvent on another thread returns -1. setViewLayout, setViewport and
 * setSurfaceSize each store their sizes and call setOffset. setOffset computes the pixel offset of
 * the surface only once all three sizes are positive, and until then onTouchEvent returns 1.
 * onTouchEvent runs a small state machine keyed on mPrePointerCount (0, 1 or 2), so the callback
 * always sees down before move and up before a new down.
 */
package com.utils.base;

import android.view.MotionEvent;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseRender;

public class BaseTouch2 {
    private static final String TAG = "BaseTouch2";

    public interface TouchCallback {
        public void onTouchDown(float posX01, float posY01);
        public void onTouchMove(float posX01, float posY01, float scaleFactor);
        public void onTouchUp();
    }

    private BaseRender.DisplayMode mDisplayMode = BaseRender.DisplayMode.FULL;

    private int mViewX;
    private int mViewY;
    private int mViewWidth;
    private int mViewHeight;

    private int mViewportX;
    private int mViewportY;
    private int mViewportWidth;
    private int mViewportHeight;

    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private int mOffsetX;
    private int mOffsetY;

    /**
     * Set only by setOffset once all three sizes are known. onTouchEvent refuses events until
     * then.
     */
    private boolean mSetOffset;

    /**
     * Pointer count of the active gesture: 0 means none, 1 means a drag, 2 means a pinch.
     * onePointerDown and twoPointersDown set it, and touchUp clears it.
     */
    private int mPrePointerCount = 0;
    /**
     * Finger distance at the start of a pinch. twoPointersDown is entered only when the distance
     * is above zero, so the scale divisor is never zero.
     */
    private float mDistanceOfTwoPointers;

    /**
     * Thread that called init. A null value means the object is not initialized, so init on a
     * fresh or released object succeeds.
     */
    private Thread mWorkThread;

    private TouchCallback mCallback;

    /**
     * Fails with -1 if already initialized or if the callback is null, and otherwise ties the
     * object to the calling thread.
     */
    public int init(TouchCallback callback) {
        if (mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }
        if (callback == null) {
            LogDebug.e(TAG, "init() error! (callback == null)");
            return -1;
        }
        mWorkThread = Thread.currentThread();
        mCallback = callback;
        return 0;
    }

    /**
     * Does nothing unless called on the init thread. It clears the sizes, offsets and gesture
     * state, but keeps mDisplayMode, so a later init starts with the last mode.
     */
    public void release() {
        if (Thread.currentThread() == mWorkThread) {
            mWorkThread = null;
            mCallback = null;

            mViewX = 0;
            mViewY = 0;
            mViewWidth = 0;
            mViewHeight = 0;

            mViewportX = 0;
            mViewportY = 0;
            mViewportWidth = 0;
            mViewportHeight = 0;

            mSurfaceWidth = 0;
            mSurfaceHeight = 0;

            mOffsetX = 0;
            mOffsetY = 0;
            mSetOffset = false;
            mPrePointerCount = 0;
        }
    }

    /**
     * Rejects non-positive sizes without changing anything. An accepted layout recomputes the
     * offset only if viewport and surface sizes are already set.
     */
    public int setViewLayout(int x, int y, int width, int height) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "setViewLayout() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (width > 0 && height > 0) {
            mViewX = x;
            mViewY = y;
            mViewWidth = width;
            mViewHeight = height;
            setOffset();
            return 0;
        } else {
            LogDebug.e(TAG, "setViewLayout() error! (width <= 0 || height <= 0)");
            return -1;
        }
    }

    /**
     * Besides mode values other than the three listed, a null mode is also rejected, since it
     * differs from each of them.
     */
    public int setViewport(BaseRender.DisplayMode mode, int x, int y, int width, int height) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "setViewport() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (mode != BaseRender.DisplayMode.CLIP
                && mode != BaseRender.DisplayMode.FIT
                && mode != BaseRender.DisplayMode.FULL) {
            LogDebug.e(TAG, "setViewport() error! (mode != BaseRender.DisplayMode.CLIP || mode != BaseRender.DisplayMode.FIT || mode != BaseRender.DisplayMode.FULL)");
            return -1;
        }
        if (width > 0 && height > 0) {
            mDisplayMode = mode;
            mViewportX = x;
            mViewportY = y;
            mViewportWidth = width;
            mViewportHeight = height;
            setOffset();
            return 0;
        } else {
            LogDebug.e(TAG, "setViewLayout() error! (width <= 0 || height <= 0)");
            return -1;
        }
    }

    /**
     * Takes the surface size before scaling. setOffset overwrites these fields with the scaled
     * size for CLIP and FIT.
     */
    public int setSurfaceSize(int width, int height) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "setSurfaceSize() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (width > 0 && height > 0) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            setOffset();
            return 0;
        } else {
            LogDebug.e(TAG, "setViewLayout() error! (width <= 0 || height <= 0)");
            return -1;
        }
    }

    /**
     * Returns -1 for the wrong thread, 1 before the offset is ready, and 0 when the event was
     * handled.
     */
    public int onTouchEvent(MotionEvent motionEvent) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "onTouchEvent() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (!mSetOffset) {
            LogDebug.e(TAG, "onTouchEvent() error! (!mSetOffset)");
            return 1;
        }

        int action = motionEvent.getAction();
        int pointerCount = motionEvent.getPointerCount();

        // UP ends a gesture only if one is active, so an UP with no tracked gesture sends nothing.
        if (action == MotionEvent.ACTION_UP) {
            if (mPrePointerCount == 1 || mPrePointerCount == 2) {
                touchUp();
            }
        } else if (pointerCount == 1) {//一个触点
            // A new single touch starts a drag. For one pointer, any action other than MOVE (for
            // example a cancel) while dragging ends the drag, and the next one-pointer event
            // starts a new one.
            if (mPrePointerCount == 0) {
                onePointerDown(motionEvent);
            } else if (mPrePointerCount == 1) {
                if (action == MotionEvent.ACTION_MOVE) {
                    onePointerMove(motionEvent);
                } else {//如果不是MOVE，则可认为是POINTER_DOWN
                    touchUp();
                }
            } else if (mPrePointerCount == 2) {
                // Lifting one finger of a pinch sends up and then a fresh down at the remaining
                // finger, so the listener never mixes pinch and drag moves.
                touchUp();
                onePointerDown(motionEvent);
            }
        } else if (pointerCount == 2) {//两个触点
            if (mPrePointerCount == 0) {
                // If the fingers coincide, no pinch starts and the state stays 0, so a later
                // two-pointer event retries the start.
                if (distance(motionEvent) > 0) {
                    twoPointersDown(motionEvent);
                }
            } else if (mPrePointerCount == 1) {
                // Adding a second finger to a drag ends the drag before the pinch begins.
                touchUp();
                if (distance(motionEvent) > 0) {
                    twoPointersDown(motionEvent);
                }
            } else if (mPrePointerCount == 2) {
                if (action == MotionEvent.ACTION_MOVE) {
                    twoPointersMove(motionEvent);
                } else {//如果不是MOVE，则可认为是POINTER_DOWN
                    touchUp();
                }
            }
        } else if (mPrePointerCount == 1 || mPrePointerCount == 2) {
            // Three or more pointers end any active gesture and start nothing.
            touchUp();
        }

        return 0;
    }

    /**
     * Does nothing until view, viewport and surface all have positive sizes, so the order of the
     * three setters does not matter.
     */
    private void setOffset() {
        if (mViewWidth <= 0 || mViewHeight <= 0) {
            return;
        }
        if (mViewportWidth <= 0 || mViewportHeight <= 0) {
            return;
        }
        if (mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
            return;
        }
        int out_offset_x = 0;
        // Treats mViewportY as measured from the bottom of the view and converts it to the
        // top-down distance of the viewport's top edge. Example: view height 2000, viewport y 100
        // and height 1000 give 900.
        int out_offset_y = mViewHeight - mViewportY - mViewportHeight;

        int offset_x = 0;
        int offset_y = 0;
        // FULL stretches the surface over the viewport, so it keeps the surface size and has no
        // extra offset. The scaled sizes written below replace mSurfaceWidth and mSurfaceHeight,
        // and later calls start from those values.
        switch (mDisplayMode) {
            case FULL:
                break;
            case CLIP:
                // Cross-multiplication compares aspect ratios without division. A 1920x1080
                // surface in a 1080x1080 viewport is wider, so it is scaled to 1920x1080 and
                // offset_x is -420.
                if (mSurfaceWidth * mViewportHeight > mSurfaceHeight * mViewportWidth) {
                    mSurfaceWidth = mSurfaceWidth * mViewportHeight / mSurfaceHeight;
                    mSurfaceHeight = mViewportHeight;
                    offset_x = (mViewportWidth - mSurfaceWidth) / 2;
                } else {
                    mSurfaceHeight = mSurfaceHeight * mViewportWidth / mSurfaceWidth;
                    mSurfaceWidth = mViewportWidth;
                    offset_y = (mViewportHeight - mSurfaceHeight) / 2;
                }
                break;
            case FIT:
                // FIT does the opposite of CLIP and shrinks the surface to fit inside the
                // viewport. Example: a 1920x1080 surface in a 1080x1080 viewport becomes 1080x607,
                // and offset_y is (1080-607)/2 = 236.
                if (mSurfaceWidth * mViewportHeight > mSurfaceHeight * mViewportWidth) {
                    mSurfaceHeight = mSurfaceHeight * mViewportWidth / mSurfaceWidth;
                    mSurfaceWidth = mViewportWidth;
                    offset_y = (mViewportHeight - mSurfaceHeight) / 2;
                } else {
                    mSurfaceWidth = mSurfaceWidth * mViewportHeight / mSurfaceHeight;
                    mSurfaceHeight = mViewportHeight;
                    offset_x = (mViewportWidth - mSurfaceWidth) / 2;
                }
                break;
        }
        // The final offset adds the view position, the viewport position and the centering offset
        // from the display mode, so a raw event x minus mOffsetX is a pixel inside the drawn
        // surface.
        mOffsetX = offset_x + out_offset_x + mViewX + mViewportX;
        mOffsetY = offset_y + out_offset_y + mViewY;
        mSetOffset = true;
    }

    private void onePointerDown(MotionEvent motionEvent) {
        float posX = motionEvent.getX(0) - mOffsetX;
        float posY = motionEvent.getY(0) - mOffsetY;
        // Example: a surface 1080 high at offset 0 and a touch at y 270 give 1 - 0.25 = 0.75,
        // because y is flipped to count from the bottom.
        mCallback.onTouchDown(posX / mSurfaceWidth, 1f - posY / mSurfaceHeight);
        mPrePointerCount = 1;
    }

    private void onePointerMove(MotionEvent motionEvent) {
        float posX = motionEvent.getX(0) - mOffsetX;
        float posY = motionEvent.getY(0) - mOffsetY;
        mCallback.onTouchMove(posX / mSurfaceWidth, 1f - posY / mSurfaceHeight, 1f);
    }

    private void twoPointersDown(MotionEvent motionEvent) {
        float posX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2f - mOffsetX;
        float posY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2f - mOffsetY;
        mCallback.onTouchDown(posX / mSurfaceWidth, 1f - posY / mSurfaceHeight);
        mPrePointerCount = 2;
        mDistanceOfTwoPointers = distance(motionEvent);
    }

    private void twoPointersMove(MotionEvent motionEvent) {
        float posX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2f - mOffsetX;
        float posY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2f - mOffsetY;
        float distance = distance(motionEvent);
        // The midpoint of the two fingers is the position. The scale is the current distance over
        // the start distance, so moving fingers from 200 to 300 pixels apart reports 1.5.
        mCallback.onTouchMove(posX / mSurfaceWidth, 1f - posY / mSurfaceHeight, distance / mDistanceOfTwoPointers);
    }

    /**
     * Also serves to end a gesture before a new one starts, because it resets the state to 0.
     */
    private void touchUp() {
        mCallback.onTouchUp();
        mPrePointerCount = 0;
    }

    private static float distance(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
