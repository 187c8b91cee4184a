/*
 * Chains two PhotoShopBlendShader passes. init builds them in order, the first in soft-light mode
 * and the second in direct mode. render then feeds each pass's output texture into the next. The
 * enable flag, opacity and mask textures go to every pass, while setEffectMode changes only the
 * first. The setters index the list by position, so they need a successful init before they run.
 */
package com.alberen.shader;

import java.util.ArrayList;

public class PsLightPassMgr {

    private static final String TAG = "PsLightPassMgr";

    /**
     * Number of passes that init builds and that the setters walk by index.
     */
    private static final int PS_VALUE = 2;

    private ArrayList<BaseObj> m_psList;

    private boolean m_bEnable;

    public PsLightPassMgr() {

        m_psList = new ArrayList<>();
        m_bEnable = true;

    }

    public void  setEnable(boolean bEnable) {

        m_bEnable = bEnable;

        for(BaseObj ss: m_psList) {
            ss.setEnable(m_bEnable);
        }

    }

    public boolean IsEnable() {
        return m_bEnable;
    }

    public  int release() {

        for(BaseObj ss: m_psList) {
            ss.release();
        }

        m_psList.clear();

        return 0;
    }

    public  int init(int showType, int width, int height) {

        int nRet = 0;



        // An error from one pass returns at once; passes built before it stay in the list for
        // release to free.
        for(int ii=0; ii<PS_VALUE; ii++) {

            PhotoShopBlendShader shader = new PhotoShopBlendShader();

            nRet = shader.init(showType, width, height);

            if(nRet < 0) {
                return nRet;
            }

            if(ii == 0) {
                shader.setEffectMode(PhotoShopBlendShader.EFFECT_BLEND_SOFT_LIGHT);
            }
            else {
                shader.setEffectMode(PhotoShopBlendShader.EFFECT_BLEND_DIRECT);
            }

            // Each new pass takes the current flag, so a setEnable made before init still applies.
            shader.setEnable(m_bEnable);

            m_psList.add(shader);
        }

        return nRet;
    }

    //如果需要 可以在外部设置 效果参数
    public void setEffectMode(int nMode) {

        PhotoShopBlendShader shader;
        int ii;

        for(ii=0; ii<PS_VALUE; ii++) {

            shader = (PhotoShopBlendShader) m_psList.get(ii);

            if(ii == 0) {
                shader.setEffectMode(nMode);
            }
        }

    }

    public void setOpaque(float fOpaque) {

        PhotoShopBlendShader shader;
        int ii;

        for(ii=0; ii<PS_VALUE; ii++) {

            shader = (PhotoShopBlendShader) m_psList.get(ii);

            shader.setOpaque(fOpaque);
        }

    }

    /**
     * ps1 goes to the soft-light pass and ps2 to the direct pass.
     */
    public void setMaskTexture(int ps1, int ps2) {

        PhotoShopBlendShader shader;
        int ii;

        for(ii=0; ii<PS_VALUE; ii++) {

            shader = (PhotoShopBlendShader) m_psList.get(ii);

            if(ii == 0) {
                shader.setTextureName(ps1);
            }
            else {
                 shader.setTextureName(ps2);
            }
        }

    }

    public ArrayList<BaseObj> getList() {
        return m_psList;
    }

    /**
     * The output of pass 0 becomes the input of pass 1; with an empty list the input id comes back
     * unchanged.
     */
    public  int render(int in_texId) {

        int texId = in_texId;

        for(BaseObj ss: m_psList) {

            texId = ss.render(texId);
        }

        return texId;
    }

}
