package com.bralefen.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.detail.gift.GiftView;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.hjtai.LiveProomMananger;
import com.bralefen.kmusic.KMusicDialogFragment;
import com.bralefen.kmusic.helper.MusicSelectedListener;
import com.bralefen.kmusic.bean.play.KMusicBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.layout.bean.FpsInfo;
import com.bralefen.music.customviews.MusicLiveEffectMenu;
import com.bralefen.music.customviews.MusicLiveMenu;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.video_render.IVideoAudioVolumeListener;
import com.bralefen.views.VoteSurface;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkHostCallback;
import com.prinono.zego.lianmaipk.view.LianmaiPkCountDownView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import java.util.Map;

/**
 * The host's live room: the panels over the camera preview (gift panel, vote, notices, chat) and
 * the counters the live screens read when the live ends. LiveActivity and HardLiveActivity host it.
 */
public class LiveFragment extends BaseFragment implements BaseCameraPreviewFragment, LianmaiPkHostCallback {

    public interface OnControlListener {
        void setBeautyLevel(int degree);

        void bindTextureView(TextureView textureView);

        void onToggleChanged(boolean enabled);

        void onGiftShowListenerSet(IGiftShowListener listener);

        void onScaleChanged(int param, float x);

        void onGiftSent(IGiftInfo giftItem, String cameraUrl);

        void onGiftSentWithCount(IGiftInfo giftItem, String giftName, int count);

        void playSong(Songs song);
    }

    public interface PlayVideoInPosCallInterface {
        void onCallPlayVideoInPos(int pos, String channel, String sn, String usign, String uid, Rect rect, boolean isSwitchSn, boolean isStream);

        void onCallRenderMute(boolean muteVideo, boolean muteAudio);

        void onRemovePlayVideo(String uid);

        void enableAudioVolumeIndication(boolean enable, IVideoAudioVolumeListener listener);

        void onVideoStart();

        void onVideoStop();
    }

    public interface ProomLinkListener {
        void onProomLinkActionWithArg(String args);

        void onProomLinkAction();
    }

    public GiftView giftView;
    public VoteSurface voteSurface;
    public View contentView2;
    public View gradualLayout;
    public View roomSubscript;
    public View incomeView;
    public View guardAnimView;
    public View hotTipNoticeView;
    public View authorRankChangeView;
    public View activeNoticeView;
    public View exceedRankNoticeView;
    public String liveId;

    private LiveControlListener liveControlListener;
    private OnControlListener onControlListener;
    private ProomLinkListener proomLinkListener;
    private PlayVideoInPosCallInterface playVideoCallback;
    private LiveLayoutManager layoutManager;
    private ILiveFaceu liveFaceu;
    private Activity activityCallback;
    private LiveRelayInfo relayInfo;
    private SecretLiveBean secretLive;
    private AuchorBean anchorBean;
    private LinkPkGetPkInfoBean pkInfo;
    private PRoomPermission proomPermission;
    private LinkControlBean linkControl;
    private ViewGroup linkContainer;
    private ViewGroup guestContainer;
    private Bitmap previewBitmap;
    private String streamName;
    private String description;
    private String descriptionUrl;
    private String tag;
    private String tagBg;
    private String income;
    private String incomeTime;
    private MusicLiveMenu musicLiveMenu;
    private int status;
    private int proomState = LiveProomMananger.State.STATE_NONE;
    private int playState = LiveProomMananger.State.STATE_NONE;
    private int viewerCount;
    private int followerCount;
    private int likeCount;
    private int bitrate;
    private int finishInfo;
    private long liveStartTime;
    private boolean previewing;
    private boolean living;
    private boolean muted;
    private boolean flashOn;
    private LianmaiPkCountDownView pkCountDownView;
    private LottieAnimationView pkStartAnimView;
    private boolean pkRunning;
    private boolean pkPrepared;
    private boolean flashEnabled;
    private boolean beautyEnabled;
    private boolean mirror;
    private boolean linked;
    private boolean lianmaiState;
    private boolean flagK;
    private boolean lotteryRunning;
    private boolean audioVolumeIndicationEnabled;
    private boolean flyBarShown = true;

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    /** Sets the close question on dialog and hides the fragment's open panels behind it. */
    public static void showExitDialog(LiveFragment fragment, CustomDialogNew dialog, String message) {
        if (fragment != null) {
            fragment.dismissPanels();
        }
        dialog.setMessageText(message);
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        giftView = (GiftView) view.findViewById(R.id.giftView);
        voteSurface = (VoteSurface) view.findViewById(R.id.voteSurface);
        contentView2 = view.findViewById(R.id.contentView2);
        gradualLayout = view.findViewById(R.id.gradualLayout);
        roomSubscript = view.findViewById(R.id.roomSubscript);
        incomeView = view.findViewById(R.id.incomeView);
        guardAnimView = view.findViewById(R.id.guardAnimView);
        hotTipNoticeView = view.findViewById(R.id.hotTipNoticeView);
        authorRankChangeView = view.findViewById(R.id.authorRankChangeView);
        activeNoticeView = view.findViewById(R.id.activeNoticeView);
        exceedRankNoticeView = view.findViewById(R.id.exceedRankNoticeView);
        linkContainer = (ViewGroup) view.findViewById(R.id.linkContainer);
        guestContainer = (ViewGroup) view.findViewById(R.id.guestContainer);
        pkCountDownView = (LianmaiPkCountDownView) view.findViewById(R.id.pk_pre_countdown);
        pkStartAnimView = (LottieAnimationView) view.findViewById(R.id.lottie_pk_start);
        musicLiveMenu = (MusicLiveMenu) view.findViewById(R.id.musicLiveMenu);
        musicLiveMenu.setMusicLiveClickListener(new MusicLiveMenu.MusicLiveMenuListener() {
            @Override
            public void onEffectClick(View v) {
                new MusicLiveEffectMenu(getActivity()).showWithVisibility(true, true);
            }

            @Override
            public void onQuickChoose() {
                showMusicDialog();
            }

            @Override
            public void onLongSong() {
                musicLiveMenu.seekToLyricsStart();
            }
        });
        view.findViewById(R.id.musicMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicDialog();
            }
        });
        TextureView textureView = (TextureView) view.findViewById(R.id.textureView);
        if (onControlListener != null && textureView != null) {
            onControlListener.bindTextureView(textureView);
        }
        return view;
    }

    // BaseCameraPreviewFragment

    @Override
    public void setStatus(int status, boolean isShowAnchorAtView) {
        this.status = status;
    }

    @Override
    public void setPreviewBitmap(Bitmap image) {
        previewBitmap = image;
    }

    @Override
    public void setLiveControlListener(LiveControlListener controlListener) {
        liveControlListener = controlListener;
    }

    @Override
    public void setOnControlListener(OnControlListener listener) {
        onControlListener = listener;
    }

    @Override
    public void setRelayInfo(LiveRelayInfo info) {
        relayInfo = info;
    }

    @Override
    public void setSecretLiveInfo(SecretLiveBean info) {
        secretLive = info;
    }

    @Override
    public void setTextAndFlag(String content, boolean isAtSelf) {
        description = content;
    }

    @Override
    public void setDescription(String description, String url) {
        this.description = description;
        descriptionUrl = url;
    }

    @Override
    public void setMuted(boolean mIsMuted) {
        muted = mIsMuted;
    }

    @Override
    public void setTag(String tag, String bg) {
        this.tag = tag;
        tagBg = bg;
    }

    @Override
    public void setFlashEnabled(boolean bEnable) {
        flashEnabled = bEnable;
    }

    @Override
    public void setBeautyEnabled(boolean bEnable) {
        beautyEnabled = bEnable;
    }

    @Override
    public void setMirror(boolean bMirror) {
        mirror = bMirror;
    }

    @Override
    public void hideAllPanels() {
        dismissPanels();
    }

    @Override
    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    public void pauseCamera() {
        previewing = false;
    }

    @Override
    public void resumeCamera() {
        previewing = true;
    }

    @Override
    public void startLive() {
        living = true;
        liveStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void stopLive() {
        living = false;
    }

    @Override
    public void switchCamera() {
        mirror = !mirror;
    }

    @Override
    public void toggleFlash() {
        flashOn = !flashOn;
    }

    @Override
    public long getElapsedTime() {
        return liveStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - liveStartTime;
    }

    @Override
    public int getViewerCount() {
        return viewerCount;
    }

    @Override
    public int getFollowerCount() {
        return followerCount;
    }

    @Override
    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public void startPreview() {
        previewing = true;
    }

    @Override
    public void stopPreview() {
        previewing = false;
    }

    @Override
    public void release() {
        previewing = false;
        living = false;
    }

    // HardLiveActivity

    public void setProomLinkListener(ProomLinkListener listener) {
        proomLinkListener = listener;
    }

    public void setPlayVideoCallback(LiveLayoutManager layoutManager, PlayVideoInPosCallInterface callback) {
        this.layoutManager = layoutManager;
        playVideoCallback = callback;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public void setLiveFaceu(ILiveFaceu liveFaceu) {
        this.liveFaceu = liveFaceu;
    }

    public void setActivityCallback(Activity activity) {
        activityCallback = activity;
    }

    public void setLianmaiState(boolean state) {
        lianmaiState = state;
    }

    public int getProomState() {
        return proomState;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int state) {
        playState = state;
    }

    public boolean isPlaying() {
        return playState != LiveProomMananger.State.STATE_NONE;
    }

    /** Ends the party-room play and hands the room back to the normal live. */
    public void stopProomLive() {
        playState = LiveProomMananger.State.STATE_NONE;
        proomState = LiveProomMananger.State.STATE_NONE;
        if (playVideoCallback != null) {
            playVideoCallback.onVideoStop();
        }
        if (proomLinkListener != null) {
            proomLinkListener.onProomLinkAction();
        }
    }

    public boolean isLotteryRunning() {
        return lotteryRunning;
    }

    public boolean isAudioVolumeIndicationEnabled() {
        return audioVolumeIndicationEnabled;
    }

    public void onAudioVolumeIndication(Map<String, Integer> speakers) {
    }

    public FpsInfo getFpsInfo() {
        return new FpsInfo();
    }

    public ViewGroup getLinkContainer() {
        return linkContainer;
    }

    public ViewGroup getGuestContainer() {
        return guestContainer;
    }

    public void onLinkControl(Activity activity, PRoomPermission permission, LinkControlBean control) {
        proomPermission = permission;
        linkControl = control;
    }

    /** Landscape starts a link: a running vote ends with it. */
    public void onLinkStart() {
        dismissPanels();
    }

    public void showUserCard(String uid, String displayUid, String verifiedName, AuchorBean bean) {
        showUserCard(uid, displayUid, verifiedName, "", bean);
    }

    public void showUserCard(String uid, String displayUid, String verifiedName, String from, AuchorBean bean) {
        anchorBean = bean;
    }

    public void showHudongMsg(String msg, int x, int y) {
    }

    public void hideHudongMsg() {
    }

    public void showFlyBar() {
        flyBarShown = true;
    }

    public void hideFlyBar() {
        flyBarShown = false;
    }

    public void dismissPanels() {
        if (giftView != null) {
            giftView.setVisibility(View.GONE);
        }
    }

    public void refreshGiftGroup() {
    }

    public void setPkInfo(LinkPkGetPkInfoBean pkInfo) {
        this.pkInfo = pkInfo;
    }

    public void addChatMessage(BaseChatText chatText) {
    }

    public boolean isHost() {
        return true;
    }

    public AuchorBean getAnchorBean() {
        return anchorBean;
    }

    // LiveActivity

    public void setControlListener(LiveControlListener controlListener) {
        liveControlListener = controlListener;
    }

    public void setSecretLive(SecretLiveBean secretLive) {
        this.secretLive = secretLive;
    }

    public void attachActivity(Activity activity) {
        activityCallback = activity;
    }

    public void setFlagK(boolean flagK) {
        this.flagK = flagK;
    }

    public void setLiveInfo(String liveId, String streamName) {
        this.liveId = liveId;
        this.streamName = streamName;
    }

    public void onRelayInfo(LiveRelayInfo info) {
        setRelayInfo(info);
    }

    public void updateIncome(String time, String income) {
        incomeTime = time;
        this.income = income;
    }

    public void onCaptureResult(Bitmap bitmap) {
        previewBitmap = bitmap;
    }

    public void setFlashState(boolean on) {
        flashOn = on;
    }

    public void setFlashOn(boolean on) {
        flashOn = on;
    }

    public void setFlashSupported(boolean supported) {
        flashEnabled = supported;
    }

    public void setMuteState(boolean muted) {
        this.muted = muted;
    }

    public int getPersonCount() {
        return viewerCount;
    }

    public long getLiveTime() {
        return getElapsedTime();
    }

    public int getPrimaryCount() {
        return likeCount;
    }

    public int getSecondaryCount() {
        return viewerCount;
    }

    public int getFinishInfo() {
        return finishInfo;
    }

    public void refresh() {
        living = true;
    }

    public void reset() {
        viewerCount = 0;
        followerCount = 0;
        likeCount = 0;
        liveStartTime = 0;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    public void onCloseConfirmed() {
        stopLive();
    }

    // music

    /**
     * The music menu opens the song dialog as this fragment's child; a picked song is sung in the
     * live music menu (it plays through the activity's music player) and goes to the control listener.
     */
    private void showMusicDialog() {
        KMusicDialogFragment.newInstance(new MusicSelectedListener() {
            @Override
            public void onMusicSelected(Songs song) {
                musicLiveMenu.attachPlayer();
                musicLiveMenu.setLiveId(liveId);
                musicLiveMenu.playSong(new KMusicBean(song));
                if (onControlListener != null) {
                    onControlListener.playSong(song);
                }
            }
        }, viewerCount).show(getChildFragmentManager(), KMusicDialogFragment.TAG);
    }

    /** The song adapters mark the row of the song the music menu sings. */
    public String getMusicMenuText() {
        return musicLiveMenu == null ? "" : musicLiveMenu.getCurrentMusicId();
    }

    public String getPlayingMusicId() {
        return getMusicMenuText();
    }

    public void switchToLiveTab() {
    }

    // LianmaiPkHostCallback: the anchor's link PK, its bar in the link container

    @Override
    public void onPkStart() {
        pkRunning = true;
    }

    @Override
    public void onPkInfoUpdate(LinkPkGetPkInfoBean bean) {
        pkInfo = bean;
    }

    @Override
    public void onPkEnd() {
        pkRunning = false;
    }

    @Override
    public void addPkView(View pkView) {
        if (linkContainer != null && pkView != null && pkView.getParent() == null) {
            linkContainer.addView(pkView);
        }
    }

    @Override
    public void removePkView(View pkView) {
        if (linkContainer != null && pkView != null) {
            linkContainer.removeView(pkView);
        }
    }

    /** The link videos are drawn by the activity's render view, not by this fragment. */
    @Override
    public void setVideoMute(boolean isMute) {
    }

    @Override
    public ViewGroup getContainerView() {
        return linkContainer;
    }

    @Override
    public int getPkDuration() {
        return pkInfo == null ? 0 : (int) pkInfo.getTime_limit();
    }

    @Override
    public boolean isPkRunning() {
        return pkRunning;
    }

    @Override
    public void onPrepareStart() {
        if (pkCountDownView != null) {
            pkCountDownView.setVisibility(View.VISIBLE);
            pkCountDownView.startCountDown();
        }
    }

    @Override
    public void onPrepareEnd() {
        pkPrepared = false;
        if (pkCountDownView != null) {
            pkCountDownView.stopCountDown();
            pkCountDownView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetPrepare() {
        onPrepareEnd();
    }

    /** The PK bar shows the scores itself; the fragment has no score view of its own. */
    @Override
    public void setPkProgress(int play, int record) {
    }

    @Override
    public LianmaiPkCountDownView getCountDownView() {
        return pkCountDownView;
    }

    @Override
    public LottieAnimationView getAnimationView() {
        return pkStartAnimView;
    }

    @Override
    public void onPrepare(LinkPkGetPkInfoBean bean) {
        pkInfo = bean;
        pkPrepared = true;
    }

    @Override
    public boolean isPrepared() {
        return pkPrepared;
    }
}
