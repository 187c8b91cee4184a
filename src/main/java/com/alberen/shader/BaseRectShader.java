package com.alberen.shader;

import com.alberen.utils.CopyShader;

/**
 * The copy shader of the render passes: init(mode) takes the copy style (VBOShader's COPY_ flags),
 * the texture style (0 an external OES texture, 1 a 2D one, the default) is set on its own.
 */
public class BaseRectShader extends CopyShader {
	private int m_texture_style = 1;

	public BaseRectShader(int coord_style) {
		super(coord_style);
	}

	public void setTextureStyle(int style) {
		m_texture_style = style;
	}

	public int init(int mode) {
		return super.init(m_texture_style, mode);
	}
}
