/*
 * Keeps one shared player for the dynamic feed and routes playback through a LocalServer caching
 * proxy. After initCache has set up the cache directory, start swaps the stream URL for a proxy
 * URL, replaces any earlier player and wraps the caller's MediaPlayerListener in a callback that
 * updates mStatus before forwarding. The other controls check mStatus and the current player, so
 * they do nothing until the player reports that it has started. clear tears the player down and
 * sends the last listener a final completion.
 */
package com.bralefen.yuewan.dynamic.player;

import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.media.player.EasyPlayerListener;
import com.bralefen.main.media.player.MediaPlayerListener;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.yuewan.dynamic.bean.DynamicStreamBean;

import java.io.File;
import java.util.List;

import net.qihoo.videocloud.LocalServer;

public class CloudPlayerModel {
   public static final String TAG = CloudMediaPlayer.TAG;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ERROR = 6;

    /**
     * Starts at 0, which is STATE_IDLE, and clear resets it there; isInPlayedState treats IDLE,
     * STOPPED and ERROR as not playing.
     */
    private int mStatus;
    protected CloudMediaPlayer mPlayer;
    private MediaPlayerListener mPlayerListener;
    public List<DynamicStreamBean> crossDatas;
    private static volatile CloudPlayerModel downloadUtil;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares one player and one listener slot.
     */
    public static CloudPlayerModel get() {

        if (downloadUtil == null) {
            downloadUtil = new CloudPlayerModel();
        }
        return downloadUtil;
    }
    /**
     * Makes sure the cache directory exists and then passes its absolute path to LocalServer; the
     * init result is only logged, so setCacheSize still runs if initialization failed.
     */
    public void initCache(){
        LocalServer.setLogLevel(2);
        File localFile = new File(FileUtilsLite.getCacheDirPath(BaseApplication.getContext()));
        localFile.mkdirs();
        String cacheDirPath = localFile.getAbsolutePath();
        boolean ret = false;
        ret = LocalServer.initialize(AppEnvLite.getAppContext(), cacheDirPath, Utils.getDeviceId(), "pelmevio", null);
        LivingLog.info(TAG, String.format("LocalServer init, path: %s, ret: %b", cacheDirPath, ret));
        LocalServer.setCacheSize(100);
    }
    /**
     * The sn/url pair used here is the key that start later passes to LocalServer.getPlayUrl, so a
     * stream cached ahead of time is matched by the same pair.
     */
    public void preCache(String sn,String url){
        LocalServer.doPrecache(sn, url, 800);
        LivingLog.e(TAG,String.format("preCache, rid: %s, url: %s",sn,url));
    }
    /**
     * Returns early only when a player is in a played state and already holds the same data; any
     * other call replaces the current player.
     */
    public void start( final CloudPlayerData data) {
        if(isInPlayedState()){
            CloudMediaPlayer player = getPlayer();
            if (player.isSameData(data)) {
                return;
            }
        }
           // Runs before mPlayerListener is reassigned, so the previous caller's listener gets its
           // completion callback and the new one does not.
           clear();
           mPlayer = new CloudMediaPlayer();
           mPlayerListener = data.listener;
           // The player is given the LocalServer proxy URL rather than the raw stream URL, which
           // lets the proxy serve and fill the cache.
           data.localUrl = LocalServer.getPlayUrl(data.sn, data.url);
           LocalServer.enableCache(true);
           // After clear, mStatus stays IDLE until onMediaStart sets STARTED, so pause,
           // getDuration and isPlaying report nothing until that happens.
           EasyPlayerListener listener = new EasyPlayerListener<CloudPlayerData>() {
               @Override
               public void onMediaStart() {
                   mStatus = STATE_STARTED;
                   LivingLog.e(TAG, String.format("excuteStart"));
                   if (mPlayerListener != null) {
                       mPlayerListener.onStart();
                   }
               }

               @Override
               public void onMediaEnd() {

               }

               @Override
               public void onMediaProgress(int duration, int current, int percent) {

               }

               @Override
               public void onPause() {
                   mStatus = STATE_PAUSED;
                   if (mPlayerListener != null) {
                       mPlayerListener.onPause();
                   }
               }

               @Override
               public void onPlayerComplete(boolean isAbort, boolean needRetry) {
                   // isAbort wins over needRetry; if both are false, the status stays unchanged
                   // and the listener is still notified.
                   if (isAbort) {
                       mStatus = STATE_ERROR;
                   } else if (needRetry) {
                       mStatus = STATE_STOPPED;
                   }
                   if (mPlayerListener != null) {
                       mPlayerListener.onPlayerComplete(isAbort, needRetry);
                   }
               }
           };
           mPlayer.setCallback(listener);
           mPlayer.setRenderInfo(data);
    }

    /**
     * Only refreshes the surface when the active player holds the same data, so a view for another
     * item cannot take over the current player's output.
     */
    public void setSurface(CloudPlayerData data) {
        if(isInPlayedState()){
            CloudMediaPlayer player = getPlayer();
            if (player.isSameData(data)) {
                player.setSurfaceOut();
            }
        }
    }

    /**
     * Acts only when the player is both in a played state and actually playing, unlike onPause,
     * which needs only a player.
     */
    public void pause() {
        if(isInPlayedState()){
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mStatus = STATE_PAUSED;
                if (mPlayerListener != null) {
                    mPlayerListener.onPause();
                }
            }
        }
    }

    public void resume() {
        if(isInPlayedState()){
                mPlayer.resume();
                // Skips notifying when the status is already STARTED, so a repeated resume does
                // not send duplicate onStart events.
                if (mStatus != STATE_STARTED) {
                    mStatus = STATE_STARTED;
                    LivingLog.e(TAG, String.format("excuteStart"));
                    if (mPlayerListener != null) mPlayerListener.onStart();
                }
        }
    }
    public void onPause() {
        if (mPlayer != null) {
            mPlayer.pause();
            mStatus = STATE_PAUSED;
            if (mPlayerListener != null) {
                mPlayerListener.onPause();
            }
        }
    }

    /**
     * Unlike resume, this ignores mStatus and always forwards onStart while a player exists.
     */
    public void onResume() {
        if (mPlayer != null) {
            mPlayer.resume();
            if (mPlayerListener != null) {
                mPlayerListener.onStart();
            }
            mStatus = STATE_STARTED;
        }
    }

    public int getDuration() {
        if(isInPlayedState()){
            return (int)getPlayer().getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if(isInPlayedState()){
            return getPlayer().getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlaying() {
        if(isInPlayedState()){
            CloudMediaPlayer player = getPlayer();
            return player.isPlaying();
        }
        return false;
    }
    /**
     * Looks only at the player and ignores mStatus, so it can be true while isPlaying is still
     * false before onMediaStart has fired.
     */
    public boolean isPlayingInner() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }
    private CloudPlayerModel() {

    }

    private CloudMediaPlayer getPlayer() {
        return mPlayer;
    }

    public void clear() {
        CloudMediaPlayer player = getPlayer();
        // Does nothing without a player, so repeated calls are harmless.
        if (player == null)
        {
            return;
        }
        LivingLog.e(TAG, "excute clear");
        // Clears the field after notifying, so a later callback from the stopped player finds
        // mPlayerListener null and is not forwarded.
        if(mPlayerListener != null){
            mPlayerListener.onPlayerComplete(false, false);
            mPlayerListener = null;
        }
        mStatus = STATE_IDLE;
        player.stop(0);
        mPlayer = null;
    }

    public void setInBackGround(boolean backStatus){
        if(isInPlayedState()){
            CloudMediaPlayer player = getPlayer();
            player.setInBackground(backStatus);
        }
    }
    private boolean isInPlayedState(){
        if (getPlayer() != null && mStatus != STATE_ERROR && mStatus != STATE_IDLE && mStatus != STATE_STOPPED) {
            return true;
        }
        return false;
    }
    /**
     * Exact negation of isInPlayedState, kept public for callers outside the class.
     */
    public boolean isInUnPlayState(){
        if (getPlayer() == null || mStatus == STATE_ERROR || mStatus == STATE_IDLE || mStatus == STATE_STOPPED) {
            return true;
        }
        return false;
    }
    public boolean isInLoadState() {
        CloudMediaPlayer player = getPlayer();
        if (player == null){
            return false;
        }
        if (mStatus == STATE_PREPARED || mStatus == STATE_PREPARING) {
            return true;
        }
        return false;
    }

}
