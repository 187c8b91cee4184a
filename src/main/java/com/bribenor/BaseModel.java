package com.bribenor;

import com.hw.gles.EglCoreProxy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Struct for rendering: including VBO Ibo and so on.
 */
public class BaseModel {
    private Thread mWorkThread;

    private FloatBuffer mVertices;
    private IntBuffer mVertexIndices;
    private int mVertexSize;
    private int mIndexSize;
    private int[] mBuffers; // 0 for vertex and 1 for indices.

    /**
     * Remembers the calling thread as the only one allowed to use the GL buffers. Returns -1 if
     * already initialised, for null arrays or for empty arrays. Buffers are created now only if an
     * EGL context exists; otherwise onInitGLResource must be called later.
     */
    public int init(float[] vertices, int[] indices) {
        if (mWorkThread != null)
            return -1; // only initialize once.

        if (vertices == null || indices == null)
            return -1;

        mWorkThread = Thread.currentThread();

        mVertexSize = vertices.length*BaseGLUtils.FLOAT_SIZE_BYTES;
        mIndexSize = indices.length*BaseGLUtils.INI_SIZE_BYTES;
        if (mVertexSize <= 0 || mIndexSize <= 0)
            return -1;

        // Direct buffers in native order are required for GL to read the data; position(0) makes
        // the upload start at the first element.
        mVertices = ByteBuffer.allocateDirect(mVertexSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertices.put(vertices).position(0);

        mVertexIndices = ByteBuffer.allocateDirect(mIndexSize).order(ByteOrder.nativeOrder()).asIntBuffer();
        mVertexIndices.put(indices).position(0);

        if (EglCoreProxy.haveEGLContext()) {
            this.onInitGLResource();
        }
        return 0;
    }

    /**
     * Called from any other thread this silently does nothing and the buffers stay allocated.
     * Afterwards init may run again.
     */
    public void release() {
        // need call release in GL thread only when use GL resource.
        if (mWorkThread != Thread.currentThread())
            return;

        this.onReleaseGLResource();

        mWorkThread = null;
    }

    public Thread getWorkThread() {
        return mWorkThread;
    }

    /**
     * gl resource can be called in valid EGL context and work thread only.
     * @return gl buffers. 0 for vertex buffer, 1 for index buffer.
     */
    public int[] getBuffers() {
        if (mWorkThread != Thread.currentThread())
            return null;
        return mBuffers;
    }

    /**
     * Returns the index count, for example 6 for a quad drawn as two triangles.
     */
    public int getVertexCount() {
        return mIndexSize/BaseGLUtils.INI_SIZE_BYTES;
    }

    /**
     * initializing need be in EGL context and gl thread. do not allow cross thread.
     */
    protected void onInitGLResource() {
        // A null thread means init was never called.
        if (mWorkThread == null || mBuffers != null)
            return; // only initialize once.

        // bind data into VBO.
        mBuffers = BaseGLUtils.genBuffers(2);
        // Load vertex buffer
        BaseGLUtils.bufferData(mBuffers[0], mVertexSize, mVertices);
        // Load index buffer
        BaseGLUtils.bufferElementData(mBuffers[1], mIndexSize, mVertexIndices);
    }

    /**
     * release need be in EGL context and gl thread. do not allow cross thread.
     */
    protected void onReleaseGLResource() {
        if (mWorkThread == null || mBuffers == null)
            return; // not call initialize.

        BaseGLUtils.deleteBuffers(mBuffers);
        mBuffers = null;
    }
}
