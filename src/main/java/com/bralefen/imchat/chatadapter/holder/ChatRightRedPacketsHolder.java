/*
 * Renders a red-packet message on the right-hand side of a chat. The constructor inflates the
 * layout and caches the title, content area, time row and avatar. bindData passes entries with
 * unreadCount 8 to bindRedPacket, which sets the title text, toggles the time row, applies the
 * fixed width and reloads the avatar from the stored anchor.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatRightRedPacketsHolder extends ChatRightHolder {

	private LinearLayout sendStateLayout;

	/**
	 * Holds the inherited maxWidth, copied at construction and applied as the content width on
	 * each bind.
	 */
	private int giftWidth = 0;

	private TextView titleText;
	private RelativeLayout contentLayout;

	public ChatRightRedPacketsHolder(Context context, int type, int typeViewId) {
		super(context, type, typeViewId);
		giftWidth = maxWidth;
		this.itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_redpacket, null);
		this.sendStateLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_redpacket_layout_sendstate);
		this.timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_redpacket_timelayout);
		this.timeView = (TextView) itemView.findViewById(R.id.chat_right_redpacket_textview_time);
		this.avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_right_redpacket_imageview_userpic);
		this.titleText = (TextView) itemView.findViewById(R.id.chat_right_redpacket_textview_title);
		this.contentLayout = (RelativeLayout) itemView.findViewById(R.id.chat_right_redpacket_contentlayout);

		this.timeViewId = R.id.chat_right_redpacket_textview_time;
		this.timeLayoutId = R.id.chat_right_redpacket_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener click, ChatAdapter.ChatAdapterOnLongclickListener longclick) {

		super.setListeners(click, longclick);

		// Only the content area receives listeners, and only when both handlers are non-null.
		if (click != null && longclick != null) {
			contentLayout.setOnLongClickListener(longclick);
			contentLayout.setOnClickListener(click);
		}
	}

	private void bindRedPacket(MessageChatEntry messageEntry) {
		// A missing red packet or an empty comment falls back to the imchat_gxhc_djdl string; for
		// example, a comment of "" shows that string.
		if (messageEntry.redPacket != null && !TextUtils.isEmpty(messageEntry.redPacket.comment)) {
			titleText.setText(messageEntry.redPacket.comment);
		} else {
			titleText.setText(StringUtilsLite.getString(R.string.imchat_gxhc_djdl));
		}

		if (messageEntry.isSelected) {
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageEntry.tag);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
		// The cast requires contentLayout's parent to be a LinearLayout, otherwise it throws
		// ClassCastException.
		LinearLayout.LayoutParams rllp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rllp.width = giftWidth;
		contentLayout.setLayoutParams(rllp);
		// When no anchor was set through setAuthor, the avatar keeps its previous image.
		if (anchor != null) {
			avatarView.loadData(anchor, null, 0, 0);
		}
	}

	@Override
	public View getView(int type) {
		if (type == 8) {
			return itemView;
		}
		return itemView;

	}

	@Override
	public void bindData(MessageChatEntry data, int type) {
		// Only entries whose unreadCount is 8 are bound; the type argument plays no part.
		if (data != null && data.unreadCount == 8) {
			this.bindRedPacket(data);
		}
	}

}
