/*
 * Builds a left-side row from the pengpeng layout with an image, a title, content text, an
 * optional tip and a time row. bindData accepts only entries with unreadCount 16. It fills the
 * views through bindContent, which ends with the inherited bindCommon, and then stores the sender
 * uid. A tap on the row opens that uid's personal page through ActivityJumpUtils, while taps and
 * long presses on the content container go to the adapter listeners passed to setListeners.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.GoldBorderRoundedView;

public class PengpengHolder extends ChatLeftHolder {
    /**
     * Overwritten on each accepted bind and read only when the row is clicked; while it is null or
     * empty, a click does nothing.
     */
    private String userId;

    private final SimpleDraweeView avatarImage;
    private final View container;
    private final TextView titleText;
    private final TextView contentText;
    private final LinearLayout tipLayout;
    private final TextView tipText;

    public PengpengHolder(Context context, int chatType,int unreadCount) {
        super(context, chatType, unreadCount);
        this.itemView = LayoutInflater.from(context).inflate(R.layout.pengpeng_chat_layout, null);
        container= itemView.findViewById(R.id.pengpeng_content_container);
        timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_timelayout);
        timeView = (TextView) itemView.findViewById(R.id.chat_left_text_textview_time);
        avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_avatar);
        avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.pengpeng_image);
        titleText = (TextView) itemView.findViewById(R.id.pengpeng_title_text);
        contentText = (TextView) itemView.findViewById(R.id.pengpeng_content_text);
        tipLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_text_layout_tishi);
        tipText = (TextView) itemView.findViewById(R.id.chat_left_text_textview_tishi);
        this.timeViewId = R.id.chat_left_text_textview_time;
        this.timeLayoutId = R.id.chat_left_timelayout;
        // The listener reads userId at click time, so one listener serves whichever entry the
        // holder is currently bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userId)) {
                    ActivityJumpUtils.jumpPersonal(itemView.getContext(), userId);
                }
            }
        });
    }

    @Override
    public View getView(int unreadCount) {
        return itemView;
    }

    @Override
    public void bindData(MessageChatEntry message, int position) {
        if (message == null || message.unreadCount != 16)
            return;

        bindContent(message);
        userId = message.uid;

    }

    @Override
    public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setListeners(clickListener, longClickListener);
        // Because the container has its own click listener, touches on it are handled there and do
        // not trigger the row-wide profile jump.
        container.setOnClickListener(clickListener);
        container.setOnLongClickListener(longClickListener);
    }

    private void bindContent(MessageChatEntry messageChatEntry) {
        FrescoImageLoader.getInstance().loadImage(avatarImage, messageChatEntry.avatarLarge);
        titleText.setText(messageChatEntry.userInfoText);
        contentText.setText(messageChatEntry.content);

        // isRead controls the tip row: when it is set, extraJson is shown as the tip; otherwise
        // the row is hidden and its text cleared, so a recycled view shows nothing stale.
        if (messageChatEntry.isRead) {
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setText(messageChatEntry.extraJson);
        } else {
            tipLayout.setVisibility(View.GONE);
            tipText.setText("");
        }
        if (messageChatEntry.isSelected) {
            timeLayout.setVisibility(View.VISIBLE);
            timeView.setText(messageChatEntry.tag);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        // bindCommon runs after all of this holder's own views are set.
        bindCommon(messageChatEntry);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }
}
