package com.qihoo.livecloud.hostin.sdk.agora.elgcore;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.bribenor.BaseGLUtils;

import java.nio.FloatBuffer;

/**
 * The GL helpers of the app (BaseGLUtils), with attributes and uniforms looked up by name in a
 * program, and single textures and shaders.
 */
public class BaseGLRender extends BaseGLUtils {

    public static int[] genTextures(TextureType type) {
        return genTextures(1, type);
    }

    /** A compiled shader of the type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER), 0 when it fails. */
    public static int createShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static void vertexAttribPointer(int program, String name, int size, FloatBuffer data) {
        int location = GLES20.glGetAttribLocation(program, name);
        if (location >= 0) {
            vertexAttribPointer(location, size, data);
        }
    }

    public static void uniformMatrix4fv(int program, String name, float[] matrix) {
        int location = GLES20.glGetUniformLocation(program, name);
        if (location >= 0) {
            uniformMatrix4fv(location, matrix);
        }
    }

    public static void uniform1f(int program, String name, float value) {
        int location = GLES20.glGetUniformLocation(program, name);
        if (location >= 0) {
            uniform1f(location, value);
        }
    }

    /** Binds the texture to texture unit `unit`. */
    public static void bindTexture(int unit, TextureType type, int texture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(type == TextureType.TEXTURE_EXTERNAL_OES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
    }

    /** Points the sampler uniform at texture unit `unit`. */
    public static void uniformTexture(int program, String name, int unit) {
        int location = GLES20.glGetUniformLocation(program, name);
        if (location >= 0) {
            GLES20.glUniform1i(location, unit);
        }
    }
}
