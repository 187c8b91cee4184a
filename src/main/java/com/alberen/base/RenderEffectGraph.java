/*
 * Combines a processed camera frame with an optional image, image-list, video or 360-degree
 * background, using a mask that is refreshed from each camera frame. Callers build the nodes once
 * with create_effect_graph, size them with set_param, pick a mode with open, and then call draw
 * for each frame. Each draw clears the framebuffer, passes the current camera texture id into the
 * composite node and draws from the root. Most setters forward to whichever of the two effect
 * renders mBeautyFlags selects, and do nothing while that render is missing. The frame callback
 * pulls a mask from the texture interface or the render callback and pushes it into the mask node,
 * sized by the mask dimensions given to set_param.
 */
package com.alberen.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.Pelnotec.PelnotecManager;
import com.welsatix.base.MTWeakContext;
import com.nativecore.utils.LogDebug;
import com.alberen.derive.BitmapListRender;
import com.alberen.derive.BitmapRender;
import com.alberen.derive.BytedSurfaceTextureRenderEffect;
import com.alberen.derive.FBORender;
import com.alberen.derive.FBORenderFillLight;
import com.alberen.derive.PelnotecRender;
import com.alberen.derive.IntBufferRender;
import com.alberen.derive.SurfaceTextureRender;
import com.alberen.derive.SurfaceTextureRenderEffect;
import com.alberen.derive.SurfaceTextureRenderPlayer;
import com.alberen.derive.VR360Render;
import com.alberen.utils.EffectParams;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.FrameAvaiableCb;
import com.alberen.utils.RenderDetailCb;
import com.alberen.utils.RenderErrCb;

/**
 * Builds and drives a render graph wired through setDst. Camera effect and background renders feed
 * m_pelnotecRender. m_maskRender feeds m_mask_fbo, which feeds m_pelnotecRender. m_pelnotecRender feeds the
 * fill-light node when it exists, otherwise m_root. mBeautyFlags must keep the value it had at
 * create_effect_graph. draw, open and IsDrawReady use the render it selects without a null check.
 */
public class RenderEffectGraph {
    private static final String TAG = "RenderEffectGraph";
    /**
     * Values accepted by open. proc_pelnotec loads a background only for 1 to 4. Any other
     * non-zero value still enables the Pelnotec nodes, loads nothing, binds back_id 0 and makes
     * open return 0. IsDrawReady then reports not ready.
     */
    public static final int RENDER_STYLE_NORMAL = 0;
    public static final int RENDER_STYLE_PELNOTEC_IMG = 1;
    public static final int RENDER_STYLE_PELNOTEC_VIDEO = 2;
    public static final int RENDER_STYLE_PELNOTEC_IMGLIST = 3;
    public static final int RENDER_STYLE_PELNOTEC_VR = 4;
    private Context mContext;
    /**
     * Set only through setContext. create_effect_graph dereferences it in the Byted branch, and
     * returns -1 before building the VR node while it is null.
     */
    private MTWeakContext mWeakContext;
    /**
     * Changed only by a successful open() or by close_pelnotec().
     */
    private int m_cur_style= RENDER_STYLE_NORMAL;
    private RenderObj m_root= null;
    private PelnotecRender m_pelnotecRender= null;

    /**
     * True only after setFillLight(true) succeeded in initialising the lighting API. draw copies
     * it into the fill-light node on each frame.
     */
    private boolean m_bFillLight = false;
    private FBORenderFillLight m_fillLightFbo = null;

    private SurfaceTextureRenderEffect m_effectRender = null;
    private BytedSurfaceTextureRenderEffect m_bytedEffectRender = null;// 抖音特效

    private FBORender m_mask_fbo= null;
    private BitmapRender m_back_img= null;
    private BitmapListRender m_back_imglist= null;
    private VR360Render m_back_vr360= null;
    private SurfaceTextureRenderPlayer m_back_video = null;
    private IntBufferRender m_maskRender = null;
    /**
     * Any non-zero value selects the Byted render in every branch of this class.
     */
    private int mBeautyFlags = 0;// 美颜特效标志位，0-自研美颜, 1-抖音美颜

    /**
     * Stored by set_param and used three ways: as the mask FBO size, as the mask render viewport,
     * and as the width and height passed with every mask buffer in onUpdateTexImage. A supplied
     * mask buffer must therefore match these dimensions.
     */
    private int m_MaskW= 0;
    private int m_MaskH= 0;

    private RenderDetailCb m_render_cb= null;
    private RenderErrCb m_err_cb= null;
    /**
     * Handed to the effect render only when create_effect_graph creates it, so it must be set
     * before that call. The frame callback reads this field live, so a later change affects only
     * where masks come from.
     */
    private SurfaceTextureRender.TextureInterface mTextureInterface;

    /**
     * Called by the active effect render on each camera frame. The mask is refreshed only while
     * m_maskRender is enabled, which happens only after open() with a Pelnotec style. m_render_cb
     * must be non-null even when mTextureInterface supplies the mask. Always returns 0.
     */
    private FrameAvaiableCb m_frame_avaiable_cb= new FrameAvaiableCb() {
        @Override
        public void onFrameAvaiable() {
            if ( m_render_cb!= null ) {
                m_render_cb.onFrameAvaiable();
            }
        }

        @Override
        public int onUpdateTexImage(float [] st_matrix) {
            if ( m_render_cb!= null ) {
                m_render_cb.onUpdateTexImage(st_matrix);
            }
            if ( m_maskRender!= null && m_render_cb!= null ) {
                if ( m_maskRender.is_enable() ) {
                    PelnotecManager.PelnotecMask pelnotec_mask;
                    if ( mTextureInterface != null ){
                        pelnotec_mask = mTextureInterface.onDetectPelnotec();
                    } else {
                        pelnotec_mask = m_render_cb.onDetectPelnotec();
                    }
                    if ( pelnotec_mask != null && pelnotec_mask.buf != null ) {
                        // A mask without its own transform reuses the camera surface-texture
                        // matrix, so it is sampled in the same orientation as the camera frame.
                        float [] pelnotec_mask_matrix = (pelnotec_mask.matrix != null) ? pelnotec_mask.matrix : st_matrix;
                        m_maskRender.update_buf(pelnotec_mask.buf, m_MaskW, m_MaskH, pelnotec_mask_matrix);
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Set true by a successful open. Until then draw returns 0 without clearing or drawing
     * anything.
     */
    private boolean m_bIsOpen= false;

    /**
     * Resets the flag to false first, so a missing fill-light node or a non-zero init result
     * leaves fill light off. The lighting API is initialised again on each enable call. The change
     * reaches the node on the next draw.
     */
    public void setFillLight(boolean enable) {
        m_bFillLight = false;
        if (m_fillLightFbo != null) {
            if (enable && m_fillLightFbo.initAwLightingApi() == 0) {
                m_bFillLight = true;
            }
        }
    }
    /**
     * Ignored when the fill-light node failed to create or the graph is not built yet.
     */
    public void setFillLightLevel(float level) {
        if (m_fillLightFbo != null) {
            m_fillLightFbo.setLevel(level);
        }
    }

    /**
     * Only the render selected by mBeautyFlags receives the parameters; the other render keeps
     * whatever it had.
     */
    public void setEffectParams(EffectParams effectParams) {
        if (mBeautyFlags == 0) {
            if (m_effectRender != null ) {
                m_effectRender.setEffectParams(effectParams);
            }
        } else {
            if (m_bytedEffectRender != null) {
                m_bytedEffectRender.setEffectParams(effectParams);
            }
        }
    }

    // 设置美颜特效标志值，0-自研美颜, 1-抖音美颜
    public void setBeautyFlags(int flags) {
        // Does not rebuild anything. create_effect_graph builds only the render this flag selects
        // when it runs.
        mBeautyFlags = flags;
    }

    public void setContext(Context context) {
        // Must run before create_effect_graph, which passes the wrapped context to the VR node
        // and, in the Byted branch, to the Byted render.
        mWeakContext = new MTWeakContext(context);
    }

    public void setTextureInterface(SurfaceTextureRender.TextureInterface textureInterface) {
        mTextureInterface= textureInterface ;
    }

    /**
     * Requires create_effect_graph to have run. Pelnotec styles also need their background render to
     * be ready. Any other non-normal style value reports not ready.
     */
    public boolean IsDrawReady(){
        // Example: style RENDER_STYLE_PELNOTEC_VIDEO with a ready effect render but a video node
        // that is not ready yet gives true && false, so draw callers see false.
        boolean ret= true ;
        int cur_style= get_render_style();
        boolean bReady = false;
        if (mBeautyFlags == 0) {
            bReady = m_effectRender.IsReady();
        } else {
            bReady = m_bytedEffectRender.IsReady();
        }
        ret= bReady;
        if ( cur_style!= RENDER_STYLE_NORMAL ) {
            ret= false;
            if ( cur_style== RENDER_STYLE_PELNOTEC_IMG ) {
                ret= bReady && m_back_img.IsReady() ;
            } else if ( cur_style== RENDER_STYLE_PELNOTEC_VIDEO ) {
                ret= bReady && m_back_video.IsReady() ;
            } else if ( cur_style== RENDER_STYLE_PELNOTEC_VR ) {
                ret= bReady && m_back_vr360.IsReady() ;
            } else if ( cur_style== RENDER_STYLE_PELNOTEC_IMGLIST ) {
                ret= bReady && m_back_imglist.IsReady() ;
            }
        }
        return ret ;
    }

    public int draw() {
        if ( !m_bIsOpen ) return 0 ;
        GLES20.glClearColor(.0f, .0f, .0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT );
        // Marks the composite node ready before the root draw.
        m_pelnotecRender.setReady();

        if (mBeautyFlags == 0){
            // -1 means the effect render has no texture yet, so the camera id given to the
            // composite node keeps its previous value.
            if (-1 != m_effectRender.getTextureId()) {
                m_pelnotecRender.setCameraId(m_effectRender.getTextureId());
            }
        } else {
            if (-1 != m_bytedEffectRender.getTextureId()) {
                m_pelnotecRender.setCameraId(m_bytedEffectRender.getTextureId());
            }
        }

        // Pushing the flag on every frame lets setFillLight take effect without rebuilding the
        // graph.
        if (m_fillLightFbo != null) {
            m_fillLightFbo.enable(m_bFillLight);
        }

        // The root draw result is returned to the caller as is.
        int ret = m_root.draw();

        return ret;
    }
    // 高斯模糊
    public void setUseGaussianBlur(boolean useGaussian, RenderManager.GaussianBlurCallback callback) {
        // Unlike most setters, this reaches both effect renders regardless of mBeautyFlags.
        if (m_effectRender != null) {
            m_effectRender.setUseGaussianBlur(useGaussian, callback);
        }
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.setUseGaussianBlur(useGaussian, callback);
        }
    }

    private void set_render_style(int style) {
        m_cur_style= style ;
    }
    private int get_render_style() {
        return m_cur_style ;
    }

    /**
     * Disables only the backgrounds. m_pelnotecRender and the mask nodes stay as they were; open with
     * RENDER_STYLE_NORMAL disables them as well.
     */
    public int close_pelnotec() {
        // m_bIsOpen stays true, so draw keeps running with the backgrounds off.
        if ( m_back_video != null ) {
            m_back_video.enable(false);
        }
        if ( m_back_img != null ) {
            m_back_img.enable(false);
        }
        if ( m_back_imglist != null ) {
            m_back_imglist.enable(false);
        }
        if ( m_back_vr360 != null ) {
            m_back_vr360.enable(false);
        }
        set_render_style(RENDER_STYLE_NORMAL); ;
        return 0 ;
    }

    /**
     * set_enable(true) turns on every Pelnotec node, then all backgrounds are switched off so only
     * the one for pelnotec_style ends up enabled. Needs a complete graph, since set_enable
     * dereferences every node. Returns -901 when the video fails to load and -902 for the other
     * backgrounds. The enable changes made before a failure stay in place.
     */
    private int proc_pelnotec( int pelnotec_style, String pelnotec_path) {
        // Turns on the composite node, the mask FBO and the mask render. The backgrounds are
        // switched off straight after, so only the chosen one is enabled again below.
        set_enable(true);

        if ( m_back_img!= null ) {
            m_back_img.enable(false) ;
        }
        if ( m_back_imglist!= null ) {
            m_back_imglist.enable(false) ;
        }
        if ( m_back_video!= null ) {
            m_back_video.enable(false) ;
        }
        if ( m_back_vr360!= null ) {
            m_back_vr360.enable(false) ;
        }

        // Clears any colour mask left by the previous background before the new one is bound.
        if (m_pelnotecRender != null) {
            m_pelnotecRender.resetOutColorMask();
        }

        // 背景资源加载失败时返回 -902（视频为 -901）
        int ret = 0;
        // Stays 0 when the chosen background node is missing or the style matches no branch.
        // back_style defaults to 1, the video branch uses 0, and the image-list branch takes the
        // value from the loaded list.
        int back_id = 0;
        int back_style = 1;

        if (pelnotec_style == RENDER_STYLE_PELNOTEC_IMG) {
            if (m_back_img != null) {
                // Each background is enabled before its resource is loaded, so a failed load
                // leaves it enabled.
                m_back_img.enable(true);
                ret = m_back_img.loadResource(pelnotec_path);
                if (ret < 0) {
                    return -902;
                }
                back_id = m_back_img.getTextureId();
            }
        } else if (pelnotec_style == RENDER_STYLE_PELNOTEC_VIDEO) {
            ret = 0;
            back_style = 0;
            if (m_back_video != null) {
                m_back_video.enable(true);
                ret= m_back_video.loadResource(pelnotec_path);
                if (ret<0) {
                    return -901;
                }
                back_id = m_back_video.getTextureId();
            }

        } else if (pelnotec_style == RENDER_STYLE_PELNOTEC_IMGLIST) {
            if (m_back_imglist != null) {
                m_back_imglist.enable(true);
                ret = m_back_imglist.loadResource(pelnotec_path);
                if (ret < 0) {
                    return -902;
                }
                // Read after loadResource, so it reflects the list just loaded from this path.
                back_style = m_back_imglist.getTextureType();
                back_id = m_back_imglist.getTextureId();
                if ( m_pelnotecRender!= null ) {
                    m_pelnotecRender.setBasicPelnotecConfig(m_back_imglist.getPelnotecConfig());
                }
            }
        } else if (pelnotec_style == RENDER_STYLE_PELNOTEC_VR) {
            if (m_back_vr360 != null) {
                m_back_vr360.enable(true);
                ret = m_back_vr360.loadResource(pelnotec_path);
                if (ret < 0) {
                    return -902;
                }
                back_id = m_back_vr360.getTextureId();
            }
        }

        // set texture ID
        int front_id = (mBeautyFlags == 0) ? m_effectRender.getTextureId() : m_bytedEffectRender.getTextureId();
        // Texture of the FBO that receives the mask render output, so the composite node samples
        // the latest mask pushed in onUpdateTexImage.
        int mask_id = m_mask_fbo.getTextureId();
        if ( m_pelnotecRender!= null ){
            m_pelnotecRender.set_back_style(back_style);
            m_pelnotecRender.setTextureId(front_id, mask_id, back_id);
        }

        // Either 0 or the non-negative load result of the chosen background.
        return ret;
    }
    /**
     * Every node must exist; this covers m_pelnotecRender, the mask FBO, all four backgrounds and
     * m_maskRender.
     */
    private void set_enable(boolean bEnable) {
        m_pelnotecRender.enable(bEnable);
        m_mask_fbo.enable(bEnable);
        m_back_img.enable(bEnable);
        m_back_imglist.enable(bEnable);
        m_back_video.enable(bEnable);
        m_back_vr360.enable(bEnable);
        m_maskRender.enable(bEnable);
    }
    /**
     * Always returns 0, so the normal branch of open never returns early.
     */
    private int proc_normal() {
        set_enable(false);
        return 0 ;
    }
    // 美颜主路径
    public void setBeautyModelPath(String beautyPath){
        if (mBeautyFlags == 0) {
            if (m_effectRender != null) {
                m_effectRender.setBeautyModelPath(beautyPath);
            }
        } else {
            if (m_bytedEffectRender!= null) {
                m_bytedEffectRender.setBeautyModelPath(beautyPath);
            }
        }
    }
    // 旋转角度
    public void setBytedImageRotate(int rotate){
        // This and the following Byted setters forward to the Byted render regardless of
        // mBeautyFlags, and are no-ops while it is null.
        if (m_bytedEffectRender!= null) {
            m_bytedEffectRender.setImageRotate(rotate);
        }
    }
    // license路径
    public void setBytedLicencePath(String licencePath){
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.setBytedLicensePath(licencePath);
        }
    }
    // 合成路径
    public void setBytedComposerPath(String composerPath){
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.setBytedComposerPath(composerPath);
        }
    }
    /**
     * Byted-only, like the setters above it.
     */
    public void setFilterResPath(String filterPath){
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.setFilterResPath(filterPath);
        }
    }
    // 更新滤镜强度
    public void updateFilterIntensity(int smoothness, float intensity){
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.updateFilterIntensity(smoothness, intensity);
        }
    }
    /**
     * The node list goes to the Byted render only.
     */
    public void setComposerNodes(String [] mode){
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.setComposerNodes(mode);
        }
    }
    // 设置初始化合成节点
    public void setInitComposerNodes(String [] nodes){
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.setInitComposerNodes(nodes);
        }
    }
    // 更新美颜特效效果值
    public void updateComposerNodes(String key, String value, float intensity){
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.updateComposerNodes(key, value,  intensity);
        }
    }
    // 更新初始化合成节点
    public void updateInitComposerNodes(String key, String value, float intensity){
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.updateInitComposerNodes(key, value, intensity);
        }
    }
    // 美颜取消
    public void cancelBeautyEffect(){
        // Affects only the Byted render.
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.cancelBeautyEffect();
        }
    }
    // 贴纸路径
    public void setStickerPath(String stickerPath){
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.setSticker(stickerPath);
        }
    }
    //设置前后置
    public void setCameraPostion(boolean isFrontCameraPostion){
        // Only the Byted render is told the camera facing; the standard effect render is not.
        if (m_bytedEffectRender != null) {
            m_bytedEffectRender.setCameraPostion(isFrontCameraPostion);
        }
    }

    /**
     * On a negative result, m_bIsOpen and the current style stay unchanged. Pelnotec styles switch
     * the active effect render to FBO output, and the normal style switches it off. Reopening with
     * another style is allowed, because proc_pelnotec disables all backgrounds before enabling the
     * new one.
     */
    public int open(int pelnotec_style, String pelnotec_path) {
        // Example: open(RENDER_STYLE_PELNOTEC_VIDEO, path) with a successful load enables the
        // video background, switches the selected effect render to FBO output, sets m_bIsOpen and
        // stores style 2. IsDrawReady then also waits for the video node.
        int ret = 0;
        if ( pelnotec_style== RENDER_STYLE_NORMAL ) {
            ret = proc_normal() ;
            if ( ret< 0 ) {
                return ret ;
            }
            if (mBeautyFlags == 0) {
                m_effectRender.setIsUseFBO(false);
            } else {
                m_bytedEffectRender.setIsUseFBO(false);
            }
        } else {
            ret = proc_pelnotec(pelnotec_style, pelnotec_path) ;
            if ( ret< 0) {
                return ret ;
            }
            if (mBeautyFlags == 0) {
                m_effectRender.setIsUseFBO(true);
            } else {
                m_bytedEffectRender.setIsUseFBO(true);
            }
        }

        // Reached only after the style-specific step succeeded.
        m_bIsOpen= true ;
        set_render_style(pelnotec_style) ;
        LogDebug.i(TAG, "graph open style "+ pelnotec_style)  ;
        return ret ;
    }

    public void set_enc_test_viewport(final int x, final int y, final int w,final int h) {
        // Only the selected effect render gets the viewport; the composite node keeps the one set
        // by set_param.
        if (mBeautyFlags == 0) {
            if (m_effectRender != null) {
                m_effectRender.set_dst_viewport(x, y, w, h);
            }
        } else {
            if (m_bytedEffectRender != null) {
                m_bytedEffectRender.set_dst_viewport(x, y, w, h);
            }
        }
    };

    /**
     * Order matters on failure. The mask sizes and the composite viewport are stored before the
     * effect render is configured, so a negative result from it leaves those changed while the
     * mask FBO, mask render and fill-light sizes stay untouched.
     */
    public int set_param(int width, int height, int camera_id, int camera_orientation, int MaskW, int MaskH) {
        int ret = 0 ;
        m_MaskW= MaskW;
        m_MaskH= MaskH ;

        // The composite node always draws into the full output size starting at the origin.
        if ( m_pelnotecRender!= null ) {
            m_pelnotecRender.set_dst_viewport(0, 0, width, height);
        }

        if (mBeautyFlags == 0) {
            if (m_effectRender != null) {
                LogDebug.i(TAG, "20170509 set_param width " + width + " height " + height);
                ret = m_effectRender.set_param(width, height, camera_id, camera_orientation);
                if (ret < 0) {
                    return ret;
                }
                m_effectRender.set_dst_viewport(0, 0, width, height);
            }
        } else {
            if (m_bytedEffectRender != null) {
                LogDebug.i(TAG, "20170509 set_param width " + width + " height " + height);
                // The Byted render receives no camera orientation.
                ret = m_bytedEffectRender.set_param(width, height, camera_id);
                if (ret < 0) {
                    return ret;
                }
                m_bytedEffectRender.set_dst_viewport(0, 0, width, height);
            }
        }
        // The mask path is sized by the mask dimensions, not by the output size.
        if ( m_mask_fbo!= null ) {
            m_mask_fbo.setFBOWH(m_MaskW, m_MaskH);
        }

        if ( m_maskRender!= null ) {
            m_maskRender.set_dst_viewport(0, 0, m_MaskW, m_MaskH);
        }

        // The fill-light FBO matches the output size because it sits between the composite node
        // and the root.
        if (m_fillLightFbo != null) {
            m_fillLightFbo.setFBOWH(width, height);
        }

        return ret ;
    }

    /**
     * Returns 0 when the selected render is missing; otherwise returns that render's own result.
     */
    public int reloadLiquifyShader(String path) {
        if (mBeautyFlags == 0) {
            if (m_effectRender != null ) {
                return m_effectRender.reloadLiquifyShader(path);
            }
        } else {
            if (m_bytedEffectRender != null ) {
                return m_bytedEffectRender.reloadLiquifyShader(path);
            }
        }
        return 0;
    }

    /**
     * Each node is created only while its field is null, so a second call after a failure resumes
     * from the missing node. Creation order matters: m_root, then the optional fill-light node,
     * then m_pelnotecRender, because every later node calls setDst on one of these. Only the effect
     * render chosen by mBeautyFlags at this moment is built. m_err_cb is handed over here, so
     * setErrCb must come first. The Byted branch also needs setContext first.
     */
    public int create_effect_graph(FaceDetectCb fcb) {
        int ret = 0;
        if ( m_root== null ) {
            m_root= new RenderObj() ;
            ret= m_root.create(3) ;
            if ( ret<0 ) {
                m_root = null ;
                return ret ;
            }
        }

        // The fill-light node is optional. If its create fails, the field becomes null and
        // m_pelnotecRender attaches straight to m_root. The negative ret is then overwritten by the
        // next create.
        if (m_fillLightFbo == null) {
            m_fillLightFbo = new FBORenderFillLight();
            // Created disabled; draw enables it from m_bFillLight on each frame.
            m_fillLightFbo.enable(false);
            m_fillLightFbo.setName("fillLightFBO");
            ret = m_fillLightFbo.create(3);
            if (ret < 0) {
                m_fillLightFbo = null;
            }else {
                m_fillLightFbo.setDst(m_root);
            }
        }

        if ( m_pelnotecRender== null ) {
            m_pelnotecRender = new PelnotecRender() ;
            ret= m_pelnotecRender.create(3) ;
            if ( ret< 0) {
                m_pelnotecRender = null ;
                return ret ;
            }
            if (m_fillLightFbo != null) {
                m_pelnotecRender.setDst(m_fillLightFbo);
            } else {
                m_pelnotecRender.setDst(m_root);
            }
        }

        if (mBeautyFlags == 0) {
            if (m_effectRender == null) {
                m_effectRender = new SurfaceTextureRenderEffect(1);
                // The texture interface is passed before create, so it must already be set when
                // this runs.
                m_effectRender.setTextureInterface(mTextureInterface);
                ret = m_effectRender.create(3);
                if (ret < 0) {
                    m_effectRender = null;
                    return ret;
                }

                m_effectRender.setFaceDetectCb(fcb);
                m_effectRender.setFrameAvaiableCb(m_frame_avaiable_cb);
                m_effectRender.setDst(m_pelnotecRender);
            }
        } else {
            if (m_bytedEffectRender == null) {
                m_bytedEffectRender = new BytedSurfaceTextureRenderEffect(1);

                m_bytedEffectRender.setTextureInterface(mTextureInterface);
                ret = m_bytedEffectRender.create(3);
                if (ret < 0) {
                    m_bytedEffectRender = null;
                    return ret;
                }
                // Only the Byted render receives m_err_cb; the standard effect render is given no
                // error callback here.
                m_bytedEffectRender.setRenderErrCb(m_err_cb);

                // Dereferences mWeakContext without the null check that guards the VR node further
                // down.
                m_bytedEffectRender.setContext(mWeakContext.getContext());
                m_bytedEffectRender.setFaceDetectCb(fcb);
                m_bytedEffectRender.setFrameAvaiableCb(m_frame_avaiable_cb);
                m_bytedEffectRender.setDst(m_pelnotecRender);
            }
        }

        if ( m_mask_fbo== null ) {
            m_mask_fbo = new FBORender() ;
            // The mask FBO is created before the mask render that targets it, so it exists
            // whenever setDst below runs.
            ret= m_mask_fbo.create(1) ;
            if ( ret< 0) {
                m_mask_fbo = null ;
                return ret ;
            }
            m_mask_fbo.setDst(m_pelnotecRender);
        }

        if ( m_back_img== null ) {
            m_back_img= new BitmapRender();
            ret= m_back_img.create(1) ;
            if ( ret< 0) {
                m_back_img = null ;
                return ret ;
            }
            m_back_img.setDst(m_pelnotecRender);
        }
        if ( m_back_imglist== null ) {
            m_back_imglist= new BitmapListRender();
            ret= m_back_imglist.create(1) ;
            if ( ret< 0) {
                m_back_imglist = null ;
                return ret ;
            }
            m_back_imglist.setDst(m_pelnotecRender);
        }
        if ( m_back_video == null ) {
            m_back_video = new SurfaceTextureRenderPlayer(1);
            ret = m_back_video.create(1);
            if (ret < 0) {
                m_back_video = null;
                return ret;
            }
            m_back_video.setDst(m_pelnotecRender);
            // The video player reports errors through the same callback as the Byted render.
            m_back_video.setErrCb(m_err_cb);
        }
        if ( m_back_vr360== null ) {
            // Returns before creating the VR node; the nodes built so far stay, and a later call
            // after setContext resumes here.
            if (mWeakContext == null) {
                return -1;
            }
            m_back_vr360= new VR360Render(1);
            m_back_vr360.setContext(mWeakContext.getContext());
            ret= m_back_vr360.create(1) ;
            if ( ret< 0) {
                m_back_vr360 = null ;
                return ret ;
            }
            m_back_vr360.setDst(m_pelnotecRender);
        }

        // Unlike the other nodes, a failure here does not return early. The field is left null and
        // the negative ret falls through to the final return, so a retry rebuilds only this node.
        if (  m_maskRender== null  ) {
            m_maskRender= new IntBufferRender(0x06) ;
            ret= m_maskRender.create(3);
            if ( ret>= 0 ) {
                m_maskRender.setDst(m_mask_fbo);
            } else {
                m_maskRender = null ;
            }
        }
        // A call made when every node already exists creates nothing and returns 0.
        return ret ;
    }
    public void setRenderCb(RenderDetailCb render_cb) {
        // Read live by the frame callback. While it is null, no mask is refreshed even if
        // mTextureInterface is set.
        m_render_cb= render_cb ;
    }
    public void setErrCb(RenderErrCb err_cb) {
        // Must be set before create_effect_graph, which is where it is passed to the Byted render
        // and the video player.
        m_err_cb= err_cb ;
    }

    /**
     * Returns null until create_effect_graph has built the selected effect render.
     */
    public SurfaceTexture getSurfaceTexture() {
        if (mBeautyFlags == 0) {
            if (m_effectRender != null) {
                return m_effectRender.getSurfaceTexture();
            }
        } else {
            if (m_bytedEffectRender != null) {
                return m_bytedEffectRender.getSurfaceTexture();
            }
        }
        return null ;
    }

    /**
     * Resets only the selected effect render; the backgrounds and the mask path are left as they
     * are.
     */
    public void changeCamera() {
        if (mBeautyFlags == 0) {
            if (m_effectRender != null) {
                LogDebug.i(TAG, "20170509 changeCamera");
                m_effectRender.reset();
            }
        } else {
            if (m_bytedEffectRender != null) {
                LogDebug.i(TAG, "20170509 changeCamera");
                m_bytedEffectRender.reset();
            }
        }
    }

    /**
     * release is called only on m_root; the other nodes are just dropped from their fields.
     * m_bIsOpen, the style, the context and the texture interface keep their values.
     */
    public void release() {
        if ( m_root!= null ) {
            m_root.release() ;
            m_root= null ;
        }

        m_pelnotecRender= null ;
        m_back_img= null ;
        m_back_imglist= null ;
        m_back_vr360= null ;
        m_back_video= null ;

        m_effectRender= null ;
        m_bytedEffectRender= null ;
        m_mask_fbo= null ;
        m_maskRender = null ;
        m_render_cb= null ;
        m_err_cb= null ;
        m_fillLightFbo = null;
    }

    /**
     * Maps styles 1 to 4 to fixed names. Any other value, including RENDER_STYLE_NORMAL, returns
     * the initial value unchanged.
     */
    public static String getPelnotecStyleName(int pelnotec_style) {
        String  pelnotec_name= "" ;
        if ( pelnotec_style== RenderEffectGraph.RENDER_STYLE_PELNOTEC_IMG ) {
            pelnotec_name= "pelnotec_img" ;
        } else if ( pelnotec_style== RenderEffectGraph.RENDER_STYLE_PELNOTEC_VIDEO ) {
            pelnotec_name= "pelnotec_vid" ;
        } else if ( pelnotec_style== RenderEffectGraph.RENDER_STYLE_PELNOTEC_IMGLIST ) {
            pelnotec_name= "pelnotec_png" ;
        } else if ( pelnotec_style== RenderEffectGraph.RENDER_STYLE_PELNOTEC_VR ) {
            pelnotec_name= "pelnotec_VR" ;
        }
        return pelnotec_name ;
    }
}
