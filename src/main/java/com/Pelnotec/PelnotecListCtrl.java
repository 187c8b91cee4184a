/*
 * Keeps a small pool of frame buffers between a producer that pushes camera frames and a consumer
 * that pops them for detection. set_param rebuilds the pool for a target size. push_scale first
 * moves every queued frame back to the free list, so at most the newest frame waits, then fills a
 * free entry from the input frame together with its rotation, timestamp and optional texture
 * matrix. The consumer takes that entry with pop_no_block and must hand it back with freeByteInfo,
 * because push_scale only stores a frame while a free entry exists.
 */
package com.Pelnotec;

import com.libyuv.LibYUV2;
import com.utils.array.ByteInfo;
import com.utils.array.ByteInfoArray;

public class PelnotecListCtrl {
    private static final String TAG = "PelnotecListCtrl";
	private ByteInfoArray mFreedByteArray = null;
	private ByteInfoArray mUsedByteArray = null;
	private LibYUV2 mLibYuv2;
	private int m_width = 0;
	private int m_height = 0;
	
	public PelnotecListCtrl () {
		mFreedByteArray = null;
		mUsedByteArray = null;
	}
	
	public synchronized int set_param (int i_nWidth, int i_nHeight) {
		int nRes = 0;
		// Releases any previous pool first, so calling set_param again discards queued frames.
		release();
		do {
			m_width = i_nWidth;
			m_height = i_nHeight;
			nRes = 0;
			mFreedByteArray = new ByteInfoArray ();
			// The size argument is width*height*3/2 bytes, the size of a YUV 4:2:0 frame; 320x240
			// gives 115200.
			mFreedByteArray.create (2, m_width * m_height * 3 / 2);
			mUsedByteArray = new ByteInfoArray ();
			
			mLibYuv2 = new LibYUV2 ();
		} while (false);
		
		return nRes;
	}
	
	public synchronized void release () {
		if (mLibYuv2 != null) {
			mLibYuv2.a ();
			mLibYuv2 = null;
		}

		if (mFreedByteArray != null) {
			mFreedByteArray.join ();
			mFreedByteArray.release ();
			mFreedByteArray = null;
		}

		if (mUsedByteArray != null) {
			mUsedByteArray.join ();
			mUsedByteArray.release ();
			mUsedByteArray = null;
		}
	}
    
    public synchronized ByteInfo  pop_no_block () {
        ByteInfo data = null;


        do {
        	if (mUsedByteArray == null || mFreedByteArray == null) {
        		break;
        	}
        	
        	data = mUsedByteArray.popNoBlock ();
        	if (data == null) {
        		break;
        	}
        } while (false);

        return data;
    }
    
    public synchronized void freeByteInfo (ByteInfo data) {
        do {
    		if (mFreedByteArray == null) {
        		break;
        	}

        	mFreedByteArray.push (data);
        } while (false);
    }
    
    public synchronized int push_scale (byte[] data,int width,int height, int i_nImgRotate, long i_start_time, float[] i_afTextureMatrix) {
    	int nRes = 0;
        do {
        	if (mUsedByteArray == null || mFreedByteArray == null) {
        		break;
        	}
        	ByteInfo pInfo = null;
        	// The drain loop runs at most the current queue size and stops early if popNoBlock
        	// returns null.
        	int nSize = mUsedByteArray.getSize ();
        	for (int index = 0; index < nSize; ++index) {
        		// 弹出已有数据，放回空闲队列
        		pInfo = mUsedByteArray.popNoBlock ();
        		if (pInfo == null) {
        			break;
        		}
        		mFreedByteArray.push (pInfo);
        	}

        	pInfo = null;
        	int nAvailableCount = mFreedByteArray.getSize ();
        	// When no entry is free, for example because the consumer still holds them, the frame
        	// is dropped; the result is 0 on every path.
        	if (nAvailableCount > 0) {
        		pInfo = mFreedByteArray.popBlock();
        		if (pInfo != null) {
                	pInfo.start_time = i_start_time;
                	pInfo.nImgRotate = i_nImgRotate;
                	mLibYuv2.a (data, width, height, pInfo.data, m_width, m_height, 0); 
                	if (i_afTextureMatrix != null) {
                		pInfo.hasMatrix = true;
                		// Copies exactly 16 floats, so a non-null matrix must hold at least 16.
                		System.arraycopy (i_afTextureMatrix, 0, pInfo.matrix, 0, 16);
                	} else {
                		pInfo.hasMatrix = false;
                	}

                	mUsedByteArray.push (pInfo);
                }
        	}
        	
        	
        } while (false);
        
        return nRes;
   }
}
