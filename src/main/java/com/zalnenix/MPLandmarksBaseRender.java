/*
 * Base GL renderer that pulls a landmark array and model matrix from a LandmarksInterface each
 * frame and draws them as points with one small shader program. onConfigGLResource sizes the
 * coordinate array and a direct vertex buffer from the interface's landmark count, and
 * onInitGLResource links the program. onDrawTargetSurface fetches, lets normalizeLandmarks convert
 * or reject the frame, uploads and draws. Subclasses override normalizeLandmarks and drawExtra,
 * which runs while the program and position attribute are still bound. The perspective flag picks
 * the vertex shader and whether the projection from setSourceSize2 is multiplied in.
 */
package com.zalnenix;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.BaseRender;
import com.bribenor.SourceBaseSurface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MPLandmarksBaseRender extends BaseRender {
    private static final String LOG_TAG = "MediaPipe.MPLandmarksBaseRender";
    /**
     * Ignores z for placement; lower z draws larger and brighter: z 0 gives size 10 and green
     * 1/1.5 ≈ 0.67, and z -0.5 gives size 15 and green 1.0.
     */
    private static final String VERTEX_SHADER_3D = "" +
            "attribute vec3 position;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "varying float z;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * vec4(position.x, position.y, 0.0, 1.0);\n" +
            "    gl_PointSize = (1.0 - position.z) * 10.0;\n" +
            "    z = (1.0 - position.z) / 1.5;\n" +
            "}";
    /**
     * Uses the whole position, with GL supplying w = 1 for the 3-component attribute, fixed 5 px
     * points and full green.
     */
    private static final String VERTEX_SHADER_2D = "" +
            "attribute vec4 position;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "varying float z;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    gl_PointSize = 5.0;\n" +
            "    z = 1.0;\n" +
            "}";
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying float z;\n" +
            "void main() {\n" +
            "    gl_FragColor = vec4(0.0, z, 0.0, 1.0);\n" +
            "}";

    /**
     * Fixed attribute slot, bound by name before linking so the draw code need not query it.
     */
    private final int positionLocation = 5;

    private final String vertexShaderSource;
    private int mvpLocation;
    private int programId;

    protected float[] landmarkCoords;
    private int landmarkCount;
    protected FloatBuffer vertexBuffer;

    private final boolean usePerspective;
    protected final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];

    protected int sourceWidth;
    protected int sourceHeight;

    private final MPUtils.LandmarksInterface landmarksInterface;

    public MPLandmarksBaseRender(MPUtils.LandmarksInterface landmarksInterface, boolean usePerspective) {
        this.landmarksInterface = landmarksInterface;
        this.usePerspective = usePerspective;
        if (this.usePerspective) {
            vertexShaderSource = VERTEX_SHADER_2D;
        } else {
            vertexShaderSource = VERTEX_SHADER_3D;
        }
    }
    public int setSourceSize2(int width, int height) {
        // Must run on the render work thread with both sizes positive; otherwise it returns -1 and
        // nothing changes.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(LOG_TAG, "setSourceSize() error!" +
                    " (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (width <= 0 || height <= 0) {
            LogDebug.e(LOG_TAG, "setSourceSize() error!" +
                    " (width <= 0 || height <= 0)");
            return -1;
        }
        if (usePerspective) {
            // 63 degree vertical field of view, aspect width/height, near plane 1, far plane
            // 10000.
            Matrix.perspectiveM(projectionMatrix, 0, 63.0f, (float) width / (float) height, 1, 10000);
        }
        sourceWidth = width;
        sourceHeight = height;
        return 0;
    }
    @Override
    protected int onConfigGLResource(SourceBaseSurface[] screenSurfaces) {
        if (landmarksInterface == null) {
            return -1;
        }
        // Buffers are sized once here: three floats per landmark, four bytes each, in native order
        // for GL.
        landmarkCount = landmarksInterface.getLandmarksSize();
        if (landmarkCount <= 0) {
            return -1;
        }
        vertexBuffer = ByteBuffer.allocateDirect(landmarkCount * 3 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        landmarkCoords = new float[landmarkCount * 3];
        return 0;
    }
    @Override
    protected void onInitGLResource() {
        programId = GLES20.glCreateProgram();
        BaseGLUtils.checkGLError("glCreateProgram()");
        if (programId == 0) {
            // On any failure the program is deleted and programId left at 0, so isGLResourceInited
            // reports false.
            onReleaseGLResource();
            return;
        }
        GLES20.glBindAttribLocation(programId, positionLocation, "position");
        BaseGLUtils.checkGLError("glBindAttribLocation()");
        if (BaseGLUtils.linkProgram(programId, vertexShaderSource, FRAGMENT_SHADER) < 0) {
            onReleaseGLResource();
            return;
        }
        mvpLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, vertexMatrix location)");
    }
    @Override
    protected void onReleaseGLResource() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
        // Clears any pending GL error flag so it is not reported against later calls.
        GLES20.glGetError();
    }
    @Override
    protected boolean isGLResourceInited() {
        return programId != 0;
    }
    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface surfaceObj) {
    }
    @Override
    protected void preDrawTargetSurface() {
    }
    @Override
    protected void onDrawTargetSurface() {
        long sourceNativeObj = -1;
        // The return value goes to normalizeLandmarks; 0 means no landmarks this frame.
        int grabRet = landmarksInterface.getLandmarks(sourceNativeObj, landmarkCoords, modelMatrix, 1);
        if (normalizeLandmarks(grabRet) < 0) {
            return;
        }
        ((Buffer) vertexBuffer.put(landmarkCoords)).position(0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        BaseGLUtils.checkGLError("glEnableVertexAttribArray()");
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        BaseGLUtils.checkGLError("glVertexAttribPointer()");

        GLES20.glUseProgram(programId);
        BaseGLUtils.checkGLError("glUseProgram()");
        if (usePerspective) {
            // Perspective: projection × detector model matrix; otherwise the model matrix alone.
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        } else {
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, modelMatrix, 0);
        }
        BaseGLUtils.checkGLError("glUniformMatrix4fv(vertexMatrix location)");
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, landmarkCount);
        BaseGLUtils.checkGLError("glDrawArrays()");
        drawExtra();

        // Unbinds the program after subclass drawing.
        GLES20.glUseProgram(0);
        BaseGLUtils.checkGLError("glUseProgram(0)");
    }
    /**
     * Returns -1 to skip the frame, 0 to draw. Without perspective it maps 0..1 coordinates to
     * -1..1, flips y upward unless isVerticalFlip, and doubles z: (0.25, 0.25, 0.1) becomes (-0.5,
     * 0.5, 0.2) without vertical flip.
     */
    protected int normalizeLandmarks(int ret) {
        if (ret == 0) {
            return -1;
        }
        if (!usePerspective) {
            for (int i = 0; i < landmarkCount; i++) {
                int off = i * 3;
                landmarkCoords[off] = landmarkCoords[off] * 2.0f - 1.0f;
                if(isVerticalFlip()) {
                    landmarkCoords[off + 1] = landmarkCoords[off + 1] * 2.0f - 1.0f;
                }else{
                    landmarkCoords[off + 1] = 1.0f - landmarkCoords[off + 1] * 2.0f;
                }
                landmarkCoords[off + 2] = landmarkCoords[off + 2] * 2.0f;
            }
        }
        return 0;
    }
    /**
     * Hook for extra geometry, drawn with the same program, matrix and vertexBuffer bound.
     */
    protected void drawExtra() {
    }
}
