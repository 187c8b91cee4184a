/*
 * Plays one live audio stream through a cloud player built from a RenderItemInfo and relays the
 * player's events to a weakly held callback. setRenderInfo stores the info and calls start, which
 * on a single background thread tears down any previous player and then builds, configures and
 * prepares a new one; onPrepared begins playback. stop runs the same teardown on that thread. The
 * error listener restarts playback up to three times per info. The display handle from setHandle
 * serves as the ID and triggers re-applying volume indication.
 */
package com.bralefen.yuewan.live;

import android.content.Context;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.lashou.view.buff.HandlerScheduler;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.RenderItemInfo;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CloudPlayerRender implements ILiveCloudDisplay {
	
	private static final String TAG = "CloudPlayerRender";
	
	/**
	 * Listeners fetch the callback per event and drop the event if it was collected; setCallback
	 * must run before the player starts, because they call mCallback.get() directly.
	 */
	private WeakReference<IVideoRenderItemCallback> mCallback;
	
	private WeakReference<Context> mContext;

	/**
	 * Written inside the Schedulers.single() work of start and stop and read by the other methods,
	 * so volatile makes a newly built or cleared player visible to them.
	 */
	private volatile QHVCPlayer mLiveCloudPlayer;
	
	public void setCallback(IVideoRenderItemCallback callback) {
		mCallback = new WeakReference<>(callback);
	}

	/**
	 * Display handle from setHandle; getID returns it, and it stays 0 until setHandle is called.
	 */
	private long mPlayID = 0;
	
	private int mMuteState;
	
	private RenderItemInfo mRenderInfo;
	
	/**
	 * Set by onPlayStart right after prepareAsync and cleared by onPlayStop during teardown.
	 */
	private boolean mIsPlay = false;
	
	/**
	 * Remembers the last enableAudioVolumeIndication request so setHandle can apply it again.
	 */
	private boolean mEnableAudioVolumeIndication = false;
	
	/**
	 * Latest value from the volume listener, reset to 0 whenever the player is torn down.
	 */
	private int mAudioVolume = 0;
	
	public RenderItemInfo getRenderItemInfo(){
		return mRenderInfo;
	}

	@Override
	public void startRender() {

    }

    @Override
    public void stopRender() {
        
    }

    @Override
	public void setHandle(long v) {
		mPlayID = v;
		// Re-applies volume indication; it only takes hold if a player exists now, since
		// enableAudioVolumeIndication returns early otherwise.
		if (mEnableAudioVolumeIndication) {
			enableAudioVolumeIndication(true);
		}
	}
	
	public void init(Context context) {
		mContext = new WeakReference<>(context);
	}
	
	public void setInBackground(boolean in) {
		// getPlayerId is 0 when there is no player, so rendering is only toggled on an existing
		// one; failures are logged, not thrown.
		if (mLiveCloudPlayer != null && getPlayerId() != 0) {
			try {
				mLiveCloudPlayer.disableRender(in);
			} catch (Exception e) {
				HLog.log(TAG,"setInBackground error: " + e.getMessage());
			}
		}
	}
	

	
	private void excuteStopPlayer(){
		// Teardown order: detach the PCM listener, stop, detach this display, release, then drop
		// the reference and reset play state. With no player it does nothing, so repeated calls
		// are harmless; player exceptions propagate to the caller.
		if (mLiveCloudPlayer != null) {
			mLiveCloudPlayer.setOnAudioPCMListener(null);
			mLiveCloudPlayer.stop(0);
			mLiveCloudPlayer.setDisplay(null);
			mLiveCloudPlayer.release();
			if(mRenderInfo!=null){
				final String msg="player.stop uid = "+mRenderInfo.uid+",sn = "+mRenderInfo.sn;
				LivingLog.e(TAG, msg);
				HLog.log(TAG, msg);
			}
			mLiveCloudPlayer = null;
			onPlayStop();
		}
	}
	
	public void stop(int mode) {
		// Returns only when there is neither a player nor an info; the mode argument is not used.
		if (mLiveCloudPlayer == null && mRenderInfo == null) {
			return;
		}
		
		// Runs on Schedulers.single(), the same single thread start uses, so stops and starts
		// execute one after another in call order; exceptions reach the error consumer and are
		// logged.
		Observable.just("")
				.map(new Function<String, String>() {

                    @Override
                    public String apply(@NonNull String s) throws Exception {
                        excuteStopPlayer();
                        return "";
                    }
				})
				.subscribeOn(Schedulers.single())
				.observeOn(HandlerScheduler.mainThread())
				.subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String a) throws Exception {

                    }
				}, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
						LivingLog.logException(TAG, "stop error", e);
						HLog.log(TAG, "stop error: " + e.getMessage());
                    }
				});

	}
	
	public void start() {
		if (mRenderInfo == null){
			return;
		}
		
		Observable.just("")
				.map(new Function<String, String>() {

					@Override
					public String apply(@NonNull String str) throws Exception {
						// Tears down first; if that returns normally the null check below always
						// passes, and if it throws, the map fails and the error consumer logs it.
						excuteStopPlayer();

						if (mLiveCloudPlayer == null) {
							// Both sn and usign are needed for the data source; if either is
							// empty, no player is created and only a log line records it.
							if (!TextUtils.isEmpty(mRenderInfo.sn) && !TextUtils.isEmpty(mRenderInfo.usign)) {
								final String logText="start play, sn = "+mRenderInfo.sn+"  uid="+mRenderInfo.uid;
								LivingLog.d(TAG, logText);
								HLog.log(TAG, logText);

								try {
									mLiveCloudPlayer = new QHVCPlayer(getContext());
									mLiveCloudPlayer.setDisplay(CloudPlayerRender.this);
									Map<String, Object>  formatter = new HashMap<>();
									// The decode mode follows isHardDecoding; the stream type is
									// fixed to audio for every player.
									if (mRenderInfo.isHardDecoding){
										formatter.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 11);
									} else {
										formatter.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 10);
									}

									formatter.put("com.qihoo.videocloud.QHVCPlayer.streamType", "audio");

									if (HttpConstant.testEnvironment) {
										formatter.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", "http://g2.test.live.360.cn/");
									}
									// cdnType keeps its fixed default unless mRenderInfo.channel
									// is non-empty.
									String cdnType = "live_chengdu_v2";
									if (!TextUtils.isEmpty(mRenderInfo.channel)) {
										cdnType = mRenderInfo.channel;
									}
									mLiveCloudPlayer.setDataSource(0, mRenderInfo.sn, cdnType, mRenderInfo.usign, formatter);
									mLiveCloudPlayer.setOnPreparedListener(mOnPrepareListener);
									mLiveCloudPlayer.setOnInfoListener(mOnInfoListener);
									mLiveCloudPlayer.setOnBufferingEventListener(mOnBufferingEventListener);
									mLiveCloudPlayer.setOnCompletionListener(mOnCompletionListener);
									mLiveCloudPlayer.setOnErrorListener(mOnErrorListener);
									mLiveCloudPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);

									// roomID 0 means no group; otherwise the absolute value is
									// used, so roomID -42 joins group 42.
									if (mRenderInfo.roomID != 0) {
										mLiveCloudPlayer.addToGroup(Math.abs(mRenderInfo.roomID));
									}

									// prepareAsync returns before preparation; playback begins
									// later when mOnPrepareListener calls start, while onPlayStart
									// marks the item as playing right away.
									mLiveCloudPlayer.prepareAsync();
									onPlayStart();
								} catch (Exception e) {
									HLog.log(TAG, "mLiveCloudPlayer.prepareAsync Exception");
									try {
										excuteStopPlayer();
									} catch (Exception ignored) {
									} finally {
										mLiveCloudPlayer = null;
									}
								}

							} else {
								final String msg="player.start data error sn = "+mRenderInfo.sn+"  uid="+mRenderInfo.uid;
								HLog.log(TAG, msg);
								LivingLog.e(TAG, msg);
							}
						}
						return "";
					}
				}).subscribeOn(Schedulers.single()).observeOn(HandlerScheduler.mainThread())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String a) throws Exception {

					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
						LivingLog.logException(TAG, "start error", e);
						String logText = "player.start error: " + e.getMessage();
						if (mRenderInfo != null) {
							logText += ", uid = " + mRenderInfo.uid + ",sn = " + mRenderInfo.sn;
						}
						HLog.log(TAG,logText);
					}
				});

	}
	
	public void setRenderInfo(RenderItemInfo info) {
        // Ignores a new info with the same sn while a player exists, comparing no other field; a
        // null info is stored without calling start.
        if(info!=null && mRenderInfo!=null &&TextUtils.equals(mRenderInfo.sn, info.sn) && mLiveCloudPlayer!=null){
            return;
        }

		mRenderInfo = info;
        // Each newly stored info gets a fresh budget of three error restarts.
        retryTime = 0;

		if (info != null) {
			start();
		}
	}
	
	public Context  getContext() {
		if (mContext != null) {
			return mContext.get();
		}
		
		return null;
	}
	
	private IQHVCPlayer.OnPreparedListener mOnPrepareListener = new IQHVCPlayer.OnPreparedListener() {

		@Override
		public void onPrepared() {

			try {
				// If the player was cleared before preparation finished, nothing is started.
				if(mLiveCloudPlayer!=null){
					mLiveCloudPlayer.start();
				}
			} catch (Exception e) {
				LivingLog.logException(TAG,"onPrepared error!", e);
				HLog.log(TAG, "onPrepared erro: " + e.getMessage());
			}
		}
	};
	
	private IQHVCPlayer.OnInfoListener mOnInfoListener = new IQHVCPlayer.OnInfoListener() {

		@Override
		public void onInfo(int player, int what, int extra) {
			IVideoRenderItemCallback callback;
			// Codes 2010 and 2014 are dropped; 2016 re-joins the room group and is then forwarded
			// like every other code.
			switch (what) {
			case 2010:
			case 2014:
				break;
			case 2016:
				if (mLiveCloudPlayer != null &&
						mRenderInfo != null &&
						mRenderInfo.roomID!=0) {
					mLiveCloudPlayer.addToGroup(Math.abs(mRenderInfo.roomID));
				}
				// falls through to forward the info
			default:
				callback = mCallback.get();
				if (callback != null) {
					callback.onInfo(what,  extra);
				}
			}
			
		}
	};
	
	/**
	 * Relays buffering start, progress and stop to the callback, dropping the player id.
	 */
	private IQHVCPlayer.OnBufferingEventListener mOnBufferingEventListener = 
			new IQHVCPlayer.OnBufferingEventListener() {

				@Override
				public void onBufferingStart(int player) {
					LivingLog.e(TAG,"onBufferingStart");
					IVideoRenderItemCallback callback = mCallback.get();
					if (callback != null) {
						callback.onBufferingStart();
					}
				}

				@Override
				public void onBufferingProgress(int player, int progress) {
					IVideoRenderItemCallback callback = mCallback.get();
					if (callback != null) {
						callback.onBufferingProgress(progress);
					}
				}

				@Override
				public void onBufferingStop(int player) {
					LivingLog.e(TAG,"onBufferingStop");
					IVideoRenderItemCallback callback = mCallback.get();
					if (callback != null) {
						callback.onBufferingStop();
					}
				}
		
	};

	private IQHVCPlayer.OnCompletionListener mOnCompletionListener = new IQHVCPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(int player) {
			IVideoRenderItemCallback callback = mCallback.get();
			if (callback != null) {
				callback.onCompletion();
			}
			
		}
	};
	
	private IQHVCPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = 
			new IQHVCPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(int player, int width, int height) {
			IVideoRenderItemCallback callback = mCallback.get();
			if (callback != null) {
				callback.onSizeChanged(width, height);
			}
			
		}
		
	};
	
	private void onPlayStart() {
		mIsPlay = true;
	}
	
	private void onPlayStop() {
		mIsPlay = false;
		mAudioVolume = 0;
	}
	
	private long getPlayerId() {
		return mLiveCloudPlayer == null ? 0 : mLiveCloudPlayer.getPlayerId();
	}
	
	public long getID() {
		return mPlayID;
	}
	
	public int getmAudioVolume() {
		return mAudioVolume;
	}
	
	public void enableAudioVolumeIndication(boolean enable) {
		// The request is stored before the player is checked, so with no player the setting is
		// kept for setHandle; enabling attaches a listener that writes each reported volume to
		// mAudioVolume, disabling detaches it. Only IllegalArgumentException is caught.
		mEnableAudioVolumeIndication = enable;
		try {
			if (enable) {		
				if(mLiveCloudPlayer==null){
					return;
				}
				mLiveCloudPlayer.setOnAudioVolumeListener(new IQHVCPlayerAdvanced.OnAudioVolumeListener() {
					
					@Override
					public void onAudioVolume(int player, int volume) {
						mAudioVolume = volume;
					}
				}, 500);
			} else {
				if (mLiveCloudPlayer != null) {
					mLiveCloudPlayer.setOnAudioVolumeListener(null, 0);
				}
			}	
		} catch (IllegalArgumentException e) {
			LivingLog.logException(TAG, "enableAudioVolumeIndication IllegalArgumentException", e);
			HLog.log(TAG, "enableAudioVolumeIndication erro: " + e.getMessage());
		}
	}
	
	public void setMute(boolean mute) {

	}
	
	/**
	 * Counts restarts triggered by onError for the current info; setRenderInfo resets it.
	 */
	private int retryTime = 0;
	private IQHVCPlayer.OnErrorListener mOnErrorListener = new IQHVCPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(int player, int what, int extra) {
			String logText = "onError what=" + what + " extra=" + extra + " retryTime=" + retryTime;
			if (mRenderInfo != null) {
				logText += ", uid = " + mRenderInfo.uid + ",sn = " + mRenderInfo.sn;
			}
			LivingLog.e(TAG, logText);
			HLog.log(TAG,logText);
			IVideoRenderItemCallback callback = mCallback.get();
			if (callback != null) {
				callback.onError(what, extra);
			}
			// Restarts while fewer than three retries have been used: with retryTime 0, 1 and 2
			// start runs, leaving 3, so a fourth error is only reported. start only queues work,
			// so retryTime is raised before the restart runs.
			if (mRenderInfo != null && retryTime < 3) {
				start();
				retryTime ++;
			}
			return false;
		}
	};
	
	private IQHVCPlayerAdvanced.OnPlayerNetStatsListener mOnPlayerNetStatsListener = 
			new IQHVCPlayerAdvanced.OnPlayerNetStatsListener() {

				@Override
				public void onPlayerNetStats(int player, long v0, long v1, long v2, long v3, long v4,
											 long v5, long v6, long v7, long v8) {
					IVideoRenderItemCallback callback = mCallback.get();
					if (callback != null) {
						callback.onPlayerNetStats(player, v0, v1, v2, v3, v4, v5, v6, v7, v8);
					}
					
				}
		
	};

	public void destroy() {

	}
}
