/*
 * Plays short sound cues for received and sent messages through one lazily created SoundPool held
 * by a single shared instance. Each play method first passes the shared throttle check, loads its
 * raw sound into the pool on first use, then plays it and stamps playTime, so a sound from either
 * method mutes both for ten seconds.
 */
package com.bralefen.yuewan.widget;

import android.media.AudioManager;
import android.media.SoundPool;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.LivingLog;

public class ShortVoicePlayer {
	private static ShortVoicePlayer mInstance;
	private SoundPool mPlayer;
	private int recieveMessageResId,sendMessageResId;
	private long playTime;
	public static  ShortVoicePlayer getInstance() {
		if (mInstance == null) {
			mInstance = new ShortVoicePlayer();
		}
		return mInstance;
	}
	
	private ShortVoicePlayer() {
	}
	
	public void recieveMessage() {
		if(!checkValide()) {
			return;
		}
		try {
			// A non-positive ID means the sound was never loaded; the ID from load is cached for
			// later calls.
			if(recieveMessageResId<=0) {
				recieveMessageResId = mPlayer.load(BaseApplication.getContext(), R.raw.l, 1);
			}
			// Full volume on both channels, priority 0, no looping, normal rate.
			mPlayer.play(recieveMessageResId, 1, 1, 0, 0, 1);
			playTime = System.currentTimeMillis();
		}catch(Exception e) {
			LivingLog.logFormat("ShortVoicePlayer","recieveMessage error", e);
		}
	}
	
	public void sendMessage() {
		if(!checkValide()) {
			return;
		}
		try {
			if(sendMessageResId<=0) {
				sendMessageResId = mPlayer.load(BaseApplication.getContext(), R.raw.p, 1);
			}
			mPlayer.play(sendMessageResId, 1, 1, 0, 0, 1);
			playTime = System.currentTimeMillis();
		}catch(Exception e) {
			LivingLog.logFormat("ShortVoicePlayer","sendMessage error", e);
		}
	}
	
	// Creates the pool on demand; allows playing at most once every 10 seconds.
	private boolean checkValide() {
		if(mPlayer==null) {
			mPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		}
		// playTime starts at 0, so the first call passes; a sound played at time t blocks calls
		// until t+10000.
		if(System.currentTimeMillis() - playTime < 10000L) {
			return false;
		}
		return true;
	}
}
