/*
 * Runs child actions one after another. Pending children wait in actions; getNextAction moves the
 * front one into freeActions and makes it curAction, and update passes the interval to curAction
 * until it reports done, then switches to the next child in the same call. The sequence is done
 * when nothing is pending and the current child has finished. reset puts the started children back
 * in front of the pending ones in their original order and resets them all, which lets
 * MTRepeatAction run the same sequence again. Children are built from JSON in the same way as in
 * the other composite actions.
 */
package com.welsatix.effect;

import android.util.JsonReader;

import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 策略类, 组合Action的一种,用于构造复杂的行为时使用
 * 依赖框架
 */
public class MTSequenceAction extends MTAction {
    private static final String TAG = "MTSequenceAction";
    /**
     * Holds the children already started, in the order they were started; while a child is
     * running, it is the last one added here.
     */
    private List<MTAction>   freeActions = new ArrayList<MTAction>();
    /**
     * The child being run. It is null before the first update and after reset.
     */
    private MTAction curAction = null;


    public MTSequenceAction(MTActionManager manager){
        super(manager);
        name = "MTSequenceAction_" + MTActionManager.getNameId();
    }

    @Override
    public boolean isDone() {
        // An empty sequence is done at once.
        return actions.isEmpty() && (curAction == null || curAction.isDone() );
    }

    @Override
    public void update(double interval) {
        if( isDone() ){
            return;
        }
        // Fetching and updating happen in one call, so the next child gets this whole interval
        // right after the previous one finishes.
        if (curAction == null || curAction.isDone() ){
            curAction = getNextAction();
        }
        if (curAction != null && !curAction.isDone() ){
            curAction.update(interval);
        }
    }

    @Override
    public void stop() {
        // Both lists are stopped, so pending, running and finished children all get the call;
        // curAction itself sits in freeActions.
        for( MTAction action : actions ){
            action.stop();
        }
        for( MTAction action : freeActions ){
            action.stop();
        }
    }

    @Override
    public void reset() {
        // For example, children A, B and C with A and B started leave actions as [C] and
        // freeActions as [A, B]; inserting at index 0 gives [A, B, C] again.
        curAction = null;
        actions.addAll(0, freeActions );
        freeActions.clear();
        for( MTAction action : actions ){
            action.reset();
        }
    }

    /**
     * Takes the head of the pending list and records it as started. Returns null when no child is
     * pending.
     */
    private MTAction getNextAction(){
        MTAction res = null;
        if( actions.size() > 0 ){
            res = actions.get(0);
            actions.remove( res );
            freeActions.add( res );

        }
        return res;
    }

    /**
     * Returns -19 when serialInfo fails MTUtils.isValidString and -65539 when the opening brace
     * cannot be read. The closing brace is not read.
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
     * Reads one array element. Keys before "id" are skipped, and the created child is added and
     * then reads the remaining keys of this object. Unlike in the other composite actions, a
     * child's error does not end the loop: the code is kept and reading goes on.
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
     * Stops at the first non-zero code and returns it.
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
     * Expects the opening brace to be consumed already and leaves the closing brace unread.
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
                    case "actions"://需要生成一个action序列
                        err = buildTemplateActions(reader);
                        // The error is only logged. The rest of the keys are still read, and the
                        // code is returned at the end.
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

    /**
     * Holds only the children not yet started, so during a run it shrinks as getNextAction takes
     * them.
     */
    public List<MTAction> getActions() {
        return actions;
    }

    /**
     * Replaces the pending list but leaves freeActions and curAction as they are.
     */
    public void setActions(List<MTAction> actions) {
        this.actions = actions;
    }

    /**
     * Null is ignored. The child is renamed under this action's name and given the current
     * listener before it is queued at the end.
     */
    public void addAction(MTAction action){
        if( action != null ){
            action.setName(this.name + "_" + action.getName());
            action.setListener(this.getListener());
            this.actions.add(action);
        }
    }
}
