package com.welsatix.effect;

import android.os.SystemClock;
import android.util.JsonReader;

import com.welsatix.utils.MTLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs an effect's action graph: init reads the config file (one action object, whose "id" names
 * its kind, see MTActionFactory), each update moves it on by the seconds passed since the last one,
 * and the actions tell the listener what to show.
 */
public class MTActionManager {
    private static final String TAG = "MTActionManager";
    private static final AtomicInteger sNameId = new AtomicInteger(0);

    private MTAction mRoot = null;
    private long mLastUpdateMs = -1;

    /** A number for a new action's name, unique in the process. */
    public static int getNameId() {
        return sNameId.incrementAndGet();
    }

    /** 0; -19 without a readable config, -65539 when it doesn't parse, or the graph's error. */
    public int init(String configPath, MTActionTargetListener listener) {
        done();
        int err = 0;
        try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(configPath), "UTF-8"))) {
            reader.beginObject();
            if (!reader.hasNext() || !"id".equals(reader.nextName())) {
                return -65539;
            }
            MTAction root = MTActionFactory.createAction(reader.nextString(), this);
            if (root == null) {
                return -65539;
            }
            root.setListener(listener);
            err = root.buildTemplateGraph(reader);
            reader.endObject();
            if (err == 0) {
                root.reset();
                mRoot = root;
            }
        } catch (FileNotFoundException e) {
            MTLog.e(TAG, "init: no config " + configPath);
            return -19;
        } catch (IOException | IllegalStateException e) {
            MTLog.e(TAG, "init: bad config " + configPath + " " + e);
            return -65539;
        }
        return err;
    }

    /** Moves the graph on by the time since the last update (nothing on the first one). */
    public void update() {
        if (mRoot == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        double interval = mLastUpdateMs < 0 ? 0 : (now - mLastUpdateMs) / 1000.0;
        mLastUpdateMs = now;
        mRoot.update(interval);
    }

    public void done() {
        if (mRoot != null) {
            mRoot.stop();
            mRoot = null;
        }
        mLastUpdateMs = -1;
    }
}
