/*
 * Applies one video effect at a time to a source surface and draws the result onto a target
 * surface through a shared GL renderer. An effect configuration loaded from a resource directory
 * decides which effect is active. setup stores weak references to the surfaces, installs a plain
 * square render, registers the built-in shader filters, and adds a per-frame callback and touch
 * handling. loadEffectConfig then creates an MTActionManager whose listener callbacks switch
 * effects and rescale or move the square render. Every effect swap first tears down the active
 * render, and an unknown or failed effect falls back to the square render. Each public method does
 * nothing, or returns -1 or null, unless called on the renderer's work thread.
 */
package com.bralefen.video_render.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.welsatix.effect.MTActionManager;
import com.welsatix.effect.MTActionTargetListener;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.BitmapBaseSurface;
import com.bribenor.BlendBaseRender;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.FaceUMaskBaseSurface;
import com.bribenor.MediaPlayerInterface;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.ToffeeFilterBaseRender;
import com.bribenor.Video2BaseSurface;
import com.utils.base.BaseTouch2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EffectsOnDancingPlugin {
    // Pass-through vertex shader shared by all filters
    private static final String EFFECTS_VERTEX_SHADER = "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    textureCoordinate = aTextureCoord.xy;\n" +
            "}";

    /**
     * Held weakly so this plugin does not keep the renderer alive; every entry point re-reads it
     * and stops when it has been collected.
     */
    private final WeakReference<BaseGLRenderer> rendererRef;

    /**
     * Both stay null until setup stores them and are nulled again by release. setup treats a
     * non-null value as already set up, and the add methods refuse to build renders while they are
     * null.
     */
    private WeakReference<SourceBaseSurface> sourceSurfaceRef;
    private WeakReference<BaseSurface> targetSurfaceRef;
    /**
     * Fixed at construction from BaseGLRenderer.getFrameRate and reported to the renderer through
     * runOnDrawTask; its setFrameRate leaves this value unchanged.
     */
    private final int frameRate;

    //blend
    private BlendBaseRender blendRender;
    /**
     * Bitmap sources fed into blendRender next to the main source; they are created and released
     * together with it.
     */
    private BitmapBaseSurface sunsetSurface;
    private BitmapBaseSurface shadowSurface;

    //filterRender
    private BaseRender filterRender;
    /**
     * Filled by setup and cleared by release; addFilterRender searches it by name, so a filter can
     * be chosen only between those two calls.
     */
    private final ArrayList<ToffeeFilterBaseRender.ToffeeFilterInfo> filterInfos = new ArrayList<>();
    /**
     * Wall-clock milliseconds when the current filter render was created; runOnDrawTask turns the
     * difference into seconds of shader time.
     */
    private long filterStartTime;

    //face mask
    private FaceUMaskBaseSurface faceMaskSurface;
    /**
     * Player handed to neonVideoSurface; it is owned here and released after that surface in
     * releaseNeonRender.
     */
    private MediaPlayerInterface mediaPlayer;
    private Video2BaseSurface neonVideoSurface;
    private BaseRender neonRender;
    /**
     * Listener from setup, passed to the face mask surface when the neon effect is chosen; that
     * effect fails and falls back if the listener has been collected.
     */
    private WeakReference<FaceUBaseSurface.FaceUBaseSurfaceListener> listenerRef;

    //square
    private SquareTexturesBaseRender squareRender;
    /**
     * When true, the sunset, shadow and neon assets are loaded from their _landscape variants.
     */
    private boolean landscape;

    /**
     * Created by each successful loadEffectConfig and finished by clearEffects; its update runs
     * every frame and its listener callbacks drive effect changes.
     */
    private MTActionManager actionManager;
    /**
     * Directory given to loadEffectConfig; the sunset and neon assets are looked up below it.
     */
    private String resourcePath;
    /**
     * Initialised in setup and released in release; events reach it only through handleTouchEvent
     * and are passed on to touchCallback.
     */
    private final BaseTouch2 touchHandler = new BaseTouch2();

    /**
     * Stores only the renderer and the frame rate; nothing is drawn until setup runs on the
     * renderer's work thread.
     */
    public EffectsOnDancingPlugin(BaseGLRenderer renderer, int desiredFrameRate) {
        rendererRef = new WeakReference<>(renderer);
        frameRate = BaseGLRenderer.getFrameRate(desiredFrameRate);
    }

    /**
     * Per-frame hook added to the renderer by setup and removed by release. It advances the action
     * manager and keeps the active shader filter's clock running.
     */
    private final BaseGLRenderer.RunOnDraw runOnDrawTask = new BaseGLRenderer.RunOnDraw() {
        @Override
        public int frameRate() {
            return frameRate;
        }

        @Override
        public void setFrameRate(int frameRate) {
        }

        @Override
        public void runOnDraw() {
            // Steps the configured actions once per frame; any resulting effect, scale or anchor
            // change arrives through actionTargetListener.
            if (actionManager != null) actionManager.update();
            if (filterRender != null && filterRender instanceof ToffeeFilterBaseRender) {
                // Elapsed time restarts at 0 whenever addFilterRender builds a render. For
                // example, 2500 ms later the filter's setCurrentTime gets 2.5 seconds, and the
                // shaders animate on an iGlobalTime uniform. The instanceof check limits this to
                // the shader filter render held in filterRender.
                long duration = System.currentTimeMillis() - filterStartTime;
                ToffeeFilterBaseRender render = (ToffeeFilterBaseRender) filterRender;
                render.setCurrentTime(duration / 1000.0f);
            }
        }
    };

    /**
     * Bridges the action manager to this plugin. Scale and anchor go to the square render, and
     * effect names choose a render. Audio-pulse queries are answered with 0 and anchor queries
     * with null.
     */
    private final MTActionTargetListener actionTargetListener = new MTActionTargetListener() {
        @Override
        public int onNotifyScale(double scale) {
            // Narrowed to float; applyScale does nothing unless the square render is the active
            // one.
            applyScale((float) scale);
            return 0;
        }

        @Override
        public int onNotifyAnchor(PointF point) {
            applyAnchor(point.x, point.y);
            return 0;
        }

        @Override
        public int onNotifyEffect(String name) {
            // Starts at -1, so a name that matches no case, like any failed add, reaches the
            // fallback below.
            int ret = -1;
            switch (name) {
                case "燥起来":
                case "终极变色":
                case "快运镜":
                case "灵魂摆动":
                    // These four names select shader filters registered in setup, matched by exact
                    // name against filterInfos.
                    ret = addFilterRender(name);
                    break;
                case "日落灯":
                    ret = addSunsetRender(resourcePath);
                    break;
                case "跳舞光线":
                    // If the listener from setup has been collected, get returns null,
                    // addNeonLampRender returns -1 and the square render is used instead.
                    ret = addNeonLampRender(resourcePath, listenerRef.get());
                    break;
            }
            // Replaces whatever a failed add left behind with the plain square render; the
            // fallback's own result is what the manager receives.
            if (ret < 0)
                ret = addSquareRender();

            return ret;
        }

        @Override
        public double onRequireAudioPulse(String name) {
            return 0;
        }

        @Override
        public PointF onRequireAnchor(String name) {
            return null;
        }
    };

    /**
     * Touch gestures drive only the blend render, so they have an effect only while the sunset
     * effect is active; the w value is passed through unchanged.
     */
    private final BaseTouch2.TouchCallback touchCallback = new BaseTouch2.TouchCallback() {
        @Override
        public void onTouchDown(float x, float y) {
            if (blendRender != null) blendRender.blendActionStart(x, y);
        }

        @Override
        public void onTouchMove(float x, float y, float w) {
            if (blendRender != null) blendRender.blendActionMove(x, y, w);
        }

        @Override
        public void onTouchUp() {
            if (blendRender != null) blendRender.blendActionStop();
        }
    };

    /**
     * Returns -1 off the work thread, when the renderer is gone, or when the first square render
     * cannot be built. It returns 1 if already set up and 0 on success.
     */
    public int setup(SourceBaseSurface surface,
                     BaseSurface targetSurface,
                     FaceUBaseSurface.FaceUBaseSurfaceListener listener,
                     boolean landscapeResource) {

        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return -1;

        // A second call leaves the existing state untouched; release must run first before setup
        // can take new surfaces.
        if (sourceSurfaceRef != null || targetSurfaceRef != null)
            return 1;

        sourceSurfaceRef = new WeakReference<SourceBaseSurface>(surface);
        targetSurfaceRef = new WeakReference<BaseSurface>(targetSurface);
        listenerRef = new WeakReference<FaceUBaseSurface.FaceUBaseSurfaceListener>(listener);

        landscape = landscapeResource;
        // Built before any filter is registered; on failure release clears the stored references,
        // so a later setup can try again.
        if (addSquareRender() < 0) {
            release();
            return -1;
        }

        // Radial blur toward the centre, plus a blend with a vertical purple-to-white gradient.
        // progress = sin(2t)*0.5+0.5, the centre stays at 0.5 because the ease change is 0, and
        // strength = 0.3*(1-cos(2π·progress)). At progress 0.5 that gives strength 0.6 and a
        // gradient ratio of 0.45. It takes 21 samples with weights percent-percent², and the
        // sample offset depends only on iGlobalTime, so it is the same for every pixel in a frame.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("空间隧道", EFFECTS_VERTEX_SHADER,
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "const float STRENGTH = 0.6;\n" +
                        "const float PI = 3.141592653589793;\n" +
                        "float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
                        "    return change * time / duration + begin;\n" +
                        "}\n" +
                        "float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                        "    if (time == 0.0)\n" +
                        "        return begin;\n" +
                        "    else if (time == duration)\n" +
                        "        return begin + change;\n" +
                        "    time = time / (duration / 2.0);\n" +
                        "    if (time < 1.0)\n" +
                        "        return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
                        "    return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
                        "}\n" +
                        "float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                        "    return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
                        "}\n" +
                        "float random(in vec3 scale, in float seed) {\n" +
                        "     return fract(sin(iGlobalTime) * 43758.5453);\n" +
                        "}\n" +
                        "vec3 crossFade(in vec2 uv) {\n" +
                        "    return texture2D(inputImageTexture, uv).rgb;\n" +
                        "}\n" +
                        "vec4 getMask(vec2 uv) {\n" +
                        "    vec4 color3 = vec4(1., 1., 1., 1.);\n" +
                        "    vec4 color2 = vec4(.64, .9, 1., 1.);\n" +
                        "    vec4 color1 = vec4(.76, .58, 1., 1.);\n" +
                        "    vec4 retColor;\n" +
                        "    if(uv.y<.5){\n" +
                        "        retColor =  mix(color1, color2, uv.y * 2.);\n" +
                        "    } else {\n" +
                        "        retColor =  mix(color2, color3, (uv.y - .5)*2.);\n" +
                        "    }\n" +
                        "    return retColor;\n" +
                        "}\n" +
                        "float psAdd(float a, float b) {\n" +
                        "    if(a<=.5){\n" +
                        "        return a * b * 2.;\n" +
                        "    } else {\n" +
                        "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                        "    }\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec2 texCoord = textureCoordinate;\n" +
                        "    float progress = sin(iGlobalTime * 2.) * 0.5 + 0.5;\n" +
                        "    // Linear interpolate center across center half of the image\n" +
                        "    vec2 center = vec2(Linear_ease(0.5, 0.0, 1.0, progress),0.5);\n" +
                        "    // Mirrored sinusoidal loop. 0->strength then strength->0\n" +
                        "    float strength = Sinusoidal_easeInOut(0.0, STRENGTH, 0.5, progress);\n" +

                        "    vec3 color = vec3(0.0);\n" +
                        "    float total = 0.0;\n" +
                        "    vec2 toCenter = center - texCoord;\n" +
                        "    // randomize the lookup values to hide the fixed number of samples\n" +
                        "    float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0)*0.5;\n" +
                        "    for (float t = 0.0; t <= 20.0; t++) {\n" +
                        "        float percent = (t + offset) / 20.0;\n" +
                        "        float weight = 1.0 * (percent - percent * percent);\n" +
                        "        color += crossFade(texCoord + toCenter * percent * strength) * weight;\n" +
                        "        total += weight;\n" +
                        "    }\n" +
                        "    vec4 oriColor = vec4(color / total, 1.);\n" +
                        "    vec4 maskColor = getMask(texCoord);\n" +

                        "    float ratio = strength * .75;\n" +
                        "    vec4 colorRet = vec4(psAdd(oriColor.r, maskColor.r),\n" +
                        "                         psAdd(oriColor.g, maskColor.g),\n" +
                        "                         psAdd(oriColor.b, maskColor.b),\n" +
                        "                         1.);\n" +
                        "    gl_FragColor = mix(oriColor, colorRet, ratio);\n" +
                        "}"));

        // Mixes inputImageTexture and inputImageTexture2 with weight 0.75 toward the second; it
        // has no time uniform.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("凌波微步", EFFECTS_VERTEX_SHADER,
                "precision mediump float; //指定默认精度\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D inputImageTexture2;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
                        "                       texture2D(inputImageTexture2, textureCoordinate), 0.75);\n" +
                        "}"));

        // f = fract(1.5t) is zeroed for its second half, so the pulse repeats every 2/3 s. For t =
        // 0.2 s, f = 0.3, scale = 1-0.8*0.3 = 0.76, and 20% of the colour comes from the image
        // zoomed about the centre.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("灵魂摆动", EFFECTS_VERTEX_SHADER,
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "vec2 scaleuv(vec2 uv, float s){\n" +
                        "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float f = fract(iGlobalTime * 1.5);\n" +
                        "    f = f * step(f, 0.5);\n" +
                        "    float scale = 1.0 - 0.8 * f;\n" +
                        "    vec4 color1 = texture2D(inputImageTexture, uv);\n" +
                        "    vec4 color2 = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                        "    gl_FragColor = color1 * 0.8  + color2 * 0.2;\n" +
                        "}"));

        // Screen-blends a hue that fades to black along textureCoordinate.y, with strength
        // following a 10-step beat table. time = 40t, and each table step lasts 2π/40 ≈ 0.157 s.
        // For t = 0.2, time = 8, 8/(2π) ≈ 1.27, so index 1 has beat 0 and progress 0, which shows
        // the original image. colorIndex steps through 7 hues.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("燥起来", EFFECTS_VERTEX_SHADER,
                "precision mediump float; //指定默认精度\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "float psAdd(float a, float b) {\n" +
                        "    if(a<=.5){\n" +
                        "        return a * b * 2.;\n" +
                        "    } else {\n" +
                        "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                        "    }\n" +
                        "}\n" +
                        "vec3 hsb2rgb( in vec3 c ) {\n" +
                        "    vec3 rgb = clamp(abs(mod(c.x*6.0+vec3(0.0,4.0,2.0), 6.0)-3.0)-1.0, 0.0, 1.0 );\n" +
                        "    rgb = rgb*rgb*(3.0-2.0*rgb);\n" +
                        "    return c.z * mix(vec3(1.0), rgb, c.y);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    float time = iGlobalTime * 40.;\n" +
                        "    //float beats[10] = float[10](1., 0., 1., 0., .5, .5, .5, 0., 1., 1.);\n" +
                        "    float beats[10];\n" +
                        "    beats[0] = 1.;\n" +
                        "    beats[1] = 0.;\n" +
                        "    beats[2] = 1.;\n" +
                        "    beats[3] = 0.;\n" +
                        "    beats[4] = .5;\n" +
                        "    beats[5] = .5;\n" +
                        "    beats[6] = .5;\n" +
                        "    beats[7] = 0.;\n" +
                        "    beats[8] = 1.;\n" +
                        "    beats[9] = 1.;\n" +
                        "    float progress =( cos(time + 3.14159) / 2. + .5 ) * beats[int(floor(mod(time /2./ 3.14159, 10.)))];\n" +
                        "    float timesPi = time / 2. / 3.14159 + .5;\n" +
                        "    float colorIndex = floor(mod(timesPi, 7.)) / 6.;\n" +
                        "    vec4 colorOri = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    vec3 color = hsb2rgb(vec3(colorIndex,1.0,1.0));\n" +
                        "    vec4 colorAdd = vec4(mix(color, vec3(0.,0.,0.), textureCoordinate.y), 1.);\n" +
                        "    vec4 white = vec4(1.);\n" +
                        "    vec4 colorRet = white - (white - colorOri) * (white - colorAdd);\n" +
                        "    gl_FragColor = mix(colorOri, colorRet, progress);\n" +
                        "}\n"));

        // Tiles the image 2x2 and slides the tiles. speedTime = 1.5t, and s = mod(ceil(speedTime),
        // 2) alternates every 2/3 s. When s is 1, the halves split at y = 0.5 shift horizontally
        // in opposite directions; when s is 0, the halves split at x = 0.5 shift vertically.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("炫酷转动", EFFECTS_VERTEX_SHADER,
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "void main() {\n" +
                        "    float c = 2.;\n" +
                        "    float speedTime = 1.5 * iGlobalTime;\n" +
                        "    float s = mod(ceil(speedTime), 2.);\n" +
                        "    float mx = textureCoordinate.x + s*(step(textureCoordinate.y, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                        "    float my = textureCoordinate.y - (1.-s) *(step(textureCoordinate.x, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                        "    vec2 uv = fract(vec2(mx, my) * c);\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                        "}"));

        // Tiles the image c×c with c = ceil(mod(2t, 3)). For example, t = 0.7 gives mod(1.4, 3) =
        // 1.4 and c = 2, a 2x2 grid; the count cycles every 1.5 s.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("动感分屏", EFFECTS_VERTEX_SHADER,
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "void main() {\n" +
                        "    float c = ceil(mod(iGlobalTime * 2., 3.));\n" +
                        "    vec2 uv = fract(textureCoordinate * c);\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                        "}"));

        // Samples the left half twice, so the right half shows a mirror image of the left.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("虚拟镜像", EFFECTS_VERTEX_SHADER,
                "precision highp float;\n" +
                        "uniform float  iGlobalTime;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main() {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    if(uv.x > 0.5){\n" +
                        "        uv.x = 1.0 - uv.x;\n" +
                        "    }\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                        "}"));

        // Splits the red and blue channels diagonally while zooming in. f = fract(1.5t) is kept
        // only below 0.5. At f = 0.5, the red offset is 0.02, the blue offset 0.01 and the scale
        // 0.85; the green channel comes only from the scaled image.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("终极变色", EFFECTS_VERTEX_SHADER,
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "vec2 scaleuv(vec2 uv, float s) {\n" +
                        "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float f = fract(iGlobalTime * 1.5);\n" +
                        "    f = f * step(f, 0.5);\n" +
                        "    float offsetr = 0.04 * f;\n" +
                        "    float offsetb = 0.02 * f;\n" +
                        "    float scale = 1.0 - 0.3 * f;\n" +
                        "    float r = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetr, offsetr), scale)).r;\n" +
                        "    float b = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetb, offsetb), scale)).b;\n" +
                        "    vec4 color1 = texture2D(inputImageTexture, scaleuv(uv , scale));\n" +
                        "    gl_FragColor = vec4(color1.r * 0.2 + r * 0.8, color1.g, color1.b * 0.6 + b * 0.4, 1.);\n" +
                        "}"));

        // Pulsed zoom about the centre. The 16/9 factor is applied to p.y and then removed, so the
        // scale is uniform. f = fract(t) is set to 0 above 0.75 and otherwise multiplied by 8.406.
        // At t = 0.5, f ≈ 4.20, the factor is 1-0.6*sin(2.10) ≈ 0.48, and the texture coordinates
        // shrink toward the centre, which magnifies the image.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("Stretch", EFFECTS_VERTEX_SHADER,
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "void main() {\n" +
                        "    vec2 p = textureCoordinate * 2. - vec2(1.);\n" +
                        "    p.y = p.y * 16./9.;\n" +
                        "    float f = fract(iGlobalTime);\n" +
                        "    f = f * step(f, 0.75) * 2.677 * 3.14;\n" +
                        "    //vec2 cst = vec2( cos(f), sin(f) );\n" +
                        "    //mat2 rot = (1.0 - 0.5 * sin(f / 2.))*mat2(cst.x,-cst.y,cst.y,cst.x);\n" +
                        "    vec2 rp = (1.0 - 0.6 * sin(f / 2.)) * p;\n" +
                        "    rp.y = rp.y * 9./16.;\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, (rp + vec2(1.))*0.5);\n" +
                        "}"));

        // Sobel edge detection on luma, with samples taken 2 pixels apart using iResolution. The
        // squared gradient g scales a rippling teal background that is added to the original
        // colour, so only edges glow. The ripples move outward with speed 0.4.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("Eglow", EFFECTS_VERTEX_SHADER,
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "uniform vec2 iResolution;\n" +
                        "float d;\n" +
                        "vec2 center = vec2(0.5,0.5);\n" +
                        "float speed = 0.4;\n" +
                        "vec3 bg(vec2 uv) {\n" +
                        "    float invAr = 16. / 9.;\n" +

                        "    vec3 col = vec4(.0, .5 ,0.5,1.0).xyz;\n" +
                        "    vec3 texcol;\n" +
                        "    float x = (center.x-uv.x);\n" +
                        "    float y = (center.y-uv.y) *invAr;\n" +
                        "    float r = -sqrt(x*x + y*y); //uncoment this line to symmetric ripples\n" +
                        "    float z = 1.0 + 0.8*sin((r+iGlobalTime*speed)/0.06);\n" +
                        "    texcol.x = z;\n" +
                        "    texcol.y = z;\n" +
                        "    texcol.z = z;\n" +
                        "    return col*texcol;\n" +
                        "}\n" +
                        "float lookup(vec2 p, float dx, float dy) {\n" +
                        "    vec2 uv = p + vec2(dx * d, dy * d) / iResolution.xy;\n" +
                        "    vec4 c = texture2D(inputImageTexture, uv.xy);\n" +
                        "    // return as luma\n" +
                        "    return 0.2126*c.r + 0.7152*c.g + 0.0722*c.b;\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    d = 2.; // kernel offset\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    // simple sobel edge detection\n" +
                        "    float gx = 0.0;\n" +
                        "    gx += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                        "    gx += -2.0 * lookup(uv, -1.0,  0.0);\n" +
                        "    gx += -1.0 * lookup(uv, -1.0,  1.0);\n" +
                        "    gx +=  1.0 * lookup(uv,  1.0, -1.0);\n" +
                        "    gx +=  2.0 * lookup(uv,  1.0,  0.0);\n" +
                        "    gx +=  1.0 * lookup(uv,  1.0,  1.0);\n" +

                        "    float gy = 0.0;\n" +
                        "    gy += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                        "    gy += -2.0 * lookup(uv,  0.0, -1.0);\n" +
                        "    gy += -1.0 * lookup(uv,  1.0, -1.0);\n" +
                        "    gy +=  1.0 * lookup(uv, -1.0,  1.0);\n" +
                        "    gy +=  2.0 * lookup(uv,  0.0,  1.0);\n" +
                        "    gy +=  1.0 * lookup(uv,  1.0,  1.0);\n" +

                        "    float g = gx*gx + gy*gy;\n" +
                        "    vec4 col = texture2D(inputImageTexture, uv);\n" +

                        "    vec4 bgColor = vec4(bg(uv), 1.);\n" +
                        "    gl_FragColor = col + bgColor * g;\n" +
                        "}\n"));

        // f = fract(1.5t) is folded into a triangle wave: it stays as is below 0.5 and becomes 1-f
        // from 0.5 on. At t = 0.4, fract(0.6) = 0.6 folds to 0.4, scale = 1-0.8*0.4 = 0.68, so the
        // image zooms in and back out every 2/3 s.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("快运镜", EFFECTS_VERTEX_SHADER,
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "vec2 scaleuv(vec2 uv, float s){\n" +
                        "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float f = fract(iGlobalTime * 1.5);\n" +
                        "    float step = step(0.5, f);\n" +
                        "    f = step + (1.0 - step / 0.5) * f;\n" +
                        "    float scale = 1.0 - 0.8 * f;\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                        "}"));
        // From here on the renderer calls runOnDrawTask each frame until release removes it.
        renderer.addRunOnDraw(runOnDrawTask);
        touchHandler.init(touchCallback);

        return 0;
    }

    /**
     * Undoes setup: it stops touch handling, finishes the action manager, releases every render,
     * removes the per-frame callback, clears the filter list and drops the references. After that,
     * setup can succeed again.
     */
    public void release() {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return;

        touchHandler.release();
        clearEffects();
        renderer.removeRunOnDraw(runOnDrawTask);
        filterInfos.clear();
        sourceSurfaceRef = null;
        targetSurfaceRef = null;
        listenerRef = null;
    }

    /**
     * Replaces any current configuration: the old manager and renders go first, then a new manager
     * reads path + "/effect.cfg". On failure the new manager is finished and dropped, -1 is
     * returned, and no render is left active.
     */
    public int loadEffectConfig(String path) {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return -1;

        clearEffects();
        actionManager = new MTActionManager();
        if (actionManager.init(path + "/effect.cfg", actionTargetListener) < 0) {
            actionManager.done();
            actionManager = null;
            return -1;
        }

        // resourcePath is set only after the config loads. The square render is then rebuilt with
        // its anchor at the target's centre; for example, a 1080x1920 target gives an anchor of
        // 540,960.
        resourcePath = path;
        addSquareRender();
        applyAnchor(0.5f, 0.5f);
        return 0;
    }

    /**
     * Returns null off the work thread, and also whenever the sunset effect is not the active one.
     */
    public BlendBaseRender getBlendRender() {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return null;

        return blendRender;
    }

    /**
     * Size, layout and viewport values are only forwarded to the touch handler; none of them
     * changes the renders.
     */
    public void setSurfaceSize(int width, int height) {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return;

        if (touchHandler != null)
            touchHandler.setSurfaceSize(width, height);
    }

    /**
     * Same work-thread guard as setSurfaceSize; the values go to the touch handler unchanged.
     */
    public void setViewLayout(int left, int top, int width, int height) {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return;

        if (touchHandler != null)
            touchHandler.setViewLayout(left, top, width, height);
    }

    /**
     * The display mode and rectangle go to the touch handler, not to any render's viewport.
     */
    public void setViewport2(BaseRender.DisplayMode mode, int x, int y, int width, int height) {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return;

        if (touchHandler != null)
            touchHandler.setViewport(mode, x, y, width, height);
    }

    /**
     * Events delivered off the work thread are dropped without being handled.
     */
    public void handleTouchEvent(MotionEvent event) {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return;

        if (touchHandler != null)
            touchHandler.onTouchEvent(event);
    }

    /**
     * Finishes the action manager first, then releases every render; resourcePath and the surface
     * references are kept.
     */
    private void clearEffects() {
        if (actionManager != null) {
            actionManager.done();
            actionManager = null;
        }

        releaseAllRenders();
    }

    /**
     * Needs the references from setup. Unlike the other add methods it does not check the calling
     * thread. Any active render is released first, so this replaces the current effect.
     */
    private int addSquareRender() {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || sourceSurfaceRef == null || targetSurfaceRef == null)
            return -1;

        SourceBaseSurface surface = sourceSurfaceRef.get();
        BaseSurface targetSurface = targetSurfaceRef.get();
        if (surface == null || targetSurface == null)
            return -1;

        releaseAllRenders();

        // The anonymous subclass keeps the viewport covering the whole source whenever the source
        // size changes.
        squareRender = (SquareTexturesBaseRender) renderer.addBaseRender(surface, new SquareTexturesBaseRender() {
            @Override
            protected void sourceSurfaceSizeChanged(final SourceBaseSurface surface) {
                super.sourceSurfaceSizeChanged(surface);
                setViewport(DisplayMode.FULL, 0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
            }
        }, targetSurface, false);

        if (squareRender == null)
            return -1;

        // Also set now, because the override runs only on a later size change.
        squareRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());

        return 0;
    }

    /**
     * Returns -1 for an empty or null name, off the work thread, before setup, or when no
     * registered filter has this name.
     */
    private int addFilterRender(String name) {
        if (name == null || name.equals("")) return -1;

        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return -1;

        if (sourceSurfaceRef == null || targetSurfaceRef == null)
            return -1;

        SourceBaseSurface surface = sourceSurfaceRef.get();
        BaseSurface targetSurface = targetSurfaceRef.get();

        if (surface == null || targetSurface == null)
            return -1;

        // Releasing first also leaves filterRender null, so if no name matches, the null check
        // below returns -1.
        releaseAllRenders();

        // Linear scan; the first entry whose mName equals the name wins.
        for (ToffeeFilterBaseRender.ToffeeFilterInfo filterInfo : this.filterInfos) {
            if (filterInfo.mName.equals(name)) {
                filterRender = renderer.addBaseRender(surface, new ToffeeFilterBaseRender(filterInfo) {
                    @Override
                    protected void sourceSurfaceSizeChanged(final SourceBaseSurface surface) {
                        super.sourceSurfaceSizeChanged(surface);
                        setViewport(DisplayMode.FULL, 0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
                    }
                }, targetSurface, false);
                break;
            }
        }

        if (filterRender == null) {
            releaseFilterRender();
            return -1;
        }
        // Reset after creation so the shader clock starts near 0 for each newly chosen filter.
        filterStartTime = System.currentTimeMillis();
        filterRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());

        return 0;
    }

    private void releaseFilterRender() {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) return;

        if (null != filterRender) {
            filterRender.release();
            filterRender = null;
        }
    }

    /**
     * The main source is stored in the variable named sunset. It is blended with the two bitmap
     * surfaces, and the result is drawn to the target.
     */
    private int addSunsetRender(String path) {
        if (path == null || path.equals("")) return -1;

        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return -1;

        if (sourceSurfaceRef == null || targetSurfaceRef == null)
            return -1;

        SourceBaseSurface sunset = sourceSurfaceRef.get();
        BaseSurface targetSurface = targetSurfaceRef.get();
        if (sunset == null || targetSurface == null)
            return -1;

        releaseAllRenders();

        // For example, with path /x and landscape true, the images are /x/sunset_landscape.png and
        // /x/shadow_landscape.png.
        String sunsetPath = path + "/sunset";
        String shadowPath = path + "/shadow";
        if (landscape) {
            sunsetPath += "_landscape";
            shadowPath += "_landscape";
        }

        sunsetSurface = new BitmapBaseSurface();
        // BitmapFactory.decodeFile returns null when the file cannot be decoded; the init result
        // decides whether the effect continues.
        Bitmap sunsetBitmap = BitmapFactory.decodeFile(sunsetPath + ".png");
        if (sunsetSurface.init(sunsetBitmap, true) < 0) {
            // Clears any partial state, including a surface created but not initialised, before
            // returning -1.
            releaseSunsetRender();
            return -1;
        }
        shadowSurface = new BitmapBaseSurface();
        Bitmap shadowBitmap = BitmapFactory.decodeFile(shadowPath + ".png");
        if (shadowSurface.init(shadowBitmap, true) < 0) {
            releaseSunsetRender();
            return -1;
        }

        // Source order matters: the main source is at index 0, which the override below checks,
        // followed by the sunset and shadow bitmaps.
        blendRender = (BlendBaseRender) renderer.addBaseRender(new SourceBaseSurface[]{sunset, sunsetSurface, shadowSurface}, new BlendBaseRender(9) {
            @Override
            protected void sourceSurfaceSizeChanged(final SourceBaseSurface surface) {
                super.sourceSurfaceSizeChanged(surface);
                // Only the main source drives the viewport; size changes of the two bitmap
                // surfaces are ignored.
                if (surface == mSourceBaseSurfaces[0]) {
                    setViewport(DisplayMode.FULL, 0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
                }
            }
        }, targetSurface, false);

        if (blendRender == null) {
            releaseSunsetRender();
            return -1;
        }

        // Set now as well, because the override runs only on a later size change.
        blendRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, sunset.getSurfaceWidth(), sunset.getSurfaceHeight());

        return 0;
    }

    /**
     * Releases the render before the bitmap surfaces it reads. Each field is then nulled, so a
     * second call does nothing.
     */
    private void releaseSunsetRender() {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) return;

        if (null != blendRender) {
            blendRender.release();
            blendRender = null;
        }

        if (null != shadowSurface) {
            renderer.releaseBaseSurface(shadowSurface);
            shadowSurface = null;
        }

        if (null != sunsetSurface) {
            renderer.releaseBaseSurface(sunsetSurface);
            sunsetSurface = null;
        }
    }

    /**
     * Combines a face mask surface, a looping asset video and the main source into one render. A
     * missing path or listener returns -1 at once.
     */
    private int addNeonLampRender(String path, FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        if (path == null || path.equals("") || listener == null) return -1;

        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread())
            return -1;

        if (sourceSurfaceRef == null || targetSurfaceRef == null)
            return -1;

        SourceBaseSurface surface = sourceSurfaceRef.get();
        BaseSurface targetSurface = targetSurfaceRef.get();

        if (surface == null || targetSurface == null)
            return -1;

        releaseAllRenders();

        String maskPath = path + "/headmask";
        faceMaskSurface = new FaceUMaskBaseSurface();
        // The mask is sized to the main source, and its assets are read from path + "/headmask".
        if (faceMaskSurface.init(maskPath, listener, surface.getSurfaceWidth(), surface.getSurfaceHeight()) < 0) {
            releaseNeonRender();
            return -1;
        }

        // For example, with path /x and landscape true, the video is /x/NeonLamp_landscape.mp4.
        String videoPath = path + "/NeonLamp";
        if (landscape) {
            videoPath += "_landscape";
        }

        mediaPlayer = new MediaPlayerInterface();
        neonVideoSurface = new Video2BaseSurface();
        // On failure, releaseNeonRender also frees the mask surface already built above.
        if (neonVideoSurface.initWithUrl(videoPath + ".mp4", 0, mediaPlayer, null, null) < 0) {
            releaseNeonRender();
            return -1;
        }

        // The sources are passed in the order mask, video, main source; null is passed as the
        // render object, and whatever addBaseRender returns is kept in neonRender.
        neonRender = renderer.addBaseRender(new SourceBaseSurface[]{faceMaskSurface, neonVideoSurface, surface}, null,
                targetSurface, false);

        if (neonRender == null) {
            releaseNeonRender();
            return -1;
        }

        return 0;

    }

    /**
     * Releases the render, then the video surface, then its player, then the mask. Each field is
     * nulled, so repeated calls do nothing.
     */
    private void releaseNeonRender() {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) return;

        if (null != neonRender) {
            neonRender.release();
            neonRender = null;
        }

        if (null != neonVideoSurface) {
            renderer.releaseBaseSurface(neonVideoSurface);
            neonVideoSurface = null;
        }

        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (null != faceMaskSurface) {
            renderer.releaseBaseSurface(faceMaskSurface);
            faceMaskSurface = null;
        }
    }

    /**
     * Called by every add method and by clearEffects. The first three releases act only on the
     * work thread, while the square render is released without that check.
     */
    private void releaseAllRenders() {
        releaseFilterRender();
        releaseSunsetRender();
        releaseNeonRender();
        if (null != squareRender) {
            squareRender.release();
            squareRender = null;
        }
    }

    /**
     * Sizes the square render relative to the target, with the product truncated by the int cast.
     * For example, a 1080x1920 target with scale 0.5 gives 540x960.
     */
    private void applyScale(float scale) {
        BaseSurface targetSurface = targetSurfaceRef == null ? null : targetSurfaceRef.get();
        if (null == squareRender || targetSurface == null) return;

        int width = (int) (targetSurface.getSurfaceWidth() * scale);
        int height = (int) (targetSurface.getSurfaceHeight() * scale);
        squareRender.setSizeOnTarget(width, height);
    }

    /**
     * Converts a normalised anchor to target pixels; for example, 0.25,0.5 on a 1080x1920 target
     * gives 270,960.
     */
    private void applyAnchor(float x, float y) {
        BaseSurface targetSurface = targetSurfaceRef == null ? null : targetSurfaceRef.get();
        if (null == squareRender || targetSurface == null) return;

        int xValue = (int) (targetSurface.getSurfaceWidth() * x);
        int yValue = (int) (targetSurface.getSurfaceHeight() * y);
        squareRender.setAnchorOnTarget(xValue, yValue);
    }
}
