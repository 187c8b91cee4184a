/*
 * Drives the pointer and gift-flight animations on a PlayView's gift layout by measuring screen
 * rectangles for the gift panel's selected item and for each co-host's cover view. The origin
 * rectangle is read lazily from the selected rotating-panel item, cached in anchorRect and reused
 * on later calls. collectReceiverRects gathers receiver rectangles, which showGift later passes to
 * a batch animation, so it has to run first. All rectangle lookups go through computeViewRect,
 * which reports through OnGlobalRectWrapper whether an avatar or a live view was measured, and
 * each caller picks circle or rectangle outlines from that. showGift and stop are synchronized
 * because both touch pendingGifts.
 */
package com.bralefen.detail.gift.send;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftRotatingPanelItemView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomLiveView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomRadioGroup;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.RoundedImageView;
import com.prinono.zego.PlayView;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftAnimManager {
    /**
     * Overwritten by every gift passed to showGift; it picks the batch path (true) or the
     * single-gift path (false).
     */
    private boolean firstProomGift = false;
    /**
     * Rebuilt in showGift from the sender uid, repeat id and gift id of the latest gift.
     */
    private String giftKey = "";
    @NonNull
    private PlayView playView;
    /**
     * Screen rectangle of the selected gift item's background, used as the pointer origin; it
     * stays null until getAnchorRect finds a rotating-panel item.
     */
    @Nullable
    private Rect anchorRect;

    /**
     * Filled by collectReceiverRects in the order of the comma-separated receiver uids and read by
     * the batch animation in showGift.
     */
    private List<Rect> receiverRects = new ArrayList<>();

    public Map<String, ChatGift> chatGifts = new HashMap<>(100);
    /**
     * Buffers first-time multi-receiver gifts until one message per receiver has arrived; emptied
     * when the batch plays or when stop is called.
     */
    private List<ChatGift> pendingGifts = new ArrayList<>();

    public GiftAnimManager(@NonNull PlayView proomPlayView) {
        playView = proomPlayView;
    }

    public static GiftAnimManager create(@NonNull PlayView view) {
        return new GiftAnimManager(view);
    }

    /**
     * 重置上次动画的状态
     */
    public void reset() {
        // Undoes playReceiverAnimations: it restores the user's own rank avatar from 0.7 to full
        // opacity and clears the drawn pointer.
        fadeRankView(1.0f);
        playView.giftSendLayout.setPointer(null, null);
    }

    /**
     * Drops the gifts still waiting for their other receivers, so none of them plays.
     */
    public synchronized void stop() {
        pendingGifts.clear();
    }

    /**
     * 收集接收者的位置
     */
    public void collectReceiverRects(AuchorBean bean) {
        // Cleared first so rectangles from an earlier gift are not sent with the next batch.
        receiverRects.clear();
        // A receverUids value of "12,34" gives two uids. A uid with no matching author adds
        // nothing. A matched uid always adds a rect, and that rect stays empty (0,0,0,0) when
        // neither its avatar nor its live view is visible.
        String[] uids = bean.receverUids.split(",");

        for (String uid : uids) {
            if (playView != null) {
                Rect rect = getReceiverRect(uid, playView, null);
                if (rect != null) {
                    receiverRects.add(rect);
                }
            }
        }
    }

    /**
     * 播放第三方的接收动画
     */
    public void playReceiverAnimations() {
        // Nothing plays until the gift panel's origin rectangle can be measured.
        if (getAnchorRect() != null) {
            // Dims the user's own seat avatar and gets back its 0-based slot, so the loop below
            // skips outlining the user's own seat.
            int rankIndex = fadeRankView(0.7f);

            // Both the video views and the layout contents must be non-empty, because the loop
            // indexes into both lists.
            if (playView.linkMicGroup != null && playView.linkMicGroup.getVideoViews() != null && playView.linkMicGroup.getVideoViews().size() > 0
                    && playView.linkMicGroup.getLayoutBean() != null && playView.linkMicGroup.getLayoutBean().getContents() != null && playView.linkMicGroup.getLayoutBean().getContents().size() > 0) {
                List<Rect> visibleRects = new ArrayList<>();
                List<Rect> anchorRects = new ArrayList<>();
                List<Rect> allRects = new ArrayList<>();
                List<Boolean> cicrleFlag = new ArrayList<>();
                List<?> linkVideoViews;
                int size;

                // Loops over the shorter of the two lists so get(i) stays in range on both. For
                // example, 4 video views and 3 layout contents give size 3.
                linkVideoViews = playView.linkMicGroup.getVideoViews().size() >= playView.linkMicGroup.getLayoutBean().getContents().size() ? playView.linkMicGroup.getLayoutBean().getContents() : playView.linkMicGroup.getVideoViews();
                size = linkVideoViews.size();

                for (int i = 0; i < size; i++) {
                    if (i == rankIndex) {
                        continue;
                    }
                    LinkVideoView view = playView.linkMicGroup.getVideoViews().get(i);
                    if (view != null && playView.linkMicGroup.getLayoutBean().getContents().get(i) != null) {
                        ProomVideoCoverView coverView = view.getCoverView();
                        if (coverView != null) {
                            // A visible avatar adds its own rectangle as a circle. A visible live
                            // view adds the whole cover-view rectangle as a rectangle. allRects
                            // and cicrleFlag grow together, so their indexes stay aligned.
                            computeViewRect(coverView, new OnGlobalRectWrapper() {
                                @Override
                                public void onVisibleRect(@NonNull Rect targetRect) {
                                    visibleRects.add(targetRect);
                                    allRects.add(targetRect);
                                    cicrleFlag.add(true);
                                }

                                @Override
                                public void onVisibleRectWithAnchor(@NonNull Rect targetRect, @NonNull Rect anchorRect) {
                                    targetRect.top -= ImChatUitl.dip2px(playView.getContext(), 10.0f);
                                    targetRect.bottom += ImChatUitl.dip2px(playView.getContext(), 10.0f);
                                    anchorRects.add(anchorRect);
                                    allRects.add(anchorRect);
                                    cicrleFlag.add(false);
                                }
                            });
                        }
                    }
                }

                // With only circles, plain highlights are enough. Once a rectangle is present, the
                // shape call takes the flags. When every entry is a rectangle, anchorRects lines
                // up with the all-false flags. A mix needs allRects so that each flag matches its
                // rect.
                if (visibleRects.isEmpty() && anchorRects.isEmpty()) {
                    playView.giftSendLayout.setPointerWithHighlights(anchorRect, null, Collections.emptyList());
                } else if (!visibleRects.isEmpty() && anchorRects.isEmpty()) {
                    playView.giftSendLayout.setPointerWithHighlights(anchorRect, null, visibleRects);
                } else if (visibleRects.isEmpty() && !anchorRects.isEmpty()) {
                    playView.giftSendLayout.setPointerWithShapes(anchorRect, null, anchorRects, cicrleFlag);
                } else if (!visibleRects.isEmpty() && !anchorRects.isEmpty()) {
                    playView.giftSendLayout.setPointerWithShapes(anchorRect, null, allRects, cicrleFlag);
                }
            }

        }
    }

    /**
     * 是否正在播放动画
     */
    public boolean isAnimating() {
        return playView.giftSendLayout.isAnimating();
    }

    /**
     * 播放自己发的送礼物动画
     */
    public void playSenderAnimation() {
        // canPlayAnimation checks every link-mic and live-feed field that this method
        // dereferences.
        if (getAnchorRect() != null && canPlayAnimation()) {
            // Restores full opacity on the user's own avatar before pointing at the host.
            fadeRankView(1f);
            // Points at the host's seat (liveFeed.author). A visible avatar gets a straight
            // pointer to it. A visible live view becomes the pointer target, and its cover view is
            // outlined as a rectangle.
            getReceiverRect(playView.liveFeed.author.uid, playView, new OnGlobalRectWrapper() {
                @Override
                public void onVisibleRect(@NonNull Rect targetRect) {
                    playView.giftSendLayout.setPointer(anchorRect, targetRect);
                }

                @Override
                public void onVisibleRectWithAnchor(@NonNull Rect targetRect, @NonNull Rect anchorRect) {
                    List<Rect> targetRects = new ArrayList<>();
                    List<Boolean> cicrleFlags = new ArrayList<>();
                    targetRects.add(anchorRect);
                    cicrleFlags.add(false);
                    // The outer field is qualified because the callback parameter anchorRect
                    // shadows it.
                    playView.giftSendLayout.setPointerWithShapes(GiftAnimManager.this.anchorRect, targetRect, targetRects, cicrleFlags);
                }
            });
        }
    }

    @Nullable
    private Rect getAnchorRect() {
        // Measured only while the cache is empty, so later calls return the first rectangle even
        // if the selected item changes.
        if (anchorRect == null && playView.getGiftView() != null && playView.getGiftView().getGiftPager() != null) {
            GiftBaseItemView giftRotatingPanelView = playView.getGiftView().getGiftPager().getSelectedItemView();

            // Only a GiftRotatingPanelItemView yields an origin. Any other item type leaves
            // anchorRect null, so both play methods do nothing.
            if (giftRotatingPanelView != null && giftRotatingPanelView instanceof GiftRotatingPanelItemView) {
                ImageView back = ((GiftRotatingPanelItemView) giftRotatingPanelView).getBackgroundImage();
                anchorRect = new Rect();
                back.getGlobalVisibleRect(anchorRect);
            }
        }
        return anchorRect;
    }

    /**
     * Reads the cached field only and does not trigger the lazy lookup in getAnchorRect.
     */
    public boolean isAnchorRectMissing() {
        return anchorRect == null;
    }

    private boolean canPlayAnimation() {
        return playView.linkMicGroup != null && playView.linkMicGroup.getAuthors() != null && playView.linkMicGroup.getAuthors().size() > 0 && playView.linkMicGroup.getVideoViews() != null && playView.linkMicGroup.getVideoViews().size() > 0 &&
                playView.giftSendLayout != null && playView.liveFeed != null && playView.liveFeed.author != null;
    }

    /**
     * 设置自己排位头像的透明度
     *
     * @return 排位的序号
     */
    private int fadeRankView(float alpha) {
        // Finds the current user among the link-mic authors. rank is 1-based, so rank 3 maps to
        // slot 2, and the last matching author wins. The result is -1 when there are no authors or
        // the user is not seated, and then nothing is faded.
        if (playView.linkMicGroup != null && playView.linkMicGroup.getAuthors() != null && !playView.linkMicGroup.getAuthors().isEmpty()) {
            int rankIndex = -1;

            for (int j = 0; j < playView.linkMicGroup.getAuthors().size(); j++) {
                AuchorBean bean = playView.linkMicGroup.getAuthors().get(j);
                if (TextUtils.equals(bean.getUid(), UserUtilsLite.getUserId())) {
                    rankIndex = (int) bean.rank - 1;
                }
            }

            if (rankIndex == -1) {
                return rankIndex;
            }

            // The user's rank is used directly as an index into the video views, and only a
            // visible avatar gets its alpha changed.
            LinkVideoView view = playView.linkMicGroup.getVideoViews().get(rankIndex);
            if (view != null) {
                ProomVideoCoverView coverView = view.getCoverView();
                if (coverView != null) {
                    ProomRadioGroup rankGroup = coverView.getRadioGroup();
                    if (rankGroup != null) {
                        RoundedImageView avatarView = rankGroup.getAvatarView();
                        if (avatarView != null && avatarView.getVisibility() == View.VISIBLE) {
                            avatarView.setAlpha(alpha);
                        }
                    }
                }
            }

            return rankIndex;
        }

        return -1;
    }

    private int findRankIndex(@Nullable AuchorBean authorBean) {
        if (authorBean != null) {
            for (int j = 0; j < playView.linkMicGroup.getAuthors().size(); j++) {
                AuchorBean bean = playView.linkMicGroup.getAuthors().get(j);
                if (bean != null && TextUtils.equals(authorBean.nickname, bean.nickname)) {
                    return (int) authorBean.rank - 1;
                }
            }
        }

        return -1;
    }

    /**
     * Gifts with a null gift bean are ignored. Every other gift updates firstProomGift and giftKey
     * before it is played.
     */
    public synchronized void showGift(ChatGift chatGift) {
        if (chatGift == null || chatGift.mGiftBean == null) {
            return;
        }

        AuchorBean author = chatGift.mAuthorBean;
        GiftBean giftBean = chatGift.mGiftBean;
        GiftRelativeInfo relativeInfo = giftBean.relativeInfo;
        AuchorBean receiver = chatGift.mReceiver;
        firstProomGift = chatGift.isFirstProomQuanmaiQiftMessage;
        giftKey = buildGiftKey(author, giftBean, relativeInfo);

        // The repeat count is customRepeat.number truncated to an int, so 10.0 becomes 10. When
        // there is no customRepeat it is 1.
        int ransomSize;

        if (chatGift.mGiftBean.relativeInfo.customRepeat != null) {
            ransomSize = (int) chatGift.mGiftBean.relativeInfo.customRepeat.number;
        } else {
            ransomSize = 1;
        }

        if (playView.linkMicGroup != null && playView.linkMicGroup.getAuthors() != null) {
            containsUid(UserUtils.getUserId(), playView.linkMicGroup.getAuthors());
        }

        // A first-time gift arrives as one message per receiver. With mReceiverSize 3, the first
        // two are buffered and the third triggers one batch with three repeat ids, after which the
        // buffer is emptied. Messages beyond the count are not added. With mReceiverSize 0, the
        // batch plays at once with no ids.
        if (firstProomGift) {
            if (pendingGifts.size() < chatGift.mReceiverSize) {
                pendingGifts.add(chatGift);
            }

            if (pendingGifts.size() == chatGift.mReceiverSize) {
                List<String> gredId = new ArrayList<>();
                for (ChatGift gift : pendingGifts) {
                    gredId.add(gift.mGiftBean.relativeInfo.repeatId);
                }

                // Flies a 38dp-square icon to the rectangles that collectReceiverRects gathered
                // beforehand.
                playView.giftSendLayout.playBatchGift(chatGift.mGiftBean.icon, DisplayUtils.dp2px(38.0f), DisplayUtils.dp2px(38.0f), receiverRects, ransomSize, gredId);
                pendingGifts.clear();
            }

        } else {
            // Other gifts play a single animation keyed by their own repeat id.
            playView.giftSendLayout.playGift(chatGift.mGiftBean.icon, DisplayUtils.dp2px(38.0f), DisplayUtils.dp2px(38.0f), ransomSize, relativeInfo.repeatId);
        }
    }

    private String buildGiftKey(AuchorBean author, GiftBean gift, GiftRelativeInfo info) {
        // Joins uid, repeat id and gift id with no separator between them.
        return author.uid + info.repeatId + gift.giftid;
    }

    private boolean isSameGift(String giftKey, AuchorBean author, GiftBean gift, GiftRelativeInfo info) {
        return giftKey.equals(buildGiftKey(author, gift, info));
    }

    /**
     * Returns null when the uid belongs to no link-mic author. Otherwise it looks up that uid's
     * cover view and measures it through computeViewRect. The playView parameter shadows the field
     * of the same name.
     */
    private Rect getReceiverRect(String uid, PlayView playView, @Nullable OnGlobalRectWrapper callback) {
        if (playView != null) {
            for (AuchorBean bean : playView.linkMicGroup.getAuthors()) {
                if (uid.equals(bean.getUid())) {
                    ProomVideoCoverView coverView = playView.linkMicGroup.getCoverViewMap().get(uid);
                    return computeViewRect(coverView, callback);
                }
            }
        }

        return null;
    }

    @NonNull
    private Rect computeViewRect(@NonNull final ProomVideoCoverView coverView, @Nullable OnGlobalRectWrapper wrapper) {
        final Rect targetRect = new Rect();

        ProomRadioGroup rankGroup = coverView.getRadioGroup();
        if (rankGroup != null) {
            RoundedImageView avatarView = rankGroup.getAvatarView();
            if (avatarView != null && avatarView.getVisibility() == View.VISIBLE) {
                avatarView.getGlobalVisibleRect(targetRect);

                if (wrapper != null) {
                    wrapper.onVisibleRect(targetRect);
                }
            } else {
                ProomLiveView liveView = coverView.getLiveView();
                if (liveView != null && liveView.getVisibility() == View.VISIBLE) {
                    liveView.getGlobalVisibleRect(targetRect);

                    Rect anchorRect = new Rect();
                    coverView.getGlobalVisibleRect(anchorRect);

                    if (wrapper != null) {
                        wrapper.onVisibleRectWithAnchor(targetRect, anchorRect);
                    }
                }
            }
        }

        return targetRect;
    }

    private boolean containsUid(String uid, List<AuchorBean> auchorBeanList) {
        for (AuchorBean bean : auchorBeanList) {
            if (uid.equals(bean.getUid())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The two callbacks separate a measured avatar, drawn as a circle, from a measured live view
     * with its enclosing cover rectangle, drawn as a rectangle.
     */
    interface OnGlobalRectWrapper {
        void onVisibleRect(@NonNull Rect targetRect);

        void onVisibleRectWithAnchor(@NonNull Rect targetRect, @NonNull Rect anchorRect);
    }
}
