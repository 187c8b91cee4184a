/*
 * Wraps one OpenGL ES shader program that draws a textured quad, and gives helpers for setting its
 * uniforms. A constructor or setShaderString stores the shader sources; init compiles and links
 * them through BaseGLUtils and records the program's active attributes and uniforms, and onInit
 * then resolves the standard locations from those lists. Uniform setters never call GL themselves:
 * they queue Runnables, and onDraw runs them right after binding the program, before it sets the
 * vertex data, binds the input texture, draws and unbinds. release deletes the program, so init
 * can build it again.
 */
package com.bribenor.BaseFilter;

import android.graphics.PointF;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseGLUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

public class BaseFilter {
    private static final String TAG = "BaseFilter.BaseFilter";

    /**
     * Both matrices must be set by the caller, because GL starts every uniform at zero when a
     * program links, so an unset vertexMatrix would collapse every position to the origin.
     */
    public static final String MATRIX_VERTEX_SHADER = ""
        + "uniform mat4 vertexMatrix;\n"
        + "uniform mat4 textureMatrix;\n"
        + "attribute vec4 position;\n"
        + "attribute vec4 inputTextureCoordinate;\n"
        + "varying vec2 textureCoordinate;\n"
        + "void main() {\n"
        + "    gl_Position = vertexMatrix * position;\n"
        + "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n"
        + "}";

    /**
     * Passes positions and texture coordinates through unchanged, with no matrix uniforms.
     */
    public static final String NO_FILTER_VERTEX_SHADER = ""
        + "attribute vec4 position;\n"
        + "attribute vec4 inputTextureCoordinate;\n"
        + "varying vec2 textureCoordinate;\n"
        + "void main() {\n"
        + "    gl_Position = position;\n"
        + "    textureCoordinate = inputTextureCoordinate.xy;\n"
        + "}";

    public static final String NO_FILTER_FRAGMENT_SHADER_2D = ""
        + "varying highp vec2 textureCoordinate;\n"
        + "uniform sampler2D inputImageTexture;\n"
        + "void main() {\n"
        + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
        + "}";

    /**
     * Sampling an external OES texture needs the extension line and a samplerExternalOES uniform
     * instead of sampler2D.
     */
    public static final String NO_FILTER_FRAGMENT_SHADER_OES = ""
        + "#extension GL_OES_EGL_image_external : require\n"
        + "varying highp vec2 textureCoordinate;\n"
        + "uniform samplerExternalOES inputImageTexture;\n"
        + "void main() {\n"
        + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
        + "}";

    /**
     * BaseFilter only stores this listener and requires it to be non-null in init; none of these
     * callbacks is invoked from this class.
     */
    public interface BaseFilterListener {
        void onSetAttribTextureCoordinate(MutilInputBaseFilter baseFilter, int textureUnit);
        void onSetUniformTexture(MutilInputBaseFilter baseFilter, int textureUnit);
        int onGetSourceWidth(int textureUnit);
        int onGetSourceHeight(int textureUnit);
    }

    /**
     * Zero means no linked program. init uses it to refuse a second build, and the location
     * lookups return -1 while it is zero.
     */
    private int mProgram;
    private String mVertexShader;
    private String mFragmentShader;

    /**
     * Set only at the end of onInit and cleared by release; onDraw draws nothing while it is
     * false.
     */
    private boolean mIsInitialized;

    protected BaseFilterListener mListener;

    private int mPositionLocation;
    private int mTextureCoordinateLocation;
    private int mImageTextureLocation;
    private BaseGLUtils.TextureType mImageTextureType;

    private int mOutputWidth;
    private int mOutputHeight;

    /**
     * Filled by parseAttribAndUniform during init and emptied by release; every name and location
     * lookup scans them.
     */
    private final ArrayList<BaseGLUtils.Attrib> mAttribList = new ArrayList<>();
    private final ArrayList<BaseGLUtils.Uniform> mUniformList = new ArrayList<>();

    private boolean mTransparent = false;
    private BaseGLUtils.BlendSrcType mBlendSrcType = BaseGLUtils.BlendSrcType.BLEND_SRC_ONE;


    /**
     * Shared between the threads that call the setters and the drawing thread, so every access
     * synchronizes on the list itself.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();

    /**
     * Leaves both shader sources null, so setShaderString must run before init.
     */
    public BaseFilter() {}

    /**
     * Any type other than external OES, including null, selects the sampler2D fragment shader.
     */
    public BaseFilter(BaseGLUtils.TextureType textureType) {
        if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
            setShaderString(MATRIX_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER_OES);
        } else {
            setShaderString(MATRIX_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER_2D);
        }
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        setShaderString(vertexShader, fragmentShader);
    }

    /**
     * Returns 1 if a program already exists (the listener is not replaced), -1 if the listener is
     * null or the program fails to build, and 0 on success.
     */
    public int init(BaseFilter.BaseFilterListener listener) {
        if (mProgram != 0) {
            LogDebug.w(TAG, "init() warning! (mProgram != 0)");
            return 1;
        }

        if (listener == null) {
            LogDebug.e(TAG, "init() error! (listener == null)");
            return -1;
        }

        mProgram = BaseGLUtils.createProgram(mVertexShader, mFragmentShader);
        if (mProgram == 0) {
            LogDebug.e(TAG, "init() error! (mProgram == 0)");
            return -1;
        }

        // Must come before onInit, whose location lookups read these lists.
        BaseGLUtils.parseAttribAndUniform(mProgram, mAttribList, mUniformList);
        mListener = listener;
        onInit();
        return 0;
    }

    public void onInit() {
        mPositionLocation = getLocationOfAttrib("position");
        mTextureCoordinateLocation = getLocationOfAttrib("inputTextureCoordinate");
        mImageTextureLocation = getLocationOfUniform("inputImageTexture");
        // The texture type comes from the uniform's declared GL type, so binding follows the
        // shader rather than the constructor argument; it is null when the shader has no
        // inputImageTexture.
        mImageTextureType = getImageTextureType(mImageTextureLocation);
        mIsInitialized = true;
    }

    /**
     * Dropping queued tasks and zeroing mProgram means a later init starts from scratch; a second
     * call is harmless because the program is deleted only while mProgram is non-zero.
     */
    public void release() {
        mIsInitialized = false;
        mListener = null;
        synchronized (mRunOnDraw) {
            mRunOnDraw.clear();
        }
        mAttribList.clear();
        mUniformList.clear();
        if (mProgram != 0) {
            BaseGLUtils.deleteProgram(mProgram);
            mProgram = 0;
        }
    }

    /**
     * Only stored here; each draw passes it to drawArrays.
     */
    public void setTransparent(boolean isTransparent, BaseGLUtils.BlendSrcType blendSrcType) {
        mTransparent = isTransparent;
        mBlendSrcType = blendSrcType;
    }

    /**
     * Only stored; the base draw never reads these, and they are exposed through the getters.
     */
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
    }

    public void onDraw(int textureId, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        // Pending setter tasks are discarded here rather than kept, so values queued before init
        // are lost if a draw happens first.
        if (!mIsInitialized || vertexBuffer == null) {
            synchronized (mRunOnDraw) {
                mRunOnDraw.clear();
            }
            return;
        }

        BaseGLUtils.useProgram(mProgram);

        // Tasks run after useProgram because glUniform calls apply to the program currently in
        // use.
        runPendingOnDrawTasks();

        if (mPositionLocation != -1) {
            // Positions are read as two floats per vertex.
            BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, vertexBuffer);
        }

        // A null textureBuffer leaves the texture coordinate attribute unset for this draw.
        if (mTextureCoordinateLocation != -1 && textureBuffer != null) {
            BaseGLUtils.vertexAttribPointer(mTextureCoordinateLocation, 2, textureBuffer);
        }

        if (mImageTextureLocation != -1 && textureId != 0) {
            // The input texture always goes on texture unit 0; a textureId of 0 skips the binding.
            BaseGLUtils.uniformTexture(mImageTextureLocation, 0, mImageTextureType, textureId);
        }

        // Hook for subclasses to add state after the standard bindings and just before drawing.
        onDrawArraysPre();
        BaseGLUtils.drawArrays(mTransparent, mBlendSrcType, 4);

        // Disables every active attribute found at init, not just the two set above, so arrays
        // enabled here or in the hook do not leak into the next program's draw.
        for (BaseGLUtils.Attrib attrib: mAttribList) {
            if (attrib.indx != -1) {
                BaseGLUtils.disableVertexAttribArray(attrib.indx);
            }
        }

        BaseGLUtils.useProgram(0);
    }

    /**
     * Tasks run while the lock is held; a task that calls runOnDraw re-enters the same monitor,
     * and its new task runs in this same loop.
     */
    public void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    /**
     * Looked up by name on each call; the result is -1 when the shader lacks the uniform or no
     * program exists.
     */
    public int getVertexMatrixLocation() {
        return getLocationOfUniform("vertexMatrix");
    }

    public int getTextureMatrixLocation() {
        return getLocationOfUniform("textureMatrix");
    }

    /**
     * Setters capture the location at call time and apply the value at the next draw; a location
     * of -1 makes the task do nothing.
     */
    public void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (location != -1) {
                    BaseGLUtils.uniform1i(location, intValue);
                }
            }
        });
    }

    public void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (location != -1) {
                    BaseGLUtils.uniform1f(location, floatValue);
                }
            }
        });
    }

    /**
     * An array of any length other than 2 is silently skipped. The array reference is captured,
     * not copied, so changes made to it before the draw are what gets uploaded.
     */
    public void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (location != -1 && arrayValue != null && arrayValue.length == 2) {
                    BaseGLUtils.uniform2fv(location, arrayValue);
                }
            }
        });
    }

    public void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (location != -1 && arrayValue != null && arrayValue.length == 3) {
                    BaseGLUtils.uniform3fv(location, arrayValue);
                }
            }
        });
    }

    public void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (location != -1 && arrayValue != null && arrayValue.length == 4) {
                    BaseGLUtils.uniform4fv(location, arrayValue);
                }
            }
        });
    }

    /**
     * The point's coordinates are read when the task runs at draw time, not when this is called.
     */
    public void setPoint(final int location, final PointF point) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (location != -1 && point != null) {
                    float[] vec2 = new float[2];
                    vec2[0] = point.x;
                    vec2[1] = point.y;
                    BaseGLUtils.uniform2fv(location, vec2);
                }
            }
        });
    }

    public void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (location != -1 && matrix != null && matrix.length == 9) {
                    BaseGLUtils.uniformMatrix3fv(location, matrix);
                }
            }
        });
    }

    public void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (location != -1 && matrix != null && matrix.length == 16) {
                    BaseGLUtils.uniformMatrix4fv(location, matrix);
                }
            }
        });
    }

    /**
     * Tasks run first-in, first-out at the start of the next draw.
     */
    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    /**
     * Returns the first attribute with this name, or -1 when no program exists or the name is not
     * among the program's active attributes.
     */
    public int getLocationOfAttrib(String name) {
        if (mProgram != 0) {
            for (BaseGLUtils.Attrib attrib: mAttribList) {
                if (attrib.name.equals(name)) {
                    return attrib.indx;
                }
            }
        }

        return -1;
    }

    public int getLocationOfUniform(String name) {
        if (mProgram != 0) {
            for (BaseGLUtils.Uniform uniform: mUniformList) {
                if (uniform.name.equals(name)) {
                    return uniform.location;
                }
            }
        }

        return -1;
    }

    /**
     * The fragment shader for a texture type: a shader written for sampler2D input, or its
     * external-OES form (the extension line and samplerExternalOES input).
     */
    protected static String fragmentShaderFor(BaseGLUtils.TextureType textureType, String shader2D) {
        if (textureType != BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
            return shader2D;
        }
        // Only the exact text "uniform sampler2D inputImageTexture;" is replaced; any other
        // spacing leaves a sampler2D declaration behind the extension line.
        return "#extension GL_OES_EGL_image_external : require\n"
                + shader2D.replace("uniform sampler2D inputImageTexture;", "uniform samplerExternalOES inputImageTexture;");
    }

    /**
     * Not validated here; init compiles whatever is stored, so this must be called before init.
     */
    protected void setShaderString(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * Matches the uniform by location; for a location of -1 no uniform matches and the result is
     * null.
     */
    protected BaseGLUtils.TextureType getImageTextureType(int location) {
        for (BaseGLUtils.Uniform uniform: mUniformList) {
            if (uniform.location == location) {
                return BaseGLUtils.getTextureType(uniform.type);
            }
        }

        return null;
    }

    /**
     * Empty by default, so the base draw adds nothing at this point.
     */
    protected void onDrawArraysPre() {}
}
