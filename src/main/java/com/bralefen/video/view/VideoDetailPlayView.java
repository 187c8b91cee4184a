/*
 * Plays one feed's video and turns touches and player events into calls on the play manager
 * returned by getPlayManager2. setData picks the VideoFeed, either directly or as a forward's
 * origin, then shows its cover, starts playback and sizes the video area. The player's state
 * listener reports render start, progress, size changes and completion back to the manager, and on
 * completion decides whether to replay or move on. videoWidth and videoHeight are shared by
 * resizeVideoView for the normal layout and layoutFullScreen for full screen. A double tap
 * praises, a single tap goes to the manager, and a leftward fling opens the comments.
 */
package com.bralefen.video.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.callback.VideoPlayCallback;
import com.bralefen.video.utils.VideoUtil;

public class VideoDetailPlayView extends VideoPlayBaseView implements View.OnClickListener,VideoPlayCallback, VideoPlayController.ShowListener {

	public static final String TAG = "VideoDetailPlayView";

	/**
	 * Screen size is read once in initViews; layoutFullScreen swaps the two values when the
	 * manager is not in portrait mode.
	 */
	private int screenWidth;
	private int screenHeight;

	private BralefenPlayView playView;

	private ViewGroup videoLayout;

	private FullVideoPlayTopBar topBar;

	private ImageView praiseAnimView;

	private ImageView fullscreenButton;

	private GestureDetector gestureDetector;
	private BaseFocusFeed feed;
	private VideoBgView bgView;
	/**
	 * Last url given to playVideo; restartPlay, seekAndPlay and setProgress do nothing while it is
	 * empty.
	 */
	private String videoUrl;
	/**
	 * Seeded from the feed's declared size in setData, then replaced by the decoder's size in
	 * onVideoSizeChanged2.
	 */
	private int videoWidth;
	private int videoHeight;

	public VideoDetailPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews() {
		super.initViews();
		playView = (BralefenPlayView) findViewById(R.id.feed_image_cover_view);
		videoLayout = (ViewGroup) findViewById(R.id.video_layout);
		bgView = (VideoBgView) findViewById(R.id.video_bg_view);
		praiseAnimView = (ImageView) findViewById(R.id.praise_anim);
		screenWidth = DisplayUtils.getScreenWidth();
		screenHeight = DisplayUtils.getScreenHeight();
		fullscreenButton = (ImageView) findViewById(R.id.btn_switch_tofull);
		fullscreenButton.setOnClickListener(this);
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

			// Minimum horizontal travel for a fling is 15% of the screen height, e.g. 288 px on a
			// 1920 px tall screen.
			int minFlingDistance = (int) (DisplayUtils.getScreenHeight()*0.15f);

			@Override
			public void onLongPress(MotionEvent e) {
				LivingLog.e(TAG,"onLongPress");
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				LivingLog.e(TAG,"onFling");
				boolean result = false;
				if(e1!=null && e2!=null) {
					// A fling counts as a left swipe only when it travels far enough sideways, its
					// horizontal speed beats its vertical speed and velocityX is negative; only
					// then is it consumed.
					if (Math.abs((int) (e2.getX() - e1.getX())) > minFlingDistance) {
						if (Math.abs(velocityX) > Math.abs(velocityY) && velocityX < 0) {
							//left
							result = true;
							getPlayManager2().showCommentsFeed();
						}
					}
				}

				return result;
			}


			@Override
			public boolean onDoubleTap(MotionEvent e) {
				LivingLog.e(TAG,"onDoubleTap");
				//这里处理双击事件
				praiseFeed();
				return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			LivingLog.e(TAG,"onSingleTapConfirmed");
			//这里处理单击事件
			getPlayManager2().onSingleTap();
			return true;
		}

	});
	}

	private void setCoverUrl(String url) {
		bgView.setUrl(url);
	}

	/**
	 * Stores the url, starts at position 0 with the feed's relateid, then registers the listener
	 * whose callbacks capture this url for later replays.
	 */
	private void playVideo(final String url, final String relateid) {
		videoUrl = url;
		playView.play(url, 0, relateid);
		playView.setOnPlayStateListener(new BralefenPlayView.OnPlayStateListener() {

			@Override
			public void onRenderStart() {
				getPlayManager2().onVideoStart();
			}

			@Override
			public void onProgress(final int currentPosition, final int duration) {
				// Progress reaches the manager's onVideoProgress from the onComplete of a
				// JobWorker.submitOnUiThread task, not directly from the player callback.
				JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
					@Override
					public void onComplete(Object s) {
						getPlayManager2().onVideoProgress(currentPosition, duration);
					}
				});
			}

			@Override
			public void onPrepared2() {

			}

			@Override
			public void onBufferingStart2() {

			}

			@Override
			public void onError2(int errCode, int exCode) {
				// Any player error restarts the same url through the one-argument play.
				if (playView != null) {
					playView.play(url);
				}
			}

			@Override
			public void onBufferingStop2() {

			}

			@Override
			public void onVideoSizeChanged2(int width, int height) {
				videoWidth = width;
				videoHeight = height;
				// The decoder's size overrides the feed's declared size before the layout is
				// recomputed and the manager is told.
				resizeVideoView(videoWidth,videoHeight);
				getPlayManager2().onVideoSizeChanged(width,height);
			}

			@Override
			public void onSeekComplete2() {

			}

			@Override
			public void onCompletion2() {
				LivingLog.e(TAG,"onPlayCompelete");
				// Completion is handled in a Runnable posted to this view's queue; the manager is
				// marked not playing before anything is decided.
				post(new Runnable() {
					@Override
					public void run() {
						LivingLog.e(TAG,"onPlayCompelete,getPlayManager().isLoopMode()="+getPlayManager2().isLoopMode()
								+",getPlayManager().isFullScreenMode()="+getPlayManager2().isFullScreenMode()+",getPlayManager().canPlayNext()="+getPlayManager2().canPlayNext());
						getPlayManager2().onVideoComplete();
						getPlayManager2().setPlaying(false);
						// No automatic replay or advance while comments or input are showing,
						// while the page is not in the foreground, or once the manager is
						// released.
						if(getPlayManager2().isCommentsFeedShowing() || getPlayManager2().isInputShowing() || !getPlayManager2().isForeground() || getPlayManager2().isReleased()){
							return;
						}
						// In loop mode with a next video, playback advances; in loop mode without
						// one, and outside loop mode, the same url replays.
						if(getPlayManager2().isLoopMode()){
							if(getPlayManager2().isFullScreenMode()) {
								if(getPlayManager2().canPlayNext()) {
									// From full screen, it exits full screen first and calls
									// playNext only after 500 ms.
									getPlayManager2().exitFullScreen();
									postDelayed(new Runnable() {
										@Override
										public void run() {
											getPlayManager2().playNext();
										}
									}, 500);
								}
								else {
									playView.play(url);
								}
							}
							else {
								if(getPlayManager2().canPlayNext()) {
									getPlayManager2().playNext();
								}
								else {
									playView.play(url);
								}
							}
						}
						else {
							playView.play(url);
						}
					}
				});
			}
		});

	}


	public void restartPlay(){
		if(TextUtils.isEmpty(videoUrl)){
			return;
		}
		playView.play(videoUrl);
	}

	private void playFeedVideo(final String url, final String relateid) {
		playVideo(url, relateid);
	}

	/**
	 * A forward whose origin is missing or deleted, or a feed that is not a video either way,
	 * hides this view (GONE) and starts nothing; the relateid passed to the player is the outer
	 * feed's, not the origin's.
	 */
	public void setData(BaseFocusFeed data) {
		LivingLog.e(TAG,"setShareData:mData:"+ feed);
		this.feed = data;
		VideoFeed videoFeed = null;
		if(data instanceof ForwardFeed) {
			ForwardFeed feed = (ForwardFeed) data;
			if(feed.origin==null){
				setVisibility(GONE);
				return;
			}
			if(feed.isOriginDeleted()){
				setVisibility(GONE);
				return;
			}
			if(feed.origin instanceof VideoFeed) {
				videoFeed = (VideoFeed) feed.origin;
			}
		}
		else if(data instanceof VideoFeed) {
			videoFeed = (VideoFeed) data;
		}
		if(videoFeed==null){
			setVisibility(GONE);
			return;
		}
		// Seeding the size from feed metadata lets refreshVideoSize lay out the view before the
		// decoder reports its real size.
		videoWidth = videoFeed.width;
		videoHeight = videoFeed.height;
		setCoverUrl(videoFeed.image);
		playFeedVideo(videoFeed.mp4, data.relateid);
		refreshVideoSize();
	}

	public void enterFullScreen() {
		layoutFullScreen();
		if(topBar!=null) {
			topBar.onFullScreenChanged();
		}
		fullscreenButton.setVisibility(GONE);
	}

	/**
	 * Fits the video inside the screen by its smaller scale factor: on a 1080x1920 portrait
	 * screen, a 1920x1080 video gives 1080/1920=0.5625 < 1920/1080, so width 1080 and height 607.
	 * When the two ratios are equal neither branch runs and the -1 sizes equal MATCH_PARENT.
	 */
	public void layoutFullScreen(){
		int width = videoWidth;
		int height = videoHeight;
		boolean fullScreen = getPlayManager2().isPortraitMode();
		LivingLog.e(TAG,"enterFullScreenMode:mScreenWidth:"+screenWidth+"mScreenHeight:"+screenHeight);
		int re_screenWidth = fullScreen?screenWidth:screenHeight;
		int re_screenHeight = fullScreen?screenHeight:screenWidth;
		int scale_width = -1;
		int scale_height = -1;
		if(re_screenWidth / (float) width < re_screenHeight / (float) height){
			scale_width = re_screenWidth;
			scale_height = (int) ((re_screenWidth / (float) width) * height);
		}else if(re_screenWidth / (float) width > re_screenHeight / (float) height){
			scale_height = re_screenHeight;
			scale_width = (int) ((re_screenHeight/(float)height)*width);
		}
		LivingLog.e(TAG,"enterFullScreenMode:转换后的"+"width:"+scale_width+"height:"+scale_height);


		// Only the inner video layout gets the computed size, so the video is centred or
		// letterboxed inside this view.
		ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
		params.width = scale_width;
		params.height = scale_height;
		videoLayout.setLayoutParams(params);
		ViewGroup.LayoutParams params2 = getLayoutParams();
		// In full screen this view fills its parent.
		params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
		setLayoutParams(params2);
	}

	/**
	 * Re-applies the normal layout, then lets the top bar reschedule its hide and the manager
	 * refresh its controller.
	 */
	public void refreshVideoSize(){
		resizeVideoView(videoWidth,  videoHeight);
		if(topBar!=null) {
			topBar.onFullScreenChanged();
		}
		getPlayManager2().updateControllerState();
	}


	/**
	 * Does nothing unless both sizes are positive. A square video takes the landscape branch, e.g.
	 * 1280x720 on a 1080 px wide screen becomes 1080x607. A 720x1280 video on 1080x1920 uses
	 * factor min(1.5, 1.5)=1.5 and becomes 1080x1920.
	 */
	private void resizeVideoView(int width,int height) {
		int scale_width = -1;
		int scale_height = -1;
		int screen_width = screenWidth;

		if(width>0&&height>0) {
			boolean isVideoVertical = height > width;
			if (!isVideoVertical) {
				// landscape video fills the screen width
				scale_height = (int) (((float) screen_width / width) * height);
				scale_width = screen_width;
			}
			else {
				// portrait video fits inside the screen
				float factor = Math.min((float)screenWidth/(float)width,(float)screenHeight/(float)height);
				scale_width = (int) (width*factor);
				scale_height = (int) (height*factor);
			}

			LivingLog.e(TAG,"setShareData:重新计算后:width:"+scale_width+"height:"+scale_height);
			ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
			// If truncation yields zero, e.g. an extremely thin video, the layout falls back to
			// MATCH_PARENT.
			if(scale_width>0&&scale_height>0){
				params.width = scale_width;
				params.height = scale_height;
			}
			else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			videoLayout.setLayoutParams(params);
		}
	}

	public void refreshTopBar() {
		if(topBar!=null) {
			topBar.refreshTopBar();
		}
	}

	@Override
	public void pauseVideo() {
		if (playView != null) {
			playView.pause();
		}
	}

	@Override
	public boolean isVideoPlaying() {
		return playView != null && playView.isPlaying();
	}

	@Override
	public boolean isVideoPaused() {
		return playView != null && playView.isPaused();
	}

	@Override
	public void seekAndPlay(boolean update) {
		if(TextUtils.isEmpty(videoUrl)){
			return;
		}
		// The position is read from the manager before the null check; update=true ignores it and
		// starts from 0.
		int startPos = getCurrentPosition();

		if(playView==null) return;
		getPlayManager2().setPlaying(true);
		if(update) {
			playView.play(videoUrl, 0);
		}
		else {
			playView.play(videoUrl, startPos);
		}
	}

	// Resumes play at the given position.
	@Override
	public void setProgress(int progress) {
		if (TextUtils.isEmpty(videoUrl) || playView == null) {
			return;
		}
		getPlayManager2().setPlaying(true);
		playView.play(videoUrl, progress);
	}

	@Override
	public void setVolume(int volume) {
		if (playView != null) {
			// Volume only toggles mute: 0 mutes and any other value unmutes, with no level
			// applied.
			playView.setMute(volume == 0);
		}
	}

	@Override
	public void seekTo(int percent) {
		if (playView != null) {
			playView.seekTo(percent);
		}
	}

	public void stopPlayback() {
		if (playView != null) {
			playView.stop();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.btn_switch_tofull) {
			getPlayManager2().switchToFullScreen();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// Always consuming the touch keeps the rest of each gesture coming to this view, which
		// GestureDetector needs to see taps, double taps and flings.
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_detail_play;
	}


	/**
	 * Notified at the end of praiseFeed; set through setClickCallBack.
	 */
	interface DoubleClickListener {

        void onDoubleClick();
    }

    private DoubleClickListener doubleClickListener;


    /**
     * Returns early when praise is disabled, or when the user is not logged in, in which case it
     * opens login and needs the context to be an Activity. A forward with a deleted origin shows a
     * toast and stops; otherwise relationId is the origin's relateid, or empty when there is no
     * origin.
     */
    private void praiseFeed() {
        if (getPlayManager2().isPraiseDisabled()) {
            return;
        }
		if(!UserUtils.isLogin()){
			ActivityJumpUtils.jumpLoginActivity((Activity)getContext());
			return;
		}
		String relationId = "";
		if(feed instanceof ForwardFeed) {
			ForwardFeed forwardFeed = (ForwardFeed)feed;
			if(forwardFeed.isOriginDeleted()){
				String txt = StringUtils.getString(R.string.video_do_not_exit_tip, VideoUtil.getFeedTypeLabel(feed));
				ToastUtils.showToast(getContext(),txt);
				return;
			}
			if(forwardFeed.origin!=null) {
				relationId = forwardFeed.origin.relateid;
			}
		}
        // A praise request is sent only if the feed is not already favorited; otherwise a toast
        // says it was already praised.
        if (!feed.favorited) {
			UserHttpManager.getInstance().addPraise(feed.relateid,relationId);
        } else {
			ToastUtils.showToast(getContext(), getContext().getString(R.string.toast_had_praise));
        }
        // Reached both after sending a praise and after the already-praised toast, but not after
        // any early return.
        doubleClickListener.onDoubleClick();
    }

	public void setNeedUnInit(boolean needUnInit) {
		playView.setNeedUninit(needUnInit);
	}

	@Override
	public void onShow() {
		getPlayManager2().onControllerShow();
	}

	@Override
	public void onShown() {
		getPlayManager2().onControllerShown();
	}

	@Override
	public void onHide() {
		// Hiding the controller only refreshes its state; there is no separate hide callback on
		// the manager.
		getPlayManager2().updateControllerState();
	}

	public void showTopBar(){
		if(topBar!=null) {
			topBar.show();
		}
	}

	public void hideTopBar(){
		if(topBar!=null) {
			topBar.hide();
		}
	}



	/**
	 * The position comes from the manager, not from the player view.
	 */
	public int getCurrentPosition(){
		return getPlayManager2().getPlayPosition();
	}

	public void setTopBar(FullVideoPlayTopBar topBar) {
		this.topBar = topBar;
	}

	public void hideTopBarControls(){
		if(topBar!=null) {
			topBar.hide();
		}
	}

	public void showTopBarControls(){
		if(topBar!=null) {
			topBar.show();
		}
	}


	public void hideTopBarPink() {
		if(topBar!=null) {
			topBar.setAlpha(0f);
		}
	}

	public void showCoverView(){
		if(playView!=null) {
			playView.setShowCover(true);
		}
	}

	public void hideCoverView(){
		if(playView!=null) {
			playView.setShowCover(false);
		}
	}

	public ImageView getPraiseAnimView() {
		return praiseAnimView;
	}


	public void setClickCallBack(DoubleClickListener clickCallBack) {
		this.doubleClickListener = clickCallBack;
	}
}
