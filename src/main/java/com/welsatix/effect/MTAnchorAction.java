package com.welsatix.effect;

import android.util.JsonReader;

import com.welsatix.utils.MTLog;

import java.io.IOException;

/**
 * The anchor step of an effect's action list. It carries no track of its own, so it sends the
 * target nothing; it keeps its place, timing and id in the list.
 */
public class MTAnchorAction extends MTAction {
    private static final String TAG = "MTAnchorAction";

    public MTAnchorAction(MTActionManager manager) {
        super(manager);
        name = "MTAnchorAction_" + MTActionManager.getNameId();
    }

    /** Reads id, type, beginTime and duration (a negative one runs without end) like MTScaleAction; other keys are skipped. */
    @Override
    public int buildTemplateGraph(JsonReader reader) {
        try {
            while (reader.hasNext()) {
                String key = reader.nextName();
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
                        if (duration < 0) {
                            duration = Float.MAX_VALUE;
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
        } catch (IOException e) {
            MTLog.e(TAG, "parseJson: error fatal");
            return -65539;
        }
        return 0;
    }
}
