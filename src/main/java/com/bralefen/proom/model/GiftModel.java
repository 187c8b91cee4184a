/*
 * Builds the data for gift-flight animations in a room. sendGift and sendMultiGift describe gifts
 * the current user sends, and receiveGift holds incoming copies until every receiver of one send
 * has arrived; all three hand a GiftAnimBuildData to the anim listener. Seat positions and mic
 * state come from the mic listener, and the main listener only decides, in fillAnimData, whether a
 * multi animation may play. The three builders are synchronized on the instance and share the
 * sequence counter and the pending list.
 */
package com.bralefen.proom.model;

import android.graphics.Rect;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.gift.send.GiftAnimBuildData;
import com.bralefen.detail.gift.send.GiftDataController;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GiftModel extends BaseModel {
    private GiftMainListener mainListener;
    private GiftAnimListener animListener;
    private MicListener micListener;
    private boolean firstQuanmaiGift = false;
    private int iconWidth = DensityUtil.dpToPx(42.0f);
    private int iconHeight = DensityUtil.dpToPx(42.0f);
    /**
     * Key of each locally sent gift: it runs 1 to 1000 and then wraps to 0, so keys repeat every
     * 1001 sends.
     */
    private int sequence = 0;
    private GiftDataController dataController;
    /**
     * Received copies whose send still lacks receivers. An entry leaves when its batch dispatches,
     * or when the same author's gift with another batch key arrives.
     */
    private List<ChatGift> pendingGifts;

    public GiftModel(){
        dataController = new GiftDataController();
        pendingGifts = new ArrayList<>();
    }

    /**
     * Looks the rects up again for data that is already built. For a multi-target gift, it returns
     * at the first uid in keys whose rect is null; by then startRect is already replaced, but
     * startRects and multi are left as they were. Otherwise multi is turned off unless the main
     * listener reports ready.
     */
    public void fillAnimData(GiftAnimBuildData data){
        if (data.useEndRect){
            data.startRect = getCenterRect(data.id);
            List<Rect> rects = new ArrayList<>();
            for (String uid : data.keys){
                Rect r = getRect(uid);
                if (r != null){
                    rects.add(r);
                }else {
                    return;
                }
            }
            data.startRects = rects;
        }else {
            data.startRect = getSeatRect(data.id, data.tag);
            data.endRect = getRect(data.tag);
        }
        if (!canShowMain()){
            data.multi = false;
        }
    }

    //发送礼物
    public synchronized void sendGift(String name, String toUid, int stage){
        sequence++;
        if (sequence > 1000){
            sequence = 0;
        }
        GiftAnimBuildData data = new GiftAnimBuildData();
        data.width = iconWidth;
        data.height = iconHeight;
        data.name = name;
        data.id = UserUtils.getUid();
        data.tag = toUid;
        data.loop = isOnMic(data.id);
        data.multi = true;
        data.repeatCount = 1000;
        data.key = String.valueOf(sequence);
        data.stage = stage;
        // The gift starts at the rect findReceiverRect gives for the sender and receiver pair, and
        // ends at the receiver's seat.
        data.startRect = getSeatRect(data.id, data.tag);
        data.endRect = getRect(data.tag);
        dispatchAnim(data);
    }

    //发送全麦礼物
    public synchronized void sendMultiGift(String name, List<String> uids, int stage){
        sequence++;
        if (sequence > 1000){
            sequence = 0;
        }
        GiftAnimBuildData data = new GiftAnimBuildData();
        data.width = iconWidth;
        data.height = iconHeight;
        data.name = name;
        data.id = UserUtils.getUid();
        data.loop = isOnMic(data.id);
        data.multi = true;
        data.repeatCount = 1000;
        data.key = String.valueOf(sequence);
        data.stage = stage;
        List<Rect> rects = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Uids without a seat are dropped from both lists together, so startRects[i] stays the
        // seat of keys[i]. Without a mic listener every uid gets an empty Rect and none is
        // dropped.
        for (String uid : uids){
            Rect r = getRect(uid);
            if (r != null){
                rects.add(r);
                ids.add(uid);
            }
        }
        data.startRects = rects;
        data.startRect = getCenterRect(data.id);
        data.keys = ids;
        data.useEndRect = true;
        dispatchAnim(data);
    }

    //收到礼物
    public synchronized void receiveGift(ChatGift chatGift){
        if (null == chatGift || null == chatGift.mGiftBean) {
            return;
        }
        AuchorBean author = chatGift.mAuthorBean;
        GiftBean gift = chatGift.mGiftBean;
        GiftRelativeInfo relativeInfo = gift.relativeInfo;
        firstQuanmaiGift = chatGift.isFirstProomQuanmaiQiftMessage;//是否是第一笔的全场送礼
        // A custom repeat count replaces the default stage of 1, cast to int.
        int stage = 1;
        if (chatGift.mGiftBean.relativeInfo.customRepeat != null) {
            stage = (int) chatGift.mGiftBean.relativeInfo.customRepeat.number;
        }
        GiftAnimBuildData data = new GiftAnimBuildData();
        data.width = iconWidth;
        data.height = iconHeight;
        data.name = gift.icon;
        data.path = gift.pic;
        data.id = author.uid;
        data.stage = stage;
        data.key = relativeInfo.repeatId;
        data.loop = isOnMic(author.uid);
        data.step = relativeInfo.repeatNum;
        data.chatGift = chatGift;
        if (micListener != null){
            data.startRect = micListener.getSeatRectByUid(author.uid);
        }
        String batchKey = batchKeyOf(chatGift);
        List<ChatGift> batch = new ArrayList<>();
        // The walk runs from the end so that removals don't shift unvisited indexes, and each
        // match is inserted at the front to keep arrival order. A pending copy from the same
        // author with another key is discarded along with its unfinished batch.
        for (int i = pendingGifts.size() - 1; i >= 0; i--){
            ChatGift cg = pendingGifts.get(i);
            if (batchKey.equals(batchKeyOf(cg))){
                batch.add(0, cg);
            }else if (Objects.equals(author.uid, cg.mAuthorBean.uid)){
                pendingGifts.remove(i);
            }
        }
        // Example with mReceiverSize 3: the first copy gives [g1] and is parked, the second gives
        // [g1, g2], and the third gives [g1, g2, g3], which dispatches. With 1 a gift dispatches
        // at once; with 0 it dispatches at once with no targets and is never parked.
        if (batch.size() < chatGift.mReceiverSize){
            batch.add(chatGift);
            pendingGifts.add(chatGift);
        }
        if (batch.size() == chatGift.mReceiverSize){
            List<Rect> rects = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            // The dispatched data keeps the last copy's key, step and chatGift; the seat start set
            // above is replaced by the center rect.
            for (ChatGift cg : batch){
                Rect r = getRect(cg.mReceiver.uid);
                if (r != null){
                    rects.add(r);
                    ids.add(cg.mReceiver.uid);
                }
            }
            data.keys = ids;
            data.startRect = getCenterRect(data.id);
            data.useEndRect = true;
            data.startRects = rects;
            // Removed before dispatch so the next batch starts empty.
            pendingGifts.removeAll(batch);
            dispatchAnim(data);
        }
    }

    /**
     * Example: author a1, repeatId r7u42 for receiver u42 and repeatNum 5 give a1|r7|5, the same
     * key as the copy for receiver u9 with repeatId r7u9.
     */
    private String batchKeyOf(ChatGift cg){
        GiftRelativeInfo info = cg.mGiftBean.relativeInfo;
        // ChatGift.parseListChatGift folds each receiver's uid into its copy's repeatId, so that
        // suffix is left out to keep the receivers of one send in one batch.
        String repeatId = info.repeatId;
        if (repeatId != null && cg.mReceiver != null && cg.mReceiver.uid != null && repeatId.endsWith(cg.mReceiver.uid)) {
            repeatId = repeatId.substring(0, repeatId.length() - cg.mReceiver.uid.length());
        }
        return cg.mAuthorBean.uid + "|" + repeatId + "|" + info.repeatNum;
    }

    private boolean canShowMain(){
        if (mainListener != null){
            return mainListener.isReady();
        }
        return false;
    }

    public void setMainListener(GiftMainListener mainListener){
        this.mainListener = mainListener;
    }

    private void dispatchAnim(GiftAnimBuildData data){
        if (animListener != null){
            animListener.onAnimBuild(data);
        }
    }

    public void setAnimListener(GiftAnimListener animListener) {
        this.animListener = animListener;
    }

    public Rect getSeatRect(String uid, String receiverId){
        if (micListener != null){
            return micListener.findReceiverRect(uid, receiverId, iconWidth, iconHeight);
        }
        return new Rect();
    }

    private Rect getCenterRect(String uid){
        if (micListener != null){
            return micListener.getMicRect(uid, iconWidth, iconHeight);
        }
        return new Rect();
    }

    /**
     * Where a sent gift flies from: the sender's seat.
     */
    public Rect getStartRect(String uid, String tag){
        // tag is not read. Like getEndRect, this returns the seat of uid, and null rather than an
        // empty Rect when no mic listener is set.
        return micListener != null ? micListener.getSeatRectByUid(uid) : null;
    }

    /**
     * Where a sent gift lands: the seat of the user it is for.
     */
    public Rect getEndRect(String uid){
        return micListener != null ? micListener.getSeatRectByUid(uid) : null;
    }

    /**
     * The loops here treat only null as "no seat", so the empty Rect returned without a listener
     * counts as a seat.
     */
    public Rect getRect(String uid){
        if (micListener != null){
            return micListener.findSeatRect(uid, iconWidth, iconHeight);
        }
        return new Rect();
    }

    private boolean isOnMic(String uid){
        if (micListener != null){
            return micListener.isMicOpen(uid);
        }
        return false;
    }

    public void onMicChanged(AuchorBean user, String anchorMicSeat, int anchorMicEnable, int micSeatStatus){
        if (micListener != null){
            micListener.onMicUpdate(user, anchorMicSeat, anchorMicEnable, micSeatStatus);
        }
    }

    public void setMicListener(MicListener micListener) {
        this.micListener = micListener;
    }

    /**
     * Because destroy calls clearListener, destroying a GiftModel detaches all four listeners;
     * pendingGifts is kept.
     */
    @Override
    public void clearListener() {
        super.clearListener();
        micListener = null;
        mainListener = null;
        animListener = null;
    }

    public interface GiftMainListener{
        boolean isReady();
    }

    public interface GiftAnimListener{
        void onAnimBuild(GiftAnimBuildData data);
    }

    /**
     * Where the seats are, for the gift animations. A mic holder answers either the first six
     * (by size) or the last six (by the gift's kind and count); each set falls back on the other.
     */
    public interface MicListener{
        default Rect findSeatRect(String uid, int width, int height) {
            return getAvatarRect(uid);
        }

        default Rect findReceiverRect(String sendUid, String receiverId, int width, int height) {
            return getFlyRect(sendUid, receiverId, 0, 0);
        }

        default void onMicUpdate(AuchorBean user, String anchorMicSeat, int anchorMicEnable, int micSeatStatus) {
        }

        default boolean isMicOpen(String uid) {
            return isOnSeat(uid);
        }

        default Rect getSeatRectByUid(String uid) {
            return getStartRect(uid, 0, 0);
        }

        default Rect getMicRect(String uid, int width, int height) {
            return getAvatarRect(uid);
        }

        /**
         * The lower-level lookups default to false, null or nothing. A listener that overrides
         * neither set therefore reports no seats and no open mic.
         */
        default boolean isOnSeat(String uid) {
            return false;
        }

        default Rect getStartRect(String giver, int rewardSubType, int count) {
            return null;
        }

        default Rect getEndRect(String giver, int rewardSubType, int count) {
            return null;
        }

        default Rect getFlyRect(String giver, String receiverUid, int rewardSubType, int count) {
            return null;
        }

        default void onShowEmotion(AuchorBean author, String url, int displayMode, int duration) {
        }

        default Rect getAvatarRect(String uid) {
            return null;
        }
    }
}
