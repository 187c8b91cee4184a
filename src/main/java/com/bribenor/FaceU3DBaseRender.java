/*
 * Draws a 3D vertex-colored model over the single tracked face. On each frame, onDrawTargetSurface
 * asks the listener to fill preallocated face records and returns early if nothing is detected. It
 * converts landmark positions from detection-image pixels into world units on the z=0 plane of a
 * 60° perspective view seen from z=50. From them it builds a scale, rotate, translate model matrix
 * and multiplies in the view and projection. setViewport must run before drawing, because it fills
 * the projection matrix with the viewport's aspect ratio. The model's interleaved vertex buffers
 * come from mBaseModels[0].
 */
package com.bribenor;

import android.graphics.PointF;
import android.opengl.Matrix;

/**
 * 使用三维模型数据画的特效
 */

public class FaceU3DBaseRender extends BaseRender {
    /**
     * Public texture-pass shaders: a matrix-transformed vertex shader, plus fragment shaders that
     * sample a 2D texture or an external OES texture unchanged.
     */
    public static final String MATRIX_VERTEX_SHADER =
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER_2D =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Vertex shader for the model itself: one combined matrix per draw, with a per-vertex color
     * passed straight through to the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 u_VertexMatrix;\n" +
            "attribute vec4 a_Position;\n" +
            "attribute vec4 a_Color;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" +
            "    gl_Position = u_VertexMatrix * a_Position;\n" +
            "    v_Color = a_Color;\n" +
            "}";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" +
            "    gl_FragColor = v_Color;\n" +
            "}";
    private static final float PERSPECTIVE_FOV_Y = 60.0f; // 透视投影: y方向的可视视角
    private static final float LOOK_AT_EYE_Z = 50.0f; // 观察者视点
    private static final int MAX_FACE_NUMBER = 1; // 最多支持1张人脸

    private int mProgram;
    private int mVertexMatrixLocation;
    private int mPositionLocation;
    private int mColorLocation;
    
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    /**
     * Preallocated once so the listener can fill the same objects every frame.
     */
    private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];
    private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;

    public FaceU3DBaseRender(FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        for (int i = 0; i < mFaceUFaceInfos.length; i++) {
            FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();
            // Every landmark slot gets a PointF up front, so the listener writes into existing
            // points and onDrawTargetSurface never reads a null.
            for (int j = 0; j < faceUFaceInfo.mFacePoints.length; j++) {
                faceUFaceInfo.mFacePoints[j] = new PointF();
            }
            mFaceUFaceInfos[i] = faceUFaceInfo;
        }
        mListener = listener;
    }

    @Override
    protected void onInitGLResource() {
        // Building the program only when it is 0 keeps repeated init calls from leaking programs.
        // onReleaseGLResource resets it to 0 so a later init rebuilds it.
        if (mProgram == 0) {
            mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mVertexMatrixLocation = BaseGLUtils.getUniformLocation(mProgram, "u_VertexMatrix");
            mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Position");
            mColorLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Color");
        }
    }

    @Override
    protected void onReleaseGLResource() {
        if (mProgram != 0) {
            BaseGLUtils.deleteProgram(mProgram);
            mProgram = 0;
        }
    }

    @Override
    protected boolean isGLResourceInited() {
        return mProgram != 0;
    }

    @Override
    protected void preDrawTargetSurface() {

    }

    @Override
    protected void onDrawTargetSurface() {
        // Nothing is drawn if there is no listener, the listener returns a negative value, or face
        // 0 is not detected.
        if (mListener != null && mListener.onGetFaceInfo(mFaceUFaceInfos) >= 0) {
            if (!mFaceUFaceInfos[0].mDetected) {
                return;
            }
        } else {
            return;
        }

        // 以预览画面高度为依据，计算透视投影的可视宽度
        // tan: θ=60度, 即π/3弧度
        double perspective_area_max_half_height = Math.tan(Math.PI / 3 / 2) * LOOK_AT_EYE_Z;
        double perspective_area_height = perspective_area_max_half_height * 2;
        // Width follows the viewport aspect ratio. For a 720x1280 viewport it is about
        // 57.74·720/1280 ≈ 32.48 units.
        double perspective_area_width = mViewportWidth * perspective_area_height / mViewportHeight;
        
        // 计算人脸缩放大小
        double diffX = mFaceUFaceInfos[0].mFacePoints[0].x
                - mFaceUFaceInfos[0].mFacePoints[18].x;
        double diffY = mFaceUFaceInfos[0].mFacePoints[0].y
                - mFaceUFaceInfos[0].mFacePoints[18].y;
        // The pixel distance between landmarks 0 and 18 is scaled to world units, treating the
        // detection width as the full visible width. For example, 200 px on a 480 px-wide
        // detection gives 200·32.48/480 ≈ 13.5 units.
        double distTwoPoints = (float) Math.sqrt(diffX * diffX + diffY * diffY);
        double face_real_distance_width = distTwoPoints
                * perspective_area_width
                / (double) mFaceUFaceInfos[0].mFaceDetWidth;
        
        // 计算人脸位置

        // 屏幕中心位置(0, 0)
        double positionPXY[] = new double[2];
        // Each coordinate holds twice the midpoint of landmarks 63 and 74, so dividing by the
        // detection size and subtracting 1 yields a value from -1 to 1. A midpoint of 240 on a
        // 480-wide image gives 480/480 − 1 = 0, the center.
        positionPXY[0] =
                (double) (mFaceUFaceInfos[0].mFacePoints[63].x
                        + mFaceUFaceInfos[0].mFacePoints[74].x);
        positionPXY[1] =
                (double) (mFaceUFaceInfos[0].mFacePoints[63].y
                        + mFaceUFaceInfos[0].mFacePoints[74].y);
        positionPXY[0] = positionPXY[0] / (double) mFaceUFaceInfos[0].mFaceDetWidth - 1.0;
        // Y is negated here because image rows grow downward while world Y grows upward.
        positionPXY[1] = 1.0 - positionPXY[1] / (double) mFaceUFaceInfos[0].mFaceDetHeight;
        positionPXY[0] = perspective_area_width * positionPXY[0] / 2.0;
        positionPXY[1] = perspective_area_height * positionPXY[1] / 2.0;

        // 计算是距离观察视点的距离,求出对面部放大、缩小
        double distance = Math.sqrt(positionPXY[0] * positionPXY[0]
                        + positionPXY[1] * positionPXY[1]
                        + LOOK_AT_EYE_Z * LOOK_AT_EYE_Z);
        // A face at the center is 50 units from the eye, so its scale equals its world width.
        // Faces off center are farther away and are scaled down by 50/distance.
        float modelScale = (float)(face_real_distance_width * LOOK_AT_EYE_Z / distance);
        float modelScaleY = modelScale / 4.0f;
        float[] model = new float[16];
        float[] modelTemp = new float[16];
        float[] modelTemp1;

        // 开始转换矩阵
        Matrix.setIdentityM(model, 0);
        Matrix.scaleM(model, 0, modelScale, modelScaleY, modelScale);

        Matrix.setIdentityM(modelTemp, 0);
        // 图像坐标系与正常坐标系的Y轴方向相反, 做X轴对称翻转
        float rotateX = BaseGLUtils.normalizeAngle((float) Math.toDegrees(-mFaceUFaceInfos[0].mAngleX));
        // rotateM post-multiplies, so the rotation part equals Rx·Ry·Rz and is applied to the
        // vertex as Z first, then Y, then X.
        Matrix.rotateM(modelTemp, 0, rotateX, 1.0f, 0.0f, 0.0f);
        float rotateY = BaseGLUtils.normalizeAngle((float) Math.toDegrees(mFaceUFaceInfos[0].mAngleY));
        Matrix.rotateM(modelTemp, 0, rotateY, 0.0f, 1.0f, 0.0f);
        float rotateZ = BaseGLUtils.normalizeAngle((float) Math.toDegrees(mFaceUFaceInfos[0].mAngleZ));
        Matrix.rotateM(modelTemp, 0, rotateZ, 0.0f, 0.0f, 1.0f);
        // The clone is needed because Matrix.multiplyMM gives undefined results when the output
        // array is also an input. After this step model = R·S; the next steps give T·R·S, then
        // V·T·R·S, then P·V·T·R·S.
        modelTemp1 = model.clone();
        Matrix.multiplyMM(model, 0, modelTemp, 0, modelTemp1, 0);

        Matrix.setIdentityM(modelTemp, 0);
        Matrix.translateM(modelTemp, 0, (float) positionPXY[0], (float) positionPXY[1], 0);
        modelTemp1 = model.clone();
        Matrix.multiplyMM(model, 0, modelTemp, 0, modelTemp1, 0);

        Matrix.setLookAtM(mViewMatrix,0,
                0.0f, 0.0f, LOOK_AT_EYE_Z, // 摄像视点位置坐标
                0.0f, 0.0f,       0.0f, // 模型中心
                0.0f, 1.0f,        0.f); // up向量方向
        modelTemp1 = model.clone();
        Matrix.multiplyMM(model, 0, mViewMatrix, 0, modelTemp1, 0);
        modelTemp1 = model.clone();
        Matrix.multiplyMM(model, 0, mProjectionMatrix, 0, modelTemp1, 0);

        // Depth testing is on only for this draw and is turned off again afterwards, so other
        // passes are unaffected.
        BaseGLUtils.enable(BaseGLUtils.ModeCap.MODE_DEPTH_TEST);
        BaseGLUtils.useProgram(mProgram);
        BaseGLUtils.uniformMatrix4fv(mVertexMatrixLocation, model);

        int[] buffers = mBaseModels[0].getBuffers();
        // Each vertex is 7 floats, 28 bytes: 3 position floats at offset 0, then 4 color floats at
        // offset 12, read by the next call.
        BaseGLUtils.vertexAttribPointer(
                buffers[0],
                mPositionLocation,
                3,
                4 * (3 + 4),
                0);
        BaseGLUtils.vertexAttribPointer(
                0,
                mColorLocation,
                4,
                4 * (3 + 4),
                4 * 3);
        // The second buffer is passed as the element buffer. Blending depends on the inherited
        // mTransparent flag.
        BaseGLUtils.drawElementsTriangles(
                buffers[1],
                mTransparent,
                BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA,
                mBaseModels[0].getVertexCount());
        BaseGLUtils.disable(BaseGLUtils.ModeCap.MODE_DEPTH_TEST);
    }

    @Override
    public int setViewport(DisplayMode displayMode, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (super.setViewport(displayMode, viewportX, viewportY, viewportWidth, viewportHeight) < 0) {
            return -1;
        }
        // viewportHeight must be non-zero. The near plane 1 and far plane 100 bracket the model at
        // z=0, which is 50 units from the eye.
        float ratio = (float) viewportWidth / viewportHeight;
        Matrix.perspectiveM(mProjectionMatrix, 0, PERSPECTIVE_FOV_Y, ratio, 1.0f, 100.0f);
        return 0;
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sourceSurfaces) {
        return 0;
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceSurface) {

    }
}
