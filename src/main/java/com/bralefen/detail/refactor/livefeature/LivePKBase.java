/*
 * Extends the live view with link-mic and PK behaviour shared by the orientation variants.
 * setRootLayout takes the link and PK view groups from playView once and attaches two listeners;
 * those groups then call back into this class to change visibility, gift targets and the PK flag
 * in liveState. The link button and bottom bar are recomputed through updateLinkButton from the
 * anchor's charm_linked flag, the cleared-screen flag and the feed's allLink setting whenever feed
 * data, screen clearing, compact layout or the user's level change. destroy drops both groups so a
 * later setRootLayout binds them again.
 */
package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroup;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroupListener;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.pk.competition.BattleReportBoardManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public abstract class LivePKBase extends LiveBase {

    /** PK 视图 **/
    protected PKViewsGroup pkViewsGroup;

    /** 连麦视图 **/
    protected LinkViewsGroup linkViewsGroup;

    /** 连麦视图回调 **/
    private LinkViewsGroupListener linkListener = new LinkViewsGroupListener() {
        // Fling gestures on the play view are allowed only while a link is active.
        @Override
        public void onLinkStateChanged(boolean linked) {
            // 设置操作手势
            playView.setCanDoFling(linked);
        }

        @Override
        public void onLinkUserClicked(String name, String relateId, String imageUrl, String orientation, AuchorBean bean) {
            if (profileGroup != null) {
                profileGroup.showLinkUser(name, relateId, imageUrl, bean, orientation);
            }
        }

        @Override
        public boolean isLinkingAllowed() {
            // Linking is blocked only when the preference requires real names,
            // liveState.realNameState is 0 and the user is not verified; the real-name screen then
            // opens with extra from=1 and false is returned.
            if (PreferenceManager.isLinkRealNameRequired() && liveState.realNameState == 0 && !UserUtils.isRealNameVerified()) {
                Intent intent = new Intent(getActivity(), UnApplyRealNameActivity.class);
                intent.putExtra("from", 1);
                getActivity().startActivity(intent);
                return false;
            }
            return true;
        }

        @Override
        public void onLinkRequested() {
            // 发起连麦申请
            sendJoinRequest();
        }

        // Ending the link passes true to onPkFinish, while dismissing it passes false.
        @Override
        public void onLinkEnded() {
            onPkFinish(true);
        }

        @Override
        public void onLinkDismissed() {
            onPkFinish(false);
        }

        @Override
        public void onLinkPrepared() {
            if (profileGroup != null) {
                profileGroup.showAnchorProfile(author, "", null);
            }
        }

        @Override
        public boolean shouldExitOnQuit() {
            return playView.checkLinkPermission(liveState.watchLand);
        }

        @Override
        public Activity getActivity() {
            return playView.getActivity();
        }

        // Link availability follows watchLand and permission to start follows videoLand.
        @Override
        public boolean isLinkAvailable() {
            return liveState.watchLand;
        }

        @Override
        public boolean canStartLink() {
            return liveState.videoLand;
        }
    };

    /** PK 视图回调 **/
    private PKViewsListener pkListener = new PKViewsListener() {
        @Override
        public void updatePkInfo(LinkPkGetPkInfoBean pkInfo) {

            // PK info is dropped when no gift view exists.
            if (giftView == null) return;

            giftView.setPkInfo(pkInfo);
        }

        @Override
        public void startPk() {
            if (giftView != null && giftView.isShowing()) {
                giftView.hideGift(false);
            }
        }

        @Override
        public void stopPk() {
            if (profileGroup != null && author != null) {
                profileGroup.showAnchorProfile(author, "", null);
            }
        }

        @Override
        public void updateViewsState(boolean isPk, boolean showRecommend) {
            // The recorder is paused on every update; the level refresh, and for a PK the unequal
            // link layout, happen only when showRecommend is set and playView exists. The
            // subscript view is shown in all cases.
            if (recorderGroup != null) {
                recorderGroup.pauseRecordView();
            }
            if (showRecommend && playView != null) {
                // 刷新自己等级
                playView.refreshMyLevel();

                LinkWatchManager linkWatchManager = playView.getLinkWatchManager();
                if (linkWatchManager != null && isPk) {
                    linkWatchManager.layoutDifferentSize();
                }
            }

            if (subscriptView != null) subscriptView.setVisibility(View.VISIBLE);
        }

        @Override
        public void resetPk() {
            if (bottomActionManager != null) {
                bottomActionManager.setLiveBtnEnabled(true);
            }
        }

        @Override
        public void showPkResult() {
            if (pkButton != null) {
                pkButton.performClick();
            }
        }

        @Override
        public long getPkDuration() {
            return liveState.getLinkDuration();
        }

        @Override
        public boolean isPkStarted() {
            return playView.isPkEnabled();
        }

        @Override
        public void onPkFinish() {
            // Clears the PK flag, shows the PK views again if a match is still running, re-enables
            // tuhaoEnterView and points gifts back at the target room id.
            liveState.setPkState(false);

            if (isInPkMatch()) {
                pkViewsGroup.setPkVisible(true);
            }

            if (tuhaoEnterView != null) {
                tuhaoEnterView.setShowEnabled(true);
            }

            if (giftView != null) {
                giftView.setFeedId(liveState.getTargetRoomId());
            }
        }

        @Override
        public void setPkRunning(boolean isPk) {
            // Starting a PK hides the subscript, disables tuhaoEnterView and the live button,
            // points gifts at the source room id and closes the gift view and its popup; stopping
            // re-shows the PK views while a match is still running.
            liveState.setPkState(isPk);

            if (subscriptView != null) subscriptView.setVisibility(isPk ? View.INVISIBLE : View.VISIBLE);
            if (tuhaoEnterView != null) {
                tuhaoEnterView.setShowEnabled(!isPk);
            }

            if (bottomActionManager != null) {
                bottomActionManager.setLiveBtnEnabled(!isPk);
            }

            if (isPk) {
                if (giftView != null) {
                    giftView.setFeedId(liveState.getSourceRoomId());
                    giftView.hideGift(false);
                    if (playView.giftPopup != null) {
                        playView.giftPopup.dismiss();
                    }
                }
            } else {
                if (isInPkMatch()) {
                    pkViewsGroup.setPkVisible(true);
                }
            }
        }

        @Override
        public void setViewsVisible(boolean isPk, boolean hidePush) {

            if (liveState != null) {
                // videoLand is read before being overwritten with !isPk, and the orientation
                // branch below uses this old value. For isPk true, videoLand becomes false and
                // buff gifts show only if watch is portrait and the screen is not cleared.
                boolean videoLand = liveState.videoLand;
                liveState.setVideoLand(!isPk);
                if (buffGiftManager != null) {
                    buffGiftManager.setVisible(isPk && !liveState.watchLand && !screenCleared);
                }
                if (guardManager != null && !hidePush) {
                    // The guard is hidden and reset in landscape watch, in link mode or on a
                    // cleared screen.
                    if (liveState.watchLand || liveState.isLinkMode() || screenCleared) {
                        guardManager.setAnimVisibility(View.GONE);
                        guardManager.reset();
                    } else {
                        guardManager.setAnimVisibility(View.VISIBLE);
                    }
                    guardManager.runDelayShow();
                }

                // Applies only when a landscape video was watched in portrait.
                if (!liveState.watchLand && videoLand) {
                    if (!isPk) {
                        if (tuhaoEnterView != null) tuhaoEnterView.clear();
                        if (gradualLayout != null) gradualLayout.setVisibility(View.INVISIBLE);
                    } else {
                        if (tuhaoEnterView != null) tuhaoEnterView.requestLayout();
                        if (gradualLayout != null) gradualLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The link container is visible only during a PK, and the H5 panel only outside
                // one.
                if (!isPk) {
                    playView.linkContainer.setVisibility(View.GONE);
                } else {
                    playView.linkContainer.setVisibility(View.VISIBLE);
                }

                if (h5WatchGroup != null) {
                    h5WatchGroup.setPanelVisible(!isPk);
                }
            }

            // The battle report is reset even when liveState is null.
            if (battleReportBoardManager != null) {
                battleReportBoardManager.reset();
            }
        }

        @Override
        public LinkViewsGroup getViewsGroup() {
            return linkViewsGroup;
        }

        @Override
        public boolean isLinking() {
            return screenCleared;
        }
    };

    /**
     * Groups are taken from playView only while the fields are null, so repeated calls keep the
     * first binding; link is set inactive once, at that first binding.
     */
    @Override
    public void setRootLayout(View rootLayout) {
        super.setRootLayout(rootLayout);

        // 关联Link
        if (linkViewsGroup == null) {
            linkViewsGroup = playView.linkViewsGroup;
            linkViewsGroup.setListener(linkListener);
            setLinkActive(false);
        }
        // 关联PK
        if (pkViewsGroup == null) {
            pkViewsGroup = playView.pkViewsGroup;
            pkViewsGroup.setViewsListener(pkListener);
        }
    }

    /**
     * The LiveInfoAware reads roomId and author each time it is asked, so it reports later values,
     * with an empty anchor id while author is null. A missing author also shows a toast.
     */
    @Override
    public void initData(LiveStateBean bean) {
        super.initData(bean);

        // 准备数据
        battleReportBoardManager.setLiveInfoAware(new BattleReportBoardManager.LiveInfoAware() {
            @Override
            public String getRoomId() {
                return roomId;
            }

            @Override
            public String getAnchorId() {
                return author != null ? author.uid : "";
            }
        });
        if(author == null) {
            ToastUtils.showMessage(BaseApplication.getContext(), "mAuthorBean = null");
            return;
        }
    }

    /**
     * anchor and liveFeed must not be null; the PK views get the anchor and the link button is
     * recomputed with the current cleared-screen flag.
     */
    @Override
    protected void applyFeedData(String relateId, LiveFeed liveFeed, AuchorBean anchor) {
        super.applyFeedData(relateId, liveFeed, anchor);
        if (pkViewsGroup != null) {
            pkViewsGroup.setAnchor(anchor);
        }
        updateLinkButton(anchor.charm_linked, screenCleared, liveFeed.allLink());
    }

    @Override
    protected void onLinkStateChangeRoot() {
        if (linkViewsGroup != null) {
            linkViewsGroup.requestLinkStart();
        }
    }

    /**
     * Nothing opens without a room id, an author with a uid and a guard manager. In PK mode with
     * unfinished PK info, a user who is a PK player gets a toast, others get the PK gift panel if
     * a player is selected or the player chooser otherwise; once the PK has ended gifts target the
     * target room id. Outside PK mode gifts target the source room id.
     */
    @Override
    public void openGiftPanel() {

        // 打开礼物面版
        if (TextUtils.isEmpty(roomId) || author == null || TextUtils.isEmpty(author.uid) || playView.guardManager == null) return;

        if (liveState.isPkMode()) {
            if (pkViewsGroup != null && !pkViewsGroup.isPkEnded() && pkViewsGroup.getPkInfo() != null) {
                if (pkViewsGroup.isUidInPk(UserUtils.getUserId())) {
                    ToastUtils.showToast(AppEnvLite.getContext(), com.bralefen.R.string.link_pk_player_cant_gift);
                    return;
                }
                if (pkViewsGroup.hasSelectedPlayer()) {
                    giftView.setAnchorUid(author, liveState.getSourceRoomId());
                    giftView.showGiftWithPk(author, 15, pkViewsGroup.getPkInfo());
                } else {
                    playView.pkViewsGroup.showChoosePlayerDialog();
                }
            } else {
                giftView.setAnchorUid(author, liveState.getTargetRoomId());
                giftView.showGift(author, 15);
            }
        } else {
            giftView.setAnchorUid(author, liveState.getSourceRoomId());
            giftView.showGift(author, 15);
        }
    }

    /**
     * Logged-in users get the chat popup, others the user card; the landscape message event is
     * logged in both cases whenever watching in landscape.
     */
    @Override
    protected void openChatPanel() {

        // 打开聊天面版
        if (UserUtils.isLogin()) {

            // A showing popup manager is dismissed and reused. The show listener is attached only
            // when a new one is created.
            if (playView.messagePopupManager != null && playView.messagePopupManager.isPopupShowing()) {
                playView.messagePopupManager.dismissPopup();
            } else {
                playView.messagePopupManager = new MessagePopupManager((FragmentActivity) playView.getActivity(), 1, liveState.videoLand, liveState.watchLand);
                playView.messagePopupManager.setOnShowListener(new MessagePopupManager.OnShowListener() {
                    @Override
                    public void onShow(boolean show) {
                        if (show) {
                            playView.onPopupShown(liveState.videoLand);
                        } else {
                            playView.onPopupHidden(liveState.videoLand);
                        }
                    }
                });
            }

            // 显示聊天列表
            if (author != null) playView.messagePopupManager.setAnchor(author);
            // show runs for both a dismissed and a newly created manager, after the anchor is set.
            playView.messagePopupManager.show(liveState.watchLand, null);
            playView.messagePopupManager.setMysteryOnline(false);
            playView.messagePopupManager.setUserViewVisible(false);

            if (playView.chatManager != null) playView.chatManager.refreshChatAdapter();
        } else {
            playView.showUserCard();
        }
        if (liveState.watchLand) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_message");
        }
    }

    /**
     * The link button is recomputed after the base clears, and PK views are hidden while cleared
     * only in PK mode.
     */
    @Override
    public void clearScreen(boolean isClear) {
        super.clearScreen(isClear);

        if (author != null && liveState != null && feed != null) {
            updateLinkButton(author.charm_linked, screenCleared, feed.allLink());
        }

        if (liveState != null && liveState.isPkMode() && pkViewsGroup != null) {
            pkViewsGroup.setPkVisible(!isClear);
        }
    }

    /**
     * The subscript becomes invisible on every call; the link button is recomputed only when
     * leaving compact.
     */
    @Override
    protected void setCompactLayout(boolean compact) {
        super.setCompactLayout(compact);

        if (subscriptView != null) subscriptView.setVisibility(View.INVISIBLE);

        if (!compact && author != null && liveState != null && feed != null) {
            updateLinkButton(author.charm_linked, screenCleared, feed.allLink());
        }
    }

    /**
     * When the gift backs a PK player, that player's anchor bean is copied from the current PK
     * info into the gift's PK info; otherwise the gift is left unchanged.
     */
    @Override
    protected void showGiftMessage(ChatGift gift) {

        if (gift.mPkInfo != null && gift.mPkInfo.hasSupportPlayer() && playView != null && playView.pkManager != null) {
            LinkPkGetPkInfoBean pkInfo = playView.pkManager.getPkInfo();
            if (pkInfo != null) {
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean = pkInfo.getSupportPkinfoBean(gift.mPkInfo.getSupport_player());
                if (pkinfoBean != null) {
                    gift.mPkInfo.getSupportPkinfoBean().setAuchorBean(pkinfoBean.getAuchorBean());
                }
            }
        }
    }

    /**
     * The link button counts as shown when the user level reaches the preferred apply level and
     * isLevelAllow is set, or when allowAllLink is set: level 5 against 3 with isLevelAllow shows
     * it, level 2 without allowAllLink hides it. Every call in this class passes screenCleared as
     * allowShare, so the bottom bar is enabled only on an uncleared screen with the button shown
     * and the user logged in.
     */
    public void updateLinkButton(boolean isLevelAllow, boolean allowShare, boolean allowAllLink) {

        // 更新连麦按钮
        boolean isShowLinkBtn = true;

        int videoApplyLevel = PreferenceManager.getApplyLinkLevel();
        if ((UserUtils.getLevel() >= videoApplyLevel && isLevelAllow) || allowAllLink) {
            isShowLinkBtn = true;
        } else {
            isShowLinkBtn = false;
        }
        LivingLog.d("zsn", "isShowLinkBtn---UserUtils.getLevel()："+UserUtils.getUserLevel()+"---PreferenceManager.getApplyLinkLevel():"+PreferenceManager.getApplyLinkLevel()
                +"---mAuthorBean.charm_linked:"+isLevelAllow+"---PrivilegeManager.getInstance().getLinkmicLevel2():"+PrivilegeManager.getInstance().getLinkmicLevel2()
                +"---isShowLinkBtn"+isShowLinkBtn);

        if (!allowShare && isShowLinkBtn && UserUtils.isLogin()) {
            setBottomBarEnabled(true);
        } else {
            setBottomBarEnabled(false);
        }
    }

    /**
     * The watch count is narrowed to int before it reaches the PK views.
     */
    @Override
    protected void onWatcherCountChanged(long watchCount) {
        if (pkViewsGroup != null) {
            pkViewsGroup.setPkState((int) watchCount);
        }
    }

    /**
     * After the base release, the PK is finished with false and the PK view state is reset.
     */
    @Override
    public void releaseRoom() {
        super.releaseRoom();
        onPkFinish(false);
        if (pkViewsGroup != null) {
            pkViewsGroup.resetPkState(true);
        }
    }

    /**
     * Dropping both groups lets a later setRootLayout bind them again.
     */
    @Override
    public void destroy() {
        super.destroy();

        linkViewsGroup = null;
        pkViewsGroup = null;
    }

    /**
     * The base attaches the live-state listener to the battle report; subclasses that call this
     * first can replace it afterwards.
     */
    @Override
    public void resetListeners() {
        super.resetListeners();
        setLinkActive(false);
        if (battleReportBoardManager != null) {
            battleReportBoardManager.setLiveStateListener(liveStateListener);
        }
    }

    /**
     * Passes false for isLevelAllow, so the link button can show only through allowAllLink.
     */
    @Override
    public void prepareLayout() {
        updateLinkButton(false, screenCleared, feed.allLink());
    }

    /**
     * Requires author and feed to be set.
     */
    @Override
    protected void refreshMyLevel() {
        updateLinkButton(author.charm_linked, screenCleared, feed.allLink());
    }

    @Override
    public View getSnapTargetView() {
        if (pkViewsGroup == null) return null;
        return pkViewsGroup.getPkView();
    }

    /** 更新视图显示状态 **/
    protected void refreshBuffGift() {
        // Buff gifts follow link mode directly; the guard animation is only made visible here, and
        // left as it is while in link mode.
        boolean isInLink = liveState != null && liveState.isLinkMode();
        if (buffGiftManager != null) {
            buffGiftManager.setVisible(!isInLink);
        }
        if (guardManager != null && !isInLink) {
            guardManager.setAnimVisibility(View.VISIBLE);
        }
    }

    /**
     * This check and the two after it return false when no PK group is bound.
     */
    @Override
    public boolean isInPk() {
        if (pkViewsGroup == null) return false;
        return pkViewsGroup.isInPk();
    }

    @Override
    public boolean isInPkMatch() {
        if (pkViewsGroup == null) return false;
        return pkViewsGroup.isPkRunning();
    }

    @Override
    public boolean isDialogShowing() {
        if (pkViewsGroup == null) return false;
        return pkViewsGroup.isStopped();
    }
}
