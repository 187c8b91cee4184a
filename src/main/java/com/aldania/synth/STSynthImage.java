/*
 * Image synth engine for one segment: it wraps an IMAbstractSynth, which is an IMSynthDemo when
 * style bit 0x10 is set, and advances it one frame per SynthRunProc call. begin starts it only
 * when not main ref. Each step then asks the time-sync callback whether to render, processes a
 * frame, and at EOF posts a single completion. Completion, error and surface requests are posted
 * to a Handler on the constructing thread's Looper or the main Looper, so listener callbacks run
 * there rather than inside SynthRunProc. Audio mix, PCM and plain Surface settings are ignored.
 */
package com.aldania.synth;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.aldania.image.IMAbstractSynth;
import com.aldania.image.IMSynthDemo;
import com.nativecore.utils.LogDebug;
import com.utils.base.UrlAttr;

/* 混图合成
 *
 */
public class STSynthImage extends STAbstractSynth
{
    private static final String TAG = "STSynthImage";

    private int m_img_style = 0;
    private boolean m_bMainRef = false; 
    private STTimeSyncCb m_timesync_cb = null;
    private STSingleListen m_ui_synth_listen = null;

    private IMAbstractSynth m_synth_img = null;
    /**
     * Ensures completion is posted once per run; clean clears it on reset and release.
     */
    private boolean m_bSendComplete = false;
    /**
     * Set only after begin succeeds; until then SynthRunProc does no work.
     */
    private boolean m_bReady = false;

    private EventHandler mEventHandler = null;
    /**
     * Message codes for the handler; PREPARE is accepted but does nothing.
     */
    private static final int IMG_MSG_PREPARE = 0;
    private static final int IMG_MSG_QUERY_SURFACE = 1;
    private static final int IMG_MSG_COMPLETE = 2;
    private static final int IMG_MSG_ERR = 3;

    private void sendComplete(boolean bFlag)
    {
        m_bSendComplete = bFlag;
    }

    private boolean isSendComplete()
    {
        return m_bSendComplete;
    }

    private void setReady(boolean bFlag)
    {
        m_bReady = bFlag;
    }

    private boolean isReady()
    {
        return m_bReady;
    }

    @Override
    public void set_audmix(boolean bMix)
    {
    }

    @Override
    public void set_mainref(boolean bRef)
    {
        m_bMainRef = bRef;
    }

    @Override
    public boolean is_main_ref()
    {
        return m_bMainRef;
    }

    @Override
    public void set_pcm_listen(pcm_cap_interf cb)
    {
    }

    @Override
    public void set_synth_listen(STSingleListen listen)
    {
        m_ui_synth_listen = listen;
    }

    @Override
    public void set_timesync_listen(STTimeSyncCb listen)
    {
        m_timesync_cb = listen;
    }

    /**
     * When not ready it returns 3 without work, and at EOF it posts completion once and returns 3.
     * Otherwise, when not main ref, it asks IsRend with the previous render time and returns early
     * on 3. If it proceeds, the procFrame result is returned: a negative result also posts an
     * error, and 3 is turned into 5 while posting a surface query.
     */
    @Override
    public int SynthRunProc()
    {
        int nTimeState = 3; //continue

        if(isReady()) {
            if(m_synth_img.isEOF()) {
                // send complete only once at eof
                if(isSendComplete() == false) {
                    pri_send_msg(IMG_MSG_COMPLETE);
                    sendComplete(true);
                }
            }
            else {
                if(is_main_ref() == false) {
                    // not main ref need use time ctrl
                    nTimeState = m_timesync_cb.IsRend(m_synth_img.getPreRendTime(), 0);
                    if(nTimeState == 3) {
                        return nTimeState;
                    }
                }

                int Ret = m_synth_img.procFrame();
                nTimeState = Ret;
                if(Ret < 0) {
                    pri_send_msg(IMG_MSG_ERR);
                }
                
                ////NOTE: when no main ref, surface need return event drive, so here need wait
                if(Ret == 3) {
                    LogDebug.i(TAG, "no main ref no surface wait return echo");
                    nTimeState = 5;
                    pri_send_msg(IMG_MSG_QUERY_SURFACE);
                }
            }
        }
        return nTimeState;
    }

    @Override
    public int getDuration()
    {
        return m_synth_img.getDuration();
    }

    @Override
    public int getCurrentPosition()
    {
        return m_synth_img.getCurrentPosition();
    }

    /**
     * When main ref is set it only logs and returns 0 without marking ready, so SynthRunProc stays
     * idle. Otherwise it starts the image synth with the URL from attr and marks ready on a
     * non-negative result.
     */
    @Override
    public int begin(int codecStyle, UrlAttr attr, STSynthInfo info)
    {
        int Ret = 0;

        if(is_main_ref()) {
            LogDebug.e(TAG, "now not support main ref, after add");
        }
        else {
            UrlAttr.Url_Attr_Info url_info = attr.query_info();
            Ret = m_synth_img.begin(url_info.m_pUrl);
            if(Ret >= 0) {
                setReady(true);
            }
        }
        return Ret;
    }

    /**
     * Clears both flags and removes pending messages, so a completion or error queued by the
     * previous run is not delivered after reset or release.
     */
    private void clean()
    {
        sendComplete(false);
        setReady(false);

        mEventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int reset()
    {
        clean();

        m_synth_img.reset();
        return 0;
    }

    @Override
    public int release()
    {
        clean();

        if(m_synth_img != null) {
            m_synth_img.release();
            m_synth_img = null;
        }
        return 0;
    }

    @Override
    public void setSurface(Surface surface)
    {
        //empty
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surface)
    {
        m_synth_img.setSurfaceTexture(surface);
    }

    @Override
    public void SetRendSyncValid()
    {
        //empty;
    }

    /**
     * The handler binds to the constructing thread's Looper, so listener callbacks will run on
     * that thread.
     */
    public STSynthImage(int nStyle)
    {
        if((nStyle & 0x10) != 0) {
            m_synth_img = new IMSynthDemo();
        }
        pri_init_handler();

        m_img_style = nStyle;
    }

    /**
     * Posting is asynchronous; the listener runs later on the handler's thread.
     */
    private void pri_send_msg(int msgcode)
    {
        Message m = mEventHandler.obtainMessage();
        m.what = msgcode;
        if(mEventHandler != null) {
            mEventHandler.sendMessage(m);
        }
    }

    /**
     * Prefers the calling thread's Looper and falls back to the main Looper.
     */
    private void pri_init_handler()
    {
        Looper looper ;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        }
    }

    private class EventHandler extends Handler
    {
        public EventHandler(Looper looper) {
            super(looper);
        }

        /**
         * Each case checks the listener before calling it; errors are always reported as -1, -1.
         */
        @Override
        public void handleMessage(Message message) {
            switch(message.what)
            {
                case IMG_MSG_PREPARE:
                      break;
                case IMG_MSG_QUERY_SURFACE:
                      if(m_ui_synth_listen != null) {
                          m_ui_synth_listen.onQuerySurface();
                      }
                      break;
                case IMG_MSG_COMPLETE:
                      if(m_ui_synth_listen != null) {
                          m_ui_synth_listen.onComplete();
                      }
                      break;
                case IMG_MSG_ERR:
                      if(m_ui_synth_listen != null) {
                          m_ui_synth_listen.onErr(-1, -1);
                      }
                      break;
                default:
                      break;
            }
        }
    }
}
