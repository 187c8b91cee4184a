/*
 * Represents one video frame: the MTVideoInfo description it inherits plus an ordered list of
 * MTBlockBuffer planes, optional extra-data blocks, rotation and mirroring. Constructors wrap the
 * given bytes in a block and append it through initWithBlockBuffer, which numbers each plane by
 * its list position. copy and deepClone fill a target frame with the base fields and shallow
 * clones of the blocks, while clone shares the lists themselves.
 */
package com.welsatix.media;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MTVideoFrame extends MTVideoInfo implements Cloneable {
	private static final String TAG = "MTVideoFrame";
	public static final int PLANES_MAX = 4;
	public static final int PLANES_DEFAULT = 0;
	
	private ArrayList<MTBlockBuffer> m_BlockArray   = null;
	public	int						m_Index			= 0;
	
	private ArrayList<MTBlockBuffer> m_ExtraDataArray = null;
	
	public int							m_Rotation	 	= 0;
	public boolean						m_IsMirror		= false;
	
	public MTVideoFrame() {
		m_Index = 0;
		m_BlockArray = new ArrayList<MTBlockBuffer>();
	}
	
	/**
	 * The implicit MTVideoInfo constructor has already run setDefaultInfo, so m_Area exists to be
	 * resized. The passed block is not copied, and its index is overwritten with 0.
	 */
	public MTVideoFrame(MTBlockBuffer buffer, int width, int height) {
		m_Width = width;
		m_Height = height;
		m_Area.setSize(width, height);
		initWithBlockBuffer(buffer);
	}
	
	public MTVideoFrame(ByteBuffer buffer, int width, int height, int stride) {
		MTBlockBuffer blk = new MTBlockBuffer(buffer, buffer.limit(), m_Index);
		blk.setStride(stride);
		m_Width = width;
		m_Height = height;
		m_Area.setSize(width, height);
		initWithBlockBuffer(blk);
	}
	
	public MTVideoFrame(byte[] data, int width, int height, int stride) {
		MTBlockBuffer blk = new MTBlockBuffer(data, data.length, m_Index);
		blk.setStride(stride);
		m_Width = width;
		m_Height = height;
		m_Area.setSize(width, height);
		initWithBlockBuffer(blk);
	}
	
	private int initWithBlockBuffer(MTBlockBuffer buffer) {
		if (null == m_BlockArray) {
			m_BlockArray = new ArrayList<MTBlockBuffer>();
		}
		
		// Numbering by list size keeps plane i at index i; copying two planes into a frame already
		// holding two gives the copies indexes 2 and 3.
		buffer.setIndex(m_BlockArray.size());
		m_BlockArray.add(buffer);
		
		return 0;
	}
	
	/**
	 * Empties only the plane list; extra data and the inherited description stay.
	 */
	public void clear() {
		if (null != m_BlockArray) {
			m_BlockArray.clear();
		}
		m_Index = 0;
	}
	
	/**
	 * Afterwards the plane list is null, so getVideoPlaneNum and getVideoPlane throw
	 * NullPointerException until a copy into this frame recreates it.
	 */
	public void release() {
		this.clear();
		m_BlockArray = null;
	}
	
	public void	setIndex(int index) {
		this.m_Index = index;
	}
	
	public int	getIndex() {
		return this.m_Index;
	}
	
	public void setPTS(long pts) {
		m_PTS	 = pts;
	}
	
	public long getPTS() {
		return m_PTS;
	}
	
	public void setDTS(long dts) {
		m_DTS = dts;
	}
	
	public long getDTS() {
		return m_DTS;
	}
	
	public void setRotation(int angle) {
		this.m_Rotation = angle;
	}
	
	public int	getRotation() {
		return this.m_Rotation;
	}
	
	public void setIsMirror(boolean mirror) {
		this.m_IsMirror = mirror;
	}
	
	public boolean getIsMirror() {
		return this.m_IsMirror;
	}
	
	public int getVideoPlaneNum() {
		return this.m_BlockArray.size();
	}
	
	public MTBlockBuffer getVideoPlane(int index) {
		// Only the upper bound is checked; a negative index still throws IndexOutOfBoundsException
		// from ArrayList.get.
		if (index >= this.m_BlockArray.size()) {
			return null;
		}
		return this.m_BlockArray.get(index);
	}
	
	public int putExtraData(MTBlockBuffer buffer) {
		if (null == m_ExtraDataArray) {
			m_ExtraDataArray = new ArrayList<MTBlockBuffer>();
		}
		m_ExtraDataArray.add(buffer);
		
		return 0;
	}
	
	public int putExtraData(byte[] data, int type) {
		if (null == m_ExtraDataArray) {
			m_ExtraDataArray = new ArrayList<MTBlockBuffer>();
		}
		
		// Unlike the MTBlockBuffer overload, this one numbers the block by its position and tags
		// it with type, for example MediaData_ExtraData_H264.
		MTBlockBuffer buffer = new MTBlockBuffer(data, data.length, m_ExtraDataArray.size());
		buffer.setType(type);
		m_ExtraDataArray.add(buffer);
		
		return 0;
	}
	
	@Override
	public MTVideoFrame deepClone() throws CloneNotSupportedException {
		if (!(this instanceof Cloneable))
		{
			throw new CloneNotSupportedException("Class " + this.getClass().getName() + " doesn't implement Cloneable");
		}
			
		MTVideoFrame instance = new MTVideoFrame();
		int result = this.copy(instance);
		if (0 != result) {
			instance = null;
		}
		
		return instance;
	}
	
	@Override
	public MTVideoFrame clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the clone shares m_BlockArray, m_ExtraDataArray, m_Area and
		// the rationals with this frame; deepClone gives separate lists.
		return (MTVideoFrame)super.clone();
	}
	
	public int copy(Object obj) {
		if (null == obj) {
			return -19;
		}
		
		int result = super.copyTo(obj);
		if (0 != result) {
			return result;
		}
		
		MTVideoFrame instance = (MTVideoFrame)obj;
		instance.m_Index = this.m_Index;
		instance.m_Duration = this.m_Duration;
		instance.m_Rotation = this.m_Rotation;
		instance.m_IsMirror = this.m_IsMirror;
		// Blocks are appended, not replaced, and each block clone still points at the same bytes;
		// a failure returns -18 with some blocks possibly already added.
		try {
			if (null != this.m_BlockArray) {
				for (int i = 0; i < this.m_BlockArray.size(); i++) {
					instance.initWithBlockBuffer(this.m_BlockArray.get(i).clone());
				}
			}
			
			if (null != this.m_ExtraDataArray) {
				for (int i = 0; i < this.m_ExtraDataArray.size(); i++) {
					instance.putExtraData(this.m_ExtraDataArray.get(i).clone());
				}
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			result = -18;
		}
		
		return result;
	}
	
	/**
	 * Returns this same object, so edits through the result change the frame.
	 */
	public MTVideoInfo getVideoInfo() {
		return this;
	}
}
