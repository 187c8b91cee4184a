/*
 * Runs a group of child actions side by side. Each update passes the same interval to every child,
 * and the group counts as finished only once every child reports done, so an empty group is
 * finished at once. Children come from a JSON template: buildGraph opens the object held in
 * serialInfo, buildTemplateGraph reads this action's own fields, and MTActionFactory makes each
 * entry of the "actions" array from its "id", after which the entry parses the rest of its object
 * itself. addAction renames each child under this action's name and hands it the current listener,
 * and stop and reset are forwarded to all children.
 */
package com.welsatix.effect;

import android.util.JsonReader;

import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

public class MTParallelAction extends MTAction {
    private static final String TAG = "MTParallelAction";

    public MTParallelAction(MTActionManager manager) {
        super(manager);
        name = "MTParallelAction_" + MTActionManager.getNameId();
    }

    /**
     * Returns true for an empty list, since no child can then report being unfinished.
     */
    @Override
    public boolean isDone() {
        for( MTAction action : actions){
            if( !action.isDone() ){
                return false;
            }
        }
        return true;
    }

    @Override
    public void update(double interval) {
        // Once all children are done, further updates are dropped instead of being passed on.
        if( isDone() ){
            return;
        }
        for( MTAction action : actions){
            action.update(interval);
        }
    }

    @Override
    public void stop() {
        for( MTAction action : actions){
            action.stop();
        }
    }

    @Override
    public void reset() {
        for( MTAction action : actions){
            action.reset();
        }
    }

    /**
     * Parses serialInfo as one JSON object. It returns -19 when serialInfo fails
     * MTUtils.isValidString and -65539 on any IOException; otherwise it returns the code from
     * buildTemplateGraph.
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
            err = buildTemplateGraph(reader);
            // The closing brace is read only on success, because a failed parse may stop partway
            // through the object.
            if( err == 0 ){
                reader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
            MTLog.e(TAG, "parseJson: error fatal");
            err = -65539;
        }
        return err;
    }



    /**
     * Reads one element of the "actions" array. Keys before "id" are skipped. On "id" the factory
     * builds a child of that kind, which is added first so it gets its name and listener, and then
     * reads the remaining keys of the same object itself. If the factory returns null, the
     * remaining keys fall through to skipValue.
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
                            // A child's parse error ends this element at once, and the object is
                            // left unclosed.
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
     * Builds each element of the array in order and stops at the first non-zero code, which is
     * returned to the caller.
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
     * Expects the reader to sit inside an object that is already open. It reads keys until the
     * object has no more and does not consume the closing brace.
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
                        // A negative duration is stored as Float.MAX_VALUE, so for example -1
                        // becomes about 3.4e38.
                        if (duration < 0) {
                            duration = Float.MAX_VALUE;
                        }
                        break;
                    case "actions"://需要生成一个action序列
                        err = buildTemplateActions(reader);
                        // A failed child list is logged, but the remaining keys are still read,
                        // and the code is kept and returned at the end.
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


    public List<MTAction> getActions() {
        return actions;
    }

    public void setActions(List<MTAction> actions) {
        this.actions = actions;
    }

    /**
     * Null is ignored. The child's name gets this action's name and an underscore as a prefix, and
     * the child takes the listener this action holds at this moment.
     */
    public void addAction(MTAction action){
        if( action != null ){
            action.setName(this.name + "_" + action.getName());
            action.setListener(this.getListener());
            this.actions.add(action);
        }
    }
}
