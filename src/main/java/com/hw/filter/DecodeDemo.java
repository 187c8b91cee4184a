/*
 * Decodes the first video track of a fixed MP4 file with MediaCodec and renders frames to a
 * Surface, one non-blocking step per decode() call. create() must run first: it opens the
 * extractor, starts the codec and keeps the DecodeCache shared with the caller. Each decode()
 * queues at most one sample and takes at most one output, holding one frame in the cache so a call
 * renders the previous call's frame. decode() returns 0 after a buffer or format change, 3 with no
 * output ready, 18 when the first frame is held, 6 when a frame is rendered and 1 at the end.
 */
package com.hw.filter;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.Surface;

import com.nativecore.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class DecodeDemo extends BaseDecoder {
    private static final String TAG = "Decode_Demo_Test";
    private MediaExtractor extractor = null;
    private MediaCodec m_codec = null;
    private DecodeCache m_dec_cache = null;
    private ByteBuffer[] m_InputBuffers = null;
    private ByteBuffer[] m_OutputBuffers = null;
    private MediaCodec.BufferInfo m_info = null;
    /**
     * True while a decoded frame is held in the cache and not yet rendered; set by the first
     * output frame, cleared at end of stream.
     */
    private boolean m_first_flag = false;
    private boolean m_input_eos = false;
    private boolean m_output_eos = false;
    /**
     * Wall-clock milliseconds of the previous output frame, used only for the interval shown in
     * the log.
     */
    private long m_last_avaiableTime = 0;
    /**
     * When true, create() and decode() also copy the codec config data and every queued compressed
     * sample into the file at m_strFile.
     */
    private boolean m_bIsWriteFile = false;
    private FileOutputStream m_outputStream = null;
    private String m_strFile = Environment.getExternalStorageDirectory() + "/test.264";
    private String m_path = Environment.getExternalStorageDirectory() + "/demo_clip.mp4";

    private int mItemIdx = 0;
    private int m_cnt = 0;
    /**
     * Presentation time in microseconds of the frame last rendered, returned by get_pts().
     */
    private long m_pts = 0;

    public DecodeDemo(int idx) {
        mItemIdx = idx;
    }

    @Override
    public int release() {
        return DestroyCodec();
    }

    /**
     * stop() and release() have separate try blocks so release is still tried if stop throws;
     * m_codec becomes null only after release succeeds.
     */
    private int DestroyCodec() {
        LogDebug.i(TAG, "20150716 CodecEngineDetroy ENTER");
        if (null != m_codec) {
            try {
                m_codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            LogDebug.i(TAG, "20150716 CodecEngineDetroy stop end");
            try {
                m_codec.release();
                m_codec = null;
                LogDebug.i(TAG, "20150716 release end");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (null != extractor) {
            extractor.release();
            extractor = null;
        }
        LogDebug.i(TAG, "20150716 CodecEngineDetroy end");
        return 0;
    }

    /**
     * Returns -1 when the file cannot be opened, no track has a MIME type starting with video/, or
     * the decoder cannot be created; otherwise 0 with the codec started.
     */
    @Override
    public int create(Surface surface, DecodeCache m_dec_cache) {
        this.m_dec_cache = m_dec_cache;

        if (m_bIsWriteFile) {
            try {
                m_outputStream = new FileOutputStream(m_strFile);
                LogDebug.d(TAG, "encoded output will be saved as " + m_strFile);
            } catch (IOException ioe) {
                LogDebug.w(TAG, "Unable to create debug output file " + m_strFile);
                throw new RuntimeException(ioe);
            }
        }

        extractor = new MediaExtractor();
        if (null == extractor)
            return -1;
        try {
            this.extractor.setDataSource(m_path);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        for (int i = 0; i < this.extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                extractor.selectTrack(i);
                try {
                    m_codec = MediaCodec.createDecoderByType(mime);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }

                int width = format.getInteger(MediaFormat.KEY_WIDTH);
                int height = format.getInteger(MediaFormat.KEY_HEIGHT);

                // The two codec-specific data buffers are written ahead of any sample, and only
                // when both exist, so the dump starts with the stream's configuration data.
                if (m_bIsWriteFile && null != m_outputStream) {
                    ByteBuffer bb0 = format.getByteBuffer("csd-0");
                    ByteBuffer bb1 = format.getByteBuffer("csd-1");

                    if (null != bb0 && null != bb1) {
                        byte[] outData0 = new byte[bb0.capacity()];
                        bb0.get(outData0);
                        try {
                            m_outputStream.write(outData0);
                        } catch (IOException ioe) {
                            LogDebug.w(TAG, "failed writing debug data to file");
                            throw new RuntimeException(ioe);
                        }

                        byte[] outData1 = new byte[bb1.capacity()];
                        bb1.get(outData1);
                        try {
                            m_outputStream.write(outData1);
                        } catch (IOException ioe) {
                            LogDebug.w(TAG, "failed writing debug data to file");
                            throw new RuntimeException(ioe);
                        }
                    }
                }

                LogDebug.i(TAG, "extract width: " + width + " height: " + height + " formats: " + format);

                m_codec.configure(format, surface, null, 0);
                break;
            }
        }

        if (null == m_codec)
            return -1;
        m_codec.start();
        // The indices returned by dequeueInputBuffer and dequeueOutputBuffer index into these
        // arrays, so they are fetched after start().
        m_InputBuffers = m_codec.getInputBuffers();
        m_OutputBuffers = m_codec.getOutputBuffers();

        m_info = new MediaCodec.BufferInfo();
        if (m_info == null)
            return -1;

        return 0;
    }

    @Override
    public long get_pts() {
        return m_pts;
    }

    @Override
    public int decode() {
        if (m_output_eos)
            return 1;

        long tm = System.currentTimeMillis();
        // Once end of stream has been queued no input buffer is requested; the zero timeout makes
        // dequeue return at once instead of blocking.
        int inputBufIndex = m_input_eos ? -1 : m_codec.dequeueInputBuffer(0);
        if (inputBufIndex >= 0) {
            ByteBuffer inputBuf = m_InputBuffers[inputBufIndex];
            int chunkSize = extractor.readSampleData(inputBuf, 0);
            // A negative size means the extractor has no more samples. An empty end-of-stream
            // buffer is queued once and output keeps being drained.
            if (chunkSize < 0) {
                LogDebug.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                m_codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                m_input_eos = true;
            } else {
                // Copying the sample moves the buffer's position, but queueInputBuffer below
                // passes offset 0 and chunkSize explicitly, so the queued data is the whole
                // sample.
                if (m_bIsWriteFile) {
                    if (null != m_outputStream) {
                        byte[] outData = new byte[chunkSize];
                        inputBuf.get(outData);
                        try {
                            m_outputStream.write(outData);
                        } catch (IOException ioe) {
                            LogDebug.w(TAG, "failed writing debug data to file");
                            throw new RuntimeException(ioe);
                        }
                    }
                }

                // The extractor's sample time in microseconds becomes the buffer's presentation
                // time; advance() moves to the next sample only after the current one is queued.
                m_codec.queueInputBuffer(inputBufIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                extractor.advance();
            }
        }

        int outputBufIndex = m_codec.dequeueOutputBuffer(m_info, 0);
        switch (outputBufIndex) {
            // A changed output buffer set replaces the array so later indices resolve against it;
            // 0 tells the caller to call again.
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                m_OutputBuffers = m_codec.getOutputBuffers();
                return 0;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                MediaFormat oformat = m_codec.getOutputFormat();
                LogDebug.i(TAG, "20160512 Time ------------ New format " + oformat);
                return 0;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return 3;
            default:
                if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    m_codec.releaseOutputBuffer(outputBufIndex, false);
                    // The held frame is rendered and reported as 6 so that it is drawn; the next
                    // call then returns 1.
                    if (m_first_flag) {
                        int heldIdx = m_dec_cache.pop_cache_idx();
                        m_pts = m_dec_cache.get_cache_time();
                        m_codec.releaseOutputBuffer(heldIdx, true);
                        m_first_flag = false;
                        m_output_eos = true;
                        return 6;
                    }
                    return 1;
                }
                ByteBuffer dstBB = m_OutputBuffers[outputBufIndex];
                long tm0 = System.currentTimeMillis();
                LogDebug.i(TAG, "20160512test decode CurTime " + tm0 + " diff " + (tm0 - tm)
                        + " pts " + m_info.presentationTimeUs + " from last diff " + (tm0 - m_last_avaiableTime)
                        + " cnt " + m_cnt);
                m_cnt++;
                m_last_avaiableTime = tm0;

                // First frame: cached but not rendered, so nothing is drawn and m_pts is
                // unchanged; 18 reports this.
                if (!m_first_flag) {
                    m_first_flag = true;
                    m_dec_cache.cache_info(outputBufIndex, m_info.presentationTimeUs);
                    return 18;
                }

                // render the previously cached buffer and keep the new one
                int cachedIdx = m_dec_cache.pop_cache_idx();
                // m_pts takes the cached frame's time, so it lags the decoder by one frame: with
                // outputs at 0, 66666 and 133333 microseconds, the second output renders the frame
                // at 0 and m_pts becomes 0.
                m_pts = m_dec_cache.get_cache_time();
                m_codec.releaseOutputBuffer(cachedIdx, true);
                m_dec_cache.cache_info(outputBufIndex, m_info.presentationTimeUs);
                LogDebug.i(TAG, "hw mediacodec pts " + m_pts);

                // When the newest frame is past 18000000 microseconds, the switch is left and 1 is
                // returned even though a frame was just rendered and another cached.
                if (m_info.presentationTimeUs > 18000000)
                    break;
                return 6;
        }

        return 1;
    }

    /**
     * Accepts the stream description and ignores it, returning 0; this decoder reads its
     * parameters from the file.
     */
    @Override
    public int tras_dec_info(int nMine, int i_nWidth, int i_nHeight, int i_extraSize, int i_SpsSize, int i_PpsSize,
            int nFbrConst) {
        return 0;
    }

}
