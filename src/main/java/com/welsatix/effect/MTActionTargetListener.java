package com.welsatix.effect;

import android.graphics.PointF;

/** What the effect actions drive and ask: scale, anchor and effect to show, audio pulse and anchor of a trigger. */
public interface MTActionTargetListener {
    int onNotifyScale(double scale);

    int onNotifyAnchor(PointF point);

    int onNotifyEffect(String name);

    /** The audio pulse of the trigger now; above 0 fires it. */
    double onRequireAudioPulse(String trigger);

    /** The anchor of the trigger now, or null while it has none. */
    PointF onRequireAnchor(String trigger);
}
