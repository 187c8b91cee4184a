/*
 * Draws one decoded image file into the destination viewport with a copy shader. create sets up
 * the shader and allocates the texture, loadResource decodes a file and uploads it into that
 * texture, and drawDst_child copies it once a load has succeeded. IsReady always returns true, so
 * RenderGraph.IsDrawReady reports the image style ready before any load.
 */
package com.alberen.derive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.ShaderUtils;

public class BitmapRender extends RenderObj
{
    private final static String TAG = "BitmapRender";
    private final static int SHADER_STYLE		= 1;

    private CopyShader m_copy_shader    = null;
    private int[] m_texture_id          = new int[1];
    /**
     * Set once in create and reused by every load, so each loadResource replaces the pixels of the
     * same texture.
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

    public BitmapRender()
    {
    }

    public BitmapRender(int copy_style)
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

    /**
     * Unlike m_bIsReady, this does not wait for a load.
     */
    public boolean IsReady()
    {
        return true;
    }

    @Override
    public int loadResource(String path)
    {
        int ret	= -1;
        Bitmap bitmap = null;

        // An empty path returns -1 without touching the texture.
        if(path.equals(""))
        {
            return ret;
        }

        while (true)
        {
            bitmap = getBitmap(path);
            // A decode failure returns -1 and leaves m_bIsReady and the previous image in place.
            if( bitmap == null)
                break;

            m_nWidth	= bitmap.getWidth();
            m_nHeight	= bitmap.getHeight();
            set_src_wh(m_nWidth, m_nHeight, m_display_mode);
            ret	= ShaderUtils.s_texImage2D(SHADER_STYLE, mTextureID, bitmap);
            if (ret < 0) {
                break;
            }
            bitmap.recycle();
            m_bIsReady	= true;
            break;
        }

        return ret;
    }

    /**
     * Order: shader, texture ID, texture parameters. A failed ID generation is reported as -1
     * whatever the helper returned; other failures pass on their own code.
     */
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

                mTextureID = ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);
                if (mTextureID	< 0)
                {
                    ret	= -1;
                    break;
                }

                ret	= ShaderUtils.s_setTexParam(SHADER_STYLE);
                if (ret	< 0) {
                    break;
                }

                break;
            }
        }

        return ret;
    }

    /**
     * No per-frame upload: the texture changes only in loadResource.
     */
    public int drawSelf_child()
    {
        return 0;
    }

    /**
     * Same scaling as BitmapListRender: modes 0 and 1 put x and y scale factors, computed from
     * viewport and image size, into the shader's vertex matrix; other modes report 1,1 and leave
     * the matrix as it is.
     */
    public PointF setDisMode(int dis_mode)
    {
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

        // Stays false until the first successful load, so nothing is drawn before it.
        if (!m_bIsReady)
        {
            return ret;
        }

        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        ret	= m_copy_shader.draw(mTextureID);

        return ret;
    }

    /**
     * Only IDs above 0 are deleted, which skips the initial negative value and a failed
     * generation.
     */
    public void release_child()
    {
        if (mTextureID > 0) {
            GLES20.glDeleteTextures(1, m_texture_id, 0);
        }

        if (m_copy_shader != null)
        {
            m_copy_shader.release();
            m_copy_shader 	= null;
        }
    }
}
