/*
 * Defines the integer codes this package uses for media kind, codec, bitrate mode and frame kind,
 * and converts between them and Android MIME strings and MediaCodecInfo bitrate modes. The static
 * conversions are pure lookups that fall back to a fixed default for any unlisted input, so a
 * value sent out and back can change, as traced on each method. Instances carry the media kind, an
 * optional MediaFormat, and the codec and timing fields that MTVideoInfo fills, copies and
 * compares.
 */
package com.welsatix.media;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class MTMediaInfo {
	private static final String TAG = "MTMediaInfo";
	
	public static final int MEDIA_TYPE_NONE = 0x0000;
	public static final int MEDIA_TYPE_VIDEO = 0x0001;
	public static final int MEDIA_TYPE_AUDIO = 0x0002;
	public static final int MEDIA_TYPE_SUBTITLE = 0x0003;
	
	public static final String VCODEC_TYPE_NONE			= "video/none";
	public static final String VCODEC_TYPE_AVC			= "video/avc";
	public static final String VCODEC_TYPE_HEVC			= "video/hevc";
	public static final String VCODEC_TYPE_MPEG4		= "video/mp4v-es";
	public static final String VCODEC_TYPE_H263			= "video/3gpp";
	public static final String VCODEC_TYPE_MPEG2		= "video/mpeg2";
	public static final String VCODEC_TYPE_VP8			= "video/x-vnd.on2.vp8";
	public static final String VCODEC_TYPE_VP9			= "video/x-vnd.on2.vp9";
	public static final String VCODEC_TYPE_RAW          = "video/raw";
	public static final int VIDEO_FMT_NONE	= 0x0000;
	public static final int VIDEO_FMT_VP8	= 0x0001;
	public static final int VIDEO_FMT_VP9	= 0x0002;
	public static final int VIDEO_FMT_AVC	= 0x0003;
	public static final int VIDEO_FMT_HEVC	= 0x0004;
	public static final int VIDEO_FMT_MPEG4	= 0x0005;
	public static final int VIDEO_FMT_H263	= 0x0006;
	public static final int VIDEO_FMT_MPEG2	= 0x0007;
	public static final int VIDEO_FMT_RAW   = 0x0008;
	
	public static final String ACODEC_TYPE_NONE			= "audio/none";
	public static final String ACODEC_TYPE_AMR			= "audio/3gpp";
	public static final String ACODEC_TYPE_AMRWB		= "audio/amr-wb";
	public static final String ACODEC_TYPE_MPEG			= "audio/mpeg";
	public static final String ACODEC_TYPE_AAC			= "audio/mp4a-latm";
	public static final String ACODEC_TYPE_QCELP		= "audio/qcelp";
	public static final String ACODEC_TYPE_VORBIS		= "audio/vorbis";
	public static final String ACODEC_TYPE_OPUS			= "audio/opus";
	public static final String ACODEC_TYPE_G711ALAW		= "audio/g711-alaw";
	public static final String ACODEC_TYPE_G711MLAW		= "audio/g711-mlaw";
	public static final String ACODEC_TYPE_RAW			= "audio/raw";
	public static final String ACODEC_TYPE_FLAC			= "audio/flac";
	public static final String ACODEC_TYPE_MSGSM		= "audio/gsm";
	public static final String ACODEC_TYPE_AC3			= "audio/ac3";
	public static final String ACODEC_TYPE_EAC3			= "audio/eac3";
	public static final int AUDIO_FMT_NONE	= 0x0000;
	public static final int AUDIO_FMT_AMR	= 0x0001;
	public static final int AUDIO_FMT_AMRWB	= 0x0002;
	public static final int AUDIO_FMT_MPEG	= 0x0003;
	public static final int AUDIO_FMT_AAC	= 0x0004;
	public static final int AUDIO_FMT_QCELP	= 0x0005;
	public static final int AUDIO_FMT_VORBIS= 0x0006;
	public static final int AUDIO_FMT_OPUS	= 0x0007;
	public static final int AUDIO_FMT_G711ALAW	= 0x0008;
	public static final int AUDIO_FMT_G711MLAW	= 0x0009;
	public static final int AUDIO_FMT_RAW	= 0x000A;
	public static final int AUDIO_FMT_FLAC	= 0x000B;
	public static final int AUDIO_FMT_MSGSM	= 0x000C;
	public static final int AUDIO_FMT_AC3	= 0x000D;
	public static final int AUDIO_FMT_EAC3	= 0x000E;
	
	public static final int BITRATE_TYPE_NONE	= 0x0000;
	public static final int BITRATE_TYPE_CQ		= 0x0001;			//constant quality
	public static final int BITRATE_TYPE_VBR	= 0x0002;			//variable bitrate
	public static final int BITRATE_TYPE_CBR	= 0x0003;			//constant bitrate
	
	public static final int MEDIA_FRAME_NONE	= 0x0000;
	public static final int MEDIA_FRAME_I		= 0x0001;
	public static final int MEDIA_FRAME_P		= 0x0002;
	public static final int MEDIA_FRAME_B		= 0x0003;
	/**
	 * MEDIA_FRAME_Ref and MEDIA_FRAME_Key sit in bits above the frame kinds 1 to 3, so they can be
	 * OR-ed onto a kind without clashing: MEDIA_FRAME_I | MEDIA_FRAME_Key is 0x0201.
	 */
	public static final int MEDIA_FRAME_Ref		= 0x0100;
	public static final int	MEDIA_FRAME_Key		= 0x0200;
	
	public static final int EXTRA_DATA_AVC		= 0;
	public static final int EXTRA_DATA_AAC		= 0;
	public static final int EXTRA_DATA_NONE		= 0;
	
	public static final int PIX_FMT_NONE		= 0;
	
	/**
	 * Denominator for frame rates kept as rationals: MTVideoInfo stores 30 fps as 30000/1000.
	 */
	public static final int FRAME_RATE_SCALE	= 1000;
	
	/**
	 * One of the MEDIA_TYPE_ codes; isVideo and isAudio compare against it, so NONE and SUBTITLE
	 * answer false to both.
	 */
	public int			m_MediaType;
	/**
	 * Held by reference; MTVideoInfo.copyTo hands the same MediaFormat object to the copy instead
	 * of duplicating it.
	 */
	public MediaFormat  m_Format;
	
	public int			m_Id;
	/**
	 * In MTVideoInfo this holds a VIDEO_FMT_ code, not a MIME string; CodecType2VideoFormat does
	 * the conversion.
	 */
	public int			m_Type;				//codec type
	public int			m_Profile;			//codec profile
	public int			m_Level;			//codec level
	
	public long			m_PTS;				//presentation timestamp
	public long			m_DTS;				//decoding timestamp
	public long			m_Duration;			//the duration of the frame
	
	/**
	 * Codec, profile, level and timing fields keep Java's zero defaults; only the media kind and
	 * format are set explicitly.
	 */
	public MTMediaInfo() {
		m_MediaType = MTMediaInfo.MEDIA_TYPE_NONE;
		m_Format = null;
	}
	
	public void setMediaType(int type) {
		m_MediaType = type;
	}
	
	public int getMediaType() {
		return m_MediaType;
	}
	
	public boolean isVideo() {
		return (MTMediaInfo.MEDIA_TYPE_VIDEO == m_MediaType);
	}
	
	public boolean isAudio() {
		return (MTMediaInfo.MEDIA_TYPE_AUDIO == m_MediaType);
	}
	
	public void setMediaFormat(MediaFormat obj) {
		m_Format = obj;
	}
	
	public MediaFormat getMediaFormat() {
		return m_Format;
	}
	
	//convert codec mime type to video format, unknown types map to AVC
	static public int CodecType2VideoFormat(String type) {
		// A switch on a String calls hashCode first, so a null type throws NullPointerException
		// instead of reaching the default. Example: "video/x-vnd.on2.vp9" matches the VP9 case and
		// returns VIDEO_FMT_VP9 (2), while "video/x-unknown" keeps VIDEO_FMT_AVC (3).
		int fmt = MTMediaInfo.VIDEO_FMT_AVC;
		
		switch (type) {
			case MTMediaInfo.VCODEC_TYPE_AVC:
				fmt = MTMediaInfo.VIDEO_FMT_AVC;
				break;
			
			case MTMediaInfo.VCODEC_TYPE_HEVC:
				fmt = MTMediaInfo.VIDEO_FMT_HEVC;
				break;
			
			case MTMediaInfo.VCODEC_TYPE_MPEG2:
				fmt = MTMediaInfo.VIDEO_FMT_MPEG2;
				break;
			
			case MTMediaInfo.VCODEC_TYPE_MPEG4:
				fmt = MTMediaInfo.VIDEO_FMT_MPEG4;
				break;
			
			case MTMediaInfo.VCODEC_TYPE_H263:
				fmt = MTMediaInfo.VIDEO_FMT_H263;
				break;
				
			case MTMediaInfo.VCODEC_TYPE_VP8:
				fmt = MTMediaInfo.VIDEO_FMT_VP8;
				break;
			
			case MTMediaInfo.VCODEC_TYPE_VP9:
				fmt = MTMediaInfo.VIDEO_FMT_VP9;
				break;
				
			case MTMediaInfo.VCODEC_TYPE_RAW:
				fmt = MTMediaInfo.VIDEO_FMT_RAW;
				break;
				
			default:
				break;
		}
		
		return fmt;
	}
	
	/**
	 * Any unlisted type yields AUDIO_FMT_MPEG, so only seven MIME types give distinct results.
	 */
	static public int CodecType2AudioFormat(String type) {
		// As in the video lookup, a null type throws NullPointerException. Opus, FLAC, AC3 and the
		// other constants defined above without a case all come back as AUDIO_FMT_MPEG (3).
		int fmt = MTMediaInfo.AUDIO_FMT_MPEG;
		
		switch (type) {
			case MTMediaInfo.ACODEC_TYPE_AAC:
				fmt = MTMediaInfo.AUDIO_FMT_AAC;
				break;
			
			case MTMediaInfo.ACODEC_TYPE_MPEG:
				fmt = MTMediaInfo.AUDIO_FMT_MPEG;
				break;
			
			case MTMediaInfo.ACODEC_TYPE_AMR:
				fmt = MTMediaInfo.AUDIO_FMT_AMR;
				break;
			
			case MTMediaInfo.ACODEC_TYPE_AMRWB:
				fmt = MTMediaInfo.AUDIO_FMT_AMRWB;
				break;
				
			case MTMediaInfo.ACODEC_TYPE_G711ALAW:
				fmt = MTMediaInfo.AUDIO_FMT_G711ALAW;
				break;
			
			case MTMediaInfo.ACODEC_TYPE_G711MLAW:
				fmt = MTMediaInfo.AUDIO_FMT_G711MLAW;
				break;
				
			case MTMediaInfo.ACODEC_TYPE_VORBIS:
				fmt = MTMediaInfo.AUDIO_FMT_VORBIS;
				break;
				
			default:
				break;
		}
		
		return fmt;
	}
	
	static public String AudioFormat2CodecType(int fmt) {
		// AUDIO_FMT_AAC has no case of its own and reaches AAC through this default, as do NONE
		// and every unlisted code. Trace: AUDIO_FMT_OPUS (7) returns "audio/mp4a-latm", and
		// feeding that to CodecType2AudioFormat gives AUDIO_FMT_AAC, so Opus does not survive a
		// round trip.
		String mime = MTMediaInfo.ACODEC_TYPE_AAC;
		
		switch (fmt) {
			case MTMediaInfo.AUDIO_FMT_AMR:
				mime = MTMediaInfo.ACODEC_TYPE_AMR;
				break;
			
			case MTMediaInfo.AUDIO_FMT_AMRWB:
				mime = MTMediaInfo.ACODEC_TYPE_AMRWB;
				break;
			
			case MTMediaInfo.AUDIO_FMT_G711ALAW:
				mime = MTMediaInfo.ACODEC_TYPE_G711ALAW;
				break;
			
			case MTMediaInfo.AUDIO_FMT_G711MLAW:
				mime = MTMediaInfo.ACODEC_TYPE_G711MLAW;
				break;
				
			case MTMediaInfo.AUDIO_FMT_MPEG:
				mime = MTMediaInfo.ACODEC_TYPE_MPEG;
				break;
				
			case MTMediaInfo.AUDIO_FMT_VORBIS:
				mime = MTMediaInfo.ACODEC_TYPE_VORBIS;
				break;
				
			default:
				break;
		}
		
		return mime;
	}
	
	static public int BitrateMode2Type(int mode) {
		// Translates MediaCodecInfo.EncoderCapabilities modes into BITRATE_TYPE_ codes, treating
		// any other mode as VBR.
		int type = MTMediaInfo.BITRATE_TYPE_VBR;
		
		switch (mode) {
			case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR:
				type = MTMediaInfo.BITRATE_TYPE_CBR;
				break;
				
			case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ:
				type = MTMediaInfo.BITRATE_TYPE_CQ;
				break;
				
			case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR:
				type = MTMediaInfo.BITRATE_TYPE_VBR;
				break;
				
			default:
				break;
		}
		
		return type;
	}
	
	static public int BitrateType2Mode(int type) {
		// Inverse of BitrateMode2Type. BITRATE_TYPE_NONE has no case, so it becomes
		// BITRATE_MODE_VBR here and BITRATE_TYPE_VBR on the way back.
		int mode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
		
		switch (type) {
			case MTMediaInfo.BITRATE_TYPE_CBR:
				mode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
				break;
				
			case MTMediaInfo.BITRATE_TYPE_CQ:
				mode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
				break;
				
			case MTMediaInfo.BITRATE_TYPE_VBR:
				mode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
				break;
				
			default:
				break;
		}
		
		return mode;
	}
	
	public static String VideoFormat2CodecType(int type) {
		// Each VIDEO_FMT_ code from VP8 to RAW maps back to the MIME string that
		// CodecType2VideoFormat maps to it, so those eight survive a round trip; VIDEO_FMT_NONE
		// returns as VIDEO_FMT_AVC.
		String mime = MTMediaInfo.VCODEC_TYPE_AVC;
		
		switch (type) {
			// VIDEO_FMT_NONE and unknown formats map to AVC
			
			case MTMediaInfo.VIDEO_FMT_VP8:
				mime = MTMediaInfo.VCODEC_TYPE_VP8;
				break;
				
			case MTMediaInfo.VIDEO_FMT_VP9:
				mime = MTMediaInfo.VCODEC_TYPE_VP9;
				break;
				
			case MTMediaInfo.VIDEO_FMT_AVC:
				mime = MTMediaInfo.VCODEC_TYPE_AVC;
				break;
				
			case MTMediaInfo.VIDEO_FMT_HEVC:
				mime = MTMediaInfo.VCODEC_TYPE_HEVC;
				break;
				
			case MTMediaInfo.VIDEO_FMT_MPEG4:
				mime = MTMediaInfo.VCODEC_TYPE_MPEG4;
				break;
				
			case MTMediaInfo.VIDEO_FMT_H263:
				mime = MTMediaInfo.VCODEC_TYPE_H263;
				break;
				
			case MTMediaInfo.VIDEO_FMT_MPEG2:
				mime = MTMediaInfo.VCODEC_TYPE_MPEG2;
				break;
				
			case MTMediaInfo.VIDEO_FMT_RAW:
				mime = MTMediaInfo.VCODEC_TYPE_RAW;
				break;
				
			default:
				break;
		}
		
		return mime;
	}
}
