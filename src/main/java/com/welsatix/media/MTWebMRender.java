/*
 * Plays a media URL onto an Android Surface through one or two SGEntry players and forwards their
 * callbacks to a RenderListener. initWithInfo builds the main player, then either queues extra
 * copies of the media for a repeat count or, when a cache URL is given with a repeat count of 0,
 * prepares a second looping player for the cache URL. Only the main player is started there.
 * mCurPlayer always points at the running player, and pause, resume, seekTo and setSurface act on
 * it. Both players share mPlayerListener, which switches to the looping player when the main queue
 * finishes. release frees both players.
 */
package com.welsatix.media;

import android.view.Surface;

import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;
import com.aldania.entry.SGEntry;
import com.aldania.player.SGPlayerInfo;
import com.aldania.player.SGPlayerListen;

import java.nio.ByteBuffer;

public class MTWebMRender {

    static final private String TAG = "MTWebMRender";

    /**
     * Fed only from mPlayerListener: onReady from onSegPrepared, onFirstFrame from onSegInfo,
     * onComplete from onSegTotalComplete once no switch to the local player is pending, and
     * onBuffering and onError passed through unchanged.
     */
    public interface RenderListener {

        void onReady(int videoWidth, int videoHeight);
        void onFirstFrame();
        void onBuffering(int percent);
        void onComplete();
        void onError(int what, int extra1, int extra2);

    }

    private SGEntry mPlayer;
    /**
     * Exists only when a cache URL is given and the repeat count is 0, and it stays idle until the
     * main player finishes.
     */
    private SGEntry mLocalPlayer;
    /**
     * Set only by beginPlayer and cleared by release, so control calls are no-ops before init and
     * after release.
     */
    private SGEntry mCurPlayer;
    /**
     * Makes the switch to mLocalPlayer happen at most once, so a later total-complete event
     * reports completion instead.
     */
    private boolean mIsLocalPlayerBegin = false;
    /**
     * Holds the last non-null surface, so it can be reattached after pause or when a player asks
     * for one.
     */
    private Surface mPlayerSurface;

    private RenderListener m_Listener;

    private String m_Url;
    private String m_CacheUrl;
    private long m_InitTime;

    public  int initWithInfo(String a_strUrl, String a_strCacheUrl, Surface a_Surface, int a_nRepeatCount, RenderListener a_Listener){

        // An invalid URL returns -19 before any field is assigned.
        if(!MTUtils.isValidString(a_strUrl)){ return -19; }
        MTLog.i(TAG, "initWithInfo entry, url:"+a_strUrl+", repeatTimes:"+a_nRepeatCount);
        int nRet = 0;
        long bgnTimeStamp = System.currentTimeMillis();
        try {

            m_Url = a_strUrl;
            m_CacheUrl = a_strCacheUrl;
            mPlayerSurface = a_Surface;
            m_Listener = a_Listener;

            mPlayer = createNewPlayer(m_Url, m_CacheUrl);

            // A repeat count of 0 with a cache URL plays the network URL once and then loops the
            // cached file on a separate player.
            if(MTUtils.isValidString(m_CacheUrl) && 0 == a_nRepeatCount){
                mLocalPlayer = createNewPlayer(m_CacheUrl, "");
                mLocalPlayer.setLooping(true);
                mIsLocalPlayerBegin = false;
            }
            else{
                // Starts at 1 because createNewPlayer already added one entry; a count of 3 adds 2
                // more, 3 in total, and a count of 0 or below adds none.
                for(int i=1; i<a_nRepeatCount; i++){
                    SGPlayerInfo playInfo = new SGPlayerInfo();
                    // Repeated entries prefer the cache URL and fall back to the network URL.
                    String strUrl = MTUtils.isValidString(m_CacheUrl) ? m_CacheUrl : m_Url;
                    playInfo.setUrl(strUrl);
                    playInfo.setRangeStart(0);
                    playInfo.setRangeEnd(0);
                    playInfo.setCodecStyle(0);
                    playInfo.setCacheLevel(1);
                    mPlayer.addMedia(playInfo);
                }
                //repeatCount 0 means infinite loop
                if(0 == a_nRepeatCount){
                    mPlayer.setLooping(true);
                }
            }

            // m_InitTime is stamped after begin, and onSegPrepared measures its elapsed time from
            // it.
            nRet = beginPlayer(mPlayer);
            m_InitTime = System.currentTimeMillis();

        }
        catch (Exception e){
            e.printStackTrace();
            // Fields assigned before the exception keep their values.
            return -266242;
        }

        MTLog.i(TAG, "initWithInfo end, time:"+(m_InitTime-bgnTimeStamp));
        return nRet;
    }

    public void release(){
        MTLog.i(TAG, "release entry");
        if(null != mPlayer){
            // The surface is detached before each player is released.
            mPlayer.setSurface(null);
            mPlayer.release();
        }

        if(null != mLocalPlayer){
            mLocalPlayer.setSurface(null);
            mLocalPlayer.release();
        }

        mCurPlayer = null;
        mPlayer = null;
        mLocalPlayer = null;
        mPlayerSurface = null;

    }

    private SGEntry createNewPlayer(String a_strUrl, String a_strCacheUrl){

        // Both players get the same listener, so their callbacks run through the same handlers and
        // read the same fields.
        SGEntry player = new SGEntry(0);
        player.set_listen(mPlayerListener);

        SGPlayerInfo playInfo = new SGPlayerInfo();
        playInfo.setUrl(a_strUrl);
        if(MTUtils.isValidString(a_strCacheUrl)){
            playInfo.setCacheUrl(a_strCacheUrl);
        }
        playInfo.setRangeStart(0);
        playInfo.setRangeEnd(0);
        playInfo.setCodecStyle(0);
        playInfo.setCacheLevel(1);

        player.addMedia(playInfo);
        player.set_mainref(true);
        player.set_time_off(0L);

        return player;
    }

    private int beginPlayer(SGEntry a_Player){

        // A non-zero result is only logged; the surface is still attached and mCurPlayer still
        // switched, and the caller gets the code.
        int nRet = a_Player.begin(0);
        if(0 != nRet){
            MTLog.e(TAG, "player begin err:"+nRet);
        }

        if(null != mPlayerSurface){
            a_Player.setSurface(mPlayerSurface);
        }

        mCurPlayer = a_Player;

        return nRet;
    }

    public int pause(){

        MTLog.i(TAG, "pause entry");
        int nRet = 0;
        if(null != mCurPlayer){
            // The surface is detached before pausing, and resume attaches mPlayerSurface again.
            mCurPlayer.setSurface(null);
            nRet = mCurPlayer.pause();
        }

        return nRet;
    }

    public int resume(Surface a_Surface){

        MTLog.i(TAG, "resume entry");
        int nRet = 0;
        if(null != mCurPlayer){
            // A null argument keeps the previous surface rather than clearing it.
            if(null != a_Surface){
                mPlayerSurface = a_Surface;
            }
            mCurPlayer.setSurface(mPlayerSurface);
            nRet = mCurPlayer.resume();
        }

        return nRet;
    }

    public void seekTo(int a_nTarget){

        MTLog.i(TAG, "seekTo entry");
        if(null != mCurPlayer){
            mCurPlayer.seekTo(a_nTarget);
        }
    }

    /**
     * Returns 0 in every case; with no current player the new surface is not stored.
     */
    public int setSurface(Surface a_Surface){

        MTLog.i(TAG, "setSurface entry");
        if(null != mCurPlayer){
            if(null != a_Surface){
                mPlayerSurface = a_Surface;
            }
            mCurPlayer.setSurface(mPlayerSurface);
        }

        return 0;
    }

    private SGPlayerListen mPlayerListener = new SGPlayerListen() {
        @Override
        public void onSegInfo(int i_nIdx, int what, int extra) {
            // info 3: first video frame rendered
            if(0 == i_nIdx){
                if(3 == what && null != m_Listener){
                    m_Listener.onFirstFrame();
                }
            }

        }

        @Override
        public void onErr(int i_nIdx, int what, int extra1) {
            MTLog.i(TAG, "onErr entry: i_nIdx:"+i_nIdx+", what:"+what+", extra:"+extra1);
            if(null != m_Listener){
                m_Listener.onError(i_nIdx, what, extra1);
            }
        }

        @Override
        public void onSegComplete(int i_nIdx) {
            MTLog.i(TAG, "onSegComplete entry");
        }

        @Override
        public void onSegPrepared(int i_nIdx, int w, int h) {
            MTLog.i(TAG, "onSegPrepared entry, time:"+(System.currentTimeMillis()-m_InitTime));
            // Reattaches the stored surface once the media is prepared.
            if(null != mCurPlayer && null != mPlayerSurface){
                mCurPlayer.setSurface(mPlayerSurface);
            }

            if(null != m_Listener){
                m_Listener.onReady(w, h);
            }
        }

        @Override
        public void onSegTotalComplete() {
            MTLog.i(TAG, "onSegTotalComplete entry");
            // Reports completion when there is no local player or it has already started.
            if(null == mLocalPlayer || mIsLocalPlayerBegin){
                if(null != m_Listener){
                    m_Listener.onComplete();
                    MTLog.i(TAG, "onSegTotalComplete entry, notify ui");
                }
            }
            else{
                // Resets the main player and detaches its surface before the local player starts
                // and takes over the shared surface.
                mPlayer.reset();
                mPlayer.setSurface(null);

                int nRet = beginPlayer(mLocalPlayer);
                if(0 != nRet){
                    MTLog.e(TAG, "start local player error:"+nRet);
                }

                mIsLocalPlayerBegin = true;
            }
        }

        @Override
        public void onSeekAnotherSeg(int i_nIdx) {

        }

        @Override
        public void onPlayerBuffering(int percent) {
            MTLog.i(TAG, "onPlayerBuffering entry: percent:"+percent);
            if(null != m_Listener){
                m_Listener.onBuffering(percent);
            }
        }

        @Override
        public void onQuerySurface(int i_nIdx) {
            // Answers the player's request for a surface with the stored one when there is a
            // current player.
            if(null != mCurPlayer && null != mPlayerSurface){
                mCurPlayer.setSurface(mPlayerSurface);
            }
        }

        @Override
        public void onRendVideoData(int i_nIdx, ByteBuffer byteBuffer, int width, int height, int format) {

        }
    };
}
