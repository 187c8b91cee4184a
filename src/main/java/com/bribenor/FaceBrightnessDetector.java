/*
 * Measures the average brightness of a face region on the GPU and reports it through a listener.
 * GetFaceBrightnessBaseRender asks its listener for face landmarks every few calls. When a face is
 * found, it draws a square crop around points 2 and 16 through RGBToYUVBaseFilter, whose shaders
 * convert RGB to YUV, HSL or HSV and put the brightness component in the third (blue) channel. The
 * detector surface binds its own framebuffer before drawing, then reads the pixels back, averages
 * one 8-bit channel over a disc and calls onFaceBrightness. It then restores the framebuffer that
 * was bound before. init must succeed before drawing, since it allocates the readback buffer.
 */
package com.bribenor;

import android.graphics.PointF;

import com.bribenor.BaseFilter.BaseFilter;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class FaceBrightnessDetector extends FramebufferBaseSurface {
    private static final String TAG = "BaseRender.FaceBrightnessDetector";

    /**
     * Array-backed readback buffer holding one packed int per pixel; it stays null until init
     * succeeds.
     */
    private IntBuffer mIntBuffer;
    /**
     * Fixed at construction; newDefaultBaseRender uses it to choose between showing the
     * framebuffer as grayscale on the target and drawing nothing.
     */
    private boolean mDrawFramebufferOnTarget;
    /**
     * May be null; the brightness is still computed after each successful draw but is not
     * reported.
     */
    private FaceBrightnessListener mListener;

    /**
     * Values for the brightnessType argument of GetFaceBrightnessBaseRender; RGBToYUVBaseFilter
     * treats any other value as HSL.
     */
    public static final int BRIGHTNESS_TYPE_YUV = 0;
    public static final int BRIGHTNESS_TYPE_HSL = 1;
    public static final int BRIGHTNESS_TYPE_HSV = 2;

    public FaceBrightnessDetector(boolean drawFramebufferOnTarget, FaceBrightnessListener listener) {
        super(false);
        setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(true) {
            // Framebuffer bound before the draw, saved so afterDrawSurface can restore it; without
            // that, later drawing by the caller would keep going into this surface's framebuffer.
            int mBindingFramebuffer;
            @Override
            public int beforeDrawSurface() {
                mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
                BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
                return 0;
            }

            @Override
            public int afterDrawSurface(int result) {
                // Only a zero draw result is measured; any other result skips the readback and the
                // listener but still restores the previous framebuffer binding.
                if (result == 0) {
                    int width = getSurfaceWidth();
                    int height = getSurfaceHeight();
                    // Reads the whole surface from the framebuffer bound in beforeDrawSurface, so
                    // the two callbacks must run as a pair around the draw.
                    BaseGLUtils.readPixels(0, 0, width, height, mIntBuffer);
                    float sum = 0;
                    int count = 0;
                    int[] intPixels = mIntBuffer.array();
                    int arrayOffset = mIntBuffer.arrayOffset();
                    for (int i = 0; i < height; i++) {
                        for (int j = 0; j < width; j++) {
                            // Maps column and row to doubled offsets from (width/2, width/2), so
                            // r2 < width*width keeps the pixels inside a disc of radius width/2.
                            // With width = height = 4, x and y each take -4, -2, 0 and 2, and 9 of
                            // the 16 pixels pass. The row offset also uses width, so the disc is
                            // centred on row width/2 rather than height/2.
                            int x = 2 * j - width;
                            int y = 2 * i - width;
                            int r2 = x * x + y * y;
                            if (r2 < width * width) {
                                int intPixel = intPixels[j + i * width + arrayOffset];
                                // Takes bits 16–23 of the packed pixel, a value from 0 to 255, and
                                // scales it to 0–1; the conversion shaders in this file write
                                // their brightness component to the third (blue) channel.
                                int luminance = (intPixel & 0x00ff0000) >> 16;
                                sum += (float) luminance / 255;
                                count++;
                            }
                        }
                    }
                    // Mean over the disc, in the range 0–1; if no pixel passed, as with zero
                    // width, float 0/0 gives NaN rather than an exception.
                    float brightness = sum / count;
                    if (mListener != null) {
                        mListener.onFaceBrightness(brightness);
                    }
                }
                // Restores the binding saved in beforeDrawSurface on both the measured and the
                // skipped paths, then clears the saved value.
                BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
                mBindingFramebuffer = 0;
                return result;
            }
        });

        mDrawFramebufferOnTarget = drawFramebufferOnTarget;
        mListener = listener;
    }

    @Override
    public int init(FramebufferCore framebufferCore, int width, int height) {
        // On failure returns -1 before allocating, leaving mIntBuffer unset.
        if (super.init(framebufferCore, width, height) < 0) {
            return -1;
        }
        // IntBuffer.allocate gives a heap buffer backed by an array, which afterDrawSurface needs
        // for array() and arrayOffset(). Its width*height ints give one packed pixel per int for a
        // full-surface readback.
        mIntBuffer = IntBuffer.allocate(width * height);
        return 0;
    }

    /**
     * Applies vertexMatrix to positions and textureMatrix to texture coordinates; used by the
     * grayscale display filter and by every RGBToYUVBaseFilter variant.
     */
    private static final String VERTEX_SHADER =
                    "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}";
    /**
     * Copies the third component, where the conversion shaders store brightness, into R, G and B,
     * so the converted framebuffer shows as a grayscale image.
     */
    private static final String YUV_FRAGMENT_SHADER_2D =
                    "precision mediump float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "    vec4 xyzw = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    gl_FragColor = vec4(xyzw.z, xyzw.z, xyzw.z, 1.0);\n" +
                    "}";
    @Override
    protected BaseRender newDefaultBaseRender() {
        // With drawing on target enabled, the framebuffer texture is shown through the grayscale
        // shader; otherwise this returns a render whose hooks all do nothing, so only the
        // framebuffer readback takes place.
        if (mDrawFramebufferOnTarget) {
            return new SquareTexturesBaseRender(new BaseFilter(VERTEX_SHADER, YUV_FRAGMENT_SHADER_2D));
        }
        else {
            return new BaseRender() {
                @Override
                protected boolean isGLResourceInited() {
                    // Always reports true while every other hook is empty, so this render draws
                    // nothing to the target.
                    return true;
                }

                @Override
                protected int onConfigGLResource(SourceBaseSurface[] sourceBaseSurfaces) {
                    return 0;
                }

                @Override
                protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
                }

                @Override
                protected void onInitGLResource() {
                }

                @Override
                protected void onReleaseGLResource() {
                }

                @Override
                protected void preDrawTargetSurface() {
                }

                @Override
                protected void onDrawTargetSurface() {
                }
            };
        }
    }

    /**
     * Called after each successful draw with the mean of the sampled channel in 0–1, or NaN when
     * no pixel was sampled.
     */
    public interface FaceBrightnessListener {
        void onFaceBrightness(float brightness);
    }

    /**
     * Render that draws only when a face is detected. It crops the source texture to a square
     * around two face landmarks and runs it through RGBToYUVBaseFilter.
     */
    public static class GetFaceBrightnessBaseRender extends SquareTexturesBaseRender {
        /**
         * Only the first entry of mFaceUFaceInfos is ever read, so one slot is enough.
         */
        private static final int MAX_FACE_NUMBER = 1;

        /**
         * Counts calls since the last detection attempt, for comparison with mGapOfDetection.
         */
        private int mGaps = 0;
        private int mGapOfDetection;
        private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;
        private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];
        /**
         * Eight texture coordinates, the four corners of the crop square as (s, t) pairs, rebuilt
         * on every draw.
         */
        private float[] mTC = new float[8];

        public GetFaceBrightnessBaseRender(BaseGLUtils.TextureType textureType, int brightnessType,
                                           int gapOfDetection, FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
            super(new RGBToYUVBaseFilter(textureType, brightnessType));
            // Preallocates each face info and its landmark points, so the listener fills existing
            // objects instead of meeting null entries.
            for (int i = 0; i < mFaceUFaceInfos.length; i++) {
                FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();
                for (int j = 0; j < faceUFaceInfo.mFacePoints.length; j++) {
                    faceUFaceInfo.mFacePoints[j] = new PointF();
                }
                mFaceUFaceInfos[i] = faceUFaceInfo;
            }
            // Clamped to at least 1, so zero or negative values mean a detection attempt on every
            // call.
            mGapOfDetection = Math.max(gapOfDetection, 1);
            mListener = listener;
        }

        @Override
        protected int drawSourceSurfaces() {
            // With mGapOfDetection = 3, calls one and two return 1. The third call resets the
            // counter and asks for face info, so detection runs on every third call.
            mGaps++;
            if (mGaps < mGapOfDetection) {
                return 1;
            }
            mGaps = 0;
            boolean detected = false;
            if (mListener != null) {
                // The listener fills mFaceUFaceInfos in place; a negative return counts as no
                // face, whatever the mDetected flag holds.
                int listenerRet = mListener.onGetFaceInfo(mFaceUFaceInfos);
                if (listenerRet >= 0) {
                    detected = mFaceUFaceInfos[0].mDetected;
                }
            }

            // Only a detected face leads to drawing; the skipped and no-face paths both return 1
            // without calling the parent.
            if (detected) {
                return super.drawSourceSurfaces();
            }
            else {
                return 1;
            }
        }

        @Override
        protected void onDrawTargetSurface() {
            // Uses face points 2 and 16 as the ends of a span. r is half their distance in
            // detection pixels, and (x0, y0) is their midpoint normalized by mFaceDetWidth and
            // mFaceDetHeight, with y flipped by 1 - y.
            FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = mFaceUFaceInfos[0];
            float x1 = faceUFaceInfo.mFacePoints[2].x;
            float y1 = faceUFaceInfo.mFacePoints[2].y;
            float x2 = faceUFaceInfo.mFacePoints[16].x;
            float y2 = faceUFaceInfo.mFacePoints[16].y;
            float r = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) / 2;
            // For points (100, 200) and (300, 200) in a 400x400 detection frame: r = 100, x0 =
            // (0.25 + 0.75) / 2 = 0.5, and y0 = 1 - (0.5 + 0.5) / 2 = 0.5.
            float x0 = x1 / faceUFaceInfo.mFaceDetWidth + x2 / faceUFaceInfo.mFaceDetWidth;
            x0 /= 2;
            float y0 = y1 / faceUFaceInfo.mFaceDetHeight + y2 / faceUFaceInfo.mFaceDetHeight;
            y0 = 1 - y0 / 2;
            // Each corner lies r detection pixels from the midpoint on each axis, scaled
            // separately per axis, so the example gives s and t both spanning 0.25 to 0.75. The
            // pairs run (right, lower t), (left, lower t), (right, higher t), (left, higher t).
            mTC[0] = x0 + r / faceUFaceInfo.mFaceDetWidth;
            mTC[1] = y0 - r / faceUFaceInfo.mFaceDetHeight;
            mTC[2] = x0 - r / faceUFaceInfo.mFaceDetWidth;
            mTC[3] = y0 - r / faceUFaceInfo.mFaceDetHeight;
            mTC[4] = x0 + r / faceUFaceInfo.mFaceDetWidth;
            mTC[5] = y0 + r / faceUFaceInfo.mFaceDetHeight;
            mTC[6] = x0 - r / faceUFaceInfo.mFaceDetWidth;
            mTC[7] = y0 + r / faceUFaceInfo.mFaceDetHeight;
            // Overwrites the inherited coordinate buffer, then rewinds it to 0 so the parent draw
            // reads the new corners from the start.
            mTextureCoordinate.put(mTC);
            ((Buffer) mTextureCoordinate).position(0);

            // The parent draws with the cropped coordinates, so only the face square reaches the
            // output.
            super.onDrawTargetSurface();
        }
    }

    /**
     * Picks one of six fragment shaders by brightness type and texture type, each paired with
     * VERTEX_SHADER; the 2D and external OES variants differ only in the sampler declaration and
     * extension line.
     */
    private static class RGBToYUVBaseFilter extends BaseFilter {
        /**
         * Writes luma to z, the blue-difference value to y and the red-difference value to x, with
         * each chroma value offset by 0.5 into 0–1.
         */
        public static final String RGB_TO_YUV_FRAGMENT_SHADER_2D =
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main() {\n" +
                "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec3 yuv;\n" +
                "    yuv.z = rgba.r * 0.299 + rgba.g * 0.587 + rgba.b * 0.114;\n" +
                "    yuv.y = rgba.r * -0.169 + rgba.g * -0.331 + rgba.b * 0.5 + 0.5;\n" +
                "    yuv.x = rgba.r * 0.5 + rgba.g * -0.419 + rgba.b * -0.081 + 0.5;\n" +
                "    gl_FragColor = vec4(yuv, 1.0);\n" +
                "}";
        public static final String RGB_TO_YUV_FRAGMENT_SHADER_OES =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform samplerExternalOES inputImageTexture;\n" +
                "void main() {\n" +
                "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec3 yuv;\n" +
                "    yuv.z = rgba.r * 0.299 + rgba.g * 0.587 + rgba.b * 0.114;\n" +
                "    yuv.y = rgba.r * -0.169 + rgba.g * -0.331 + rgba.b * 0.5 + 0.5;\n" +
                "    yuv.x = rgba.r * 0.5 + rgba.g * -0.419 + rgba.b * -0.081 + 0.5;\n" +
                "    gl_FragColor = vec4(yuv, 1.0);\n" +
                "}";
        /**
         * RGBtoHCV finds hue, chroma and the largest component. Lightness is that maximum minus
         * half the chroma, so pure red (1, 0, 0) gives C = 1 and L = 0.5, stored in z. Epsilon
         * keeps the divisions finite for gray pixels where chroma is 0.
         */
        public static final String RGB_TO_HSL_FRAGMENT_SHADER_2D =
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "float Epsilon = 1.0e-10;\n" +
                "vec3 RGBtoHCV(in vec3 RGB) {\n" +
                "    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
                "    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
                "    float C = Q.x - min(Q.w, Q.y);\n" +
                "    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
                "    return vec3(H, C, Q.x);\n" +
                "}\n" +
                "vec3 RGBtoHSL(in vec3 RGB) {\n" +
                "    vec3 HCV = RGBtoHCV(RGB);\n" +
                "    float L = HCV.z - HCV.y * 0.5;\n" +
                "    float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + Epsilon);\n" +
                "    return vec3(HCV.x, S, L);\n" +
                "}\n" +
                "void main() {\n" +
                "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = vec4(RGBtoHSL(rgba.rgb), 1.0);\n" +
                "}";
        public static final String RGB_TO_HSL_FRAGMENT_SHADER_OES =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform samplerExternalOES inputImageTexture;\n" +
                "float Epsilon = 1.0e-10;\n" +
                "vec3 RGBtoHCV(in vec3 RGB) {\n" +
                "    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
                "    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
                "    float C = Q.x - min(Q.w, Q.y);\n" +
                "    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
                "    return vec3(H, C, Q.x);\n" +
                "}\n" +
                "vec3 RGBtoHSL(in vec3 RGB) {\n" +
                "    vec3 HCV = RGBtoHCV(RGB);\n" +
                "    float L = HCV.z - HCV.y * 0.5;\n" +
                "    float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + Epsilon);\n" +
                "    return vec3(HCV.x, S, L);\n" +
                "}\n" +
                "void main() {\n" +
                "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = vec4(RGBtoHSL(rgba.rgb), 1.0);\n" +
                "}";
        /**
         * Same HCV step; value is the largest component, stored in z, and saturation divides
         * chroma by it, with Epsilon keeping black pixels from dividing by zero.
         */
        public static final String RGB_TO_HSV_FRAGMENT_SHADER_2D =
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "float Epsilon = 1.0e-10;\n" +
                "vec3 RGBtoHCV(in vec3 RGB) {\n" +
                "    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
                "    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
                "    float C = Q.x - min(Q.w, Q.y);\n" +
                "    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
                "    return vec3(H, C, Q.x);\n" +
                "}\n" +
                "vec3 RGBtoHSV(in vec3 RGB) {\n" +
                "    vec3 HCV = RGBtoHCV(RGB);\n" +
                "    float S = HCV.y / (HCV.z + Epsilon);\n" +
                "    return vec3(HCV.x, S, HCV.z);\n" +
                "}\n" +
                "void main() {\n" +
                "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = vec4(RGBtoHSV(rgba.rgb), 1.0);\n" +
                "}";
        public static final String RGB_TO_HSV_FRAGMENT_SHADER_OES =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform samplerExternalOES inputImageTexture;\n" +
                "float Epsilon = 1.0e-10;\n" +
                "vec3 RGBtoHCV(in vec3 RGB) {\n" +
                "    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
                "    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
                "    float C = Q.x - min(Q.w, Q.y);\n" +
                "    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
                "    return vec3(H, C, Q.x);\n" +
                "}\n" +
                "vec3 RGBtoHSV(in vec3 RGB) {\n" +
                "    vec3 HCV = RGBtoHCV(RGB);\n" +
                "    float S = HCV.y / (HCV.z + Epsilon);\n" +
                "    return vec3(HCV.x, S, HCV.z);\n" +
                "}\n" +
                "void main() {\n" +
                "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = vec4(RGBtoHSV(rgba.rgb), 1.0);\n" +
                "}";

        public RGBToYUVBaseFilter(BaseGLUtils.TextureType textureType, int brightnessType) {
            // HSL shares its branch with default, so any brightnessType other than 0 and 2 selects
            // the HSL shaders.
            switch (brightnessType) {
                case BRIGHTNESS_TYPE_HSL:
                default:
                    // TEXTURE_EXTERNAL_OES needs the samplerExternalOES shaders with the OES
                    // extension; any other texture type uses the sampler2D versions.
                    if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
                        setShaderString(VERTEX_SHADER, RGB_TO_HSL_FRAGMENT_SHADER_OES);
                    }
                    else {
                        setShaderString(VERTEX_SHADER, RGB_TO_HSL_FRAGMENT_SHADER_2D);
                    }
                    break;
                case BRIGHTNESS_TYPE_HSV:
                    if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
                        setShaderString(VERTEX_SHADER, RGB_TO_HSV_FRAGMENT_SHADER_OES);
                    }
                    else {
                        setShaderString(VERTEX_SHADER, RGB_TO_HSV_FRAGMENT_SHADER_2D);
                    }
                    break;
                case BRIGHTNESS_TYPE_YUV:
                    if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
                        setShaderString(VERTEX_SHADER, RGB_TO_YUV_FRAGMENT_SHADER_OES);
                    }
                    else {
                        setShaderString(VERTEX_SHADER, RGB_TO_YUV_FRAGMENT_SHADER_2D);
                    }
                    break;
            }
        }

        @Override
        public int init(BaseFilterListener baseFilterListener) {
            return super.init(baseFilterListener);
        }
    }
}
