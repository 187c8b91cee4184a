/*
 * Holds three surface slots, each with a view, holder and size, and switches a ViewFlipper to the
 * child that shows a given slot. init stores the flipper and views, and set_surfaceinfo fills a
 * slot's holder and size later.
 */
package com.ixnovia.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ViewFlipper;

import com.nativecore.utils.LogDebug;

/**
 * 显示管理 包含多路surfaceView 和 多路surfaceHolder split 3
 */
public class PlayerSurCtrl {
	private static final String TAG = "player";
	private ViewFlipper m_viewflipper = null;
	
	/**
	 * Length of all four slot arrays; an index outside 0 to 2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	final int MAX_SURFACE_NUM = 3 ; 
	
	private int[]	m_SurfaceWidth = new  int[MAX_SURFACE_NUM]; 		
	private int[] 	m_SurfaceHeight = new  int[MAX_SURFACE_NUM];
	private SurfaceView[] m_SurfaceView = new SurfaceView[MAX_SURFACE_NUM];
	private SurfaceHolder[] m_SurfaceHolder = new SurfaceHolder[MAX_SURFACE_NUM];
	
	/**
	 * -1 means no child has been chosen yet, so the first call with a slot of 0 or more switches.
	 */
	private int m_nDisplayIdx = -1;
	
	public int init(ViewFlipper vf, SurfaceView sv1,SurfaceView sv2,SurfaceView sv3){
		int ret = 0;
		m_viewflipper = vf;
		m_SurfaceView[0] = sv1;
		m_SurfaceView[1] = sv2;
		m_SurfaceView[2] = sv3;
		
		return ret;
	}
	
	/**
	 * Returns true only when the flipper switched; slot 1 maps to child 2. Repeating the current
	 * slot, or having no flipper, returns false.
	 */
	public boolean setDisplayedChild(int index) {
		boolean ret = false;
		
		index = get_display_idx(index);
		if (m_viewflipper != null) {
			if (m_nDisplayIdx != index) {
				m_viewflipper.setDisplayedChild(index);
				LogDebug.i(TAG, "need change surface setdisplaychild idx: " + index + " oldidx " + m_nDisplayIdx);
				m_nDisplayIdx = index;
				ret = true;
			}  else {
				LogDebug.i(TAG, "no need change surface setdisplaychild idx == m_nDisplayIdx: " + index );
			}
		} 
		return ret;
	}
	
	public SurfaceHolder get_surfaceHolder(int index){
		
		index = stx_get_idx(index);
		return m_SurfaceHolder[index];
	}
	
	public int set_surfaceinfo(int index, SurfaceHolder sh,int width,int height){
		int i_err = 0;
		
		index = stx_get_idx(index);
		// init never sets holders; until this runs for a slot, get_surfaceHolder returns null and
		// the size getters return 0.
		m_SurfaceHolder[index] = sh;
		m_SurfaceWidth[index] = width;
		m_SurfaceHeight[index] = height;
		
		return i_err;
	}
	
	public int get_surface_width(int index){
		index = stx_get_idx(index);		
		return m_SurfaceWidth[index];
	}
	
	public int get_surface_height(int index){
		index = stx_get_idx(index);		
		return m_SurfaceHeight[index];
	}
	public SurfaceView getSurfaceView(int index){
		// Indexes the array directly, without stx_get_idx.
		return m_SurfaceView[index];
	}
	
	// flipper child index is one past the surface index
	private int get_display_idx(int index ){
		return index+1;
	}
	
	private int stx_get_idx(int index) {
		return index;
	}
}
