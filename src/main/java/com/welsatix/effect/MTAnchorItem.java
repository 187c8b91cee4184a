/*
 * Pairs a time value with a PointF anchor; the primitive constructor boxes the time, while the
 * no-argument constructor leaves both fields null until they are assigned.
 */
package com.welsatix.effect;

import android.graphics.PointF;

public class MTAnchorItem {
    public Double time;
    public PointF anchor;

    public MTAnchorItem() {
    }

    public MTAnchorItem(double time, PointF anchor) {
        this.time = time;
        this.anchor = anchor;
    }

    public void setTime(Double time) {
        this.time = time;
    }

    public Double getTime() {
        return time;
    }

    public PointF getAnchor() {
        return anchor;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }
}
