package com.bralefen.bar.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bar.adapter.BarChatAdapter;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.message.BarBaseChat;
import com.bralefen.bar.message.BarOfficeChat;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.chat.ChatAdapterDecoration;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.gradual.GradualRecycleView;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat list with an unread counter for messages that arrive while auto-scroll is off.
 */
public class BarChatGroup {
    private ConstraintLayout layout;
    private GradualRecycleView recyclerView;

    private BarChatAdapter adapter;

    private int maxCount = 1000;
    /**
     * Base gap between the list bottom and the layout bottom; setBottomOffset adds to it.
     */
    private int bottomOffset = DisplayUtils.dpToPx(50);
    private List<BarBaseChat> chatList = new ArrayList<>();

    private int unreadCount = 0;
    private String unreadSuffix = StringUtils.getString(R.string.views_unread_msg);
    private TextView unreadTip;

    private ChatGroupListener listener;

    public BarChatGroup(ConstraintLayout layout) {
        this.layout = layout;

        recyclerView = (GradualRecycleView) layout.findViewById(R.id.bar_gradual_list);
        unreadTip = (TextView) layout.findViewById(R.id.bar_chat_unread_tip);

        setupViews(layout);
    }

    private void setupViews(ConstraintLayout layout) {
        Context context = layout.getContext();

        adapter = new BarChatAdapter(context, chatList);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new ChatAdapterDecoration(context));
        // DSTINDecoration is for androidx lists; this support list fades its top edge itself.
        recyclerView.setVerticalFadingEdgeEnabled(true);
        recyclerView.setOnScrollToEndListener(new GradualRecycleView.OnScrollToEndListener() {
            @Override
            public void onScrollToEnd(boolean toEnd) {
                // Reaching the end clears the counter. Leaving the end shows the tip only if
                // unread messages exist.
                if (toEnd) {
                    if (unreadTip.getVisibility() != View.GONE) {
                        unreadCount = 0;
                        unreadTip.setVisibility(View.GONE);
                    }
                } else {
                    if (unreadCount > 0 && unreadTip.getVisibility() != View.VISIBLE) {
                        unreadTip.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        unreadTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unpauses the list and calls d with the last index, then resets the unread state.
                recyclerView.setPaused(false);
                recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                unreadCount = 0;
                unreadTip.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 把自己抬高一些
     */
    public void raiseBottom() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        // A fixed 190 dp margin that replaces the base offset rather than adding to it.
        constraintSet.connect(R.id.bar_gradual_bottom, ConstraintSet.BOTTOM, layout.getId(),
                ConstraintSet.BOTTOM, DisplayUtils.dpToPx(190));
        // beginDelayedTransition must come before applyTo so the constraint change is animated.
        TransitionManager.beginDelayedTransition(layout);
        constraintSet.applyTo(layout);
    }

    /**
     * 设置列表底部的偏移高度
     */
    public void setBottomOffset(int offset) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        // Example: offset 100 px gives a margin of dpToPx(50) + 100.
        constraintSet.connect(R.id.bar_gradual_bottom, ConstraintSet.BOTTOM, layout.getId(),
                ConstraintSet.BOTTOM, bottomOffset + offset);
        TransitionManager.beginDelayedTransition(layout);
        constraintSet.applyTo(layout);
    }

    /**
     * 添加聊天消息
     */
    public void addChat(BarBaseChat chat) {
        if (chat == null) {
            return;
        }

        chatList.add(chat);
        // The full list is rebound on each new message.
        adapter.notifyDataSetChanged();

        // d is called only while the list is not paused and auto-scroll is on.
        if (!recyclerView.isPaused() && recyclerView.isAutoScroll()) {
            recyclerView.scrollToPosition(chatList.size() - 1);
        }

        updateUnread(1);
    }

    /**
     * 插入安全提示
     */
    public void addSafeTip() {
        BarOfficeChat safe = new BarOfficeChat();
        safe.setMsg(StringUtils.getString(R.string.bar_safe_chat));
        // Inserted at index 0, so the tip sits above all chat messages.
        chatList.add(0, safe);
        adapter.notifyDataSetChanged();

        if (!recyclerView.isPaused() && recyclerView.isAutoScroll()) {
            recyclerView.scrollToPosition(chatList.size() - 1);
        }

        // A count of 0 leaves the unread total as it is but refreshes the tip.
        updateUnread(0);
    }

    /**
     * 添加官方聊天消息
     * @param msg 消息内容
     */
    public void addOfficeChat(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            BarOfficeChat chat = new BarOfficeChat();
            chat.setMsg(msg);

            addChat(chat);
        }
    }

    private void updateUnread(int count) {
        // While auto-scroll is on, the counter is reset to 0 and the tip hidden, whatever count is
        // passed.
        if (recyclerView.isAutoScroll()) {
            unreadCount = 0;
            unreadTip.setVisibility(View.GONE);
        } else {
            unreadCount += count;

            if (unreadCount == 0) {
                unreadTip.setVisibility(View.GONE);
            } else {
                // Example: 3 unread gives "3" followed by the resource suffix.
                String txt = unreadCount + unreadSuffix;

                unreadTip.setText(txt);
                unreadTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示列表
     */
    public void show() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清空消息记录
     */
    public void clear() {
        chatList.clear();
        adapter.notifyDataSetChanged();

        // The list stays hidden until show() is called again.
        recyclerView.setVisibility(View.GONE);
        unreadTip.setVisibility(View.GONE);

        unreadCount = 0;
    }

    /**
     * 发送聊天消息
     */
    public void sendChat(String effectid, String text) {
        BarNetManager.sendInviteMessage(effectid, text,
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean result) {

                    }

                    @Override
                    public void onResponse(BaseBean result) {
                        // Only a response with errno 0 notifies the listener; failures are
                        // ignored.
                        if (result != null && result.errno == 0) {
                            if (listener != null) {
                                listener.onChatSent();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean result) {

                    }
                });
    }

    public void setListener(ChatGroupListener listener) {
        this.listener = listener;
    }

    public interface ChatGroupListener {
        void onChatSent();
    }
}
