/*
 * Holds GLSL shader sources for animated, time-driven effects on one 2D texture, and a renderer
 * that runs one chosen effect through its filter group. A ToffeeFilterInfo supplies the effect's
 * name and fragment shader. onConfigGLResource checks it and builds the filter chain.
 * onInitGLResource looks up the iResolution and iGlobalTime uniforms and seeds the resolution.
 * After that, the caller advances the animation through setCurrentTime, and each draw goes through
 * preDrawTargetSurface. One effect name is handled apart from the rest: it draws through an
 * opacity pre-filter with alpha blending and does not use the info's shaders.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;
import com.bribenor.BaseFilter.GPUImageOpacityFilter;

/**
 * Accepts exactly one TEXTURE_2D source; the uniform locations found at init are kept for later
 * uniform updates.
 */
public class ToffeeFilterBaseRender extends SquareTexturesBaseRender {
    private static final String TAG = "BaseRender.ToffeeEffectBaseRender";

    /**
     * Passes aTextureCoord.xy straight through as the textureCoordinate that every fragment shader
     * below reads.
     */
    public static final String vertex_shader_base =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    textureCoordinate = aTextureCoord.xy;\n" +
            "}";
    /**
     * The step trick folds fract(t*1.5) into a triangle wave: below 0.5 f is unchanged, and from
     * 0.5 up f becomes 1 - f. At t = 0.5, fract(0.75) = 0.75 folds to 0.25, giving scale 0.8.
     * scale swings from 1 to 0.6 and back every 1/1.5 time units, and a scale below 1 pulls
     * lookups toward the centre, which magnifies the image.
     */
    public static final String fast_scale_frag =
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
            "}";
    /**
     * f = fract(t) is stretched by about 8.4 while f <= 0.75, then held at 0 for the rest of the
     * second. The factor 1 - 0.6*sin(f/2) bottoms out at 0.4 when f reaches pi, a 2.5x zoom, and
     * returns to about 1 at the stretch's end. y is stretched by 16/9 and later divided by 16/9,
     * so the pure scale has no net effect on aspect.
     */
    public static final String visualeffect_rotzoom_frag =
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
            "}";
    /**
     * This is a sawtooth, not a triangle: f ramps 0 to 0.5 over the first half of each 1/1.5
     * period, then snaps to 0. Only 20% of the zoomed sample is mixed over the untouched image,
     * giving a faint zoom echo.
     */
    public static final String visualeffect_scale_frag =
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
            "}";
    /**
     * Red and blue are sampled at diagonal offsets of up to 0.02 and 0.01, since f peaks at 0.5,
     * on top of a zoom down to scale 0.85. They are blended 80% and 40% with the centred colour,
     * while green stays centred, producing a pulsing colour split.
     */
    public static final String visualeffect_shift_frag =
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
            "}";
    /**
     * progress = sin(2t)*0.5 + 0.5 lies in [0,1]. With change 0, Linear_ease returns 0.5, so
     * center stays at (0.5, 0.5). Sinusoidal_easeInOut with duration 0.5 gives strength = 0.3*(1 -
     * cos(2*pi*progress)): 0 at progress 0 and 1, and 0.6 at progress 0.5. The 21 samples are
     * weighted by percent - percent^2, which is largest near percent 0.5, and dividing by total
     * normalises them. The overlay-style psAdd blend with the vertical gradient mask is mixed in
     * by up to 0.45.
     */
    public static final String visualeffect_zoom_blur_frag =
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
            "}";
    /**
     * Mirrors the left half onto the right, so uv.x = 0.8 samples x = 0.2, and the output is
     * symmetric about the vertical centre line.
     */
    public static final String visualeffect1_frag =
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
            "}";
    /**
     * c = ceil(mod(2t, 3)) steps through 1, 2, 3 every half time unit, and fract(uv*c) tiles the
     * image c by c. At the exact instant the mod is 0, c is 0 and every fragment samples the
     * corner.
     */
    public static final String visualeffect_patten =
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iGlobalTime;\n" +
            "void main() {\n" +
            "    float c = ceil(mod(iGlobalTime * 2., 3.));\n" +
            "    vec2 uv = fract(textureCoordinate * c);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}";
    /**
     * The image is tiled 2x2, and s alternates between 1 and 0 each time ceil(1.5t) changes. When
     * s is 1, the lower half (y <= 0.5) slides one way in x and the upper half the other. When s
     * is 0, the left and right halves slide in y. The shift reaches 0.5 in uv, which is one full
     * tile after *2, so each segment ends where it started; the +1 keeps values positive before
     * fract.
     */
    public static final String visualeffect_move_patten =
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
            "}";
    //用sobel实现
    public static final String visualeffect_edge_glow_frag =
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
            "}\n";

    /**
     * Mixes the two inputs at 0.75, so the result is 25% of inputImageTexture and 75% of
     * inputImageTexture2.
     */
    public static final String fragment_shader_overlap =
            "precision mediump float; //指定默认精度\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main() {\n" +
            "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
            "                       texture2D(inputImageTexture2, textureCoordinate), 0.75);\n" +
            "}";

    /**
     * time = 40t, and each 2*pi of time is one beat, about 0.157 time units. The beat index
     * floor(mod(time/2pi, 10)) picks a strength from the ten-entry table. progress follows (1 -
     * cos(time))/2 times that strength: 0 at each beat's start and the full strength at its
     * middle. The hue steps through 7 values in [0,1], offset half a beat by the +0.5, and fades
     * to black as y goes to 1. The screen blend 1 - (1-a)(1-b) leaves pixels unchanged where
     * colorAdd is black.
     */
    public static final String fragment_shader_color_flash =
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
            // 色相,亮度转换成rgb
            "vec3 hsb2rgb( in vec3 c ) {\n" +
            "    vec3 rgb = clamp(abs(mod(c.x*6.0+vec3(0.0,4.0,2.0), 6.0)-3.0)-1.0, 0.0, 1.0 );\n" +
            "    rgb = rgb*rgb*(3.0-2.0*rgb);\n" +
            "    return c.z * mix(vec3(1.0), rgb, c.y);\n" +
            "}\n" +
            "void main() {\n" +
            "    float time = iGlobalTime * 40.;\n" +
            // 定义节拍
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
            // 根据每次节拍0-1 效果强弱
            "    float progress =( cos(time + 3.14159) / 2. + .5 ) *" +
                    " beats[int(floor(mod(time /2./ 3.14159, 10.)))];\n" +
            "    float timesPi = time / 2. / 3.14159 + .5;\n" +
            // 计算节拍下的颜色
            "    float colorIndex = floor(mod(timesPi, 7.)) / 6.;\n" +
            "    vec4 colorOri = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 color = hsb2rgb(vec3(colorIndex,1.0,1.0));\n" +
            "    vec4 colorAdd = vec4(mix(color, vec3(0.,0.,0.), textureCoordinate.y), 1.);\n" +
            "    vec4 white = vec4(1.);\n" +
            "    vec4 colorRet = white - (white - colorOri) * (white - colorAdd);\n" +
            "    gl_FragColor = mix(colorOri, colorRet, progress);\n" +
            "}\n";

    /**
     * Location of the iResolution uniform in the main filter; stays -1 until onInitGLResource
     * looks it up.
     */
    private int mResolutionLocation;
    /**
     * Location of iGlobalTime; setCurrentTime writes through it, so it is only meaningful after
     * init.
     */
    private int mGlobalTimeLocation;

    /**
     * Supplies the effect name, which selects the opacity path, and the fragment shader used on
     * every other path.
     */
    private final ToffeeFilterInfo mFilterInfo;
    /**
     * True from init until the first draw completes, so the opacity path clears and draws at full
     * opacity only once per initialisation.
     */
    private boolean mFirst;

    public ToffeeFilterBaseRender(ToffeeFilterInfo filterInfo) {
        mResolutionLocation = -1;
        mGlobalTimeLocation = -1;
        mFilterInfo = filterInfo;
    }

    /**
     * Returns -1 without adding any filter when the info is incomplete or the sources are not a
     * single non-null TEXTURE_2D surface. Otherwise it adds filters to mBaseFilterGroup and defers
     * to the base class.
     */
    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        // mVertexShader is required to be non-null here, even though neither branch below passes
        // it to a filter.
        if (mFilterInfo == null ||
                mFilterInfo.mName == null ||
                mFilterInfo.mVertexShader == null ||
                mFilterInfo.mFragmentShader == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (mFilterInfo == null || mFilterInfo.mName == null || mFilterInfo.mVertexShader == null || mFilterInfo.mFragmentShader == null)");
            return -1;
        }

        // Only one 2D texture is accepted, so mSourceBaseSurfaces[0] is the sole input that later
        // resolution updates refer to.
        if (sources == null ||
                sources.length != 1 ||
                sources[0] == null ||
                sources[0].getTextureType() != BaseGLUtils.TextureType.TEXTURE_2D) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length != 1 || sources[0] == null || sources[0].getTextureType() != BaseGLUtils.TextureType.TEXTURE_2D)");
            return -1;
        }

        // The opacity filter is added first because later code fetches it with getPreBaseFilter(0)
        // and casts it to GPUImageOpacityFilter. Reordering these two calls would break that cast.
        if (mFilterInfo.mName.equals("凌波微步")) {
            mBaseFilterGroup.addBaseFilter(new GPUImageOpacityFilter(BaseGLUtils.TextureType.TEXTURE_2D));
            mBaseFilterGroup.addBaseFilter(new BaseFilter(BaseGLUtils.TextureType.TEXTURE_2D));
        } else {
            // This vertex shader applies vertexMatrix and textureMatrix, and it emits
            // textureCoordinate, the varying that every fragment shader above reads.
            mBaseFilterGroup.addBaseFilter(
                    new BaseFilter(
                            "uniform mat4 vertexMatrix;\n" +
                            "uniform mat4 textureMatrix;\n" +
                            "attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            "varying vec2 textureCoordinate;\n" +
                            "void main() {\n" +
                            "    gl_Position = vertexMatrix * position;\n" +
                            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                            "}",
                            mFilterInfo.mFragmentShader));
        }

        // Filters are added before this call so the base class configures a group that already
        // contains them.
        return super.onConfigGLResource(sources);
    }

    /**
     * Uniform locations are queried only after the base initialisation, so they come from the
     * filters set up there.
     */
    @Override
    protected void onInitGLResource() {
        super.onInitGLResource();

        // Resetting on every init means a reinitialised renderer clears the target again on its
        // next first draw.
        mFirst = true;

        mResolutionLocation =  mBaseFilterGroup.getMainBaseFilter().getLocationOfUniform("iResolution");
        mGlobalTimeLocation =  mBaseFilterGroup.getMainBaseFilter().getLocationOfUniform("iGlobalTime");

        // 初始值设定
        if (mFilterInfo.mName.equals("凌波微步")) {
            // Alpha blending on the opacity pre-filter lets later frames draw translucently over
            // the previous contents, the afterimage the first-draw clear removes.
            mBaseFilterGroup.getPreBaseFilter(0).setTransparent(true, BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA);
        }

        // Seeds iResolution with source 0's current size in pixels; the edge-glow shader divides
        // pixel offsets by it to get texture offsets.
        mBaseFilterGroup.getMainBaseFilter().setFloatVec2(
                mResolutionLocation,
                new float[]{
                        mSourceBaseSurfaces[0].getSurfaceWidth(),
                        mSourceBaseSurfaces[0].getSurfaceHeight()});
    }

    /**
     * Keeps iResolution in step with the input. Without this, an edge shader would keep sampling
     * neighbours by the old pixel spacing after a resize.
     */
    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface surface) {
        // 调整数据
        super.sourceSurfaceSizeChanged(surface);
        // The comparison is by reference; only the single configured source updates the uniform.
        if (surface == mSourceBaseSurfaces[0]) {
            mBaseFilterGroup.getMainBaseFilter().setFloatVec2(
                    mResolutionLocation,
                    new float[]{surface.getSurfaceWidth(), surface.getSurfaceHeight()});
        }
    }

    /**
     * Brackets the base draw so the first frame of the opacity path is drawn differently from the
     * rest.
     */
    @Override
    protected void preDrawTargetSurface() {
        // On the first draw, the target is cleared to opaque black and the pre-filter draws at
        // opacity 1, so the first frame fully replaces any leftover content.
        if (mFilterInfo.mName.equals("凌波微步") && mFirst) {
            // 第一次绘制: 清空残影并使用完全不透明
            GPUImageOpacityFilter preBaseFilter =
                    (GPUImageOpacityFilter) mBaseFilterGroup.getPreBaseFilter(0);
            // The clear is queued with runOnDraw, so it is issued as part of the filter's draw
            // rather than at this call.
            preBaseFilter.runOnDraw(() -> BaseGLUtils.clear(0.0f, 0.0f, 0.0f, 1.0f));
            preBaseFilter.setOpacity(1f);
        }

        // The base draw runs between the two opacity settings, so the full-opacity frame is the
        // one actually drawn.
        super.preDrawTargetSurface();

        // Every later frame uses opacity 0.25, so each new frame covers a quarter and earlier
        // frames fade out over successive draws.
        if (mFilterInfo.mName.equals("凌波微步") && mFirst) {
            ((GPUImageOpacityFilter) mBaseFilterGroup.getPreBaseFilter(0)).setOpacity(0.25f);
            mFirst = false;
        }
    }

    /**
     * Sets iGlobalTime, which drives every animation. For example, t = 0.5 gives scale 0.8 in
     * fast_scale_frag. The location comes from onInitGLResource, so call this only after init.
     */
    public void setCurrentTime(float time) {
        mBaseFilterGroup.getMainBaseFilter().setFloat(
                mGlobalTimeLocation,
                time);
    }

    /**
     * Plain holder for the effect configuration. Only the name and fragment shader affect
     * rendering, and the name is compared exactly, with equals, against the special-cased value.
     */
    public static class ToffeeFilterInfo {
        public String mName;
        public String mVertexShader;
        public String mFragmentShader;

        public ToffeeFilterInfo() { }

        /**
         * Stores the references as given; onConfigGLResource rejects an info with any of them
         * null.
         */
        public ToffeeFilterInfo(String name, String vs, String fs) {
            mName           = name;
            mVertexShader   = vs;
            mFragmentShader = fs;
        }
    }
}
