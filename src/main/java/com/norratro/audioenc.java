/*
 * Wraps an Android MediaCodec AAC-LC encoder whose settings and data come from an audio_recrod_cb
 * supplied by the caller. init must run first: it stores the callback, creates the encoder and
 * configures it from the callback's bit rate, channel count, sample rate and buffer size. start
 * then starts the codec and hands codec and callback to an audioEncThread, blocking until that
 * thread reports it has started. release stops the thread, then the codec.
 */
package com.norratro;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.nativecore.utils.LogDebug;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class audioenc {

    private static final String TAG = "audioenc";

    private MediaCodec mMediaCodec = null;
    private audio_recrod_cb m_record_cb = null;
    private audioEncThread m_thread = null;

    /**
     * Supplies the encoder's settings and PCM input and receives AAC output, error codes and
     * silence state; norratro implements it in m_audio_cb.
     */
    public interface audio_recrod_cb{
        long getAudTime();
        int getAudioData(ByteBuffer pbuf, int off);
        int cap_aac(ByteBuffer pbuf, int off, int len, long pTs, int idx);
        int setErr(int errcode);
        boolean is_silence();
        int getBufferSize();

        int getBitRate();
        int getSampleRate();
        int getChannel();
    }

    /**
     * Returns 0 only when the callback is non-null and the codec was created and configured; a
     * null callback, an IOException from creation or an IllegalArgumentException from configure
     * all leave -1.
     */
    public int init(audio_recrod_cb recordcb){
        m_record_cb = recordcb;

        int ret = -1;

        if (m_record_cb != null){
            try{
                mMediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");

                if (mMediaCodec != null){

                    MediaFormat mFormat = new MediaFormat();
                    mFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
                    mFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_record_cb.getBitRate());
                    mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, m_record_cb.getChannel());
                    mFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, m_record_cb.getSampleRate());
                    mFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_record_cb.getBufferSize());

                    mMediaCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                    ret = 0;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                LogDebug.i(TAG, "codec configure fail");
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Must follow a successful init; returns -1 if the codec refuses to start.
     */
    public int start(){

        int ret = -1;

        try {
            mMediaCodec.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return ret;
        }

        m_thread = new audioEncThread(mMediaCodec, m_record_cb);

        if (m_thread != null){

            m_thread.start();

            // Polls once per millisecond until the thread reports it has started, so 0 comes back
            // only once encoding is running; an interrupt ends the wait early but still returns 0.
            while (true){
                if (m_thread.isStart()){
                    break;
                }else{
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * The thread is interrupted, told to quit and joined before the codec is stopped, so the codec
     * is not stopped while that thread still runs; stop and release failures are only logged and 0
     * is always returned.
     */
    public int release(){
        if (m_thread != null){
            m_thread.interrupt();
            m_thread.setQuit();
            try {
                m_thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            m_thread = null;
        }

        if (mMediaCodec != null){
            try {
                mMediaCodec.stop();
                LogDebug.i(TAG, "stop end");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            try{
                mMediaCodec.release();
                mMediaCodec = null;
                LogDebug.i(TAG, "release end");
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return  0;
    }
}
