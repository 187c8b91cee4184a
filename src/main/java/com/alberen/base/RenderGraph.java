package com.alberen.base;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.Pelnotec.PelnotecManager;
import com.nativecore.utils.LogDebug;
import com.alberen.derive.BitmapRender;
import com.alberen.derive.FBORender;
import com.alberen.derive.PelnotecRender;
import com.alberen.derive.IntBufferRender;
import com.alberen.derive.SurfaceTextureRender;
import com.alberen.derive.SurfaceTextureRenderPlayer;
import com.alberen.utils.FrameAvaiableCb;
import com.alberen.utils.RenderDetailCb;

/**
 * Owns the render tree for the normal and Pelnotec modes. create_pelnotec_graph must run before open,
 * draw, or IsDrawReady with a Pelnotec style, since those dereference the nodes without null checks.
 */
public class RenderGraph
{
    private final static String TAG = "RenderGraph";
    public final static int RENDER_STYLE_NORMAL				= 0;
    public final static int RENDER_STYLE_PELNOTEC_IMG			= 1;
    public final static int RENDER_STYLE_PELNOTEC_VIDEO		= 2;

    private int m_cur_style 				= RENDER_STYLE_NORMAL;

    private RenderObj m_root 				= null;
    private PelnotecRender m_pelnotecRender 		= null;
    private FBORender m_camera_fbo 			= null;
    private FBORender m_mask_fbo 			= null;
    private BitmapRender m_back_img 		= null;
    private SurfaceTextureRenderPlayer m_back_video	= null;
    private SurfaceTextureRender m_surfaceTextureCamera	= null;
    private IntBufferRender m_maskRender	= null;
    private int m_MaskW						= 0;
    private int m_MaskH						= 0;
    private RenderDetailCb m_render_cb		= null;

    /**
     * Runs on camera frames from m_surfaceTextureCamera. A returned mask's own matrix is preferred
     * over the camera transform mtx. The mask is uploaded at the size last passed to
     * create_pelnotec_graph. Always returns 0.
     */
    private FrameAvaiableCb m_frame_avaiable_cb = new FrameAvaiableCb() {
        @Override
        public void onFrameAvaiable() {
            if (m_render_cb != null) {
                m_render_cb.onFrameAvaiable();
            }
        }

        @Override
        public int onUpdateTexImage(float[] mtx) {
            if (m_maskRender != null && m_render_cb != null) {
                PelnotecManager.PelnotecMask mask = m_render_cb.onDetectPelnotec();
                if (mask != null && mask.buf != null) {
                    float[] matrix = (mask.matrix != null) ? mask.matrix : mtx;
                    m_maskRender.update_buf(mask.buf, m_MaskW, m_MaskH, matrix);
                }
            }
            return 0;
        }
    };

    /**
     * A style outside the three constants matches no case and reports false.
     */
    public boolean IsDrawReady()
    {
        boolean bret = false;
        int val = get_render_style();

        switch (val)
        {
            case RENDER_STYLE_NORMAL:
                bret = true;
                break;
            case RENDER_STYLE_PELNOTEC_IMG:
                bret = m_back_img.IsReady();
                break;
            case RENDER_STYLE_PELNOTEC_VIDEO:
                bret = m_back_video.IsReady();
                break;
        }

        return bret;
    }

    public int draw()
    {
        int ret = 0;
        // Clear to opaque black so areas no node covers do not keep earlier contents.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // m_pelnotecRender is dereferenced without a check, so the graph must exist before draw.
        m_pelnotecRender.setReady();
        m_root.draw();

        return ret;
    }

    private void set_render_style(int style)
    {
        m_cur_style = style;
    }

    private int get_render_style()
    {
        return m_cur_style;
    }

    /**
     * Disables only the two background nodes. PelnotecRender, both FBOs and the mask node keep
     * whatever open last set.
     */
    public int close_pelnotec()
    {
        if (m_back_video != null) {
            m_back_video.enable(false);
        }
        if (m_back_img != null) {
            m_back_img.enable(false);
        }

        set_render_style(RENDER_STYLE_NORMAL);

        return 0;
    }

    private int proc_pelnotec(int style, String path)
    {
        // back style 0 selects the video background, 1 the image background
        int back_style	= 1;
        boolean bimg	= false;
        boolean bvideo	= false;
        int ret = 0;
        int mTextureId = 0;
        int cameraTextureId = 0;
        int maskTextureId = 0;

        // Enables every node first; the blocks below then turn off the background the style does
        // not use. Styles other than IMG and VIDEO leave both backgrounds off, back_style at 1 and
        // the background texture ID at 0.
        set_enable(true);

        if (style == RENDER_STYLE_PELNOTEC_IMG) {
            bimg = true;
            back_style = 1;
        } else if (style == RENDER_STYLE_PELNOTEC_VIDEO) {
            bvideo = true;
            back_style = 0;
        }

        if (m_back_img != null) {
            m_back_img.enable(bimg);
            if (bimg) {
                ret = m_back_img.loadResource(path);
                // Returning here leaves the nodes enabled by set_enable; open then keeps the
                // previous style.
                if (ret < 0) {
                    return ret;
                }
                mTextureId = m_back_img.getTextureId();
        	}
        }

        if (m_back_video != null) {
            m_back_video.enable(bvideo);
            if (bvideo) {
                ret = m_back_video.loadResource(path);
                if (ret < 0) {
                    return ret;
                }

                mTextureId = m_back_video.getTextureId();
            }
        }

        // PelnotecRender composites from these IDs. The FBO and background nodes lack DRAW_DST, so
        // they only render into their own targets.
        cameraTextureId = m_camera_fbo.getTextureId();
		maskTextureId = m_mask_fbo.getTextureId();

        if (m_pelnotecRender != null)
        {
            m_pelnotecRender.set_back_style(back_style);
            m_pelnotecRender.setTextureId(cameraTextureId, maskTextureId, mTextureId);
        }

        return ret;
    }

    /**
     * Every node must exist. A null one throws here, so open with any style needs
     * create_pelnotec_graph first.
     */
    private void set_enable(boolean enable)
    {
        m_pelnotecRender.enable(enable);
        m_camera_fbo.enable(enable);
        m_mask_fbo.enable(enable);
        m_back_img.enable(enable);
        m_back_video.enable(enable);
        m_maskRender.enable(enable);
    }

    private int proc_normal()
    {
        set_enable(false);
        return 0;
    }

    public int open(int style, String path)
    {
        int ret = 0;
        switch (style)
        {
            case RENDER_STYLE_NORMAL:
                ret = proc_normal();
                break;
            case RENDER_STYLE_PELNOTEC_IMG:
            case RENDER_STYLE_PELNOTEC_VIDEO:
            // Any unrecognised style is handled as Pelnotec and, on success, stored as the current
            // style.
            default:
                ret = proc_pelnotec(style, path);
                break;
        }

        if (ret >= 0) {
            set_render_style(style);
            LogDebug.i(TAG, "graph open style " + style);
        }
        return ret;
    }

    /**
     * A node is built only while its field is null, so repeat calls keep the nodes and w/h of the
     * first call. m_MaskW/m_MaskH are still overwritten and used for later mask uploads.
     */
    public int create_pelnotec_graph(int w, int h, int MaskW, int MaskH)
    {
        m_MaskW	= MaskW;
        m_MaskH	= MaskH;
        if (m_root == null) {
            m_root = new RenderObj();
            m_root.create(RenderObj.DRAW_SELF | RenderObj.DRAW_DST);
        }

        if (m_pelnotecRender == null) {
            m_pelnotecRender = new PelnotecRender();
            m_pelnotecRender.create(RenderObj.DRAW_SELF | RenderObj.DRAW_DST);
            m_pelnotecRender.setDst(m_root);
            m_pelnotecRender.set_dst_viewport(0, 0, w, h);
        }

        // Children draw in attach order: camera FBO, mask FBO, image, video. PelnotecRender draws
        // itself after all of them.
        if (m_camera_fbo == null) {
            m_camera_fbo = new FBORender();
            m_camera_fbo.setFBOWH(w, h);
            m_camera_fbo.create(RenderObj.DRAW_SELF);
            m_camera_fbo.setDst(m_pelnotecRender);
        }

        if (m_mask_fbo == null) {
            m_mask_fbo = new FBORender();
            m_mask_fbo.setFBOWH(MaskW, MaskH);
            m_mask_fbo.create(RenderObj.DRAW_SELF);
            m_mask_fbo.setDst(m_pelnotecRender);
        }

        if (m_back_img == null) {
            m_back_img = new BitmapRender();
            m_back_img.create(RenderObj.DRAW_SELF);
            m_back_img.setDst(m_pelnotecRender);
        }

        if (m_back_video == null) {
            m_back_video = new SurfaceTextureRenderPlayer(1);
            m_back_video.create(RenderObj.DRAW_SELF);
            m_back_video.setDst(m_pelnotecRender);
        }

        // Chain: camera SurfaceTexture, camera FBO, PelnotecRender, root. Its frame callback feeds
        // the mask chain below.
        if (m_surfaceTextureCamera == null) {
            m_surfaceTextureCamera = new SurfaceTextureRender(1);
            m_surfaceTextureCamera.create(RenderObj.DRAW_SELF | RenderObj.DRAW_DST);
            m_surfaceTextureCamera.setDst(m_camera_fbo);
            m_surfaceTextureCamera.set_dst_viewport(0, 0, w, h);
            m_surfaceTextureCamera.setFrameAvaiableCb(m_frame_avaiable_cb);
        }

        if (m_maskRender == null) {
            m_maskRender = new IntBufferRender(6);
            m_maskRender.create(RenderObj.DRAW_SELF | RenderObj.DRAW_DST);
            m_maskRender.setDst(m_mask_fbo);
            m_maskRender.set_dst_viewport(0, 0, m_MaskW, m_MaskH);
        }

        return 0;
    }

    public void setRenderCb(RenderDetailCb cb)
    {
        m_render_cb	= cb;
    }

    /**
     * Null before create_pelnotec_graph or after release.
     */
    public SurfaceTexture getSurfaceTexture()
    {
        SurfaceTexture surfaceTexture = null;
        if (m_surfaceTextureCamera != null) {
            surfaceTexture = m_surfaceTextureCamera.getSurfaceTexture();
        }

        return surfaceTexture;
    }

    /**
     * Fields are nulled after the tree is released, so a later create_pelnotec_graph builds a fresh
     * tree.
     */
    public void release()
    {
        if (m_root != null) {
            m_root.release();
            m_root = null;
        }

        m_pelnotecRender 				= null;
        m_back_img 					= null;
        m_back_video 				= null;
        m_camera_fbo 				= null;
        m_mask_fbo 					= null;
        m_surfaceTextureCamera		= null;
        m_maskRender 				= null;
    }
}
