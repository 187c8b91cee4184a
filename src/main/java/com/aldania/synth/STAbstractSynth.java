package com.aldania.synth;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.utils.base.UrlAttr;

/**
 * What synthesizes one media of a segment: a media file (BaseMediaSynth) or an image
 * (STSynthImage). Polled through SynthRunProc, timed by its STTimeSyncCb unless it is the main
 * reference.
 */
public abstract class STAbstractSynth {
    public abstract void set_audmix(boolean bMix);

    public abstract void set_mainref(boolean bRef);

    public abstract boolean is_main_ref();

    public abstract void set_pcm_listen(pcm_cap_interf cb);

    public abstract void set_synth_listen(STSingleListen listen);

    public abstract void set_timesync_listen(STTimeSyncCb listen);

    public abstract int SynthRunProc();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract int begin(int codecStyle, UrlAttr attr, STSynthInfo info);

    public abstract int reset();

    public abstract int release();

    public abstract void setSurface(Surface surface);

    public abstract void setSurfaceTexture(SurfaceTexture surface);

    public abstract void SetRendSyncValid();

    /** Becomes the segment that the others follow; nothing to do for a synth without its own clock. */
    public void changeToMain() {
    }

    /** Keeps rendered video frames in memory; nothing to do for a synth that renders none. */
    public void setCacheVRendInfo(boolean bCache, int width, int height, int pix_fmt) {
    }
}
