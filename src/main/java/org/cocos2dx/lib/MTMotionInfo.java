/*
 * Copies the pointer ids and coordinates of a MotionEvent into parallel arrays indexed by pointer
 * position. An optional offset is subtracted from every coordinate. A second constructor instead
 * allocates empty arrays of a given size for the caller to fill.
 */
package org.cocos2dx.lib;

import android.graphics.Point;
import android.view.MotionEvent;

public class MTMotionInfo {

    private static final String TAG = "MTMotionInfo";

    // NOTE: Pointer IDs may not be always 0,1,2.
    public int[] pointerIds;
    public float[] xs;
    public float[] ys;

    public boolean relative;
    public boolean active;
    /** Whether pointers other than the first are passed on; off unless the caller turns it on. */
    public boolean multiTouch;
    
    /**
     * Arrays start zeroed; the caller fills the matching indices of pointerIds, xs and ys.
     */
    public MTMotionInfo(final int size) {
        this.relative = false;
        this.active = true;
        
        this.pointerIds = new int[size];
        this.xs = new float[size];
        this.ys = new float[size];
    }
    
    public MTMotionInfo(final MotionEvent motionEvent, final Point offset) {
        this.relative = false;
        this.active = true;
        
        // With a null event the three arrays stay null, so readers must check before indexing.
        if(motionEvent == null) {
            return;
        }

        final int count = motionEvent.getPointerCount();
        this.pointerIds = new int[count];
        this.xs = new float[count];
        this.ys = new float[count];

        // The offset is subtracted from each pointer. For example, getX 150 with offset.x 100
        // stores 50.
        if(offset != null) {
            for(int i=0; i<count; ++i) {
                final float x = motionEvent.getX(i)-offset.x;
                final float y = motionEvent.getY(i)-offset.y;

                this.pointerIds[i] = motionEvent.getPointerId(i);
                this.xs[i] = x;
                this.ys[i] = y;
            }
        } else {
            for(int i=0; i<count; ++i) {
                final float x = motionEvent.getX(i);
                final float y = motionEvent.getY(i);

                this.pointerIds[i] = motionEvent.getPointerId(i);
                this.xs[i] = x;
                this.ys[i] = y;
            }
        }
    }
}
