package com.welsatix.effect;

import android.util.JsonReader;

import com.welsatix.utils.MTUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of an effect's action graph, built from its JSON object (after the "id" that chose its
 * kind) and driven by update with the seconds passed. A plain action is done once its elapsed time
 * reaches its duration.
 */
public abstract class MTAction {
    protected MTActionManager manager;
    protected MTActionTargetListener listener = null;
    protected String name = "";
    protected String id = "";
    protected String type = "";
    protected String serialInfo = "";
    protected double beginTime = 0;
    protected double duration = 0;
    protected double elapsed = 0;
    protected boolean isReady = true;
    protected List<MTAction> actions = new ArrayList<>();

    public MTAction(MTActionManager manager) {
        this.manager = manager;
    }

    public boolean isDone() {
        return elapsed >= duration;
    }

    public void update(double interval) {
        elapsed += interval;
    }

    public void stop() {
    }

    public void reset() {
        elapsed = 0;
    }

    /** Builds from serialInfo, the members of the action's JSON object (no braces); 0 or negative. */
    public int buildGraph() {
        if (!MTUtils.isValidString(serialInfo)) {
            return -19;
        }
        JsonReader reader = new JsonReader(new StringReader("{" + serialInfo + "}"));
        try {
            reader.beginObject();
        } catch (IOException e) {
            return -19;
        }
        return buildTemplateGraph(reader);
    }

    /** Reads the rest of the action's JSON object from reader (inside the object); 0 or negative. */
    public abstract int buildTemplateGraph(JsonReader reader);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MTActionTargetListener getListener() {
        return listener;
    }

    public void setListener(MTActionTargetListener listener) {
        this.listener = listener;
    }
}
