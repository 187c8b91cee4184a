/*
 * Drives a BasePlayer that decodes a url into a Surface wrapping the inherited SurfaceTexture, so
 * decoded frames land in the GL texture. init sets up the texture and wraps it in a Surface. Then,
 * on a dedicated player thread, it releases any old player and creates, initialises and begins a
 * new one. The listener restarts playback on completion and rebinds the surface on one info code.
 * On an error it reports through the callback and frees the player on the player thread. Once the
 * player thread takes over, failures reach the caller only through RenderErrCb.
 */
package com.alberen.shader;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.RenderErrCb;
import com.utils.base.BasePlayer;
import com.utils.base.UrlAttr;
import com.utils.thread.BaseThreadEx;

import java.nio.ByteBuffer;

public class SurfaceTextureManagerPlayer extends SurfaceTextureManager {

    private static final String TAG = "SurfaceTextureManagerPlayer";

    private static final int MSG_PLAYER_BEGIN = 0;
    private static final int MSG_PLAYER_RELEASE = 1;
    private static final int MSG_PLAYER_ERR = 2;


    /**
     * pri_begin reads this on every start, so a change takes effect at the next begin.
     */
    private int m_codeStyle = 0;

    private BasePlayer m_player_ctrl = null;
    private Surface m_surface = null;
    private String m_url = "";

    private BaseThreadEx m_player_thread = null;
    private UrlAttr m_url_attr = null;

    private RenderErrCb m_err_cb = null;


    public SurfaceTextureManagerPlayer() {

        m_url_attr = new UrlAttr();

        m_player_thread = new BaseThreadEx();

        m_player_thread.start();
    }

    public void setErrCb(RenderErrCb cb) {
        m_err_cb = cb;
    }

    public void setCodecBeforeInit(int codec) {

        // 只接受 0、1、2，其余取 0
        if(codec == 0 || codec == 1 || codec == 2) {
            m_codeStyle = codec;
        }
        else {
            m_codeStyle = 0;
        }



    }

    public int init(String url) {

        int nRet = 0;

        // A null or empty url returns -1 before any GL or thread work.
        if (url == null || url.equals("")) {
            return -1;
        }


        nRet = super.init();

        if (nRet < 0) {
            return nRet;
        }


        m_url = url;

        //创建surface
        if (m_surface == null) {

            // The Surface is made only once; later inits reuse it unless syncReleasePlayer has
            // replaced it.
            SurfaceTexture surface = super.getSurfaceTexture();

            m_surface = new Surface(surface);
        }

        // The old player is released first; if one existed, this also rebuilds the SurfaceTexture
        // and the Surface before the new player starts.
        syncReleasePlayer();

        syncCreatePlayer();



        return nRet;
    }

    @Override
    public boolean IsReady() {
        return super.IsReady();
    }

    private int pri_begin() {

        int nRet = 0;

        // An empty url, as after release, gives -1 without touching the player.
        if (m_url.equals("")) {

            nRet = -1;
        } else {


            UrlAttr.Url_Attr_Info urlInfo = m_url_attr.query_info();

            urlInfo.m_bIsSilence = 0;
            urlInfo.m_nMediaStyle = 0;
            urlInfo.m_nCodecStyle = m_codeStyle;
            urlInfo.m_pUrl = m_url;
            urlInfo.m_nCacheLevel = 0;

            m_url_attr.Invalid();

            // Returns the player's own result; callers treat negative values as failure.
            nRet = m_player_ctrl.begin(urlInfo.m_nCodecStyle, m_surface, m_url_attr);


        }

        return nRet;
    }

    private BasePlayer.player_listen m_CtrlListen =  new BasePlayer.player_listen() {
        @Override
        public void onPlayerPrepared(int width, int height) {

            LogDebug.i(TAG, "onPlayerPrepared width " + width + " height " + height);
        }

        @Override
        public void onPlayerComplete() {

            if (m_player_ctrl != null) {
                // On completion the player is reset and begun again on the same url, so playback
                // loops; a failed restart goes to the error callback.
                m_player_ctrl.reset();

                int nRet = pri_begin();
                if (nRet < 0) {
                    pri_err_cb();
                }
            }

            LogDebug.i(TAG, "complete seekTo 0");
        }

        @Override
        public void onPlayerInfo(int what, int arg) {

            if (what == 3) {

            } else if (what == 19) {

                if (m_player_ctrl != null) {

                    // Rebinds the player to the current Surface when this info code arrives.
                    m_player_ctrl.setSurface(m_surface);
                }
            }


        }

        @Override
        public void onPlayerErr(int what, int arg) {

            LogDebug.i(TAG, "onPlayerErr");

            pri_err_cb();

            // The release is queued asynchronously, so the listener returns before the player is
            // torn down.
            m_player_thread.AsyncQueueEvent(MSG_PLAYER_ERR, new Runnable() {
                @Override
                public void run() {

                    LogDebug.i(TAG, "onPlayerErr release player");

                    if (m_player_ctrl != null) {
                        m_player_ctrl.release();
                        m_player_ctrl = null;
                    }
                }
            });

        }

        @Override
        public void onPlayerBuffering(int percent) {

        }

        @Override
        public void onRendVideoData(ByteBuffer in_data, int offset, int len, int useFrame) {

        }

        @Override
        public void onQuerySurface() {

        }
    };

    private void syncCreatePlayer() {

        if (m_player_thread != null) {

            m_player_thread.SyncQueueEvent(MSG_PLAYER_BEGIN, new Runnable() {
                @Override
                public void run() {

                    // The player is created on the player thread, the same thread where its
                    // release tasks run.
                    m_player_ctrl = new BasePlayer();


                    if (m_player_ctrl != null) {


                        int nRet = m_player_ctrl.init();

                        if (nRet >= 0) {

                            m_player_ctrl.set_listen(m_CtrlListen);


                            nRet = pri_begin();

                            if (nRet < 0) {
                                pri_err_cb();
                            }


                        }


                    }
                }
            });


        }
    }

    private void syncReleasePlayer() {

        // Recorded before the release task runs, because that task clears m_player_ctrl.
        boolean bHadPlayer = false;

        if (m_player_ctrl != null) {
            bHadPlayer = true;
        }

        if (m_player_thread != null) {

            m_player_thread.SyncQueueEvent(MSG_PLAYER_RELEASE, new Runnable() {
                @Override
                public void run() {
                    if (m_player_ctrl != null) {

                        m_player_ctrl.release();

                        m_player_ctrl = null;
                    }
                }
            });


        }

        if (bHadPlayer) {

            //释放 本地资源
            super.reset();

            // The Surface wrapped the old SurfaceTexture, which reset replaced, so it is released
            // and a new Surface wraps the new texture.
            if (m_surface != null) {

                m_surface.release();

                LogDebug.i(TAG, "surface null");

                m_surface = null;
            }


            SurfaceTexture surface = super.getSurfaceTexture();

            m_surface = new Surface(surface);

        }
    }

    public void release() {

        // The player is released while the surface still exists; the thread, url, surface and
        // texture are released after it.
        syncReleasePlayer();


        if (m_player_thread != null) {
            m_player_thread.release();
            m_player_thread = null;
        }

        m_url = "";

        if (m_surface != null) {

            m_surface.release();

            LogDebug.i(TAG, "surface null");

            m_surface = null;
        }

        m_url_attr = null;

        super.release();

    }

    private void pri_err_cb() {

        if(m_err_cb != null) {
            // The same pair of codes is sent from every failure path here.
            m_err_cb.onErr(-900, -901);
        }

    }

}
