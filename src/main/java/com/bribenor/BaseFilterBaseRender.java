/*
 * Builds a renderer that applies one image filter chosen by an integer index. onConfigGLResource
 * checks the input surfaces and reads the texture type of the first one. For indices below
 * FILTER_INDEX_BASE_FILTER_GROUP it adds the matching filter to the inherited mBaseFilterGroup,
 * then hands the sources to the parent's own setup. setPercentage later maps a 0–100 slider value
 * onto that filter's one tunable parameter through a three-point piecewise-linear curve, casting
 * the group's main filter to the type the same index created. Both methods branch on the same
 * index, and setPercentage is only meaningful after configuration has added the filter.
 */
package com.bribenor;

import android.graphics.PointF;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BrightnessSaturationContrastFilter;
import com.bribenor.BaseFilter.ExtMlpBrannanFilter;
import com.bribenor.BaseFilter.ExtMlpCleanFilter;
import com.bribenor.BaseFilter.ExtMlpHaidaoFilter;
import com.bribenor.BaseFilter.ExtMlpInkwellFilter;
import com.bribenor.BaseFilter.ExtMlpMeishixiangcunFilter;
import com.bribenor.BaseFilter.ExtMlpModengFilter;
import com.bribenor.BaseFilter.ExtMlpShenmiFilter;
import com.bribenor.BaseFilter.ExtMlpTonghuaFilter;
import com.bribenor.BaseFilter.ExtMlpValenciaFilter;
import com.bribenor.BaseFilter.ExtMlpWaldenFilter;
import com.bribenor.BaseFilter.ExtMlpXinxianFilter;
import com.bribenor.BaseFilter.ExtMlpYinghuaFilter;
import com.bribenor.BaseFilter.FadeFilter;
import com.bribenor.BaseFilter.GPUImageBrightnessFilter;
import com.bribenor.BaseFilter.GPUImageContrastFilter;
import com.bribenor.BaseFilter.GPUImageLookupFilter;
import com.bribenor.BaseFilter.GPUImageOpacityFilter;
import com.bribenor.BaseFilter.GPUImageSaturationFilter;
import com.bribenor.BaseFilter.GPUImageSharpenFilter;
import com.bribenor.BaseFilter.GPUImageVignetteFilter;
import com.bribenor.BaseFilter.GPUImageWhiteBalanceFilter;
import com.bribenor.BaseFilter.LookupSmallFilter;
import com.bribenor.BaseFilter.PsLightFilter;

public class BaseFilterBaseRender extends SquareTexturesBaseRender
{
    /**
     * Zero has no branch in onConfigGLResource, so a renderer built with it fails configuration
     * with -1.
     */
    public static final int  FILTER_INDEX_Unknown                         = 0;
    public static final int  FILTER_INDEX_ExtMlpBrannan                   = 1;
    public static final int  FILTER_INDEX_ExtMlpClean                     = 2;
    public static final int  FILTER_INDEX_ExtMlpHaidao                    = 3;
    public static final int  FILTER_INDEX_ExtMlpInkwell                   = 4;
    public static final int  FILTER_INDEX_ExtMlpMeishixiangcun            = 5;
    public static final int  FILTER_INDEX_ExtMlpModeng                    = 6;
    public static final int  FILTER_INDEX_ExtMlpShenmi                    = 7;
    public static final int  FILTER_INDEX_ExtMlpTonghua                   = 8;
    public static final int  FILTER_INDEX_ExtMlpValencia                  = 9;
    public static final int  FILTER_INDEX_ExtMlpWalden                    = 10;
    public static final int  FILTER_INDEX_ExtMlpXinxian                   = 11;
    public static final int  FILTER_INDEX_ExtMlpYinghua                   = 12;
    
    /**
     * Of the indices 101 to 169, only Brightness, Contrast, Lookup, Opacity, Saturation, Sharpen,
     * Vignette and WhiteBalance have a branch in onConfigGLResource; any other value in this block
     * makes it return -1 without calling the parent setup.
     */
    public static final int  FILTER_INDEX_GPUImage3x3Convolution          = 101;
    public static final int  FILTER_INDEX_GPUImage3x3TextureSampling      = 102;
    public static final int  FILTER_INDEX_GPUImageAddBlend                = 103;
    public static final int  FILTER_INDEX_GPUImageAlphaBlend              = 104;
    public static final int  FILTER_INDEX_GPUImageBilateral               = 105;
    public static final int  FILTER_INDEX_GPUImageBrightness              = 106;
    public static final int  FILTER_INDEX_GPUImageBulgeDistortion         = 107;
    public static final int  FILTER_INDEX_GPUImageCGAColorspace           = 108;
    public static final int  FILTER_INDEX_GPUImageChromaKeyBlend          = 109;
    public static final int  FILTER_INDEX_GPUImageColorBalance            = 110;
    public static final int  FILTER_INDEX_GPUImageColorBlend              = 111;
    public static final int  FILTER_INDEX_GPUImageColorBurnBlend          = 112;
    public static final int  FILTER_INDEX_GPUImageColorDodgeBlend         = 113;
    public static final int  FILTER_INDEX_GPUImageColorInvert             = 114;
    public static final int  FILTER_INDEX_GPUImageColorMatrix             = 115;
    public static final int  FILTER_INDEX_GPUImageContrast                = 116;
    public static final int  FILTER_INDEX_GPUImageCrosshatch              = 117;
    public static final int  FILTER_INDEX_GPUImageDarkenBlend             = 118;
    public static final int  FILTER_INDEX_GPUImageDifferenceBlend         = 119;
    public static final int  FILTER_INDEX_GPUImageDilation                = 120;
    public static final int  FILTER_INDEX_GPUImageDirectionalSobelEdgeDetection = 121;
    public static final int  FILTER_INDEX_GPUImageDissolveBlend           = 122;
    public static final int  FILTER_INDEX_GPUImageDivideBlend             = 123;
    public static final int  FILTER_INDEX_GPUImageEmboss                  = 124;
    public static final int  FILTER_INDEX_GPUImageExclusionBlend          = 125;
    public static final int  FILTER_INDEX_GPUImageExposure                = 126;
    public static final int  FILTER_INDEX_GPUImageFalseColor              = 127;
    public static final int  FILTER_INDEX_GPUImageGamma                   = 128;
    public static final int  FILTER_INDEX_GPUImageGlassSphere             = 129;
    public static final int  FILTER_INDEX_GPUImageGrayscale               = 130;
    public static final int  FILTER_INDEX_GPUImageHalftone                = 131;
    public static final int  FILTER_INDEX_GPUImageHardLightBlend          = 132;
    public static final int  FILTER_INDEX_GPUImageHaze                    = 133;
    public static final int  FILTER_INDEX_GPUImageHighlightShadow         = 134;
    public static final int  FILTER_INDEX_GPUImageHueBlend                = 135;
    public static final int  FILTER_INDEX_GPUImageHue                     = 136;
    public static final int  FILTER_INDEX_GPUImageKuwahara                = 137;
    public static final int  FILTER_INDEX_GPUImageLaplacian               = 138;
    public static final int  FILTER_INDEX_GPUImageLevels                  = 139;
    public static final int  FILTER_INDEX_GPUImageLightenBlend            = 140;
    public static final int  FILTER_INDEX_GPUImageLinearBurnBlend         = 141;
    public static final int  FILTER_INDEX_GPUImageLookup                  = 142;
    public static final int  FILTER_INDEX_GPUImageLuminosityBlend         = 143;
    public static final int  FILTER_INDEX_GPUImageMonochrome              = 144;
    public static final int  FILTER_INDEX_GPUImageMultiplyBlend           = 145;
    public static final int  FILTER_INDEX_GPUImageNonMaximumSuppression   = 146;
    public static final int  FILTER_INDEX_GPUImageNormalBlend             = 147;
    public static final int  FILTER_INDEX_GPUImageOpacity                 = 148;
    public static final int  FILTER_INDEX_GPUImageOverlayBlend            = 149;
    public static final int  FILTER_INDEX_GPUImagePixelation              = 150;
    public static final int  FILTER_INDEX_GPUImagePosterize               = 151;
    public static final int  FILTER_INDEX_GPUImageRGB                     = 152;
    public static final int  FILTER_INDEX_GPUImageSaturationBlend         = 153;
    public static final int  FILTER_INDEX_GPUImageSaturation              = 154;
    public static final int  FILTER_INDEX_GPUImageScreen                  = 155;
    public static final int  FILTER_INDEX_GPUImageSepia                   = 156;
    public static final int  FILTER_INDEX_GPUImageSharpen                 = 157;
    public static final int  FILTER_INDEX_GPUImageSobelThreshold          = 158;
    public static final int  FILTER_INDEX_GPUImageSoftLightBlend          = 159;
    public static final int  FILTER_INDEX_GPUImageSourceOverBlend         = 160;
    public static final int  FILTER_INDEX_GPUImageSphereRefraction        = 161;
    public static final int  FILTER_INDEX_GPUImageSubtractBlend           = 162;
    public static final int  FILTER_INDEX_GPUImageSwirl                   = 163;
    public static final int  FILTER_INDEX_GPUImageToneCurve               = 164;
    public static final int  FILTER_INDEX_GPUImageToon                    = 165;
    public static final int  FILTER_INDEX_GPUImageTransform               = 166;
    public static final int  FILTER_INDEX_GPUImageVignette                = 167;
    public static final int  FILTER_INDEX_GPUImageWeakPixelInclusion      = 168;
    public static final int  FILTER_INDEX_GPUImageWhiteBalance            = 169;
    
    /**
     * Although listed apart, 1101 is at or above FILTER_INDEX_BASE_FILTER_GROUP, so
     * onConfigGLResource treats it like the group indices: no filter is added and control passes
     * straight to the parent setup.
     */
    public static final int  FILTER_INDEX_GaussianCircleBlur              = 1101;
    
    /**
     * CenterScale and Circle have no branch in onConfigGLResource and fail with -1; Fade,
     * LookupSmall, PsLight and BrightnessSaturationContrast are built there, and of those only
     * Fade and BrightnessSaturationContrast also respond to setPercentage.
     */
    public static final int  FILTER_INDEX_CenterScale                     = 201;
    public static final int  FILTER_INDEX_Circle                          = 202;
    public static final int  FILTER_INDEX_Fade                            = 203;
    public static final int  FILTER_INDEX_LookupSmall                     = 204;
    public static final int  FILTER_INDEX_PsLight                         = 205;
    public static final int  FILTER_INDEX_BrightnessSaturationContrast    = 210;

    /**
     * Threshold rather than a filter: onConfigGLResource compares mFilterIndex against it, and
     * every index from 1000 up, including this one and any unlisted value, takes the branch that
     * adds nothing to mBaseFilterGroup.
     */
    public static final int  FILTER_INDEX_BASE_FILTER_GROUP              = 1000;
    /**
     * These seven indices are the ones named in onConfigGLResource's switch, but each case only
     * breaks, so they behave exactly like any other index at or above 1000.
     */
    public static final int  FILTER_INDEX_GPUImageBoxBlur                 = 1001;
    public static final int  FILTER_INDEX_GPUImageGaussianBlur            = 1002;
    public static final int  FILTER_INDEX_GPUImageRGBDilation             = 1003;
    public static final int  FILTER_INDEX_GPUImageSketch                  = 1004;
    public static final int  FILTER_INDEX_GPUImageSmoothToon              = 1005;
    public static final int  FILTER_INDEX_GPUImageSobelEdgeDetection      = 1006;
    public static final int  FILTER_INDEX_GPUImageThresholdEdgeDetection  = 1007;
    
    private static final String TAG = "BaseRender.BaseFilterBaseRender";
    /**
     * Set once in the constructor and never changed; it picks the filter in onConfigGLResource and
     * the setter in setPercentage, so the two methods must keep matching branches for each value.
     */
    private int mFilterIndex;
    
    /**
     * The index is not checked here; an unsupported value only surfaces later as -1 from
     * onConfigGLResource or setPercentage.
     */
    public BaseFilterBaseRender(int filterIndex)
    {
        super();
        
        mFilterIndex = filterIndex;
    }

    /**
     * Returns -1 on invalid sources or on an index below 1000 with no matching filter; otherwise
     * returns whatever the parent's onConfigGLResource returns after the filter, if any, has been
     * added.
     */
    protected int onConfigGLResource(SourceBaseSurface[] sources)
    {
        // The first source is mandatory because its texture type is what the filters below are
        // built for.
        if (sources == null || sources.length < 1 || sources[0] == null)
        {
            LogDebug.e(TAG, "setPercentage() error! (sources == null || sources.length < 1 || sources[0] == null)");
            
            return -1;
        }
        
        // Starting at 1 leaves the first source free to have any texture type, while every extra
        // source must be a non-null TEXTURE_2D; one bad entry, such as a null sources[2], rejects
        // the whole call.
        for (int i = 1; i < sources.length; ++i)
        {
            if (sources[i] == null || sources[i].getTextureType() != BaseGLUtils.TextureType.TEXTURE_2D)
            {
                LogDebug.e(TAG, "setPercentage() error! (sources[" + i + "] == null || sources[" + i + "].getTextureType() != BaseGLUtils.TextureType.TEXTURE_2D)");
                
                return -1;
            }
        }
        // Passed to most filter constructors; Sharpen, WhiteBalance and Vignette are built without
        // it.
        final BaseGLUtils.TextureType textureType = sources[0].getTextureType();
        
        // At most one filter is added per call in this branch; the chain's final else returns -1
        // before the parent setup runs, so an unknown index never reaches
        // super.onConfigGLResource.
        if (mFilterIndex < FILTER_INDEX_BASE_FILTER_GROUP)
        {
            // Contrast is constructed with 1.0f, the same value setPercentage gives it at 50
            // percent.
            if (mFilterIndex == FILTER_INDEX_ExtMlpBrannan)
                mBaseFilterGroup.addBaseFilter(new ExtMlpBrannanFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpClean)
                mBaseFilterGroup.addBaseFilter(new ExtMlpCleanFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpHaidao)
                mBaseFilterGroup.addBaseFilter(new ExtMlpHaidaoFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpInkwell)
                mBaseFilterGroup.addBaseFilter(new ExtMlpInkwellFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpMeishixiangcun)
                mBaseFilterGroup.addBaseFilter(new ExtMlpMeishixiangcunFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpModeng)
                mBaseFilterGroup.addBaseFilter(new ExtMlpModengFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpShenmi)
                mBaseFilterGroup.addBaseFilter(new ExtMlpShenmiFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpTonghua)
                mBaseFilterGroup.addBaseFilter(new ExtMlpTonghuaFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpValencia)
                mBaseFilterGroup.addBaseFilter(new ExtMlpValenciaFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpWalden)
                mBaseFilterGroup.addBaseFilter(new ExtMlpWaldenFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpXinxian)
                mBaseFilterGroup.addBaseFilter(new ExtMlpXinxianFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_ExtMlpYinghua)
                mBaseFilterGroup.addBaseFilter(new ExtMlpYinghuaFilter(textureType));
            
            else if (mFilterIndex == FILTER_INDEX_GPUImageLookup)
                mBaseFilterGroup.addBaseFilter(new GPUImageLookupFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_LookupSmall)
                mBaseFilterGroup.addBaseFilter(new LookupSmallFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_PsLight)
                mBaseFilterGroup.addBaseFilter(new PsLightFilter(textureType));
            
            else if (mFilterIndex == FILTER_INDEX_GPUImageContrast)
                mBaseFilterGroup.addBaseFilter(new GPUImageContrastFilter(textureType, 1.0f));
            else if (mFilterIndex == FILTER_INDEX_GPUImageBrightness)
                mBaseFilterGroup.addBaseFilter(new GPUImageBrightnessFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_GPUImageSharpen)
                    mBaseFilterGroup.addBaseFilter(new GPUImageSharpenFilter());
            else if (mFilterIndex == FILTER_INDEX_GPUImageSaturation)
                mBaseFilterGroup.addBaseFilter(new GPUImageSaturationFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_GPUImageOpacity)
                mBaseFilterGroup.addBaseFilter(new GPUImageOpacityFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_GPUImageWhiteBalance)
                mBaseFilterGroup.addBaseFilter(new GPUImageWhiteBalanceFilter());
            else if (mFilterIndex == FILTER_INDEX_GPUImageVignette)
            {
                // The vignette gets fixed arguments: the point (0.5, 0.5), a colour of zero in all
                // three components, and 0.75 twice; setPercentage at 50 or above yields 0.75 for
                // the vignette start, the same number passed here.
                final PointF centralPoint = new PointF();
                centralPoint.x = 0.5f;
                centralPoint.y = 0.5f;
                
                final float vignetteColor[] = new float[3];
                vignetteColor[0] = 0f;
                vignetteColor[1] = 0f;
                vignetteColor[2] = 0f;
                
                mBaseFilterGroup.addBaseFilter(new GPUImageVignetteFilter(centralPoint, vignetteColor, 0.75f, 0.75f));
            }
            
            else if (mFilterIndex == FILTER_INDEX_Fade)
                mBaseFilterGroup.addBaseFilter(new FadeFilter(textureType));
            else if (mFilterIndex == FILTER_INDEX_BrightnessSaturationContrast)
                mBaseFilterGroup.addBaseFilter(new BrightnessSaturationContrastFilter(textureType));
            
            else
                return -1;
        }
        else
        {
            // Every listed case just breaks and there is no default, so the switch changes
            // nothing; all indices at or above 1000 reach the parent setup with no filter added by
            // this class.
            switch (mFilterIndex)
            {
            case FILTER_INDEX_GPUImageBoxBlur :
            case FILTER_INDEX_GPUImageGaussianBlur :
            case FILTER_INDEX_GPUImageRGBDilation :
            case FILTER_INDEX_GPUImageSketch :
            case FILTER_INDEX_GPUImageSmoothToon :
            case FILTER_INDEX_GPUImageSobelEdgeDetection :
            case FILTER_INDEX_GPUImageThresholdEdgeDetection :
            {
                break;
            }
            }
        }
        
        // Reached only after a filter was added for an index below 1000, or for any index at or
        // above 1000.
        return super.onConfigGLResource(sources);
    }
    
    /**
     * Returns 0 after updating the parameter, or -1 when called off the work thread or when the
     * index has no adjustable parameter, as with the ExtMlp filters, Lookup, LookupSmall and
     * PsLight.
     */
    public int setPercentage(int percentage)
    {
        // The filter setters are only called from the thread getWorkThread reports; any other
        // thread gets -1 and nothing changes.
        if (getWorkThread() != Thread.currentThread())
        {
            LogDebug.e(TAG, "setPercentage() error! (mWorkThread != Thread.currentThread())");

            return -1;
        }
        
        // Out-of-range input is clamped rather than rejected, e.g. 150 becomes 100 and -5 becomes
        // 0, so getValue only ever sees 0 to 100.
        if (percentage < 0)
            percentage = 0;
        else if (percentage > 100)
            percentage = 100;
        
        // Each cast relies on the group's main filter being the object onConfigGLResource created
        // for this same index. Contrast maps 25 to 0.95, 50 to 1.0 and 75 to 1.3; brightness runs
        // from -0.2 at 0 to 0.35 at 100; white balance gives 7000 at 75; vignette start stays at
        // 0.75 from 50 upward because mid equals sup; the BrightnessSaturationContrast branch only
        // sets brightness.
        if (mFilterIndex == FILTER_INDEX_GPUImageContrast)
        {
            ((GPUImageContrastFilter)mBaseFilterGroup.getMainBaseFilter()).setContrast(getValue(percentage, 0.9f, 1.0f, 1.6f));
        }
        else if (mFilterIndex == FILTER_INDEX_GPUImageBrightness)
        {
            ((GPUImageBrightnessFilter)mBaseFilterGroup.getMainBaseFilter()).setBrightness(getValue(percentage, -0.2f, 0f, 0.35f));
        }
        else if (mFilterIndex == FILTER_INDEX_GPUImageSharpen)
        {
            ((GPUImageSharpenFilter)mBaseFilterGroup.getMainBaseFilter()).setSharpness(getValue(percentage, -4f, 0f, 4f));
        }
        else if (mFilterIndex == FILTER_INDEX_GPUImageSaturation)
        {
            ((GPUImageSaturationFilter)mBaseFilterGroup.getMainBaseFilter()).setSaturation(getValue(percentage, 0.15f, 1.0f, 2.0f));
        }
        else if (mFilterIndex == FILTER_INDEX_GPUImageOpacity)
        {
            ((GPUImageOpacityFilter)mBaseFilterGroup.getMainBaseFilter()).setOpacity(getValue(percentage, 0f, 0.5f, 1.0f));
        }
        else if (mFilterIndex == FILTER_INDEX_GPUImageWhiteBalance)
        {
            ((GPUImageWhiteBalanceFilter)mBaseFilterGroup.getMainBaseFilter()).setTemperature(getValue(percentage, 4550.0f, 5000f, 9000f));
        }
        else if (mFilterIndex == FILTER_INDEX_GPUImageVignette)
        {
            ((GPUImageVignetteFilter)mBaseFilterGroup.getMainBaseFilter()).setVignetteStart(getValue(percentage, 0.35f, 0.75f, 0.75f));
        }
        else if (mFilterIndex == FILTER_INDEX_Fade)
        {
            ((FadeFilter)mBaseFilterGroup.getMainBaseFilter()).setFade(getValue(percentage, 0.0f, 0.5f, 1.0f));
        }
        else if (mFilterIndex == FILTER_INDEX_BrightnessSaturationContrast)
        {
            ((BrightnessSaturationContrastFilter)mBaseFilterGroup.getMainBaseFilter()).setBrightness(getValue(percentage, 0.0f, 1.0f, 2.0f));
        }
        else return -1;
        
        return 0;
    }
    
    /**
     * Splits 0–100 into two linear halves: 0 to 49 run from inf toward mid, exactly 50 returns
     * mid, and 51 to 100 run from mid to sup, each half's percentage doubled to span 0–100. With
     * contrast's 0.9, 1.0, 1.6: 25 gives range(50, 0.9, 1.0) = 0.95, 49 gives range(98, 0.9, 1.0)
     * = 0.998, 75 gives range(50, 1.0, 1.6) = 1.3. The two halves can have different slopes, here
     * 0.1 below mid and 0.6 above.
     */
    private float getValue(int percentage, float inf, float mid, float sup)
    {
        if (percentage < 50)
            return range(percentage * 2, inf, mid);
        else if (percentage == 50)
            return mid;
        else
            return range((percentage - 50) * 2, mid, sup);
    }
    
    /**
     * Same split as the float version but with integer arithmetic, so each half's result is
     * truncated by the integer range.
     */
    private int getValue(int percentage, int inf, int mid, int sup)
    {
        if (percentage < 50)
            return range(percentage * 2, inf, mid);
        else if (percentage == 50)
            return mid;
        else
            return range((percentage - 50)* 2, mid, sup);
    }
    
    /**
     * Multiplies before dividing so small spans keep their steps, e.g. range(50, 0, 3) = 150 / 100
     * = 1; the division truncates toward zero, so range(50, 0, -3) gives -1, and (end - start) *
     * percentage must fit in an int.
     */
    private int range(int percentage, int start, int end)
    {
        return (end - start) * percentage / 100 + start;
    }
    
    /**
     * Linear interpolation with float division: percentage 0 gives start and 100 gives end, e.g.
     * range(50, 4550, 5000) = 450 * 50 / 100 + 4550 = 4775.
     */
    private float range(int percentage, float start, float end)
    {
        return (end - start) * percentage / 100.0f + start;
    }
}
