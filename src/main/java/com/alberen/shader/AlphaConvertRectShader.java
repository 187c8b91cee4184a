/*
 * Renders a texture through the inherited framebuffer pass with a fragment shader that copies the
 * source alpha into all four output channels, giving a grayscale mask of the alpha. init attaches
 * a callback that supplies the shader sources, then runs the base init; render and release only
 * delegate to the base class.
 */
package com.alberen.shader;

import com.alberen.utils.ShaderCb;

public class AlphaConvertRectShader extends BaseRectShaderFBO {
	private static final String TAG = "AlphaConvertRectShader";
	private static final String COPY_VERTEX_SHADER = "";
	private static final String COPY_FRAGMENT_2D_SHADER =
		"precision mediump float;\n"
		+ "varying vec2 vTextureCoord;\n"
		+ "uniform sampler2D sTexture;\n" + "void main() {\n"
		+ "  vec4 color = texture2D(sTexture, vTextureCoord);\n"
		+ "  gl_FragColor.rgba = vec4(color.a);\n" + "}\n";
	
	@Override
	public int release(){
		super.release();
		return 0;
	}
	
	@Override
	public int init(int mode, int width, int height) {
		ShaderCb cb = new ShaderCb() {
			
			@Override
			public int set_additional_parame() {
				return 0;
			}
			
			@Override
			public String getVertexShader() {
				return COPY_VERTEX_SHADER;
			}
			
			@Override
			public String getFragmentShader(int mode) {
				return COPY_FRAGMENT_2D_SHADER;
			}
			
			@Override
			public int draw_end() {
				return 0;
			}
			
			@Override
			public int init_additional_parame(int mode) {
				return 0;
			}
		};
		// The callback is attached before super.init, which initializes the base shader with mode;
		// getFragmentShader receives that mode and ignores it here.
		super.getBaseRectShader().setShaderListener(cb);
		return super.init(mode, width, height);
	}
	
	@Override
	public int render(int tex_id){
		return super.render(tex_id);
	}
}
