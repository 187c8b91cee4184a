/*
 * Sets up an offscreen surface that draws into its own framebuffer and applies a fixed set of
 * RenderManager effect settings. The constructor installs a target interface that saves the
 * currently bound framebuffer before each draw, binds this surface's framebuffer core, and
 * restores the saved binding afterwards. init runs the parent init, builds a fresh RenderManager,
 * loads two composer bundles, applies fixed per-key intensities, and allocates one 2D texture.
 * getTextureID exposes that texture, and release frees the texture and the manager before calling
 * the parent release.
 */
package com.bribenor;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.RenderManager;

/**
 * 字节美颜framebuffer base surface,离屏渲染
 */
public class BytedFramebufferBaseSurface extends FramebufferBaseSurface {
    private static final String TAG = "BaseRender.BytedFramebufferBaseSurface";

    private static final String mLicensePath = "/sdcard/worksdir/Byted2/resource/LicenseBag.bundle/sample_app_license.licbag";
    private static final String mModelDir = "/sdcard/worksdir/Byted2/resource/ModelResource.bundle";

    /**
     * One-element texture array created by init; it is null before init and after release, and
     * getTextureID then reports 0.
     */
    private int[] mTextures;

    /**
     * Replaced with a new instance on every successful call to init.
     */
    protected RenderManager mRenderManager;
    private float mFilterIntensity = 0f;
    private Context mContext;

    public BytedFramebufferBaseSurface(Context context) {
        super(false);
        mContext = context;
        setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(true) {
            // Framebuffer that was bound before the current draw, kept so afterDrawSurface can put
            // it back.
            int mBindingFramebuffer;

            @Override
            public int beforeDrawSurface() {
                // The caller's binding is saved before binding this surface's framebuffer;
                // otherwise that binding would be lost once the draw finishes.
                mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
                BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
                return 0;
            }

            @Override
            public int afterDrawSurface(int result) {
                // Restores the saved binding, clears the saved value to 0 and passes the draw
                // result through unchanged.
                BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
                mBindingFramebuffer = 0;
                return result;
            }
        });
    }

    @Override
    public int init(FramebufferCore framebufferCore, int width, int height) {
        int ret = super.init(framebufferCore, width, height);
        // If the parent init returns a negative value, init fails with -1 before any RenderManager
        // is created.
        if (ret < 0) {
            return -1;
        }

        // A manager left from an earlier init gets the same b() call that release uses before it
        // is replaced.
        if (mRenderManager != null) {
            mRenderManager.b();
        }
        mRenderManager = new RenderManager();
        if (ret != 0) {
            return -1;
        }
        // mFilterIntensity is set to 0 only when this call returns true.
        if (mRenderManager.a(BytedEffectConstants.IntensityType.Filter.getId(), 0.0f)) {
            mFilterIntensity = 0.0f;
        }

        String[] composerPaths = {"/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/beauty_Android_live",
                "/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live"};
        // Any nonzero result from loading the two bundle paths makes init return -1, and the new
        // manager stays assigned.
        if (mRenderManager.b(composerPaths) != 0) {
            return -1;
        }

        //美颜
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/beauty_Android_live", "smooth", 0.80f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/beauty_Android_live", "whiten", 0.30f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/beauty_Android_live", "sharp", 0.32f);

        //美型
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Overall", 0.5f);
        // Each call passes a bundle path, a key inside that bundle and a fixed intensity. The keys
        // from this line on go to the reshape_live bundle.
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_CutFace", 1.0f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Face", 1.0f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Eye", 1.0f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_RotateEye", 0.9f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Zoom_Cheekbone", 0.9f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Zoom_Jawbone", 0.5f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Nose", 0.9f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_MovNose", 0.25f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Chin", 0.9f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Forehead", 0.9f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_ZoomMouth", 0.9f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_MouthCorner", 0.9f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Eye_Spacing", 0.9f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Eye_Move", 0.9f);
        mRenderManager.a("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_MovMouth", 0.9f);

        mRenderManager.c("");

        // The texture is created only on the first init. For example, init(1280, 720) followed by
        // init(640, 480) keeps the 1280x720 texture.
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
            BaseGLUtils.texImage2D(mTextures[0], width, height, null);
        }
        // A return value of 0 means every step succeeded.
        return 0;
    }

    @Override
    public void release() {
        // The texture and the manager are freed and the context is cleared before the parent
        // release runs.
        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
        }

        if (mRenderManager != null) {
            mRenderManager.b();
            mRenderManager = null;
        }
        mContext = null;

        super.release();
    }

    @Override
    public int getTextureID() {
        if (mTextures != null) {
            // This is the texture allocated in init.
            return mTextures[0];
        }
        return 0;
    }
}
