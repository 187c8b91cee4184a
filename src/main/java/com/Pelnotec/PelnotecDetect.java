/*
 * Runs mask detection on one frame at a time through the native QhPelnotecApi and keeps the result
 * in a reusable int buffer. set_param must succeed first: it initialises the native side once with
 * the model path and sizes m_buf to width times height ints. Neither detect method runs until that
 * native init has succeeded. The first detect writes into m_buf and returns that same buffer, so
 * each call overwrites the mask handed out by the previous call. release tears down the native
 * side and drops the buffer, so set_param must be called again before detecting.
 */
package com.Pelnotec;

import android.graphics.Bitmap;

import com.nativecore.utils.LogDebug;
import com.qihoo.pelnotec.QhPelnotecApi;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

/**
 * Holds the mask buffer for one frame size and passes frames to QhPelnotecApi. set_param, both
 * detect methods and release are synchronized on the instance.
 */
public class PelnotecDetect{
	// pelnotec 检测结果区别访问
	public static final int RESIZE_320 = 320;
	public static final int RESIZE_256 = 256;
	public static final int RESIZE_240 = 240;
	public static float FEATHER_VALUE; //羽化值
	/**
	 * Static, so every instance shares it. PelnotecDetectYUV takes no mask size.
	 */
	public static int MASK_SIZE = RESIZE_320;

	private static final String TAG = "PelnotecDetect";
	
	// pelnotec 处理宽度高度
	private int 			m_pelnotecWidth 		= 0;
	private int 			m_pelnotecHeight 		= 0;

	// pelnotec 结果
	IntBuffer               m_buf				= null;

	// pelnotec 是否初始化
	private boolean			bIsInit 			= false;
	
	// pelnotec 是否需要保存
	private boolean			m_bIsSave			= false;
	
	public PelnotecDetect () {
		
	}
		
	/**
	 * Returns -1 for a non-positive width or height, or the negative PelnotecInit result if init
	 * fails; in both cases the existing buffer is left untouched. Native init runs only on the
	 * first successful call, and later calls just reallocate the mask at the new size, e.g.
	 * 320x240 gives 76800 ints.
	 */
	public synchronized int set_param (String i_strModelPath, int i_nWidth, int i_nHeight) {
		int nRes = 0;
		do {
			if (i_nWidth <= 0 || i_nHeight <= 0) {
				nRes = -1;
				break;
			}
			
			if (!bIsInit) {
				nRes = QhPelnotecApi.PelnotecInit(i_strModelPath);
				if (nRes < 0) {
					break;
				}
				bIsInit = true;
			}
			
			m_buf = null;
			m_pelnotecWidth = i_nWidth;
			m_pelnotecHeight = i_nHeight;
			
			m_buf = IntBuffer.allocate (m_pelnotecWidth * m_pelnotecHeight);
		} while (false);
		
		return nRes;
	}
	
	/**
	 * Returns the shared m_buf after filling it, or null when native init or set_param has not
	 * happened; i_start_time is only used to log how long the frame waited before detection.
	 */
	public synchronized IntBuffer detect (byte[] i_data, long i_start_time, int i_nImgRotate,int mStrokeSize) {
		IntBuffer pelnotecMask = null;
		do {
			if (!bIsInit) {
				LogDebug.e (TAG, "detect init is false");
				break;
			}
			
			if(m_buf == null){
				LogDebug.e (TAG, "detect buf is null");
				break;
			}
			
			
			int pelnotecRotate = 1;

			// Maps degrees to the native rotation code: 0 to 0, 90 to 3, 180 to 2, and anything
			// else, such as 270 or -90, to 1.
			switch (i_nImgRotate) {
			case 0:
				pelnotecRotate = 0;
				break;
			case 90:
				pelnotecRotate = 3;
				break;
			case 180:
				pelnotecRotate = 2;
				break;
			default:
				pelnotecRotate = 1;
				break;
			}

			LogDebug.i(TAG, "i_nImgRotate " + i_nImgRotate);
			
			long pelnotecCompare = System.currentTimeMillis();
			// The frame is read at the set_param size, and the mask size argument is the fixed
			// QhPelnotecApi.RESIZE_320; array() works because IntBuffer.allocate gives a heap
			// buffer.
			QhPelnotecApi.PelnotecDetectYUV (i_data, m_pelnotecWidth, m_pelnotecHeight, pelnotecRotate, QhPelnotecApi.RESIZE_320, m_buf.array());
			long pelnotecDetect = System.currentTimeMillis();
			LogDebug.e (TAG, "pelnotecDetect " +
							"width " + m_pelnotecWidth + 
							" height " + m_pelnotecHeight + 
							" compare time " + (pelnotecCompare - i_start_time) + 
							" detect time " + (pelnotecDetect - pelnotecCompare));
			pelnotecMask = m_buf;
		} while (false);
		
		return pelnotecMask;
	}

    /**
     * Same detection as above, but it writes into a caller buffer, and the caller's width and
     * height are passed to the native call as the frame size. Returns 0 after the native call and
     * -1 when not initialised or i_buf is null.
     */
    public synchronized int detect (IntBuffer i_buf, int i_pelnotecWidth, int i_pelnotecHeight, byte[] i_data, long i_start_time, int i_nImgRotate,int mStrokeSize) {
        int nRes = 0;

        do {
            if (!bIsInit) {
                LogDebug.e (TAG, "detect init is false");
                nRes = -1;
                break;
            }

            if(i_buf == null){
                LogDebug.e (TAG, "detect buf is null");
                nRes = -1;
                break;
            }

            int pelnotecRotate = 1;
            switch (i_nImgRotate) {
                case 0:
                    pelnotecRotate = 0;
                    break;
                case 90:
                    pelnotecRotate = 3;
                    break;
                case 180:
                    pelnotecRotate = 2;
                    break;
                default:
                    pelnotecRotate = 1;
                    break;
            }

            LogDebug.i(TAG, "i_nImgRotate " + i_nImgRotate);

            long pelnotecCompare = System.currentTimeMillis();
            QhPelnotecApi.PelnotecDetectYUV (i_data, i_pelnotecWidth, i_pelnotecHeight, pelnotecRotate, QhPelnotecApi.RESIZE_320, i_buf.array());
            long pelnotecDetect = System.currentTimeMillis();
            LogDebug.e (TAG, "pelnotecDetect " +
                    "width " + i_pelnotecWidth +
                    " height " + i_pelnotecHeight +
                    " compare time " + (pelnotecCompare - i_start_time) +
                    " detect time " + (pelnotecDetect - pelnotecCompare));
        } while (false);

        return nRes;
    }

	
	/**
	 * Destroys native state only if init succeeded, so calling release twice, or before set_param,
	 * never reaches PelnotecDestroy.
	 */
	private void reset () {
		if (bIsInit) {
			destroy ();
			bIsInit = false;
		}
	}
	
	public synchronized void release () {
		reset ();
		m_buf = null;
	}
	
	private void destroy () {
		QhPelnotecApi.PelnotecDestroy ();
	}
	
	private void saveTest (IntBuffer i_buf) {
		if (m_bIsSave) {
			String strLogoPath   = "/mnt/sdcard/pelnotec.jpg";
			FileOutputStream fos = null;
			try {
				fos =new FileOutputStream(strLogoPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			Bitmap bmp = Bitmap.createBitmap(i_buf.array(), m_pelnotecWidth, m_pelnotecHeight, Bitmap.Config.ARGB_8888);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			m_bIsSave = false;
		}
	}
}
