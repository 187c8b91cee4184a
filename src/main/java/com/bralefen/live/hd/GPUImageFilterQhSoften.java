/*
 * Owns one native QhMakeUpApi instance created from a bitmap file and routes drawing and
 * frame-buffer settings to it. Every native call is skipped when creation failed.
 */
package com.bralefen.live.hd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nativecore.utils.LogDebug;
import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.nio.FloatBuffer;

/*
 * @brief GPUImageFilterQhSoften wraps the native QhMakeUpApi skin effect.
 *
 * @note	it loads a bitmap from a local file to initialize the effect library and
 * 			forwards the drawing & parameter operations to it.
 */
public class GPUImageFilterQhSoften {
	private static final String TAG = "GPUImageFilterQhSoften";
	
	/**
	 * -1 means there is no native instance; a failed init and an undecodable file both leave it at
	 * -1.
	 */
	private int 		m_handle	= -1;
	/**
	 * Stored even without a native instance, so get_frame_buffer reports the last value set.
	 */
	private int			mFrameBuffer = 0;

	
	public GPUImageFilterQhSoften(String file) {	
		Bitmap bitmap = getBitmapFromLocal(file);
		if(bitmap != null) {
			m_handle = QhMakeUpApi.init(bitmap, bitmap.getWidth(), bitmap.getHeight());
			if (-1 == m_handle) {
				LogDebug.e(TAG, "20160905 m_gpubeauty onDraw -- QhMakeUpApi.init failed");
			}
			// The bitmap is recycled right after init, whether or not init succeeded.
			bitmap.recycle();
		}
	}
	
	private Bitmap getBitmapFromLocal(String file) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(file, null);
		} 
		catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public void onDestroy() {
		// Does nothing when there is no native instance.
		if (-1 != m_handle) {
			QhMakeUpApi.release(m_handle);
		}
	}
	
	public int onDraw(int texIn, int isOES, int rotType, 
					int scaleX, int scaleY, 
					int offsetX, int offsetY, int buf_flag,
					FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
					float[] pMVPMatrix, float[] pTMatrix,int UseOES,
					float skin_red_sens, float skin_green_sens, float skin_blue_sens, 
					float skin_red_offset, float skin_green_offset, float skin_blue_offset, 
					float skin_red_ratio,float skin_green_ratio, float skin_blue_ratio,float skin_opacity) {
		
		// Returned unchanged when there is no native instance, so callers get -1 in place of an
		// output texture.
		int texOut = -1;
		
		if (-1 != m_handle) {
			texOut = QhMakeUpApi.drawFrame(m_handle, texIn, isOES, rotType,
											scaleX, scaleY,
											offsetX, offsetY, buf_flag,
											cubeBuffer, textureBuffer,
											pMVPMatrix, pTMatrix, UseOES,
											skin_red_sens, skin_green_sens,skin_blue_sens,
											skin_red_offset, skin_green_offset,skin_blue_offset,
											skin_red_ratio, skin_green_ratio,skin_blue_ratio,skin_opacity);
							
		}
		
		return texOut;
	}
	
	public int get_frame_buffer() {
		return mFrameBuffer;
	}
	
	public int set_frame_buffer(int frame_buffer) {
		mFrameBuffer = frame_buffer;
		// Returns 0 when there is no native instance; otherwise the native result is passed
		// through.
		int ret = 0;
		if (-1 != m_handle) {
			ret = QhMakeUpApi.setFrameBuffer(m_handle,frame_buffer);
		}
		return ret;
	}
	
	public int set_use_oes(int use_oes) {
		int ret = 0;
		if (-1 != m_handle) {
			ret = QhMakeUpApi.setUseOES(m_handle,use_oes);
		}
		return ret;
	}
}
