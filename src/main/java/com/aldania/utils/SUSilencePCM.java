package com.aldania.utils;

import com.interf.pcm_cap_interf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A silent audio track for a synth whose media has no sound to keep: each query hands the
 * listener zero samples (44.1 kHz, stereo, 16 bit) from the last queried time up to the new one,
 * telling it the format first.
 */
public class SUSilencePCM {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int BITS = 16;

    private pcm_cap_interf m_pcm_listen = null;
    private SUSpeedCb m_speed_listen = null;
    private boolean m_bInfoSent = false;
    private long m_lnLastTimeMS = 0;

    public void setPcmListen(pcm_cap_interf listen) {
        m_pcm_listen = listen;
    }

    /** Kept for the synth's speed; silence sounds the same at any speed. */
    public void setSpeedListen(SUSpeedCb listen) {
        m_speed_listen = listen;
    }

    /** 0, or the listener's negative answer. */
    public int queryPCM(long timeMS) {
        if (m_pcm_listen == null) {
            return 0;
        }
        int ret = 0;
        if (!m_bInfoSent) {
            ret = m_pcm_listen.onPCMInfoReady(CHANNELS, SAMPLE_RATE, BITS);
            if (ret < 0) {
                return ret;
            }
            m_bInfoSent = true;
        }
        if (timeMS <= m_lnLastTimeMS) {
            return 0;
        }
        int samples = (int) ((timeMS - m_lnLastTimeMS) * SAMPLE_RATE / 1000);
        int len = samples * CHANNELS * (BITS / 8);
        if (len > 0) {
            ByteBuffer buf = ByteBuffer.allocateDirect(len).order(ByteOrder.nativeOrder());
            ret = m_pcm_listen.onCapPCM(buf, len, m_lnLastTimeMS * 1000000L, 0);
        }
        m_lnLastTimeMS = timeMS;
        return ret;
    }
}
