/*
 * Plays a recorded broadcast with its chat replay, like animations, subtitles and a side list of
 * segments, and records how long the user watched. A launch passes Intent extras; parseIntent
 * turns them into the feed fields and a new QHVCPlayer, and a delayed MSG_START_WATCH on handler
 * then runs loadFeed. loadFeed fetches feed info, fills the views, and either shows the privacy
 * gate or starts the stream. Player callbacks become handler messages that update the progress bar
 * and the video layout, and on error or completion they switch to the finish view. Chat events
 * arrive on an EventBus async thread, are filtered by room and passed on through chatHandler,
 * while like events fill likeQueue, which a 100 ms timer drains onto the vote surface.
 */
package com.bralefen.replay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.stackblur.StackBlurManager;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatParise;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.wallet.PocketBean;
import com.bralefen.comments.CommentActivity;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.Comment.IncomeView;
import com.bralefen.dialog.ReportUserminiCardDialog;
import com.bralefen.dialog.user.DialogUserProfileManager;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.replay.manager.SubtitleManager;
import com.bralefen.replay.replayside.ReplayBean;
import com.bralefen.replay.replayside.ReplaySideView;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.share.ShareOperation;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.live.LiveFinishView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.views.userview.ListAdapterUserHorizontalListView;
import com.bralefen.views.userview.UserHorizonlListLayout;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the IHandler behind handler, so every message posted to it lands in handleMessage. It
 * also serves as the share menu's capture listener, so a share request ends up in startCapture,
 * which snapshots the current frame.
 */
public class ReplayActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ShareOperation.ShareCaptureListener {

    private static final String TAG = "ReplayActivity";

    static {
        // Runs once when the class is first loaded, so it comes before every QHVCPlayer that
        // parseIntent constructs.
        QhvcSdkHelper.getInstance().init3();
    }

    private final int requestCode = 200;

    /**
     * Passed as the third argument of setDataSource in startPlay.
     */
    private static final String SOURCE_TAG = "huikan_bralefen";
    /**
     * These what-codes belong to handler only; chatHandler uses BaseChat.type values as its
     * what-codes, so the two ranges never meet in one queue.
     */
    private static final int MSG_USER_LIST = 1003;
    private static final int MSG_CHAT_LIST = 1004;
    /**
     * 进度条数据
     */
    private static final int MSG_PROGRESS = 1006;
    /**
     * arg1 and arg2 carry width and height; onConfigurationChanged also sends this code to re-run
     * the layout with the last known size.
     */
    private static final int MSG_VIDEO_SIZE = 1007;
    private static final int MSG_PLAY_ERROR = 1008;
    private static final int MSG_START_WATCH = 1009;

    /**
     * Posted on the app event bus: EVENT_OPEN at the end of onCreate and EVENT_CLOSE after the
     * back press has been handled.
     */
    public static final int EVENT_OPEN = 7001;
    public static final int EVENT_CLOSE = 7002;


    /**
     * Stream address, taken from replayFeed.m3u8 in loadFeed or from the url returned by the
     * privacy check.
     */
    private String m3u8Url;
    /**
     * First set from the "replayid" extra, then overwritten in parseIntent with
     * currentFeed.relateid, so launches by feed and launches by id both end up with an id here.
     */
    private String replayId;
    /**
     * Set only when the loaded feed is a ForwardFeed; it is passed with replayId to addPraise and
     * stays null for plain replays.
     */
    private String originId;
    /**
     * The feed actually played: either currentFeed itself or, for a forward, its origin.
     */
    private ReplayFeed replayFeed;
    private AuchorBean author;
    private String currentUserId;
    /**
     * Hash of a timestamp, the replay id and the user id, built once per parseIntent. finish()
     * reuses it, so the enter event and the exit event carry the same token.
     */
    private String requestToken;

    private VoteSurface voteSurface;
    /**
     * Each element is {level, uid} for one like. Elements are added on the EventBus async thread
     * and polled on the Timer thread, which is why a concurrent queue is used.
     */
    private ConcurrentLinkedQueue<long[]> likeQueue = new ConcurrentLinkedQueue<>();
    /**
     * The timer and its task drain likeQueue every 100 ms. Progress itself comes from
     * progressListener, not from this timer.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * The user's own pause toggle. onStart resumes playback only when this is false, so a manual
     * pause survives going to the background and coming back.
     */
    private boolean isPaused = false;
    /**
     * True until the first end of buffering for the current replay. That first end hides the cover
     * and reveals the play controls; resetViews sets it again for the next replay.
     */
    private boolean isFirstBuffering = true;
    /**
     * Start offset applied in onPrepared. It comes from the "seek" extra, is overwritten by every
     * progress tick and is reset to 0 on error or on a new intent. It uses the same unit as player
     * positions, which updateProgress divides by 1000 for display.
     */
    private int seekPosition = 0;

    private QHVCTextureView videoView;
    private QHVCPlayer player;
    private SimpleDraweeView backgroundView;
    private Button playButton;
    private TextView voteTotalView;
    private SeekBar seekBar;
    private TextView timeText;
    private LiveLoadingView loadingView;
    private ImageView landscapeOutButton;
    private ImageView landscapeInButton;
    private TextView titleView;
    private HostFocusView hostFocusView;
    private ActivityRotateHelper rotateHelper;

    private GradualLayout danmakuLayout;
    private UserHorizonlListLayout userListLayout;
    private List<AuchorBean> userList = new ArrayList<>();
    private BaseFocusFeed currentFeed;
    private ReplayControlView controlView;
    private RelativeLayout bottomBar;
    private SharePopupMenu sharePopupMenu;
    private View closeView;
    private LiveFinishView finishView;
    private TextView forwardView;
    private TextView finishButton;
    private boolean playStarted;//视频是否已经在播放
    /**
     * One-shot flag: the first progress callback uses it to load the side list with the real
     * duration, and resetViews re-arms it.
     */
    private boolean needProgressUpdate = true;

    /**
     * Slid in and out by showBottomLayout while the share menu opens and closes.
     */
    LinearLayout bottomLayout;
    private Animation showAnimation;
    private Animation hideAnimation;
    private EditInputView editInputView;
    private IncomeView incomeView;
    /**
     * Set in updateVideoLayout from width > height; loadFeed reads it to decide whether to show
     * the title.
     */
    private boolean isWideVideo = false;

    //加密直播默认
    private boolean isPrivate = false;
    //加密直播是否开启授权
    private boolean isAuthorized = false;
    private SecretLiveView secretLiveView;
    /**
     * Built in onCreate and released in onLandscape, onPortrait, on error and in releaseAll;
     * releaseAll also nulls it, and every user checks it for null.
     */
    private DialogUserProfileManager userProfileManager;
    private ReplaySideView sideView;
    private SubtitleManager subtitleManager;
    private ChatManager chatManager;
    /**
     * tag and tagPosition come from the launch extras and are passed to the enter and exit
     * analytics events and to the watch-time report.
     */
    private String tag;
    private int tagPosition;

    /**
     * A new recorder is created on every MSG_START_WATCH, so the time it accumulates belongs to
     * one replay.
     */
    private WatchTimeRecorder watchTimeRecorder;

    /**
     * Seeks before start so that a resume point (from the "seek" extra or the last progress tick)
     * takes effect; with seekPosition at 0, playback starts from the beginning.
     */
    IQHVCPlayer.OnPreparedListener preparedListener = new IQHVCPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            videoView.resumeSurface();
            if (player != null) {
                if (seekPosition > 0) {
                    player.seekTo(seekPosition);
                }
                player.start();
            }
        }
    };
    /**
     * Buffering callbacks post to handler instead of touching the loading view directly from the
     * player callback.
     */
    IQHVCPlayer.OnBufferingEventListener bufferingListener = new IQHVCPlayer.OnBufferingEventListener() {
        @Override
        public void onBufferingStart(int playerId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBuffering(true);
                }
            });
        }

        @Override
        public void onBufferingProgress(int playerId, int percent) {

        }

        @Override
        public void onBufferingStop(int playerId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBuffering(false);
                    // Cleared only after onBuffering(false) has run with it still true, so the
                    // reveal of the play views happens once per replay.
                    isFirstBuffering = false;
                }
            });
        }
    };
    /**
     * Every tick is forwarded as MSG_PROGRESS with the duration in arg1 and the position in arg2.
     * Only the first tick after a reset asks the side list to load, because the duration is known
     * only from here.
     */
    IQHVCPlayer.onProgressChangeListener progressListener = new IQHVCPlayer.onProgressChangeListener() {
        @Override
        public void onProgressChange(int id, int duration, int position) {
            if (needProgressUpdate) {
                needProgressUpdate = false;
                if (sideView != null) {
                    sideView.loadReplays(replayId, duration);
                }
            }
            Message message = handler.obtainMessage();
            message.what = MSG_PROGRESS;
            message.arg1 = duration;
            message.arg2 = position;
            handler.sendMessage(message);
        }
    };
    IQHVCPlayer.OnCompletionListener completionListener = new IQHVCPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(int id) {
            // Passing true routes the normal end of the video through MSG_PLAY_ERROR, so
            // completion and failure end on the same finish screen.
            stopPlay(true);
        }
    };

    IQHVCPlayer.OnVideoSizeChangedListener videoSizeListener = new IQHVCPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int id, int width, int height) {
            // Only landscape-shaped video turns on automatic rotation; portrait-shaped video keeps
            // it off.
            if (width > height) {
                rotateHelper.enableOrientationListener();
            }
            Message message = handler.obtainMessage();
            message.what = MSG_VIDEO_SIZE;
            message.arg1 = width;
            message.arg2 = height;
            // The fields are stored right away, not only when the message is handled, so an
            // orientation change that arrives first still has the current size.
            videoWidth = width;
            videoHeight = height;
            handler.sendMessage(message);
        }
    };
    IQHVCPlayer.OnErrorListener errorListener = new IQHVCPlayer.OnErrorListener() {
        @Override
        public boolean onError(int playerId, int what, int extra) {
            // Every player error is turned into the finish screen.
            handler.sendEmptyMessage(MSG_PLAY_ERROR);
            return false;
        }
    };

    IQHVCPlayer.OnInfoListener infoListener = new IQHVCPlayer.OnInfoListener(){
        @Override
        public void onInfo(int playerId,int what,int extra) {
            if (what == 2010 && videoView != null) {
                videoView.render_proc(1L, 0L);
            }
        }
    };

    /**
     * Passes empty seek and tag and a position of 0, so none of the optional extras is written.
     */
    public static void startFeed(Context context, BaseFocusFeed feed, String from) {
        startFeedAt(context, feed, from, "", "", 0);
    }

    /**
     * Optional extras are added only when they are set. A missing "tagPosition" later reads as 0,
     * and a missing "seek" leaves seekPosition untouched.
     */
    public static void startFeedAt(Context context, BaseFocusFeed feed, String from, String seek, String tag, int position) {
        Intent intent = new Intent();
        intent.setClass(context, ReplayActivity.class);
        intent.putExtra("replay", feed);
        intent.putExtra("from", from);
        if (!TextUtils.isEmpty(seek)) {
            intent.putExtra("seek", seek);
        }
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra("tag", tag);
        }
        if (position > 0) {
            intent.putExtra("tagPosition", position);
        }
        context.startActivity(intent);
    }

    /**
     * Launches with only an id; parseIntent then builds a placeholder feed from it.
     */
    public static void startById(Context context, String replayId, String from) {
        startByIdAt(context, replayId, from, "", "", 0);
    }

    public static void startByIdAt(Context context, String replayId, String from, String seek, String tag, int position) {
        Intent intent = new Intent();
        intent.setClass(context, ReplayActivity.class);
        intent.putExtra("replayid", replayId);
        intent.putExtra("from", from);
        if (!TextUtils.isEmpty(seek)) {
            intent.putExtra("seek", seek);
        }
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra("tag", tag);
        }
        if (position > 0) {
            intent.putExtra("tagPosition", position);
        }
        context.startActivity(intent);
    }

    /**
     * Turns an intent into feed state and a ready player. If reading the extras throws, finish()
     * is called and the checks below still run on whatever was read. If no feed and no id are
     * present, the method toasts and finishes before any player is made.
     */
    private void parseIntent(Intent intent) {
        String from = null;
        if (intent != null) {
            try {
                currentFeed = (BaseFocusFeed) intent.getParcelableExtra("replay");
                replayId = intent.getStringExtra("replayid");
                String seek = intent.getStringExtra("seek");
                tag = intent.getStringExtra("tag");
                tagPosition = intent.getIntExtra("tagPosition", 0);
                if (!TextUtils.isEmpty(seek)) {
                    // A seek string that is not numeric throws NumberFormatException, which the
                    // catch below turns into finish().
                    seekPosition = Integer.parseInt(seek);
                }
                from = intent.getStringExtra("from");
            } catch (Exception e) {
                finish();
            }
        }
        if (currentFeed == null && !TextUtils.isEmpty(replayId)) {
            // The placeholder carries only relateid. Because it is a ReplayFeed, the branch below
            // also makes it replayFeed, and loadFeed later replaces it with the full data.
            currentFeed = new ReplayFeed();
            currentFeed.relateid = replayId;
        }
        if (currentFeed == null) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.reply_film_cannot_played));
            finish();
            return;
        }

        // Null for id-only launches until loadFeed resolves the real author.
        author = currentFeed.author;

        String currentTimestamp = String.valueOf(System.currentTimeMillis());

        currentUserId = UserUtils.getUserId();
        requestToken = SecurityUtils.hash(currentTimestamp + currentFeed.relateid + currentUserId);
        EventAgentWrapper.onReplayEvent(this, from, currentFeed.relateid, AppEnv.getChannel());
        // Normalised here so that later requests, the side list and the watch report all use the
        // relateid of the feed being shown.
        replayId = currentFeed.relateid;
        // A forward plays its origin; a forward whose origin is not a replay cannot be played, so
        // the activity shows a toast and closes.
        if (currentFeed instanceof ForwardFeed) {
            BaseFocusFeed feed = ((ForwardFeed) currentFeed).origin;
            if (feed instanceof ReplayFeed) {
                replayFeed = (ReplayFeed) feed;
            } else {

                ToastUtils.showToast(this, StringUtils.getString(R.string.reply_film_cannot_played));
                finish();
                return;
            }
        } else if (currentFeed instanceof ReplayFeed) {
            replayFeed = (ReplayFeed) currentFeed;
        }

        // A null player means this is the first call, from onCreate, so the enter event is logged.
        // On a call from onNewIntent the old player is stopped and released instead, so only one
        // player ever renders into videoView.
        if (player == null) {
            //统计进入回看的事件
            EventAgentWrapper.onReplayFromEnterEvent(this, currentTimestamp, currentUserId, replayId, "0", String.valueOf(tagPosition), tag, "android", requestToken);
        } else {
            stopPlay(false);
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }

        // A new player is made for each intent, and all listeners are the activity's fields, so
        // every player instance reports into the same handler and state. videoView must already be
        // bound, which is why onCreate runs initViews first.
        player = new QHVCPlayer(this);
        videoView.setPlayer(player);
        videoView.onPlay();
        player.setDisplay(videoView);
        player.setOnPreparedListener(preparedListener);
        player.setOnBufferingEventListener(bufferingListener);
        player.setOnProgressChangeListener(progressListener);
        player.setOnCompletionListener(completionListener);
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // resetViews restarts the like timer and clears the flags, so the next replay reveals its
        // views on first buffering and reloads the side list.
        resetViews();

        if (chatManager != null) {
            chatManager.reset();
        }
        if (likeQueue != null) {
            likeQueue.clear();
        }
        if (voteSurface != null) {
            voteSurface.clear();
        }
        if (subtitleManager != null) {
            subtitleManager.setRunning(false);
        }
        if (this.handler != null) {
            // Drops a load still pending for the previous replay so it cannot start after the
            // switch; a fresh one is posted at the end.
            this.handler.removeMessages(MSG_START_WATCH);
        }
        // subtitleManager.reset runs after parseIntent, while the previous manager still exists;
        // onPlayStarted later gets a new one made by loadFeed.
        parseIntent(intent);
        if (subtitleManager != null) {
            subtitleManager.reset();
        }
        if (userProfileManager != null) {
            userProfileManager.dismissAll();
        }

        if (this.handler != null) {
            // Uses the same 100 ms delayed MSG_START_WATCH as onCreate, so a new intent goes
            // through the same loadFeed path as a fresh launch.
            this.handler.sendEmptyMessageDelayed(MSG_START_WATCH, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, as CoverActivity does.
        isTransparent = false;
        super.onCreate(savedInstanceState);
        rotateHelper = new ActivityRotateHelper(this);
        // 在onCreate中初始化组件
        setContentView(R.layout.activity_replay);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registration covers the network, user and integer events on the main thread and the chat
        // events on the async thread; releaseAll unregisters.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // Cleared before parseIntent so values left from an earlier state are not reused when the
        // extras are absent.
        tag = null;
        tagPosition = 0;

        // Must come before parseIntent, which hands videoView to the new player.
        initViews();

        parseIntent(getIntent());

        if (userProfileManager == null) {
            userProfileManager = new DialogUserProfileManager(this);
            userProfileManager.setMode(DialogUserProfileManager.MODE_HIDE_ACTIONS);
            userProfileManager.setReportListener(reportListener);
        }

        // For id-only launches replayFeed is the placeholder, so its image may still be empty
        // here.
        if (replayFeed != null) {
            loadingView.setLoadingData(replayFeed.image);
            FrescoImageLoader.getInstance().loadImage(backgroundView, replayFeed.image);
        }

        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bottom_push_up_in);
        hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bottom_push_up_out);
        incomeView = (IncomeView) findViewById(R.id.layout_income);

        // The feed request is not sent synchronously; MSG_START_WATCH starts the watch recorder
        // and calls loadFeed once the message is handled.
        handler.sendEmptyMessageDelayed(MSG_START_WATCH, 100);
        incomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening income details needs a logged-in user and a known author uid; the page
                // is opened full screen for that uid.
                if (!UserUtils.isLogin()) {
                    jumpToLogin();
                    return;
                }
                if (author == null || TextUtils.isEmpty(author.uid)) {
                    return;
                }
                JumpUtils.H5Inner.url(StringUtils.getContributionUrl(true)).userId(author.uid).showShare(false).setHideTopbar(false).fullScreen(true).start();
            }
        });
        EventBusManager.getInstance().getAppEventBus().post(EVENT_OPEN);
        NetworkStateManager.getInstance().register3((Object) this);
        // Type 0 shows the network-failure string and types 2, 3 and 5 show the mobile-playing
        // string; type 1 and any other value stay silent.
        int networkType = HttpUtils.getNetworkType(this);
        switch (networkType) {
            case 0:
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_fail_net));
                break;
            case 1:
                break;
            case 2:
            case 3:
            case 5:
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_4g_playing));
                break;
        }
    }

    /**
     * Puts the rotate button inside the lower right of the video. top = videoH + landMarginTop −
     * (buttonSize + margin); with videoH 607, a top margin of 160, a 40 px button and a 12 px
     * margin, top = 607 + 160 − 52 = 715.
     */
    public void updateOutButtonPosition(int videoH) {
        // A height of 0 would put the button above the video, so no layout is done until a real
        // size is known.
        if (videoH == 0) return;
        if (landscapeOutButton != null) {
            RelativeLayout.LayoutParams outLp = (RelativeLayout.LayoutParams) landscapeOutButton.getLayoutParams();
            if (outLp != null) {
                Resources resources = getResources();
                int marginRightLeft = resources.getDimensionPixelOffset(R.dimen.watch_land_out_btn_margin);
                int btnSize = resources.getDimensionPixelOffset(R.dimen.play_bottom_btn_size) + marginRightLeft;
                outLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                int top = videoH + resources.getDimensionPixelOffset(R.dimen.land_video_margin_top) - btnSize;
                outLp.setMargins(0, top, marginRightLeft, 0);
                landscapeOutButton.setLayoutParams(outLp);
            }
        }
    }

    /**
     * Looks up every view once and wires the shared listeners. It also creates chatManager, which
     * handleMessage and chatHandler use without null checks until onDestroy.
     */
    private void initViews() {
        if (editInputView == null) {
            editInputView = (EditInputView) findViewById(R.id.frag_emojiedit);
            if (editInputView != null) {
                editInputView.setInputLength(140, 140);
                editInputView.setVisibility(View.GONE);
            }
        }
        closeView = findViewById(R.id.replay_close);
        closeView.setOnClickListener(clickListener);

        secretLiveView = (SecretLiveView) findViewById(R.id.replay_secret);
        secretLiveView.setBackgroundResource(R.color.color_black_alpha_80);
        secretLiveView.setPrivacyLiveCallBack(privacyCallback);
        // The secret view starts in its non-live state, which fits a replay, and stays hidden
        // until loadFeed finds a private replay without authorisation.
        secretLiveView.setLiveState(false);

        sideView = (ReplaySideView) findViewById(R.id.activity_trplay_sideview);
        // The side list is shown only after it has loaded items. Picking an item seeks to its diff
        // in seconds times 1000, so diff 95 seeks to 95000; a diff of 0 is ignored.
        sideView.setReplayCallBack(new ReplaySideView.ReplayCallBack() {
            @Override
            public void onListLoaded(boolean loaded) {
                if (loaded) {
                    sideView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReplaySelected(ReplayBean replayBean) {
                if (player == null || replayBean == null) return;

                if (replayBean.diff != 0) {
                    player.seekTo(replayBean.diff * 1000);
                }
            }
        });


        backgroundView = (SimpleDraweeView) findViewById(R.id.replay_bg);
        hostFocusView = (HostFocusView) findViewById(R.id.replay_host);
        hostFocusView.setCanShowFansGroup(false);
        hostFocusView.setOnHostFocusClickListener(hostFocusListener);

        danmakuLayout = (GradualLayout) findViewById(R.id.replay_danmaku);
        chatManager = new ChatManager(ReplayActivity.this, danmakuLayout, false);
        chatManager.setCommentClickListener(commentClickListener);
        danmakuLayout.setPause(false);

        // 初始化用户头像列表
        userListLayout = (UserHorizonlListLayout) findViewById(R.id.user_horizonl_list_layout);
        if (userListLayout != null) {
            // userList is the adapter's backing list: handleMessage refills it and then calls
            // notifyAdapter, and onEventAsync scans it to drop duplicate joins.
            userListLayout.bindAdapter(ReplayActivity.this, userList);
            userListLayout.setOnItemHeadClickListener(headClickListener);
        }

        voteSurface = (VoteSurface) findViewById(R.id.replay_vote);
        bottomBar = (RelativeLayout) findViewById(R.id.replay_bottom_layout);
        voteTotalView = (TextView) findViewById(R.id.replay_vote_total);
        voteTotalView.setOnClickListener(clickListener);
        forwardView = (TextView) findViewById(R.id.replay_forward);
        forwardView.setOnClickListener(clickListener);
        controlView = (ReplayControlView) findViewById(R.id.replay_control);
        // updateProgress sets the bar's max to the duration, so the bar's progress is a player
        // position and can be passed to seekTo unchanged.
        seekBar = controlView.getProgressBar();
        seekBar.setOnSeekBarChangeListener(seekListener);
        playButton = (Button) findViewById(R.id.replay_play);
        playButton.setOnClickListener(clickListener);
        timeText = controlView.getSeekText();
        loadingView = (LiveLoadingView) findViewById(R.id.replay_loading);
        // Stays visible until the first buffering ends, when onBuffering hides it and reveals the
        // controls.
        loadingView.setVisibility(View.VISIBLE);

        finishView = (LiveFinishView) findViewById(R.id.replay_finish);
        finishView.setMode(2);
        finishView.setFinishTip(StringUtils.getString(R.string.views_playback_end));
        finishView.getFollowButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtils.isLogin()) {
                    // Follows only a logged-in user who is not yet following the author; guests
                    // are sent to login.
                    if (author != null && !author.followed) {
                        UserNetHelper.follow(author.uid, replayId);
                    }
                } else {
                    jumpToLogin();
                }
            }
        });
        finishButton = finishView.getCloseButton();
        finishButton.setOnClickListener(clickListener);
        finishView.setTopCloseVisible(false);
        finishView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Bound here so that parseIntent, which runs next in onCreate, can attach the player to
        // it.
        videoView = (QHVCTextureView) findViewById(R.id.gl2_video_view);

        titleView = (TextView) findViewById(R.id.landspace_title);
        landscapeOutButton = (ImageView) findViewById(R.id.landspace_btn_out);
        landscapeOutButton.setOnClickListener(clickListener);
        landscapeInButton = (ImageView) findViewById(R.id.landspace_btn_in);
        landscapeInButton.setOnClickListener(clickListener);
    }

    /**
     * Only authorBean and the current author's uid reach the dialog; nothing is shown once the
     * manager has been released.
     */
    private void showUserProfile(String uid, String displayuid, String verify, AuchorBean authorBean) {
        if (userProfileManager != null) {
            userProfileManager.showAnchorProfile(authorBean, "", author == null ? null : author.uid, null);
        }
    }

    /**
     * Returns the screen to its loading state before a new replay: it hides every play view,
     * empties the viewer list, the chat and the likes, and clears the seek position. startTimer
     * does nothing if the timer is already running.
     */
    private void resetViews() {
        seekPosition = 0;
        isFirstBuffering = true;
        needProgressUpdate = true;
        if (sideView != null) {
            sideView.suspend();
        }
        if (subtitleManager != null) {
            subtitleManager.reset();
        }
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        if (this.loadingView != null) {
            loadingView.resetBackground();
        }
        startTimer();
        if (this.userList != null) {
            this.userList.clear();
        }
        if (this.userListLayout != null) {
            this.userListLayout.notifyAdapter();
        }
        if (this.userListLayout != null) {
            this.userListLayout.setVisibility(View.GONE);
        }
        if (this.controlView != null) {
            this.controlView.setVisibility(View.GONE);
        }
        if (this.chatManager != null) {
            this.chatManager.reset();
        }
        if (this.danmakuLayout != null) {
            this.danmakuLayout.setVisibility(View.GONE);
        }
        if (finishView != null) {
            finishView.setVisibility(View.GONE);
        }
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.GONE);
        }
        if (this.likeQueue != null) {
            this.likeQueue.clear();
        }
        if (this.voteSurface != null) {
            this.voteSurface.setVisibility(View.GONE);
        }
    }

    /**
     * Buffering pauses the subtitles and shows the waiting text. The end of buffering resumes
     * them, and on the first end for this replay it also removes the cover and shows the controls.
     */
    private void onBuffering(boolean loading) {
        if (loading) {
            setSubtitlePaused(true);
            loadingView.show(StringUtils.getString(R.string.live_waiting));
            if (subtitleManager != null) {
                subtitleManager.setPaused(true);
            }
        } else {
            if (loadingView != null) {
                loadingView.hideLoading();
                setSubtitlePaused(false);
            }
            if (isFirstBuffering) {
                // Guests never see the income view; for logged-in users it keeps its current
                // visibility.
                loadingView.showBackground(false);
                if (incomeView != null) {
                    if (!UserUtils.isLogin()) {
                        incomeView.setVisibility(View.GONE);
                    }
                }
                showPlayViews();
            }
            if (subtitleManager != null) {
                subtitleManager.setPaused(false);
            }
        }
    }

    /**
     * Receives the result of the privacy check. On success with a url, it hides the gate and
     * starts playback with that url, in the same order as the public path in loadFeed, then loads
     * the author's income. An empty url or a failed check ends on the finish screen.
     */
    private SecretLiveView.PrivacyLiveCallBack privacyCallback = new SecretLiveView.PrivacyLiveCallBack() {

        @Override
        public void onCheckPrivacySuccess(String livesn, String url, String channel, String usign) {
            if (isFinishing()) {
                return;
            }
            if (!TextUtils.isEmpty(url)) {
                secretLiveView.setVisibility(View.GONE);
                m3u8Url = url;
                isAuthorized = true;
                // playStarted stops a second successful check from creating a second player
                // session or subtitle manager.
                if (!playStarted) {
                    startPlay(m3u8Url, seekPosition);
                    subtitleManager = new SubtitleManager(getApplicationContext(), replayId, replayFeed.subtitle_index);
                    onPlayStarted();
                    if (author != null) {
                        loadIncome(author.getUid());
                    }
                }
            } else {
                handler.sendEmptyMessage(MSG_PLAY_ERROR);

            }
        }

        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void onCheckPrivacyFailure() {
            handler.sendEmptyMessage(MSG_PLAY_ERROR);
        }

        @Override
        public void onLiveOver() {

        }

        @Override
        public void onPreviewStart(String livesn, String usign, String channel) {

        }

        @Override
        public void onPreviewEnd() {

        }
    };

    private ChatManager.OnItemCommentClickListener commentClickListener = new ChatManager.OnItemCommentClickListener() {
        @Override
        public void onCommentClick(BaseChatText item) {
            // Chat entries without an author have no profile to show and are ignored.
            if (item == null || item.mAuthorBean == null) {
                return;
            }
            showUserProfile(item.mAuthorBean.getUid(), item.mAuthorBean.getDisplayUid(), item.mAuthorBean.getVerifiedName(), item.mAuthorBean);
        }

        @Override
        public void onCommentLongClick(BaseChatText item) {

        }
    };

    private ListAdapterUserHorizontalListView.onItemHeadClickListener headClickListener = new ListAdapterUserHorizontalListView.onItemHeadClickListener() {
        @Override
        public void onItemHeadClick(AuchorBean authorBean) {
            if (authorBean != null) {
                // Guest entries cannot open a profile, so they only show the two notices.
                if (!authorBean.isYouke) {
                    showUserProfile(authorBean.uid, authorBean.display_uid, authorBean.getVerifiedName(), authorBean);
                } else {
                    ToastUtils.showToast(ReplayActivity.this, StringUtils.getString(R.string.live_this_unname));
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.reply_new_visitor));
                }

            }
        }
    };

    private HostFocusView.OnHostFocusClickListener hostFocusListener = new HostFocusView.OnHostFocusClickListener() {
        @Override
        public void onAvatarClick() {
            if (userProfileManager != null) {
                // Shows the author's own profile card; it reads author.uid, so it depends on
                // author having been set by parseIntent or loadFeed.
                userProfileManager.showAnchorProfile(author, "", author.uid, null);
            }
        }

        @Override
        public void onFollowClick() {
        }

        @Override
        public void onLotteryClick(long recomm) {
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // All simple buttons share this listener and are told apart by view id.
            switch (v.getId()) {

                case R.id.replay_play:
                    // Toggles between pause and play: the button drawable shows the action a tap
                    // will take next, and the watch recorder stops or restarts its clock to match.
                    if (!isPaused) {
                        if (player != null) {
                            player.pause();
                        }
                        v.setBackgroundResource(R.drawable.replay_play_seletor);
                        isPaused = true;
                        if (watchTimeRecorder != null) {
                            watchTimeRecorder.onVideoPause();
                        }
                    } else {
                        if (player != null) {
                            player.start();
                        }
                        v.setBackgroundResource(R.drawable.replay_pause_seletor);
                        isPaused = false;
                        if (watchTimeRecorder != null) {
                            watchTimeRecorder.onVideoRestart();
                        }
                    }
                    break;
                case R.id.replay_vote_total:
                    if (UserUtils.isLogin()) {
                        // The like is marked on the local feed before the request is sent, so a
                        // second tap shows the already-liked notice instead of sending again.
                        if (!currentFeed.favorited) {
                            currentFeed.favorited = true;
                            UserHttpManager.getInstance().addPraise(replayId, originId);
                            voteTotalView.setSelected(true);
                        } else {
                            ToastUtils.showToast(ReplayActivity.this, StringUtils.getString(R.string.reply_you_have_liked_it));
                        }
                    } else {
                        jumpToLogin();
                    }
                    break;
                case R.id.replay_comment:
                    if (!UserUtils.isLogin()) {
                        ActivityJumpUtils.jumpLoginActivity(ReplayActivity.this);
                        return;
                    }
                    if (currentFeed != null) {
                        String relateId = currentFeed.relateid;
                        String type = null;
                        // Maps the feed type to the comment type: 3 is image, 5 is replay, 4 is
                        // video; any other type sends a null type.
                        switch (currentFeed.type) {
                            case 3:
                                type = "image";
                                break;
                            case 5:
                                type = "replay";
                                break;
                            case 4:
                                type = "video";
                                break;
                        }

                        Intent commentIntent = new Intent(v.getContext(), CommentActivity.class);
                        commentIntent.putExtra("relateid", relateId);
                        commentIntent.putExtra("replay_type", type);
                        // The real author's uid is added only when the feed has a real feed and an
                        // author.
                        if (currentFeed.getRealFeed() != null && currentFeed.author != null) {
                            commentIntent.putExtra("realauthoruid", currentFeed.author.getUid());
                        }
                        v.getContext().startActivity(commentIntent);
                    }
                    break;
                case R.id.replay_forward:
                    showShareMenu();
                    break;
                case R.id.replay_close:
                    onBackPressed();
                    break;
                // Orientation is switched through rotateHelper; onConfigurationChanged then
                // re-lays out the video.
                case R.id.landspace_btn_in:
                    rotateHelper.switchToPortrait();
                    break;
                case R.id.landspace_btn_out:
                    rotateHelper.switchToLandscape();
                    break;
                case R.id.finish_close:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The main-thread handler for this activity, bound to handleMessage through the IHandler
     * interface.
     */
    protected Handler handler = new WeakHandler(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Likes queued for the old position would play out of place after the seek, so they
            // are dropped as soon as the drag starts.
            likeQueue.clear();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Chat shown so far belongs to the old position, so it is cleared before the seek.
            if (chatManager != null) {
                chatManager.reset();
            }
            int position = seekBar.getProgress();
            LivingLog.e(TAG, "seek offset = " + position);
            try {
                if (player != null) {
                    player.seekTo(position);
                }
            } catch (Exception e) {
                LivingLog.logException(TAG, "onStopTrackingTouch", e);
            }

            if (subtitleManager != null) {
                // The subtitle manager takes seconds: a progress of 125400 seeks the subtitles to
                // 125.
                subtitleManager.seekTo(position / 1000);
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while the activity is closing are dropped, so no views are touched
        // during teardown.
        if (isFinishing()) return;

        switch (msg.what) {
            case MSG_PROGRESS:
                updateProgress(msg.arg1, msg.arg2);
                break;
            // Expects an ArrayList of AuchorBean in obj and the watch count in arg2; the list
            // replaces the current viewers rather than adding to them.
            case MSG_USER_LIST:
                userList.clear();
                List<AuchorBean> list = (ArrayList<AuchorBean>) msg.obj;
                userList.addAll(list);
                userListLayout.notifyAdapter();
                chatManager.setWatchCount(msg.arg2);
                break;
            case MSG_CHAT_LIST:
                List<BaseChatText> chatList = (List<BaseChatText>) msg.obj;
                for (BaseChatText chat : chatList) {
                    chatManager.addChat(chat);
                }
                break;
            // Handled both for player size changes and for orientation changes, which re-send the
            // last known size.
            case MSG_VIDEO_SIZE:
                videoWidth = msg.arg1;
                videoHeight = msg.arg2;
                updateVideoLayout(videoWidth, videoHeight);
                break;
            // The common end state for player errors, normal completion, a missing stream, a
            // failed privacy check and no network. It stops the timer and subtitles, forces
            // portrait, hides the play views, shows the finish view with its own close button and
            // closes the watch interval.
            case MSG_PLAY_ERROR:
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object o) {
                        if (sideView != null) {
                            sideView.suspend();
                        }
                    }
                });
                playStarted = false;
                // Cleared so that playing again starts from the beginning instead of the position
                // where playback ended.
                seekPosition = 0;
                if (subtitleManager != null) {
                    subtitleManager.setRunning(playStarted);
                }
                stopTimer();
                if (likeQueue != null) {
                    likeQueue.clear();
                }
                setSubtitlePaused(false);
                this.loadingView.hideLoading();
                rotateHelper.disableOrientationListener();
                rotateHelper.switchToPortrait();
                closeView.setVisibility(View.GONE);
                this.finishView.setTopCloseVisible(true);
                finishView.setVisibility(View.VISIBLE);
                this.userListLayout.setVisibility(View.GONE);
                this.bottomBar.setVisibility(View.GONE);
                this.voteSurface.setVisibility(View.GONE);
                this.danmakuLayout.setVisibility(View.GONE);
                this.hostFocusView.setVisibility(View.GONE);
                controlView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);


                if (watchTimeRecorder != null) {
                    watchTimeRecorder.onVideoOver();
                }

                if (userProfileManager != null) {
                    userProfileManager.release();
                }
                break;
            case MSG_START_WATCH:
                // Resetting playStarted lets loadFeed start the stream again for the replay being
                // loaded.
                playStarted = false;
                if (subtitleManager != null) {
                    subtitleManager.setRunning(playStarted);
                }
                // A fresh recorder per load starts with watchStart at −1, so leaving before
                // playback begins reports nothing.
                watchTimeRecorder = new WatchTimeRecorder(System.currentTimeMillis(), currentFeed.relateid);
                loadFeed(replayId, false);
                break;
        }
    }

    /**
     * Last known video size, 0 until the first size callback; onConfigurationChanged re-sends
     * these values.
     */
    int videoWidth = 0;
    int videoHeight = 0;

    /**
     * Picks one of four layouts from screen orientation and video shape. Landscape wide: full
     * display, rotate-back button. Landscape tall: rotated by the display rotation. Portrait wide:
     * shifted down 80 dp with the rotate-out button under the video. Portrait tall: full display.
     */
    private void updateVideoLayout(int videoW, int videoH) {
        isWideVideo = videoW > videoH;
        int orientation = getResources().getConfiguration().orientation;
        videoView.setVideoRatio((float) videoW / videoH);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isWideVideo) {
                landscapeOutButton.setVisibility(View.GONE);
                landscapeInButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                videoView.setRotate(0);
                videoView.setDisplayMode(1);
                videoView.setTranslate(0, 0);
            } else {
                landscapeOutButton.setVisibility(View.GONE);
                landscapeInButton.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                WindowManager wm = getWindowManager();
                // getRotation returns 0 to 3, so this gives 0, 90, 180 or 270 degrees.
                int rotation = wm.getDefaultDisplay().getRotation() * 90;
                videoView.setRotate(rotation);
                videoView.setDisplayMode(0);
                videoView.setTranslate(0, 0);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isWideVideo) {
                landscapeOutButton.setVisibility(View.VISIBLE);
                landscapeInButton.setVisibility(View.GONE);
                if (replayFeed != null && !TextUtils.isEmpty(replayFeed.title)) {
                    titleView.setText(replayFeed.title);
                    titleView.setVisibility(View.GONE);
                }
                videoView.setRotate(0);
                videoView.setDisplayMode(0);
                videoView.setTranslate(0, DisplayUtils.dip2px(80));
                // Height of the video scaled to the screen width; multiplying before dividing
                // keeps integer precision. With a width of 1080 and a 1280×720 video: 1080 × 720 /
                // 1280 = 607.
                int scaledHeight = getResources().getDisplayMetrics().widthPixels * videoH / videoW;
                updateOutButtonPosition(scaledHeight);
            } else {
                landscapeOutButton.setVisibility(View.GONE);
                landscapeInButton.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                videoView.setDisplayMode(1);
                videoView.setTranslate(0, 0);
            }
        }
    }

    private void updateProgress(int duration, int position) {
        // Keeps the latest position so a re-prepare or restart resumes from here.
        seekPosition = position;
        boolean showSeek = playStarted;
        seekBar.setMax(duration);
        seekBar.setProgress(position);

        // Bar values stay raw while the text uses whole seconds: duration 3725000 and position
        // 61000 format 61 and 3725 seconds. A duration of 0 or less shows "--/--".
        if (duration > 0) {
            duration /= 1000;
            position /= 1000;
            String sTime = position == 0 ? "00:00" : TimeUtils.formatDurationWithUnit(position, ":");
            String fTime = duration == 0 ? "00:00" : TimeUtils.formatDurationWithUnit(duration, ":");
            timeText.setText(sTime + "/" + fTime);
        } else {
            timeText.setText("--/--");
        }
    }

    /**
     * Reports a watch on every call, even without network. The seek is not applied here;
     * onPrepared reads seekPosition once the player is ready.
     */
    private void startPlay(String url, int pos) {
        reportWatch();
        if (HttpUtils.isNetworkConnected(this)) {
            if (player != null) {
                player.setDataSource(1, url, SOURCE_TAG);
                player.prepareAsync();
            }
            if (videoView != null) {
                videoView.startRender();
            }
        } else {
            ToastUtils.showToast(this, StringUtils.getString(R.string.reply_no_network));
            handler.sendEmptyMessage(MSG_PLAY_ERROR);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay(boolean autoExit) {
        if (videoView != null){
            videoView.stopRender();
        }
        if (player != null) {
            player.stop(0);
        }
        if (autoExit) {
            handler.sendEmptyMessage(MSG_PLAY_ERROR);
        }
    }

    private void reportWatch() {
        // Sent with no listener, so its result is ignored.
        ModelRequest feedRequest = new ModelRequest<>(HttpConstant.FEED.ADD_WATCH, null);
        feedRequest.addParam("liveid", replayId);
        feedRequest.addParam("type", "replay");
        HttpClient.execute(feedRequest);
    }

    /**
     * The most recent feed request; each loadFeed overwrites it, and onDestroy cancels the last
     * one.
     */
    private HttpTask feedTask;

    /**
     * Receives the author's full profile and refreshes the follow state in the host view and the
     * finish view; async results and failures are ignored.
     */
    private ModelRequestListener<AuchorMeBean> authorListener = new ModelRequestListener<AuchorMeBean>() {

        @Override
        public void onResponse(AuchorMeBean object) {
            handleResponse(object);
        }

        @Override
        public void onAsyncResponse(AuchorMeBean object) {
            handleAsyncResponse(object);
        }

        @Override
        public void onFailure(HttpError e, int errorNo, String errorMessage, AuchorMeBean response) {
            handleFailure(e, errorNo, errorMessage, response);
        }

        public void handleResponse(AuchorBean response) {
            if (response != null) {
                if (hostFocusView != null) {
                    hostFocusView.updateFollowState(response.followed);
                }
                if (finishView != null) {
                    finishView.setAuthor(replayId, response);
                }
            }
        }

        public void handleAsyncResponse(AuchorBean response) {
        }

        public void handleFailure(HttpError e, int errorNo, String errorMessage, AuchorBean response) {
        }

    };


    /**
     * Fetches the feed by id and applies it. skipLoad true refreshes the data without starting
     * playback, which the login-related user events use. Skipped when the id is empty.
     */
    public void loadFeed(final String replayId, final boolean skipLoad) {
        if (TextUtils.isEmpty(replayId)) return;
        ModelRequestListener feedListener = new ModelRequestListener<BaseFocusFeed>() {

            @Override
            public void onResponse(BaseFocusFeed object) {
                handleResponse(object);
            }

            @Override
            public void onAsyncResponse(BaseFocusFeed object) {
                handleAsyncResponse(object);
            }

            @Override
            public void onFailure(HttpError e, int errorNo, String errorMessage, BaseFocusFeed response) {
                handleFailure(e, errorNo, errorMessage, response);

            }

            public void handleResponse(BaseFocusFeed object) {
                // A response that arrives after the activity started closing, or an empty one,
                // changes nothing.
                if (isFinishing() || object == null) return;
                // For a forward, the origin is played and credited to its real author, and
                // originId is kept for the like request.
                if (object instanceof ForwardFeed) {
                    ForwardFeed feed = (ForwardFeed) object;
                    originId = feed.getOriginId();
                    author = feed.getRealAuchor();
                    BaseFocusFeed origin = feed.getRealFeed();
                    if (origin instanceof ReplayFeed) {
                        replayFeed = (ReplayFeed) origin;
                    }
                } else {
                    author = object.author;
                    if (object instanceof ReplayFeed) {
                        replayFeed = (ReplayFeed) object;
                    }
                }
                currentFeed = object;
                if (author != null) {
                    UserHttpManager.getInstance().getUserInfo(author.uid, authorListener);
                }
                if (replayFeed != null) {
                    hostFocusView.setData(replayFeed);
                    if (isWideVideo) {
                        titleView.setText(replayFeed.title);
                        titleView.setVisibility(View.VISIBLE);
                    }
                    // The local count is raised by one so this viewer is included in the number
                    // shown.
                    currentFeed.watches += 1;
                    String num = NumberUtils.formatCount(currentFeed.watches);
                    userListLayout.setUserNumStr(num);
                    String total = StringUtils.getString(R.string.reply_amount);
                    userListLayout.setTotalUserNumStr(total);

                    finishView.setFinishData(replayFeed, author);

                    if (author != null) {
                        loadIncome(author.uid);
                    }

                    if (currentFeed.favorited) {
                        voteTotalView.setSelected(true);
                    }

                    m3u8Url = replayFeed.m3u8;

                    //加密直播间
                    isPrivate = replayFeed.isPrivacy();
                    // A private replay needs a logged-in user, so a guest is sent to login and
                    // this screen is closed.
                    if (isPrivate && !UserUtils.isLogin()) {
                        jumpToLogin();
                        finish();
                        return;
                    }

                    if (replayFeed.privacy_info != null) {
                        isAuthorized = replayFeed.privacy_info.isAuthorized();
                    }
                    //加密直播间显示加密直播view
                    if (isPrivate && !isAuthorized) {
                        secretLiveView.setVisibility(View.VISIBLE);
                        secretLiveView.setData(replayFeed);
                    } else {
                        if (!TextUtils.isEmpty(m3u8Url)) {
                            // playStarted prevents a second start when the feed is reloaded, and
                            // skipLoad prevents starting during a refresh-only reload.
                            if (!playStarted && !skipLoad) {
                                startPlay(m3u8Url, seekPosition);
                                subtitleManager = new SubtitleManager(getApplicationContext(), replayId, replayFeed.subtitle_index);
                                onPlayStarted();
                            }
                        } else {
                            // A replay without a stream address ends on the finish screen.
                            handler.sendEmptyMessage(MSG_PLAY_ERROR);
                        }
                    }
                }
            }

            public void handleAsyncResponse(BaseFocusFeed object) {
            }

            public void handleFailure(HttpError e, int errorNo, String errorMessage, BaseFocusFeed response) {
                if (isFinishing()) return;
                // For error numbers 1506 and 1802 the finish view is shown with whatever feed and
                // author are already known; other failures change nothing on screen.
                if (errorNo == 1506 || errorNo == 1802) {
                    if (finishView != null) {
                        finishView.setFinishData(replayFeed, author);
                        finishView.setMode(2);
                        finishView.setFinishTip(StringUtils.getString(R.string.views_playback_end));
                        finishView.setVisibility(View.VISIBLE);
                    }
                }
            }

        };
        ModelAdapterRequest request = new ModelAdapterRequest<BaseFocusFeed>(
                HttpConstant.FEED.feedInfoUrl, feedListener, new BaseFocusFeed.FocusFeedParser());
        request.addParam("relateid", replayId);
        request.addParam("privacy", "Y");
        feedTask = HttpClient.execute(request);
    }

    /**
     * Loads the author's income and shows it in the income view and the finish view. The "account"
     * field is a JSON string parsed into PocketBean; a missing or malformed field throws and is
     * only logged.
     */
    private void loadIncome(String toUid) {
        if (TextUtils.isEmpty(toUid)) return;
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject obj) {
                if (isFinishing()) return;
                try {
                    if (obj != null && obj.has("data")) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data.has("account")) {
                            PocketBean pocketBean = JSONUtils.fromJson(PocketBean.class, data.optString("account"));
                            if (incomeView != null) {
                                incomeView.setIncome(pocketBean.getIncome());
                            }
                            finishView.setIncome(String.valueOf(pocketBean.getIncome()));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String errMsg, JSONObject data) {

            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.ACCOUNT_INFO, params);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addPostParam("guest_level", String.valueOf(UserUtils.getLevel()));
        request.addPostParam("userid", toUid);

        HttpClient.execute(request);

    }


    /**
     * The parameter means paused: true pauses the subtitles, false resumes them.
     */
    private void setSubtitlePaused(boolean open) {
        if(subtitleManager!=null){
            subtitleManager.setPaused(open);
        }
    }

    /**
     * Called right after startPlay, before the player is prepared, so recorded watch time includes
     * the first buffering. It also starts the like timer and the subtitle parsing.
     */
    private void onPlayStarted() {
        playStarted = true;
        startTimer();

        if (subtitleManager != null) {
            subtitleManager.setRunning(playStarted);
            subtitleManager.startParsing();
        }

        if (watchTimeRecorder != null) {
            watchTimeRecorder.onVideoStarted();
        }
    }

    /**
     * Runs the like task after 100 ms and then every 100 ms, one like per tick, so a like event
     * with num 25 plays out over about 2.5 seconds.
     */
    private void startTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            createTimerTask();
            progressTimer.schedule(progressTask, 100, 100);
        }
    }

    /**
     * Both fields are nulled because a cancelled TimerTask cannot be scheduled again; the next
     * startTimer then builds a new timer and task.
     */
    private void stopTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean netWorkBean) {
        if (netWorkBean == null) return;
        // States 0 and −1 show the network-failure toast, states 1 to 3 show the mobile-playing
        // toast, and state 4 or any other value stays silent.
        switch (netWorkBean.state) {
            case 0:
            case -1:
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_fail_net));
                break;
            case 1:
            case 2:
            case 3:
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_4g_playing));
                break;
            case 4:
                break;
        }
    }


    /**
     * Saves the current frame to the snapshot path. With isBlurStyle, the frame is blurred at
     * radius 30 and used as the finish view's background, and the source bitmap is recycled. The
     * file is deleted when needSave is false. The path is returned even if the snapshot failed or
     * the file was deleted.
     */
    private String takeSnapshot(boolean needSave, boolean isBlurStyle) {
        String path = FileUtils.getSnapshotPath(this);
        File file = new File(path);
        if (this.player.snapshot(path)) {
            String str = "截图存放在:" + path;
            if (isBlurStyle) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                blurManager = new StackBlurManager(bitmap);
                Bitmap blurBitmap = blurManager.process(30);
                bitmap.recycle();
                finishView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
            }
            if (!needSave && file.exists()) {
                file.delete();
            }
        }
        return path;
    }


    /**
     * Holds the blur helper from the most recent blurred snapshot.
     */
    private StackBlurManager blurManager;

    @Override
    public void onBackPressed() {
        // Stops a pending load from running after the player has been released.
        handler.removeMessages(MSG_START_WATCH);
        releaseAll();
        if (watchTimeRecorder != null) {
            // Reported after releaseAll has stopped playback, which is where the final interval is
            // closed.
            watchTimeRecorder.onExit();
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted after the activity has handled the back press, as the counterpart of EVENT_OPEN.
        EventBusManager.getInstance().getAppEventBus().post(EVENT_CLOSE);
    }

    @Override
    public void finish() {
        super.finish();
        // Every path that closes the screen, including error and privacy paths, logs the exit
        // event with the same token as the enter event.
        EventAgentWrapper.onReplayFromEnterEvent(this, String.valueOf(System.currentTimeMillis()), currentUserId, replayId, "0", String.valueOf(tagPosition), tag, "android", requestToken);
    }

    @Override
    public void startCapture() {
        // Keeps the file and skips the blur, because the share menu needs the saved image.
        String path = takeSnapshot(true, false);
        if (sharePopupMenu != null) {
            sharePopupMenu.onCaptureFinished(path);
        }
    }

    private void showShareMenu() {
        initShareMenu();
        sharePopupMenu.setCaptureListener(this);
        sharePopupMenu.setShareFrom(true, 1);
        // In landscape the menu uses its list layout.
        sharePopupMenu.setUseListLayout(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        sharePopupMenu.showPopup();
        EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "replay");
    }

    /**
     * Builds the share menu on first use and reuses it on later calls. It reads replayFeed.title
     * without a null check, so it relies on a replay having been resolved. The share title is the
     * formatted title, or the raw one when it is empty.
     */
    private void initShareMenu() {
        if (sharePopupMenu == null) {
            String title = replayFeed.title;
            String shareTitle = title;
            String shareAuthorName = "";
            String shareUid = "";
            boolean isMySelf = false;
            if (author != null) {
                String myUid = UserUtils.getUserId();
                shareUid = author.uid;
                isMySelf = myUid != null && myUid.equals(shareUid);
                shareAuthorName = author.getVerifiedName();
            }
            if (!TextUtils.isEmpty(title)) {
                shareTitle = StringUtils.formatTitle(title);
            }
            sharePopupMenu = new SharePopupMenu(this);
            sharePopupMenu.setShareFrom(true, 1);
            sharePopupMenu.setShareContentHidden(shareUid, replayFeed.relateid,
                    replayFeed.title, replayFeed.subtitle, replayFeed.image,
                    isMySelf, shareAuthorName, shareTitle, author, true);
            if (author != null) {
                sharePopupMenu.setSourceInfo(author.uid, "replay", "replay");
            }
            // The bottom layout hides while the menu is shown and slides back when it closes.
            sharePopupMenu.setDismissListener(new SharePopupMenu.ShareDismissListener() {

                @Override
                public void onShareShow() {
                    showBottomLayout(false);

                }

                @Override
                public void onShareDismiss() {
                    showBottomLayout(true);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean result) {
        if (result == null) return;
        // Results with a non-zero errno are ignored entirely.
        if (result.errno != 0) return;

        switch (result.type) {
            // Type 3 marks the author as followed in both views and confirms with a toast.
            case 3:
                if (result.errno != 0) {
                    if (TextUtils.isEmpty(result.errmsg)) {
                        ToastUtils.showToastRes(BaseApplication.getContext(), R.string.toast_operation_failed);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), result.errmsg);
                    }
                    return;
                }
                if (finishView != null) {
                    finishView.setFollowed(true, replayId, UserUtils.getUserId());
                }
                if (hostFocusView != null) {
                    hostFocusView.updateFollowState(true);
                }
                ToastUtils.showToastRes(this, R.string.toast_focus_success);
                break;
            // Types 4 and 28 both mark the author as not followed.
            case 4:
                if (result.errno != 0) return;
                if (finishView != null) {
                    finishView.setFollowed(false, replayId, UserUtils.getUserId());
                }
                if (hostFocusView != null) {
                    hostFocusView.updateFollowState(false);
                }
                break;
            // Types 1 and 15 reload the feed without restarting playback, refreshing
            // login-dependent data such as the favourite and privacy state.
            case 1:
            case 15:
                loadFeed(replayId, true);
                break;
            case 28:
                if (finishView != null) {
                    finishView.setFollowed(false, replayId, UserUtils.getUserId());
                }
                if (hostFocusView != null) {
                    hostFocusView.updateFollowState(false);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Tears down everything tied to playback: event bus registration, subtitles, likes, timer,
     * vote surface, player, dialogs and the secret and side views. Runs from both onBackPressed
     * and onDestroy; null checks and nulled fields let the second call skip what the first already
     * released.
     */
    private void releaseAll() {
        playStarted = false;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (subtitleManager != null) {
            subtitleManager.reset();
            subtitleManager = null;
        }

        if (likeQueue != null) {
            likeQueue.clear();
        }

        stopTimer();
        if (voteSurface != null) voteSurface.release();

        stopPlay(false);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (userProfileManager != null) {
            userProfileManager.release();
            userProfileManager = null;
        }

        if (secretLiveView != null) {
            secretLiveView.release();
        }

        if (this.sideView != null) {
            sideView.suspend();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer type) {
        switch (type) {
            case 1: {
                onBackPressed();
            }
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // While the privacy gate is up there is no authorised playback to resume.
        if (isPrivate && !isAuthorized) {
            return;
        }

        if (player != null && playStarted) {
            // Resumes only when the user had not paused, so a manual pause survives leaving and
            // returning.
            if (!isPaused) {
                if (!player.isPlaying()) {
                    player.start();
                    playButton.setBackgroundResource(R.drawable.replay_pause_seletor);
                }
                if (watchTimeRecorder != null) {
                    watchTimeRecorder.onVideoRestart();
                }
            }
        }
    }


    /**
     * Closes dialogs that depend on layout, re-sends the last video size so updateVideoLayout
     * adapts to the new orientation, and resizes the chat area and the side list.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (userProfileManager != null) {
            userProfileManager.dismissAll();
        }
        if (sharePopupMenu != null) {
            sharePopupMenu.dismiss();
        }

        super.onConfigurationChanged(newConfig);
        Message msg = handler.obtainMessage();
        msg.what = MSG_VIDEO_SIZE;
        msg.arg1 = videoWidth;
        msg.arg2 = videoHeight;
        handler.sendMessage(msg);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            onLandscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            onPortrait();
        }
        if (this.sideView != null) {
            sideView.applyLayout(newConfig.orientation);
        }
    }

    /**
     * Releases the profile dialogs and switches the chat area to its landscape height.
     */
    private void onLandscape() {
        if (userProfileManager != null) {
            userProfileManager.release();
        }
        ViewGroup.LayoutParams layoutParams = danmakuLayout.getLayoutParams();
        layoutParams.height = this.getResources().getDimensionPixelSize(R.dimen.comment_list_height_landscape);
        danmakuLayout.setLayoutParams(layoutParams);

    }

    private void onPortrait() {
        if (userProfileManager != null) {
            userProfileManager.release();
        }
        ViewGroup.LayoutParams layoutParams = danmakuLayout.getLayoutParams();
        layoutParams.height = this.getResources().getDimensionPixelSize(R.dimen.comment_list_height_portrait);
        danmakuLayout.setLayoutParams(layoutParams);
    }

    /**
     * Called once per replay, on the first end of buffering, to show every play control at once.
     */
    private void showPlayViews() {
        this.bottomBar.setVisibility(View.VISIBLE);
        this.hostFocusView.setVisibility(View.VISIBLE);
        this.danmakuLayout.setVisibility(View.VISIBLE);
        this.voteSurface.setVisibility(View.VISIBLE);
        this.controlView.setVisibility(View.VISIBLE);
        this.playButton.setVisibility(View.VISIBLE);
        this.voteTotalView.setVisibility(View.VISIBLE);
        this.forwardView.setVisibility(View.VISIBLE);
        this.userListLayout.setVisibility(View.VISIBLE);
        UserUtils.isLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FragmentTracer.onPageStart(this, getClass());
    }


    @Override
    protected void onPause() {
        super.onPause();

        FragmentTracer.onPageEnd(this, getClass());
    }

    /**
     * Pauses when the activity stops. isPaused is left unchanged, so onStart resumes playback
     * unless the user paused it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (isPrivate && !isAuthorized) {
            return;
        }
        if (player != null && playStarted) {
            try {
                player.pause();
            } catch (Exception e) {
            }
            playButton.setBackgroundResource(R.drawable.replay_play_seletor);

            if (watchTimeRecorder != null) {
                watchTimeRecorder.onVideoPause();
            }
        }
    }

    /**
     * Runs on the EventBus async thread and is synchronized, so concurrent chat events are handled
     * one at a time. Events for other rooms are dropped; the rest are passed to chatHandler with
     * their type as the what-code.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public synchronized void onEventAsync(BaseChat bean) {
        Message msg = chatHandler.obtainMessage();
        msg.what = bean.type;
        if (!TextUtils.equals(bean.roomId, replayFeed.relateid)) return;
        switch (bean.type) {
            case 14:
                chatHandler.sendMessage(msg);
                break;
            case 8://点赞
                if (bean instanceof ChatParise) {
                    // Each like in the event adds one {level, uid} entry, so num likes later
                    // become num animations on the timer thread.
                    ChatParise chatParise = (ChatParise) bean;
                    for (int i = 0; i < chatParise.num; i++) {
                        long[] values = new long[2];
                        values[0] = chatParise.mAuchorBean.level;
                        values[1] = NumberUtils.parseLongOr(chatParise.mAuchorBean.getUid(), 0L);
                        likeQueue.add(values);
                    }
                }
                chatHandler.sendMessage(msg);
                break;
            case 10: {
                msg.obj = bean;
                // A join is passed on only for a user not yet in userList, with arg1 set to 1; a
                // repeated join is dropped.
                if (bean instanceof IJoinQuit) {
                    IJoinQuit joinBean = (IJoinQuit) bean;
                    //每个用户只显示一次
                    boolean isExist = false;
                    for (AuchorBean auchorBean : userList) {
                        if (TextUtils.equals(auchorBean.uid, joinBean.getAuchorBean().getUid())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        msg.arg1 = 1;
                    } else {
                        return;
                    }
                }
                chatHandler.sendMessage(msg);
            }
            break;
            case 193:
                msg.obj = bean;
                chatHandler.sendMessage(msg);
                break;
            case 41:
                msg.obj = bean;
                chatHandler.sendMessage(msg);
                break;
            case 9:
            case 17:
            case 18:
            {
                msg.obj = bean;
                chatHandler.sendMessage(msg);
            }
            break;
            default:
                chatHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Adds relayed chat events to chatManager on the handler's thread.
     */
    private Handler chatHandler = new WeakHandler(
            new WeakHandler.IHandler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages are dropped only when the activity is finishing and playback had
                    // started.
                    if (isFinishing() && playStarted) return;
                    switch (msg.what) {
                        case 193:
                            chatManager.addChat((BaseChatText) msg.obj);
                            break;
                        case 41:
                            chatManager.addChat((BaseChatText) msg.obj);
                            break;
                        case 17:
                            BaseChatText messageBean = (BaseChatText) msg.obj;
                            // Type 17 messages are shown only when they come from the replay's own
                            // author.
                            if (author == null || messageBean == null || messageBean.mAuthorBean == null) {
                                break;
                            }
                            if (!TextUtils.equals(messageBean.mAuthorBean.uid, author.uid)) {
                                break;
                            }
                            if (chatManager == null) {
                                break;
                            }
                            chatManager.addChat(messageBean);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            chatManager.addChat((BaseChatText) msg.obj);
                            break;
                        case 18:
                            chatManager.addChat((BaseChatText) msg.obj);
                            break;
                        default:
                            break;
                    }
                }
            });

    /**
     * Each run polls at most one like and draws it with a bitmap chosen from the liker's level,
     * uid and the replay id. The task runs on the Timer's thread, not the main thread.
     */
    private void createTimerTask() {
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    long[] likes = null;
                    // An empty queue leaves likes null, so that tick draws nothing.
                    synchronized (likeQueue) {
                        if (likeQueue.isEmpty()) {

                        } else if (likeQueue.size() > 0) {
                            likes = likeQueue.poll();
                        }
                    }
                    if (likes != null && likes.length >= 2) {
                        Bitmap likeBitmap = GlobalFunctions.getBucketBitmap(likes[0], GlobalFunctions.computeBucketIndex(likes[0], likes[1],
                                replayFeed.relateid));
                        voteSurface.addVote(likeBitmap);
                    }
                }
            };
        }
    }

    private void jumpToLogin() {
        ActivityJumpUtils.jumpLoginActivity(this);
    }

    /**
     * Showing the layout works in any orientation; hiding it happens only in portrait, so in
     * landscape it stays as it is while the share menu is open.
     */
    private void showBottomLayout(boolean flag) {
        if (bottomLayout != null) {
            if (flag) {
                bottomLayout.clearAnimation();
                bottomLayout.startAnimation(showAnimation);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                    bottomLayout.clearAnimation();
                    bottomLayout.startAnimation(hideAnimation);
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Besides releaseAll, it cancels the last feed request, stops network callbacks and releases
     * the rotation helper and chat manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAll();
        if (feedTask != null) {
            feedTask.cancel();
        }
        NetworkStateManager.getInstance().unregister2(this);
        if (rotateHelper != null) {
            rotateHelper.release();
        }
        if (chatManager != null) {
            chatManager.release();
            chatManager = null;
        }
    }

    private DialogUserProfileManager.ReportAuchorListener reportListener = new DialogUserProfileManager.ReportAuchorListener() {
        @Override
        public void onReport(String zhubouUid) {
            ReportUserminiCardDialog dialog = new ReportUserminiCardDialog(ReplayActivity.this, zhubouUid);
            // The replay is passed as the report source only when the reported user is this
            // replay's author; other users are reported without a source.
            if (!TextUtils.isEmpty(zhubouUid) && author != null && TextUtils.equals(zhubouUid, author.getUid())) {
                dialog.setSourceId(replayId);
            } else {
                dialog.setSourceId("");
            }
            dialog.show();
        }
    };


    /**
     * Accumulates play time across pauses. watchStart is −1 before the first start, 0 while
     * paused, and otherwise the time the current interval began. For example, start at 1000 and
     * pause at 31000 adds 30000; restart at 40000 and exit at 55000 adds 15000, for 45000 in
     * total.
     */
    public class WatchTimeRecorder {

        private final String replayId;
        private long enterTime;
        private long watchTime;
        private long watchStart = -1;

        public WatchTimeRecorder(long userEnter, String replayId) {
            enterTime = userEnter;
            this.replayId = replayId;
            LivingLog.e("WatchTimeRecorder", "WatchTimeRecorder" + toString());
        }

        /**
         * Adds the running interval only while a start time is set, so pausing twice in a row does
         * not count the same interval twice.
         */
        private void addWatchTime() {
            if (watchStart > 0) {
                watchTime += System.currentTimeMillis() - watchStart;
            }
        }

        public void onVideoStarted() {
            watchStart = System.currentTimeMillis();
            LivingLog.e("WatchTimeRecorder", "onVideoStarted" + toString());
        }

        public void onVideoPause() {
            addWatchTime();
            watchStart = 0;
            LivingLog.e("WatchTimeRecorder", "onVideoPause" + toString());
        }

        public void onVideoRestart() {
            watchStart = System.currentTimeMillis();
            LivingLog.e("WatchTimeRecorder", "onVideoRestart" + toString());
        }

        public void onVideoOver() {
            addWatchTime();
            watchStart = 0;
            LivingLog.e("WatchTimeRecorder", "onVideoOver" + toString());
        }

        /**
         * A recorder that never started reports nothing; otherwise the running interval is closed
         * and the total is reported.
         */
        public void onExit() {
            if (watchStart == -1) {
                return;
            }
            if (watchStart > 0) {
                addWatchTime();
            }
            report();
            LivingLog.e("WatchTimeRecorder", "onExit" + toString());
        }

        /**
         * Both times are sent in whole seconds, truncated, so 45999 ms reports as 45.
         */
        private void report() {
            EventAgentWrapper.onReplayWatchTimeEvent(BaseApplication.getContext(),
                    enterTime / 1000, watchTime / 1000, replayId, tag, tagPosition);
        }

        @Override
        public String toString() {
            return "WatchTimeRecorder{" +
                    "id='" + replayId + '\'' +
                    ", userEnter=" + enterTime +
                    ", watchTime=" + watchTime +
                    ", watchStart=" + watchStart +
                    '}';
        }
    }

}
