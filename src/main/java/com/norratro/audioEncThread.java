/*
 * Runs an audio encoder loop on its own thread. It pulls PCM from the recording callback into
 * MediaCodec input buffers and hands each encoded AAC output buffer back to the same callback,
 * with a timestamp and a config-or-data flag. run sets up the buffer arrays once, then keeps
 * calling audioEncProc with a zero timeout; each call first tries to feed one input buffer and
 * drains output only when no input buffer is free. Steps return 0 to continue at once, 3 to sleep
 * 1 ms and retry, or a negative value to stop and report through setErr. Another thread ends the
 * loop with setQuit.
 */
package com.norratro;

import android.annotation.SuppressLint;
import android.media.MediaCodec;

import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
class audioEncThread extends Thread {

    private static final String TAG = "audioencthread";

    /**
     * Only stores references; nothing touches the codec until run calls init_param on the new
     * thread.
     */
    public audioEncThread(MediaCodec codec, audioenc.audio_recrod_cb record_cb)
    {
        m_codec = codec;
        m_record_cb = record_cb;
        m_dump = new audioDump();
    }

    /**
     * run checks this volatile flag once per loop pass, so the thread exits after the current
     * encode step rather than at once.
     */
    public void setQuit()
    {
        m_bIsQuit = true;
    }

    private boolean IsQuit()
    {
        return m_bIsQuit;
    }

    @Override
    public void run() {
        // Set before init_param, so isStart turns true even if setup then fails.
        m_bIsStart = true;
        int ret = 0;

        ret = init_param();

        if(ret < 0)
        {
            LogDebug.e(TAG, "init param fail");
            m_record_cb.setErr(ret);
            return;
        }

        while(!IsQuit())
        {
            // A zero timeout makes both dequeue calls non-blocking; any waiting is done by the 1
            // ms sleep when the step returns 3.
            ret = audioEncProc(0);

            // 3 means this pass found nothing to hand over. A return of 0 loops again without
            // sleeping, because an output frame or a format or buffer event was just handled.
            if(ret == 3)
            {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the loop without reporting an error, since ret is still 3
                    // here.
                    break;
                }
            }
            else if(ret < 0)
            {
                break;
            }
            else if(ret == 1)
            {
                LogDebug.i(TAG, "20161008 audio encode eof!");
                break;
            }
        }

        // Only failures are reported; a quit request or an interrupt leaves ret non-negative and
        // ends silently.
        if(ret < 0)
            m_record_cb.setErr(ret);
    }

    public boolean isStart()
    {
        return m_bIsStart;
    }

    /**
     * Caches the codec's input and output buffer arrays, a reusable BufferInfo and the maximum PCM
     * bytes per fill, then returns 0; returns -1 on failure. The output array may later be
     * replaced on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    @SuppressWarnings("deprecation")
    private int init_param()
    {
        try {
            m_inputInfo = new InputInfo();

            if(m_inputInfo == null)
                return -1;

            m_InputBuffers = m_codec.getInputBuffers();
            if(m_InputBuffers == null)
                return -1;

            m_OutputBuffers = m_codec.getOutputBuffers();
            if(m_OutputBuffers == null)
                return -1;
        }catch (IllegalArgumentException e)
        {
            LogDebug.i(TAG, "codec configure fail");
            e.printStackTrace();
            return -1;//configure fail
        }

        m_info = new MediaCodec.BufferInfo();

        if(m_info == null)
            return -1;

        // Passed as the size limit to every getAudioData call.
        m_nMaxSize = m_record_cb.getBufferSize();

        return 0;
    }

    /**
     * Dequeues a free input buffer and keeps its index and buffer in m_inputInfo for
     * Input_Deliver_Proc. Returns 0 on success and 3 when the codec has none free, which is a
     * normal wait, not an error.
     */
    private int Input_Init_Proc(int timeout)
    {
        int ret = 0;
        int idx = 0;

        idx = m_codec.dequeueInputBuffer(timeout);

        if (idx >= 0) {
            m_inputInfo.nIdx = idx;
            m_inputInfo.buffer = m_InputBuffers[idx];
            // Clearing sets position to 0 and limit to capacity, so the callback writes from the
            // start.
            m_inputInfo.buffer.clear();

            if(m_inputInfo.buffer == null) {
                ret = -1;
            }
        } else {
            // no input buffer available yet
            ret = 3;
        }

        return ret;
    }

    /**
     * Fills the buffer taken by Input_Init_Proc with PCM and queues it. A zero or negative size
     * from the callback returns -1, which ends encoding.
     */
    private int Input_Deliver_Proc(int timeout)
    {
        int ret = 0;
        int nSize = 0;

        m_record_cb.is_silence();

        nSize = m_record_cb.getAudioData(m_inputInfo.buffer, m_nMaxSize);

        if (nSize <= 0) {
            LogDebug.e(TAG, "getaudiodata err size " + nSize);
            ret = -1;
        } else {
            //dump pcm
            if (m_dump != null && nSize > 0)
                (m_dump).dumpPCM(m_inputInfo.buffer, nSize);

            // Running total of PCM bytes sent to the codec.
            m_inputSize += nSize;

            // The timestamp is the monotonic clock in microseconds, the unit MediaCodec uses.
            // nSize bytes from offset 0 are queued; for example, nSize 2048 queues bytes 0 to
            // 2047.
            m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, nSize, System.nanoTime() / 1000, 0);
        }

        return ret;
    }

    /**
     * Two-stage state machine on m_input_state: stage 0 acquires a buffer, and stage 1 fills and
     * queues it and then goes back to stage 0. Both stages can run in one call, so a successful
     * pass moves 0 to 1 to 0 and returns 0. With no free buffer the state stays 0 and 3 is
     * returned; if filling fails the state stays 1 and -1 is returned.
     */
    private int InputProc(int timeout)
    {
        int ret = 0;

        if(m_input_state == 0)//init input stage
        {
            ret = Input_Init_Proc(timeout);
            if(ret == 0)
            {
                m_input_state = 1;// next stage
            }

        }

        if(1 == m_input_state)// fill audio data stage
        {
            ret = Input_Deliver_Proc(timeout);
            if(ret == 0)
            {
                m_input_state = 0;//roll over to stage one : init inputstage.
            }
            else if(ret == 3)
            {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Handles at most one output event. Returns 3 when nothing is ready; 0 after a format change,
     * a buffer-array change or a delivered frame; and -1 if the indexed buffer is missing.
     */
    private int OutputInitProc(int timeout)
    {
        int ret = 0;

        int res = m_codec.dequeueOutputBuffer(m_info, timeout);

        if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
            ret = 3;
        } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // format change needs no handling here
        } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // After this event, indices returned later must be looked up in the new array, not the
            // cached one.
            m_OutputBuffers = m_codec.getOutputBuffers();
        } else {
            ByteBuffer outputFrame = m_OutputBuffers[res];

            if (outputFrame == null) {
                LogDebug.e(TAG, "outputFrame == null");
                ret = -1;
                return ret;
            }

            // Narrows the view to the encoded bytes; for example, offset 0 and size 256 give
            // position 0 and limit 256.
            outputFrame.position(m_info.offset);
            outputFrame.limit(m_info.offset + m_info.size);

            if(m_dump != null)
                (m_dump).dumpAAC(outputFrame, m_info.offset, m_info.size);

            // the first output frame is passed on as codec config
            long pts = 0;
            int bCodec_Config = 0;
            if(m_bFirst)
            {
                m_bFirst = false;

                pts = 0;
                bCodec_Config = 1;
            }
            else
            {
                // Later frames take their pts from the callback's getAudTime, not from the codec's
                // BufferInfo.
                pts = m_record_cb.getAudTime();
                bCodec_Config = 2;
            }

            m_record_cb.cap_aac(outputFrame, m_info.offset, m_info.size, pts, bCodec_Config);

            m_outputSize += m_info.size;

            // Released only after cap_aac returns, so the callback must be finished with
            // outputFrame by then; false means nothing is rendered.
            m_codec.releaseOutputBuffer(res, false);

            // One-time log of when the first AAC frame was produced.
            if(!m_bStatFlag)
            {
                m_bStatFlag = true;
                LogDebug.i(TAG, "20151016 first produce aac time " + System.currentTimeMillis());
            }

        }

        return ret;
    }

    /**
     * Runs the output step only while m_output_state is 0, its initial value.
     */
    private int OutputProc(int timeout)
    {
        int ret = 0;

        if(0 == m_output_state)
        {
            ret = OutputInitProc(timeout);
        }

        return ret;
    }

    /**
     * Puts both stage machines back to their first stage.
     */
    private void stateflush()
    {
        m_input_state = 0;
        m_output_state = 0;
    }

    /**
     * One encode step. A successful input feed returns 3 without touching output, so output is
     * drained only on passes where no input buffer was free, and the result then comes from
     * OutputProc. An IllegalStateException from any codec call becomes -1.
     */
    private int audioEncProc(int timeout)
    {
        int ret = 0;
        try{
            ret = InputProc(timeout);

            if(ret == -1)
            {
                LogDebug.e(TAG, "InputProc err");
                return ret;
            }
            // Input queued a buffer; reporting 3 makes run sleep 1 ms before the next feed.
            if(ret == 0)
                return 3;
            if(ret == 1)
            {
                return ret;
            }

            ret = OutputProc(timeout);
            if(ret == -1)
            {
                LogDebug.e(TAG, "OutputProc err");
                return ret;
            }

        }catch(IllegalStateException e)
        {
            ret = -1;
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Index and buffer of the input slot held between the acquire and fill stages.
     */
    class InputInfo
    {
        int nIdx;
        ByteBuffer buffer;
    }

    private MediaCodec m_codec = null;
    private audioenc.audio_recrod_cb m_record_cb = null;
    /**
     * Written by setQuit from another thread and read by run, hence volatile.
     */
    private volatile boolean m_bIsQuit = false;

    /**
     * Read by other threads through isStart.
     */
    private volatile boolean m_bIsStart = false;

    private ByteBuffer[] m_InputBuffers = null;
    private ByteBuffer[] m_OutputBuffers = null;

    private MediaCodec.BufferInfo m_info = null;
    private InputInfo m_inputInfo = null;

    /**
     * 0 means acquire an input buffer; 1 means fill and queue it.
     */
    private int m_input_state = 0;
    private int m_output_state = 0;

    private int m_nMaxSize = 0;

    /**
     * Running byte totals of PCM fed in and AAC taken out.
     */
    private long m_inputSize = 0;
    private long m_outputSize = 0;

    private audioDump m_dump = null;

    /**
     * Marks the first output frame, which cap_aac receives with flag 1 and pts 0.
     */
    private boolean m_bFirst = true;
    private boolean m_bStatFlag = false;
}
