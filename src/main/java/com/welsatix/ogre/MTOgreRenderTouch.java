/*
 * Maps Android touch events into the render's coordinate space and forwards them to an
 * MTOgreRender as queued tasks. onTouchEvent takes pointer ids and raw coordinates from an
 * MTMotionInfo and converts each point with computeMapXY under the current scale mode. It then
 * branches on the masked action code and posts a handleAction or handleActionMove call through
 * runAsyncTask. The render is reached through MTWeakRef. When getRef yields null, or the instance
 * is disabled, the event is consumed without being forwarded.
 */
package com.welsatix.ogre;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.welsatix.base.MTWeakRef;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSize;
import com.utils.base.SScaleProc;

import org.cocos2dx.lib.MTMotionInfo;

@SuppressLint("NewApi")
public class MTOgreRenderTouch {

    private final static String TAG = "MTOgreRenderTouch";
    
    private boolean     m_bEnable = true;
	/**
	 * Passed unchanged as the first argument of SScaleProc.s_sceen_img_scale, which decides how
	 * the source and destination sizes are related.
	 */
	private int         m_scale_mode = 2; 	
	private MTWeakRef<MTOgreRender> mWeakRender = null;

	/**
	 * These equal Android's MotionEvent ACTION_DOWN, ACTION_UP, ACTION_MOVE, ACTION_POINTER_DOWN
	 * and ACTION_POINTER_UP values, so the masked action can be switched on directly and the same
	 * code handed to the render.
	 */
	private static final int AMOTION_EVENT_ACTION_DOWN = 0;
    private static final int AMOTION_EVENT_ACTION_UP = 1;
    private static final int AMOTION_EVENT_ACTION_MOVE = 2;
    private static final int AMOTION_EVENT_ACTION_POINTER_DOWN = 5;
    private static final int AMOTION_EVENT_ACTION_POINTER_UP = 6;

	public MTOgreRenderTouch(MTOgreRender render)
	{		
		mWeakRender = new MTWeakRef<MTOgreRender>(render);
	}
	/**
	 * While disabled, onTouchEvent returns true without posting anything, so touches are swallowed
	 * rather than passed to other handlers.
	 */
	public void setEnalbe(boolean enalbe)
    {
        m_bEnable = enalbe;
    }

    public boolean IsEnable()
    {
        return m_bEnable;
    }	   
	
    public void setScaleMode(int mode)
    {
    	m_scale_mode = mode;
    }

    /**
     * Scales the destination size, centres it on the source by half the size difference, shifts
     * the point by that offset and divides by the scale. Example: scale 0.5, destination
     * 2000x1000, source 800x600 gives 1000x500 and offsets 100 and -50, so (300,200) maps to
     * (800,300).
     */
    private PointF computeMapXY(float x, float y, MTSize sSize, int dWidth, int dHeight)
    {
    	int sWidth = sSize.mWidth;
    	int sHeight = sSize.mHeight;
    	
        // Any non-positive size on either side yields (0,0) instead of running the scale helper.
        if ( (sWidth <= 0)||(sHeight <= 0)||(dWidth <= 0)||(dHeight <= 0) )
        {
            return new PointF(0,0);
            
        }    	

        PointF scale = SScaleProc.s_sceen_img_scale(m_scale_mode, sWidth, sHeight, dWidth, dHeight);
    	
        float xnew=0, ynew=0;
		// A zero scale component would divide by zero below, so the point falls back to (0,0).
		if ( (scale.x != 0) && (scale.y != 0) )
		{        
			int nWidth = (int)(dWidth * scale.x);
	        int nHeight = (int)(dHeight * scale.y);
	        // Integer division truncates, and the offset is negative when the scaled size is
	        // smaller than the source.
	        int x_off = (nWidth-sWidth)/2;
	        int y_off = (nHeight-sHeight)/2;		
			xnew = (x+x_off) / scale.x;
			ynew = (y+y_off) / scale.y;
		}
        // The PointF returned by the scale helper is reused to carry the mapped point back.
        scale.set(xnew, ynew);
  		return scale;
    }	

    /**
     * Always returns true, including when disabled or when the render is gone.
     */
    public boolean onTouchEvent(MotionEvent event, MTMotionInfo motion_info, MTSize sSize, int dWidth, int dHeight)
    {
    	if (IsEnable()==false )
    		return true;
    	MTOgreRender render = mWeakRender.getRef();
    	if (render == null)    		
    		return true;

    	
    	// The per-pointer arrays are sized from the event, but values come from motion_info.pointerIds, .xs
    	// and .ys, so those must hold at least getPointerCount() entries.
    	int pointerNumber = event.getPointerCount();
    	// New arrays are allocated on each call because the multi-touch MOVE task captures them
    	// and runs later, after this method returns.
    	int[] ids = new int[pointerNumber];
    	float[] xs = new float[pointerNumber];
    	float[] ys = new float[pointerNumber];
    	for (int i = 0; i < pointerNumber; ++i) {
            ids[i] = motion_info.pointerIds[i];
            PointF pt = computeMapXY(motion_info.xs[i], motion_info.ys[i], sSize, dWidth, dHeight);
            xs[i] = pt.x;
            ys[i] = pt.y;    
            MTLog.i(TAG, "onTouchEvent points pointerNumber " + pointerNumber + " x:" + xs[i] + "y:" + ys[i] + " ids " + ids[i]);
        }
    	int action = event.getAction();
    	MTLog.i(TAG, "onTouchEvent entry, id:" + (action & MotionEvent.ACTION_MASK) + ", pointerNumber:" + pointerNumber);
    	// Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
    	// pointer index.
    	switch (event.getAction() & MotionEvent.ACTION_MASK) 
    	{
    	case AMOTION_EVENT_ACTION_DOWN:
    		// Primary down and up always use pointer index 0, so the id and the mapped coordinates
    		// both come from index 0.
    		final int idDown = event.getPointerId(0);
    		final float xDown = xs[0];
            final float yDown = ys[0];
    		MTLog.i(TAG, "onTouchEvent points ACTION_DOWN id " + idDown);
    		// The id and coordinates are copied into final locals so the queued task sends this
    		// event's values.
    		render.runAsyncTask(new Runnable(){
                @Override
                public void run() {
                    render.handleAction(AMOTION_EVENT_ACTION_DOWN, idDown, xDown, yDown);
                }    		    
    		});    		
            
    		break;
    	case AMOTION_EVENT_ACTION_POINTER_DOWN:
    		// Shifting the raw action right by ACTION_POINTER_INDEX_SHIFT leaves the index of the
    		// changed pointer, e.g. raw 0x0105 gives index 1.
    		int idx = (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // When motion_info.multiTouch is false, only a secondary down at index 0 is forwarded, and
            // other indexes are dropped.
            if (motion_info.multiTouch || idx == 0) {
                
                final int idPointerDown = event.getPointerId(idx);
                final float xPointerDown = xs[idx];
                final float yPointerDown = ys[idx];
                
                MTLog.i(TAG, "onTouchEvent points idPointerDown id " + idPointerDown);
                render.runAsyncTask(new Runnable(){
                    @Override
                    public void run() {
                        render.handleAction(AMOTION_EVENT_ACTION_POINTER_DOWN, idPointerDown, xPointerDown, yPointerDown);
                    }
                });
            }
    		break;
    	case AMOTION_EVENT_ACTION_UP:
    		final int idUp = event.getPointerId(0);
    		final float xUp = xs[0];
            final float yUp = ys[0];
    		MTLog.i(TAG, "onTouchEvent points ACTION_UP id " + idUp);
    		render.runAsyncTask(new Runnable(){
                @Override
                public void run() {
                    render.handleAction(AMOTION_EVENT_ACTION_UP, idUp, xUp, yUp);
                }               
    		});
    		break;
    	case AMOTION_EVENT_ACTION_POINTER_UP:
    		// Reuses the idx variable declared in the POINTER_DOWN case, since both cases share
    		// the switch's scope.
    		idx = (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            if (motion_info.multiTouch || idx == 0) {
                
                final int idPointerUp = event.getPointerId(idx);
                final float xPointerUp = xs[idx];
                final float yPointerUp = ys[idx];
                
                MTLog.i(TAG, "onTouchEvent points idPointerUp id " + idPointerUp);
                render.runAsyncTask(new Runnable(){
                    @Override
                    public void run() {
                        render.handleAction(AMOTION_EVENT_ACTION_POINTER_UP, idPointerUp, xPointerUp, yPointerUp);
                    }
                });
            }
    		break;
    	case AMOTION_EVENT_ACTION_MOVE:
    		// In multi-touch mode every pointer is sent in a single move call, using the arrays
    		// built above.
    		if (motion_info.multiTouch) {                
                render.runAsyncTask(new Runnable(){
                    @Override
                    public void run() {
                        render.handleActionMove(AMOTION_EVENT_ACTION_MOVE, ids, xs, ys);
                    }
                });
            } else {// only the pointer with id 0 is moved
                // Only the first entry whose id is 0 is sent. If no pointer has id 0, no move is
                // posted.
                for (int i = 0; i < pointerNumber; ++i) 
                {
                    if (ids[i] == 0) {                   
                        // One-element arrays keep the handleActionMove signature while sending
                        // only that pointer.
                        final int[] idsMove = new int[1];
                        final float[] xsMove = new float[1];
                        final float[] ysMove = new float[1];
                        idsMove[0] = ids[i];
                        xsMove[0] = xs[i];
                        ysMove[0] = ys[i];
                        
                        render.runAsyncTask(new Runnable(){
                            @Override
                            public void run() {
                                render.handleActionMove(AMOTION_EVENT_ACTION_MOVE, idsMove, xsMove, ysMove);
                            }
                        });
                        break;
                    }
                }
            }	
    		break;
    	}

		return true;    
    }
}
