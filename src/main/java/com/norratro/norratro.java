/*
 * Captures mono 16-bit microphone audio at 44100 Hz with AudioRecord and feeds it, one 1024-sample
 * frame at a time, to an audioenc AAC encoder through m_audio_cb, which also passes encoded AAC
 * and errors to a CaptureInterf listener and raw PCM to an optional audio_pcm_cb. init must run
 * before open: it sizes and creates the recorder. open creates the audTimeCtrl, initialises the
 * encoder, starts recording and then starts the encoder. During silence, or after a read failure,
 * zeroed frames replace recorded ones.
 */
package com.norratro;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.badlogic.gdx.Common;
import com.interf.CaptureInterf;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

public class norratro {

    private static final String TAG = "norratro";

    /**
     * Sets the static channel count, which is shared by every instance and read by getChannel and
     * getAudioData.
     */
    public norratro(){
        s_nChannel = 1;
    }

    private int m_bufferSize = 0;
    private static final int s_nSampleRate = 44100;	///< 采样率
    private static final int s_nBitRate = 54780;	///< 比特率
    private static final int s_nChannelStyle = AudioFormat.CHANNEL_IN_MONO;
    private static int s_nChannel = 1;
    /**
     * Duration of one 1024-sample AAC frame in whole milliseconds: 1024*1000/44100 = 23 after
     * integer division.
     */
    private static final int s_nFrameOff = ((1024*1000)/s_nSampleRate); ///< 每帧时长，毫秒


    private AudioRecord mAudioRecord = null;
    private long m_startTime = 0;
    private audioenc m_audioEnc = null;

    private boolean m_bAuthorityFlag = false;///< 是否没有权限

    private CaptureInterf m_capListen = null;

    ///< 这是UI静音的标识，就是不采集
    private volatile boolean m_bIsSilence = false;	///< 当前是否是静音
    private long	m_nSilenceTime = 0;		///< 预备设置的静音时间
    private long	m_nSilenceStartTime = 0;///< 开始静音的时间
    private long	m_nSilenceEndTime = 0;

    public void setListen(CaptureInterf caper){
        m_capListen = caper;
    }

    private static final int s_time_cnt = Common.TIME_COUNT;
    private audTimeCtrl m_timectrl = null;

    private audio_pcm_cb m_pcm_listen = null;

    public interface audio_pcm_cb {
        int onCapPCM(ByteBuffer pbuf, int off, int size, long pts, int idx);
    }

    /**
     * Releases the encoder first, which joins its thread, then the recorder and the time control;
     * stop is skipped when the recorder never initialised, and each field is nulled so a second
     * call does nothing.
     */
    private void pri_stop(){

        if (m_audioEnc != null){
            m_audioEnc.release();
            m_audioEnc = null;
        }


        if (mAudioRecord != null){
            if (!m_bAuthorityFlag){
                try{
                    mAudioRecord.stop();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }

            LogDebug.i(TAG, "release");
            mAudioRecord.release();
            mAudioRecord = null;
        }

        if (m_timectrl != null){
            m_timectrl.release();
            m_timectrl = null;
        }
    }

    public void reset(){
        pri_stop();
    }

    public void release(){
        pri_stop();
    }

    public void set_pcm_listen(audio_pcm_cb pcm){
        m_pcm_listen = pcm;
    }

    /**
     * Turning silence on marks a window starting one frame before now and lasting time
     * milliseconds, which getAudioData walks through 23 ms per frame. Turning it off only clears
     * the flag.
     */
    public void set_silence(boolean is_silence, long time){
        if (is_silence){
            m_nSilenceTime = time;
            m_nSilenceStartTime = System.currentTimeMillis() - s_nFrameOff;
            m_nSilenceEndTime = m_nSilenceStartTime + time;
        }

        m_bIsSilence = is_silence;
    }

    public int init(){

        int ret = -1;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
            LogDebug.e(TAG, "version is low not support aac encode " + android.os.Build.VERSION.SDK_INT);
        }else{
            // An error code from getMinBufferSize is negative and stays negative when doubled, so
            // the check below still catches it.
            m_bufferSize = AudioRecord.getMinBufferSize(s_nSampleRate,
                    s_nChannelStyle,
                    AudioFormat.ENCODING_PCM_16BIT)*2;

            if (m_bufferSize < 0){
                return ret;
            }

            try {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        s_nSampleRate,
                        s_nChannelStyle,
                        AudioFormat.ENCODING_PCM_16BIT,
                        m_bufferSize);

                if (mAudioRecord == null){
                    LogDebug.e(TAG, "AudioRecord failed");
                }else{
                    ret = 0;
                    //< 检查
                    m_bAuthorityFlag = false;
                    // An uninitialised recorder is kept but flagged, so open skips startRecording,
                    // pri_stop skips stop, and getAudioData treats every read as failed; init
                    // still returns 0.
                    if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        LogDebug.e(TAG, "record no authority");
                        m_bAuthorityFlag = true; ///< 给定一个数据，避免后面异常访问
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public int open(){

        int ret = -1;
        m_timectrl = new audTimeCtrl();
        if (m_timectrl == null){
            LogDebug.e(TAG, "new audTimeCtrl fail");
            return ret;
        }

        // A negative result from the time control or encoder init is returned directly; objects
        // already created are freed only by reset or release.
        ret = m_timectrl.init(s_time_cnt);
        if (ret < 0){
            return ret;
        }

        ///< 启动硬编码
        m_audioEnc = new audioenc();
        if (m_audioEnc == null){
            return -1;
        }

        ret = m_audioEnc.init(m_audio_cb);
        if (ret < 0){
            return ret;
        }

        m_startTime = System.currentTimeMillis();

        try{
            //< 启动录音
            if (!m_bAuthorityFlag){///< 有权限
                LogDebug.i(TAG, "audiorecord audio startRecoding begin " + m_startTime);
                mAudioRecord.startRecording();
                long endTps = System.currentTimeMillis();
                LogDebug.i(TAG, "audiorecord audio end timediff " + (endTps - m_startTime) + " curTime " + endTps);
            }

        }catch (IllegalStateException e){
            e.printStackTrace();
            return -1;
        }

        long curT = System.currentTimeMillis();
        LogDebug.i(TAG, "the record time diff " + (curT - m_startTime));

        return m_audioEnc.start();
    }

    private audioenc.audio_recrod_cb m_audio_cb = new audioenc.audio_recrod_cb() {

        private boolean m_bStatFirst = false;

        // Once a read fails, m_bIsReadErr stays set for this callback object; m_err_start_time
        // holds when it failed and m_err_aac_idx counts the paced zero frames.
        private boolean m_bIsReadErr = false;
        private long m_err_aac_idx = 0;
        private long m_err_start_time = 0;

        @Override
        public int getChannel() {
            return s_nChannel;
        }

        @Override
        public int setErr(int errcode) {
            m_capListen.onErr(1, errcode);
            return 0;
        }

        @Override
        public int getBufferSize() {
            return m_bufferSize;
        }

        @Override
        public long getAudTime() {
            return m_timectrl.read();
        }

        @Override
        public int cap_aac(ByteBuffer pbuf, int off, int len, long pTs, int idx) {
            m_capListen.onCapAAC(pbuf, off, len, pTs, idx);
            return 0;
        }

        @Override
        public boolean is_silence() {
            return m_bIsSilence;
        }

        @Override
        public int getAudioData(ByteBuffer pbuf, int off) {

            int real_read = 0;
            // One frame of 16-bit PCM: channels * 1024 samples * 2 bytes, 2048 bytes for mono.
            int bufSize = s_nChannel * 1024 * 2;
            long curTps = 0;

            if (m_bIsSilence){
                // Example with time 100 and window start S: calls see S, S+23, S+46, S+69 and
                // S+92, all within S+100, giving five frames stamped S+23 to S+115; the sixth call
                // returns 1 without touching the time control or PCM listener.
                if (m_nSilenceStartTime <= m_nSilenceEndTime){
                    long curTime = System.currentTimeMillis();

                    for (int i = 0; i < bufSize; ++i){
                        pbuf.put((byte)0);
                    }
                    // clear resets position to 0 and limit to capacity, so the zeroed frame is
                    // read from the buffer's start.
                    pbuf.clear();
                    real_read = bufSize;

                    m_nSilenceStartTime += s_nFrameOff;                   ///< 静默期间，帧间隔时间加上，表示这个为虚拟每帧的开始和结束
                    curTps = m_nSilenceStartTime;
                }else{
                    return 1;
                }
            }else{
                if (m_bIsReadErr){
                    for (int i = 0; i < bufSize; ++i){
                        pbuf.put((byte)0);
                    }
                    pbuf.clear();
                    real_read = bufSize;

                    // Frame n is due n*23 ms after the failure, e.g. n = 2 gives 2048000/44100 =
                    // 46 ms; if less time has passed the thread sleeps the difference, so zero
                    // frames arrive at about real-time rate.
                    long aacTime = 1024*(m_err_aac_idx)*1000/s_nSampleRate;
                    long curTime = System.currentTimeMillis();
                    long sleep = aacTime - (curTime - m_err_start_time) ;

                    m_err_aac_idx++;
                    LogDebug.i(TAG, "20161109t aacTime " + aacTime + " sysTime elapse " + (curTime - m_err_start_time) + " sleep " + sleep );
                    if (sleep > 0){
                        try {
                            Thread.sleep(sleep);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    if (m_bAuthorityFlag){
                        real_read = -1;
                    }else{
                        real_read = mAudioRecord.read(pbuf, bufSize);
                    }

                    // A failed read reports error -1, switches to error mode and returns this
                    // frame as full-size zeros; the next paced frame is index 1.
                    if (real_read < 0){
                        m_bIsReadErr = true;
                        m_capListen.onErr(1, -1); ///< 读取音频报错
                        m_err_aac_idx = 1;
                        m_err_start_time = System.currentTimeMillis();
                        LogDebug.e(TAG,  " read fail ret " + real_read);
                        for (int i = 0; i < bufSize; ++i){
                            pbuf.put((byte)0);
                        }
                        pbuf.clear();
                        real_read = bufSize;
                    }
                }

                // Stamps the frame with the time it began, one frame duration before now.
                curTps = System.currentTimeMillis() - s_nFrameOff;
            }

            // The PCM listener always gets the full bufSize bytes, even if a read returned fewer.
            m_timectrl.write(curTps);

            if (m_pcm_listen != null){
                m_pcm_listen.onCapPCM(pbuf, 0, bufSize, curTps, 0);
            }

            return real_read;
        }

        @Override
        public int getBitRate() {
            return s_nBitRate;
        }

        @Override
        public int getSampleRate() {
            return s_nSampleRate;
        }
    };
}
