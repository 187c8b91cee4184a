/*
 * Shows a tip row whose text is the entry's traceId, plus a time row that appears only for
 * selected entries. The constructor picks one of two layouts by chat type, bindData passes only
 * entries with unreadCount 2 to bindEntry2, and no click listeners are attached.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;

public class ChatTishiHolder extends ChatHolder {
	private LinearLayout timeLayout4;
	private TextView timeText;

	private TextView contentText;

	public ChatTishiHolder(Context context, int chatType,int unreadCount) {
		super(context, chatType,unreadCount);
		// Both layouts must carry the same view ids, because the lookups below run against
		// whichever one was inflated.
		if (getChatType() == 0) {
			itemView = LinearLayout.inflate(context, R.layout.chatactivity_tishi, null);
		} else if (getChatType() == 1) {
			itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_tishi, null);
		}

		timeLayout4 = (LinearLayout) itemView.findViewById(R.id.chat_tishi_timelayout);
		timeText = (TextView) itemView.findViewById(R.id.chat_tishi_text_textview_time);

		contentText = (TextView) itemView.findViewById(R.id.chat_tishi_text_textview_chattextcontent);
		this.timeViewId = R.id.chat_tishi_text_textview_time;
		this.timeLayoutId = R.id.chat_tishi_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {

	}

	private void bindEntry2(MessageChatEntry messageChatEntry) {
		if (TextUtils.isEmpty(messageChatEntry.traceId)) {
			contentText.setText("");
		} else {
			// The text is replaced only when it differs from what the view already shows.
			if (!messageChatEntry.traceId.equals(contentText.getText().toString())) {
				contentText.setText(messageChatEntry.traceId);
			}
		}
		if (messageChatEntry.isSelected) {
			// The time row shows the entry's tag only while isSelected is set; otherwise GONE
			// removes it from the layout.
			timeLayout4.setVisibility(View.VISIBLE);
			timeText.setText(messageChatEntry.tag);
		} else {
			timeLayout4.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int unreadCount) {
		if (unreadCount == 2) {
			return itemView;
		} else {
			return itemView;
		}
	}

	@Override
	public void bindData(MessageChatEntry message, int position) {
		// Any other unreadCount leaves the row as it was last bound.
		if (message == null || message.unreadCount != 2)
			return;
		
		bindEntry2(message);

	}

}
