/*
 * Loads a scene description through MTImageManager and decodes the first image URL it lists. The
 * image's size sets the source dimensions and the size of a new FBOCtrl. drawSelf_child wraps
 * VR360Drawer.draw in draw_bind_child and draw_unbind_child, so the drawer renders into that FBO.
 * create must run before drawDst_child or setDisMode, since both use m_copy_shader. setContext
 * must come before loadResource, or loading returns -1. Disabling or releasing stops the drawer
 * and frees the FBO.
 */
package com.alberen.derive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.Pelnotec.drawer.VR360Drawer;
import com.welsatix.base.MTWeakContext;
import com.welsatix.image.MTPelnotecInfoManager;
import com.welsatix.image.MTImageManager;
import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.FBOCtrl;
import com.alberen.utils.ShaderUtils;

import java.util.List;

/**
 * Draws a VR360Drawer into an FBO sized to the first background image. drawDst_child copies the
 * FBO texture (or the texture generated in create when there is no FBO) with CopyShader.
 */
public class VR360Render extends RenderObj
{
	private final static String TAG = "VR360Render";
	private final static int SHADER_STYLE = 1;
	private VR360Drawer         mVR360Drawer;
	private FBOCtrl             m_tex_list;
	private CopyShader          m_copy_shader = null;
	/**
	 * Filled by create; mTextureID keeps the -12345 sentinel until then, and release_child deletes
	 * the texture only when the id is positive.
	 */
	private int[]               m_texture_id = new int[1];
	private int                 mTextureID = -12345;
	private boolean             m_bIsReady = false;
	/**
	 * Passed with SHADER_STYLE to CopyShader.init; the one-argument constructor overrides it.
	 */
	private int                 m_copy_style = 6;
    private int 				m_coord_style = 2;
    private MTWeakContext      mWeakContext;
    private int           m_nWidth = 0;
    private int           m_nHeight = 0;
    private PointF        m_scale_xy = new PointF();
    /**
     * -1 means no mode was chosen; it is passed to set_src_wh and read by setDisMode.
     */
    private int           m_display_mode = -1;
    /**
     * Created lazily as identity; only entries 0 and 5, the x and y scale, are overwritten.
     */
    private float[]       mVertexScaleMatrix = null;
    
	public VR360Render()
	{
		
	}
	public VR360Render(int copy_style)
	{
		m_copy_style = copy_style;
	}
	
	public void setContext(Context Context){
		mWeakContext = new MTWeakContext(Context);
	}
	
	@Override
	public int getTextureId() {
		// m_tex_list is null before a successful load and after disable or release.
		return m_tex_list.get_tex_id(0);
	}
	
	private Bitmap getBitmap(String path){
		Bitmap src = null;
		src = BitmapFactory.decodeFile(path, null);
		return src;
	}
	@Override
	public boolean IsReady() 
	{
		return m_bIsReady;
	}
	@Override
	public void draw_bind_child() {
		do {
			// Bind and unbind both skip when disabled, so they stay paired.
			if(!super.is_enable()) {
				break;
			}
			if(m_tex_list != null) {
				m_tex_list.attach(0);
				// The viewport matches the image size, so the drawer fills the whole FBO.
				GLES20.glViewport(0, 0, this.m_nWidth, this.m_nHeight);
			}
		} while (false);
	}
	
	@Override
	public void draw_unbind_child() {
		do {
			if(!super.is_enable()) {
				break;
			}
			if(m_tex_list != null) {
				m_tex_list.detach();
			}
		} while (false);
	}
	
	@Override
	public void enable(boolean enable) {
		super.enable(enable);
		if(!enable) {
			if(mVR360Drawer != null) {
				mVR360Drawer.stopRender();
				mVR360Drawer = null;
			}
			if(m_tex_list != null) {
				m_tex_list.release();
				m_tex_list = null;
			}
		}
	}
	private MTImageManager     m_ImageManager = null;
	@Override
	public int loadResource(String url) {
		int ret = -1;
		Bitmap src = null;
		do {
			if (url.equals(""))
			{
				break;
			}
			if (m_ImageManager == null){
				m_ImageManager = new MTImageManager();
				m_ImageManager.setImageManagerListener(m_ImageListener);
			}
			// A negative result from the manager is returned unchanged.
			ret = m_ImageManager.initWithPelnotecInfo(url, false);
			if (ret < 0){
				break;
			}
			
			MTPelnotecInfoManager pelnotecManager = m_ImageManager.getPelnotecManager();
			if (pelnotecManager == null) {
				break;
			}
			List<String> urls = pelnotecManager.getImageUrl();
			String bg_url = null;
			// With an empty list no bitmap is loaded, yet m_bIsReady still becomes true and ret
			// keeps the manager's result.
			if (urls.size() > 0) {
				bg_url = urls.get(0);
			}
			if (bg_url != null) {
				src = getBitmap(bg_url);
				if (src == null) {
					// A decode failure returns -1 and leaves m_bIsReady unchanged.
					return -1;
				}
				m_nWidth = src.getWidth();
				m_nHeight = src.getHeight();
				set_src_wh(m_nWidth, m_nHeight, m_display_mode);
				// The old FBO is freed so the new one matches the new image size.
				if (m_tex_list != null) {
					m_tex_list.release();
					m_tex_list = null;
				}
				m_tex_list = new FBOCtrl(5);
				if (m_tex_list == null) {
					return -1;
				}
				ret = m_tex_list.init(1,m_nWidth , m_nHeight);
				if (ret < 0) {
					return ret;
				}
				// The context is checked after the FBO is built, so a missing context returns -1
				// with the new FBO kept.
				if (mWeakContext == null) {
					return -1;
				}
				if(mVR360Drawer != null) {
					mVR360Drawer.stopRender();
					mVR360Drawer = null;
				}
				// The drawer is replaced on every load and receives the bitmap before the bitmap
				// is recycled below.
				if(mVR360Drawer == null) {
					mVR360Drawer = new VR360Drawer(mWeakContext.getContext(), null);
					mVR360Drawer.startRender();
					mVR360Drawer.setBgImage(src);
				}
			}
			if (src != null)
			{
				src.recycle();
				src = null;
			}
			m_bIsReady = true;
		} while(false);
		return ret;
	}
	@Override
	public int create(int style) {
		int ret = -1;
		do 
		{
			// The base create must succeed before the shader and the fallback texture are set up.
			ret = super.create(style);
			if (ret < 0)
			{
				break;
			}
			m_copy_shader = new CopyShader(m_coord_style);
			ret = m_copy_shader.init(SHADER_STYLE, m_copy_style);
			if (ret < 0)
			{
				break;
			}
			// This texture is the source for drawDst_child whenever no FBO exists.
			mTextureID = ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);
			if (mTextureID < 0)
			{
				ret = -1;
				break;
			}
			ret = ShaderUtils.s_setTexParam(SHADER_STYLE);
		} while (false);
		return ret;
	}
	
	@Override
	public int drawSelf_child() 
	{
		do 
		{
			// Nothing is drawn until a load creates the drawer, and the result is 0 in every case.
			if(mVR360Drawer != null) {
				draw_bind_child();
				mVR360Drawer.draw();
				draw_unbind_child();
			}
		} while (false);
		return 0;
	}
	
	public PointF setDisMode(int mode){
		m_display_mode = mode;
		do{
			// Modes 0 and 1 scale the copy's vertices using the destination and image sizes; other
			// modes report 1,1 and leave the shader matrix unchanged. The returned PointF is the
			// shared field, so later calls overwrite it.
			if (m_display_mode == 0 || m_display_mode == 1) 
			{
				if (mVertexScaleMatrix == null) {	
					mVertexScaleMatrix = new float[16];
					Matrix.setIdentityM(mVertexScaleMatrix, 0);
				}
				ShaderUtils.s_get_window_scale(m_display_mode, m_dst_width, m_dst_height,
						m_nWidth, m_nHeight, m_scale_xy);
				mVertexScaleMatrix[0] = m_scale_xy.x;
				mVertexScaleMatrix[5] = m_scale_xy.y;
				m_copy_shader.setVertexMat(mVertexScaleMatrix);
			}else{
			m_scale_xy.x = 1.0f;
			m_scale_xy.y = 1.0f;
			}
		} while (false);
		return m_scale_xy;
	}
	
	@Override
	public int drawDst_child() 
	{
		int ret = 0;
		do 
		{
			if (!m_bIsReady)
			{
				break;
			}
			// The copy goes to the destination rectangle, not to the image-sized viewport used
			// while drawing into the FBO.
			GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
			ret = m_copy_shader.draw(m_tex_list != null ? m_tex_list.get_tex_id(0) : mTextureID);
		} while (false);
		return ret;
	}
	
	@Override
	public void release_child() 
	{
		if(mVR360Drawer != null) {
			mVR360Drawer.stopRender();
			mVR360Drawer = null;
		}
		if(m_tex_list != null) {
			m_tex_list.release();
			m_tex_list = null;
		}
		if (m_ImageManager != null){
			m_ImageManager.release();
			m_ImageManager = null;
		}
		if (mTextureID > 0) 
		{
			GLES20.glDeleteTextures(1, m_texture_id, 0);
		}
		if (m_copy_shader != null) 
		{
			m_copy_shader.release();
			m_copy_shader = null;
		}
	}
	/**
	 * Errors reported by the image manager are ignored.
	 */
	private class VRImageManagerLister implements MTImageManager.ImageManagerListener{

		@Override
		public void onError(int code, String msg) {
			
		}
		
	}
	private VRImageManagerLister m_ImageListener = new VRImageManagerLister();
}
