/*
 * Holds one segment's synth engine, chosen from style bits at construction, and forwards control
 * calls to it. begin builds URL attributes from the stored STSynthInfo and the engine's main-ref
 * flag before starting the engine, so setSynthInfo must be called first.
 */
package com.aldania.synth;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.nativecore.utils.LogDebug;
import com.utils.base.BaseMediaSynth;
import com.utils.base.UrlAttr;

/*
 *  local Class, single media related
 *
 * 
 */
public class STSingleMedia
{
    private static final String TAG = "STSingleMedia";

    private int m_nSegIdx = 0; // the idx for ui idx
    private STAbstractSynth m_synth_vt = null; // impl obj
    private STSynthInfo m_info = null;

    /**
     * Bit 1 is checked before bit 2, so style 3 gives a BaseMediaSynth; with neither bit set no
     * engine is created.
     */
    public STSingleMedia(int nStyle)
    {
        //add impl
        if((nStyle & 1) != 0) {
            m_synth_vt = new BaseMediaSynth(nStyle);
        } 
        else if((nStyle & 2) != 0) {
            m_synth_vt = new STSynthImage(nStyle);
        }     
    }

    public void setSynthInfo(STSynthInfo info)
    {
        m_info = info;
    }

    public void setSegIdx(int nIdx)
    {
        m_nSegIdx = nIdx;
    }

    public int getSegIdx()
    {
        return m_nSegIdx;
    }

    /**
     * The main-ref flag is set before the switch so the engine already sees itself as reference
     * when changeToMain runs.
     */
    public void changeToMain()
    {
        m_synth_vt.set_mainref(true);
        m_synth_vt.changeToMain();
    }

    /**
     * The main-ref flag is read from the engine at call time, so set_mainref or changeToMain
     * before begin changes the attributes sent. Returns the engine's result and logs when it is
     * negative.
     */
    public int begin(int codecStyle)
    {
        int Ret = -1;

        UrlAttr urlAttr = new UrlAttr();
        UrlAttr.Url_Attr_Info i_attr = urlAttr.query_info();
        i_attr.m_pUrl = m_info.getUrl();
        i_attr.m_nMediaStyle    = 10;
        i_attr.m_bSynthMainRef  = m_synth_vt.is_main_ref() ?  1:0;
        i_attr.m_bReverseMedia  = m_info.getReverse() ? 1:0;
        i_attr.m_nRangeStartTime = m_info.getRangeStart();
        i_attr.m_nRangeEndTime   = m_info.getRangeEnd();
        i_attr.m_bFrameAccurate  = m_info.getFrameAccurate() ? 1:0;

        Ret = m_synth_vt.begin(codecStyle, urlAttr, m_info);
        if(Ret < 0) {
            LogDebug.e(TAG, "begin err");
        }
        return Ret;
    }

    public void set_audmix(boolean bMix)
    {
        m_synth_vt.set_audmix(bMix);
    }

    public void set_mainref(boolean bMainRef)
    {
        m_synth_vt.set_mainref(bMainRef);
    }

    public boolean is_main_ref()
    {
        return m_synth_vt.is_main_ref();
    }

    public void set_synth_listen(STSingleListen listen)
    {
        m_synth_vt.set_synth_listen(listen);
    }

    public void set_pcm_listen(pcm_cap_interf listen)
    {
        m_synth_vt.set_pcm_listen(listen);
    }

    public void set_timesync_listen(STTimeSyncCb listen)
    {
        m_synth_vt.set_timesync_listen(listen);
    }

    public void SetRendSyncValid()
    {
        m_synth_vt.SetRendSyncValid();
    }

    public int SynthRunProc()
    {
        return m_synth_vt.SynthRunProc();      
    }

    public int getDuration()
    {
        return m_synth_vt.getDuration();
    }

    public int getCurrentPosition()
    {
        return m_synth_vt.getCurrentPosition();
    }

    public void setCacheVRendInfo(boolean bCache, int width, int height, int pix_fmt)
    {
        m_synth_vt.setCacheVRendInfo(bCache, width, height, pix_fmt);
    }

    public int reset()
    {
        return m_synth_vt.reset();
    }

    /**
     * Null-checked and the engine is cleared, so a second release does nothing; always returns 0.
     */
    public int release()
    {
        if(m_synth_vt != null) {
            m_synth_vt.release();
            m_synth_vt = null;
        }
        return 0;
    }

    public void setSurface(Surface surface)
    {
        m_synth_vt.setSurface(surface);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture)
    {
        m_synth_vt.setSurfaceTexture(surfaceTexture);
    }
}
