package com.bralefen.video_render;

/**
 * 各路音频的音量，每次回调一组
 */
public interface IVideoAudioVolumeListener {

    class AudioVolumeInfo {
        public String uid;
        public int volume;

        public AudioVolumeInfo(String uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }
    }

    void onAudioVolumeIndication(AudioVolumeInfo[] infos);
}
