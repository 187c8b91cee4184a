/*
 * Plays a list of media segments back to back as one timeline. addMedia wraps each STSynthInfo in
 * an STSingleMedia, registers its preset duration and a frame slot with the time and frame
 * controllers, and gives it callback adapters bound to its index. begin starts segment 0, and
 * SynthRunProc, surface and render calls go to whichever segment the index controller marks as
 * playing. When a segment completes, its adapter starts the next one and moves the playing index.
 * Times and frame indexes passed upward are shifted by that segment's start offsets, so listeners
 * see one continuous timeline; all three listeners must be set before begin.
 */
package com.aldania.synth;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.aldania.utils.SUFrameIdxCtrl;
import com.aldania.utils.SUSegIdxCtrl;
import com.aldania.utils.SUTimeCtrl;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/*
 * multseg media manager
 *
 */
public class STMulSegManager 
{
    private static final String TAG = "STMulSegManager";

    private SUSegIdxCtrl m_seg_ctrl = null; // segment index state control
    private SUTimeCtrl m_time_ctrl = null; // time update
    private SUFrameIdxCtrl m_frame_ctrl = null; // frame update
    /**
     * Last surface passed to setSurface; kept so onComplete can hand it to the next segment and
     * info code 19 can reapply it.
     */
    private Surface m_surface = null;
    /**
     * Last texture passed to setSurfaceTexture; onComplete gives it to the next segment once that
     * segment has begun.
     */
    private SurfaceTexture m_surfaceTexture = null;

    //set mul seg synth param
    private boolean m_bAudMix = false;
    /**
     * Copied into each segment inside addMedia, as is the aud-mix flag, so both must be set before
     * addMedia to reach a segment; VidRenderTime also reads it to decide whether to forward.
     */
    private boolean m_bMainRef = false;
    private boolean m_bTransition = false;
    /**
     * Saved by begin and reused by onComplete when it starts each following segment.
     */
    private int m_codecStyle = 0;

    //set listen
    private STTimeSyncCb m_timesync_listen = null;
    private pcm_cap_interf m_pcm_listen = null;
    private STMultSegListen m_synth_listen = null;
    //core
    private ArrayList<STSingleMedia> m_nMulSegList = null;

    // update frame idx offset
    private int m_nFrameIdx = 0;

    // cache 
    private boolean m_IsCacheVRend = false;
    /**
     * Defaults used until setCacheVRendInfo is called; the adapter replays these values to the
     * playing segment on info code 3.
     */
    private int m_VRendWidth    = 180;
    private int m_VRendHeight   = 320;
    private int m_VRendPixFmt   = 0x00000011;

    // mulseg ref time
    private long m_seg_ref_time = 0;
    /**
     * Stays true once changeToMain runs, so each segment started afterwards repeats changeToMain
     * when its adapter sees info code 19.
     */
    private boolean m_bChangeToMain = false;

    public
    STMulSegManager()
    {
        m_nMulSegList = new ArrayList<STSingleMedia>();
        m_seg_ctrl = new SUSegIdxCtrl();
        m_time_ctrl = new SUTimeCtrl();
        m_frame_ctrl = new SUFrameIdxCtrl();
    }

    /*
     * update public interface about timesync time, for current segment's timesync.
     *
     */
    protected long get_segs_ref_time()
    {
        // Latest timeline render time written by VidRenderTime of whichever segment reported last;
        // 0 until any segment has rendered.
        return m_seg_ref_time;
    }

    public boolean is_main_ref()
    {
        return m_bMainRef;
    }

    public boolean is_transition()
    {
        return m_bTransition;
    }

    public void set_transition(boolean bTransition)
    {
        m_bTransition = bTransition;
    }

    public boolean is_aud_mix()
    {
        return m_bAudMix;
    }

    public void set_aud_mix(boolean bMix)
    {
        m_bAudMix = bMix;
    }

    public void set_mainref(boolean bRef)
    {
        m_bMainRef = bRef;
    }

    public void set_synth_listen(STMultSegListen listen)
    {
        m_synth_listen = listen;
    }

    public void set_pcm_listen(pcm_cap_interf listen)
    {
        m_pcm_listen = listen;
    }

    public void set_timesync_listen(STTimeSyncCb listen)
    {
        m_timesync_listen = listen;
    }

    /**
     * Null info is ignored. The segment takes the controller's current index before addSegIdx
     * advances it, so indexes follow insertion order starting at 0. Every adapter is built with
     * that same index so its callbacks find this segment's offsets. The style, aud-mix and
     * main-ref values are fixed here.
     */
    public void addMedia(STSynthInfo info)
    {
        if(info != null) 
        {
            STSingleMedia segObj = new STSingleMedia(info.getSynthStyle());
            m_time_ctrl.addTimeObj(info.getPresetDuration());
            m_frame_ctrl.addFrameIdxObj();
            int idx = m_seg_ctrl.getSegIdx();
            segObj.setSegIdx(idx);
            segObj.setSynthInfo(info);
            segObj.set_audmix(is_aud_mix());
            segObj.set_mainref(is_main_ref());
            segObj.set_pcm_listen(new pcm_cap_cb_im(idx));
            segObj.set_synth_listen(new MediaSynthListenIm(idx));
            segObj.set_timesync_listen(new STTimeSyncCbIm(idx));

            // Advance only after the index has been captured by the segment and its three adapters
            // above.
            m_seg_ctrl.addSegIdx();
            m_nMulSegList.add(segObj);
        }
    }
  
    /**
     * The flag is set first so segments started later also switch; the playing segment, if there
     * is one, switches immediately.
     */
    public void changeToMain()
    {
        m_bChangeToMain = true;
        STSingleMedia s_player = getPlayingMedia();
        if(s_player != null) {
            s_player.changeToMain();
        }
    }

    /**
     * Runs one processing step of the playing segment and returns its result, or -1 when the
     * playing index is past the end of the list.
     */
    public int SynthRunProc()
    {
        STSingleMedia s_player = getPlayingMedia();
        if(s_player != null) {
            return s_player.SynthRunProc();
        }
        else {
            return -1;
        }
    }

    public void SetRendSyncValid()
    {
        STSingleMedia s_player = getPlayingMedia();
        if(s_player != null) {
            s_player.SetRendSyncValid();
        }
    }

    /**
     * Applies to the playing segment now and caches the values so later segments receive them
     * through info code 3.
     */
    public void setCacheVRendInfo(boolean bCache, int width, int height, int pix_fmt)
    {
        STSingleMedia s_player = getPlayingMedia();
        if(s_player != null) {
            s_player.setCacheVRendInfo(bCache, width, height, pix_fmt);
        }

        //cache the info
        m_IsCacheVRend = bCache;
        m_VRendWidth    = width;
        m_VRendHeight  = height;
        m_VRendPixFmt  = pix_fmt;
    }

    //return < 0 error
    public int begin(int codec_style)
    {
        int Ret  = -1;

        if(m_timesync_listen == null || m_pcm_listen == null || m_synth_listen == null) {
            LogDebug.e(TAG, "listen null");
            return Ret;
        }

        m_codecStyle = codec_style;
        if(m_nMulSegList.size() > 0) {
            m_seg_ctrl.UpdatePlayingIdx(0);
            Ret = getPlayingMedia().begin(m_codecStyle);
        }
        return Ret;
    }

    public int getCodecStyle()
    {
        return m_codecStyle;
    }

    /**
     * Returns null for an empty list or an index at or past the end, which callers treat as no
     * playing segment.
     */
    private STSingleMedia getSingleMedia(int idx)
    {
        int len = m_nMulSegList.size();
        if(len <= 0 || idx >= len) {
            return null;
        }
        return m_nMulSegList.get(idx);

    }

    private STSingleMedia getPlayingMedia()
    {
        return getSingleMedia(m_seg_ctrl.getPlayingIdx());
    }

    /**
     * Resets every segment but leaves the playing index and the time and frame controllers
     * unchanged.
     */
    public void reset()
    {
        int len = m_nMulSegList.size();
        for(int i = 0; i < len; i++) {
            STSingleMedia segObj = m_nMulSegList.get(i);
            segObj.reset();
        }
    }

    /**
     * Releases every segment, then drops the list and the time and frame controllers; the segment
     * index controller is kept.
     */
    public void release()
    {
        int len = m_nMulSegList.size();
        for(int i = 0; i < len; i++) {
            STSingleMedia segObj = m_nMulSegList.get(i);
            segObj.release();
        }
        m_nMulSegList.clear();
        m_nMulSegList = null;

        if(m_time_ctrl != null) {
            m_time_ctrl.release();
            m_time_ctrl = null;
        }

        if(m_frame_ctrl != null) {
            m_frame_ctrl.release();
            m_frame_ctrl = null;
        }
    }

    /**
     * Total from the time controller, whose per-segment entries start as preset durations and are
     * updated by onPrepared and by onComplete.
     */
    public int getDuration()
    {
        return m_time_ctrl.getDuration();                                                                                                                                                                                        
    }

    /**
     * Timeline position is the segment position plus the playing segment's start offset; for
     * example, offset 5000 and a reported 1200 return 6200. A negative segment position or no
     * playing segment gives -1.
     */
    public int getCurrentPosition()
    {
        STSingleMedia player = getPlayingMedia();

        int curTime = 0;
        if(player != null) {
            curTime = player.getCurrentPosition();
            if(curTime >= 0) {
                int offsetTime = m_time_ctrl.getSegStartOffset(m_seg_ctrl.getPlayingIdx());
                curTime += offsetTime;
                return curTime;
            }
        }
        return -1;
    }

    /**
     * Stored before forwarding so the next segment can be given the same surface when onComplete
     * switches to it.
     */
    public void setSurface(Surface surface)
    {
        m_surface = surface;
        STSingleMedia player = getPlayingMedia();
        if(player != null) {
            player.setSurface(surface);
        }
        LogDebug.i(TAG, "setSurface m_nSegIdx " + m_seg_ctrl.getPlayingIdx());
    }

    public void setSurfaceTexture(SurfaceTexture surface)
    {
        m_surfaceTexture = surface;
        STSingleMedia player = getPlayingMedia();
        if(player != null) {
            player.setSurfaceTexture(surface);
        }
        LogDebug.i(TAG, "setSurface m_nSegIdx " + m_seg_ctrl.getPlayingIdx());
    }

    /**
     * Receives one segment's events. Each event is passed to the manager's listener tagged with
     * the bound index, and the adapter also drives switching to the next segment.
     */
    public class MediaSynthListenIm implements STSingleListen
    {
        private int m_nSegIdx = 0;
        public MediaSynthListenIm(int nSegIdx)
        {
            m_nSegIdx = nSegIdx;
        }

        /**
         * Writes the real duration of the playing segment into this index's entry in the time
         * controller, replacing the preset value.
         */
        @Override
        public void onPrepared(int width, int height) 
        {
            m_synth_listen.onSegPrepared(m_nSegIdx, width, height);
            STSingleMedia s_player = getPlayingMedia();
            m_time_ctrl.updateTime(m_nSegIdx, s_player.getDuration());
        }

        /**
         * Changes values only when playback ran past the recorded duration; for example, recorded
         * 4000 and completed at 4200 sets 4200, and the segment's frame count becomes the last
         * reported frame index plus 1.
         */
        private void pri_update_time(int nSegIdx, int nCurPos)
        {
            int nDuration = m_time_ctrl.getSegDuration(nSegIdx);
            if(nCurPos > nDuration ) {
                LogDebug.i(TAG, "complete seg curPos " + nCurPos + " > duration " + nDuration + " so update ");
                m_time_ctrl.updateTime(nSegIdx, nCurPos);
                m_frame_ctrl.updateSegFrameSize(nSegIdx, m_nFrameIdx+1);
            }
        }

        /**
         * The finished segment's position is read before reset clears it. If the index controller
         * reports the last segment, onSegTotalComplete fires. Otherwise the next segment begins
         * with the saved codec style, receives the stored surface and texture, and only then
         * becomes playing. A failed begin reports onErr with the next index and leaves the playing
         * index unchanged.
         */
        @Override
        public void onComplete() 
        {
            STSingleMedia s_player = getPlayingMedia();
            m_synth_listen.onSegComplete(m_nSegIdx);
            // update time from playing complete
            pri_update_time(m_nSegIdx, s_player.getCurrentPosition());
            s_player.reset();
            if(m_seg_ctrl.IsCompleteEofSeg()) {

                m_synth_listen.onSegTotalComplete();
            }
            else {
                int next_idx = m_seg_ctrl.getPlayingIdx() +1;
                LogDebug.i(TAG, "onPlayerComplete curIdx " + (next_idx - 1) + " next_idx " + next_idx);
                STSingleMedia next = getSingleMedia(next_idx);
                int ret = next.begin(m_codecStyle);
                if(ret < 0) {
                    //seg idx
                    m_synth_listen.onErr(next_idx, -1, -1);
                    return ;
                }
                next.setSurface(m_surface);
                next.setSurfaceTexture(m_surfaceTexture);
                m_seg_ctrl.UpdatePlayingIdx(next_idx);
            }
        }

        /**
         * Every code is forwarded first. Codes 19 and 3 also reapply manager state to the playing
         * segment: 19 restores the stored surface and the main switch if changeToMain ran, and 3
         * restores the cached render settings.
         */
        @Override
        public void onInfo(int what, int extra) 
        {
            m_synth_listen.onSegInfo(m_nSegIdx, what, extra);
            switch(what)
            {
                case 19:
                      {
                          STSingleMedia s_player = getPlayingMedia();
                          if(s_player != null) {
                              s_player.setSurface(m_surface);
                              if(m_bChangeToMain) {
                                  s_player.changeToMain();
                              }
                          }
                      }
                      break;
                case 3:
                      {
                          STSingleMedia s_player = getPlayingMedia();
                          if(s_player != null) {
                              s_player.setCacheVRendInfo(m_IsCacheVRend, m_VRendWidth, m_VRendHeight, m_VRendPixFmt);
                          }
                      }
                      break;
                default:
                      break;
            }
        }

        @Override
        public void onErr(int what, int extra) 
        {
            m_synth_listen.onErr(m_nSegIdx, what, extra);
        }

        @Override
        public void onQuerySurface() 
        {
            m_synth_listen.onQuerySurface(m_nSegIdx);
            LogDebug.i(TAG, "onQuerySurface m_nSegIdx " + m_nSegIdx);
        }

        @Override
        public void onRendVideoData(ByteBuffer pdata, int len, int w, int h) 
        {
            m_synth_listen.onRendVideoData(m_nSegIdx, pdata, len, w, h);
        }
    }

    // call back from timesync_cb
    public class STTimeSyncCbIm implements STTimeSyncCb
    {
        /**
         * Fixed at creation; selects the start offsets that turn this segment's local times into
         * timeline times before each call is forwarded.
         */
        private int m_nSegIdx = 0;
        public STTimeSyncCbIm(int nSegIdx)
        {
            m_nSegIdx = nSegIdx;
        }

        /**
         * Shifts the local render time to the timeline; with offset 3000, a local time of 250 is
         * checked as 3250.
         */
        @Override
        public int IsRend(long nRendTime, int nSpeedRatio) 
        {
            //change to timeline
            int segOffsetTime = m_time_ctrl.getSegStartOffset(m_nSegIdx);
            nRendTime += segOffsetTime;

            return m_timesync_listen.IsRend(nRendTime, nSpeedRatio);
        }

        /**
         * Stores the raw frame index for pri_update_time. It shifts the frame index by the frame
         * offset and both times by the time offset, and records the timeline time as the shared
         * reference time. The call is forwarded only when main ref is on; otherwise it returns 0.
         * Example: frame offset 120 and local frame 5 give 125.
         */
        @Override
        public int VidRenderTime(int frameIdx, long nRendTime, long extraTime)
        {
            m_nFrameIdx = frameIdx;

            int segOffsetTime = m_time_ctrl.getSegStartOffset(m_nSegIdx);
            int timeOffset = segOffsetTime;
            int frameOffset = m_frame_ctrl.getFrameOffset(m_nSegIdx);

            int next_frame_idx = frameIdx + frameOffset;
            nRendTime += segOffsetTime;
            extraTime += timeOffset;

            LogDebug.i(TAG, "the " + this.hashCode() + " i_nSegIdx " + m_nSegIdx +
                    " curTime " + nRendTime + " segoff " + segOffsetTime +
                    " timeoff " + timeOffset + " segsTime " + nRendTime);

            // update mulseg Ref Time
            m_seg_ref_time = nRendTime;

            if(is_main_ref()) {
                return m_timesync_listen.VidRenderTime(next_frame_idx, nRendTime, extraTime);
            }
            else {
                return 0;
            }
        }

        /**
         * Passed through unchanged; the hint is not shifted by the segment offset.
         */
        @Override
        public long GetReferenceTime(int ref_hint)
        {
            return m_timesync_listen.GetReferenceTime(ref_hint);
        }

        /**
         * Same offset shift as IsRend before querying the outer listener.
         */
        @Override
        public int GetSpeedTempo(long nCurTime) 
        {
            int segOffsetTime = m_time_ctrl.getSegStartOffset(m_nSegIdx);
            nCurTime += segOffsetTime;

            return m_timesync_listen.GetSpeedTempo(nCurTime);
        }

        /**
         * Same offset shift as IsRend before querying the outer listener.
         */
        @Override
        public int GetSpeedTempoRatio(long nCurTime) 
        {
            int segOffsetTime = m_time_ctrl.getSegStartOffset(m_nSegIdx);
            nCurTime += segOffsetTime;

            return m_timesync_listen.GetSpeedTempoRatio(nCurTime);
        }
    }

    /*
     * pcm call back
     *
     */
    public class pcm_cap_cb_im implements pcm_cap_interf
    {
        /**
         * Segment whose start offset is added to PCM timestamps.
         */
        private int m_nSegIdx = 0;

        public pcm_cap_cb_im(int nSegIdx)
        {
            m_nSegIdx = nSegIdx;
        }

        /**
         * Format information is passed through unchanged and the outer listener's result is
         * returned.
         */
        @Override
        public int onPCMInfoReady(int channels, int samplert, int bits) 
        {
            int ret = m_pcm_listen.onPCMInfoReady(channels, samplert, bits);
            LogDebug.i(TAG, "pcm info channels " + channels + " samplert " + samplert + " bits " + bits);
            return ret;
        }

        /**
         * The timestamp becomes start offset plus time_ms, so offset 2000 and 40 ms deliver 2040.
         */
        @Override
        public int onCapPCM(ByteBuffer pcm_data, int len, long time_ms, int nExtra)
        {
            long curTime = m_time_ctrl.getSegStartOffset(m_nSegIdx);
            LogDebug.i(TAG, "curIdx " + m_nSegIdx + " segoffset " + curTime + " curTime " + time_ms);
            curTime += time_ms;
            return m_pcm_listen.onCapPCM(pcm_data, len, curTime, nExtra);
        }

        @Override
        public int onErr(int err) 
        {
            return m_pcm_listen.onErr(err);
        }
    }
}
