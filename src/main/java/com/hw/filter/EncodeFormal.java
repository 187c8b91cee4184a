/*
 * Drives an Android MediaCodec video encoder, either H.264 or HEVC, that takes its input through a
 * Surface and passes the compressed output to a listener or to a native sink. tras_enc_param
 * stores the parameters, and init then configures and starts the codec. Each encode call drains
 * every ready output buffer in proc. When the codec reports its output format, the codec-specific
 * data is packed into m_byteExtra. That data is sent once ahead of the first frame and is also
 * prepended to key-flagged frames through a reusable buffer. release stops the codec and frees the
 * surface and the optional test muxer.
 */
package com.hw.filter;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;

import com.interf.video_cap_interf;
import com.nativecore.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint({ "NewApi" })
public class EncodeFormal extends BaseEncoder {

	private MediaCodec.BufferInfo mBufferInfo;

	// nEncoderType 1 selects HEVC and its file name; any other value falls back to AVC.
	public EncodeFormal(int nItemIdx, int nEncoderType) {
		mItemIdx = nItemIdx;
		if (nEncoderType == 1) {
			mEncoderType = 1;
			mEncoderName = "video/hevc";
			m_strFile = Environment.getExternalStorageDirectory()
					+ "/hevc.265";
		} else {
			mEncoderType = 0;
			mEncoderName = "video/avc";
			m_strFile = Environment.getExternalStorageDirectory()
					+ "/avc.264";
		}
	}

	// Scratch storage for key frames that get extra data prepended: the bytes are assembled in tmp
	// on the heap and then copied into the direct buffer buf, and nMaxSize is the capacity of
	// both.
	class BUF_INFO {
		ByteBuffer buf;
		byte[] tmp;
		int nMaxSize;

	}

	private static final boolean m_bIsTest = false;
	private static final String TAG = "EncodeProc";
	public static final String ENCODER_H264_NAME = "video/avc";
	public static final String ENCODER_HEVC_NAME = "video/hevc";

	private String mEncoderName = ENCODER_H264_NAME;
	
	private int mEncoderType = 0; //0 avc 1 hevc
	private int nEncWidth = 360; 
	private int nEncHeight = 640;
	private int nEncBitsRate = 1000000;
	private int nEncFrameRate = 30;
	private int nEncKeyVal = 2;
	private video_cap_interf m_listen = null;
	private ByteBuffer m_byteExtra = null;
	private boolean m_bIsReadyExtra = false;


	public int get_width() {
		return nEncWidth;
	}

	public int get_height() {
		return nEncHeight;
	}

	public void set_listen(video_cap_interf listen) {
		m_listen = listen;
	}

	// Returns the codec-specific data only after an output-format event has filled it; it is null
	// before init, after release, or before the first format change.
	public ByteBuffer get_vid_extra() {
		if (mEncoder == null)
			return null;
		else if (!m_bIsReadyExtra)
			return null;
		else
			return m_byteExtra;
	}

	private static final String ENCODER_H264_FILE_SUFFIX = "avc.264";
	private static final String ENCODER_HEVC_FILE_SUFFIX = "hevc.265";
	private static String m_strFile;
	private MediaCodec mEncoder;
	private MediaFormat mEncodedFormat;
	private int mItemIdx = 0;
	private static FileOutputStream m_outputStream;
	private boolean m_bIsWriteExtra = false;

	// Changes the bitrate of the running encoder without restarting it. Returns -1 on platforms
	// below API 18 or when init has not created an encoder, and 0 otherwise.
	public int adjust_bitrate(int encBitRate) {
		int nRet = -1;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			LogDebug.e(TAG,
					"api not support adjust bitrate sdk "
							+ Build.VERSION.SDK_INT);
			return nRet;
		}

		if (mEncoder == null) {
			LogDebug.e(TAG,
					"adjust bitrate fail encoder null");
			return nRet;
		}

		LogDebug.i(TAG, "adjust bitrate encoder "
				+ "targetBitrate " + encBitRate);

		Bundle param = new Bundle();
		param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, encBitRate);
		mEncoder.setParameters(param);
		nRet = 0;
		return nRet;
	}
	
	public void start_record(){
		LogDebug.i(TAG, "test2016 start_record=====");
		return;
	}

	// Only stores the values, which take effect at the next init, so this must be called before
	// init.
	public int tras_enc_param(int width, int height, int bits, int frame,
			int keyData) {
		nEncWidth = width;
		nEncHeight = height;
		nEncBitsRate = bits;
		nEncFrameRate = frame;
		nEncKeyVal = keyData;
		return 0;
	}

	// Validates the stored parameters, configures the codec for Surface input and starts it,
	// returning 0 on success and -1 on any failure. A key interval of 0 or -1 passes the check and
	// sets m_bTotalKey, which later stops extra data being prepended to key frames after the first
	// sent frame; values below -1 are rejected.
	public int init() {
		int nRet = -1;
		MediaFormat format = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			LogDebug.e(TAG,
					"api not support mediacodec encode sdk "
							+ Build.VERSION.SDK_INT);
			return nRet;
		}

		if (nEncWidth <= 0 || nEncHeight <= 0 || nEncBitsRate <= 0
				|| nEncFrameRate <= 0 || nEncKeyVal < -1) {
			LogDebug.i(TAG,
					"encode init param err");
			return nRet;
		}

		if (nEncKeyVal <= 0) {
			m_bTotalKey = true;
		}

		try {
			format = MediaFormat.createVideoFormat(mEncoderName, nEncWidth,
					nEncHeight);
			if (format == null) {
				return nRet;
			}
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
					MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

			format.setInteger(MediaFormat.KEY_BIT_RATE, nEncBitsRate);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, nEncFrameRate);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, nEncKeyVal);
			LogDebug.d(
					TAG,"mediacodecInstance encode hashcode "
							+ hashCode() + " format: " + format);
			mBufferInfo = new MediaCodec.BufferInfo();
			if (mBufferInfo == null) {
				return nRet;
			}
			mEncoder = MediaCodec.createEncoderByType(mEncoderName);
			if (mEncoder == null) {
				return nRet;
			}
			// configure has to come before createInputSurface, and the surface has to exist before
			// start for Surface input.
			mEncoder.configure(format, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			mInputSurface = mEncoder.createInputSurface();
			if (mInputSurface == null) {
				return nRet;
			}
			mEncoder.start();
			LogDebug.i(TAG,
					"mediacodecInstance encode start success ");
		} catch (IllegalStateException e) {
			LogDebug.e(TAG,
					"mediacodecInstance IllegalStateException ");
			e.printStackTrace();
			return nRet;
		} catch (Exception e) {
			LogDebug.e(TAG,
					"mediacodecInstance Exception ");
			e.printStackTrace();
			return nRet;
		}

		return 0;
	}

	private Surface mInputSurface;

	public Surface getInputSurface() {
		return mInputSurface;
	}

	// Ends Surface input; the encoder later emits a buffer flagged end of stream, which proc turns
	// into return value 1.
	public int set_eof() {
		try {
			if (mEncoder != null)
				mEncoder.signalEndOfInputStream();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	// Copies the whole backing arrays of both inputs into out, so both must be array-backed and
	// out must hold both; out is then rewound so readers start at byte 0.
	private int combine_extradata(ByteBuffer left, ByteBuffer right,
			ByteBuffer out) {
		out.put(left.array());
		out.put(right.array());
		((Buffer) out).rewind();
		return 0;
	}

	private int combine_extradata(ByteBuffer csd0, ByteBuffer out) {

		out.put(csd0.array());
		((Buffer) out).rewind();
		return 0;
	}


	// Encoder type 0 packs the AVC csd-0 and csd-1 buffers; any other type packs the single HEVC
	// csd-0 buffer.
	private int write_header() {
		int nRet = 0;
		if(mEncoderType == 0)
			nRet = write_h264_header();
		else
			nRet = write_hevc_header();
		
    	return nRet;
    }


	// Sizes m_byteExtra from the capacities of csd-0 and csd-1 and stores them back to back; for
	// example, 20-byte and 8-byte buffers give a 28-byte result. On success m_bIsReadyExtra lets
	// get_vid_extra hand it out.
	private int write_h264_header() {
		int nRet = -1;

		ByteBuffer spsb = mEncodedFormat.getByteBuffer("csd-0");
		if (spsb == null)
			return -1;

		ByteBuffer ppsb = mEncodedFormat.getByteBuffer("csd-1");
		if (ppsb == null)
			return -1;

		if (m_byteExtra != null) {
			m_byteExtra = null;
		}

		m_byteExtra = ByteBuffer.allocateDirect(spsb.capacity()
				+ ppsb.capacity());
		if (m_byteExtra == null) {
			return -1;
		}

		nRet = combine_extradata(spsb, ppsb, m_byteExtra);
		if (nRet < 0) {
			nRet = -1;
		} else {
			LogDebug.i(TAG, "write extra");
			m_bIsReadyExtra = true;
			nRet = 0;
		}

		return nRet;
	}

	private void test_debug_write_h264_header() {
	}

	// Same as the AVC case but with only csd-0, so m_byteExtra is exactly that buffer's capacity.
	private int write_hevc_header() {
		int nRet = -1;
		
		ByteBuffer csd0 = mEncodedFormat.getByteBuffer("csd-0");
		if(csd0 == null){
			return -1;
		}else{
			if (m_byteExtra != null) {
				m_byteExtra = null;
			}

			m_byteExtra = ByteBuffer.allocateDirect(csd0.capacity());
			if (m_byteExtra == null) {
				return -1;
			}

			nRet = combine_extradata(csd0, m_byteExtra);
			if (nRet < 0) {
				nRet = -1;
			} else {
				LogDebug.i(TAG, "write extra");
				m_bIsReadyExtra = true;
				nRet = 0;
			}
		}
				
		return nRet;
	}

	private void test_debug_write_hevc_header() {
		return;
	}

	private void test_debug_write_header() {

		if (mEncoderType == 0) {
			test_debug_write_h264_header();
		} else {
			test_debug_write_hevc_header();
		}

	}

	// Set by init when the key interval is 0 or -1.
	private boolean m_bTotalKey = false;
	// Counts frames that pri_write has sent successfully; key_copy_extra reads it to decide
	// whether to prepend extra data.
	private int m_nFrameStat = 0;

	// Sends the packed extra data once with flag 1, to the listener or else to the native sink.
	// Returns -1 while no format change has produced the data, which makes pri_write drop the
	// frame. A native failure leaves m_bIsWriteExtra false, so the next frame retries.
	private int pri_write_extradata() {
		int nRet = 0;

		if (m_byteExtra == null) {
			nRet = -1;
			return nRet;
		}

		if (!m_bIsWriteExtra) {		
			
			LogDebug.i(TAG, "test2016 write extradata size " + m_byteExtra.capacity());
			if (m_listen != null) {
				m_listen.onCapEs(m_byteExtra, m_byteExtra.capacity(), 0, 0, 1);
			} else {				
				nRet = SetTrasInputInfo(1, m_byteExtra,
						m_byteExtra.capacity(), 0, 0);		
				if (nRet < 0) {					
					return nRet;
				}
			}
			
			m_bIsWriteExtra = true;
		}

		return nRet;
	}

	// Output of key_copy_extra: the buffer and length that pri_write hands to the listener.
	private BUF_INFO m_buf_info = null;
	private ByteBuffer m_buf_data = null;
	private int m_buf_size = 0;

	// Chooses what pri_write gives the listener. For a flag with bit 0x10 set, it copies the extra
	// data and then the frame into m_buf_info. Other frames, and key frames once m_bTotalKey is
	// set and a frame has been sent, pass through unchanged. Example: 30 bytes of extra data plus
	// a 2000-byte frame exceed the initial 1024, so the buffers grow to 2030 and m_buf_size
	// becomes 2030.
	private int key_copy_extra(ByteBuffer bufdata, int data_size, int nFlag) {
		int nRet = 0;

		if (m_buf_info == null) {
			m_buf_info = new BUF_INFO();
			m_buf_info.nMaxSize = 1024;
			m_buf_info.buf = ByteBuffer.allocateDirect(m_buf_info.nMaxSize);
			m_buf_info.tmp = new byte[m_buf_info.nMaxSize];
			LogDebug.i(TAG, "malloc buf info "
					+ m_buf_info.nMaxSize);
		}
	
		/* prepend extra data to key frames (flag bit 0x10) */
		if ((nFlag & 0x10) != 0) {
			
			/* keyframe not need append extra */
			if (m_bTotalKey && m_nFrameStat > 0) {
             	                
   		     	m_buf_data = bufdata;
   		     	m_buf_size = data_size;	          
	       	
				LogDebug.i(TAG, "not key frame, not copy or m_bTotalKey " + m_bTotalKey + " bFrameStat " + m_nFrameStat);
				return nRet;	       	
			}
			
			// Capacity is the data length here because m_byteExtra was allocated to exactly fit
			// the parameter sets.
			int extra_size = m_byteExtra.capacity();			
			int total = data_size + extra_size;
			
			// The buffers only grow, so a smaller later frame reuses the larger allocation.
			if(total > m_buf_info.nMaxSize) {
				m_buf_info.buf = null;
				m_buf_info.tmp = null;
				LogDebug.i(TAG, "realloc buf info old size "
						+ m_buf_info.nMaxSize
						+ " new size " + total);

				m_buf_info.nMaxSize = total;
				m_buf_info.buf = ByteBuffer.allocateDirect(total);
				m_buf_info.tmp = new byte[m_buf_info.nMaxSize];
			}
			
			// These relative get and put calls advance positions, so the rewinds below reset all
			// three buffers to position 0 for their next reader.
			m_byteExtra.get(m_buf_info.tmp, 0, extra_size);
			bufdata.get(m_buf_info.tmp, extra_size, data_size);
			m_buf_info.buf.put(m_buf_info.tmp, 0, total);				

			((Buffer) m_byteExtra).rewind();
			((Buffer) bufdata).rewind();
			((Buffer) m_buf_info.buf).rewind();
			
			m_buf_data = m_buf_info.buf;
			m_buf_size = total;	          
		} else {
			/* write data direct */
   		 	m_buf_data = bufdata;
   		 	m_buf_size = data_size;	          
       	
			LogDebug.i(TAG, "not key frame, not copy or m_bTotalKey " + m_bTotalKey + " bFrameStat " + m_nFrameStat);
			return nRet;	       	
		}
		
		return 0;
	}
	

	// Sends one encoded frame after the one-time extra data. With a listener it sends the
	// key_copy_extra result; without one it sends the unmodified encodedData to the native sink.
	// The frame counter advances only after a successful send.
	private int pri_write(ByteBuffer encodedData, long pts, long dts,
			int nFlag) {
		int nRet = pri_write_extradata();	
		if (nRet < 0)
			return nRet;
		
		LogDebug.i(TAG, "test2016 write mdat pts " + pts
				+ " size " + mBufferInfo.size);				

		nRet = key_copy_extra(encodedData, mBufferInfo.size, nFlag);
		if(nRet < 0){
			return nRet;
		}
		
		if (m_listen != null) {

			// pts fills both timestamp arguments because proc supplies the same value for dts.
			m_listen.onCapEs(m_buf_data, m_buf_size, pts,pts, nFlag);
			
		} else {

			nRet = SetTrasInputInfo(nFlag, encodedData,
					mBufferInfo.size, pts, pts);
			if (nRet < 0) {				
				return nRet;
			}
		}

		m_nFrameStat++;
		
		return nRet;
	}

	private void test_debug_write_mdat(ByteBuffer encodeData) {
	}

	// Drains output without blocking (timeout 0) until the codec has nothing ready (returns 3),
	// reaches end of stream (1) or fails (-1). The format-changed event has to be handled before
	// frames can be sent, because pri_write_extradata fails while m_byteExtra is null.
	private int proc() {
		ByteBuffer encodedData;
		int nRet = 0;

		// The array is refreshed when the codec reports that its buffers changed, so indices from
		// dequeueOutputBuffer stay valid.
		ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
		while (true) {
			int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);

			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				nRet = 3;
				return nRet;
			}

			if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				encoderOutputBuffers = mEncoder.getOutputBuffers();
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				mEncodedFormat = mEncoder.getOutputFormat();
				LogDebug.i(TAG, "test2016 output format changed: "
						+ mEncodedFormat);

				nRet = write_header();
				if (nRet < 0) {
					nRet = -1;
					return nRet;
				}else{
					test_debug_write_header();
				}

				initMuxer();				
			} else if (encoderStatus < 0) {

				nRet = -1;
				return nRet;

			} else {
				encodedData = encoderOutputBuffers[encoderStatus];

				if (encodedData == null) {
					nRet = -1;
					return nRet;
				}

				// Config data is taken from the output format instead, so these buffers are
				// skipped by setting their size to zero.
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					LogDebug.e(TAG, "test2016 ignoring BUFFER_FLAG_CODEC_CONFIG");
					mBufferInfo.size = 0;
				}

				// The position and limit below narrow the buffer to this frame's valid bytes.
				if (mBufferInfo.size != 0) {

					((Buffer) encodedData).position(mBufferInfo.offset);
					((Buffer) encodedData).limit(mBufferInfo.offset + mBufferInfo.size);

					/* move to send */
					int nFlag;
					// 24 has bit 0x10 set and 8 does not; key_copy_extra tests that bit to prepend
					// extra data.
					if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
						nFlag = 24;
					} else {
						nFlag = 8;
					}
					// Converts microseconds to milliseconds; for example, 33366 becomes 33.
					long pts = mBufferInfo.presentationTimeUs / 1000;
					nRet = pri_write(encodedData, pts, pts, nFlag);
					if (nRet < 0) {
						// The buffer is still released on failure, so the codec gets it back.
						mEncoder.releaseOutputBuffer(encoderStatus, false);
						return nRet;
					}
					
					test_debug_write_mdat(encodedData);
					
					writeMuxer(encodedData);
				}
				// Released before the end-of-stream check, so the final buffer is also returned.
				mEncoder.releaseOutputBuffer(encoderStatus, false);
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					LogDebug.w(TAG, "test2016 encode end of stream");
					if (m_listen != null) {
						m_listen.onEof();
					}
					nRet = 1;
					return nRet;
				}
			}
		}

	}

	// Turns an IllegalStateException from proc into -1; HWEncode's thread calls this in a loop.
	public int encode() {
		int nRet = -1;
		try {
			nRet = proc();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return nRet;
		}

		return nRet;
	}

	// Stops and then releases the codec, catching state errors at each step so the rest of the
	// cleanup still runs. The surface and extra data are dropped only when an encoder existed.
	// Always returns 0.
	public int release() {
		LogDebug.i(TAG, "20150716 CodecEngineDetroy ENTER");

		if (mEncoder != null) {
			try {
				mEncoder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			LogDebug.i(TAG, "20150716 CodecEngineDetroy stop end");

			try {
				mEncoder.release();
				mEncoder = null;
				LogDebug.i(TAG, "20150716 release end");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			if (mInputSurface != null) {
				LogDebug.i(TAG, "20170417 mInputSurface hash "
						+ mInputSurface.hashCode());
				mInputSurface.release();
				mInputSurface = null;

			}

			if (m_byteExtra != null) {
				m_byteExtra = null;
			}
		}
		
		releaseMuxer();
		
		mBufferInfo = null;
		LogDebug.i(TAG, "20150716 CodecEngineDetroy end");
		return 0;
	}
	
	private MediaMuxer mMuxer = null;
	private int mVideoTrackIndex = -1;
	// Never set true here, so initMuxer, writeMuxer and releaseMuxer all return at once.
	private boolean m_isTestMuxer = false;

	private void writeMuxer(ByteBuffer encodedData)  {

		if (!m_isTestMuxer) {
			return;
		}

		// adjust the ByteBuffer values to match BufferInfo
		if (encodedData != null) {
			((Buffer) encodedData).position(mBufferInfo.offset);
			((Buffer) encodedData).limit(mBufferInfo.offset + mBufferInfo.size);
			mMuxer.writeSampleData(mVideoTrackIndex, encodedData, mBufferInfo);
			LogDebug.i(TAG, "sent " + mBufferInfo.size
					+ " bytes to muxer...pts " + mBufferInfo.presentationTimeUs);
		}
	}

	/**
	 * Stops and releases the test muxer, if one was created.
	 */
	private void releaseMuxer() {
		if (!m_isTestMuxer) {
			return;
		}

		if (mMuxer != null) {
			mMuxer.stop();
			mMuxer.release();
			mMuxer = null;
		}
	}
	
	// On the first format change, creates the muxer, adds the encoder's output format as its only
	// track and starts it; addTrack must come before start.
	private void initMuxer()  {
		if (!m_isTestMuxer) {
			return;
		}

    	if (mMuxer == null){
    		try{
    		mMuxer = new MediaMuxer("/mnt/sdcard/test.mp4",
            MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    		}catch(IOException e){
    			e.printStackTrace();
    		}
    	}
    	
    	if (mMuxer != null){
    		MediaFormat newForamt = mEncoder.getOutputFormat();

			LogDebug.i(TAG, "output format changed "
					+ "new format: " + newForamt.toString());
			mVideoTrackIndex = mMuxer.addTrack(newForamt);
			mMuxer.start();	
		}

	}

	// Native sink used when no listener is set; a negative return aborts the current write.
	private native int SetTrasInputInfo(int flag, ByteBuffer data, int len,
			long presentTime, long timeOut);

}
