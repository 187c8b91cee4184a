/*
 * Runs a timed action that, once the listener reports an audio pulse for its trigger name, tells
 * the listener to fire one effect id picked at random from a list. When the action is done it
 * sends an empty id instead. buildTemplateGraph fills the fields from JSON and ends with reset,
 * which arms the trigger gate. Each update then calls waitTrigger, the inherited update and proc,
 * in that order.
 */
package com.welsatix.effect;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welsatix.utils.MTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MTTriggerAction extends MTAction {
    private static final String TAG = "MTTriggerAction";

    /**
     * Empty means no trigger: reset then marks the action ready at once, so update skips waiting.
     */
    public String trigger = "";
    public List<String> effectIds = new ArrayList<>();

    /**
     * Counts proc calls since the last reset; only the first call picks an effect, so one random
     * effect fires per reset cycle.
     */
    private int procFrameNum = 0;

    public MTTriggerAction(MTActionManager manager) {
        super(manager);
        name = "MTTriggerAction_" + MTActionManager.getNameId();
    }

    @Override
    public void update(double elapsed) {
        MTLog.i(TAG,"update entry, is ready:" + isReady + ", time:" + this.elapsed);
        // do nothing until the audio trigger has fired
        if(waitTrigger())
            return;

        super.update(elapsed);
        // Once done, every further update sends an empty id and also raises procFrameNum.
        if(isDone()) {
            proc("");
            return;
        }
        if(procFrameNum == 0) {
            proc(getEffectId());
        }
    }
    public String getEffectId() {
        Random random = new Random();
        // nextInt may be negative, so the remainder lies in (-size, size) and abs maps it into
        // range: -7 % 3 is -1, giving index 1. An empty list makes the remainder divide by zero
        // and throw ArithmeticException.
        int index = Math.abs(random.nextInt() % effectIds.size());
        return effectIds.get(index);
    }
    /**
     * Returns true while the action must still wait. Each frame it polls the listener for a pulse
     * on the trigger name; a positive value latches isReady until reset. Without a listener it
     * keeps waiting.
     */
    public boolean waitTrigger() {
        if(isReady)
            return false;
        MTLog.i(TAG,"wait trigger");
        if(null != listener) {
            double e = this.listener.onRequireAudioPulse(trigger);
            if(e > 0) {
                isReady = true;
                MTLog.i(TAG, "wait trigger pulse:" + e);
                return false;
            }
        }
        return true;
    }
    public void proc(String rid) {
        MTLog.i(TAG,"20210319 proc real effectId:" + rid + ", time:" + this.elapsed);
        if(null != listener)
            this.listener.onNotifyEffect(rid);
        procFrameNum ++;
    }

    @Override
    public void reset() {
        super.reset();
        isReady = trigger.isEmpty();
        procFrameNum = 0;
    }
    /**
     * Appends each string of a JSON array to effectIds without clearing it, so repeated calls
     * accumulate ids; returns 0, or -65539 if reading fails.
     */
    public int buildEffectIds(JsonReader graph) {
        try {
            graph.beginArray();
            while (graph.hasNext()) {
                String effectId = graph.nextString();
                effectIds.add(effectId);
            }
            graph.endArray();
        } catch (IOException e) {
            e.printStackTrace();

            MTLog.e(TAG, "parseJson: error fatal");
            return -65539;
        }
        return 0;
    }
    @Override
    public int buildTemplateGraph(JsonReader graph) {
        MTLog.i(TAG, "buildTemplateGraph entry");
        try {
            // Reads members of an object whose beginObject the caller already consumed, and stops
            // at its end without calling endObject.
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
                        // A negative duration becomes Float.MAX_VALUE, so the action has no
                        // practical end.
                        if(duration < 0) {
                            duration = Float.MAX_VALUE;
                        }
                        break;
                    case "trigger":
                        this.trigger = graph.nextString();
                        break;
                    case "effectId":
                        // effectId may be one string or an array of strings; both append to the
                        // list.
                        if(JsonToken.BEGIN_ARRAY == graph.peek())
                            buildEffectIds(graph);
                        else
                            effectIds.add(graph.nextString());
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
        // Running reset only after a full parse makes isReady match the parsed trigger; a read
        // error returns -65539 before it.
        reset();
        return 0;
    }


}
