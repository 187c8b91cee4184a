/*
 * Keeps a fixed pool of nine CloudPlayerRender players, one per seat position, built in the
 * constructor and reused. addAudiencePlayerLive initialises the player at a position, attaches a
 * callback whose methods all do nothing, sets its render info and records that position.
 * refreshUnPlayer then stops every player whose position was not recorded since the last refresh,
 * and clears the record. Callers add the seats that should play and then refresh. Mute, background
 * state, volume indication and volume queries go to the pool's players, and destroy stops all of
 * them.
 */
package com.bralefen.yuewan.live;

import android.content.Context;
import android.media.AudioManager;

import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IVideoAudioVolumeListener;
import com.bralefen.video_render.RenderItemInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class LivePlayerManager {
    public static final String TAG = "LivePlayerManager";
    /**
     * Indexed by seat position 0..8. The list never changes size after construction, so the size
     * checks below bound the valid positions.
     */
    private List<CloudPlayerRender> audiencePlayers = new ArrayList<>();
    /**
     * Positions added since the last refreshUnPlayer or destroy. A position added twice appears
     * twice, which contains() handles.
     */
    private List<Integer> recordAudiencePlayPosList = new ArrayList<>();

    private static final int MAX_AUDIENCE_PLAYER_NUM = 9;

    private AudioManager mAudioManager;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LivingLog.e(TAG, "AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LivingLog.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;

                // Abandoning focus with this same listener removes it from the focus stack. The
                // other focus changes are only logged.
                case AudioManager.AUDIOFOCUS_LOSS:
                    LivingLog.e(TAG, "AUDIOFOCUS_LOSS");
                    if (mAudioManager != null) {
                        mAudioManager.abandonAudioFocus(mAudioFocusChange);
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LivingLog.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                default:
                    break;
            }
        }

    };

    public LivePlayerManager() {
        for (int i = 0; i< MAX_AUDIENCE_PLAYER_NUM; i++){
            audiencePlayers.add(new CloudPlayerRender());
        }
    }

    public void addAudiencePlayerLive(Context context, RenderItemInfo renderItemInfo, int position){
        // Out-of-range positions are silently ignored, for example position 9 in a pool of 9.
        if (position < 0 || position >= audiencePlayers.size()) return;

        CloudPlayerRender player = audiencePlayers.get(position);

        player.init(context);
        player.setCallback(new IVideoRenderItemCallback() {
            @Override
            public void onSizeChanged(int width, int height) {

            }

            @Override
            public void onCompletion() {

            }

            @Override
            public void onTargetFrame(byte[] byteYUV, int width, int height) {

            }

            @Override
            public void onCapAudioPCM(int channels, int bitsPerSample, ByteBuffer byteBuffer, long sampleRate, int inSize, int out, int oCnt) {
            }

            @Override
            public void onCapAudioPCM(byte[] pcmdata, int min_buffer_size, int sample_rate_in_hz, int channel_configuration) {

            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingStop() {

            }

            @Override
            public void onBufferingProgress(int percent) {}

            @Override
            public void onError(int errcode, long extra) {
            }

            @Override
            public void onInfo(int id, long arg) {}

            @Override
            public void onPlayerNetStats(int playtime, long video_size, long audio_size, long video_time, long audio_time, long audio_bitrate, long video_bitrate, long infra_flow, long netin_flow, long netout_flow) {
            }

        });
        player.setRenderInfo(renderItemInfo);
        // Marks the position as live, so the next refreshUnPlayer call does not stop it.
        recordAudiencePlayPosList.add(position);
    }

    public void refreshUnPlayer(){
        for (int i =0; i< audiencePlayers.size(); i++){
            // Example: if positions 0 and 3 were added, players 1, 2 and 4..8 get stop(0), while 0
            // and 3 keep playing. Two refreshes in a row with no adds in between stop all nine.
            if (!recordAudiencePlayPosList.contains(i)){
                CloudPlayerRender player = audiencePlayers.get(i);
                player.stop(0);
            }
        }
        recordAudiencePlayPosList.clear();
    }

    public void destroy(){
        for (int i =0; i< audiencePlayers.size(); i++){
            CloudPlayerRender player = audiencePlayers.get(i);
            player.stop(0);
        }
        recordAudiencePlayPosList.clear();
        if (mAudioManager != null){
            mAudioManager.abandonAudioFocus(mAudioFocusChange);
            // Nulling both fields makes a second destroy skip this block.
            mAudioFocusChange = null;
            mAudioManager = null;
        }
    }

    /**
     * 根据位置静音
     */
    public void setMute(int pos,boolean isMute){
        if (pos < 0 || pos >= audiencePlayers.size()){
            return;
        }
        CloudPlayerRender renderer = audiencePlayers.get(pos);
        renderer.setMute(isMute);
    }

    /**
     * 设置后台状态
     */
    public void setInBackground(boolean isInBackground) {
        for (int i = 0; i < audiencePlayers.size(); i++) {
            CloudPlayerRender player = audiencePlayers.get(i);
            player.setInBackground(isInBackground);
        }
    }

    /**
     * 开关所有播放器的音量回调
     */
    public void enableAudioVolumeIndication(boolean enable) {
        for (int i = 0; i < audiencePlayers.size(); i++) {
            CloudPlayerRender player = audiencePlayers.get(i);
            player.enableAudioVolumeIndication(enable);
        }
    }

    /**
     * 获取有声音的播放器的音量
     */
    public IVideoAudioVolumeListener.AudioVolumeInfo[] getAudioVolumesInfo() {
        List<IVideoAudioVolumeListener.AudioVolumeInfo> audioList = new ArrayList<IVideoAudioVolumeListener.AudioVolumeInfo>();
        for (int i = 0; i < audiencePlayers.size(); i++) {
            CloudPlayerRender player = audiencePlayers.get(i);
            int volume = player.getmAudioVolume();
            RenderItemInfo renderInfo = player.getRenderItemInfo();
            // Only players that have render info and a positive volume are reported. Silent or
            // never-added seats are left out, so the returned array can be empty.
            if (renderInfo != null && volume > 0) {
                IVideoAudioVolumeListener.AudioVolumeInfo pkInfo = new IVideoAudioVolumeListener.AudioVolumeInfo(renderInfo.uid,volume);
                audioList.add(pkInfo);
            }
        }
        return audioList.toArray(new IVideoAudioVolumeListener.AudioVolumeInfo[audioList.size()]);
    }

    /**
     * 获取各用户的音量
     */
    public Map<String,Integer> getAudioVolumesInfoMap() {
        Map<String,Integer> audioList = new Hashtable<>();
        for (int i = 0; i < audiencePlayers.size(); i++) {
            CloudPlayerRender player = audiencePlayers.get(i);
            int volume = player.getmAudioVolume();
            // Negative volumes are clamped to 0. Unlike the array version, silent players that
            // have render info are still included. The map is keyed by uid, so if two players
            // share a uid, only the later position's volume is kept. Hashtable throws on a null
            // uid.
            if (volume < 0){
                volume = 0;
            }
            RenderItemInfo renderInfo = player.getRenderItemInfo();
            if (renderInfo != null) {
                audioList.put(renderInfo.uid,volume);
            }
        }
        return audioList;
    }
}
