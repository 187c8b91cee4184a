/*
 * Describes a video stream or frame: codec, profile and level, size, aspect ratio, frame rate,
 * pixel format, bitrate settings and timestamps. Every constructor starts from setDefaultInfo, and
 * the MediaFormat constructor then overwrites the fields it reads from the format. copyTo copies
 * all these fields, cloning the area and rationals, and equals compares all of them except the
 * MediaFormat.
 */
package com.welsatix.media;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.welsatix.utils.MTArea;
import com.welsatix.utils.MTRational;

@SuppressLint("NewApi")
public class MTVideoInfo extends MTMediaInfo implements Cloneable {
	private static final String TAG = "MTVideoInfo";
	
	public int				m_Width;
	public int				m_Height;
	public MTArea			m_Area;							//equals to {0, 0, m_Width, m_Height}
	public MTRational		m_AspectRatio;
	public MTRational		m_FrameRate;
	public int				m_PixelFormat;
	public int				m_ScaleMode;
	
	public int				m_Bitrate;
	public int				m_BitrateMode;
	public int				m_IFrameInterval;
	
	public MTVideoInfo() {
		setDefaultInfo();
	}
	
	public MTVideoInfo(MediaFormat fmt) {
		// Defaults come first so fields the format does not supply, such as level and aspect
		// ratio, hold values; copyTo and equals dereference m_AspectRatio.
		this.setDefaultInfo();
		
		// Below API 16 the defaults are kept and only the format reference is stored. Otherwise
		// each key read here must exist in fmt, since getInteger and getFloat throw
		// NullPointerException for a missing key.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.m_Type		 	= MTMediaInfo.CodecType2VideoFormat(fmt.getString(MediaFormat.KEY_MIME));
			this.m_Profile	 	= fmt.getInteger(MediaFormat.KEY_PROFILE);
			this.m_Width		= fmt.getInteger(MediaFormat.KEY_WIDTH);
			this.m_Height	 	= fmt.getInteger(MediaFormat.KEY_HEIGHT);
			this.m_Area			= new MTArea(0, 0, this.m_Width, this.m_Height);
			// The float rate is scaled and truncated to an int numerator: 30.0 gives 30000/1000
			// and 24.5 gives 24500/1000.
			this.m_FrameRate	= new MTRational((int)(fmt.getFloat(MediaFormat.KEY_FRAME_RATE) * MTMediaInfo.FRAME_RATE_SCALE), MTMediaInfo.FRAME_RATE_SCALE);
			this.m_Bitrate		= fmt.getInteger(MediaFormat.KEY_BIT_RATE);
			this.m_BitrateMode	= MTMediaInfo.BitrateMode2Type(fmt.getInteger(MediaFormat.KEY_BITRATE_MODE));
			this.m_IFrameInterval	= fmt.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
			this.m_PixelFormat	 	= fmt.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		}
		
		this.m_Format = fmt;
	}
	
	public void setDefaultInfo() {
		m_MediaType		= MTMediaInfo.MEDIA_TYPE_VIDEO;
		
		m_Id			= 0;
		m_Type			= MTMediaInfo.VIDEO_FMT_AVC;
		m_Profile		= Integer.MIN_VALUE;
		m_Level			= MediaCodecInfo.CodecProfileLevel.AVCLevel4;				//0x200
		
		m_Width			= 1280;
		m_Height		= 720;
		m_Area			= new MTArea(0, 0, this.m_Width, this.m_Height);
		m_AspectRatio	= new MTRational(1, 1);
		m_FrameRate		= new MTRational(15, 1);
		m_PixelFormat	= 17;
		m_ScaleMode		= MTMediaInfo.PIX_FMT_NONE;
		
		m_Bitrate		= 2048000;
		m_BitrateMode	= MTMediaInfo.BITRATE_TYPE_VBR;
		
		m_PTS			= 0;
		m_DTS			= 0;
		m_Duration		= 0;
		m_IFrameInterval= 1;
	}
	
	protected MTVideoInfo deepClone() throws CloneNotSupportedException {
		if (!(this instanceof Cloneable))
		{
			throw new CloneNotSupportedException("Class " + this.getClass().getName() + " doesn't implement Cloneable");
		}
			
		// Returns a fresh MTVideoInfo filled by copyTo, or null when copyTo reports an error.
		MTVideoInfo instance = new MTVideoInfo();
		int result = this.copyTo(instance);
		if (0 != result) {
			instance = null;
		}
		
		return instance;
	}
	
	@Override
	public MTVideoInfo clone() throws CloneNotSupportedException {
		return (MTVideoInfo)super.clone();
	}
	
	public int copyTo(Object obj) {
		if (null == obj) {
			return -19;
		}
		
		// Area, aspect ratio and frame rate are cloned so the copy can change them independently,
		// while m_Format is shared by reference. Returns 0, -19 for a null target, or -18 when a
		// clone fails, with earlier fields already written; obj must be an MTVideoInfo or the cast
		// throws.
		int result = 0;
		MTVideoInfo instance = (MTVideoInfo)obj;
		try {
			instance.m_MediaType		= this.m_MediaType;
			
			instance.m_Id			= this.m_Id;
			instance.m_Type			= this.m_Type;
			instance.m_Profile		= this.m_Profile;
			instance.m_Level		= this.m_Level;
			
			instance.m_Width		= this.m_Width;
			instance.m_Height		= this.m_Height;
			instance.m_Area			= this.m_Area.clone();
			instance.m_AspectRatio	= this.m_AspectRatio.clone();
			instance.m_FrameRate	= this.m_FrameRate.clone();
			instance.m_PixelFormat	= this.m_PixelFormat;
			instance.m_ScaleMode	= this.m_ScaleMode;
			
			instance.m_Bitrate		= this.m_Bitrate;
			instance.m_BitrateMode	= this.m_BitrateMode;
			
			instance.m_PTS			= this.m_PTS;
			instance.m_DTS			= this.m_DTS;
			instance.m_Duration		= this.m_Duration;
			instance.m_Format		= this.m_Format;
			
			instance.m_IFrameInterval		= this.m_IFrameInterval;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			result = -18;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		
		if (null == obj) {
			return false;
		}
		
		if (this == obj) {
			return true;
		}
		
		// instanceof lets subclasses match, and MTVideoFrame inherits this method, so two frames
		// with the same description but different planes, rotation or mirroring compare equal;
		// m_Format is never compared.
		if (obj instanceof MTVideoInfo) {
			MTVideoInfo instance = (MTVideoInfo)obj;
			
			equal = m_MediaType == instance.m_MediaType &&
					m_Id == instance.m_Id &&
					m_Type == instance.m_Type &&
					m_Profile == instance.m_Profile &&
					m_Width == instance.m_Width &&
					m_Level == instance.m_Level &&
					m_Height == instance.m_Height &&
					instance.m_Area.equals(this.m_Area) &&
					instance.m_AspectRatio.equals(this.m_AspectRatio) &&
					instance.m_FrameRate.equals(this.m_FrameRate) &&
					m_PixelFormat == instance.m_PixelFormat &&
					m_ScaleMode == instance.m_ScaleMode &&
					m_Bitrate == instance.m_Bitrate &&
					m_BitrateMode == instance.m_BitrateMode &&
					m_PTS == instance.m_PTS &&
					m_DTS == instance.m_DTS &&
					m_Duration == instance.m_Duration && 
					m_IFrameInterval == instance.m_IFrameInterval;
		}
		
		return equal;
	}
	
	@Override
	public String toString() {
		// Neither this class nor MTMediaInfo defines toString, so this yields Object's
		// class-name-and-hash-code form.
		return super.toString();
	}
	
	public String toJson() {
		return null;
	}
	
	public int ImageFormatToPixelFormat(int fmt) {
		int pixfmt = 0;
		
		return pixfmt;
	}
}
