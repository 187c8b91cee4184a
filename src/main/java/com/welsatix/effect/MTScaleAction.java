/*
 * Drives a scale value over time from a list of keyframes, each holding a time and a scale. Each
 * update first calls the base update, then finds the pair of neighbouring keyframes whose times
 * enclose the elapsed time. It blends their scales with MTMathUtils.interpLinearValue and hands
 * the result to the listener's onNotifyScale through proc. Once the action is done, it sends the
 * last keyframe's scale instead. Keyframes come from the "track" array read in buildTemplateGraph,
 * which also reads the timing fields.
 */
package com.welsatix.effect;

import android.util.JsonReader;

import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 依赖框架
 */
public class MTScaleAction extends MTAction {
    private static final String TAG = "MTScaleAction";
    /**
     * Keyframes are kept in the order they were read and nothing sorts them, so a pair of
     * neighbours can match only when its times ascend.
     */
    private List<MTFValueItem> track = new ArrayList<>();


    public MTScaleAction(MTActionManager manager){
        super(manager);
        name = "MTScaleAction_" + MTActionManager.getNameId();
    }

    @Override
    public void update(double interval) {
        super.update(interval);
        MTLog.i(TAG, "update entry, time:" + elapsed);
        // When the action is done, the last keyframe's scale is sent on every call so the value
        // ends on the final key. With no keyframes, nothing is sent.
        if( isDone()  ) {
            if( track.size() > 0 ){
                proc( track.get( track.size() - 1).getScale());
            }
            return;
        }

        double scale;
        double curTime = elapsed;
        // Starting at 1 pairs each keyframe with the one before it. The first enclosing pair wins,
        // so at a time equal to a shared key the earlier segment is used. With fewer than two
        // keyframes, or with an elapsed time outside the first and last keys, no pair matches and
        // nothing is sent this call.
        for( int i = 1; i < track.size(); ++i ) {
            MTFValueItem priorItem = track.get(i - 1);
            MTFValueItem nxtItem = track.get(i);
            if (curTime >= priorItem.getTime() && curTime <= nxtItem.getTime()) {//在这里插值
                if( priorItem.getScale() != nxtItem.getScale() ) {
                    // Gives the fraction of the way through the segment. For example, keys at
                    // times 1.0 and 3.0 with elapsed 1.5 give stage 0.5 / 2.0 = 0.25.
                    double stage = (curTime - priorItem.getTime()) / (nxtItem.getTime() - priorItem.getTime());
                    scale = MTMathUtils.interpLinearValue( priorItem.getScale(), nxtItem.getScale(), stage);
                }
                else{
                    // Equal scales skip the division and send the shared value.
                    scale = priorItem.getScale();
                }
                proc( scale);
                break;
            }
        }
    }

    /**
     * Sends nothing when no listener is set.
     */
    public void proc( double scale ){
        MTLog.i(TAG, "20210319 proc real scale:" + scale + ", time:" + elapsed);
        if( this.listener != null) {
            this.listener.onNotifyScale( scale );
        }
    }

    /**
     * Reads one keyframe object, and missing keys keep the defaults of time 0.0 and scale 1.0. The
     * item is appended only after its closing brace is read, so an IOException leaves the track
     * unchanged.
     */
    public int buildGraphTrackItem(JsonReader reader){
        int err = 0;
        String key;
        try {
            MTFValueItem item = new MTFValueItem();
            reader.beginObject();
            while (reader.hasNext()) {
                key = reader.nextName();
                switch (key) {
                    case "time":
                        item.setTime( reader.nextDouble() );
                        break;
                    case "scale":
                        item.setScale( reader.nextDouble() );
                        break;
                    default:
                        MTLog.i(TAG, "name not parse");
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            addTrackItem( item );
        } catch (IOException e) {
            e.printStackTrace();
            MTLog.e(TAG, "parseJson: error fatal");
            err = -65539;
        }
        return err;
    }


    /**
     * Reads keyframes in order and stops at the first non-zero code.
     */
    public int buildGraphTracks(JsonReader reader){
        int err = 0;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                err= buildGraphTrackItem(reader);
                if( err != 0 ){
                    MTLog.e(TAG, "buildGraphTrackItem err:" + err);
                    break;
                }
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
            MTLog.e(TAG, "parseJson: error fatal");
            err = -65539;
        }
        return err;
    }

    @Override
    public int buildGraph() {
        return 0;
    }

    /**
     * Reads an object whose opening brace the caller has consumed. Unlike the composite actions,
     * it also reads "beginTime".
     */
    @Override
    public int buildTemplateGraph(JsonReader reader) {
        int err = 0;
        String key;
        MTLog.i(TAG, "buildTemplateGraph entry");
        try {
            while (reader.hasNext()) {
                key = reader.nextName();
                switch (key) {
                    case "id":
                        id = reader.nextString();
                        break;
                    case "type":
                        type = reader.nextString();
                        break;
                    case "beginTime":
                        beginTime = reader.nextDouble();
                        break;
                    case "duration":
                        duration = reader.nextDouble();
                        // A negative duration is stored as Float.MAX_VALUE.
                        if (duration < 0) {
                            duration = Float.MAX_VALUE;
                        }
                        break;
                    case "track":
                        err = buildGraphTracks(reader);
                        // A track error returns at once and leaves the rest of this object unread.
                        if (err != 0) {
                            return err;
                        }
                        break;
                    default:
                        MTLog.i(TAG, "name not parse");
                        reader.skipValue();
                        break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            MTLog.e(TAG, "parseJson: error fatal");
            err = -65539;
        }

        return err;
    }

    public List<MTFValueItem> getTrack() {
        return track;
    }

    /**
     * Replaces the list itself, so later addTrackItem calls add to the caller's list.
     */
    public void setTrack(List<MTFValueItem> track) {
        this.track = track;
    }

    public void addTrackItem(MTFValueItem value){
        this.track.add( value );
    }


    /**
     * Holds one keyframe. The no-argument constructor starts at time 0.0 and scale 1.0, which is
     * the value a keyframe without "scale" sends.
     */
    public static class MTFValueItem{
        private double time = 0.0;
        private double scale = 1.0;

        public MTFValueItem(){

        }
        public MTFValueItem(double time, double scale){
            this.time = time;
            this.scale = scale;
        }

        public double getTime() {
            return time;
        }

        public void setTime(double time) {
            this.time = time;
        }

        public double getScale() {
            return scale;
        }

        public void setScale(double scale) {
            this.scale = scale;
        }
    }

}
