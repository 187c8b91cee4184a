package com.bralefen.live.hard;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.gift.GiftCaptureUtil;
import com.bralefen.gift.MountsManager;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.NewEndFragment;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutDatas;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.location.Location;
import com.bralefen.main.BanFinish;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.HeadSetReceiver;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.SyncPull;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.impl.LianmaiPkVideoCoverMgrImpl;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.widgets.LinkVideoView;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;
import com.seldavel.UIControl;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler,
		ILiveFaceu, MountsManager.MountCallBack, MusicPlayerDelegate,
		BanFinish.BanFinishCallBack, MyWalletCache.GetMyWalletListener,
		LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager,
		MTDrawVideoEffect.DrawVEffectListener {

    private static final String TAG = "HardLiveActivity";

	private static boolean adjustDataRateSwitch = false;

    public static final int TYPE_DEFAULT = 1;
    private static int sampleRate = 44100;

    private static float defaultVolumeLeft = 0.6f;
    private static float defaultVolumeRight = 0.6f;

    public static boolean debugEnabled;
    public static final int CODE_NEGATIVE_ONE = -1;
    public static final int CODE_NEGATIVE_TWO = -2;
    public static final int RESULT_OK = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int TYPE_TWO = 2;

    private int liveMode = 1;
    /**
     * -1 matches no mode, so the first setLiveMode call always applies.
     */
    private int hardLiveMode = CODE_NEGATIVE_ONE;
    private DisplayMetrics displayMetrics = null;
    private WeakHandler handler = new WeakHandler(this);

    private boolean enabled = true;

    private int minBitrate = 400 * 1024;
    private int bitrateLow = 2 * 1024 * 1024;

    RelativeLayout rootLayout;
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    NewEndFragment endFragment;

    SecretLiveBean secretLiveBean;


    protected LiveLayoutManager layoutManager = new LiveLayoutManager();

    private QHVCLiveKitAdvanced liveKit;
    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();


    private LinkPkAuchorManager linkPkAnchorManager;
    private Ogre3DController ogreController = new Ogre3DController();

    private boolean isLandscape = false;
    private LiveTaskManager liveTaskManager;
    int cameraId = 1;
    private int frameRate = 0;
    private int frameCount2 = 0;
    boolean isStopping = false;
    private boolean isPaused = false;

    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
    public boolean frontCamera = true;

    /**
     * A fixed 4x5 table filled once at class load. The same static block also initializes
     * QhvcSdkHelper before any instance is created.
     */
    private static final float[][] effectParams = new float[4][5];
    static {
        effectParams[0][0] = 0.2294f;
        effectParams[0][1] = 0.7121f;
        effectParams[0][2] = 0.1255f;
        effectParams[0][3] = 0.7186f;
        effectParams[0][4] = 0.4286f;
        effectParams[1][0] = 0.8528f;
        effectParams[1][1] = 0.842f;
        effectParams[1][2] = 0.8528f;
        effectParams[1][3] = 0.8571f;
        effectParams[1][4] = 0.5f;
        effectParams[2][0] = 0.842f;
        effectParams[2][1] = 0.29f;
        effectParams[2][2] = 0.6537f;
        effectParams[2][3] = 0.6688f;
        effectParams[2][4] = 0.4784f;
        effectParams[3][0] = 0.2727f;
        effectParams[3][1] = 0.5823f;
        effectParams[3][2] = 0.5931f;
        effectParams[3][3] = 0.5801f;
        effectParams[3][4] = 0.5823f;
        QhvcSdkHelper.getInstance().init();
    }


    private String liveLabelText = "";

    public int previewWidthLarge = 504;
    public int previewHeightLarge = 896;

    public int designWidth = 750;
    public int designHeight = 668;

    /**
     * Portrait live size. onCreate may replace it with 504x896, and setupWindow swaps it for
     * landscape.
     */
    private int liveWidth = 360;
    private int liveHeight = 640;
    boolean faceuEnabled = false;

    boolean isAudioEnabled = true;
	private Bitmap backgroundBitmap = null;
	private AtomicBoolean isEncoding = new AtomicBoolean(false);
	private UIControl uiControl = null;
	private AtomicBoolean isAudioRunning = new AtomicBoolean(false);
	private boolean isMirrored = false;
	boolean liveStarted = false;
	boolean isPublishing = false;
	boolean firstStart = true;
	byte[] lock = new byte[1];
	LiveCloudConfig cloudConfig = null;
	int frameCount = 0;
	String coverImage = "";
	String currentTopic = "";
	String serverToken = "";
	String contents = "";
	double latitude = 0.0;
	double longitude = 0.0;
	boolean canShare = false;
	int currentLinkState = 0;
	boolean isLinked = false;
	private boolean isDefaultLabelMode = true;
	private ArrayList<String> liveLabels;
	private boolean isJumpToPk = false;
	private LiveRelayInfo relayInfo = new LiveRelayInfo();
	boolean isAudioMuted = false;
	boolean canLocation = false;
	boolean isReady = false;
	PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
	boolean norraTroStarted = false;
	int captureFrames = 0;
	private boolean isInvitePending = false;
	private String lastChannelId = null;
	private IVideoRenderViewInterface renderView;
	private CreateRecorderSession recorderSession;
	private String channelId;


    private KMusicPlayer musicPlayer;
	private String ktvFilePath;
	/**
	 * Nine small video view ids, indexes 0 to 8.
	 */
	private static final int[] sSizeTable = {
			R.id.small_video_view0,R.id.small_video_view1,R.id.small_video_view2,R.id.small_video_view3,
			R.id.small_video_view4,R.id.small_video_view5,R.id.small_video_view6,R.id.small_video_view7,R.id.small_video_view8
	};


	private LianmaiPkVideoCoverManager lianmaiPkVideoCoverManager;

    private CustomDialogNew customDialog;
    private boolean isNormalStart;

	private LinkVideoView.SmallVideoControlListener smallVideoControlListener = new LinkVideoView.SmallVideoControlListener() {
		@Override
		public void onClose(SlaveLink link) {
			HardLiveActivity.this.removeSlaveLink(link);
		}

		@Override
		public void onClick(LinkVideoView view) {
			HardLiveActivity.this.onSlaveLinkClick(view.getSlaveLink());
		}

		// Called by the small video views and skipped while no render view exists.
		@Override
		public void onLayout(int index, Rect rect) {
			if (HardLiveActivity.this.renderView != null) {
				HardLiveActivity.this.renderView.setViewLayout(index, rect);
			}
		}

		@Override
		public void onDragStart() {}

		@Override
		public void onDragMove() {}

		@Override
		public void onDragEnd() {}
	};

	/**
	 * While a PK is running, pending posts of this runnable are dropped and nothing starts.
	 * Otherwise isNormalStart is set before startHardLive.
	 */
	public Runnable switchNormalRunnable = new Runnable() {
		@Override
		public void run() {
			if (HardLiveActivity.this.linkPkAnchorManager != null && HardLiveActivity.this.linkPkAnchorManager.isPkRunning()) {
				HardLiveActivity.this.handler.removeCallbacks(HardLiveActivity.this.switchNormalRunnable);
			} else {
				HardLiveActivity.this.isNormalStart = true;
				LogManager.getInstance().log(TAG + " switchNormalRunnable startHardLive()");
				HardLiveActivity.this.startHardLive();
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Uses the same tag as the receiver registered below.
		CloseCameraActivityBroadCastReceiver.closeOthers(this, TAG + hashCode());
		previousState = initialState;
        BanFinish.register(this);
        debugEnabled = true;
        // Must come before setContentView in setupWindow, because Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		lianmaiPkVideoCoverManager = new LianmaiPkVideoCoverMgrImpl();
		SyncPull.getInstance().register("link_pk", syncPullListener);
		SyncPull.getInstance().start();
        // Runs before setupWindow so the landscape swap there also applies to the large size. For
        // example, 504x896 becomes 896x504.
        if(BlackWhiteList.isLargeLiveSize()){
            liveWidth = 504;
            liveHeight = 896;
        }
		readIntentExtras();
		setupWindow();
        loadBitrateSettings();

		registerReceivers();

		LiveLayoutBase layout = layoutManager.getLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
		LiveLayoutDatas layoutDatas = new LiveLayoutDatas();
		// Placed after setupWindow, which calls initRenderView, so the layout receives the render
		// view created there.
		layoutDatas.setRenderView(renderView);
		layout.setDatas(layoutDatas);

		GiftManagerCache.getInstance().setScene("live");
		closeCameraReceiver.register(this, TAG + hashCode(), new CloseCameraActivityBroadCastReceiver.Listener() {
			@Override
			public void onClose() {
				if(!isFinishing()){
					finish();
				}
			}
		});
		//ktv 耳机状态广播注册
		HeadSetReceiver.getInstance(this).register();
		HeadSetReceiver.getInstance(this).checkState();
		MyWalletCache.getInstance().addListener(this);
	}

	/**
	 * Type 1 is portrait, 0 is landscape and 2 is reverse landscape. The render view is told only
	 * when the new configuration matches the requested orientation, or when the requested
	 * orientation is not the one tied to the type. Any other type, or a null config, never
	 * triggers it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isCameraOrientationChange = false;
		if(newConfig != null){
			if(cameraId == 1 && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && newConfig.orientation != Configuration.ORIENTATION_PORTRAIT){

			}else if(cameraId == 1){

				isCameraOrientationChange = true;
			}else if(cameraId == 0 && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){

			}else if(cameraId == 0){

				isCameraOrientationChange = true;
			}else if(cameraId == 2 && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){

			}else if(cameraId == 2){

				isCameraOrientationChange = true;
			}
		}
		if(renderView != null && isCameraOrientationChange){
			renderView.onConfigurationChanged();
		}
	}

    /**
     * Preference values override the field defaults. minBitrate falls back to 400*1024 = 409600,
     * and bitrateLow falls back to 1300*1024 = 1331200 rather than the 2*1024*1024 of its field
     * initializer.
     */
    private void loadBitrateSettings(){
		isMirrored = BlackWhiteList.isMirrorEnabled();
		GiftCaptureUtil.init(HardLiveActivity.this);
        //判断是否根据网速调整码流
        adjustDataRateSwitch = PreferenceManager.getBoolean("adjust_datarate_switch", true);
		isAudioEnabled = PreferenceManager.getBoolean("adjust_datarate_switch_shipei", true);
        minBitrate = PreferenceManager.getInt("hard_live_low_bit", 400 * 1024);
        bitrateLow = PreferenceManager.getInt("hard_live_large_bit", 1300 * 1024);
        displayMetrics = getResources().getDisplayMetrics();
        // hardLiveMode starts at -1, so this first call always takes effect, sets enabled and
        // builds the KTV player.
        setLiveMode(2);
    }

    /**
     * For orientation types 0 and 2, every width/height pair is swapped and isLandscape is set.
     * Preview 504x896 becomes 896x504, design 750x668 becomes 668x750, and live 360x640 becomes
     * 640x360. Type 1 or a missing extra keeps the portrait sizes.
     */
    private void setupWindow() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("screen_orientation_type")) {
            cameraId = intent.getIntExtra("screen_orientation_type",1);
			if (cameraId == 0) {
				int t = previewWidthLarge;
				previewWidthLarge = previewHeightLarge;
				previewHeightLarge = t;
				t = designWidth;
				designWidth = designHeight;
				designHeight = t;
				t = liveWidth;
				liveWidth = liveHeight;
				liveHeight = t;
				isLandscape = true;
			} else if (cameraId == 2) {
				int t = previewWidthLarge;
				previewWidthLarge = previewHeightLarge;
				previewHeightLarge = t;
				t = designWidth;
				designWidth = designHeight;
				designHeight = t;
				t = liveWidth;
				liveWidth = liveHeight;
				liveHeight = t;
				isLandscape = true;
			}
        }
        setContentView(R.layout.activity_live);
		// A recycled bitmap cannot be drawn, so the cover is used only while it is not recycled.
		// Otherwise a plain colour background is set.
		if ((PrepareLiveActivity.coverBitmap != null) && !PrepareLiveActivity.coverBitmap.isRecycled()) {
			getWindow().setBackgroundDrawable(new BitmapDrawable(PrepareLiveActivity.coverBitmap));
		} else {
			getWindow().setBackgroundDrawableResource(R.color.color_T4);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
		initRenderView();
        if (intent != null) {
            try {
                frameRate = intent.getIntExtra("WindowWidth", 0);
                frameCount2 = intent.getIntExtra("WindowHeight", 0);
                // The live view is added only when both extras are non-zero. They fill frameRate
                // and frameCount2, which are then passed as width and height.
                if (frameRate != 0 && frameCount2 != 0) {
					addLiveView(frameRate, frameCount2);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
		((LianmaiPkVideoCoverView)findViewById(R.id.author_video_rect)).setUid(UserUtils.getUserId());
	}

	public void addLiveView(int widthUsed, int heightUsed) {
		RenderItemInfo info = new RenderItemInfo();
		info.renderType = RenderItemInfo.RenderType.LiveGL;
		info.channel = "live_chengdu_v2";
		info.uid = UserUtils.getUserId();
		info.frontCamera = frontCamera;
		info.gestureModelPath = GestureManager.getModelPath();
		info.isGestureFind = GestureManager.getInstance().isGestureFind();
		renderView.addLive(info, 0, new Rect(0, 0, widthUsed, heightUsed), false);
	}

	public void addLiveViewWithCamera(int widthUsed, int heightUsed, boolean front) {
		RenderItemInfo info = new RenderItemInfo();
		info.renderType = RenderItemInfo.RenderType.LiveGL;
		info.channel = "live_chengdu_v2";
		info.uid = UserUtils.getUserId();
		info.frontCamera = front;
		info.gestureModelPath = GestureManager.getModelPath();
		info.isGestureFind = GestureManager.getInstance().isGestureFind();
		renderView.addLive(info, 0, new Rect(0, 0, widthUsed, heightUsed), false);
	}

	private void registerReceivers() {
		IntentFilter screenFilter = new IntentFilter("android.intent.action.SCREEN_ON");
		screenFilter.addAction("android.intent.action.SCREEN_OFF");
		screenFilter.addAction("android.intent.action.USER_PRESENT");
		try{
			// Registration failures are ignored here, and onDestroy tolerates the receiver being
			// absent.
			registerReceiver(screenReceiver, screenFilter);
		}catch(Exception e){}
		registerPhoneStatReceiver();
		NetworkStateManager.getInstance().register((Object) this);
		// Guarded so the same subscriber is never registered twice. onDestroy mirrors the check
		// before unregistering.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		faceuController.init();
	}


	/**
	 * All reads share one try, so an exception stops at that extra and leaves every later field at
	 * its default.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if(intent != null){
			try {
				frontCamera = intent.getBooleanExtra("IS_FRONT_CAMERA", true);
				String s2 = intent.getStringExtra("label");
				if (!TextUtils.isEmpty(s2)) {
					liveLabelText = s2;
				}
				captureFrames = intent.getIntExtra("DEFULT_OPEN_TYPE", 0);
				contents = intent.getStringExtra("CONTENTS");
				canShare = intent.getBooleanExtra("IS_CAN_SHARE", false);
				canLocation = intent.getBooleanExtra("IS_CAN_LOCATION", false);
				longitude = Location.getLongitude();
				latitude = Location.getLatitude();
				coverImage = intent.getStringExtra("header_url");
				frameCount = intent.getIntExtra("TID", 0);
				String locationStr = intent.getStringExtra("LOC");
				// An empty or missing location falls back to a string resource before it reaches
				// relayInfo.
				if (TextUtils.isEmpty(locationStr)) {
					locationStr = getStringById(R.string.live_activity_string2);
				}
				String snStr = intent.getStringExtra("SN");

				lastChannelId = intent.getStringExtra("RTMP");
				LogManager.getInstance().log(TAG + ",#################oncreate sn = " + snStr + ",mLianmaiRtmp = "+ lastChannelId);
				currentLinkState = intent.getIntExtra("SESSION_ID", -1);
				currentTopic = intent.getStringExtra("SHARE_CONTENT");
				serverToken = intent.getStringExtra("SHARE_URL");

				relayInfo.province = intent.getStringExtra("USER_PROVINCE");
				relayInfo.city = intent.getStringExtra("USER_CITY");
				relayInfo.location = locationStr;
				relayInfo.sn = snStr;
				relayInfo.usign = intent.getStringExtra("USIGN");

				secretLiveBean = intent.getParcelableExtra("SECRET");
				ktvFilePath = intent.getStringExtra("livelabel");
				isDefaultLabelMode = intent.getBooleanExtra("needsavelabel", true);
				// ktvFilePath is never left null, because an empty or missing extra becomes "".
				if (TextUtils.isEmpty(ktvFilePath)) {
					ktvFilePath = "";
				}
				liveLabels = intent.getStringArrayListExtra("labels");
				isLinked = intent.getBooleanExtra("is_outside", false);
				// The literal comes first, so a missing JUMP_TYPE yields false rather than
				// throwing.
				isJumpToPk = "JUMP_LIVE_PK".equals(intent.getStringExtra("JUMP_TYPE"));
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Counts only in mode 2. onResume adds one and onPause resets the key to zero, so a value
	 * above one means onResume ran again without an onPause between.
	 */
	private void recordErrorCount() {
		if (hardLiveMode == RESULT_OK) {

		} else if (hardLiveMode == CODE_TWO) {
			int prefixCode = PreferenceManager.getInt("hard_live_error_num", 0);
			prefixCode = prefixCode + 1;
			PreferenceManager.setInt("hard_live_error_num", prefixCode);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
		// While an invite is pending, only the render view, Ogre controller, link and PK are
		// resumed, and the normal live start below is skipped.
		if(isInvitePending){
			if(renderView != null){
				renderView.onResume();
			}
			// isStopping is set in onStop, so this block runs only when coming back from a stop.
			if (isStopping) {
				if(renderView != null){
					renderView.setInBackground(false);
				}
				if(ogreController!=null){
					ogreController.resume();
				}
				requestResumeLive();
				restartLink(channelId, false);
				isStopping = false;
			}
			if(linkPkAnchorManager != null && linkPkAnchorManager.isPkRunning()){
				linkPkAnchorManager.resume();
			}
			return;
		}
        startAudioCapture();
        // enabled is true on the first start or after setLiveMode changes the mode. startLive then
        // runs once, and later starts resume instead.
        if (enabled) {
            enabled = false;
            startLive();
        } else {
            requestResumeLive();
			if(renderView != null){
				renderView.onResume();
				renderView.setInBackground(false);
			}
			if(ogreController!=null){
				ogreController.resume();
			}
            if (isStopping) {
                isStopping = false;
            }
            if (liveKit != null) {
                liveKit.resumePublish();
                // The mute flag is applied again after publishing resumes, so the resumed stream
                // keeps the mute state.
                if(isAudioMuted && uiControl != null){
                    uiControl.setMute(true);
                }
            }
        }
        enableCapture();
        // Cleared here, so the norraTroStarted blocks in onResume and onPause are skipped unless
        // it is set again.
        norraTroStarted = false;
    }


	/**
	 * Does nothing when the mode is unchanged. A change sets enabled, so the next onStart or
	 * onResume calls startLive instead of resuming.
	 */
	private void setLiveMode(int mode) {
		if (hardLiveMode != mode) {
			hardLiveMode = mode;
			enabled = true;

			// The keyboard is hidden 100 ms later on the handler, and any failure there is
			// ignored.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm;
					try {
						if(rootLayout != null){
							imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(rootLayout.getApplicationWindowToken(), 0);
						}
					} catch (Exception e) {
					}
				}
			}, 100);
			if(hardLiveMode == RESULT_OK){
			}else if(hardLiveMode == CODE_TWO){
				showNetworkHint();
				musicPlayer = new KMusicPlayer();
				musicPlayer.setController(new KMusicPlayer.KMusicController() {
					@Override
					public int play(String filePath) {
						return HardLiveActivity.this.startKtv(filePath);
					}

					@Override
					public void stop() {
						HardLiveActivity.this.stopKtv();
					}

					@Override
					public void seek(int percent) {
						HardLiveActivity.this.seekKtv(percent);
					}

					// Music goes in the second argument of setScale, while the first keeps
					// defaultVolumeLeft, 0.6.
					@Override
					public void setMusicVolume(float musicScale) {
						HardLiveActivity.this.setScale(HardLiveActivity.defaultVolumeLeft, musicScale);
					}

					// Voice goes in the first argument of setScale, while the second keeps
					// defaultVolumeRight, 0.6.
					@Override
					public void setVoiceVolume(float voiceScale) {
						HardLiveActivity.this.setScale(voiceScale, HardLiveActivity.defaultVolumeRight);
					}

					@Override
					public void setPitch(float pitch) {
						HardLiveActivity.this.setTone(pitch);
					}

					@Override
					public void startRecord(String path) {
						HardLiveActivity.this.startRecord(path);
						isPublishing = false;
					}

					@Override
					public void onMixFinished(String filePath, String originFilePath) {
					}

					@Override
					public void stopRecord(boolean isStop) {
						if (isStop) {
							HardLiveActivity.this.stopRecord();
						} else {
							HardLiveActivity.this.stopRecordAndReset();
						}
					}

					@Override
					public void setMode(int mode) {
						HardLiveActivity.this.setKtvMode(mode);
					}

					@Override
					public void setEarBack(boolean isInEar) {
					}
				});
			}
		}
	}

    @Override
    protected void onResume() {
		ScreenShotListenManager.getInstance().stopListen();
        super.onResume();
		recordErrorCount();
		if(isInvitePending){
			return;
		}
		if(norraTroStarted){
			startAudioCapture();
		}
		if(isAudioRunning.get()) {
			setHeadsetMode(false);
			// isPublishing is set by onPause or onStop when encoding was running at that moment.
			// Here the interrupted session is stopped and the preview resumed.
			if (isPublishing) {
				stopLiveWithReason();
				isPublishing = false;
				if(cameraPreviewFragment != null){
					cameraPreviewFragment.onResumePreview();
				}
			}
		}
		if(norraTroStarted){
			if (enabled) {
				enabled = false;
				startLive();
			} else {
				requestResumeLive();
				if (liveKit != null) {
					liveKit.resumePublish();
					if(isAudioMuted && uiControl != null){
						uiControl.setMute(true);
					}
				}
			}
			enableCapture();
			norraTroStarted = false;
		}
    }
    
    @Override
	protected void onPause() {
    	super.onPause();
        CommentKeyboardPauseEvent event = new CommentKeyboardPauseEvent();
        event.type = 1;
        EventBusManager.getInstance().getEventBus().post(event);
		// Reset before the invite check, so it happens on every pause.
		PreferenceManager.setInt("hard_live_error_num", 0);
		if(isInvitePending){
			return;
		}
		if(norraTroStarted){
			pauseKtv();
			stopAudio();
			if (isAudioRunning.get()) {
				setHeadsetMode(true);
				if (isEncoding.get()) {
					isPublishing = true;
					if(cameraPreviewFragment != null){
						cameraPreviewFragment.onPausePreview();
					}
				}
			}
		}
		if(norraTroStarted){
			disableCapture();
			if (cameraPreviewFragment != null) {
				releaseResources();
				if (liveKit != null) {
					liveKit.pausePublish();
				}
			}
		}
	}

    @Override
    protected void onStop() {
        super.onStop();
		// Read by onStart to tell a return from the background apart from a first start.
		isStopping = true;
		if(renderView != null){
			renderView.setInBackground(true);
			renderView.stopCamera();
			renderView.onPause();
		}
		// With an invite pending, audio and resources are released and the remaining stop steps
		// are skipped. The render view above is still paused.
		if(isInvitePending){
			releaseAudio();
			releaseResources();
			return;
		}
		pauseKtv();
		stopAudio();
		if (isAudioRunning.get()) {
			setHeadsetMode(true);
			if (isEncoding.get()) {
				isPublishing = true;
				if(cameraPreviewFragment != null){
					cameraPreviewFragment.onPausePreview();
				}
			}
		}
		// Background stats are sent only when isPaused is false and a cloud config exists.
		if (!isPaused && cloudConfig != null){
			Stats.userBackground(cloudConfig.getSid());
		}
		disableCapture();
        if (cameraPreviewFragment != null) {
			releaseResources();
            if (liveKit != null) {
                liveKit.pausePublish();
            }
        }
    }
    @Override
	protected void onDestroy() {
    	if (recorderSession != null)
    		recorderSession.cancel();
		closeCameraReceiver.unregister(this);
    	if (customDialog != null) {
    		try {
    			customDialog.dismiss();
    		} catch(Exception ex) {
    		}
    	}

		SyncPull.getInstance().stop();
		BanFinish.unregister(this);
		debugEnabled = false;
		releasePlayer();
    	super.onDestroy();
    	// unregisterReceiver throws when the receiver is not registered, which happens if the
    	// registration in registerReceivers failed.
    	try {
    		unregisterReceiver(screenReceiver);
    	} catch(Exception ex) {
    	}
    	unregisterPhoneStatReceiver();
		NetworkStateManager.getInstance().unregister(this);
  		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
		MyWalletCache.getInstance().removeListener(this);
        if (linkPkAnchorManager != null) {
            linkPkAnchorManager.release();
        }

		if(isAudioRunning.get()) {
			stopKtv();
		}

		if(liveTaskManager != null){
			liveTaskManager.release();
		}
		LogManager.getInstance().log(TAG + " onDestroy() stopLianmai()");

		stopLianmai();

		stopLiveSession(0);
		ChatMessageLossManager.clear();
		// Recycled and cleared so the bitmap memory is freed and later code sees null instead of a
		// recycled bitmap.
		if(backgroundBitmap != null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		releaseRenderView();
		if(faceuController != null){
			faceuController.release();
		}
		if(ogreController!=null){
			ogreController.release();
		}
	    GestureManager.getInstance().setOnGestureState((GestureManager.OnGestureState) null);
    }


}
