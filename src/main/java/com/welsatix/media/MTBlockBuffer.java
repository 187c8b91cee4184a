/*
 * Wraps one block of media bytes, held as either a byte array or a ByteBuffer, with its size,
 * index, MediaData_ type tag and row stride. The two data constructors each fill one storage
 * field, and getValidData returns whichever is set, preferring the array. clone and copy duplicate
 * only field values, so a copy shares the same bytes as its source.
 */
package com.welsatix.media;

import java.nio.ByteBuffer;

public class MTBlockBuffer implements Cloneable {
	private static final String TAG = "MTBlockBuffer";
	
	public static final int MediaData_NONE = 0x00;
	public static final int MediaData_Es = 0x01;
	public static final int MediaData_Samples = 0x02;
	public static final int MediaData_ExtraData_AAC = 0x10;
	public static final int MediaData_ExtraData_H264 = 0x20;
	
	private int    		mIndex;
	private int			mType;
	private byte[]		mData;
	private ByteBuffer	mByteBuffer;
	private int			mSize;
	public int			mStride;
	
	public MTBlockBuffer() {
	}
	
	public MTBlockBuffer(ByteBuffer buffer, int size, int index) {
		this.mIndex = index;
		this.mType = MTBlockBuffer.MediaData_NONE;
		this.mData = null;
		this.mByteBuffer = buffer;
		this.mSize = size;
	}
	
	public MTBlockBuffer(byte[] data, int size, int index) {
		this.mIndex = index;
		this.mType = MTBlockBuffer.MediaData_NONE;
		this.mData = data;
		this.mByteBuffer = null;
		this.mSize = size;
	}
	
	public void setIndex(int idx) {
		this.mIndex = idx;
	}
	public int getIndex() {
		return this.mIndex;
	}
	
	public void setType(int type) {
		this.mType = type;
	}
	public int getType() {
		return this.mType;
	}
	
	public ByteBuffer getByteBuffer() {
		return this.mByteBuffer;
	}
	/**
	 * Replaces the buffer, size and index but leaves mData and mType as they were, so a block
	 * built from a byte array still returns that array from getValidData.
	 */
	public int resetByteBuffer(ByteBuffer buffer, int size, int index) {
		this.mIndex = index;
		this.mByteBuffer = buffer;
		this.mSize = size;
		
		return 0;
	}
	
	public byte[] getData() {
		return this.mData;
	}
	
	public byte[] getValidData() {
		byte[] data = null;
		
		if (null != this.mData) {
			data = this.mData;
		} else if (null != this.mByteBuffer) {
			// array() needs an accessible backing array; a direct or read-only ByteBuffer throws
			// here.
			data = this.mByteBuffer.array();
		}
		
		return data;
	}
	
	public int	getSize() {
		return this.mSize;
	}
	
	public int getStride() {
		return mStride;
	}
	
	public int	setStride(int strideBytes) {
		this.mStride = strideBytes;
		
		return 0;
	}
	
	@Override
	public MTBlockBuffer clone() throws CloneNotSupportedException {
		return (MTBlockBuffer)super.clone();
	}
	
	/**
	 * Overwrites obj's fields with this block's and returns 0, or -19 when obj is null; obj must
	 * be an MTBlockBuffer or the cast throws ClassCastException.
	 */
	public int copy(Object obj) {
		if (null == obj) {
			return -19;
		}
		
		MTBlockBuffer instance = (MTBlockBuffer)obj;
		instance.mIndex 		= this.mIndex;
		instance.mType 			= this.mType;
		instance.mData 			= this.mData;
		instance.mByteBuffer 	= this.mByteBuffer;
		instance.mSize 	  		= this.mSize;
		instance.mStride		= this.mStride;
		
		return 0;
	}
}
