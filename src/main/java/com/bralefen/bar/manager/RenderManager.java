/*
 * Drives the bar's video view: the local camera preview sits in render position 0, and the linked
 * partner's video goes in through a link SDK session. init must run first because it builds the
 * link SDK. joinChannel then starts a link whose callbacks set joined and supply the host-in
 * engine. Remote video is added only when joined is set, the engine is known and playLinkVideo has
 * stored its item, and whichever of these happens last triggers addLive. Beauty, face sticker and
 * effect layers are reapplied on first frames and layout changes, gated by BarStateManager's
 * wine-rate tiers.
 */
package com.bralefen.bar.manager;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.TextureView;

import com.engine.logfile.LogManager;
import com.bralefen.bar.BarConstant;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.linkmanager.LinkSdkManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import org.json.JSONObject;

public class RenderManager {

    private String logTag = RenderManager.class.getSimpleName();

    private IVideoRenderViewInterface renderView;
    private LinkSdkManager linkSdkManager;
    private QHLiveCloudHostInEngine hostEngine;
    /**
     * Set by onJoinSuccess and cleared by resetLinkState. addLive does nothing while it is false.
     */
    public boolean joined = false;
    private String linkSn;
    /**
     * Also lets the remote video be re-added after a phone call, or when the engine or the join
     * arrives later.
     */
    private RenderItemInfo linkItemInfo; // 保存上次playvideo的RenderItemInfo
    /**
     * Speakerphone state captured when a call starts and restored when it ends.
     */
    private boolean speakerphoneEnabled;
    /**
     * Copied into each local render item that addLocalRender builds.
     */
    public boolean frontCamera = true;
    private OnLinkListener linkListener;

    /**
     * A null view makes this a no-op, which leaves the link SDK unbuilt and joinChannel inert. The
     * local preview is added with an empty rect and gets its size only from updateLayout.
     */
    public void init(Activity context, IVideoRenderViewInterface iRenderView, TextureView textureView) {
        if (null == iRenderView)
            return;
        renderView = iRenderView;
        renderView.init(context);
        renderView.setRenderListener(renderListener);
        renderView.enableTopRenderView(textureView);

        initLinkSdk();
        addLocalRender(new Rect(0, 0, 0, 0));
        // When shouldMute() is false, both local streams start muted.
        renderView.muteLocalVideoStream(!shouldMute(), !shouldMute());
    }

    /**
     * Defaults to false with no listener, and a false result disables local video and hides the
     * face layers.
     */
    private boolean shouldMute(){
        if(linkListener!=null){
            return linkListener.isMuted();
        }
        return false;
    }

    public void resume() {
        if (null != renderView) {
            renderView.onResume();
        }
    }

    public void pause() {
        if (null != renderView) {
            renderView.onPause();
        }
    }

    /* 音频打断处理 */
    public void onPhoneState(boolean PHONING) {
        // Playback stops for the call. The speakerphone state is captured only if an engine
        // exists.
        if (PHONING) {
            if (null != renderView) {
                renderView.stopLive(3);
            }

            if (hostEngine != null) {
                speakerphoneEnabled = hostEngine.isSpeakerphoneEnabled();
                LivingLog.d(logTag, "phoneState PHONING=" + PHONING + "  SpeakerPhoneEnabled="
                        + speakerphoneEnabled);
            }
        } else {
            // Re-adds the saved remote item full screen. addLive ignores it if the link was reset
            // or never joined.
            addLive(linkItemInfo, 1, new Rect(0, 0, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()), false);
            if (hostEngine != null) {
                hostEngine.setEnableSpeakerphone(speakerphoneEnabled);
                LivingLog.d(logTag, "phoneState PHONING=" + PHONING + "  setEnableSpeakerphone="
                        + speakerphoneEnabled);
            }
        }
    }

    /**
     * Dropping the engine first stops playLinkVideo and onJoinSuccess from re-adding remote video
     * until onEngineReady supplies a new one. joined is left unchanged.
     */
    public void stopLink() {
        LogManager.getInstance().recordLog("barlive", "stopLink renderstop start");
        hostEngine = null;
        if (renderView != null) {
            renderView.setLinkHostInEngine(null);
            renderView.removeLiveByPos(1, 0);
            // Relies on linkSdkManager being present, which holds whenever renderView is set,
            // since init builds both and release clears both.
            linkSdkManager.stopLink();
            renderView.stopLive();
        }
    }

    /**
     * Stops the link first, then detaches and drops the view. Clearing linkSdkManager makes the
     * next init build a new SDK with new callbacks.
     */
    public void release() {
        stopLink();
        if (renderView != null) {
            renderView.setRenderListener(null);
            renderView.removeLiveByPos(0, 0);
            renderView.stopCamera();
            renderView = null;
        }
        linkSdkManager = null;
    }

    /**
     * The local camera item is added at position 0 with screenIndex 1, and its video is disabled
     * when shouldMute() is false.
     */
    public void addLocalRender(Rect rect) {
        RenderItemInfo itemInfo = new RenderItemInfo();
        itemInfo.renderType = RenderItemInfo.RenderType.LiveGL;
        itemInfo.channel = "live_bralefen_bar";
        itemInfo.screenIndex = 1;
        itemInfo.uid = UserUtils.getUserId();
        itemInfo.frontCamera = frontCamera;
        itemInfo.disableVideo = !shouldMute();
        if (null != renderView)
            renderView.addLive(itemInfo, 0, rect, false);
    }

    /**
     * Besides resizing, re-syncs local visibility with shouldMute() and reapplies all three effect
     * layers. Their tier checks may fire wine-state events.
     */
    public void updateLayout(Rect rect) {
        if (renderView != null) {
            renderView.setViewLayout(0, rect);
            renderView.setLiveVisibleByPos(0, shouldMute());
            applyBeauty();
            applyMengyan();
            applyEffect();
        }
    }

    public void setMute(boolean mute){
        if(renderView != null){
            renderView.setMute(mute);
        }
    }

    /**
     * No-op before Lollipop. A non-empty id is loaded from the resource directory joined with the
     * id, for example getResourceDir() + "abc" for id "abc". Hiding, or an empty id, dismisses the
     * sticker.
     */
    public void setFaceU(boolean show, String id) {
        if (!BarConstant.isLollipopOrLater()) {
            return;
        }
        if (!show) {
            if (renderView != null) {
                renderView.dismissFaceU(false);
            }
        } else {
            if (!TextUtils.isEmpty(id)) { // 小萌颜
                String filePathForDir = FileUtils.getResourceDir() + id;
                if (renderView != null) {
                    renderView.showFaceU(filePathForDir,
                            new RenderGiftInfo((GiftEffectModel) null), false, 0);
                }
            } else { // 隐藏萌颜
                if (renderView != null) {
                    renderView.dismissFaceU(false);
                }
            }
        }
    }

    /**
     * Same rules as setFaceU, applied to the effect layer.
     */
    public void setFaceUEffect(boolean show, String id) {
        if (!BarConstant.isLollipopOrLater()) {
            return;
        }
        if (!show) {
            if (renderView != null) {
                renderView.dismissFaceUEffect();
            }
        } else {
            if (!TextUtils.isEmpty(id)) { // 小魔法
                String filePathForDir = FileUtils.getResourceDir() + id;
                if (renderView != null) {
                    renderView.showFaceUEffect(filePathForDir,
                            new RenderGiftInfo((GiftEffectModel) null), false, 0);
                }
            } else { // 隐藏魔法
                if (renderView != null) {
                    renderView.dismissFaceUEffect();
                }
            }
        }
    }

    /**
     * Does nothing before init. An empty channel first mutes and syncs local visibility, and
     * startLink is still called with it.
     */
    public void joinChannel(String channel) {
        if (linkSdkManager != null) {
            if (TextUtils.isEmpty(channel)) {
                setMute(true);
                setLocalVisible(shouldMute());
            }
            linkSdkManager.startLink(channel);
        }
    }

    public void refreshEffects() {
        applyBeauty();
        applyMengyan();
        applyEffect();
    }

    /**
     * Lock type 1 refreshes the face sticker and type 2 the effect; other types are ignored.
     */
    public void onResourceLock(BarResourceLock lock) {
        switch (lock.type) {
            case 1:
                applyMengyan();
                break;
            case 2:
                applyEffect();
                break;
        }
    }

    /**
     * Tier 0 gates beauty: while the rate is below its unlock threshold, fixed 0.25 values are
     * used; otherwise the saved slider values are used, with 0.25 as default. The tier check
     * itself may notify the wine listener.
     */
    public void applyBeauty() {
        if (!BarConstant.isLollipopOrLater()) {
            return;
        }
        if (renderView != null) {
            boolean isBeautyClosed = BarStateManager.getInstance().updateBelowLevel0();
            if (isBeautyClosed) {
                renderView.setBeauty(0.25f, 0.25f, 0.25f, 0.25f);
            } else {
                renderView.setBeauty(PreferenceManager.getFloat("bar_save_nenfu_key", 0.25f),
                        PreferenceManager.getFloat("bar_save_beauty_key", 0.25f),
                        PreferenceManager.getFloat("bar_save_shoulian_key", 0.25f),
                        PreferenceManager.getFloat("bar_save_dayan_key", 0.25f));
            }
        }
    }

    /**
     * Face stickers show only when shouldMute() is true, tier 1 is unlocked and a sticker is
     * selected. With no selection, the current sticker is left as it is.
     */
    public void applyMengyan() {
        if (!shouldMute()) {
            setFaceU(false, "");
        } else {
            boolean isMengyanClosed = BarStateManager.getInstance().updateBelowLevel1();
            if (isMengyanClosed) {
                setFaceU(false, "");
            } else {
                BarConfig.Mengyan selectedMengyan = BarResManager.getInstance().getSelectedMengyan();
                if (selectedMengyan != null) {
                    setFaceU(true, selectedMengyan.id);
                }
            }
        }
    }

    /**
     * Mirrors applyMengyan for the effect layer, gated by tier 2.
     */
    public void applyEffect() {
        if (!shouldMute()) {
            setFaceUEffect(false, "");
        } else {
            boolean isEffectClosed = BarStateManager.getInstance().updateBelowLevel2();
            if (isEffectClosed) {
                setFaceUEffect(false, "");
            } else {
                BarConfig.Effect selectedEffect = BarResManager.getInstance().getSelectedEffect();
                if (selectedEffect != null) {
                    setFaceUEffect(true, selectedEffect.id);
                }
            }
        }
    }

    /**
     * The item is stored before the engine check, so onEngineReady can add it later. Without an
     * engine nothing is drawn yet.
     */
    public void playLinkVideo(int pos, String sn, String usign, String uid, Rect r) {
    	LivingLog.e(logTag, "playVideoInPos pos=" + pos + " sn=" + sn + " uid=" + uid);
        linkItemInfo = new RenderItemInfo();
        linkItemInfo.renderType = RenderItemInfo.RenderType.PlayerLink;
        linkItemInfo.channel = "live_bralefen_bar";
        linkItemInfo.usign = usign;
        linkItemInfo.sn = sn;
        linkItemInfo.uid = uid;
        linkItemInfo.screenIndex = 0; // 第一个视频
        if (hostEngine == null) {
            LivingLog.log(logTag, "playVideoInPos hostInEngine==null");
            return;
        }
        if (null != renderView) {
        	renderView.setLinkHostInEngine(hostEngine);
        }
        addLive(linkItemInfo, pos, r, false);
        LogManager.getInstance().recordLog("barlive", "playVideoInPos - sn:" + linkItemInfo.sn);
    }

    /**
     * Every remote add, including the one after a phone call, passes through here and needs a
     * view, an item and a joined link. barStatus 0 unmutes and shows the live layer; any other
     * value mutes and shows the local one.
     */
    private void addLive(RenderItemInfo itemInfo, int pos, Rect rect, boolean playing_img) {
        if (null != renderView && null != itemInfo && joined) {
            renderView.addLive(itemInfo, pos, rect, playing_img);
            LogManager.getInstance().recordLog("barlive", "addLive pos:" + pos + " - sn:" + linkItemInfo.sn);
            if (BarConstant.barStatus == 0) {
                setMute(false);
                setLiveVisible(shouldMute());
            } else {
                setMute(true);
                setLocalVisible(shouldMute());
            }
        }
    }

    /**
     * Built once per init/release cycle. The callbacks below track the session id, the join, the
     * engine's arrival, failures and first frames.
     */
    private void initLinkSdk() {
        if (linkSdkManager == null) {
            LinkSdkManager.Builder builder = new LinkSdkManager.Builder("live_bralefen_bar", "bralefen",
                    UserUtils.getUserId())
                    .setSignKey("YOUR_LINK_SIGN_KEY");

            linkSdkManager = new LinkSdkManager(builder);
            linkSdkManager.setCallback(new LinkSdkManager.LinkSdkCallback() {

                @Override
                public void onSessionReady(String sn) {
                    // An empty session id is reported as an error and leaves linkSn unset.
                    if (TextUtils.isEmpty(sn)) {
                        if (linkListener != null) {
                            linkListener.onLinkError("onGetSn failed!!!");
                        }
                    } else {
                        linkSn = sn;
                    }
                }

                @Override
                public void onJoinSuccess(String channel, String uid, int elapsed) {
                    // 加入channel成功以后才开始播video
                    LivingLog.log(logTag, "onJoinSuccess = " + uid);
                    // Set before adding so addLive accepts the remote item.
                    joined = true;
                    LogManager.getInstance().recordLog("barlive",
                            "onJoinSuccess channel:" + channel + " - uid:" + uid);
                    if (renderView != null) {
                        if (hostEngine != null) {
                            renderView.setLinkHostInEngine(hostEngine);
                            addLive(linkItemInfo, 1,
                                    new Rect(0, 0, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()), false);
                        }
                    }
                    setMute(false);
                    setLiveVisible(shouldMute());
                    // onSnReady fires only if onSessionReady delivered an id before the join.
                    if (linkListener != null && !TextUtils.isEmpty(linkSn)) {
                        linkListener.onSnReady(linkSn);
                    }
                }

                @Override
                public void onLinkFailed() {
                    LivingLog.log(logTag, "onJoinError");
                    if (linkListener != null) {
                        linkListener.onLinkError("onJoinError");
                    }
                    // Failure, reset and user-left all clear joined and the saved item but keep
                    // hostEngine. The next playback therefore needs a new join and a new
                    // playLinkVideo call.
                    resetLinkState();
                }

                @Override
                public void onLinkReset() {
                    LivingLog.log(logTag, "onStopLink");
                    if (linkListener != null) {
                        linkListener.onLinkError("onStopLink");
                    }
                    resetLinkState();
                }

                @Override
                public void onUserLeft(String uid) {
                    LivingLog.log(logTag, "onUserOffline=" + uid);
                    if (linkListener != null) {
                        linkListener.onLinkError("onUserOffline = " + uid);
                    }
                    resetLinkState();
                }

                @Override
                public void onRemoteFirstFrame(String channel, int vwidth, int vheight, int index) {
                    if (renderView != null) {
                        renderView.setSurfaceSize(channel, vwidth, vheight);
                        // Listeners that handle custom rendering opt out of the automatic effect
                        // reapply.
                        if (linkListener == null || !linkListener.isCustomRenderHandled()) {
                            applyBeauty();
                            applyMengyan();
                            applyEffect();
                        }
                    }
                }

                @Override
                public void onSurfaceReady(SurfaceTexture texture, int vwidth, int vheight) {
                    // videoWidth videoHeight 视频输出尺寸
                    if (renderView != null) {
                        renderView.setLiveSurface(texture, vwidth, vheight,
                                15);
                    }
                }

                @Override
                public void onEngineReady(QHLiveCloudHostInEngine engine) {
                    // If the join already happened and an item is waiting, the remote video is
                    // added now; otherwise onJoinSuccess or playLinkVideo adds it later.
                    hostEngine = engine;
                    if (null != renderView) {
                        renderView.setLinkHostInEngine(engine);
                        if (linkItemInfo != null && joined) {
                            addLive(linkItemInfo, 1,
                                    new Rect(0, 0, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()), false);
                            LogManager.getInstance().recordLog("barlive",
                                    "playVideo - sn:" + linkItemInfo.sn);
                        }
                    }
                }
            });
        }
    }

    /**
     * hostEngine is not cleared here; only stopLink clears it.
     */
    private void resetLinkState() {
        joined = false;
        linkSn = null;
        linkItemInfo = null;
    }

    /**
     * Position 1 holds the remote item that onJoinSuccess, onEngineReady and onPhoneState add.
     */
    public void setSecondLiveVisible(boolean visible) {
        if (renderView != null) {
            renderView.setLiveVisibleByPos(1, visible);
        }
    }

    /**
     * Hiding only changes visibility and leaves the stream mute state untouched.
     */
    public void setLocalVisible(boolean visible) {
        if (renderView != null) {
            if (visible) {  // 可见时不传本地视频流
                renderView.muteLocalVideoStream(true, !visible);
            }
            renderView.setLiveVisibleByPos(0, visible);
        }
    }

    /**
     * Unlike setLocalVisible, showing unmutes both local streams and hiding mutes both.
     */
    public void setLiveVisible(boolean visible) {
		if (renderView != null) {
			renderView.muteLocalVideoStream(!visible, !visible);
			renderView.setLiveVisibleByPos(0, visible);
		}
    }

    /**
     * Values are applied directly and not saved, so a later applyBeauty restores the saved
     * preferences.
     */
    public void setBeauty(float nenfu, float mopi, float shoulian, float dayan) {
        if (!BarConstant.isLollipopOrLater()) {
            return;
        }
        if (renderView != null) {
            renderView.setBeauty(nenfu, mopi, shoulian, dayan);
        }
    }
    

    public void setLinkListener(OnLinkListener linkListener) {
        this.linkListener = linkListener;
    }

    /**
     * isMuted feeds shouldMute. Returning true from isCustomRenderHandled stops the automatic
     * effect reapply on first frames. onLinkError receives failures from both the link SDK and the
     * render view.
     */
    public interface OnLinkListener {
        void onSnReady(String linkSn);

        boolean isMuted();
        
        void onLinkError(String msg);
        
        boolean isCustomRenderHandled();
    }

    /**
     * Only the first-frame and error events take any action; the other events are ignored.
     */
    IVideoRenderListener renderListener = new IVideoRenderListener() {

        @Override
        public void onItemSizeChanged(int index, Rect rect) {
        }

        @Override
        public void onFirstFrameAvailable(String sn, int index, String str) {
            if (linkListener == null || !linkListener.isCustomRenderHandled()) {
                applyBeauty();
                applyMengyan();
                applyEffect();
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingStop() {
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void notifyToast(String str, int level) {

        }

        @Override
        public void onCocosInited(String path) {

        }

        @Override
        public void onCocosStop(String path) {

        }

        @Override
        public void onCocosError(String error) {

        }

        @Override
        public int onCocosCallSecureAPI(String functionName, JSONObject param) {
            return 0;
        }

        @Override
        public void onInfo(int what, long extra) {

        }

        @Override
        public void onCocosCommonNotify(String notNme, int notifyData) {

        }

        @Override
        public void onBufferingProgress(int bufferingProgress) {
        	
        }

        @Override
        public void onTargetFrame(final byte[] data, final int videoWidth, final int videoHeight) {

        }

        @Override
        public void onError(int what, long extra) {
            // Render errors are reported as "what extra" and end the link state the same way SDK
            // failures do.
            LivingLog.log(logTag, "onError=" + what + " - " + extra);
            if (linkListener != null) {
                linkListener.onLinkError(what + " " + extra);
            }

            resetLinkState();
        }

    };
}
