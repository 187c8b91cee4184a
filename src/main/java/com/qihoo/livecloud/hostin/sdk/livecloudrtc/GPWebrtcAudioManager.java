/*
 * Process-wide singleton managing audio output. On creation it saves the audio mode, speakerphone
 * and microphone state, switches to MODE_IN_COMMUNICATION and unmutes the microphone. It then
 * picks an output from a stored preference and the wired headset state, and listens for headset
 * plug broadcasts. Each selection is reported to GPWebRtcManager as an integer code. release
 * restores the saved state and clears the singleton.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class GPWebrtcAudioManager {

	private Context context = null;

	// 静音前状态
	private int savedAudioMode = AudioManager.MODE_INVALID;
	private boolean savedIsSpeakerPhoneOn = false;
	private boolean savedIsMicrophoneMute = false;

	/**
	 * 扬声器使用情况
	 */
	public enum AudioDevice {
		SPEAKER_PHONE, WIRED_HEADSET, EARPIECE
	}

	/**
	 * Values of the speakerphone preference: only the false string selects the earpiece, while
	 * auto, true or any other value selects the speakerphone.
	 */
	private static final String SPEAKERPHONE_AUTO = "auto";
	private static final String SPEAKERPHONE_TRUE = "true";
	private static final String SPEAKERPHONE_FALSE = "false";

	/**
	 * Shared instance, created by the first getAudioManager call with arguments and cleared by
	 * release.
	 */
	private static GPWebrtcAudioManager webrtcAudioManager = null;
	
	//rtc管理器
	private GPWebRtcManager webRtcManager = null;

	private AudioManager audioManager;

	/**
	 * Device chosen whenever no wired headset is plugged in.
	 */
	private AudioDevice defaultAudioDevice;

	private String useSpeakerphone;

	private BroadcastReceiver wiredHeadsetReceiver;

	/**
	 * 当前使用的扬声器
	 */
	private AudioDevice selectedAudioDevice;
	/**
	 * 全部扬声器
	 */
	private final Set<AudioDevice> audioDevices = new HashSet<AudioDevice>();

	/**
	 * 私有构造
	 * 
	 * @param context
	 * @param rtcManager 
	 */
	private GPWebrtcAudioManager(Context context, GPWebRtcManager rtcManager) {
		// The manager is stored before init because init already reports the first selection to
		// it.
		this.context = context;
		this.webRtcManager = rtcManager;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 获取音频管理器
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

		// 默认使用扬声器
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		useSpeakerphone = sharedPreferences.getString("pref_speakerphone_key", SPEAKERPHONE_AUTO);
		if (useSpeakerphone.equals(SPEAKERPHONE_FALSE)) {
			defaultAudioDevice = AudioDevice.EARPIECE;
		} else {
			defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
		}

		// 保存静音前状态
		savedAudioMode = audioManager.getMode();
		savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
		savedIsMicrophoneMute = audioManager.isMicrophoneMute();

		// 设置Mode为通话模式
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		this.setMicrophoneMute(false);

		// 初始化扬声器情况
		updateAudioDeviceState(hasWiredHeadset());

		// 注册线控耳机接收器
		registerForWiredHeadsetIntentBroadcast();
	}

	/**
	 * 检查是否有线控耳机
	 * 
	 * @return
	 */
	private boolean hasWiredHeadset() {
		return audioManager.isWiredHeadsetOn();
	}

	/**
	 * 设置麦克风静音或开启
	 * 
	 * @param on
	 */
	private void setMicrophoneMute(boolean on) {
		boolean wasMuted = audioManager.isMicrophoneMute();
		// Calls the system only when the state actually changes.
		if (wasMuted == on) {
			return;
		}
		audioManager.setMicrophoneMute(on);
	}

	/**
	 * 设置扬声器开关
	 * 
	 * @param on
	 */
	private void setSpeakerphoneOn(boolean on) {
		boolean wasOn = audioManager.isSpeakerphoneOn();
		if (wasOn == on) {
			return;
		}
		audioManager.setSpeakerphoneOn(on);
	}

	/**
	 * 更新扬声器状态
	 */
	private void updateAudioDeviceState(boolean hasWiredHeadset) {

		// clear
		audioDevices.clear();
		// Example: with no headset on a device with telephony, the set becomes SPEAKER_PHONE and
		// EARPIECE; with a headset it holds only WIRED_HEADSET.
		if (hasWiredHeadset) {
			audioDevices.add(AudioDevice.WIRED_HEADSET);
		} else {
			audioDevices.add(AudioDevice.SPEAKER_PHONE);
			// Add EARPIECE
			if (hasEarpiece()) {
				audioDevices.add(AudioDevice.EARPIECE);
			}
		}

		if (hasWiredHeadset) {
			// use WIRED_HEADSET
			this.setAudioDevice(AudioDevice.WIRED_HEADSET);
		} else {
			// use default
			this.setAudioDevice(defaultAudioDevice);
		}
	}

	/**
	 * 设置使用的扬声器
	 * 
	 * @param device
	 */
	public void setAudioDevice(AudioDevice device) {
		// Earpiece and wired headset both just turn the speakerphone off and differ only in the
		// recorded selection; the manager is notified on every call, even when nothing changed.
		switch (device) {
		case SPEAKER_PHONE:
			setSpeakerphoneOn(true);
			this.selectedAudioDevice = AudioDevice.SPEAKER_PHONE;
			break;
		case EARPIECE:
			setSpeakerphoneOn(false);
			this.selectedAudioDevice = AudioDevice.EARPIECE;
			break;
		case WIRED_HEADSET:
			setSpeakerphoneOn(false);
			this.selectedAudioDevice = AudioDevice.WIRED_HEADSET;
			break;
		default:
			break;

		}
		onAudioManagerChangedState();
	}

	/**
	 * 查询当前使用的扬声器
	 * 
	 * @return
	 */
	public AudioDevice getAudioDevice() {
		return this.selectedAudioDevice;
	}

	/**
	 * 检查是否有听筒功能
	 * 
	 * @return
	 */
	private boolean hasEarpiece() {
		return this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * 通知所有活动注册的监听器，当扬声器改变
	 */
	private void onAudioManagerChangedState() {
		// Codes sent to the manager: 0 for speakerphone, 1 for earpiece, 2 for wired headset.
		int audioDevice = 0;
		switch (this.selectedAudioDevice) {
		case EARPIECE:
			audioDevice = 1;
			break;
		case WIRED_HEADSET:
			audioDevice = 2;
			break;
		default:
			break;
		}
		this.webRtcManager.onAudioManagerChangeState(audioDevice);
	}

	/**
	 * 注册耳机插拔广播
	 */
	private void registerForWiredHeadsetIntentBroadcast() {
		// Receiver which handles changes in wired headset availability.
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		wiredHeadsetReceiver = new BroadcastReceiver() {
			private static final int STATE_UNPLUGGED = 0;
			private static final int STATE_PLUGGED = 1;
			private static final int HAS_NO_MIC = 0;
			private static final int HAS_MIC = 1;

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing state extra counts as unplugged; any value other than 0 or 1 returns
				// without changes.
				int state = intent.getIntExtra("state", STATE_UNPLUGGED);
				boolean hasWiredHeadset = false;
				switch (state) {
				case STATE_UNPLUGGED:
					hasWiredHeadset = false;
					break;
				case STATE_PLUGGED:
					hasWiredHeadset = true;
					break;
				default:
					return;
				}
				switch (state) {
				// 耳机拔
				case STATE_UNPLUGGED:
					updateAudioDeviceState(hasWiredHeadset);
					break;
				// 耳机插
				case STATE_PLUGGED:
					// A plug event while the headset is already selected causes no second
					// notification. This covers the sticky broadcast delivered at registration
					// after init chose the headset.
					if (selectedAudioDevice != AudioDevice.WIRED_HEADSET) {
						updateAudioDeviceState(hasWiredHeadset);
					}
					break;
				default:
					break;
				}
			}
		};
		context.registerReceiver(wiredHeadsetReceiver, filter);
	}

	/**
	 * 取消注册耳机插拔广播
	 */
	private void unregisterForWiredHeadsetIntentBroadcast() {
		context.unregisterReceiver(wiredHeadsetReceiver);
		wiredHeadsetReceiver = null;
	}

	/**
	 * 获取管理器
	 * 
	 * @param context 
	 * @param rtcManager 
	 * 
	 * @return
	 */
	public synchronized static GPWebrtcAudioManager getAudioManager(Context context, GPWebRtcManager rtcManager) {
		// The context is used only on first creation; later calls keep the instance and only
		// rebind the manager that receives notifications.
		if (webrtcAudioManager == null) {
			webrtcAudioManager = new GPWebrtcAudioManager(context, rtcManager);
		} else {
			webrtcAudioManager.webRtcManager = rtcManager;
		}
		return webrtcAudioManager;
	}

	/**
	 * 获取管理器
	 * 
	 * @return
	 */
	public static GPWebrtcAudioManager getAudioManager() {
		// Returns null before the first creation and after release.
		return webrtcAudioManager;
	}

	/**
	 * 释放管理器，下次获取时重新创建
	 */
	public void release() {
		// 取消线控耳机接收器注册
		unregisterForWiredHeadsetIntentBroadcast();
		// 恢复静音前状态
		setSpeakerphoneOn(savedIsSpeakerPhoneOn);
		setMicrophoneMute(savedIsMicrophoneMute);
		// The saved mode is applied last, after the speakerphone and mute state are restored.
		audioManager.setMode(savedAudioMode);
		// Clearing the singleton makes the next getAudioManager call build a new instance that
		// saves the then-current state.
		webrtcAudioManager = null;
	}
}
