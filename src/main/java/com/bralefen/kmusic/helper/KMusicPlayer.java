/*
 * Sits between the karaoke UI and a pluggable KMusicController: control calls go to the
 * controller, and volume, pitch and effect changes are also saved to preferences. The engine side
 * reports back through the notify methods, which forward to the MusicPlayStateListener with the
 * song last passed to play. setController must be called before play, or play returns false and
 * every control call does nothing.
 */
package com.bralefen.kmusic.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bralefen.kmusic.bean.play.KMusicBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.LivingLog;

public class KMusicPlayer {
	private static final int STATE_IDLE = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PAUSED = 3;

	/**
	 * The bean last given to play, reported by every notify callback; it is set before loadMusic,
	 * so a failed load still replaces it.
	 */
	private KMusicBean currentBean;

	/**
	 * Moves to playing on a successful play, to paused only when pausing, and back to idle on
	 * stop; resuming leaves it unchanged.
	 */
	private int playState = STATE_IDLE; // 1:stop  2:playing 3:paused
	private KMusicController controller;
	private MusicPlayStateListener stateListener;

	public void setController(KMusicController controller) {
		this.controller = controller;
	}

	public void setStateListener(MusicPlayStateListener stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * Returns true only when loadMusic returns 0. A null bean triggers onPlayError with the
	 * previous currentBean, while a missing controller or an empty local path returns false with
	 * no callback.
	 */
	public boolean play(final KMusicBean kMusicBean) {
		if (kMusicBean == null) {
			if (stateListener != null) {
				stateListener.onPlayError(currentBean);
			}
			return false;
		}
		if (controller == null || TextUtils.isEmpty(kMusicBean.musicLocalPath)) {
			return false;
		}
		currentBean = kMusicBean;
		if (controller.loadMusic(kMusicBean.musicLocalPath) != 0) {
			return false;
		}
		playState = STATE_PLAYING;
		return true;
	}

	public void setPaused(boolean paused) {
		if (paused) {
			playState = STATE_PAUSED;
		}
		if (controller != null) {
			controller.setPaused(paused);
		}
	}

	public void stop() {
		if (controller != null) {
			controller.stop();
		}
		playState = STATE_IDLE;
	}

	/**
	 * 设置人声音量
	 * 
	 * @param volume
	 */
	public void setVoiceVolume(int volume) {
		if (controller != null) {
			controller.setVoiceVolume(volume);
			// The volume is saved only when a controller is present, so calls made before
			// setController are lost rather than stored.
			PreferenceManager.saveVoiceVolume(volume);
		}
	}

	/**
	 * 跳转到指定位置
	 * 
	 * @param position
	 */
	public void seekTo(int position) {
		if (controller != null) {
			controller.seekTo(position);
		}
	}

	/** 设置音乐伴奏音量
	 *
	 * @param percentage 0-100
	 */
	public void setAccompanimentVolume(int percentage) {
		// Maps the 0-100 percentage to a 0-1 gain, so 50 gives 0.5f; the raw percentage, not the
		// float, is saved.
		float musicVolume = 1f * percentage / 100;
		if (controller != null) {
			controller.setAccompanimentVolume(musicVolume);
			PreferenceManager.saveAccompanimentVolume(percentage);
		}
	}

	/** 设置音乐人声音量
	 *
	 * @param percentage 0-100
	 */
	public void setVocalVolume(int percentage) {
		float musicVolume = 1f * percentage / 100;
		// Gains above 0.98 snap to full, so 99 gives 0.99 and then 1.0, while 98 stays at 0.98.
		float volume = musicVolume > 0.98f ? 1.0f : musicVolume;
		if (controller != null) {
			controller.setVocalVolume(volume);
			PreferenceManager.saveVocalVolume(percentage);
		}
	}

	/**
	 * 设置变调
	 *
	 * @param progress
	 */
	public void setPitch(int progress) {
		if (controller != null) {
			// The int progress is widened to the controller's float pitch parameter and is saved
			// as given.
			controller.setPitch(progress);
			PreferenceManager.savePitch(progress);
		}
	}

	/**
	 * 设置音乐本地文件路径
	 * 
	 * @param path
	 */
	public void setMusicPath(String path) {
		if (controller != null) {
			controller.setMusicPath(path);
		}
	}

	/**
	 * 设置音效类型（0 为无音效）；控制器以 setVoiceVolume 收下这个模式
	 *
	 * @param type
	 */
	public void setEffectType(int type) {
		if (controller != null) {
			controller.setVoiceVolume(type);
			// The type is saved under the effect preference even though the controller receives it
			// through setVoiceVolume.
			PreferenceManager.saveEffectType(type);
		}
	}

	/**
	 * 设置循环播放
	 * 
	 * @param loop
	 */
	public void setLooping(boolean loop) {
		if (controller != null) {
			controller.setLooping(loop);
		}
	}

	/**
	 * filePath is ignored; progress is always reported against currentBean.
	 */
	public void notifyProgress(String filePath, int progress, int max) {
		if (stateListener != null) {
			stateListener.onProgress(currentBean, progress, max);
		}
	}

	public void notifyPlayComplete(String filePath) {
		if (stateListener != null) {
			stateListener.onPlayComplete(currentBean);
		}
	}

    /**
     * Forwards the raw event unchanged: filePath becomes the listener's name, duration its
     * eventData and position its eventLongData.
     */
    public void notifyAudioEvent(String filePath, String duration, long position) {
        if (stateListener != null) {
            stateListener.onAudioEvent(filePath, duration, position);
        }
    }

	/**
	 * 播放失败
	 * 
	 * @param filePath
	 */
	public void notifyPlayError(String filePath) {
		if (stateListener != null) {
			stateListener.onPlayError(currentBean);
		}
	}

	/**
	 * 设置歌词
	 * 
	 * @param lyric
	 */
	public void setLyrics(String lyric, String lyricPath) {
		LivingLog.e("dev-music", "lyrics, left:" + lyric + ", right:" + lyricPath);
		if (controller != null) {
			controller.setLyrics(lyric, lyricPath);
		}
	}

	/**
	 * 加载Bitmap图片
	 * 
	 * @param url
	 * @param defaultUrl
	 * @param size
	 */
	public static Bitmap loadCoverBitmap(String url, String defaultUrl, int size) {
		// Static and independent of the controller, so it can be used without a player instance.
		return BitmapUtils.loadBitmap(url, defaultUrl, size);
	}

	/**
	 * Engine side the player drives; play treats a loadMusic result of 0 as success and any other
	 * value as failure.
	 */
	public interface KMusicController {
		/**
		 * 加载伴奏
		 * 
		 * @param musicPath
		 */
		int loadMusic(String musicPath);

		void stop();

		void setAccompanimentVolume(float volume);

		void setVocalVolume(float volume);

		void setPitch(float speed);

		void seekTo(int position);

		void setLyrics(String lyrics, String label);

		void setPaused(boolean paused);

		void setVoiceVolume(int volume);

		/**
		 * 设置伴奏路径
		 * 
		 * @param musicPath
		 */
		void setMusicPath(String musicPath);

		/**
		 * 设置循环播放
		 * 
		 * @param isLooping
		 */
		void setLooping(boolean isLooping);
	}

	/**
	 * Receives engine events; every callback except onAudioEvent carries the player's currentBean,
	 * which may be null before the first play.
	 */
	public interface MusicPlayStateListener {
		void onProgress(KMusicBean kMusicBean, int progress, int max);

		void onAudioEvent(String name, String eventData, long eventLongData);

		void onPlayError(KMusicBean kMusicBean);

		void onPlayComplete(KMusicBean kMusicBean);
	}
}
