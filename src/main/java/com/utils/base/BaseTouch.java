/*
 * Turns raw Android touch events into a one-finger drag or a two-finger pinch and reports each
 * through a touchCb listener. init must run first, because it supplies the view offset that is
 * subtracted from every pointer position and the view size used to normalize drag offsets and the
 * pinch midpoint. process() logs each action, then sends only ACTION_MOVE with one or two pointers
 * on to priProcessSingle or priProcessDouble. ACTION_UP ends whichever gesture is active. The two
 * gestures share the rule that starting one ends the other, so at most one is active at a time.
 */
package com.utils.base;

import android.view.MotionEvent;

import com.nativecore.utils.LogDebug;

public class BaseTouch {
    private static final String TAG = "BaseTouch";

    private int     m_viewOffx   = 0;
    private int     m_viewOffy   = 0;
    private int     m_viewWidth  = 0;
    private int     m_viewHeight = 0;

    /**
     * May stay null; every callback site checks it, so gestures are still tracked without a
     * listener.
     */
    private touchCb m_listen     = null;

    /**
     * One-finger state: the start point in view-relative pixels and the last offset sent, as a
     * fraction of the view size.
     */
    private boolean m_bBeginSingle = false;
    private float   m_rec_single_x = 0.0f;
    private float   m_rec_single_y = 0.0f;
    private float   m_cur_dx       = 0.0f;
    private float   m_cur_dy       = 0.0f;

    /**
     * Two-finger state: the start points, the midpoint of the start points as a fraction of the
     * view size (fixed for the whole pinch), and the start and latest finger distances whose ratio
     * is the scale.
     */
    private boolean m_bBeginDouble  = false;
    private float   m_recDownX1     = 0.0f;
    private float   m_recDownX2     = 0.0f;
    private float   m_recDownY1     = 0.0f;
    private float   m_recDownY2     = 0.0f;
    private float   m_recMidX       = 0.0f;
    private float   m_recMidY       = 0.0f;
    private float   m_recDist       = 0.0f;
    private float   m_curDist       = 0.0f;

    public static interface touchCb{
        public void onSingleTouchSlide(float dx, float dy, boolean bUp);
        public void onDoubleTouchScale(float midx, float midy, float scale, boolean bUp);
    }

    /**
     * Sends the last offset once more with bUp=true and clears the flag. When no drag is active it
     * does nothing, so calling it extra times costs nothing.
     */
    private void priEndSingle(){
        if (m_bBeginSingle) {
            if (m_listen != null) {
                m_listen.onSingleTouchSlide(m_cur_dx, m_cur_dy, true);
            }
            m_bBeginSingle = false;
        }
    }

    private void priProcessSingle(MotionEvent event){
        final float cx = event.getX(0) - m_viewOffx;
        final float cy = event.getY(0) - m_viewOffy;
        // The first MOVE only records the start point and sends nothing. It also closes any active
        // pinch, so going from two fingers to one ends the pinch before the drag starts.
        if (!m_bBeginSingle) {
            m_rec_single_x = cx;
            m_rec_single_y = cy;
            m_cur_dx = 0.0f;
            m_cur_dy = 0.0f;
            m_bBeginSingle = true;
            priEndDouble();
        }
        else{
            // Example: in a 1000-pixel-wide view, a start x of 100 and a current x of 350 give dx
            // 0.25. With a zero size from init, the float division gives Infinity or NaN.
            m_cur_dx = (cx - m_rec_single_x) / m_viewWidth;
            m_cur_dy = (cy - m_rec_single_y) / m_viewHeight;
            if (m_listen != null) {
                m_listen.onSingleTouchSlide(m_cur_dx, m_cur_dy, false);
            }
        }
    }

    private void priEndDouble(){
        if (m_bBeginDouble) {
            if (m_listen != null) {
                m_listen.onDoubleTouchScale(m_recMidX, m_recMidY, m_curDist / m_recDist, true);
            }
            m_bBeginDouble = false;
        }
    }

    private void priProcessDouble(MotionEvent event){
        final float cx1 = event.getX(0) - m_viewOffx;
        final float cy1 = event.getY(0) - m_viewOffy;
        final float cx2 = event.getX(1) - m_viewOffx;
        final float cy2 = event.getY(1) - m_viewOffy;
        final float dist = priDist(cx1, cy1, cx2, cy2);
        // Coinciding fingers are ignored, which keeps m_recDist above zero for the scale division.
        if (dist <= 0) {
            return;
        }
        if (!m_bBeginDouble) {
            m_recDownX1 = cx1;
            m_recDownY1 = cy1;
            m_recDownX2 = cx2;
            m_recDownY2 = cy2;
            // Example: fingers at x 200 and 600 in a 1000-wide view give a midpoint of 0.4.
            m_recMidX = (m_recDownX1 + m_recDownX2) * 0.5f / m_viewWidth;
            m_recMidY = (m_recDownY1 + m_recDownY2) * 0.5f / m_viewHeight;
            m_recDist = dist;
            m_curDist = dist;
            m_bBeginDouble = true;
            // Closes any active drag so the listener sees it end before scale reports begin.
            priEndSingle();
        }
        else{
            m_curDist = dist;
            if (m_listen != null) {
                // Example: a start distance of 200 pixels and a current distance of 300 report
                // scale 1.5.
                m_listen.onDoubleTouchScale(m_recMidX, m_recMidY, m_curDist / m_recDist, false);
            }
        }
    }

    private float priDist(float x1, float y1, float x2, float y2){
        float x = x1 - x2;
        float y = y1 - y2;
        return (float)Math.sqrt(x * x + y * y);
    }

    public BaseTouch(){

    }
    public int init(int viewOffx, int viewOffy, int width, int height, touchCb listen){
        m_listen = listen;
        m_viewOffx = viewOffx;
        m_viewOffy = viewOffy;
        m_viewWidth = width;
        m_viewHeight = height;
        return 0;
    }

    /**
     * The switch below is logging only; gesture handling depends solely on the checks after it.
     */
    public void process(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            LogDebug.i(TAG, "onTouch number " + pointerCount
                            + " ACTION_DOWN ");
            break;
        case MotionEvent.ACTION_UP:
            LogDebug.i(TAG, "onTouch number " + pointerCount
                            + " ACTION_UP ");
            break;
        case MotionEvent.ACTION_MOVE:
            LogDebug.i(TAG, "onTouch number " + pointerCount
                            + " ACTION_MOVE ");
            break;
        case MotionEvent.ACTION_POINTER_UP:
            LogDebug.i(TAG, "onTouch number " + pointerCount
                            + " ACTION_POINTER_UP ");
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            LogDebug.i(TAG, "onTouch number " + pointerCount
                            + " ACTION_POINTER_DOWN ");
            break;
        default:
            break;
        }
        // With three or more pointers nothing is sent, and the active gesture stays open until a
        // later event ends it.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pointerCount == 1) {
                priProcessSingle(event);
            }
            else if (pointerCount == 2) {
                priProcessDouble(event);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Both enders are called because either gesture may be active, and each one does
            // nothing when it is not.
            priEndSingle();
            priEndDouble();
        }
    }
}
