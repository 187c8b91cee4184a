/*
 * Draws a background image from an info package, loaded through an image manager, into the
 * destination viewport with a copy shader. loadResource initialises the manager and fills the
 * texture, drawSelf_child refreshes the texture contents before each copy, and drawDst_child
 * copies it to the viewport once m_bIsReady is set. setDisMode scales the quad to the viewport
 * from the image size recorded by the last upload. release_child frees the texture, the manager
 * and the shader.
 */
package com.alberen.derive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.welsatix.image.MTPelnotecInfoBean;
import com.welsatix.image.MTPelnotecInfoManager;
import com.welsatix.image.MTImageManager;
import com.welsatix.image.MTImagesTexture;
import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.ShaderUtils;

import java.util.List;

/**
 * Background built from a Pelnotec info package. The first image URL is uploaded at load time, and
 * the property image is re-decoded and re-uploaded on every draw. The texture is generated in
 * loadResource, not in create.
 */
public class BitmapListRender extends RenderObj
{
    private final static String TAG = "BitmapListRender";
    private final static int SHADER_STYLE		= 1;
    private final static boolean mIsUsedSurfaceTexture = false;

    private CopyShader m_copy_shader    = null;
    private int[] m_texture_id          = new int[1];
    /**
     * Negative until loadResource generates a texture, and set to -1 when the list is empty or the
     * first image fails to decode; drawSelf_child and drawDst_child both skip a negative ID.
     */
    private int mTextureID              = -12345;
    private boolean m_bIsReady			= false;

    private int m_copy_style    = 6;
    private int m_coord_style   = 2;
    private int m_nWidth		= 0;
    private int m_nHeight 		= 0;
    private PointF m_scale_xy    = new PointF();
    private int m_display_mode         = -1;
    private float[] mVertexScaleMatrix = null;

    private MTImageManager m_ImageManager = null;

    private MTImagesTexture mImagesTexture;

    public BitmapListRender()
    {
    }

    public BitmapListRender(int copy_style)
    {
        m_copy_style            = copy_style;
    }

    public int getTextureId()
    {
        return mTextureID;
    }

    private Bitmap getBitmap(String filepath)
    {
        Bitmap bitmap = null;

        bitmap = BitmapFactory.decodeFile(filepath, null);

        return bitmap;
    }

    @Override
    public boolean IsReady()
    {
        return m_bIsReady;
    }

    @Override
    public void enable(boolean enable)
    {
        super.enable(enable);
        if (!enable)
        {
            if (mImagesTexture != null) {
                mImagesTexture.release();
                mImagesTexture = null;
            }
        }
    }

    @Override
    public int loadResource(String path)
    {
        int ret = -1;
        Bitmap bitmap = null;

        while (true)
        {
            // An empty path leaves ret at -1 and the node not ready. The loop runs once and is
            // left by break at each failure.
            if(path.equals(""))
            {
                break;
            }

            // The manager is created once and reused by later loads.
            if (m_ImageManager == null)
            {
                m_ImageManager = new MTImageManager();

                m_ImageManager.setImageManagerListener(m_ImageListener);
            }

            int initRet = m_ImageManager.initWithPelnotecInfo(path, false);
            if (initRet < 0)
            {
                ret = initRet;
                break;
            }

            MTPelnotecInfoManager pelnotecInfoManager = m_ImageManager.getPelnotecManager();
            // A null result here returns -1, since ret still holds its starting value.
            if (pelnotecInfoManager == null)
            {
                break;
            }

            List<String> bitmapPaths = pelnotecInfoManager.getImageUrl();
            if (bitmapPaths != null && bitmapPaths.size() > 0)
            {
                String bitmapPath = bitmapPaths.get(0);
                if (bitmapPath != null)
                {
                    // A texture from an earlier load is deleted before a new one is generated, so
                    // reloading does not leave the old texture allocated.
                    if (mTextureID > 0) {
                        GLES20.glDeleteTextures(1, m_texture_id, 0);
                    }
                    // A failed ID generation or decode returns -1 because ret has not been set
                    // yet; a failed parameter setup returns that call's code, and a failed upload
                    // returns the upload's code.
                    mTextureID = ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);
                    if (mTextureID < 0)
                    {
                        break;
                    }

                    initRet	= ShaderUtils.s_setTexParam(SHADER_STYLE);
                    if (initRet	< 0) {
                        ret = initRet;
                        break;
                    }

                    bitmap = getBitmap(bitmapPath);
                    if (bitmap == null)
                    {
                        GLES20.glDeleteTextures(1, m_texture_id, 0);
                        mTextureID = -1;
                        m_bIsReady = false;
                        break;
                    }

                    m_nWidth	= bitmap.getWidth();
                    m_nHeight	= bitmap.getHeight();
                    // Records the image size that setDisMode later uses to scale the quad.
                    set_src_wh(m_nWidth, m_nHeight, m_display_mode);
                    ret	= ShaderUtils.s_texImage2D(SHADER_STYLE, mTextureID, bitmap);
                    if (ret < 0) {
                        break;
                    }
                    initRet = ret;
                }
            }
            else
            {
                // An empty list still counts as success: ret becomes the init result, the node is
                // marked ready, and drawing is skipped through the -1 ID.
                mTextureID = -1;
            }

            ret = initRet;

            if (bitmap != null) {
                bitmap.recycle();
            }

            // Reached only when every step above succeeded or the list was empty. A first image
            // that fails to decode sets it back to false.
            m_bIsReady = true;
            break;
        }

        // Any nonzero result is logged, including a positive one passed through from the manager
        // init.
        if (ret != 0) {
            Log.e(TAG, "loadResource: err:"+ret);
        }

        return ret;
    }

    /**
     * Null until loadResource has created the manager, and again after release_child.
     */
    public MTPelnotecInfoBean.MTBasicPelnotecConfigBean getPelnotecConfig() {
        if(m_ImageManager != null) {
            MTPelnotecInfoManager pelnotecInfoManager = m_ImageManager.getPelnotecManager();
            if(pelnotecInfoManager != null) {
                return pelnotecInfoManager.getBasicPelnotecConfigBean();
            }
        }
        return null;
    }

    public int create(int style)
    {
        int ret	= 0;

        ret	= super.create(style);
        if (ret	>= 0)
        {
            while(true)
            {
                m_copy_shader	= new CopyShader(m_coord_style);
                ret	= m_copy_shader.init(SHADER_STYLE, m_copy_style);
                if (ret	< 0)
                {
                    break;
                }

                break;
            }
        }

        return ret;
    }

    public int getTextureType() {
        return 1;
    }

    /**
     * The property image is uploaded over the same texture that loadResource filled, replacing its
     * pixels and the recorded size. A null path or a negative texture ID skips the upload. A
     * decode failure returns -1, so draw_detail skips drawDst_child and the parent's tree walk
     * stops.
     */
    public int drawSelf_child()
    {
        int ret	= 0;
        Bitmap bitmap = null;

        if (m_ImageManager != null) {
            MTPelnotecInfoManager pelnotecInfoManager = m_ImageManager.getPelnotecManager();
            if (pelnotecInfoManager != null)
            {
                String bitmapPath = pelnotecInfoManager.getPropertyImageUrl();
                if (bitmapPath != null && mTextureID >= 0)
                {
                    bitmap = getBitmap(bitmapPath);
                    if (bitmap == null) {
                        ret = -1;
                    }
                    else {
                        m_nWidth	= bitmap.getWidth();
                        m_nHeight	= bitmap.getHeight();
                        set_src_wh(m_nWidth, m_nHeight, m_display_mode);
                        ret = ShaderUtils.s_texImage2D(SHADER_STYLE, mTextureID, bitmap);
                    }
                }
            }
        }

        if (bitmap != null) {
            bitmap.recycle();
        }

        return ret;
    }

    /**
     * Modes 0 and 1 take x and y scale factors from s_get_window_scale, using the viewport and
     * image sizes current at call time. The factors go into entries 0 and 5 of an identity 4x4
     * matrix (its x and y diagonal), which is then passed to the shader. Other modes return 1,1
     * but leave any matrix already given to the shader in place. create must have run first, since
     * m_copy_shader is used without a check.
     */
    public PointF setDisMode(int dis_mode) {
        m_display_mode          = dis_mode;

        if (m_display_mode == 0
                || m_display_mode == 1)
        {
            if (mVertexScaleMatrix == null) {
                mVertexScaleMatrix      = new float[16];
                Matrix.setIdentityM(mVertexScaleMatrix, 0);
            }

            ShaderUtils.s_get_window_scale(m_display_mode, m_dst_width, m_dst_height, m_nWidth, m_nHeight, m_scale_xy);
            mVertexScaleMatrix[0]       = m_scale_xy.x;
            mVertexScaleMatrix[5]       = m_scale_xy.y;
            m_copy_shader.setVertexMat(mVertexScaleMatrix);
        } else {
            m_scale_xy.x         = 1.0f;
            m_scale_xy.y         = 1.0f;
        }

        return m_scale_xy;
    }

    public int drawDst_child()
    {
        int ret	= 0;

        // Nothing is drawn before a successful load or while the ID is negative.
        if (!m_bIsReady || mTextureID < 0)
        {
            return ret;
        }

        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        ret	= m_copy_shader.draw(mTextureID);

        return ret;
    }

    /**
     * Only IDs above 0 are deleted; the manager and shader are released and their fields nulled.
     */
    public void release_child()
    {
        if (mTextureID > 0) {
            GLES20.glDeleteTextures(1, m_texture_id, 0);
        }

        if (m_ImageManager != null) {
            m_ImageManager.release();
            m_ImageManager = null;
        }

        if (m_copy_shader != null)
        {
            m_copy_shader.release();
            m_copy_shader 	= null;
        }
    }

    private MTImageManager.ImageManagerListener m_ImageListener = new MTImageManager.ImageManagerListener() {
        @Override
        public void onError(int nError, String strMsg) {

        }
    };
}
