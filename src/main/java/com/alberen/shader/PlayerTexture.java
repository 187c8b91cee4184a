/*
 * Shows a media player's output as a GL texture. init builds one SurfaceTextureManagerPlayer and
 * caches its texture id. update latches the newest frame and its transform matrix once the player
 * has reported a frame, and release drops the player.
 */
package com.alberen.shader;

/**
 * func: 显示播放器的图像
 *
 */

public class PlayerTexture {

    private static final String TAG = "PlayerTexture";

    private SurfaceTextureManagerPlayer m_player;
    private int mTextureId = -1;
    private float[] mTextureMat = new float[16];

    public PlayerTexture() {

    }

    public  int release() {

        if(m_player != null) {

            m_player.release();
            m_player = null;
        }

        return 0;
    }

    public int init(String url) {


        int nRet = 0;

        // A second init while a player exists skips creation and returns 0, so the first url stays
        // in use.
        if(m_player == null) {

            m_player = new SurfaceTextureManagerPlayer();

            nRet = m_player.init(url);

            if(nRet < 0) {
                return nRet;
            }

            mTextureId = m_player.getTextureId();

        }

        return nRet;
    }

    public boolean update() {

        boolean bUpdate = false;

        if(m_player != null) {

            if(m_player.IsReady()) {

                m_player.getSurfaceTexture().updateTexImage();
                // The matrix is refilled only on updated frames, so otherwise getTextureMat keeps
                // returning the last one.
                m_player .getSurfaceTexture().getTransformMatrix(mTextureMat);

                bUpdate = true;
            }
        }

        return bUpdate;
    }

    public int getTextureId() {

        return  mTextureId;
    }

    public float[] getTextureMat() {

        return mTextureMat;
    }
}
