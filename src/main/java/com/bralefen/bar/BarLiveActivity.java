/*
 * Runs the bar live screen, where the user sits in a virtual bar and can start a one-to-one link
 * (video or avatar chat) with another user. onCreate reads the bar id and builds a set of UI
 * groups over one ConstraintLayout. Their listeners drive a RenderManager for local and remote
 * video and the BarStateManager singleton, whose atomic busy flag marks whether a link is in
 * progress. Server sync messages come back through the BarChatListener callbacks: onLinkSync moves
 * a link through its statuses, and stopLink clears busy and tears down every link-only view,
 * dialog and the sync pull. The activity binds LivePlayerService in onStop on API 26+ and unbinds
 * it in onResume and onDestroy.
 */
package com.bralefen.bar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.engine.logfile.LogManager;
import com.bralefen.LivePlayerService;
import com.bralefen.R;
import com.bralefen.audio.BralefenAudioPlayer;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.bean.BarSyncPullBean;
import com.bralefen.bar.bean.InviteBean;
import com.bralefen.bar.bean.UserConfig;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.bar.bean.Users;
import com.bralefen.bar.bean.game.GameEvent;
import com.bralefen.bar.manager.BarChatManager;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.manager.BarSyncPull;
import com.bralefen.bar.manager.RenderManager;
import com.bralefen.bar.message.BarGameMessage;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.bar.message.BarSecretSyncMessage;
import com.bralefen.bar.message.DrinkSyncMessage;
import com.bralefen.bar.message.DrunkValueSyncMessage;
import com.bralefen.bar.message.LinkSyncMessage;
import com.bralefen.bar.message.RelationSyncMessage;
import com.bralefen.bar.preview.PreViewGroup;
import com.bralefen.bar.view.BarNoticeView;
import com.bralefen.bar.view.FixedImageView;
import com.bralefen.bar.widget.BarBottomGroup;
import com.bralefen.bar.widget.BarChatGroup;
import com.bralefen.bar.widget.BarGuideGroup;
import com.bralefen.bar.widget.BarTopRightGroup;
import com.bralefen.bar.widget.BarTopicGroup;
import com.bralefen.bar.widget.BarUserInfoGroup;
import com.bralefen.bar.widget.BarUsersGroup;
import com.bralefen.bar.widget.BarWineShowcaseGroup;
import com.bralefen.bar.widget.cheers.BarCheersGroup;
import com.bralefen.bar.widget.cheers.CheersDialog;
import com.bralefen.bar.widget.cheers.CheersReceiverDialog;
import com.bralefen.bar.widget.cheers.InviteDrinkDialog;
import com.bralefen.bar.widget.game.BarGameGroup;
import com.bralefen.bar.widget.game.BarGameInviteDialog;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.bar.widget.keyboard.KeyBoardDialog;
import com.bralefen.bar.widget.profile.BarProfileDialog;
import com.bralefen.bar.widget.secret.BarSecretGroup;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Receives every server push as a BarChatListener callback (link, relation, drink, drunk value,
 * secret, game, resource lock, user update) and game dialog events as a BarGameDialogListener;
 * onChatReceived posts its work to the UI thread.
 */
public class BarLiveActivity extends FragmentActivity implements BarChatManager.BarChatListener, BarGameGroup.BarGameDialogListener {
    private static final String LOG_TAG = "barlive";
    private ConstraintLayout rootLayout;
    private Matrix imageMatrix;
    /**
     * Created eagerly, but findViews only calls init and sets the link listener when the state
     * manager has a UserConfig, so with no config the link callbacks in linkListener are never
     * attached.
     */
    private RenderManager renderManager = new RenderManager();
    private FixedImageView backgroundIv;
    private FixedImageView wineDeskIv;
    private IVideoRenderViewInterface videoRenderView;
    /**
     * Built with this activity as its listener; register runs in onCreate and unregister in
     * onDestroy. It also holds the current link message, the invited id and the linked user, and
     * the rest of the activity reads them from here.
     */
    private BarChatManager chatManager = new BarChatManager(this);
    /**
     * Process-wide singleton, so its busy flag, wine rate, virtual and camera state outlive this
     * activity until reset runs in onDestroy.
     */
    private BarStateManager stateManager = BarStateManager.getInstance();
    /**
     * onCreate overwrites this with the "barid" intent extra. Intent.getStringExtra returns null
     * when the extra is absent, so from then on the field can be null.
     */
    private String barId = "123";
    private BarTopRightGroup topRightGroup;
    private BarGuideGroup guideGroup;
    private BarNoticeView noticeView;
    private BarChatGroup chatGroup;
    private BarBottomGroup bottomGroup;
    private KeyBoardDialog keyBoardDialog;
    private PreViewGroup preViewGroup;
    private BarWineShowcaseGroup wineShowcaseGroup;
    /**
     * Stays 0 until the background bitmap callback in loadBackgrounds computes it, so
     * initPreViewGroup may first pass 0 and a null matrix, and the callback passes the real values
     * later.
     */
    private int guidelineBegin;
    private BarTopicGroup topicGroup;
    private BarUsersGroup usersGroup;
    private BarUserInfoGroup userInfoGroup;
    private BarCheersGroup cheersGroup;
    private BarGameGroup gameGroup;
    private BarSecretGroup secretGroup;
    private BarProfileDialog profileDialog;
    private BarSyncPull syncPull;

    /**
     * Set in onCreate and onDestroy; onChatReceived checks it so that a runnable posted before
     * destruction does nothing once it runs afterwards.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be inflated before findViews looks up views, and
        // barId must be read first because initWineShowcaseGroup loads wines by that id during
        // findViews.
        super.onCreate(savedInstanceState);
        destroyed = false;
        // Keeps the display awake while this window is visible, since the screen may show live
        // video with no touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_barlive);
        try {
            // Any exception is only printed, and barId keeps whatever value it had before.
            barId = getIntent().getStringExtra("barid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViews();
        // Registration comes after findViews so that chatGroup has already been handed to
        // chatManager when messages start to arrive.
        chatManager.register();
        // Uses elapsedRealtime, which is monotonic and unaffected by wall-clock changes;
        // reportStayTime subtracts it to get the stay time.
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Runs when the guide hides. Subscribing for the current barId and attaching wineStateListener
     * both sit in one try, so a failure in subscribe skips the listener too and is only printed.
     */
    private void bindStateManager() {
        try {
            stateManager.subscribe(barId);
            stateManager.setWineStateListener(wineStateListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.root_barlive);
        backgroundIv = (FixedImageView) findViewById(R.id.bar_bg_iv);
        wineDeskIv = (FixedImageView) findViewById(R.id.bar_wine_desk_iv);
        videoRenderView = (IVideoRenderViewInterface) findViewById(R.id.bar_video_render);
        TextureView textureView = (TextureView) findViewById(R.id.bar_texture_view);
        // A null config means no render init and no topic preload; the other groups are still
        // built.
        UserConfig userConfig = stateManager.getUserConfig();
        if (userConfig != null) {
            renderManager.setLinkListener(linkListener);
            renderManager.init(this, videoRenderView, textureView);
        }
        // Loads both bitmaps asynchronously. The background callback checks preViewGroup for null,
        // and initPreViewGroup passes the current matrix and guideline, so the preview gets its
        // display params whether the bitmap arrives before or after it is built.
        loadBackgrounds();//会对guidelineBegin赋值
        initTopRightGroup();
        initUsersGroup();
        initGuideGroup();
        initChatGroup();
        initTopicGroup(userConfig);
        initPreViewGroup();
        initBottomGroup();
        initWineShowcaseGroup();
        initUserInfoGroup();
        noticeView = (BarNoticeView) findViewById(R.id.bar_drink_notice_view);
        // Must run after initGuideGroup, because startSecretTimer dereferences guideGroup.
        initSecretGroup();
    }

    /**
     * Loads the background and table bitmaps through BarBitmapHelper. The background is requested
     * only when its path is non-empty; the table image is requested with no such check.
     */
    private void loadBackgrounds() {
        String barBgPath = BarResManager.getInstance().getBarBgPath();
        if (!TextUtils.isEmpty(barBgPath)) {
            BarBitmapHelper.BarLoadBitmapTaskCallBack callBackWithUrl = new BarBitmapHelper.BarLoadBitmapTaskCallBack(backgroundIv, barBgPath) {
                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    // The callback can fire after the user leaves, so a finishing activity ignores
                    // the bitmap and leaves its views alone.
                    if (BarLiveActivity.this.isFinishing()) {
                        return;
                    }
                    backgroundIv.setImageBitmap(bitmap);
                    int bitmapWidth = bitmap.getWidth();
                    // Scales the bitmap uniformly to the screen width. For example, a 720 px wide
                    // image on a 1080 px screen gives 1080 / 720 = 1.5 on both axes.
                    float scaleWH = DisplayUtils.getScreenWidth() * 1.0F / bitmapWidth;
                    imageMatrix = new Matrix();
                    imageMatrix.setScale(scaleWH, scaleWH);
                    backgroundIv.setImageMatrix(imageMatrix);
                    Guideline guideline = (Guideline) findViewById(R.id.guideline);
                    // width * 16 / 9 is the height of a 9:16 frame at the screen width. On a 1080
                    // px screen that is 1920, and at 0.75 the guideline begins at 1440 px.
                    float ratio = (float) DisplayUtils.getWidth() * 16.0F / 9.0F;
                    float position = 0.75F;
                    guidelineBegin = (int) (position * ratio);
                    guideline.setGuidelineBegin(guidelineBegin);
                    if (preViewGroup != null) {
                        // Forwards the new matrix and guideline to the preview, which sets up its
                        // own layout from them.
                        preViewGroup.setDisplayParams(imageMatrix, guidelineBegin);
                    }
                }
            };
            BarBitmapHelper.getInstance().loadBitmap(barBgPath, callBackWithUrl);
        }
        String tablePath = BarResManager.getInstance().getTablePath();
        // Only sets the desk image; unlike the background it does not change any matrix or
        // guideline.
        BarBitmapHelper.BarLoadBitmapTaskCallBack callBackWithUrl = new BarBitmapHelper.BarLoadBitmapTaskCallBack(wineDeskIv, tablePath) {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                if (BarLiveActivity.this.isFinishing()) {
                    return;
                }
                if (wineDeskIv != null) {
                    wineDeskIv.setImageBitmap(bitmap);
                }
            }
        };
        BarBitmapHelper.getInstance().loadBitmap(tablePath, callBackWithUrl);
    }

    /**
     * Builds the top-right controls and starts the bar music right away; updateTopRightLinking
     * later pauses and resumes it around links.
     */
    private void initTopRightGroup() {
        topRightGroup = new BarTopRightGroup(rootLayout);
        topRightGroup.playBarMusic();
        topRightGroup.setExitListener(new BarTopRightGroup.OnExitConfirmDialogListener() {
            @Override
            public boolean isInRoom() {
                // The exit dialog treats the user as in a room exactly while the shared busy flag
                // is set.
                if (stateManager != null) {
                    return stateManager.busy.get();
                }
                return false;
            }

            @Override
            public void onExit() {

            }

            @Override
            public void onExitLink(boolean isLink) {
                // Exit type for statistics: 1 while the guide is still ready, else 3 when leaving
                // from a link and 2 otherwise. For example, with the guide done and isLink false
                // the type is 2.
                int type = guideGroup != null && guideGroup.isReady() ? 1 : isLink ? 3 : 2;
                EventAgentWrapper.onBarExit(AppEnv.getContext(), type);
                finishActivity();
            }

            @Override
            public void onExitRoom() {
                // Leaves only the current link; the activity stays open and stopLink restores the
                // bar view.
                LogManager.getInstance().writeLog(LOG_TAG, "stopLink userclick");
                stopLink();
                EventAgentWrapper.onEvent(AppEnv.getContext(), "close_chatpage_bar");
            }
        });
    }

    /**
     * The hide callback marks the real entry into the bar: it subscribes the state manager, starts
     * the users looper, schedules the secret panel and reports entry with a time in whole seconds.
     */
    private void initGuideGroup() {
        guideGroup = new BarGuideGroup(rootLayout, new BarGuideGroup.OnBarGuideHideListener() {
            @Override
            public void onHide() {
                bindStateManager();
                if (usersGroup != null) {
                    usersGroup.startLooper(barId);
                }
                startSecretTimer();
                EventAgentWrapper.onBarEnter(AppEnv.getContext(), UserUtils.getUserId(), System.currentTimeMillis() / 1000);
            }
        });
        // Called at once after construction; the onHide work above only runs if the group reports
        // a hide.
        guideGroup.stopGuide();
    }

    /**
     * The send callback closes the shared keyboard. The group is handed to chatManager so incoming
     * chat is drawn in it.
     */
    private void initChatGroup() {
        chatGroup = new BarChatGroup(rootLayout);
        chatGroup.setListener(new BarChatGroup.ChatGroupListener() {
            @Override
            public void onChatSent() {
                if (keyBoardDialog != null) {
                    keyBoardDialog.dismissKeyboard();
                }
            }
        });
        if (chatManager != null) {
            chatManager.setChatGroup(chatGroup);
        }
    }

    private void initTopicGroup(UserConfig userConfig) {
        topicGroup = new BarTopicGroup(rootLayout);
        topicGroup.setTopicListener(new BarTopicGroup.BarTopicListener() {
            @Override
            public void onTopicClick() {
                // The shared keyboard dialog runs in topic mode here (send type 1, 10 characters
                // at most, no emoji); its onSend passes type 1 text to topicGroup.setTopic.
                ensureKeyBoardDialog();
                keyBoardDialog.show(getSupportFragmentManager(), new KeyBoardDialog.BundleBuilder()
                        .supportEmoji(false)
                        .maxAndToastLength(10, 10)
                        .sendType(1)
                        .sendText("保存")
                        .editHint("请您输入话题，10个字内")
                        .emptyTip(StringUtils.getString(R.string.bar_chat_send_topic_tips))
                        .build());
            }

            // Called with the save result. Only a success closes the keyboard and shows the topic,
            // while the statistics event fires either way.
            @Override
            public void onTopicUpdated(boolean suc, String topic) {
                if (suc) {
                    if (keyBoardDialog != null) {
                        keyBoardDialog.dismissKeyboard();
                    }
                    if (topicGroup != null) {
                        topicGroup.setTopicText(topic);
                    }
                }
                boolean isLinking = stateManager.busy.get();
                int linking = isLinking ? 1 : 0;
                // Reports 1 or 0 for linking, then 0 for success or 1 for failure. For example, a
                // failed save outside a link sends (0, 1).
                EventAgentWrapper.onBarTopic(AppEnv.getContext(), linking, suc ? 0 : 1);
            }
        });
        // Shows any saved topic at once, but only when the UserConfig was found in findViews.
        if (userConfig != null && !TextUtils.isEmpty(userConfig.topic)) {
            topicGroup.setTopicText(userConfig.topic);
        }
    }

    /**
     * The preview sends its layout, beauty and face-effect settings straight to renderManager;
     * closing and saving its settings also syncs the editing state to the server through
     * BarNetManager.syncBarData.
     */
    private void initPreViewGroup() {
        preViewGroup = new PreViewGroup(rootLayout);
        preViewGroup.setDisplayParams(imageMatrix, guidelineBegin);
        preViewGroup.setPreViewListener(new PreViewGroup.OnPreViewListener() {
            @Override
            public void onPreViewRectChanged(Rect rect) {
                // Moves the local video surface to follow the preview rectangle as it changes.
                renderManager.updateLayout(rect);
            }

            @Override
            public void onSettingEnabled(boolean enabled) {
                renderManager.setLocalVisible(enabled);
            }

            @Override
            public void onSettingAdjusted(float whiten, float smoothness, float ruddy, float sharpen) {
                renderManager.setBeauty(whiten, smoothness, ruddy, sharpen);
            }

            @Override
            public void onBarResult(boolean suc, String path) {
                renderManager.setFaceU(suc, path);
            }

            @Override
            public void onBarCallback(boolean suc, String callback) {
                renderManager.setFaceUEffect(suc, callback);
            }

            @Override
            public boolean isPreviewActive() {
                return stateManager.isCameraShown();
            }

            @Override
            public void onPreViewClosed() {
                // Tells the peer that this user is now editing. With the camera on, the body is
                // {"open_video":1,"editting":1}, sent as op type "1" with no listener.
                String invitedid = chatManager.getInvitedId();
                String businessStr = "{\"open_video\":" + (stateManager.isCameraShown()?1:0) + ",\"editting\":1}";
                BarNetManager.syncBarData(invitedid, businessStr, "1", null);
                // setActive(true) makes onSnReady send "1" to editInvite, and onSettingUpdated
                // clears it again.
                stateManager.setActive(true);
                // Hides the users list, user info and top buttons while editing; the link views
                // are hidden too when busy.
                onSettingDialogShown(stateManager.busy.get());
                hideSecretGroup();
            }

            // Applies the new camera and virtual choice to the UI first, then syncs it. A server
            // failure restores the views from stateManager, and only a success commits openVideo
            // and, for op types other than "1", the virtual.
            @Override
            public void onSettingUpdated(final String opType, final boolean openVideo, final String virtual) {
                if (renderManager != null) {
                    renderManager.setLiveVisible(openVideo);
                }
                if (preViewGroup != null) {
                    preViewGroup.setViewsVisible(true, openVideo);
                    preViewGroup.loadBackgroundImage(virtual, stateManager.getGender(), stateManager.getCurrentWineRate());
                }
                String businessStr = null;
                try {
                    JSONObject json = new JSONObject();
                    json.put("open_video", openVideo ? 1 : 0);
                    json.put("virtual", virtual);
                    json.put("editting", 0);
                    // If building the JSON throws, businessStr stays null and the sync below is
                    // sent with a null body.
                    businessStr = json.toString();
                } catch (Exception e) {
                }
                stateManager.setActive(false);
                //点击保存关闭预览时，根据open_video刷新ui
                boolean open_video = false;
                if (chatManager != null && chatManager.getUserInfo() != null) {
                    // The camera flag comes from the linked user in chatManager, not from this
                    // user, so onSettingDialogDismiss can decide whether the peer's avatar should
                    // animate back in.
                    open_video = chatManager.getUserInfo().isShowCamera();
                }
                onSettingDialogDismiss(stateManager.busy.get(), open_video);
                String invitedid = chatManager.getInvitedId();
                BarNetManager.syncBarData(invitedid, businessStr, opType, new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean bean) {
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean br) {
                        ToastUtils.showToast(AppEnvLite.getContext(), msg);
                        // 显示之前的设置
                        renderManager.setLiveVisible(stateManager.isCameraShown());
                        preViewGroup.setViewsVisible(true, stateManager.isCameraShown());
                        preViewGroup.loadBackgroundImage(stateManager.getVirtual(), stateManager.getGender(), stateManager.getCurrentWineRate());
                    }

                    @Override
                    public void onResponse(BaseBean bean) {
                        // Commits the camera state only now, after the server accepted it, then
                        // reapplies the render effects for it.
                        stateManager.setOpenVideo(openVideo);
                        renderManager.setLiveVisible(openVideo);
                        renderManager.refreshEffects();
                        // Op type "1" leaves the stored virtual unchanged; any other type saves
                        // the chosen virtual and reloads its background.
                        if (!TextUtils.equals(opType, "1")) {
                            BarStateManager.getInstance().setVirtual(virtual);
                            preViewGroup.loadBackgroundImage(virtual, stateManager.getGender(), stateManager.getCurrentWineRate());
                        }
                    }
                });
            }

            @Override
            public String getWineTitle() {
                String virtual = BarStateManager.getInstance().getVirtual();
                // Maps the current virtual to its display title through BarResManager.
                return BarResManager.getInstance().resolveVirtualNumber(virtual);
            }

            @Override
            public int getWineLevel() {
                return stateManager.getCurrentWineRate();
            }

            @Override
            public String getBarId() {
                return BarStateManager.getInstance().getGender();
            }
        });
        // Seeds the preview's wine display from the current state before any wine state change
        // arrives.
        preViewGroup.updateWineValue(stateManager.getVirtual(), stateManager.getGender(), stateManager.getCurrentWineRate());
    }

    private void initBottomGroup() {
        bottomGroup = new BarBottomGroup(rootLayout);
        // Help is shown per the BarResManager flag, while the secret button is always shown.
        boolean wanShown = BarResManager.getInstance().isWanShown();
        bottomGroup.setHelpVisible(wanShown);
        bottomGroup.setSecretVisible(true);
        bottomGroup.setListener(new BarBottomGroup.BarBottomListener() {
            @Override
            public void onChatClick() {
                ensureKeyBoardDialog();
                keyBoardDialog.show(getSupportFragmentManager(), new KeyBoardDialog.BundleBuilder()
                        .supportEmoji(true).maxAndToastLength(140, 140).editHint("想说点什么呢~").emptyTip(StringUtils.getString(R.string.bar_chat_send_msg_tips)).build());
            }

            @Override
            public void onMuteClick() {
                // The first mute tap shows an explanation dialog and records the preference, so
                // later taps toggle at once. On that first tap the toggle itself runs when the
                // dialog is dismissed.
                boolean checked = PreferenceManager.getBoolean("bar_mute_checked", false);
                if (!checked) {
                    PreferenceManager.setBoolean("bar_mute_checked", true);
                    CustomDialogNew dialog = new CustomDialogNew(BarLiveActivity.this);
                    dialog.setContent(StringUtils.getString(R.string.bar_mute_tips));
                    dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void Trigger(Object data) {
                            applyMuteState(stateManager.isReady());
                        }

                        @Override
                        public void onCLickOk() {

                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                    dialog.show();
                } else {
                    applyMuteState(stateManager.isReady());
                }
            }

            @Override
            public void onGameClick() {
                // The game group is created on first use, so the panel can open before any game
                // message has arrived.
                initGameGroup();
                gameGroup.showPanel(chatManager.getInvitedId(), new BarGameInviteDialog.BarGameInviteListener() {
                    @Override
                    public void onClickClose() {
                        if (topRightGroup != null) {
                            topRightGroup.onClickClose();
                        }
                    }

                    @Override
                    public void onInvited() {
                        if (gameGroup != null) {
                            // Marks this user as the inviter once the game invitation has gone
                            // out.
                            gameGroup.setRoleInviting();
                        }
                    }
                });
            }

            @Override
            public void onHelpClick() {
                // Both help and secret pages need the network, and with no connection they only
                // show a toast.
                if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                    ToastUtils.showToast(AppEnv.getContext(), AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                    return;
                }
                // Opens the help page in a non-cancelable H5 dialog, while the secret page below
                // opens full screen with the top bar hidden.
                JumpUtils.H5Dialog.openDialog(HttpConstant.Bar.HELP_URL).setCancelable(false).launch();
            }

            @Override
            public void onSecretClick() {
                if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                    ToastUtils.showToast(AppEnv.getContext(), AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                    return;
                }
                JumpUtils.H5Inner.open(HttpConstant.Bar.SECRET_URL).setHideTopbar(true).launch();
            }

        });
    }

    /**
     * The state manager's ready flag holds the mute state here: it is flipped and the new value
     * goes to the button, the renderer and the toast. For example, ready false becomes true, so
     * the button is selected, rendering is muted and the "open" toast shows.
     */
    private void applyMuteState(boolean ready) {
        boolean newReady = !ready;
        stateManager.setReady(newReady);
        bottomGroup.setMuteSelected(newReady);
        if (renderManager != null) {
            renderManager.setMute(newReady);
        }
        String toast = StringUtils.getString(newReady ? R.string.bar_mute_open_info : R.string.bar_mute_close_info);
        ToastUtils.showToast(AppEnv.getContext(), toast);
    }

    /**
     * Creates the group once, then reuses it for both the game panel and incoming game messages.
     */
    private void initGameGroup() {
        if (gameGroup == null) {
            gameGroup = new BarGameGroup(getSupportFragmentManager());
        }
    }

    private void initWineShowcaseGroup() {
        wineShowcaseGroup = new BarWineShowcaseGroup(rootLayout, new BarWineShowcaseGroup.WineDrunkListener() {
            @Override
            public String getTargetId() {
                // Drink requests target the current invite, or an empty id when chatManager is
                // missing.
                if (chatManager != null) {
                    return chatManager.getInvitedId();
                }
                return "";
            }

            @Override
            public void onWineDrunk(BarConfig.Wine wine) {
                if (stateManager != null) {
                    // Drinks during a link are shown through onDrinkSync from the server instead,
                    // so local feedback is skipped while busy.
                    if (stateManager.busy.get()) {
                        return;
                    }
                    // A notice needs both a name and an icon; a wine lacking either gets no notice
                    // or animation.
                    if (wine != null && !TextUtils.isEmpty(wine.name) && !TextUtils.isEmpty(wine.icon)) {
                        if (noticeView != null) {
                            noticeView.addNotice(new BarNoticeView.NoticeInfo(StringUtils.getString(R.string.bar_self_drink, wine.name), wine.icon));
                        }
                        if (preViewGroup != null) {
                            preViewGroup.showWineAnimation(wine.wine_rate);
                        }
                    }
                }
            }
        });
        wineShowcaseGroup.loadWines(barId);
    }

    private void initUsersGroup() {
        usersGroup = new BarUsersGroup(rootLayout);
        usersGroup.setOnClickBarUserListener(new BarUsersGroup.OnClickBarUserListener() {
            // Reports the link as full once renderManager has joined a channel, which blocks
            // starting another link.
            @Override
            public boolean isLinkFull() {
                if (renderManager.joined) {
                    return true;
                }
                return false;
            }

            @Override
            public void onUserClick(final Users.User user) {
                // busy is set before the request so that the async callbacks can tell whether the
                // link attempt was cancelled meanwhile.
                stateManager.busy.set(true);
                // A new empty link message makes stopLink treat this as a pending link and tell
                // the server about it if it is cancelled.
                chatManager.setLinkMessage(new LinkSyncMessage());
                // false pauses the bar music and hides its button for the link.
                updateTopRightLinking(false);
                if (preViewGroup != null) {
                    preViewGroup.setViewsVisible(true, stateManager.isCameraShown());
                }
                hideSecretGroup();
                chatManager.setUserInfo(user);
                BarNetManager.requestInviteBySuid(user.suid, new ModelRequestListener<InviteBean>() {

                    @Override
                    public void onAsyncResponse(InviteBean br) {
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, InviteBean br) {
                        // Reverts only while still busy and before any invite id has arrived;
                        // otherwise the link already moved on and this failure is ignored.
                        LogManager.getInstance().writeLog(LOG_TAG, "hiton onFailure = " + stateManager.busy.get() + " - " + errno + " - " + msg);
                        if (stateManager.busy.get()) {
                            if (TextUtils.isEmpty(chatManager.getInvitedId())) {
                                ToastUtils.showToast(AppEnvLite.getContext(), msg);
                                stopLinkUI();
                                updateTopRightLinking(true);
                                // Clears busy last, after the UI has been reverted; stopLink is
                                // not called, so no server cancel is sent.
                                stateManager.busy.set(false);
                            }
                        }
                    }

                    @Override
                    public void onResponse(InviteBean br) {
                        LogManager.getInstance().writeLog(LOG_TAG, "hiton success = " + stateManager.busy.get() + " - " + br);
                        if (stateManager.busy.get()) {
                            // Keeps an invite id that is already set and stores this response's id
                            // only when none exists, and only while the attempt is still active.
                            if (TextUtils.isEmpty(chatManager.getInvitedId())) {
                                chatManager.setInvitedId(br);
                            }
                        }
                    }
                });
            }

        });
    }

    /**
     * Tapping a user in the info panel opens their profile once the network check passes, reusing
     * a single profile dialog across taps.
     */
    private void initUserInfoGroup() {
        userInfoGroup = new BarUserInfoGroup(rootLayout);
        userInfoGroup.setClickListener(new BarUserInfoGroup.OnClickUserInfoListener() {
            @Override
            public void onUserClick(int type, UserInfo.User user) {
                if (user == null) {
                    return;
                }
                if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                    ToastUtils.showToast(AppEnv.getContext(), AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                    return;
                }
                if (profileDialog == null) {
                    profileDialog = new BarProfileDialog();
                }
                profileDialog.showByUser(getSupportFragmentManager(), user, type);

            }
        });
    }

    /**
     * Builds the secret panel if needed and then tries to schedule it through startSecretTimer.
     */
    private void initSecretGroup(){
        if (secretGroup == null) {
            secretGroup = new BarSecretGroup(rootLayout);
        }
        startSecretTimer();
    }

    /**
     * Nothing is scheduled while the guide still reports ready. Otherwise the panel shows after
     * 5000 ms, unless hideSecretGroup runs first.
     */
    private void startSecretTimer(){
        if (guideGroup.isReady()) {
            return;
        }
        if (secretGroup == null) {
            secretGroup = new BarSecretGroup(rootLayout);
        }
        secretGroup.scheduleShow(5000);
    }

    /**
     * A zero delay hides at once; links, settings and user clicks call this to clear the panel.
     */
    private void hideSecretGroup(){
        if (secretGroup == null) {
            secretGroup = new BarSecretGroup(rootLayout);
        }
        secretGroup.scheduleHide(0);
    }

    /**
     * One keyboard dialog is shared by chat (send type 0) and topic editing (send type 1); onSend
     * picks the target by that type, and other types are ignored.
     */
    private void ensureKeyBoardDialog() {
        if (keyBoardDialog == null) {
            keyBoardDialog = new KeyBoardDialog();
            keyBoardDialog.setKeyboardCallback(new KeyBoardDialog.KeyboardCallback() {
                @Override
                public void onKeyboardHeight(int height) {
                    if (chatGroup != null) {
                        // Raises the chat list by the keyboard height so the messages stay above
                        // it, and onKeyboardClosed lowers it again.
                        chatGroup.setBottomOffset(height);
                    }
                }

                @Override
                public void onKeyboardClosed() {
                    if (chatGroup != null) {
                        chatGroup.raiseBottom();
                    }
                }

                @Override
                public void onSend(int type, String text) {
                    if (type == 0) {
                        if (chatGroup != null) {
                            chatGroup.sendChat(chatManager.getInvitedId(), text);
                        }
                    } else if (type == 1) {
                        if (topicGroup != null) {
                            topicGroup.setTopic(text, chatManager.getInvitedId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives wine level and state changes from stateManager once bindStateManager has attached
     * it, and keeps the render effects and the preview background in step with the wine rate.
     */
    private BarStateManager.OnWineStateListener wineStateListener = new BarStateManager.OnWineStateListener() {

        @Override
        public void onLevelChanged(int lastLevel, int nowLevel) {
            // Effects are not refreshed while the settings dialog is open, so the user's unsaved
            // preview is not replaced.
            if (preViewGroup == null || !preViewGroup.isSettingDialogShowing()) {
                renderManager.refreshEffects();
            }
            //喝加后，加载当前virtual，而不是上次设置的virtual
            preViewGroup.loadBackgroundImage(stateManager.getVirtual(), stateManager.getGender(), stateManager.getCurrentWineRate());
            // Animates from the old level to the new one; for example 2 to 3 plays the step
            // between them, with the current rate as the target value.
            preViewGroup.animateWineValue(lastLevel, nowLevel, stateManager.getCurrentWineRate());
        }

        @Override
        public void onStateChanged(int rate) {
            if (preViewGroup == null || !preViewGroup.isSettingDialogShowing()) {
                renderManager.refreshEffects();
            }
            preViewGroup.loadBackgroundImage(stateManager.getVirtual(), stateManager.getGender(), stateManager.getCurrentWineRate());
            // Resets the settings dialog to the new rate so its choices match the state.
            preViewGroup.resetSettingDialog(rate);
        }
    };

    /**
     * Receives events from renderManager: once the stream id (sn) is ready it is registered with
     * the server, and a render error ends the link.
     */
    private RenderManager.OnLinkListener linkListener = new RenderManager.OnLinkListener() {
        @Override
        public void onSnReady(String sn) {
            LinkSyncMessage msg = chatManager.getLinkMessage();
            if (msg == null) {
                return;
            }
            // Status 0 is the side that started the link (joined with no peer sn), so it edits the
            // invite with its own sn and active flag. Status 1 fetches the invite by sn instead,
            // and any other status or a missing message does nothing.
            if (msg.status == 0) {
                BarNetManager.editInvite(msg.invitedid, sn, BarStateManager.getInstance().isActive() ? "1" : "0", new ModelRequestListener<InviteBean>() {

                    @Override
                    public void onAsyncResponse(InviteBean br) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, InviteBean br) {

                    }

                    @Override
                    public void onResponse(InviteBean br) {

                    }
                });
            } else if (msg.status == 1) {
                BarNetManager.getInviteBySn(msg.invitedid, sn, new ModelRequestListener<InviteBean>() {

                    @Override
                    public void onAsyncResponse(InviteBean br) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, InviteBean br) {

                    }

                    @Override
                    public void onResponse(InviteBean br) {

                    }
                });
            }
        }

        @Override
        public void onLinkError(String errorCode) {
            LivingLog.debug(LOG_TAG, "errorCode = " + errorCode);
            LogManager.getInstance().writeLog(LOG_TAG, "errorCode = " + errorCode);
            stopLink();
        }

        @Override
        public boolean isMuted() {
            // The renderer is told to mute while the camera is shown or the settings dialog is
            // locked.
            return stateManager.isCameraShown() || (preViewGroup != null && preViewGroup.isSettingDialogLocked());
        }

        @Override
        public boolean isCustomRenderHandled() {
            if (preViewGroup != null) {
                return preViewGroup.hasSettingDialogChanges();
            }
            return false;
        }
    };

    /**
     * Registered with every sync pull start, but its message handler does nothing.
     */
    private BarSyncPull.BarSyncPullListener syncPullListener = new BarSyncPull.BarSyncPullListener() {
        @Override
        public void onMessage(BarSyncPullBean.MessageBean messageBean) {
        }
    };

    /**
     * Passed to the user info group; when the peer's wine rate changes, it copies the new rate and
     * the peer's camera flag into the users list entry and redraws it with the current editing
     * state.
     */
    private final BarUserInfoGroup.OnUpdateLinkUserInfoListener userInfoLinkListener = new BarUserInfoGroup.OnUpdateLinkUserInfoListener() {
        @Override
        public void onWineRateChanged(int newRate) {
            Users.User linkingUser = usersGroup.getLinkUser();
            if (linkingUser != null) {
                linkingUser.wine_rate = newRate;
                if (chatManager != null && chatManager.getUserInfo() != null) {
                    linkingUser.open_video = chatManager.getUserInfo().open_video;
                }
                boolean isEditting = false;
                if (chatManager != null) {
                    isEditting = chatManager.isEditing();
                }
                usersGroup.updateLinkUser(linkingUser, isEditting);
            }
        }
    };


    /**
     * Ends the current link and returns true, or returns false when not busy. busy is cleared
     * first, so a second call, such as the one in onDestroy, does nothing.
     */
    private boolean stopLink() {
        LivingLog.debug(LOG_TAG, "stopLink:" + stateManager.busy);
        LogManager.getInstance().writeLog(LOG_TAG, "stopLink isLinking：" + stateManager.busy);
        if (stateManager.busy.get()) {
            stateManager.busy.set(false);
            renderManager.stopLink();
            if (chatManager.getLinkMessage() != null) {
                LogManager.getInstance().writeLog(LOG_TAG, "stopLink isLinking：" + stateManager.busy + " - inviteid=" + chatManager.getLinkMessage().invitedid + " - suid=" + chatManager.getLinkMessage().suid);
                LivingLog.debug(LOG_TAG, "stopLink:" + stateManager.busy);
                // The server is told about the end only when a link message exists; it uses the
                // message's invite id and the linked user's suid, and its result is only logged.
                BarNetManager.getInviteForUser(chatManager.getLinkMessage().invitedid, chatManager.getUserInfo().suid, new ModelRequestListener<InviteBean>() {

                    @Override
                    public void onAsyncResponse(InviteBean br) {
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, InviteBean br) {
                        LogManager.getInstance().writeLog(LOG_TAG, "bar-stopLink-isLinking onFailure：" + stateManager.busy + " - errno" + errno + " - " + msg);
                        LivingLog.debug(LOG_TAG, "stopLink:onFailure");
                    }

                    @Override
                    public void onResponse(InviteBean br) {
                        if (br != null) {
                            LogManager.getInstance().writeLog(LOG_TAG, "stopLink isLinking success：" + stateManager.busy + " - " + br);
                        }
                        LivingLog.debug(LOG_TAG, "stopLink:success");
                    }
                });
            }
            if (noticeView != null) {
                noticeView.reset();
            }
            stopLinkUI();
            updateTopRightLinking(true);
            chatManager.clearLinkMessage();
            // The bar background comes back because handleOpenVideoUI may have hidden it for the
            // peer's video.
            backgroundIv.setVisibility(View.VISIBLE);
            hideCheersGroup();
            if (chatGroup != null) {
                chatGroup.clear();
            }
            if (bottomGroup != null) {
                // Chat, mute and game controls exist only during a link.
                bottomGroup.setChatVisible(false);
                bottomGroup.setMuteVisible(false);
                bottomGroup.setGameVisible(false);
            }
            if (gameGroup != null) {
                gameGroup.dismissAll();
            }
            if (keyBoardDialog != null) {
                keyBoardDialog.dismissKeyboard();
            }
            if (profileDialog != null) {
                profileDialog.dismissDialog();
            }
            if (wineShowcaseGroup != null) {
                wineShowcaseGroup.dismissDialogs();
            }
            // Resets the mute flag to false (not muted), matching applyMuteState.
            stateManager.setReady(false);
            stopSyncPull();
            // Game event type 3 goes out on the event bus so other game screens can react to the
            // link ending.
            EventBusManager.getInstance().getBus().post(new GameEvent(3));
            return true;
        }
        return false;
    }

    /**
     * Reverts only the link animation, the user info and the exit dialog, and touches no state.
     * The invite failure path calls it on its own because no link had started there.
     */
    private void stopLinkUI() {
        LivingLog.debug("zhangsan", "stopLinkUI");
        LogManager.getInstance().writeLog(LOG_TAG, "bar-stopLinkUI");
        if (usersGroup != null) {
            usersGroup.stopLinkAnim();
        }
        if (userInfoGroup != null) {
            userInfoGroup.onStopLink();
        }
        if (topRightGroup != null) {
            topRightGroup.dismissExitDialog();
        }
    }

    /**
     * Redraws the linked user's avatar with its editing flag.
     */
    private void showLinkUser(Users.User user, boolean isEditting) {
        if (usersGroup != null) {
            usersGroup.updateLinkUser(user, isEditting);
        }
    }

    /**
     * Clears the screen for the settings dialog; with a link in progress the link views are hidden
     * as well.
     */
    private void onSettingDialogShown(boolean isLinking) {
        LogManager.getInstance().writeLog(LOG_TAG, "bar-onSettingDialogShown-isLinking:" + isLinking);
        if (usersGroup != null) {
            usersGroup.hideUsersLayout();
        }
        if (userInfoGroup != null) {
            userInfoGroup.saveAndHide();
        }
        if (topRightGroup != null) {
            topRightGroup.hideButtons();
        }
        if (isLinking) {
            if (usersGroup != null) {
                usersGroup.hideLinkViews();
            }
        }
    }

    /**
     * Restores the views after settings close. Without a link the users list comes back and the
     * info content is hidden. During a link the avatar animates in with speaking true if the peer
     * is editing, or with speaking false if the peer's camera is off. With the peer's camera on,
     * the avatar is not animated back.
     */
    private void onSettingDialogDismiss(boolean isLinking, boolean isShowCamera) {
        LogManager.getInstance().writeLog(LOG_TAG, "bar-onSettingDialogDismiss-isLinking:" + isLinking + ",isShowCamera:" + isShowCamera);
        if (!isLinking) {
            if (usersGroup != null) {
                usersGroup.showUsersLayout();
            }
        }
        if (topRightGroup != null) {
            topRightGroup.showButtons();
        }
        if (isLinking) {
            if (userInfoGroup != null) {
                userInfoGroup.restoreVisibility();
            }
        } else {
            if (userInfoGroup != null) {
                userInfoGroup.hideContent();
            }
        }
        if (isLinking) {
            if (chatManager.getLinkMessage() != null && chatManager.getLinkMessage().isEditing()) {
                if (usersGroup != null) {
                    usersGroup.animateLinkUserIn();
                    usersGroup.setLinkingSpeaking(true);
                }
            } else {
                if (!isShowCamera) {
                    if (usersGroup != null) {
                        usersGroup.animateLinkUserIn();
                        usersGroup.setLinkingSpeaking(false);
                    }
                }
            }
        }
    }

    /**
     * Shown to the side that sent the invite once the link is set up; a reject ends the link, and
     * close goes to the top-right group.
     */
    private void showCheersDialog(String invitedid) {
        ensureCheersGroup();
        cheersGroup.showCheers(invitedid, stateManager.isCameraShown(), new CheersDialog.CheerListener() {
            @Override
            public void onReject() {
                LogManager.getInstance().writeLog(LOG_TAG, "stopLink rejectLink");
                stopLink();
            }

            @Override
            public void onClose() {
                if(topRightGroup!=null){
                    topRightGroup.onClickClose();
                }
            }
        });
    }

    /**
     * Shown to the invited side. Rejecting at any step ends the link, and accepting unmutes, shows
     * local video per the camera state and syncs the choice to the peer.
     */
    private void showCheersReceiverDialog(String invitedid) {
        ensureCheersGroup();
        cheersGroup.showReceiverCheers(invitedid, stateManager.isCameraShown(), new CheersReceiverDialog.ReceiverCheerListener() {

            @Override
            public void onStepRejected(int step) {
                LogManager.getInstance().writeLog(LOG_TAG, "receiver, stopLink rejectLink step:" + step);
                stopLink();
            }

            @Override
            public void onAccept() {
                if (renderManager != null) {
                    renderManager.setMute(false);
                    renderManager.setLiveVisible(stateManager.isCameraShown());
                    String invitedid = chatManager.getInvitedId();
                    // For example, camera off with virtual v gives
                    // {"open_video":0,"virtual":"v","editting":0}; the virtual value is inserted
                    // without JSON escaping.
                    String businessStr = "{\"open_video\":" + (stateManager.isCameraShown()?1:0) + ",\"virtual\":\"" + stateManager.getVirtual() + "\",\"editting\":0}";
                    BarNetManager.syncBarData(invitedid, businessStr, "1", null);
                }
            }

            @Override
            public void onClose() {
                if(topRightGroup!=null){
                    topRightGroup.onClickClose();
                }
            }
        });
    }

    /**
     * Creates the group once and reuses it for the cheers, receiver, drink invite and glasses
     * views.
     */
    private void ensureCheersGroup() {
        if (cheersGroup == null) {
            cheersGroup = new BarCheersGroup(BarLiveActivity.this.getSupportFragmentManager());
        }
    }

    private void hideCheersGroup() {
        if (cheersGroup != null) {
            cheersGroup.dismissAll();
        }
    }

    /**
     * Creates the group if needed, so the clinked glasses can show even without an earlier cheers
     * dialog.
     */
    private void setCheersVisible(boolean visible) {
        ensureCheersGroup();
        cheersGroup.showClinkedGlasses(visible);
    }

    /**
     * Called with true when a link ends or fails and with false when one starts, so true shows the
     * music button and resumes music and false hides it and pauses.
     */
    private void updateTopRightLinking(boolean isLinking) {
        if (topRightGroup != null) {
            topRightGroup.setMusicButtonVisible(isLinking);
            if (isLinking) {
                topRightGroup.resumeMusicIfOn();
            } else {
                topRightGroup.pauseMusicIfOn();
            }
        }
    }

    @Override
    public void onStateChanged(boolean ready, int preType, int uiType) {
        // Moves the camera preview by the given margin and hides the topic while ready is true;
        // game events 1 and 2 call this with 271 dp and 0.
        preViewGroup.updateCameraMargin(ready, preType);
        if (topicGroup != null) {
            topicGroup.setGroupVisible(!ready);
        }
    }

    @Override
    public void onLinkSync(LinkSyncMessage linkMessage) {
        // Type 203 carries link status changes and type 206 carries topic, camera and editing
        // updates; other types are ignored.
        switch (linkMessage.mType) {
            case 203:
                LivingLog.debug("zhangsan", "onLinkSyncMessage :" + linkMessage.toString());
                switch (linkMessage.status) {
                    case 0:
                        // Status 0 starts this user's own outgoing link: settings close, busy is
                        // set, the channel is joined before any peer sn is known, and panels that
                        // could cover the link are dismissed.
                        if (preViewGroup != null) {
                            if (preViewGroup.isSettingDialogShowing()) {
                                preViewGroup.dismissSettingDialog();
                            }
                        }
                        stateManager.busy.set(true);
                        chatManager.setLinkMessage(linkMessage);
                        BarConstant.linkState = 1;
                        renderManager.joinChannel(null);
                        if (usersGroup != null) {
                            usersGroup.startLinkAnim(linkMessage.user_info, 1);
                        }
                        updateTopRightLinking(false);
                        if (preViewGroup != null) {
                            preViewGroup.setViewsVisible(true, stateManager.isCameraShown());
                        }
                        if (topRightGroup != null) {
                            topRightGroup.dismissExitDialog();
                        }
                        if (guideGroup != null && guideGroup.isReady()) {
                            guideGroup.dismiss();
                        }
                        hideSecretGroup();
                        if (wineShowcaseGroup != null) {
                            wineShowcaseGroup.dismissDialogs();
                        }
                        break;
                    case 1:
                        // Status 1 means the invited peer's stream is known: its video plays full
                        // screen and this side joins the peer's channel.
                        stateManager.busy.set(true);
                        chatManager.setLinkMessage(linkMessage);
                        // A full-screen rect: for example, a 1080 x 2340 display gives Rect(0, 0,
                        // 1080, 2340).
                        Rect displayRect = new Rect(0, 0, DisplayUtils.getWidth(), DisplayUtils.getHeight());
                        renderManager.playLinkVideo(1, linkMessage.invited_sn, linkMessage.invited_uid, linkMessage.invited_uid, displayRect);
                        renderManager.joinChannel(linkMessage.invited_sn);
                        renderManager.setSecondLiveVisible(linkMessage.isShowCamera());
                        // With false the bar background stays visible and the avatar animates in,
                        // whatever the peer's camera flag.
                        handleOpenVideoUI(false);
                        if (topRightGroup != null) {
                            topRightGroup.dismissExitDialog();
                        }
                        break;
                    // Status 2 means the link is set up. Comparing invite_uid with the current
                    // user tells the two sides apart, so only the invited side stores this
                    // message, plays the inviter's stream and shows the receiver dialog.
                    case 2:
                        stateManager.busy.set(true);
                        if (preViewGroup != null) {
                            if (preViewGroup.isSettingDialogShowing()) {
                                preViewGroup.dismissSettingDialog();
                            }
                        }
                        if (!TextUtils.equals(linkMessage.invite_uid, UserUtilsLite.getUserId())) {
                            //标志自己是接收方
                            chatManager.setLinkMessage(linkMessage);
                            displayRect = new Rect(0, 0, DisplayUtils.getWidth(), DisplayUtils.getHeight());
                            renderManager.playLinkVideo(1, linkMessage.invite_sn, linkMessage.invite_uid, linkMessage.invite_uid, displayRect);
                            renderManager.setSecondLiveVisible(linkMessage.isShowCamera());
                            handleOpenVideoUI(linkMessage.isShowCamera());
                            showCheersReceiverDialog(linkMessage.invitedid);
                        } else {
                            showCheersDialog(linkMessage.invitedid);
                        }
                        // Both sides start pulling sync data for this invite from here on.
                        startSyncPull(linkMessage.invitedid);
                        if (bottomGroup != null) {
                            bottomGroup.setChatVisible(true);
                            bottomGroup.setMuteVisible(true);
                            bottomGroup.setMuteSelected(false);
                            bottomGroup.setGameVisible(BarResManager.getInstance().isGameShown());
                        }
                        if (chatGroup != null) {
                            chatGroup.show();
                            chatGroup.addSafeTip();
                        }
                        if (usersGroup != null) {
                            usersGroup.cancelLinkTips();
                            usersGroup.hideStartLinkDisableView();
                        }
                        if (chatManager != null) {
                            // For the inviting side this is still the message stored at status 0
                            // or 1, since the else branch above does not replace it.
                            LinkSyncMessage linkMessage2 = chatManager.getLinkMessage();
                            if (linkMessage2 != null) {
                                if (userInfoGroup != null) {
                                    userInfoGroup.startShowLinkUserInfo(0, linkMessage.invitedid, linkMessage2.user_info);
                                }
                                if (linkMessage2.isShowCamera()) {
                                    // When the peer has the camera on but is still editing, the
                                    // video is hidden and the avatar is shown as speaking until
                                    // editing ends.
                                    if (linkMessage2.isEditing()) {
                                        if (usersGroup != null) {
                                            usersGroup.setLinkingSpeaking(true);
                                        }
                                        renderManager.setSecondLiveVisible(false);
                                        if (usersGroup != null) {
                                            usersGroup.updateLinkUser(linkMessage2.user_info, true);
                                        }
                                        backgroundIv.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (usersGroup != null) {
                                        usersGroup.setLinkingSpeaking(linkMessage2.isEditing());
                                    }
                                }
                            }
                        }

                        if (topRightGroup != null) {
                            topRightGroup.dismissExitDialog();
                        }
                        break;
                    case 3:
                    case 4:
                        // Statuses 3 and 4 also schedule the secret panel before ending the link
                        // below.
                        startSecretTimer();
                        // fall through: these statuses also end the current link
                    case 5:
                    case 6:
                    case 8:
                        // An end message counts only for the current invite, or when no invite id
                        // is known yet; an end for another invite is ignored.
                        if (TextUtils.equals(linkMessage.invitedid, chatManager.getInvitedId()) || TextUtils.isEmpty(chatManager.getInvitedId())) {
                            if (!TextUtils.isEmpty(linkMessage.reason)) {
                                ToastUtils.showToast(AppEnv.getContext(), linkMessage.reason);
                            }
                            stopLink();
                        }
                        break;
                    case 7:
                        if (TextUtils.equals(linkMessage.invitedid, chatManager.getInvitedId()) || TextUtils.isEmpty(chatManager.getInvitedId())) {
                            if (linkMessage.end_info != null) {
                                String suid = stateManager.getSuid();
                                // end_msg goes to the user whose suid matches end_suid, and
                                // end_cross_msg goes to the other side.
                                if (!TextUtils.isEmpty(suid) && TextUtils.equals(suid, linkMessage.end_info.end_suid)) {
                                    ToastUtils.showToast(AppEnv.getContext(), linkMessage.end_info.end_msg);
                                } else {
                                    ToastUtils.showToast(AppEnv.getContext(), linkMessage.end_info.end_cross_msg);
                                }
                            } else {
                                if (!TextUtils.isEmpty(linkMessage.reason)) {
                                    ToastUtils.showToast(AppEnv.getContext(), linkMessage.reason);
                                }
                            }
                            stopLink();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 206:
                // A reset topic for this user's own suid updates the local topic, and the notice
                // goes to chat during a link or to a toast otherwise; for another suid only the
                // peer's topic changes.
                if (linkMessage.isResetTopic()) {//重置话题处理
                    if (TextUtils.equals(linkMessage.suid, stateManager.getSuid())) {
                        if (topicGroup != null) {
                            topicGroup.setTopicText(linkMessage.topic);
                        }
                        if (stateManager.busy.get()) {
                            chatGroup.addOfficeChat(linkMessage.toast);
                        } else {
                            ToastUtils.showToast(AppEnv.getContext(), linkMessage.toast);
                        }
                    } else {
                        if(userInfoGroup!=null){
                            userInfoGroup.setTopicText(linkMessage.topic);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(linkMessage.topic)) {
                        if(userInfoGroup!=null){
                            userInfoGroup.setTopicText(linkMessage.topic);
                        }
                    } else {
                        // The editing flag is read from this message before chatManager stores the
                        // update.
                        boolean isEditting_local = linkMessage.isEditing();
                        chatManager.updateLinkMessage(linkMessage);
                        // Camera on and not editing shows the peer's video. Otherwise a chosen
                        // virtual or editing state switches back to the avatar view over the bar
                        // background.
                        if (linkMessage.isShowCamera() && !isEditting_local) {
                            renderManager.setSecondLiveVisible(true);
                            handleOpenVideoUI(true);
                        } else if (!TextUtils.isEmpty(linkMessage.virtual) || isEditting_local) {//选择模型中
                            renderManager.setSecondLiveVisible(false);
                            showLinkUser(chatManager.getUserInfo(), isEditting_local);
                            if (usersGroup != null) {
                                usersGroup.setLinkingSpeaking(isEditting_local);
                            }
                            backgroundIv.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * With the camera shown, the background and link views are hidden so the peer's video fills
     * the screen; otherwise the background returns and the avatar animates in.
     */
    private void handleOpenVideoUI(boolean isShowCamera) {
        LogManager.getInstance().writeLog(LOG_TAG, "bar-handleOpenVideoUI-isShowCamera:" + isShowCamera);
        if (isShowCamera) {
            backgroundIv.setVisibility(View.GONE);
            if (usersGroup != null) {
                usersGroup.hideLinkViews();
            }
        } else {
            backgroundIv.setVisibility(View.VISIBLE);
            if (usersGroup != null) {
                usersGroup.animateLinkUserIn();
            }
        }
    }

    private void startSyncPull(String invitedid) {
        // The pull listener is added again on every start, under the same "pepper_bar" key.
        ensureSyncPull();
        syncPull.start(invitedid);
    }

    private void stopSyncPull() {
        if (syncPull != null) {
            syncPull.stop();
        }
    }

    private void ensureSyncPull() {
        if (syncPull == null) {
            syncPull = new BarSyncPull();
        }
        syncPull.addListener("pepper_bar", syncPullListener);
    }

    @Override
    public void onRelationSync(RelationSyncMessage msg) {
        // Type 208 relation updates are applied only for whichever side of the message matches the
        // linked user's suid; if neither matches, nothing changes.
        if (msg.mType == 208) {
            if (chatManager != null) {
                Users.User user = chatManager.getUserInfo();
                if (user != null) {
                    if (msg.invite_user_info != null && TextUtils.equals(user.suid, msg.invite_user_info.suid)) {
                        if (userInfoGroup != null) {
                            userInfoGroup.setSecretTotal(msg.invite_user_info.total_secret);
                            userInfoGroup.updateLinkUserInfo(msg.relation_value, msg.invitedid, msg.invite_user_info, userInfoLinkListener);
                        }
                    } else if (msg.invited_user_info != null && TextUtils.equals(user.suid, msg.invited_user_info.suid)) {
                        if (userInfoGroup != null) {
                            userInfoGroup.setSecretTotal(msg.invited_user_info.total_secret);
                            userInfoGroup.updateLinkUserInfo(msg.relation_value, msg.invitedid, msg.invited_user_info, userInfoLinkListener);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDrinkSync(DrinkSyncMessage msg) {
        // Type 204 drink messages are ignored while no link is in progress.
        if (msg.mType == 204) {
            if (!stateManager.busy.get()) {
                return;
            }
            // A link success drink at status 0 applies the drink to one side: the sender animates
            // its own wine and stores send_wine_rate, and the receiver updates the peer's rate and
            // adds the chat line. Status 1 also shows the clinked glasses and writes both chat
            // lines.
            if (msg.isLinkSuccessDrink()) {
                if (msg.status == 0) {
                    if (TextUtils.equals(msg.sender_suid, stateManager.getSuid())) {
                        if (msg.wine != null && preViewGroup != null) {
                            preViewGroup.showWineAnimation(msg.wine.wine_rate);
                            stateManager.setWineRate(msg.send_wine_rate);
                        }
                    } else if (TextUtils.equals(msg.receiver_suid, stateManager.getSuid())) {
                        if (msg.wine != null && userInfoGroup != null) {
                            userInfoGroup.showDrunkenAdd(msg.wine.wine_rate);
                            userInfoGroup.updateWineRate(msg.send_wine_rate, userInfoLinkListener);
                        }
                        chatGroup.addOfficeChat(msg.receiverText);
                    }
                } else if (msg.status == 1) {
                    setCheersVisible(true);
                    if (chatGroup != null) {
                        if (TextUtils.equals(msg.sender_suid, stateManager.getSuid())) {
                            chatGroup.addOfficeChat(msg.senderText);
                            if (msg.wine != null && preViewGroup != null) {
                                preViewGroup.showWineAnimation(msg.wine.wine_rate);
                                stateManager.setWineRate(msg.send_wine_rate);
                            }
                        } else if (TextUtils.equals(msg.receiver_suid, stateManager.getSuid())) {
                            chatGroup.addOfficeChat(msg.receiverText);
                            if (msg.wine != null && userInfoGroup != null) {
                                userInfoGroup.showDrunkenAdd(msg.wine.wine_rate);
                                userInfoGroup.updateWineRate(msg.send_wine_rate, userInfoLinkListener);
                            }
                        }
                    }
                    //cheers成功之后停止滚动动画
                    if (userInfoGroup != null) {
                        // Pausing the user info stops its scrolling animation after the cheers.
                        userInfoGroup.pauseUserInfo();
                    }
                }
            } else if (msg.isGameCupOfSelfPunishment()) {
                if (TextUtils.equals(msg.sender_suid, stateManager.getSuid())) {
                    if (msg.wine != null) {
                        noticeView.addNotice(new BarNoticeView.NoticeInfo(StringUtils.getString(R.string.bar_self_punishment_drink), msg.wine.icon));
                        if (preViewGroup != null) {
                            preViewGroup.showWineAnimation(msg.wine.wine_rate);
                            stateManager.setWineRate(msg.send_wine_rate);
                        }
                    }
                } else {
                    if (msg.wine != null) {
                        noticeView.addNotice(new BarNoticeView.NoticeInfo(StringUtils.getString(R.string.bar_ta_punishment_drink), msg.wine.icon));
                        if (userInfoGroup != null) {
                            userInfoGroup.showDrunkenAdd(msg.wine.wine_rate);
                            userInfoGroup.updateWineRate(msg.send_wine_rate, userInfoLinkListener);
                        }
                    }
                }
            } else if (msg.isLinkSelfDrink()) {
                if (TextUtils.equals(msg.sender_suid, stateManager.getSuid())) {
                    if (msg.wine != null) {
                        noticeView.addNotice(new BarNoticeView.NoticeInfo(StringUtils.getString(R.string.bar_self_drink, msg.wine.name), msg.wine.icon));
                        if (preViewGroup != null) {
                            preViewGroup.showWineAnimation(msg.wine.wine_rate);
                            stateManager.setWineRate(msg.send_wine_rate);
                        }
                    }
                } else {
                    if (msg.wine != null) {
                        noticeView.addNotice(new BarNoticeView.NoticeInfo(StringUtils.getString(R.string.bar_ta_drink, msg.wine.name), msg.wine.icon));
                        if (userInfoGroup != null) {
                            userInfoGroup.showDrunkenAdd(msg.wine.wine_rate);
                            userInfoGroup.updateWineRate(msg.send_wine_rate, userInfoLinkListener);
                        }
                    }
                }
            } else {
                // Other drinks run in steps: status 0 is the offer, 1 is both drinking and 2
                // carries only a chat line. At status 0 the sender animates without storing a
                // rate, and at status 1 each side takes receiver_wine_rate, applied to the peer
                // for the sender and to its own state for the receiver.
                if (TextUtils.equals(msg.sender_suid, stateManager.getSuid())) {
                    if (msg.status == 0) {
                        if (chatGroup != null) {
                            chatGroup.addOfficeChat(msg.senderText);
                        }
                        if (msg.wine != null) {
                            noticeView.addNotice(new BarNoticeView.NoticeInfo(StringUtils.getString(R.string.bar_self_drink_wait_ta_drink), msg.wine.icon));
                            if (preViewGroup != null) {
                                preViewGroup.showWineAnimation(msg.wine.wine_rate);
                            }
                        }
                    } else if (msg.status == 1) {
                        if (msg.wine != null) {
                            noticeView.addNotice(new BarNoticeView.NoticeInfo(StringUtils.getString(R.string.bar_together_drink), msg.wine.icon));
                            if (userInfoGroup != null) {
                                userInfoGroup.showDrunkenAdd(msg.wine.wine_rate);
                                userInfoGroup.updateWineRate(msg.receiver_wine_rate, userInfoLinkListener);
                            }
                        }
                        setCheersVisible(false);
                    } else if (msg.status == 2) {
                        if (chatGroup != null) {
                            chatGroup.addOfficeChat(msg.senderText);
                        }
                    }
                } else if (TextUtils.equals(msg.receiver_suid, stateManager.getSuid())) {
                    if (msg.status == 0) {
                        if (msg.wine != null) {
                            if (userInfoGroup != null) {
                                userInfoGroup.showDrunkenAdd(msg.wine.wine_rate);
                            }
                            if (cheersGroup != null) {
                                // The drink invite offer appears only when the cheers group
                                // already exists; the accept and reject callbacks only report
                                // statistics.
                                cheersGroup.showInviteDrink(msg.wine, msg.drinkid, new InviteDrinkDialog.DrinkListener() {
                                    @Override
                                    public void onReject() {
                                        EventAgentWrapper.onBarDrinkInvite(AppEnv.getContext(), UserUtils.getUserId(), chatManager.getInvitedId(), 1);
                                    }

                                    @Override
                                    public void onAccept() {
                                        EventAgentWrapper.onBarDrinkInvite(AppEnv.getContext(), UserUtils.getUserId(), chatManager.getInvitedId(), 0);
                                    }
                                });
                            }
                        }
                    } else if (msg.status == 1) {
                        if (msg.wine != null) {
                            noticeView.addNotice(new BarNoticeView.NoticeInfo(StringUtils.getString(R.string.bar_together_drink), msg.wine.icon));
                            if (preViewGroup != null) {
                                preViewGroup.showWineAnimation(msg.wine.wine_rate);
                                stateManager.setWineRate(msg.receiver_wine_rate);
                            }
                        }
                        setCheersVisible(false);
                    } else if (msg.status == 2) {
                        if (chatGroup != null) {
                            chatGroup.addOfficeChat(msg.receiverText);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDrunkValueSync(DrunkValueSyncMessage msg) {
        // Type 207 sets this user's wine rate only when the uid matches the signed-in user.
        if (msg.mType == 207) {
            if (TextUtils.equals(msg.uid, UserUtils.getUserId())) {
                stateManager.setWineRate(msg.wine_rate);
            }
        }
    }

    @Override
    public void onSecretSync(BarSecretSyncMessage msg){
        if (msg == null) {
            return;
        }
        if (chatManager == null || chatManager.getUserInfo() == null) {
            return;
        }
        // Secret updates apply only to the linked user; a null secret counts as a total of 0.
        if (TextUtils.equals(chatManager.getUserInfo().suid, msg.owner)) {
            if (userInfoGroup != null) {
                userInfoGroup.setSecretTotal(msg.secret == null ? 0 : msg.secret.total);
                userInfoGroup.onSecretSync(msg);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (renderManager != null) {
            // Resumes rendering when the activity becomes visible again, paired with pause in
            // onStop.
            renderManager.resume();
        }
    }

    @Override
    public void onUserUpdate(UserBean user) {
        // Only type 3 user updates reach the info panel, as a follow result.
        if (user.type == 3) {
            if (userInfoGroup != null) {
                userInfoGroup.onFollowResult(user);
            }
        }
    }

    @Override
    public void onBarGameMessage(BarGameMessage msg) {
        if (msg != null) {
            initGameGroup();
            // Type 211 with a page URL closes every game dialog and opens the game screen; a 211
            // without a URL does nothing, and other types go to the game group.
            if (msg.mType == 211) {
                if (!TextUtils.isEmpty(msg.h5url)) {
                    gameGroup.dismissAll();
                    BarGameActivity.openBarGameDialog(this, msg.h5url, msg.invite_game_id);
                }
            } else {
                gameGroup.handleMessage(msg);
            }
        }
    }

    @Override
    public void onGameEvent(GameEvent event) {
        if (event != null) {
            switch (event.type) {
                // Event 5 closes the screen, 4 ends the link, and 1 and 2 move the camera margin
                // through onStateChanged.
                case 5:
                    finishActivity();
                    break;
                case 4:
                    LogManager.getInstance().writeLog(LOG_TAG, "stopLink gamequit");
                    stopLink();
                    break;
                case 1:
                    onStateChanged(true, DisplayUtils.dip2px(271.0F), 4);
                    break;
                case 2:
                    onStateChanged(false, 0, 4);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResourceLock(BarResourceLock msg) {
        // Locks for other users are ignored. The lock is saved in BarResManager before the preview
        // and the renderer react to it.
        if (msg != null && TextUtils.equals(msg.uid, UserUtils.getUserId())) {
            BarResManager.getInstance().applyResourceLock(msg);
            if (preViewGroup != null) {
                preViewGroup.onResourceLocked(msg);
            }
            if (renderManager != null) {
                renderManager.onResourceLock(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // stopLink runs before renderManager.release so that its renderManager.stopLink call
        // reaches a live renderer, and stateManager.reset runs after it because stopLink reads
        // busy.
        super.onDestroy();
        destroyed = true;
        imageMatrix = null;
        unbindLivePlayerService();
        BralefenAudioPlayer.release();
        chatManager.unregister();
        stopLink();
        renderManager.release();
        if (usersGroup != null) {
            usersGroup.release();
        }
        if (userInfoGroup != null) {
            userInfoGroup.clearAnimations();
        }
        if (preViewGroup != null) {
            preViewGroup.clearMatrix();
        }
        BarBitmapHelper.getInstance().clearCache();
        stateManager.reset();
        // Reports the stay time last; reportStayTime zeroes startTime so it reports only once.
        reportStayTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the service bound in onStop once the activity is in front again.
        unbindLivePlayerService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Rendering pauses whenever the activity leaves the screen. The service is bound only when
        // the activity is not finishing and the device runs API 26 or later, and any failure is
        // swallowed.
        if (renderManager != null) {
            renderManager.pause();
        }
        if (!this.isFinishing()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(AppEnvLite.getContext(), LivePlayerService.class);
                    intent.putExtra(LivePlayerService.TYPE_KEY, 1);
                    // bindService's result is stored so that unbindLivePlayerService only unbinds
                    // a connection that was made.
                    serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * True only between a successful bindService in onStop and the matching unbind.
     */
    private boolean serviceBound = false;
    /**
     * The connection only logs its connect and disconnect events; the binder it receives is never
     * used.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LivingLog.e("lisi_service", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LivingLog.e("lisi_service", "onServiceDisconnected");
        }
    };

    /**
     * Unbinds only when a bind succeeded, then clears the flag, so repeated calls from onResume
     * and onDestroy are harmless; failures are swallowed.
     */
    private void unbindLivePlayerService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (serviceBound) {
                    unbindService(serviceConnection);
                    serviceBound = false;
                }
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onIntValue(int arg) {
        // 11001 sends false to onPhoneState, 11002 and 11003 send true, and other values are
        // ignored.
        switch (arg) {
            case 11001:
                if (renderManager != null) {
                    renderManager.onPhoneState(false);
                }
                break;
            case 11002:
            case 11003:
                if (renderManager != null) {
                    renderManager.onPhoneState(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // topRightGroup exists from onCreate onwards, so back always shows the exit dialog instead
        // of closing the screen.
        if (topRightGroup != null) {
            topRightGroup.showDefaultExitDialog(this);
            return;
        }
        super.onBackPressed();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * The switch runs on the UI thread and is skipped if the activity was destroyed before the
     * runnable ran.
     */
    @Override
    public void onChatReceived() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                stateManager.switchRoom(barId);
            }
        });
    }

    /**
     * Set in onCreate; 0 means the stay time has already been reported or was never started.
     */
    private long startTime=0;

    private void reportStayTime() {
        if (startTime > 0) {
            // Whole seconds by integer division: 125400 ms gives "125".
            EventAgentWrapper.onEvent(AppEnv.getContext(),"time__bar","time",String.valueOf((SystemClock.elapsedRealtime()-startTime)/1000));
            startTime=0;
        }
    }
}
