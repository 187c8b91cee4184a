/*
 * Renders another kind of tip row, with traceId as its text and the entry's tag in a time row when
 * the entry is selected. The constructor selects the layout by chat type 0 or 1, bindData forwards
 * only entries with unreadCount 12 to bindEntry3, and setListeners attaches nothing.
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

public class GeneralTishii extends ChatHolder {
	private LinearLayout timeLayout5;
	private TextView timeText;

	private TextView contentText;

	public GeneralTishii(Context context,int chatType,int unreadCount) {
		super(context, chatType,unreadCount);
		// The two layouts share view ids, so the same findViewById calls serve either one.
		if (getChatType() == 0) {
			itemView = LinearLayout.inflate(context, R.layout.chatactivity_generaltishi, null);
		} else if (getChatType() == 1) {
			itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_generaltishi, null);
		}

		timeLayout5 = (LinearLayout) itemView.findViewById(R.id.chat_generaltishi_timelayout);
		timeText = (TextView) itemView.findViewById(R.id.chat_generaltishi_text_textview_time);

		contentText = (TextView) itemView.findViewById(R.id.chat_generaltishi_text_textview_chattextcontent);
		this.timeViewId = R.id.chat_generaltishi_text_textview_time;
		this.timeLayoutId = R.id.chat_generaltishi_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {

	}

	private void bindEntry3(MessageChatEntry messageChatEntry) {
		// An empty or null traceId clears the text; otherwise setText runs only when the shown
		// string differs.
		if (TextUtils.isEmpty(messageChatEntry.traceId)) {
			contentText.setText("");
		} else {
			if (!messageChatEntry.traceId.equals(contentText.getText().toString())) {
				contentText.setText(messageChatEntry.traceId);
			}
		}
		if (messageChatEntry.isSelected) {
			timeLayout5.setVisibility(View.VISIBLE);
			timeText.setText(messageChatEntry.tag);
		} else {
			timeLayout5.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int unreadCount) {
		if (unreadCount == 12) {
			return itemView;
		} else {
			return itemView;
		}
	}

	@Override
	public void bindData(MessageChatEntry message, int position) {
		// Entries with other unreadCount values return early, so the views are left untouched.
		if (message == null || message.unreadCount != 12)
			return;
			bindEntry3(message);

	}

}
