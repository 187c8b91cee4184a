/*
 * Pulls decoded audio for one player item out of native code and pushes it to listeners, either as
 * AAC frames plus codec extra data or as raw PCM plus a one-time format header. open checks its
 * arguments, starts the native query with BeingQueryMedia, and then launches PlayerThreadPool.
 * That thread polls the native Query methods in a loop and sleeps 5 ms whenever they return 3.
 * After each native call the thread reads the outer fields m_nSize, m_nFlag and m_nPts, and for
 * PCM the format fields, to describe the data it got. reset and release stop the thread and close
 * the native query.
 */
package com.norratro;

import android.os.Environment;

import com.interf.audio_cap_interf;
import com.interf.pcm_cap_interf;
import com.nativecore.utils.LogDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class audioPlayerQuery {

    public audioPlayerQuery()
    {

    }

    /**
     * Receives AAC frames, extra data and errors; open refuses AAC when this is null.
     */
    public void set_ui_listen(audio_cap_interf listen)
    {
        m_ui_listen = listen;
    }

    /**
     * Receives the PCM format, PCM blocks and errors; when null, PCM is still pulled but dropped.
     */
    public void set_pcm_listen(pcm_cap_interf listen)
    {
        m_pcm_listen = listen;
    }

    /**
     * Same as release: stops the polling thread and closes the native query.
     */
    public void reset() {
        pri_stop();
    }

    public void release() {
        pri_stop();
    }

    /**
     * Appends nSize bytes to a dump file only when m_bIsTestDump is set. The file is created on
     * first use on external storage and named with the current millisecond count followed by
     * _out_.pcm. Any IOException is rethrown as a RuntimeException.
     */
    private void test_out_pcm(byte[] buffer, int nSize)
    {
        try {

            if(!m_bIsTestDump)
                return;

            if(m_outputStream == null) {
                long nCurTime = System.currentTimeMillis();

                File sdcard = Environment.getExternalStorageDirectory();
                File fn = new File(sdcard, nCurTime + "_out_" + ".pcm");

                String m_outStr = fn.getAbsolutePath();
                m_outputStream = new FileOutputStream(m_outStr);
            }

            if(m_outputStream != null) {
                try {
                    m_outputStream.write(buffer, 0, nSize);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return;
    }

    /**
     * Same as test_out_pcm, but for a separate _in_.pcm file held in m_inputStream.
     */
    private void test_input_pcm(byte[] buffer, int nSize)
    {
        try {

            if(!m_bIsTestDump)
                return;

            if(m_inputStream == null) {
                long nCurTime = System.currentTimeMillis();

                File sdcard = Environment.getExternalStorageDirectory();
                File fn = new File(sdcard, nCurTime + "_in_" + ".pcm");

                String m_outStr = fn.getAbsolutePath();
                m_inputStream = new FileOutputStream(m_outStr);
            }

            if(m_inputStream != null) {
                try {
                    m_inputStream.write(buffer, 0, nSize);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return;
    }

    /**
     * Order matters. join_cap sets the quit flag, interrupt cuts short a 5 ms sleep, and join
     * waits for run to end before CloseQueryMedia closes the native query. CloseQueryMedia runs
     * even when no thread was ever started.
     */
    private void pri_stop() {
        if(m_thread != null) {
            try {
                m_thread.join_cap();
                m_thread.interrupt();
                m_thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LogDebug.i(TAG, "player query stop");

        CloseQueryMedia();
    }

    /**
     * Returns the native query id, or -1 when itemIdx is negative or when AAC (bit value 2 in
     * nDestStyle) is asked for without a UI listener. Without that bit PCM is used; for example,
     * nDestStyle 1 gives PCM and 3 gives AAC.
     */
    public int open(int itemIdx, int nDestStyle) {
        int _id = 0;

        mItemIdx = itemIdx;

        if(mItemIdx < 0) {
            return -1;
        }

        if(((nDestStyle & 2/*AAC*/) != 0) && null == m_ui_listen) {
            return -1;
        }

        m_aud_style = nDestStyle;

        long nCurTime = System.currentTimeMillis();

        // Passes the requested style and the current wall-clock time in ms to native code. A
        // negative result starts no thread and is returned as it is.
        _id = BeingQueryMedia(nDestStyle, nCurTime);

        if(_id >= 0) {

            m_thread = new PlayerThreadPool(m_ui_listen, mItemIdx, nDestStyle);
            m_thread.start();

            // Waits in 1 ms steps until run has set m_bStart, so open returns only once polling
            // has begun; an interrupt stops the wait early.
            while (false == m_thread.is_start()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

        }
        else
        {
            LogDebug.e(TAG, "BeingQueryMedia fail");
        }

        return _id;
    }

    public native int BeingQueryMedia(int nDestStyle, long nCurTime);

    /**
     * Polling thread. Each pass calls aac_proc or pcm_proc according to the AAC bit, and the loop
     * stops when that call returns a negative value or after join_cap.
     */
    public class PlayerThreadPool extends Thread {

        public PlayerThreadPool(audio_cap_interf interf, int itemIdx, int nAudStyle)
        {
            m_ui_interf = interf;
            mItemIdx = itemIdx;
            mAudStyle = nAudStyle;

            // AAC gets a 16 KiB direct buffer and PCM a 64 KiB one, which pcm_proc may replace.
            if((mAudStyle & 2/*AAC*/) != 0) {
                m_aac_buf = ByteBuffer.allocateDirect(1024 * 16);
            }
            else {
                m_pcm_buf = ByteBuffer.allocateDirect(1024 * 64);
            }
        }

        /**
         * Null until the first frame flagged 1 has been copied.
         */
        public ByteBuffer get_extradata()
        {
            return m_extra_buf;
        }

        public boolean is_start()
        {
            return m_bStart;
        }

        public void join_cap()
        {
            m_bIsQuit = true;
        }

        public boolean is_eof()
        {
            return m_bIsEof;
        }

        /**
         * Returns the native result on error or wait, otherwise the onCapAAC result, so a listener
         * that returns a negative value also ends polling. A native error is reported as onErr(-2)
         * before run stops.
         */
        private int aac_proc() {

            int ret = QueryPlayerAAC(m_aac_buf);

            if(ret < 0) {
                m_ui_interf.onErr(-2);
            }
            else if(ret == 3)
            {
                // An interrupt here is only logged; the loop then checks m_bIsQuit.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else{

                // flag 1 marks the codec extra data
                if(m_nFlag == 1) {
                    // Copies the first m_nSize bytes into a separate buffer that outlives the next
                    // query. m_nSize must not exceed the bytes left in m_aac_buf, or get throws
                    // BufferUnderflowException.
                    m_extra_buf = ByteBuffer.allocateDirect(m_nSize);

                    byte[] buf = new byte[m_extra_buf.capacity()];

                    m_aac_buf.get(buf);
                    m_extra_buf.put(buf);

                    // Both rewinds put position back to 0, so onExtraReady and onCapAAC read from
                    // the start.
                    m_extra_buf.rewind();
                    m_aac_buf.rewind();

                    // With m_nSize 0 an empty buffer is made and no onExtraReady is sent.
                    if(m_nSize > 0)
                        m_ui_interf.onExtraReady(m_extra_buf, m_nSize);
                }

                // Also called for the extra-data frame, with flag 1.
                ret = m_ui_interf.onCapAAC(m_aac_buf, m_nSize, m_nPts, m_nFlag);
            }

            return ret;
        }

        /**
         * Asks native code for the PCM format until it returns 0, then fetches one PCM block per
         * call. Returns the last native result. A negative result is reported through onErr(-2)
         * when a listener exists, and ends polling in run either way.
         */
        private int pcm_proc()
        {
            int ret = 0;
            if(!m_bIsQueryPcmInfo) {
                ret = QueryPlayerPCMInfo();
                if(ret == 0) {
                    m_bIsQueryPcmInfo = true;

                    if(null != m_pcm_listen) {
                        m_pcm_listen.onPCMInfoReady(m_nChannels, m_nSampleRt, m_nBitsPerSample);
                        LogDebug.i(TAG, "pcm header ready channels " + m_nChannels + " samplert " + m_nSampleRt + " bitspersample " + m_nBitsPerSample);
                    }
                }
            }

            if(m_bIsQueryPcmInfo) {
                ret = QueryPlayerPCM(m_pcm_buf);

                if(ret == 0) {

                    // flag 100 asks for a larger buffer of m_nSize bytes
                    if (m_nFlag == 100) {
                        // The current call delivers nothing; the next QueryPlayerPCM call is
                        // passed the new buffer.
                        m_pcm_buf = null;
                        m_pcm_buf = ByteBuffer.allocateDirect(m_nSize);
                        LogDebug.i(TAG, "realloc size " + m_nSize);
                    }
                    else if (null != m_pcm_listen) {
                        // The return value of onCapPCM is ignored, unlike that of onCapAAC.
                        m_pcm_listen.onCapPCM(m_pcm_buf, m_nSize, m_nPts, m_nFlag);
                    }
                }
            }

            // Also covers a failed format query, which likewise ends polling.
            if(ret < 0 && null != m_pcm_listen) {
                m_pcm_listen.onErr(-2);
            }
            else if(ret == 3)
            {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return ret;
        }


        /**
         * m_bStart is set first so that open can stop waiting.
         */
        public void run() {

            m_bStart = true;

            while (!m_bIsQuit) {
                int ret = -1;

                if((mAudStyle & 2/*AAC*/) != 0) {
                    ret = aac_proc();
                }
                else
                {
                    ret = pcm_proc();
                }

                if(ret < 0)
                    break;
            }
        }

        private ByteBuffer m_aac_buf = null;
        private ByteBuffer m_pcm_buf = null;
        private ByteBuffer m_extra_buf = null;
        /**
         * Volatile because open polls it from another thread.
         */
        private volatile boolean m_bStart = false;
        private audio_cap_interf m_ui_interf = null;
        /**
         * Written by join_cap from the stopping thread.
         */
        private volatile boolean m_bIsQuit = false;
        private boolean m_bIsEof = false;
        private int mItemIdx = 0;

        private int mAudStyle = 0;

        /**
         * Stays true once the format has been read, so QueryPlayerPCMInfo is called only until it
         * first returns 0.
         */
        private boolean m_bIsQueryPcmInfo = false;
    }

    public native int QueryPlayerPCMInfo();
    public native int QueryPlayerPCM(ByteBuffer aud_buf);
    public native int QueryPlayerAAC(ByteBuffer aud_buf);
    public native int CloseQueryMedia();


    private int mItemIdx = 0;

    private int m_aud_style = 0;

    private PlayerThreadPool m_thread = null;
    private pcm_cap_interf m_pcm_listen = null;
    private audio_cap_interf m_ui_listen = null;

    private int m_nChannes = 0;
    private int m_nPcmSize = 0;

    /**
     * Gates both PCM dump methods; while false they return at once.
     */
    private boolean m_bIsTestDump = false;
    private FileOutputStream m_outputStream = null;
    private FileOutputStream m_inputStream = null;

    /**
     * Size, flag and timestamp of the latest delivered block, read by the thread right after each
     * native query.
     */
    private int m_nSize = 0;
    private int m_nFlag = 0;
    private long m_nPts = 0;

    /**
     * PCM format passed to onPCMInfoReady after QueryPlayerPCMInfo succeeds.
     */
    private int m_nChannels = 0;
    private int m_nSampleRt = 0;
    private int m_nBitsPerSample = 0;

    private static final String TAG = "audioPlayerQuery";

}
