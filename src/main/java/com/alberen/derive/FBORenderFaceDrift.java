/*
 * Draws a face-driven distortion of the source texture into the destination rectangle, in a mode
 * fixed at construction: one contour mesh, or several feature meshes that also sample a mask and
 * an emoji texture. Each frame drawDst_child fetches 95 face points from the FaceDetectCb, skips
 * the frame if any point touches or leaves the face frame, derives a face aspect scale, then
 * draws. In feature mode a mask pass first renders into FaceDriftMaskRender's FBO through a
 * callback into shader_draw, and the main pass binds that FBO's texture on unit 1 via the inner
 * shader listener. Feature mode needs create and then setSearchScale before the first frame.
 */
package com.alberen.derive;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.EmojiCoordMap;
import com.alberen.utils.EmojiShaderAdd;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.FaceDriftContour;
import com.alberen.utils.FaceDriftFeatures;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.ShaderUtils;
import com.alberen.utils.VBOPointShader;
import com.alberen.utils.VBOShader;
import com.alberen.utils.VBOShaderNonTexture;
import com.renroza.GlUtil;

public class FBORenderFaceDrift extends FBOBaseRender{
    private static final String TAG = "FBORenderFaceDrift";
    /**
     * Passed to FaceDriftFeatures in the constructor; as a constant it makes every instance build
     * its features the same way.
     */
    private static final boolean m_bUseTotalFeatures = false;
    private FaceDetectCb m_face_cb = null;
    private FaceDriftContour m_face_Contour = null;
    private FaceDriftFeatures m_face_Features = null;
    /**
     * Set by the first setSearchScale call in feature mode, so the mask renderer is built only
     * once and later calls return early.
     */
    private boolean m_bIsFirst = false;
    /**
     * Size of the face coordinate space: points are bounds-checked against it and divided by it
     * when normalized.
     */
    private int m_nFaceWidth = 0;
    private int m_nFaceHeight = 0;
    private int m_copy_style = 1;
    private int m_coord_style = 1;
    private VBOShader m_shader = null;
    private VBOPointShader m_point_shader = null;
    /**
     * Column-major 4x4 vertex matrix shared by the mesh and point shaders; it stays identity
     * except entries 0 and 5, the x and y scale written by setDisplayScale.
     */
    private float[] mVertexScaleMatrix = new float[16];
    private PointF m_view_scale_pt = new PointF();
    /**
     * Width-to-height ratio of the last accepted face bounding box in pixels; while it is 0,
     * setDisplayScale applies no scale.
     */
    private float m_face_scale = 0;

    private EmojiCoordMap m_emoji_coord = null;
    private EmojiShaderAdd m_emoji_shader = null;
    /**
     * Handed to the emoji shader's init inside init_additional_parame, so it must be set before
     * that runs.
     */
    private int m_back_texture_id = 0;

    private FaceDriftShaderListen m_shader_cb = null;

    private String m_mask_fragShader = "";

    /**
     * Point buffer of 95 entries, allocated once in the constructor and handed to the face
     * callback every frame; just_face and get_border scan all of it.
     */
    private PointF mPointFace[] = null;
    private boolean m_bIsContoure = false;

    private boolean m_isDrawPoint = false;

    private FaceDriftMaskRender m_mask_render = null;
    private int m_mask_textureID = 0;

    /**
     * Routes the mask renderer's geometry pass back into this class, so the mask FBO receives the
     * same feature meshes as the main pass, without texture coordinates.
     */
    private FaceDriftMaskRender.FaceDriftMaskCb m_mask_cb = new FaceDriftMaskRender.FaceDriftMaskCb(){

        public int draw(VBOShaderNonTexture shader) {
            return shader_draw(shader);
        }
    };
    public FBORenderFaceDrift(int copy_style,boolean bIsContoure) {
        super(copy_style);
        m_copy_style = copy_style;
        m_shader_cb = new FaceDriftShaderListen();
        m_bIsContoure = bIsContoure;

        Matrix.setIdentityM(mVertexScaleMatrix, 0);

        // The mode chosen here decides which of the two helpers exists; the other stays null for
        // the object's life, and the setup and draw paths branch on m_bIsContoure to match.
        if (m_bIsContoure)
        {
            m_face_Contour = new FaceDriftContour();
        }
        else {
            m_face_Features = new FaceDriftFeatures(m_bUseTotalFeatures);
        }
        mPointFace = new PointF[95];
        for (int i = 0;i<95 ;i++ ) {
            mPointFace[i] = new PointF();
        }
    }
    public void setBackTextureId(int bkId)
    {
        m_back_texture_id = bkId;
    }
    public void set_face_detect(FaceDetectCb cb,int nw,int nh)
    {
        m_face_cb = cb;
        m_nFaceWidth = nw;
        m_nFaceHeight = nh;
    }
    public void release_child()
    {
        // Each resource is released and its reference nulled, so a repeated call skips what is
        // already freed; the base class frees its own resources last.
        if (mPointFace != null)
        {
            for (int i = 0;i<95 ;i++ ) {
                mPointFace[i] = null;
            }
            mPointFace = null;
        }
        if (m_face_Contour != null)
        {
            m_face_Contour.release();
            m_face_Contour = null;
        }
        if (m_face_Features != null)
        {
            m_face_Features.release();
            m_face_Features = null;
        }
        if (m_shader != null)
        {
            m_shader.release();
            m_shader = null;
        }
        if (m_point_shader != null)
        {
            m_point_shader.release();
            m_point_shader = null;
        }
        if (m_mask_render != null)
        {
            m_mask_render.release();
            m_mask_render = null;
        }
        if (m_emoji_coord != null)
        {
            m_emoji_coord.release();
            m_emoji_coord = null;
        }
        if (m_emoji_shader != null)
        {
            m_emoji_shader.release();
            m_emoji_shader = null;
        }
        super.release_child();
    }
    public int create(int nTextureIndex)
    {
        // The base class must be set up first; a negative result aborts before any shader is
        // built.
        int nRet = super.create(nTextureIndex);
        if (nRet < 0)
        {
            return nRet;
        }
        // The feature count sizes the per-mesh slots of the shaders; in contour mode it is 1
        // because the contour is a single mesh.
        int nFeatureCnt = 1;
        if (!m_bIsContoure) {
            nFeatureCnt = m_face_Features.getFeaturesCnt();
            // The emoji helpers exist only in feature mode and are created before m_shader.init,
            // so they are present if the listener's init_additional_parame runs during it.
            m_emoji_coord = new EmojiCoordMap(nFeatureCnt);
            m_emoji_shader = new EmojiShaderAdd(nFeatureCnt);
        }
        m_shader = new VBOShader(m_coord_style,nFeatureCnt);
        m_shader.setShaderListener(m_shader_cb);
        nRet = m_shader.init(1, m_copy_style);
        if (nRet < 0)
        {
            return nRet;
        }
        m_point_shader = new VBOPointShader(nFeatureCnt);
        m_point_shader.init();
        return nRet;
    }
    public void setEmojiWH(int emoji_width,int emoji_height)
    {
        if (m_emoji_coord != null) {
            m_emoji_coord.setEmojiWH(emoji_width, emoji_height);
        }
    }
    public void setEmojiFeatures(float left_eye,float right_eye,float left,float right)
    {
        if (m_emoji_coord != null)
        {
            m_emoji_coord.setEmojiFeatures(left_eye,right_eye,left,right);
        }
    }
    /**
     * Accepts the frame only if the callback reports a face and every point lies strictly inside
     * the face frame; on success it also refreshes m_face_scale from those points.
     */
    private boolean IsFacePtValid()
    {
        if (m_face_cb == null)
        {
            return false;
        }
        boolean bIsGet = m_face_cb.onGetFace(mPointFace);
        if (!bIsGet)
        {
            return false;
        }
        int ret = just_face(mPointFace, m_nFaceWidth, m_nFaceHeight);
        // A code of 3 from just_face means some point was on or outside the frame edge.
        if (ret == 3) {
            LogDebug.i(TAG, "just_face wouldblock i_err" + ret);
            return false;
        }
        get_border(mPointFace,m_nFaceWidth, m_nFaceHeight);
        return true;
    }
    public void setFeaturesScale(int face_action_num,int face_mask_num,int face_points_num)
    {
       if (m_face_Features != null)
       {
           m_face_Features.setFeaturesScale(face_action_num,face_mask_num,face_points_num);
       }
    }
    private boolean FaceProc()
    {
        return IsFacePtValid();
    }

    /**
     * Contour mode: the contour helper turns the points into one mesh, which is uploaded into slot
     * 0, drawn over the destination viewport and optionally overlaid with points.
     */
    private int pri_draw_contour() {
        int nRet = m_face_Contour.proc(mPointFace,m_nFaceWidth,m_nFaceHeight);
        if (nRet >= 0) {
            float vertex_coord[] = m_face_Contour.getVertexCoord();
            float tex_coord[] = m_face_Contour.getTextureCoord();
            int coord_idx[] = m_face_Contour.getCoordIdx();

            m_shader.setIdxArray(coord_idx, 0, 0);
            m_shader.setVertexCoordArray(vertex_coord,0,1);
            m_shader.setTextureCoordArray(tex_coord,0,1);

            GLES20.glViewport(m_dst_offx,m_dst_offy ,m_dst_width,m_dst_height );
            // Updates the vertex matrix from the face scale and destination size before the draw
            // reads it.
            setDisplayScale();
            nRet = m_shader.draw(super.getTextureId(), 0);
            if (nRet >= 0) {
                pri_pointShaderDraw(vertex_coord,0);
            }

        }
        return nRet;
    }

    /**
     * Draws the mesh vertices as points only when m_isDrawPoint is set, using the same scale
     * matrix as the main shader so the points sit on the mesh.
     */
    private void pri_pointShaderDraw(float[] vertex_coord,int idx) {
        if (m_isDrawPoint) {
            m_point_shader.setVertexCoordArray(vertex_coord, idx, 1);
            m_point_shader.setVertexMat(mVertexScaleMatrix);
            m_point_shader.draw(idx);
        }
    }
    /**
     * Only the first call in feature mode does anything: it builds the mask renderer with the
     * fragment source stored by setMaskFragmentShader, so that setter must be called earlier, and
     * sizes its FBO to src_w by src_h.
     */
    public void setSearchScale(int src_w,int src_h,int dst_w,int dst_h,int dst_total_features)
    {
        if ((m_bIsFirst) || (m_bIsContoure))
        {
            return;
        }
        m_bIsFirst = true;
        m_mask_render = new FaceDriftMaskRender(m_mask_cb);
        m_mask_render.setFragementShader(m_mask_fragShader);
        m_mask_render.init(m_face_Features.getFeaturesCnt());
        m_mask_render.setFBO(src_w,src_h);
        m_mask_textureID = m_mask_render.getTextureId();
    }
    /**
     * Computes emoji texture coordinates for mesh idx from its vertices and uploads them on the
     * given mask channel; it returns -1, which stops the feature loop, when the mapping yields
     * nothing.
     */
    private int bg_query_texture(float[] vertex_coord,int idx,int mask_idx) {
        float [] tex_list = null;
        if (m_emoji_coord != null) {
            tex_list = m_emoji_coord.mapTexture(vertex_coord, idx);
            if (tex_list == null) {
                return -1;
            }
        }
        if (m_emoji_shader != null) {
            m_emoji_shader.setTextureCoordArray(tex_list, idx, mask_idx);
        }
        return 0;
    }
    /**
     * Mask pass, run while the mask FBO is attached: draws each feature mesh with indices and
     * vertices only, stopping at the first negative result; with zero features it returns 0
     * without drawing.
     */
    private int shader_draw(VBOShaderNonTexture shader) {
        int i;
        int nRet = 0;
        float vertex_coord[] = null;
        int coord_idx[] = null;
        for (i = 0;i<m_face_Features.getFeaturesCnt() ;i++ ) {
            vertex_coord = m_face_Features.getVertexCoord(i);
            LogDebug.i(TAG,"face features enter i " +i);
            coord_idx = m_face_Features.getCoordIdx(i);

            shader.setIdxArray(coord_idx, i, 0);
            shader.setVertexCoordArray(vertex_coord,i,1);

            nRet = shader.draw(super.getTextureId(),i);
            if (nRet< 0)
            {
                break;
            }
        } 
        return nRet;
    }
    /**
     * Main pass: for each feature mesh i, uploads indices, vertices and texture coordinates into
     * slot i, adds its emoji coordinates, draws, and overlays points; the first failure ends the
     * loop and is returned.
     */
    private int shader_draw(VBOShader shader) {
        int i;
        int nRet = 0;
        int mMaskChannel = 1;
        float vertex_coord[] = null;
        float tex_coord[] = null;
        int coord_idx[] = null;
        for (i = 0;i<m_face_Features.getFeaturesCnt() ;i++ ) {
            vertex_coord = m_face_Features.getVertexCoord(i);
            tex_coord = m_face_Features.getTextureCoord(i);
            LogDebug.i(TAG,"face features enter i " +i);                
            coord_idx = m_face_Features.getCoordIdx(i);
            shader.setIdxArray(coord_idx, i, 0);
            shader.setVertexCoordArray(vertex_coord,i,1);
            shader.setTextureCoordArray(tex_coord,i,mMaskChannel);
            nRet = bg_query_texture(vertex_coord, i, mMaskChannel);
            if (nRet < 0) {
                break;
            }

            nRet = shader.draw(super.getTextureId(),i);
            if (nRet< 0)
            {
                break;
            }
            pri_pointShaderDraw(vertex_coord,i);
        }        
        return nRet;
    }

    /**
     * Writes the x and y scale into the matrix diagonal only once a face scale exists; before the
     * first accepted face the shader keeps the matrix it already had.
     */
    private void  setDisplayScale() {
        if (m_face_scale > 0) {
            ShaderUtils.s_get_window_scale(1, m_dst_width, m_dst_height, m_face_scale, m_view_scale_pt);
            mVertexScaleMatrix[0] = m_view_scale_pt.x;
            mVertexScaleMatrix[5] = m_view_scale_pt.y;
            m_shader.setVertexMat(mVertexScaleMatrix);
        }
    }
    private int pri_draw_features() {
        int nRet = 0;
        // The order is fixed: mask geometry is prepared before the mask FBO is rendered, and
        // externMap runs after it; any negative step aborts the frame.
        m_face_Features.prepare(mPointFace, m_nFaceWidth, m_nFaceHeight);

        nRet = m_face_Features.maskMaps(m_nFaceWidth, m_nFaceHeight);
        if (nRet < 0) {
            return nRet;
        }

        nRet = m_mask_render.draw();
        if (nRet < 0)
        {
            return nRet;
        }
        nRet = m_face_Features.externMap(m_nFaceWidth,m_nFaceHeight);
        if (nRet < 0)
        {
            return nRet;
        }
        // Restores the destination viewport, because the mask pass left it at the mask FBO's size.
        GLES20.glViewport(m_dst_offx,m_dst_offy ,m_dst_width,m_dst_height );
        setDisplayScale();
        //绘制
        nRet = shader_draw(m_shader);
        return nRet;
    }
    private int draw_frame()
    {
       if (m_bIsContoure)
       {
           return pri_draw_contour();
       } else {
           return pri_draw_features();
       }
    }
    public int drawDst_child()
    {
        int nRet = 0;
        // A frame with no valid face returns 0, so the caller sees success and nothing is drawn.
        if (!FaceProc())
        {
            LogDebug.i(TAG,"face is detect not draw");
            return nRet;
        }

        nRet = draw_frame();
        return nRet;
    }
    /**
     * Normalizes each point by the frame size and tracks the bounding box, starting from an
     * inverted box (left 1, right 0) that the first in-frame point overwrites. Example: a 100x200
     * frame with x from 20 to 60 and y from 40 to 120 gives a 0.4 by 0.4 box, so the scale is
     * (0.4*100)/(0.4*200) = 0.5. A zero-height box keeps the previous scale.
     */
    private void get_border(PointF pt[],int width,int height)
    {
        float left = 1.0f,right = 0.0f,top = 1.0f,bottom = 0.0f;
        for ( int i = 0; i < pt.length ; i++)
        {
            float x = pt[i].x/width;
            float y = pt[i].y/height;
            if (left > x)
            {
                left = x;
            }
            if (top > y)
            {
                top = y;
            }
            if (right < x)
            {
                right = x;
            }
            if (bottom < y)
            {
                bottom = y;
            }
        }
        if (bottom != top)
        {
            m_face_scale = ((right - left)*width)/((bottom - top)*height);
        }
    }
    /**
     * Returns 0 when every point lies strictly inside (0, width) by (0, height), else 3; a point
     * exactly on an edge, such as x = 0, counts as outside, and the scan stops at the first such
     * point.
     */
    private int just_face(PointF pt[],int width,int height) {
        int len = pt.length;
        int j = 0;
        int i = 0;
        for (i = 0; i < len; i++)
        {
            float x = pt[i].x;
            float y = pt[i].y;
            if (x <= 0 || x >= width || y <= 0 || y >= height)
            {
                j += 1;
                break;
            }
        }
        if (j < 1)
        {
            return 0;
        }
        else
        {
            i = (3);
            LogDebug.i(TAG,"j wouldblock");
            return i;
        }
    }
    public  void setFragementShader(String ps) {
        if (m_shader_cb != null) {
            m_shader_cb.setFragementShader(ps);
        }
    }
    public void setVertexShader(String vs) {
        if (m_shader_cb != null) {
            m_shader_cb.setVertexShader(vs);
        }
    }
    public void setMaskFragmentShader(String ps) {
        m_mask_fragShader = ps;
    }
    /**
     * Listener for the main mesh shader: it supplies the shader sources set on this renderer and,
     * in feature mode only, wires the mask sampler and the emoji texture.
     */
    class FaceDriftShaderListen implements ShaderCb {
        private static final String TAG = "FaceDriftShaderListen";
        private String m_vertexShader = "";
        private String m_fragmentShader = "";
        private int mMaskTexHandler = 0;
        public void setVertexShader(String vs) {
            m_vertexShader = vs;
        }
        public void setFragementShader(String ps) {
            m_fragmentShader = ps;
        }
        public String  getVertexShader() {
            return m_vertexShader;
        }
        /**
         * The program handle is ignored; the same fragment source is returned for every program.
         */
        public String  getFragmentShader(int programHandle) {
            return m_fragmentShader;
        }
        /**
         * Looks up the maskTexture uniform for this program and initializes the emoji shader
         * against the same program with the stored back texture id.
         */
        public int init_additional_parame(int mProgram) {
            int nRet = 0;
            if (!m_bIsContoure) {
                mMaskTexHandler = GLES20.glGetUniformLocation(mProgram, "maskTexture");
                nRet = GlUtil.checkGlError("glGetUniformLocation maskTexture");
                if (nRet < 0) {
                    return nRet;
                }
                nRet = m_emoji_shader.init(mProgram, m_back_texture_id);
            }
            return nRet;
        }
        /**
         * Texture units are split so that the mask FBO texture sits on unit 1, which maskTexture
         * reads, and the emoji shader starts at channel 2 on GL_TEXTURE2.
         */
        public int set_additional_parame() {
            int mMaskChannel = 1;
            int nRet = 0;
            if (!m_bIsContoure) {
                GLES20.glUniform1i(mMaskTexHandler, 1);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_mask_textureID);
                nRet = GlUtil.checkGlError("glBindTexture");
                if (nRet < 0) {
                    return nRet;
                }
                nRet = m_emoji_shader.drawBegin(mMaskChannel + 1, GLES20.GL_TEXTURE2);
            }
            return nRet;
        }
        /**
         * Returns 0 in both modes; in feature mode it lets the emoji shader finish its draw.
         */
        public int draw_end()
        {
            int nRet = 0;
            if (!m_bIsContoure) {
                m_emoji_shader.drawEnd();
            }
            return nRet;
        }
    } 
}
