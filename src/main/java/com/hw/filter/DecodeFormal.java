/*
 * Decodes an H.264 stream whose samples come from native code into a Surface through MediaCodec.
 * The caller sets the stream description with tras_dec_info(), then calls create(), then decode()
 * repeatedly, and release() at the end. Each decode() runs a non-blocking input step, a two-stage
 * state machine that dequeues a codec buffer and then has GetTrasInputInfo fill it, reading the
 * size and time last stored by tras_set_mdat(), followed by one output step. When bFbrConst is 1,
 * one decoded frame is held in the shared DecodeCache and rendered a call later; otherwise each
 * frame is rendered as soon as it arrives.
 */
package com.hw.filter;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.nativecore.utils.LogDebug;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class DecodeFormal extends BaseDecoder {
    private static final String TAG = "DecodeFormal";
    private MediaCodec m_codec = null;
    private ByteBuffer[] m_InputBuffers = null;
    private ByteBuffer[] m_OutputBuffers = null;
    private MediaCodec.BufferInfo m_info = null;

    /**
     * Sample size and time as last stored by tras_set_mdat(); the time is multiplied by 1000
     * before queueing, so it is taken to be in milliseconds.
     */
    private int m_mdatSize = 0;
    private long m_mdatPts = 0;
    private boolean m_bIsEOF = false;
    private InputInfo m_inputInfo = null;
    /**
     * 0: needs an input buffer, 1: holds a buffer waiting to be filled, 2: end of stream queued,
     * after which no input is processed.
     */
    private int m_input_state = 0;
    private int m_output_state = 0;
    private DecodeCache m_dec_cache = null;

    /**
     * Input buffer taken in state 0 and filled in state 1; if filling fails it stays here and is
     * retried on a later call.
     */
    class InputInfo {
        int nIdx;
        ByteBuffer buffer;

    }

    private int nMine = 0;
    private int nDecWidth = 0;
    private int nDecHeight = 0;
    private int nExtraSize = 0;
    private int nSpsSize = 0;
    private int nPpsSize = 0;
    /**
     * Set to 1 to hold each decoded frame in the DecodeCache for one call before rendering; any
     * other value renders frames at once.
     */
    private int bFbrConst = 0;

    public int mItemIdx = 0;
    private int m_nInDecIdx = 0;

    private long m_nDecPts = 0;
    private int m_nDecIdx = 0;
    private boolean m_first_flag = false;

    public DecodeFormal(int idx) {
        mItemIdx = idx;
    }

    @Override
    public int release() {
        return DestroyCodec();
    }

    /**
     * Must run before create(), which reads the MIME code, size and config-data sizes stored here;
     * returns 0.
     */
    @Override
    public int tras_dec_info(int nMine, int nDecWidth, int nDecHeight, int nExtraSize, int nSpsSize, int nPpsSize,
            int nFbrConst) {
        this.nMine = nMine;
        this.nDecWidth = nDecWidth;
        this.nDecHeight = nDecHeight;
        this.nExtraSize = nExtraSize;
        this.nSpsSize = nSpsSize;
        this.nPpsSize = nPpsSize;
        this.bFbrConst = nFbrConst;
        return 0;
    }

    @Override
    public int create(Surface surface, DecodeCache m_dec_cache) {
        this.m_dec_cache = m_dec_cache;

        m_bIsEOF = false;
        reset_val();
        long sysTime = System.currentTimeMillis();

        // Only code 0 maps to video/avc; any other code gives an empty string and create fails
        // with -1.
        String mine = stx_get_mine(nMine);
        if (mine.equals("")) {
            LogDebug.e(TAG, "stx_get_mine fail: " + -1 + " mine: " + mine);
            return -1;
        }

        if (0 < nDecWidth && 0 < nDecHeight) {

            m_info = new MediaCodec.BufferInfo();
            if (null == m_info) {
                LogDebug.e(TAG, "m_info new fail");
                return -1;
            }

            m_inputInfo = new InputInfo();
            if (null == m_inputInfo) {
                LogDebug.e(TAG, "m_inputInfo null");
                return -1;
            }

            try {
                MediaFormat format = MediaFormat.createVideoFormat(mine, nDecWidth, nDecHeight);
                if (null == format) {
                    LogDebug.e(TAG, "format null");
                    return -1;
                }

                LogDebug.i(TAG, "mediacodecInstance createDecoderByType systime " + (System.currentTimeMillis() - sysTime));
                try {
                    m_codec = MediaCodec.createDecoderByType(mine);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                if (null == m_codec) {
                    LogDebug.e(TAG, "mediacodec createDecoderByType fail");
                    return -1;
                }

                LogDebug.i(TAG, "mediacodecInstance i_extraSize: " + nExtraSize + " SPS " + nSpsSize + " PPS "
                        + nPpsSize + " systime " + (System.currentTimeMillis() - sysTime));

                // Config data is set only when all three sizes are positive; native code fills SPS
                // with type 2 and PPS with type 4, which become csd-0 and csd-1, and a nonzero
                // result ends create with that value.
                if (nExtraSize > 0 && nSpsSize > 0 && nPpsSize > 0) {
                    ByteBuffer bbExData = ByteBuffer.allocateDirect(nExtraSize);
                    ByteBuffer bbSpsData = ByteBuffer.allocateDirect(nSpsSize);
                    ByteBuffer bbPpsData = ByteBuffer.allocateDirect(nPpsSize);

                    if (null == bbExData || null == bbSpsData || null == bbPpsData) {
                        LogDebug.e(TAG, "allocate ByteBuffer fail");
                        return -1;
                    }

                    int nRet = 0;
                    nRet = GetTrasInputInfo(2, bbSpsData);
                    if (0 != nRet) {
                        LogDebug.e(TAG, "codec GetExtraData fail");
                        return nRet;
                    }

                    nRet = GetTrasInputInfo(4, bbPpsData);
                    if (0 != nRet) {
                        LogDebug.e(TAG, "codec GetExtraData fail");
                        return nRet;
                    }

                    format.setByteBuffer("csd-0", bbSpsData);
                    format.setByteBuffer("csd-1", bbPpsData);
                }

                LogDebug.i(TAG, "mediacodecInstance codec configure systime " + (System.currentTimeMillis() - sysTime));
                try {
                    m_codec.configure(format, surface, null, 0);
                } catch (IllegalArgumentException e) {
                    LogDebug.i(TAG, "codec configure fail");
                    e.printStackTrace();
                    return -1;
                }

                LogDebug.i(TAG, "codec start systime " + (System.currentTimeMillis() - sysTime));
                m_codec.start();
                m_InputBuffers = m_codec.getInputBuffers();
                m_OutputBuffers = m_codec.getOutputBuffers();

                LogDebug.i(TAG, "mediacodecInstance codec create success===== format  " + format + " systime "
                        + (System.currentTimeMillis() - sysTime));
                return 0;
            } catch (IllegalStateException ex) {
                LogDebug.i(TAG, "codec create fail");
                ex.printStackTrace();
                return -1;
            }
        }

        LogDebug.e(TAG, "i_nWidth: " + nDecWidth + " i_nHeight: " + nDecHeight);
        return -1;
    }

    @Override
    public long get_pts() {
        return m_nDecPts;
    }

    /**
     * Runs the input step and, unless it returns -1 or 5, the output step, both with a zero
     * timeout so nothing blocks; an IllegalStateException or a missing codec gives -1, otherwise
     * the output step's result is returned.
     */
    @Override
    public int decode() {
        int nRet = 0;
        int nTimeOut = 0;
        try {
            if (null == m_codec) {
                return -1;
            }

            nRet = InputProc(nTimeOut);
            if (-1 == nRet) {
                LogDebug.e(TAG, "InputProc err");
                return nRet;
            }

            // 5 comes from the fill step returning 3; output is then not drained on this call.
            if (5 == nRet) {
                LogDebug.i(TAG, "no es, not output");
                return 3;
            }

            nRet = OutputProc(nTimeOut);
            if (-1 == nRet) {
                LogDebug.e(TAG, "OutputProc err");
                return nRet;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            nRet = -1;
        }

        return nRet;
    }

    private native int GetTrasInputInfo(int nType, ByteBuffer buffer);

    private boolean IsCodecEOF() {
        return m_bIsEOF;
    }

    private void SetCodecEOF() {
        m_bIsEOF = true;
    }

    /**
     * Clears state, then returns any held frame to the codec unrendered before stopping it; stop
     * and release are tried separately so release still runs when stop throws. Always returns 0.
     */
    private int DestroyCodec() {
        m_bIsEOF = false;
        reset_val();
        LogDebug.i(TAG, "EngineExDetroy ENTER");
        if (null != m_codec) {
            reset_cache();

            try {
                m_codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            LogDebug.i(TAG, "Detroy stop end");

            try {
                m_codec.release();
                m_codec = null;
                LogDebug.i(TAG, "release end");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        LogDebug.i(TAG, "Detroy end");

        m_info = null;
        m_inputInfo = null;

        return 0;
    }

    private int GetMdatSize() {
        return m_mdatSize;
    }

    private long GetMdatPts() {
        return m_mdatPts;
    }

    /**
     * Returns 0 with the buffer recorded in m_inputInfo, 3 when no input buffer is free, -1 when
     * the array slot is null.
     */
    private int Input_Init_Proc(int nTimeOut) {
        int nRet = 0;

        int inputBufIndex = m_codec.dequeueInputBuffer(nTimeOut);
        if (inputBufIndex >= 0) {
            m_inputInfo.nIdx = inputBufIndex;
            m_inputInfo.buffer = m_InputBuffers[inputBufIndex];
            if (null == m_inputInfo.buffer) {
                return -1;
            }

            nRet = 0;
        } else {
            nRet = 3;
            LogDebug.i(TAG, "20160601 dequeueInputBuffer woudld block idx " + inputBufIndex);
        }

        return nRet;
    }

    private int Input_Deliver_Proc(int nTimeOut) {
        int nRet = 0;
        int nMdatSize = 0;
        long nMdatPts = 0;

        // Type 8 asks native code to fill the buffer with the next sample: 0 means a sample is
        // ready, 1 end of stream, a negative value an error; any other value is passed up
        // unchanged.
        nRet = GetTrasInputInfo(8, m_inputInfo.buffer);
        if (nRet < 0) {
            LogDebug.e(TAG, "GetSampleData ERR");
            return -1;
        } else if (0 == nRet) {
            nMdatSize = GetMdatSize();
            // Milliseconds to microseconds: a stored time of 40 is queued as 40000.
            nMdatPts = GetMdatPts() * 1000;
            LogDebug.i(TAG, "20160601 dequeueInputBuffer nMdatSize: " + nMdatSize + " nMdataPts: " + nMdatPts
                    + " in_cnt " + m_nInDecIdx++);
            m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, nMdatSize, nMdatPts, 0);
            return 0;
        } else if (1 == nRet) {
            LogDebug.i(TAG, "Input_Deliver_Proc EOF");
            m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return 1;
        }

        return nRet;
    }

    /**
     * State 0 dequeues a buffer and on success moves to 1 so the same call fills it; a filled
     * sample returns to 0, end of stream moves to 2. With no free buffer the state stays 0 and 3
     * is returned; a fill result of 3 becomes 5.
     */
    private int InputProc(int nTimeOut) {
        int nRet = 0;

        if (0 == m_input_state) {
            nRet = Input_Init_Proc(nTimeOut);
            if (0 == nRet)
                m_input_state = 1;
        }

        if (1 == m_input_state) {
            nRet = Input_Deliver_Proc(nTimeOut);
            if (0 == nRet)
                m_input_state = 0;
            else if (1 == nRet) {
                LogDebug.i(TAG, "===============CODEC ENGINE EOF==============");
                m_input_state = 2;
            } else if (3 == nRet) {
                nRet = 5;
            }
        }

        return nRet;
    }

    /**
     * Applies only when bFbrConst is 1; the held buffer is returned unrendered, and an index below
     * 0 means an earlier pop already emptied the slot.
     */
    private void reset_cache() {
        if (1 == bFbrConst && null != m_dec_cache) {
            int out_idx = m_dec_cache.pop_cache_idx();
            if (out_idx >= 0) {
                if (null != m_codec)
                    m_codec.releaseOutputBuffer(out_idx, false);
                LogDebug.i(TAG, "relase cache idx " + out_idx);
            }
        }
    }

    /**
     * Only a format change loops; every other case ends the loop. Returns 3 for changed buffers or
     * no output, -1 for another negative index, 1 at end of stream, 18 when the first frame is
     * held and 6 after rendering.
     */
    private int OutputInitProc(int nTimeOut) {
        int nRet = 0;

        while (true) {
            int outputBufIndex = m_codec.dequeueOutputBuffer(m_info, nTimeOut);
            if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                m_OutputBuffers = m_codec.getOutputBuffers();
                nRet = 3;
                LogDebug.i(TAG, "20160601 dec output buffer change");
                break;
            } else if (MediaCodec.INFO_TRY_AGAIN_LATER == outputBufIndex) {
                nRet = 3;
                LogDebug.i(TAG, "20160601 dec output try again");
                break;
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                LogDebug.i(TAG, "20160601 dec output ----------- New format " + m_codec.getOutputFormat());
                continue;
            } else if (0 > outputBufIndex) {
                LogDebug.e(TAG, "20160601 dec output err: " + outputBufIndex);
                nRet = -1;
                break;
            }

            LogDebug.i(TAG, "20160601 dec output pts " + m_info.presentationTimeUs + " cnt " + m_nDecIdx);
            m_nDecIdx++;

            // At end of stream the held frame is released without being drawn, then the empty
            // end-of-stream buffer.
            if (0 != (m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                LogDebug.i(TAG, "20160531 decode eof");
                reset_cache();
                m_codec.releaseOutputBuffer(outputBufIndex, false);
                SetCodecEOF();
                nRet = 1;
                break;
            }
            // First frame in hold mode: cached and not rendered, returning 18 with m_nDecPts
            // unchanged.
            if (1 == bFbrConst) {
                if (!m_first_flag) {
                    m_first_flag = true;
                    m_dec_cache.cache_info(outputBufIndex, m_info.presentationTimeUs);
                    nRet = 18;
                    break;
                }

                // render the previously cached buffer and keep the new one
                int cachedIdx = m_dec_cache.pop_cache_idx();
                // The rendered time is the cached frame's, one frame behind: with outputs at 0 and
                // 40000 microseconds the second call draws the frame at 0 and m_nDecPts becomes 0.
                m_nDecPts = m_dec_cache.get_cache_time();
                m_codec.releaseOutputBuffer(cachedIdx, true);
                m_dec_cache.cache_info(outputBufIndex, m_info.presentationTimeUs);
            } else {
                m_nDecPts = m_info.presentationTimeUs;
                m_codec.releaseOutputBuffer(outputBufIndex, true);
            }

            LogDebug.i(TAG, "decode outpts " + m_nDecPts);
            nRet = 6;
            break;
        }

        return nRet;
    }

    /**
     * Once the output state is 2 no more buffers are dequeued, and the EOF flag makes this and
     * every later call return 1 until the codec is destroyed.
     */
    private int OutputProc(int nTimeOut) {
        int nRet = 0;
        if (0 == m_output_state) {
            nRet = OutputInitProc(nTimeOut);
            if (1 == nRet)
                m_output_state = 2;
        }

        if (IsCodecEOF())
            nRet = 1;

        return nRet;
    }

    private String stx_get_mine(int mine) {
        String strMine = "";
        if (0 == mine)
            strMine = "video/avc";

        return strMine;
    }

    private void flush_state() {
        m_input_state = 0;
        m_output_state = 0;
    }

    private void reset_val() {
        flush_state();
        m_inputInfo = null;
        m_InputBuffers = null;
        m_OutputBuffers = null;
        m_first_flag = false;
    }

    /**
     * Stores the size and time of the next sample; Input_Deliver_Proc reads them right after the
     * fill call returns 0.
     */
    public int tras_set_mdat(int size, long pts) {
        m_mdatSize = size;
        m_mdatPts = pts;
        return 0;
    }

}
