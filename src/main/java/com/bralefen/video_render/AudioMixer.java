/*
 * Mixes PCM from several player channels into one AAC stream through BaseAudMixer and hands the
 * encoder output to a RenderRecorderListener. init must run first: it builds the mixer with a
 * callback that forwards extra data and each encoded AAC frame to the listener, then calls init,
 * begin and mixEncInit, logging but not stopping on a negative result. onPlayerCapAudioPCM opens a
 * mixer channel the first time an id appears and then feeds its data. closeChannel closes a
 * channel and release drops the mixer; these three methods hold the static lock shared by every
 * instance.
 */
package com.bralefen.video_render;

import android.util.Log;

import com.bralefen.utils.LivingLog;
import com.utils.base.BaseAudMixer;

import java.nio.ByteBuffer;
import java.util.LinkedHashSet;

public class AudioMixer {
    private final static String TAG="VideoRenderSurfaceView";
    public final static Object mAudioMixerLocker = new Object();
    private BaseAudMixer mixer;
    /**
     * Ids of channels currently open in the mixer, in insertion order; null before init and after
     * release, which makes the locked methods skip their work.
     */
    private LinkedHashSet<Integer> openChannels;
    private RenderRecorderListener listener;


    public void init(int allNum, RenderRecorderListener aListener) {
        listener = aListener;
        openChannels = new LinkedHashSet<>(allNum);
        mixer = new BaseAudMixer();
        int retInt = mixer.init(new BaseAudMixer.aud_mix_listen() {
            @Override
            public int onExtraReady(ByteBuffer byteBuffer, int size) {
                if (listener != null) {
                    listener.onExtraReady(byteBuffer, size);
                }
                return 0;
            }

            @Override
            public int onCapAAC(ByteBuffer byteBuffer, int size, long pts, int flag) {
                if (listener != null) {
                    listener.onCapAudioAAC(byteBuffer, size, pts, flag);
                }
                return 0;
            }

            @Override
            public int onErr(int what, int extra) {
                Error e = new Error("AudioMixer");
                Log.e(TAG, "aud_mix_listen onErr what=" + what + " extra=" + extra, e);
                return 0;
            }

            @Override
            public int onComplete() {
                return 0;
            }
        });
        if (retInt < 0) {
            Error e = new Error("AudioMixer" + retInt);
            Log.e(TAG, "mAudioMixer init error=" + retInt, e);
        }
        retInt = mixer.begin();
        if (retInt < 0) {
            Error e = new Error("AudioMixer" + retInt);
            Log.e(TAG, "mAudioMixer begin error=" + retInt, e);
        }

        retInt = mixer.mixEncInit(0, 1, 44100);
        if (retInt < 0) {
            Error e = new Error("AudioMixer" + retInt);
            Log.e(TAG, "mAudioMixer mixEncInit error=" + retInt, e);
        }
    }

    public void release() {
        synchronized (mAudioMixerLocker) {
            // Nulling both fields under the lock turns any later closeChannel or
            // onPlayerCapAudioPCM into a no-op instead of a call on a released mixer.
            openChannels = null;
            if (mixer != null) {
                mixer.release();
                mixer = null;
            }
        }
    }

    void closeChannel(int audio_channel) {
        LivingLog.d(TAG, "mAudioMixer.mixCloseChannel " + openChannels + "  id=" + audio_channel);
        synchronized (mAudioMixerLocker) {
            try {
                // Only ids opened by onPlayerCapAudioPCM are closed, and an id leaves the set only
                // when mixCloseChannel returns without throwing.
                if (openChannels != null && mixer != null && openChannels.contains(audio_channel)) {
                    mixer.mixCloseChannel(audio_channel);
                    openChannels.remove(audio_channel);
                }
            } catch (Exception e) {
                Log.e(TAG, "removelive", e);
            }
        }
    }

    public void onPlayerCapAudioPCM(int audio_channel, int length, ByteBuffer byteBuffer, long pts, int sampleRateInHz, int channelCount, int bit) {
        synchronized (mAudioMixerLocker) {
            if (mixer != null && openChannels != null) {
                // A channel is opened with the format of the first frame seen for its id, and
                // later frames reuse it unchanged even if their rate, channel count or bit depth
                // differ. If opening fails, that frame is dropped and the next frame tries again.
                if (!openChannels.contains(audio_channel)) {
                    int ret = mixer.mixOpenChannel(audio_channel, 1, channelCount, sampleRateInHz, bit);
                    if (ret < 0) {
                        Log.e(TAG, "mixOpenChannel error=" + ret);
                        return;
                    } else {
                        openChannels.add(audio_channel);
                    }
                }
                mixer.mixSetData(audio_channel, byteBuffer, length, pts, 0);
            }
        }
    }
}
