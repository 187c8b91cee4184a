/*
 * Turns incoming chat messages into FlyItems and feeds them to a list of FlyView lanes. enqueue
 * hands an item straight to the first lane in state 1; otherwise it parks the item in one of three
 * queues chosen by giftLevel. Lanes pull waiting items through nextItem, which drains level 3,
 * then level 2, then the rest. Each lane is registered with this manager as its item provider and
 * gets a one-second longer animation duration than the lane before it. The other methods clear
 * queues and lanes, toggle visibility and set the bottom margin of the first lane for the current
 * screen mode.
 */
package com.bralefen.detail.fly;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatShareVideo;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.LinkedList;
import java.util.List;

//提供视图，然后给FlyItemView，流程很简单：1.获取弹幕的视图view，2.给弹幕视图view初始化等待，等待开始弹幕，弹幕飞过开始飞结束等等监听，3.开始弹幕的绘制；
public class FlyManager implements FlyView.FlyItemProvider {

    public static final String TAG = "FlyItem_manager";

    /**
     * Holds giftLevel 1 items and every item whose level is neither 2 nor 3, including the default
     * 0.
     */
    LinkedList<FlyItem> primaryQueue = new LinkedList<>();

    LinkedList<FlyItem> secondaryQueue = new LinkedList<>();

    /**
     * giftLevel 3 items, which nextItem serves before the other two queues.
     */
    LinkedList<FlyItem> tertiaryQueue = new LinkedList<>();

    public List<FlyView> flyViews;

    /**
     * Duration of the first lane in seconds; each later lane gets one second more.
     */
    public static final int BASE_DURATION_SECONDS = 9;

    /**
     * Bottom margins in pixels, read from dimension resources in the constructor. landMarginBottom
     * serves both the portrait-with-bottom-fragment case and setLandMargin.
     */
    private int marginBottomLand = 0;

    private int marginBottom = 0;

    private int landMarginBottom = 0;

    
    /**
     * 屏幕中显示多少条弹幕
     * @param flyViews 显示弹幕的视图
     */
    public FlyManager(List<FlyView> flyViews) {
        this.flyViews = flyViews;
        if (flyViews != null) {
            // With three lanes, the durations are 9000, 10000 and 11000 ms; a null list leaves no
            // lane configured.
            int duration = BASE_DURATION_SECONDS;
            for (FlyView view : flyViews) {
                view.setAnimationDuration(duration * 1000);
                view.setFlyItemProvider(this);
                duration += 1;
            }
        }
        marginBottomLand = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.fly_margin_bottom_land);
        marginBottom = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.fly_margin_bottom);
        landMarginBottom = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.fly_land_margin_bottom);
    }

    
    /**
     * 设置弹幕点击监听器
     * @param onItemClickListener
     */
    public void setOnItemClickListener(FlyItemView.OnFlyItemClickListener onItemClickListener) {
        if (flyViews != null) {
            for (FlyView view : flyViews) {
                view.setOnFlyItemClickListener(onItemClickListener);
            }
        }
    }

    /**
     * first puts a queued item at the head of its queue instead of the tail, and has no effect
     * when a lane is free. The lane loop reads flyViews without a null check, so the list must be
     * set.
     */
    public void enqueue(FlyItem item, boolean first) {
        // 可以立即飞， 否则丢到等待的队列里面。
        for (FlyView view : flyViews) {
            // Takes the first lane in state 1, which the log calls idle, so lanes earlier in the
            // list win.
            if (view.getState() == 1) {
                LivingLog.e("FlyItem", "find idle flyview");
                view.startFly(item);
                return;
            }
        }

        // The queue is chosen by giftLevel; any level other than 2 or 3 goes to the primary queue.
        switch (item.giftLevel) {
            case 1:
                if (first) {
                    primaryQueue.addFirst(item);
                } else {
                    primaryQueue.add(item);
                }
                break;
            case 2:
                if (first) {
                    secondaryQueue.addFirst(item);
                } else {
                    secondaryQueue.add(item);
                }
                break;
            case 3:
                if (first) {
                    tertiaryQueue.addFirst(item);
                } else {
                    tertiaryQueue.add(item);
                }
                break;
            default:
                if (first) {
                    primaryQueue.addFirst(item);
                } else {
                    primaryQueue.add(item);
                }
                break;
        }
    }

    private void insertBeforeOthers(FlyItem item) {
        int index = 0;
        for (int i = 0; i < primaryQueue.size(); i += 1) {
            if (!TextUtils.equals(primaryQueue.get(i).sender.uid, item.sender.uid)) {
                // 是别人，
                if (!primaryQueue.get(i).sender.isOfficial()) {
                    // 不是官方
                    index = i;
                    break;
                }
            }
        }
        primaryQueue.add(index, item);
    }


    public void addChatMessage(ChatMsg msg) {
        if (msg == null) {
            return;
        }
        // type, giftLevel and songId are copied so FlyItemView can pick the bubble style, the text
        // and the fast-singing label.
        FlyItem item = new FlyItem(msg.text, msg.mAuthorBean);

        item.chatType = msg.type;
        item.giftLevel = msg.giftLevel;
        item.songId = msg.songid;
        // send message to fly queue.
        enqueue(item, false);
    }

    public void addTextMessage(BaseChatText textMsg) {
        if (textMsg == null) {
            return;
        }
        // mAuthorBean must be non-null, because its level is read below without a check. giftLevel
        // stays 0, so a queued item goes to the primary queue.
        FlyItem flyItem = new FlyItem(textMsg.text, textMsg.mAuthorBean);
        // update level
        if (textMsg.mAuthorBean.level >= PreferenceManager.getFlyLevelThreshold()) {
            flyItem.type = FlyItem.TYPE_LEVEL_UP;
        }
        flyItem.chatType = textMsg.type;
        enqueue(flyItem, false);
    }

    public void addShareVideo(ChatShareVideo shareVideo) {
        if (shareVideo == null) {
            return;
        }
        // The video fields and the receiver are copied; FlyItemView compares sender and receiver
        // uids to choose the myself wording.
        FlyItem item = new FlyItem(shareVideo.text, shareVideo.mAuchorBean);
        item.chatType = shareVideo.type;
        item.url = shareVideo.url;
        item.videoId = shareVideo.videoid;
        item.coverUrl = shareVideo.coverurl;
        item.receiver = shareVideo.receiver;
        enqueue(item, false);
    }

    public void addFansGroupLevel(ChatFansGroupMemberLevel msg) {
        // Messages with empty text are dropped before any item is built.
        if (msg == null || TextUtils.isEmpty(msg.text)) {
            return;
        }

        FlyItem flyItem = new FlyItem(msg.text,msg.mAuthorBean);
        flyItem.chatType = msg.type;
        // The fans-group type gives the item the star-decorated style in FlyItemView.
        flyItem.type = FlyItem.TYPE_FANS_GROUP;
        enqueue(flyItem,false);
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hidden lanes take no layout space.
        int value = View.GONE;
        if (visible) {
            value = View.VISIBLE;
        }
        if (flyViews != null) {
            for (FlyView flyview : flyViews) {
                flyview.setVisibility(value);
            }
        }
    }

    @Override
    public FlyItem nextItem() {
        // 按 giftLevel 从高到低取
        if (tertiaryQueue.size() > 0) {
            return tertiaryQueue.poll();
        }

        if (secondaryQueue.size() > 0) {
            return secondaryQueue.poll();
        }

        // null is returned only when all three queues are empty.
        if (primaryQueue.size() == 0) {
            return null;
        }
        return primaryQueue.poll();
    }

    public boolean isSelfMessage(BaseChatText msg) {
        // Compares the author uid with the signed-in user id; a null message or author gives
        // false.
        return (msg != null && msg.mAuthorBean != null
                && TextUtils.equals(msg.mAuthorBean.getUid(),
                UserUtils.getUserId()));
    }

    /**
     * Empties all three queues and calls cancelMoving on each lane, skipping null entries.
     */
    public void clearQueues() {
        primaryQueue.clear();
        secondaryQueue.clear();
        tertiaryQueue.clear();
        if (flyViews != null) {
            for (FlyView flyview : flyViews) {
                if (flyview != null) {
                    flyview.cancelMoving();
                }

            }
        }
    }

    /**
     * Does what clearQueues does, plus recycleIdleViews on each lane.
     */
    public void clearAll() {
        primaryQueue.clear();
        secondaryQueue.clear();
        tertiaryQueue.clear();
        if (flyViews != null) {
            for (FlyView flyview : flyViews) {
                if (flyview != null) {
                    flyview.cancelMoving();
                    flyview.recycleIdleViews();
                }

            }
        }
    }

    /**
     * Only the first lane gets a margin, and landscape takes priority over hasBottomFragment. The
     * lane's layout params must be RelativeLayout.LayoutParams, or the cast fails.
     */
    public void setMarginForMode(boolean isLandscape, boolean hasBottomFragment) {
        if (flyViews != null && flyViews.size() > 0) {
            FlyView view = flyViews.get(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (isLandscape) {
                params.setMargins(0, 0, 0, marginBottomLand);
            } else if (hasBottomFragment) {
                params.setMargins(0, 0, 0, landMarginBottom);
            } else {
                params.setMargins(0, 0, 0, marginBottom);
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * Acts only on the lane at index 1 and does nothing when there are fewer than two lanes.
     */
    public void setSecondViewAvailable(boolean available) {
        if (flyViews.size() > 1) {
            final FlyView secondaryView = flyViews.get(1);
            if (available) {
                secondaryView.setAvailable();
            } else {
                secondaryView.setNotAvailable();
            }
        }
    }

    /**
     * Fixed 235 dp bottom margin on the first lane, converted to pixels.
     */
    public void setTallMargin() {
        if (flyViews != null && flyViews.size() > 0) {
            FlyView view = flyViews.get(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, DisplayUtils.dip2px(235f));
            view.setLayoutParams(params);
        }
    }

    /**
     * Restores the portrait margin read in the constructor.
     */
    public void resetMargin() {
        if (flyViews != null && flyViews.size() > 0) {
            FlyView view = flyViews.get(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, marginBottom);
            view.setLayoutParams(params);
        }
    }

    /**
     * Fixed 215 dp bottom margin on the first lane, converted to pixels.
     */
    public void setMediumMargin() {
        if (flyViews != null && flyViews.size() > 0) {
            FlyView view = flyViews.get(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, DisplayUtils.dip2px(215f));
            view.setLayoutParams(params);
        }
    }

    /**
     * Uses landMarginBottom, the same value that setMarginForMode applies for portrait with a
     * bottom fragment.
     */
    public void setLandMargin() {
        if (flyViews != null && flyViews.size() > 0) {
            FlyView view = flyViews.get(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, landMarginBottom);
            view.setLayoutParams(params);
        }
    }

}
