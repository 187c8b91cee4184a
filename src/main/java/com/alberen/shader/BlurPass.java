/*
 * Blurs an image as two chained passes, one horizontal and one vertical, each a
 * BlurRectShaderProxy with its own fragment shader. init hands each proxy its shader source and
 * then initializes it. render feeds the horizontal pass's output texture into the vertical pass.
 * The stride set here goes to both proxies and spreads the taps further apart.
 */
package com.alberen.shader;

//一个横向的，一个纵向的模糊
public class BlurPass extends BaseObj {
	private static final String TAG = "BlurPass";

	/**
	 * Nine taps along x with symmetric weights: 0.227027 +
	 * 2*(0.1945946+0.1216216+0.054054+0.016216) = 0.9999994, so overall brightness is kept. The
	 * vertical shader below uses the same weights along y.
	 */
	private static final String COPY_FRAGMENT_2D_SHADER_HORI = 
		"precision mediump float;\n"+
		"varying vec2 vTextureCoord;\n"+
		"uniform sampler2D sTexture;\n"+		
		"uniform vec2 uStride;\n"+
		"void main() {\n"+
		" vec4 result = vec4(0.0);\n"+
		" vec2 tex_offset = uStride; \n"+
		" result += texture2D(sTexture, vTextureCoord) * 0.227027;\t\n"+
		" result += texture2D(sTexture, vTextureCoord + vec2(tex_offset.x, 0.0)) * 0.1945946;\t\n"+
		" result += texture2D(sTexture, vTextureCoord + vec2(2.0 * tex_offset.x, 0.0)) * 0.1216216;\t\n"+
		" result += texture2D(sTexture, vTextureCoord + vec2(3.0 * tex_offset.x, 0.0)) * 0.054054;\t\n"+
		" result += texture2D(sTexture, vTextureCoord + vec2(4.0 * tex_offset.x, 0.0)) * 0.016216;\t\n"+
		" result += texture2D(sTexture, vTextureCoord - vec2(tex_offset.x, 0.0)) * 0.1945946;\n"+
		" result += texture2D(sTexture, vTextureCoord - vec2(2.0 * tex_offset.x, 0.0)) * 0.1216216;\n"+
		" result += texture2D(sTexture, vTextureCoord - vec2(3.0 * tex_offset.x, 0.0)) * 0.054054;\n"+
		" result += texture2D(sTexture, vTextureCoord - vec2(4.0 * tex_offset.x, 0.0)) * 0.016216;\t\n"+
		" gl_FragColor = result;\n"+
		"}\n";
	
		private static final String COPY_FRAGMENT_2D_SHADER_VERT = 
				"precision mediump float;\n"+
				"varying vec2 vTextureCoord;\n"+
				"uniform sampler2D sTexture;\n"+		
				"uniform vec2 uStride;\n"+
				"void main() {\n"+
				" vec4 result = vec4(0.0);\n"+
				" vec2 tex_offset = uStride; \n"+
				" result += texture2D(sTexture, vTextureCoord) * 0.227027;\t\n"+
				" result += texture2D(sTexture, vTextureCoord + vec2(0.0, tex_offset.y)) * 0.1945946;\t\n"+
				" result += texture2D(sTexture, vTextureCoord + vec2(0.0, 2.0 * tex_offset.y)) * 0.1216216;\n"+
				" result += texture2D(sTexture, vTextureCoord + vec2(0.0, 3.0 * tex_offset.y)) * 0.054054;\t\n"+
				" result += texture2D(sTexture, vTextureCoord + vec2(0.0, 4.0 * tex_offset.y)) * 0.016216;\n"+
				" result += texture2D(sTexture, vTextureCoord - vec2(0.0, tex_offset.y)) * 0.1945946;\t\n"+
				" result += texture2D(sTexture, vTextureCoord - vec2(0.0, 2.0 * tex_offset.y)) * 0.1216216;\n"+
				" result += texture2D(sTexture, vTextureCoord - vec2(0.0, 3.0 * tex_offset.y)) * 0.054054;\t\n"+
				" result += texture2D(sTexture, vTextureCoord - vec2(0.0, 4.0 * tex_offset.y)) * 0.016216;\t\n"+
				" gl_FragColor = result;\n"+
				"}\n";
		
	private BlurRectShaderProxy m_shaderHori = new BlurRectShaderProxy();
	private BlurRectShaderProxy m_shaderVert = new BlurRectShaderProxy();
	
	public BlurPass()
	{}
	
	public int release()
	{
		if (m_shaderHori != null)
		{
			m_shaderHori.release();
			m_shaderHori = null;
		}
		if (m_shaderVert!= null)
		{
			m_shaderVert.release();
			m_shaderVert = null;
		}
	
		return 0;
	}
	
	//设置特征点的间隔，会影响图像模糊的程度
	public void setStride(int stride)
	{
		// The null checks make this a no-op once release has cleared both proxies.
		if (m_shaderHori != null)
			m_shaderHori.setStride(stride);
		if (m_shaderVert != null)
			m_shaderVert.setStride(stride);
	}
	
	/**
	 * initBefore must come first, because each proxy's getFragmentShader returns whatever source
	 * was stored there.
	 */
	public int init(int textureType, int width, int height)
	{
		m_shaderHori.initBefore(COPY_FRAGMENT_2D_SHADER_HORI);
		m_shaderVert.initBefore(COPY_FRAGMENT_2D_SHADER_VERT);
		int res = -1;
		res = m_shaderHori.init(textureType, width, height);			
		// The vertical pass is only initialized if the horizontal one succeeded, so the first
		// negative result is the one returned.
		if (res >= 0)
		{
			res = m_shaderVert.init(textureType, width, height);
		}		
		return res;
	}
	
	public int render(int texId)
	{
		// When disabled, the input texture id is returned untouched, so a disabled pass is
		// transparent in a chain.
		if (super.IsEnable())
		{
			int input = m_shaderHori.render(texId);
			texId = m_shaderVert.render(input);
		}
		
		return texId;
	}
}
