/*
 * Draws a background of solid-colored vertices with a fixed program that passes each vertex's
 * color to the fragment. Vertex data is interleaved as x, y then r, g, b, a and copied into a
 * native-order direct buffer at construction. It can be overwritten later with the same point
 * count. The program is created lazily in onInitGLResource and deleted in onReleaseGLResource, and
 * onDrawTargetSurface binds both attributes from the one buffer.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 用以渲染由纯色成面组成的背景,输入为若干个点,每个点由2个坐标和4个颜色分量表示
 */
public class BackgroundBaseRender extends BaseRender
{

    private static final String TAG = "BaseRender.BackgroundBaseRender";

    private static final String VERTEX_SHADER =
            "attribute vec4 a_Position;\n" + 
            "attribute vec4 a_Color;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" + 
            "    gl_Position = a_Position;\n" +
            "    v_Color = a_Color;\n" + 
            "}";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" + 
            "    gl_FragColor = v_Color;\n" +
            "}";

    /** OpenGL程序ID,默认为0 */
    private int mProgram;
    /** a_Position变量的location.(mProgram创建时生成) */
    private int mPositionLocation;
    /** a_Color变量的location.(mProgram创建时生成) */
    private int mColorLocation;
    /** 由系统管理的输入数据区 */
    private FloatBuffer mPointsAndColors;
    /** 点的个数 */
    private int mSize;

    /** 点少于3个时不创建数据区 */
    public BackgroundBaseRender(float[] pointsAndColors)
    {

        // Example: 18 floats give mSize 3 and a 72-byte buffer; 12 floats give mSize 2 but no
        // buffer, so onConfigGLResource later returns -1.
        if (pointsAndColors != null && pointsAndColors.length % 6 == 0)
        {

            mSize = pointsAndColors.length / 6;
            if (mSize >= 3)
            {
                // Four bytes per float; put leaves the position at the end, which is why later
                // writes and draws reset it.
                mPointsAndColors = ByteBuffer.allocateDirect(pointsAndColors.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                mPointsAndColors.put(pointsAndColors);
            }

        }

    }

    /**
     * 更新点的坐标和颜色,点的个数必须与构造时相同.<br>
     * 每个点由2个坐标和4个颜色分量表示.
     * 
     * @param pointsAndColors 点的坐标和颜色
     * @return 0 : 成功, -1 : 失败
     */
    public int setPointsAndColors(float[] pointsAndColors)
    {

        // Writes to the shared buffer are only accepted on the work thread.
        if (getWorkThread() != Thread.currentThread())
        {
            LogDebug.e(TAG,
                    "setPointsAndColors() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // The count must equal the one fixed at construction, since the buffer's capacity is fixed
        // and mSize is the draw count.
        if (mPointsAndColors == null || pointsAndColors == null || pointsAndColors.length % 6 != 0
                || pointsAndColors.length / 6 != mSize)
        {
            LogDebug
                    .e(
                            TAG,
                            "setPointsAndColors() error! "
                                    + "(pointsAndColors == null || pointsAndColors.length % 6 != 0 || pointsAndColors.length / 6 / 6 != mSize)");
            return -1;
        }

        // Rewinding makes the new data overwrite the old in place from the first float.
        mPointsAndColors.position(0);
        mPointsAndColors.put(pointsAndColors);

        return 0;
    }

    /** 只是检查,所以不用管参数s */
    @Override
    protected int onConfigGLResource(SourceBaseSurface[] s)
    {
        if (mPointsAndColors != null)
            return 0;
        else
            return -1;
    }

    /**
     * 如果mProgram已经创建了,就什么也不做;否则创建mProgram并获取相关参数
     */
    @Override
    protected void onInitGLResource()
    {
        // Repeated init calls keep the existing program rather than building another.
        if (mProgram == 0)
        {
            mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Position");
            mColorLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Color");
        }
    }

    /**
     * 释放mProgram
     */
    @Override
    protected void onReleaseGLResource()
    {
        if (mProgram != 0)
        {
            BaseGLUtils.deleteProgram(mProgram);
            // Zeroing makes isGLResourceInited report false, so a later init builds a new program.
            mProgram = 0;
        }
    }

    @Override
    protected boolean isGLResourceInited()
    {
        return mProgram != 0;
    }

    /** 此类不用此方法 */
    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface s)
    {
        return;
    }

    /**
     * 设置a_Position和a_Color变量,
     * 然后调用BaseGLUtils.drawArrays.
     */
    @Override
    protected void onDrawTargetSurface()
    {

        BaseGLUtils.useProgram(mProgram);

        mPointsAndColors.position(0);
        // The stride of 24 bytes is one full point of 6 floats; position 0 points the position
        // attribute at x and y.
        BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, 4 * (2 + 4), mPointsAndColors);
        // Position 2 skips x and y, so the color attribute starts at the first r and reads 4
        // floats per point.
        mPointsAndColors.position(2);
        BaseGLUtils.vertexAttribPointer(mColorLocation, 4, 4 * (2 + 4), mPointsAndColors);

        BaseGLUtils.drawArrays(false, null, mSize);

    }

    /** 此类不用此方法 */
    @Override
    protected void preDrawTargetSurface()
    {
        return;
    }

}
