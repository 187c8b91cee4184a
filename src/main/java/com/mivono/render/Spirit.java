/*
 * Draws one textured, indexed triangle mesh with OpenGL ES 2.0, so each call needs a current GL
 * context on the calling thread. The constructor builds the shader program, looks up its attribute
 * and uniform locations, and uploads the index and vertex data into two buffer objects. A caller
 * then sets the vertex matrix (and optionally the texture matrix) and calls draw. draw sets
 * culling, depth and blending state, binds the texture and buffers, issues glDrawElements and then
 * unbinds what it used. GL failures surface as negative return values, and each method returns at
 * the first one.
 */
package com.mivono.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renroza.GlUtil;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Spirit {
	private static final String TAG = Spirit.class.getSimpleName();
	
	  //一个顶点的float数目, vertex: x, y, z
    public static final int ATTR_V_FLOATS_PER = 3;
    // texture: u, v
    public static final int ATTR_T_FLOATS_PER = 2;
    // normal: x, y, z
    public static final int ATTR_N_FLOATS_PER = 3;
    // 3 + 2 + 3
    public static final int ATTR_TOTAL_PRE = ATTR_N_FLOATS_PER + ATTR_T_FLOATS_PER
            + ATTR_V_FLOATS_PER;
    
    
    /**
     * These are bit flags combined in m_copy_style. COPY_BLEND turns blending on. Within it,
     * MULTIPLICATION takes precedence over SRC_ONEMINUSSRC, which takes precedence over
     * ONE_ONEMINUSSRC.
     */
    public final static int COPY_DIRECT = (0x1 << 0);
    public final static int COPY_BLEND = (0x1 << 1);
    public final static int COPY_BLEND_SRC_ONEMINUSSRC = (0x1 << 2);
    public final static int COPY_BLEND_ONE_ONEMINUSSRC = (0x1 << 3);
    public final static int COPY_BLEND_MULTIPLICATION = (0x1 << 4);
    
    /**
     * Positions are transformed by uMVPMatrix and texture coordinates by uSTMatrix.
     */
    private static final String COPY_VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
    /**
     * Samples at 1.0 - v, so the texture appears flipped vertically.
     */
    private static final String COPY_FRAGMENT_2D_SHADER = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vec2(vTextureCoord.x,1.0-vTextureCoord.y));\n}\n";
    
    /**
     * Because this is constant true, draw always takes the element-buffer path.
     */
    public final static boolean s_is_vbo = true;
 	public final static int VBO_ID_INDICES = 0;
    public final static int VBO_ID_VERTEX_ATTR = 1;
    /**
     * Default: standard alpha blending, GL_SRC_ALPHA with GL_ONE_MINUS_SRC_ALPHA.
     */
    private int m_copy_style = COPY_BLEND|COPY_BLEND_SRC_ONEMINUSSRC;  
    
 	private final static int INI_SIZE_BYTES = 4;
	/**
	 * Also used as the byte size of each index, since indices are 32-bit ints.
	 */
	public final static int FLOAT_SIZE_BYTES = INI_SIZE_BYTES;

	public static final int TAG_DRAW_STATIC = 0;
	public static final int TAG_DRAW_DYNAMIC = 1;
        
        private int maPositionHandle=0;//顶点位置属性的引用id
	    private int maTextureHandle=0;//顶点着色（纹理）属性的引用id
	    private int mSampleHandle=0;//文理采样器属性的引用id
	    private int muMVPMatrixHandle=0;//总变换矩阵属性的引用id
	    private int muSTMatrixHandle=0;//纹理矩阵属性的引用id

	    private int mProgram = 0;

    private float[] mMVPMatrix = new float[16];
    private float[] mSTMatrix = new float[16];
	private float[] mTmpVertaxMat;
	private float[] mTmpTextureMat;
        
    private int m_nIndicesCnt = 0;
    private int[] vbo_id = new int[2];
    private int m_texture_id = 0;
    
    private FloatBuffer m_vertex = null;
    
    /**
     * indices must hold 32-bit values to match the GL_UNSIGNED_INT used in draw. vertex must be
     * interleaved with 8 floats per vertex. Each buffer is uploaded as capacity × 4 bytes, so the
     * whole capacity counts, not just the remaining elements.
     */
    public Spirit( IntBuffer indices , FloatBuffer vertex , int indicesCnt ,int texture_id ){
    		init();
    		m_vertex = vertex;
    		m_nIndicesCnt = indicesCnt;
    		m_texture_id = texture_id;
    		int vbo_count = vbo_id.length;
    		// Slot 0 receives the element buffer and slot 1 the vertex attribute buffer.
    		GLES20.glGenBuffers( vbo_count , vbo_id , 0 );
    		
    		int capfer = indices.capacity();
    		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo_id[VBO_ID_INDICES]);
    		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, FLOAT_SIZE_BYTES * capfer,indices, GLES20.GL_STATIC_DRAW);
    	    
    	    capfer = vertex.capacity();
    		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo_id[VBO_ID_VERTEX_ATTR]);
    		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, FLOAT_SIZE_BYTES * capfer, vertex, GLES20.GL_STATIC_DRAW);
    }
    
    /**
     * Keeps a reference, not a copy. Scene reuses one array for every spirit, so the values
     * uploaded are whatever that array holds when draw runs.
     */
    public void setVertexMat(float[] mat){
    	mTmpVertaxMat = mat;
    }
    
    public void setTextureMat(float[] mat){
    	mTmpTextureMat = mat;
    }
    
    /**
     * Identity defaults let draw run even if neither setter was called.
     */
    private int init(){
    	 Matrix.setIdentityM(mMVPMatrix, 0);
         Matrix.setIdentityM(mSTMatrix, 0);
         mTmpVertaxMat = mMVPMatrix;
         mTmpTextureMat = mSTMatrix;
         return ConfigParam();
    }
    
    /**
     * Returns -1 if the program cannot be built, or if any of the five names has location -1
     * because it is not active in the shaders. Renaming a shader variable therefore breaks here.
     * Otherwise it returns the last checkGlError result.
     */
    private int ConfigParam(){
    	   int ret = -1;
    	   String vertex_shader = COPY_VERTEX_SHADER;
    	   String fragment_shader = COPY_FRAGMENT_2D_SHADER;
   		   mProgram = GlUtil.createProgram(vertex_shader, fragment_shader); //加载顶点着色器与片元着色器数据
           if (mProgram <= 0) {
              return ret;
           }
           
           maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
           ret = GlUtil.checkGlError("glGetAttribLocation aPosition");
           if(ret<0) return ret;
           if(maPositionHandle == -1) return -1;
           maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");        
           ret = GlUtil.checkGlError("glGetAttribLocation aTextureCoord");
           if(ret<0) return ret;
           if(maTextureHandle == -1) return -1;
		
           muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
           ret = GlUtil.checkGlError("glGetUniformLocation uMVPMatrix");
           if(ret<0) return ret;
           if(muMVPMatrixHandle == -1) return -1;
           muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");        
           ret = GlUtil.checkGlError("glGetUniformLocation uSTMatrix");
           if(ret<0) return ret;
           if(muSTMatrixHandle == -1) return -1;
		
           mSampleHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
           ret = GlUtil.checkGlError("glGetUniformLocation mSampleHandle");
           if(ret<0) return ret;
           if(mSampleHandle == -1) return -1;
           
         return ret;
    }
    
    /**
     * Each vertex is 8 floats × 4 = 32 bytes. Position starts at byte 0, and texture coordinates
     * at (3 + 3) × 4 = 24 bytes, skipping the normal, which has no attribute. The vertex buffer
     * must be bound before glVertexAttribPointer, because the offsets refer to the bound
     * GL_ARRAY_BUFFER.
     */
    private int UploadCoord(){

    	int ret = 0;
    		GLES20.glEnableVertexAttribArray(maPositionHandle);
    		   ret = GlUtil.checkGlError("glEnableVertexAttribArray maPositionHandle");
    		   if(ret<0) return ret;
    		   GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo_id[VBO_ID_VERTEX_ATTR]);
    		   ret = GlUtil.checkGlError("glBindBuffer vbo_id[1]");
    		   if(ret<0) return ret;
    		   GLES20.glVertexAttribPointer( maPositionHandle, ATTR_V_FLOATS_PER,  GLES20.GL_FLOAT, false, ATTR_TOTAL_PRE * FLOAT_SIZE_BYTES, 0  );
    		   ret = GlUtil.checkGlError("glVertexAttribPointer maPositionHandle");
    		   if(ret<0) return ret;
    		   GLES20.glEnableVertexAttribArray(maTextureHandle);              
    		   ret = GlUtil.checkGlError("glEnableVertexAttribArray maTextureHandle");
    		   if(ret<0) return ret;
    		  GLES20.glVertexAttribPointer(maTextureHandle, ATTR_T_FLOATS_PER,  GLES20.GL_FLOAT, false, ATTR_TOTAL_PRE * FLOAT_SIZE_BYTES, (ATTR_V_FLOATS_PER + ATTR_N_FLOATS_PER)* FLOAT_SIZE_BYTES );       
    		  ret = GlUtil.checkGlError("glVertexAttribPointer maPositionHandle");  
    		  if(ret<0) return ret; 
 
    		
    	return ret;
    }


    /**
     * The program must be in use before the glUniform calls below, because uniforms are set on the
     * current program.
     */
    public int draw(){
    	   int ret = 0;
           GLES20.glUseProgram(mProgram);
           ret = GlUtil.checkGlError("glUseProgram");
           if( ret < 0 )
    		   return ret;
           // Counter-clockwise triangles are front faces. Clockwise ones are culled.
           GLES20.glFrontFace(GLES20.GL_CCW);
           GLES20.glCullFace(GLES20.GL_BACK);
           GLES20.glEnable(GLES20.GL_CULL_FACE);
           
       	   GLES20.glEnable(GLES20.GL_DEPTH_TEST);
       	   
           if( ( (m_copy_style & COPY_BLEND) != 0 ) ){
        	    GLES20.glEnable(GLES20.GL_BLEND);
            	ret  = GlUtil.checkGlError("glEnable");
            	if(ret<0) return ret;
            	if ((m_copy_style & COPY_BLEND_MULTIPLICATION) != 0) {
	                GLES20.glBlendEquationSeparate(GLES20.GL_FUNC_ADD, GLES20.GL_FUNC_ADD);
	                GLES20.glBlendFuncSeparate(GLES20.GL_DST_COLOR, GLES20.GL_ZERO, GLES20.GL_DST_ALPHA, GLES20.GL_ZERO);
	            }else{
	                // If neither blend flag is set, both factors stay GL_ZERO, so blended
	                // fragments come out as zero.
	                int sfator = GLES20.GL_ZERO;
	                int dfator = GLES20.GL_ZERO;
	                if( (m_copy_style & COPY_BLEND_SRC_ONEMINUSSRC) !=0 ){
	                	sfator=GLES20.GL_SRC_ALPHA;
	                	dfator=GLES20.GL_ONE_MINUS_SRC_ALPHA;           
	                }else if( (m_copy_style & COPY_BLEND_ONE_ONEMINUSSRC) !=0 ){
	                	sfator=GLES20.GL_ONE;
	                	dfator=GLES20.GL_ONE_MINUS_SRC_ALPHA;           	
	                }  
	           	    GLES20.glBlendFunc( sfator , dfator  );
	            }
           }
   	       
   	     	// Sampler uniforms default to unit 0 in GLSL ES, so the texture is bound on unit 0.
   	     	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
           	ret = GlUtil.checkGlError("glActiveTexture");
           	if(ret<0) return ret;
           	 //2D纹理与ID绑定
           	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_texture_id );
       	   ret = GlUtil.checkGlError("glBindTexture");
       	   if(ret<0) return ret;
       	   
       	   ret = UploadCoord();
       	   if(ret<0)return ret;
       	   
       	   GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mTmpVertaxMat, 0);         //将最终变换矩阵传入shader程序
           GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mTmpTextureMat, 0);     //将文理变换矩阵传入shader程序


           if( s_is_vbo ==true ){
        	   // With the element buffer bound, offset 0 points into it. m_nIndicesCnt indices are
        	   // read as unsigned ints, which in ES 2.0 relies on the OES_element_index_uint
        	   // extension.
        	   GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo_id[VBO_ID_INDICES]);
	           GLES20.glDrawElements(  GLES20.GL_TRIANGLES, m_nIndicesCnt, GLES20.GL_UNSIGNED_INT, 0 );
        	   ret = GlUtil.checkGlError("glDrawArrays");
               if(ret<0) return ret;
           }

           // Restores blend, depth, buffer, attribute, texture and program state, so the next
           // spirit starts from the same state. Culling stays enabled.
           GLES20.glFlush();
           if( (m_copy_style & COPY_BLEND) != 0 ){
        	    GLES20.glDisable(GLES20.GL_BLEND);
           }
           GLES20.glDisable(GLES20.GL_DEPTH_TEST);

           GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0); //unbind vbo
           GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0); //unbind vbo
           GLES20.glDisableVertexAttribArray(maPositionHandle);
           GLES20.glDisableVertexAttribArray(maTextureHandle);
           GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
           GLES20.glUseProgram(0);

           return ret;
     }    
    
}
