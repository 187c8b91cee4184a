package com.Pelnotec.drawer;

import android.opengl.GLES20;

/** Base of the GL drawers: builds their shaders. */
public class BaseDrawer {
	/**
	 * Compiles a shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER) from its
	 * source on the current GL context and returns its id.
	 */
	public static int loadShader(int type, String shaderCode) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
