/*
 * Runs a timed zoom toward a point supplied by the listener for the trigger name. Each frame moves
 * a focus point from the frame center (0.5, 0.5) to that anchor and back, with a scale going 1 to
 * 2 and back, and reports both to the listener. buildTemplateGraph reads the fields and calls
 * reset; update gates on waitTrigger, advances the inherited timing, then computes the frame's
 * anchor.
 */
package com.welsatix.effect;

import android.graphics.PointF;
import android.util.JsonReader;

import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTLog;

import java.io.IOException;

public class MTTriggerAnchorAction extends MTAction {
    private static final String TAG = "MTTriggerAnchorAction";

    public String trigger = "";

    /**
     * Null until the trigger fires, and again after reset.
     */
    private PointF mFocusAnchor = null;

    public MTTriggerAnchorAction(MTActionManager manager) {
        super(manager);
        name = "MTTriggerAnchorAction_" + MTActionManager.getNameId();
    }

    @Override
    public void update(double elapsed) {
        MTLog.i(TAG,"update entry, is ready:" + isReady + ", time:" + this.elapsed);
        // do nothing until the trigger provides an anchor
        if(waitTrigger())
            return;

        super.update(elapsed);
        if(isDone()) {
            return;
        }

        // Called for its side effect: proc inside it notifies the listener; the returned point is
        // unused.
        getEffectAnchor();
    }
    public PointF getEffectAnchor() {
        // With an empty trigger, reset makes the action ready without fetching an anchor, so this
        // returns null and nothing is notified.
        if(mFocusAnchor == null)
            return null;

        PointF center = new PointF(0.5f, 0.5f);
        // The first 70% of duration moves out and the rest moves back, each phase with its own t
        // from 0 to 1. With duration 1.0, anchor_time is 0.7; elapsed 0.35 gives t = 0.5 going
        // out, and elapsed 0.85 gives t = 0.15 / 0.3 = 0.5 coming back.
        double anchor_time = duration * 0.7;
        PointF a;
        if(elapsed <= anchor_time) {
            double t = (elapsed) / (anchor_time);
            a = MTMathUtils.interpLinearValueP(center, mFocusAnchor, (float)t);
            double s = MTMathUtils.interpLinearValue(1.0, 2.0, t);
            proc(a, s);
        } else {
            double t = (elapsed - anchor_time) / (duration - anchor_time);
            a = MTMathUtils.interpLinearValueP(mFocusAnchor, center, (float)t);
            double s = MTMathUtils.interpLinearValue(2.0, 1.0, t);
            proc(a, s);
        }
        return a;
    }
    /**
     * Returns true while waiting. The first non-null anchor from the listener is stored and
     * latches isReady until reset.
     */
    public boolean waitTrigger() {
        if(isReady)
            return false;
        MTLog.i(TAG,"wait trigger");
        if(null != listener) {
            PointF a = this.listener.onRequireAnchor(trigger);
            if(null != a) {
                mFocusAnchor = a;
                isReady = true;
                MTLog.i(TAG, "wait trigger anchor x:" + a.x + ", y:" + a.y);
                return false;
            }
        }
        return true;
    }
    /**
     * Sends the anchor, then the scale; a null anchor sends neither.
     */
    public void proc(PointF anchor, double scale) {
        if(anchor == null)
            return;
        MTLog.i(TAG,"20210319 proc real anchor, x:" + anchor.x + " ,y:" + anchor.y + ", time:" + this.elapsed);
        if(null != listener) {
            this.listener.onNotifyAnchor(anchor);
            this.listener.onNotifyScale(scale);
        }
    }

    @Override
    public void reset() {
        super.reset();
        isReady = trigger.isEmpty();
        mFocusAnchor = null;
    }

    @Override
    public int buildTemplateGraph(JsonReader graph) {
        MTLog.i(TAG, "buildTemplateGraph entry");
        try {
            while (graph.hasNext()) {
                String name = graph.nextName();
                switch (name) {
                    case "id":
                        this.id = graph.nextString();
                        break;
                    case "type":
                        this.type = graph.nextString();
                        break;
                    case "beginTime":
                        this.beginTime = graph.nextDouble();
                        break;
                    case "duration":
                        this.duration = graph.nextDouble();
                        // Float.MAX_VALUE makes anchor_time so large that t stays near 0 and the
                        // focus barely leaves the center.
                        if(duration < 0) {
                            duration = Float.MAX_VALUE;
                        }
                        break;
                    case "trigger":
                        this.trigger = graph.nextString();
                        break;
                    default:
                        MTLog.i(TAG, "name:" + name + "not parse");
                        graph.skipValue();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            MTLog.e(TAG, "parseJson: error fatal");
            return -65539;
        }
        // A read error returns -65539 before this reset, so isReady then keeps its old value.
        reset();
        return 0;
    }

}
