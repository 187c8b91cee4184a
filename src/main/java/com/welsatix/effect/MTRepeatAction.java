/*
 * Plays a wrapped MTSequenceAction over and over. Children are added to that inner sequence, and
 * each update that finds the sequence finished resets it, counts one more pass in repeatIndex and
 * runs it again. The repeat finishes once repeatIndex has reached repeatCount and the current pass
 * is done, and a repeatCount of 0 never finishes. Parsing follows the other composite actions:
 * buildGraph opens the JSON object in serialInfo, buildTemplateGraph reads the fields including
 * "repeatCount", and each "actions" entry is built by MTActionFactory and parses the rest of its
 * entry. setListener also passes the listener on to the inner sequence, and stop and reset act
 * only through that sequence.
 */
package com.welsatix.effect;

import android.util.JsonReader;

import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.io.IOException;
import java.io.StringReader;

/**
 * 策略类, 组合Action的一种,用于构造复杂的行为时使用
 * 依赖框架
 */
public class MTRepeatAction extends MTAction {
    private static final String TAG = "MTRepeatAction";
    /**
     * Holds every child. This action keeps no list of its own and only drives this sequence.
     */
    private MTSequenceAction seqAction = null;
    /**
     * Read from "repeatCount". The default of 0 means repeat without end.
     */
    private int               repeatCount = 0;
    /**
     * Counts the restarts done so far; reset sets it back to 0.
     */
    private int               repeatIndex = 0;
    public MTRepeatAction(MTActionManager manager){
        super(manager);
        name = "MTRepeatAction_" + MTActionManager.getNameId();
        seqAction = new MTSequenceAction( manager );

    }

    @Override
    public boolean isDone() {
        // A count of zero means unlimited, so the action never reports done.
        if( repeatCount == 0 ){
            return false;
        }
        // The check is greater or equal. With repeatCount 2, passes run at repeatIndex 0, 1 and 2,
        // so there are three passes before this returns true.
        return ( repeatIndex >= repeatCount && seqAction.isDone());
    }

    @Override
    public void update(double interval) {
        if( isDone() ){
            return;
        }
        // The restart happens in the same call that finds the pass finished, so the new pass gets
        // this interval and no update is spent idle.
        if( seqAction.isDone() ){
            seqAction.reset();
            repeatIndex ++;
        }
        seqAction.update(interval);
    }

    @Override
    public void stop() {
        seqAction.stop();
    }

    @Override
    public void reset() {
        // Restores the inner sequence's child order and sets the pass counter back, so the full
        // count runs again.
        seqAction.reset();
        repeatIndex = 0;
    }

    /**
     * Returns -19 for a string that fails MTUtils.isValidString and -65539 if the opening brace
     * cannot be read; otherwise it returns the code from buildTemplateGraph. The closing brace is
     * left unread here.
     */
    @Override
    public int buildGraph() {
        int err = 0;
        if( !MTUtils.isValidString(serialInfo) ){
            err = -19;
            return err;
        }
        JsonReader reader = new JsonReader(new StringReader(serialInfo));
        try {
            reader.beginObject();
        } catch (IOException e) {
            e.printStackTrace();
            MTLog.e(TAG, "parseJson: error fatal");
            return -65539;
        }
        return buildTemplateGraph(reader);
    }

    /**
     * Reads one array element. Keys before "id" are skipped; then the factory's child is added to
     * the inner sequence and reads the rest of this object. A null from the factory lets the
     * remaining keys be skipped.
     */
    private int buildTemplateActionObj(JsonReader reader){
        int err = 0;
        String key;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                key = reader.nextName();
                switch (key){
                    case "id":
                        MTAction action = MTActionFactory.createAction(reader.nextString(), manager);
                        if( action != null ){
                            addAction(action);
                            err = action.buildTemplateGraph(reader);
                            if( err != 0 ){
                                return err;
                            }
                        }
                        break;
                    default:
                        MTLog.i(TAG, "name not parse");
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();

        } catch (IOException e) {
            e.printStackTrace();
            MTLog.e(TAG, "parseJson: error fatal");
            err = -65539;
        }
        return err;
    }


    /**
     * Stops at the first element that returns a non-zero code and returns that code.
     */
    private int buildTemplateActions(JsonReader reader){
        int err = 0;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                err= buildTemplateActionObj(reader);
                if( err != 0 ){
                    MTLog.e(TAG, "buildTemplateActionObj err:" + err);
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

    /**
     * Reads fields from an object whose opening brace the caller has already consumed.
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
                    case "duration":
                        duration = reader.nextDouble();
                        if (duration < 0) {
                            duration = Float.MAX_VALUE;
                        }
                        break;
                    case "repeatCount":
                        // A negative count is stored as it is. Since repeatIndex starts at 0, such
                        // a count ends the action after the first pass.
                        repeatCount = reader.nextInt();
                        break;
                    case "actions"://需要生成一个action序列
                        err = buildTemplateActions(reader);
                        // The error is logged and kept while the remaining keys are still read.
                        if( err != 0 ){
                            MTLog.e(TAG, "build actions err:" + err);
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

    @Override
    public void setListener(MTActionTargetListener listener) {
        if( seqAction != null )
            seqAction.setListener(listener);
        this.listener = listener;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * Null is ignored. The child is renamed with this action's name as a prefix and given this
     * action's current listener. It is then added to the inner sequence, whose own addAction
     * prefixes the name once more.
     */
    public void addAction(MTAction action){
        if( action != null ){
            action.setName(this.name + "_" + action.getName());
            action.setListener(this.getListener());
            this.seqAction.addAction(action);
        }
    }

}
