/*
 * Static helpers wrapping OpenGL ES 2.0 calls, all meant to run on a thread with a current EGL
 * context. A caller creates GL objects (genTextures, genFramebuffers, genBuffers, createProgram or
 * linkProgram) and uploads data (texImage2D, bufferData, bufferElementData). It can read a
 * program's active inputs with parseAttribAndUniform and map sampler types through getTextureType.
 * Per draw it binds the program, attributes and textures, then calls a draw method that flushes
 * and unbinds textures again. The only Java state is constants; everything else lives in the
 * current GL context, so binding changes made here persist for later callers.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Functions call in EGL context.
 */
public class BaseGLUtils {
    /**
     * Bytes per float; byte sizes for buffer uploads are element counts times this, e.g. 12 floats
     * give 48 bytes.
     */
    public static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Bytes per int index, matching the GL_UNSIGNED_INT indices that drawElementsTriangles reads;
     * 6 indices give 24 bytes.
     */
    public static final int INI_SIZE_BYTES = 4;

    /**
     * Chooses the texture target: GL_TEXTURE_EXTERNAL_OES for external images sampled with
     * samplerExternalOES, or GL_TEXTURE_2D.
     */
    public enum TextureType {
        TEXTURE_EXTERNAL_OES,
        TEXTURE_2D
    }

    /**
     * Source blend factor for the draw methods: BLEND_SRC_ONE suits premultiplied alpha,
     * BLEND_SRC_ALPHA straight alpha; the destination factor is always one minus source alpha.
     */
    public enum BlendSrcType {
        BLEND_SRC_ONE,
        BLEND_SRC_ALPHA
    }

    /**
     * Capabilities toggled by enable and disable, translated to GL enums by modeCapToCap.
     */
    public enum ModeCap {
        MODE_CULL_FACE,
        MODE_DEPTH_TEST
    }

    /**
     * One active vertex attribute found by parseAttribAndUniform: indx is the location from
     * glGetAttribLocation, size the array length and type the GL type enum such as GL_FLOAT_VEC3.
     */
    public static class Attrib {
        public String name;
        public int indx;
        public int size;
        public int type;
        Attrib(String name, int indx, int size, int type) {
            this.name = name;
            this.indx = indx;
            this.size = size;
            this.type = type;
        }
    }

    /**
     * One active uniform found by parseAttribAndUniform; location comes from glGetUniformLocation,
     * and a sampler type can be passed to getTextureType.
     */
    public static class Uniform {
        public String name;
        public int location;
        public int size;
        public int type;
        Uniform(String name, int location, int size, int type) {
            this.name = name;
            this.location = location;
            this.size = size;
            this.type = type;
        }
    }

    /**
     * Returns null when count is below 1; any TextureType other than external OES falls back to
     * GL_TEXTURE_2D.
     */
    public static int[] genTextures(int count, TextureType type) {
        if (count < 1)
            return null;
        int[] textures = new int[count];
        GLES20.glGenTextures(count, textures, 0);
        int gl_type = GLES20.GL_TEXTURE_2D;
        switch (type) {
            case TEXTURE_EXTERNAL_OES:
                gl_type = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
                break;
        }
        // Each texture gets edge clamping and linear filtering without mipmaps; the last texture
        // stays bound on gl_type when the loop ends.
        for (int texture : textures) {
            GLES20.glBindTexture(gl_type, texture);

            GLES20.glTexParameteri(gl_type, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(gl_type, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(gl_type, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameteri(gl_type, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
        }
        return textures;
    }

    /**
     * A null array does nothing; GL ignores zero names inside the array.
     */
    public static void deleteTextures(int[] textures) {
        if (textures != null)
            GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    /**
     * Defines mip level 0 as RGBA with unsigned bytes, so data must hold width*height*4 bytes,
     * e.g. 16 bytes for 2x2. The texture stays bound afterwards.
     */
    public static void texImage2D(int texture, int width, int height, Buffer data) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                width, height,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
    }

    /**
     * Silently does nothing for a texture id of 0 or less or a null or recycled bitmap; otherwise
     * GLUtils takes the size and format from the bitmap.
     */
    public static void texImage2D(int texture, Bitmap bitmap) {
        if (texture > 0 && bitmap != null && !bitmap.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }

    /**
     * @param textures bind texture of framebuffer.
     * @return framebuffers.
     */
    public static int[] genFramebuffers(int[] textures, int width, int height) {
        // Creates one framebuffer per texture, same order; each texture should already have
        // storage, e.g. from texImage2D, so the attachment is complete.
        int[] framebuffers = new int[textures.length];
        GLES20.glGenFramebuffers(textures.length, framebuffers, 0);
        int[] oldFbo = new int[1];
        // The current binding is saved so that the loop's glBindFramebuffer calls do not change
        // which target later draws go to.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFbo, 0);
        // bind texture.
        for (int i = 0; i < textures.length; ++i) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D,
                    textures[i],
                    0 /* mip-map level */);
        }
        // Restores the caller's framebuffer and clears the 2D texture binding that the loop left
        // behind.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFbo[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return framebuffers;
    }

    public static void deleteFramebuffers(int[] framebuffers) {
        if (framebuffers != null)
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
    }

    /**
     * Passing 0 selects the default framebuffer of the current EGL surface.
     */
    public static void bindFramebuffer(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    /**
     * Pairs with bindFramebuffer to save and restore the draw target around off-screen passes.
     */
    public static int getBindingFramebuffer() {
        int[] fboBinding = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, fboBinding, 0);
        return fboBinding[0];
    }

    /**
     * Returns null when count is below 1; BaseModel asks for two, vertex and index.
     */
    public static int[] genBuffers(int count) {
        if (count < 1)
            return null;
        int[] buffers = new int[count];
        GLES20.glGenBuffers(count, buffers, 0);
        return buffers;
    }

    public static void deleteBuffers(int[] buffers) {
        if (buffers != null)
            GLES20.glDeleteBuffers(buffers.length, buffers, 0);
    }

    /**
     * size is in bytes, e.g. 8 floats times FLOAT_SIZE_BYTES is 32; GL_STATIC_DRAW marks the data
     * as uploaded once and drawn many times.
     */
    public static void bufferData(int buffer, int size, FloatBuffer data) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, data, GLES20.GL_STATIC_DRAW);
        // Unbinding keeps this buffer from carrying over into later attribute setup that expects a
        // different or client-side source.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    // size must be element size * index counts.
    public static void bufferElementData(int buffer, int size, IntBuffer data) {
        // Load index buffer
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffer);
        // For 6 indices size is 24 bytes; drawElementsTriangles reads these back as
        // GL_UNSIGNED_INT, which needs 32-bit values such as an IntBuffer supplies.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, size, data, GLES20.GL_STATIC_DRAW);
        // unbind.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Compiles both shaders, links them into a new program and returns its id, or 0 on null
     * source, compile or link failure. Compile failures are logged with the shader info log; the
     * fragment shader is only tried after the vertex shader compiles.
     */
    public static int createProgram(String vshader, String fshader) {
        if (vshader == null || fshader == null)
            return 0;

        int[] compiled = new int[1];
        // set when a shader fails to compile; later steps are skipped.
        boolean failed = false;
        int vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if (vs != 0) {
            GLES20.glShaderSource(vs, vshader);
            GLES20.glCompileShader(vs);
            GLES20.glGetShaderiv(vs, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.d("Shader", "Could not compile vshader:"+GLES20.glGetShaderInfoLog(vs));
                failed = true;
            }
        }

        int fs = 0;
        if (!failed) {
            fs = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            if (fs != 0) {
                GLES20.glShaderSource(fs, fshader);
                GLES20.glCompileShader(fs);
                GLES20.glGetShaderiv(fs, GLES20.GL_COMPILE_STATUS, compiled, 0);
                if (compiled[0] == 0) {
                    Log.d("Shader", "Could not compile fshader:"+GLES20.glGetShaderInfoLog(fs));
                    failed = true;
                }
            }
        }

        int program = 0;
        if (!failed) {
            // The compiled array is reused below to receive the link status.
            program = GLES20.glCreateProgram();
            if (program != 0) {
                GLES20.glAttachShader(program, vs);
                GLES20.glAttachShader(program, fs);
                GLES20.glLinkProgram(program);
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, compiled, 0);
                if (compiled[0] == 0) {
                    Log.d("Program", "Linking Failed");
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }
            }
        }

        // delete shader, let program available only.
        if (vs != 0)
            GLES20.glDeleteShader(vs);
        if (fs != 0)
            GLES20.glDeleteShader(fs);

        // The shaders were flagged for deletion above; GL keeps them alive while attached, so the
        // linked program stays usable.
        return program;
    }

    public static void deleteProgram(int program) {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
    }

    public static void useProgram(int program) {
        GLES20.glUseProgram(program);
    }

    public static void viewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    /**
     * The clear color remains set in the context afterwards; only the color buffer is cleared, not
     * depth.
     */
    public static void clear(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Reads RGBA bytes with one int per pixel, so buf needs width*height ints, e.g. 8 for 4x2; y
     * counts from the bottom row.
     */
    public static void readPixels(int x, int y, int width, int height, IntBuffer buf) {
        GLES20.glReadPixels(x, y,
                width, height,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
    }

    /**
     * Fills only the given rectangle by clipping the clear with the scissor box; the new clear
     * color stays set afterwards.
     */
    public static void drawBackgroundColor(int x, int y,
                                           int width, int height,
                                           float red, float green, float blue, float alpha) {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(x, y, width, height);
        BaseGLUtils.clear(red, green, blue, alpha);
        // Scissor is turned off again so later draws are not clipped to this rectangle.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    public static int getUniformLocation(int program, String pszUniformName) {
        return GLES20.glGetUniformLocation(program, pszUniformName);
    }

    public static int getAttribLocation(int program, String pszUniformName) {
        return GLES20.glGetAttribLocation(program, pszUniformName);
    }

    public static void uniform1i(int location, int index) {
        GLES20.glUniform1i(location, index);
    }

    public static void uniform1f(int location, float val) {
        GLES20.glUniform1f(location, val);
    }

    public static void uniform4f(int location, float r, float g, float b, float a) {
        GLES20.glUniform4f(location, r, g, b, a);
    }

    /**
     * These vector setters write a single vector, so mat needs at least 2, 3 or 4 floats from
     * index 0.
     */
    public static void uniform2fv(int location, float mat[]) {
        GLES20.glUniform2fv(location, 1, mat, 0);
    }

    public static void uniform3fv(int location, float mat[]) {
        GLES20.glUniform3fv(location, 1, mat, 0);
    }

    public static void uniform4fv(int location, float mat[]) {
        GLES20.glUniform4fv(location, 1, mat, 0);
    }

    /**
     * Reads tightly packed floats from client memory; size is components per vertex, e.g. 2 for
     * xy. The attribute array is enabled here, so disableVertexAttribArray undoes it.
     */
    public static void vertexAttribPointer(int indx, int size, FloatBuffer ptr) {
        GLES20.glVertexAttribPointer(indx, size, GLES20.GL_FLOAT, false, 0, ptr);
        GLES20.glEnableVertexAttribArray(indx);
    }

    public static void vertexAttribPointer(int indx, int size, int stride, FloatBuffer ptr) {
        GLES20.glVertexAttribPointer(indx, size, GLES20.GL_FLOAT, false, stride, ptr);
        GLES20.glEnableVertexAttribArray(indx);
    }

    /**
     * Reads from a buffer object: offset and stride are in bytes, e.g. xyz plus uv interleaved
     * gives stride 20 and uv offset 12. A gl_buffer of 0 keeps whatever GL_ARRAY_BUFFER is already
     * bound.
     */
    public static void vertexAttribPointer(int gl_buffer, int indx, int size, int stride, int offset) {
        if (gl_buffer != 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gl_buffer);
        }
        GLES20.glVertexAttribPointer(indx, size, GLES20.GL_FLOAT, false, stride, offset);
        GLES20.glEnableVertexAttribArray(indx);
    }

    /**
     * transpose must be false in OpenGL ES 2.0, so mat has to be in column-major order, 9 floats
     * here and 16 for the 4x4 variant.
     */
    public static void uniformMatrix3fv(int location, float mat[]) {
        GLES20.glUniformMatrix3fv(location, 1, false, mat, 0);
    }

    public static void uniformMatrix4fv(int location, float mat[]) {
        GLES20.glUniformMatrix4fv(location, 1, false, mat, 0);
    }

    /**
     * Binds textureId to texture unit index and points the sampler at that unit, e.g. index 1
     * selects GL_TEXTURE1 and sets the uniform to 1.
     */
    public static void uniformTexture(int location, int index,
                                      TextureType type, int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        switch (type) {
            case TEXTURE_EXTERNAL_OES:
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                break;
            case TEXTURE_2D:
            default:
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                break;
        }
        GLES20.glUniform1i(location, index);
    }

    /**
     * Draws size vertices as a triangle strip, so 4 vertices make one quad. With blend on,
     * blending is enabled and disabled again around the draw; bsType is only read when blend is
     * true.
     */
    public static void drawArrays(boolean blend, BlendSrcType bsType, int size) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            int blendSrcAlpha = GLES20.GL_ONE;
            switch (bsType) {
                case BLEND_SRC_ALPHA:
                    blendSrcAlpha = GLES20.GL_SRC_ALPHA;
                    break;
            }
            GLES20.glBlendFunc(blendSrcAlpha, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, size);

        // Each draw flushes so queued commands reach the GPU before the caller moves on.
        GLES20.glFlush();

        // Unbinds both targets on the active texture unit only, the one uniformTexture selected
        // last.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Same as drawArrays but with independent triangles: size should be a multiple of 3, e.g. 6
     * vertices give two triangles.
     */
    public static void drawArraysTriangles(boolean blend, BlendSrcType bsType, int size) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            int blendSrcAlpha = GLES20.GL_ONE;
            switch (bsType) {
                case BLEND_SRC_ALPHA:
                    blendSrcAlpha = GLES20.GL_SRC_ALPHA;
                    break;
            }
            GLES20.glBlendFunc(blendSrcAlpha, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, size);

        GLES20.glFlush();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * indexSize counts indices, not bytes; BaseModel.getVertexCount gives this as its byte size
     * divided by INI_SIZE_BYTES. Attributes should already point into the vertex buffer through
     * the offset form of vertexAttribPointer.
     */
    public static void drawElementsTriangles(int vertex_indices_buf, boolean blend, BlendSrcType bsType, int indexSize) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            int blendSrcAlpha = GLES20.GL_ONE;
            switch (bsType) {
                case BLEND_SRC_ALPHA:
                    blendSrcAlpha = GLES20.GL_SRC_ALPHA;
                    break;
            }
            GLES20.glBlendFunc(blendSrcAlpha,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vertex_indices_buf);
        // Indices are read from the start of the bound element buffer; GL_UNSIGNED_INT indices in
        // OpenGL ES 2.0 depend on the OES_element_index_uint extension.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexSize, GLES20.GL_UNSIGNED_INT, 0);

        GLES20.glFlush();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        // Both buffer bindings are cleared, undoing the GL_ARRAY_BUFFER bind left by
        // vertexAttribPointer and the element bind above.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public static void drawArrays(int mode, int first, int count) {
        GLES20.glDrawArrays(mode, first, count);
    }

    public static void flush() {
        GLES20.glFlush();
    }

    /**
     * -1 is what glGetAttribLocation returns for a name that is not active, so such a location is
     * skipped.
     */
    public static void disableVertexAttribArray(int location) {
        if (location != -1) {
            GLES20.glDisableVertexAttribArray(location);
        }
    }

    /**
     * modeCapToCap maps both enum values, so the 0 check only matters for values it does not map.
     */
    public static void enable(ModeCap cap) {
        int cap_value = modeCapToCap(cap);
        if (cap_value != 0) {
            GLES20.glEnable(cap_value);
        }
    }

    public static void disable(ModeCap cap) {
        int cap_value = modeCapToCap(cap);
        if (cap_value != 0) {
            GLES20.glDisable(cap_value);
        }
    }

    /**
     * Appends the program's active attributes and uniforms to the given lists without clearing
     * them; it returns without effect for program 0 or a null list. Array uniforms report size
     * above 1.
     */
    public static void parseAttribAndUniform(int program,
                                              ArrayList<Attrib> attribs,
                                              ArrayList<Uniform> uniforms) {
        if (program == 0 || attribs == null || uniforms == null)
            return;

        int[] attrib_count = new int[1];
        int[] vert_name_len = new int[1];
        int[] uniform_count = new int[1];
        int[] frag_name_len = new int[1];
        // Reused for each query; values are read with get(0), so the buffer position does not
        // matter.
        IntBuffer intBuf = IntBuffer.allocate(1);

        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_ATTRIBUTES, intBuf); // get attrib count.
        attrib_count[0] = intBuf.get(0);
        if (attrib_count[0] > 0) {
            GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_ATTRIBUTE_MAX_LENGTH, intBuf);
            vert_name_len[0] = intBuf.get(0);
        }

        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_UNIFORMS, intBuf); // get uniform count.
        uniform_count[0] = intBuf.get(0);
        if (uniform_count[0] > 0) {
            GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_UNIFORM_MAX_LENGTH, intBuf);
            frag_name_len[0] = intBuf.get(0);
        }

        // one name buffer large enough for both attribute and uniform names.
        vert_name_len[0] = Math.max(vert_name_len[0], frag_name_len[0]);
        int[] name_length = new int[1];
        int[] name_size = new int[1];
        int[] name_type = new int[1];
        // One buffer serves both loops; the GL max lengths include the terminating null, so every
        // name fits. With no attributes and no uniforms it has length 0 and neither loop runs.
        byte[] name_bytes = new byte[vert_name_len[0]];
        String name_string;

        // Loads vertex attributes.
        for (int i = 0; i < attrib_count[0]; ++i) {
            GLES20.glGetActiveAttrib(program, i, vert_name_len[0],
                    name_length, 0,
                    name_size, 0,
                    name_type, 0,
                    name_bytes, 0);
            // name_length excludes the terminator, so only the bytes written for this name become
            // the string, even though the buffer still holds a longer earlier name.
            name_string = new String(name_bytes, 0, name_length[0]);
            // The loop index i is not a location; the real location is looked up by name.
            int pos = GLES20.glGetAttribLocation(program, name_string);

            attribs.add(new Attrib(name_string, pos, name_size[0], name_type[0]));
        }

        // Loads uniform attributes.
        for (int i = 0; i < uniform_count[0]; ++i) {
            GLES20.glGetActiveUniform(program, i, vert_name_len[0],
                    name_length, 0,
                    name_size, 0,
                    name_type, 0,
                    name_bytes, 0);
            name_string = new String(name_bytes, 0, name_length[0]);
            int pos = GLES20.glGetUniformLocation(program, name_string);

            uniforms.add(new Uniform(name_string, pos, name_size[0], name_type[0]));
        }
    }

    /**
     * Maps a sampler type, such as Uniform.type from parseAttribAndUniform, to the target
     * uniformTexture binds; any other type, e.g. GL_FLOAT_VEC4, gives null.
     */
    public static TextureType getTextureType(int gl_type) {
        switch (gl_type) {
            case GLES20.GL_SAMPLER_2D:
                return TextureType.TEXTURE_2D;
            case GLES11Ext.GL_SAMPLER_EXTERNAL_OES:
                return TextureType.TEXTURE_EXTERNAL_OES;
        }
        return null;
    }

    /**
     * Clamps to [0, 1], e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0; NaN passes through unchanged.
     */
    public static float getSaturatedColor(float val) {
        return Math.min(Math.max(val, 0.0f), 1.0f);
    }

    /**
     * Compiles the shaders and links them into the given program.
     * @return 0 on success, -1 on failure.
     */
    public static int linkProgram(int program, String vshader, String fshader) {
        // Unlike createProgram, the program is owned by the caller and is not deleted when linking
        // fails, and no info log is written.
        if (program == 0 || vshader == null || fshader == null)
            return -1;

        int result = -1;
        int[] compiled = new int[1];
        // set when a shader fails to compile; later steps are skipped.
        boolean failed = false;
        int vs = 0;
        int fs = 0;
        try {
        vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        // checkGLError throws on any pending error, including one left by earlier calls, and skips
        // the remaining steps; the shaders created so far are still deleted.
        checkGLError("glCreateShader(GL_VERTEX_SHADER)");
        if (vs != 0) {
            GLES20.glShaderSource(vs, vshader);
            checkGLError("glShaderSource(vertexShader)");
            GLES20.glCompileShader(vs);
            checkGLError("glCompileShader(vertexShader)");
            GLES20.glGetShaderiv(vs, GLES20.GL_COMPILE_STATUS, compiled, 0);
            checkGLError("glGetShaderiv(vertexShader)");
            if (compiled[0] == 0)
                failed = true;
        }

        if (!failed) {
            fs = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            checkGLError("glCreateShader(GL_FRAGMENT_SHADER)");
            if (fs != 0) {
                GLES20.glShaderSource(fs, fshader);
                checkGLError("glShaderSource(fragmentShader)");
                GLES20.glCompileShader(fs);
                checkGLError("glCompileShader(fragmentShader)");
                GLES20.glGetShaderiv(fs, GLES20.GL_COMPILE_STATUS, compiled, 0);
                checkGLError("glGetShaderiv(fragmentShader)");
                if (compiled[0] == 0) {
                    failed = true;
                }
            }
        }

        if (!failed) {
            GLES20.glAttachShader(program, vs);
            checkGLError("glAttachShader(vertexShader)");
            GLES20.glAttachShader(program, fs);
            checkGLError("glAttachShader(fragmentShader)");
            GLES20.glLinkProgram(program);
            checkGLError("glLinkProgram()");
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, compiled, 0);
            checkGLError("glGetProgramiv()");
            // compiled is reused here to hold the link status.
            if (compiled[0] != 0) {
                result = 0;
            }
        }

        } finally {
        // delete shader, let program available only.
        if (vs != 0) {
            GLES20.glDeleteShader(vs);
            checkGLError("glDeleteShader(vertexShader)");
        }
        if (fs != 0) {
            GLES20.glDeleteShader(fs);
            checkGLError("glDeleteShader(fragmentShader)");
        }
        }

        return result;
    }

    /**
     * Throws on the first pending GL error, naming op, e.g. "glLinkProgram(): GL error: 0x502" for
     * GL_INVALID_OPERATION; returns quietly when no error is pending.
     */
    public static void checkGLError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": GL error: 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Returns 0 for a value with no mapping, which enable and disable treat as a no-op.
     */
    private static int modeCapToCap(ModeCap cap) {
        switch (cap) {
            case MODE_CULL_FACE:
                return GLES20.GL_CULL_FACE;
            case MODE_DEPTH_TEST:
                return GLES20.GL_DEPTH_TEST;
        }
        return 0;
    }

    /**
     * Folds the angle into the open range (-360, 360), keeping its sign, e.g. 725 becomes 5, -725
     * becomes -5 and 720 becomes 0; values already in range come back unchanged.
     */
    public static float normalizeAngle(float angle) {
        while (angle >= 360.0f)
            angle -= 360.0f;
        while (angle <= -360.0f)
            angle += 360.0f;
        return angle;
    }
}
