/*
 * Binds one Conversation into a swipeable list row. onCreate finds the views once. onSetValues
 * stores the item and the adapter's listener, then fills time, content, title, icon and unread
 * badge. onSiwpButtonDelete later reports that stored item to the listener. The conversation type
 * decides which title and icon are used.
 */
package com.bralefen.yuewan.message.conversation;

import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.adapter.swip.SwipItemHolder;

public class ConversationItemHolder extends SwipItemHolder<Conversation> {

    SimpleDraweeView singleIcon;//头像
    TextView messageNum;//未读数
    TextView nameView;//名字
    TextView timeView;//时间
    TextView contentView;//内容

    private ConversationItemListener listener;
    private Conversation targetItem;

    @Override
    public void onCreate(int position) {
        super.onCreate(position);
        singleIcon = (SimpleDraweeView) getView().findViewById(R.id.OM);
        messageNum = (TextView) getView().findViewById(R.id.yI);
        nameView = (TextView) getView().findViewById(R.id.AG);
        timeView = (TextView) getView().findViewById(R.id.Sh);
        contentView = (TextView) getView().findViewById(R.id.ju);

        // Taps on the content text are forwarded to the row view, so they fire the row's own click
        // handling.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getView().performClick();
            }
        });
    }

    /**
     * Uses the item and listener from the latest onSetValues. Before any bind, listener is null
     * and the delete is ignored.
     */
    @Override
    public void onSiwpButtonDelete() {
        if (listener != null) {
            listener.onItemDelete(targetItem);
        }
    }

    @Override
    public void onSetValues(Conversation item, PositionInfo positionInfo) {
        targetItem = item;
        // The adapter's listener must implement ConversationItemListener, as MessageChatFragment's
        // does, or this cast throws.
        listener = (ConversationItemListener) getListener();
        int unreadcount = item.unReadCount;
        // A time of 0 or less clears the label, so a recycled row does not keep the previous
        // conversation's time.
        if (item.mTime > 0) {
            String timeStr = MessageUtils.getConversationTime(item.mTime);
            timeView.setText(timeStr);
        } else {
            timeView.setText("");
        }
        HLog.write("ConversationItemHolder", "onSetValues uid:" + item.userId + ",name:" + item.title + ",content:" + item.content);
        // Type 1 uses the conversation's own title and a rounded cover. Type 14 uses its title and
        // avator. Types 15 to 22 use fixed titles and bundled drawables.
        if (item.type == 1) {
            contentView.setText(item.content);
            nameView.setText(item.title);
            FrescoImageLoader.getInstance().loadRoundedImage(singleIcon, item.cover);
        } else {
            contentView.setText(item.content);
            if (item.type == 14) {
                nameView.setText(item.title);
                FrescoImageLoader.getInstance().loadImage(singleIcon, item.avator);
            } else if (item.type == 15) {
                nameView.setText("花吱小助手");
                FrescoImageLoader.getInstance().loadResourceId(singleIcon, R.drawable.wP);
            } else if (item.type == 16) {
                nameView.setText("关注");
                FrescoImageLoader.getInstance().loadResourceId(singleIcon, R.drawable.wT);
            } else if (item.type == 20) {
                nameView.setText("点赞通知");
                FrescoImageLoader.getInstance().loadResourceId(singleIcon, R.drawable.wQ);
            } else if (item.type == 21) {
                nameView.setText("心愿单设置提醒");
                FrescoImageLoader.getInstance().loadResourceId(singleIcon, R.drawable.rR);
            } else if (item.type == 22) {
                nameView.setText("心愿礼物赠送通知");
                FrescoImageLoader.getInstance().loadResourceId(singleIcon, R.drawable.rQ);
            } else if (item.type == 17) {
                nameView.setText("抢单通知");
                FrescoImageLoader.getInstance().loadResourceId(singleIcon, R.drawable.wO);
            } else if (item.type == 18) {
                nameView.setText("订单通知");
                FrescoImageLoader.getInstance().loadResourceId(singleIcon, R.drawable.wS);
            } else if (item.type == 19) {
                nameView.setText("接单通知");
                FrescoImageLoader.getInstance().loadResourceId(singleIcon, R.drawable.wR);
            }
        }
        // Zero or negative counts hide the badge but keep its space. Counts above 99 are capped:
        // 150 shows "99+", 7 shows "7".
        if (unreadcount < 0) {
            messageNum.setVisibility(View.INVISIBLE);
        } else if (unreadcount == 0) {
            messageNum.setVisibility(View.INVISIBLE);
        } else {
            messageNum.setVisibility(View.VISIBLE);
            if (unreadcount > 99) {
                messageNum.setText("99+");
            } else {
                messageNum.setText(String.valueOf(unreadcount));
            }
        }
    }

    @Override
    public int getSwipContentLayout() {
        return R.layout.ck;
    }
}
