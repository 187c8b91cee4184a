/*
 * Draws an incoming red-packet message. The constructor inflates the row and records the time view
 * ids, and setListeners attaches both listeners to the content block. bindData forwards entries
 * whose unreadCount is 7 to bindRedPacket. That method sets the title from the packet's comment or
 * a fallback string and toggles the time row. It then forces the block to the width captured at
 * construction and ends with bindCommon for the avatar.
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
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatLeftRedPacketsHolder extends ChatLeftHolder {
	private TextView titleText;
	private RelativeLayout contentLayout;
	private int contentWidth=0;

	public ChatLeftRedPacketsHolder(Context context,int audienceState,int type) {
		super(context,audienceState,type);
		// maxWidth comes from the base class; copying it here fixes the block width for the life
		// of the holder.
		contentWidth=maxWidth;
		itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_left_redpacket, null);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_avatar);
		timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_redpacket_timelayout);
		timeView = (TextView) itemView.findViewById(R.id.chat_left_redpacket_textview_time);
		titleText=(TextView) itemView.findViewById(R.id.chat_left_redpacket_textview_title);
		contentLayout=(RelativeLayout) itemView.findViewById(R.id.chat_left_redpacket_contentlayout);
		timeViewId=R.id.chat_left_redpacket_textview_time;
		timeLayoutId=R.id.chat_left_redpacket_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
		super.setListeners(clickListener,longClickListener);
		if (clickListener!=null&&longClickListener!=null){
			contentLayout.setOnLongClickListener(longClickListener);
			contentLayout.setOnClickListener(clickListener);
		}
	}

	private void bindRedPacket(MessageChatEntry messageChat){
		// The fallback string is used both when redPacket is null and when its comment is empty.
		if(messageChat.redPacket!=null&&!TextUtils.isEmpty(messageChat.redPacket.comment)){
			titleText.setText(messageChat.redPacket.comment);
		}else{
			titleText.setText(StringUtilsLite.getString(R.string.imchat_gxhc_djdl));
		}
		if (messageChat.isSelected){
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageChat.tag);
		}else{
			timeLayout.setVisibility(View.GONE);
		}
		// Reapplying the width on each bind keeps recycled rows at the same fixed width.
		RelativeLayout.LayoutParams linearParams1=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		linearParams1.width=contentWidth;
		contentLayout.setLayoutParams(linearParams1);
		LivingLog.debug("ChatLeftRedPacketsHolder", "红包消息个人头像=messageChat.otherPic="+messageChat.displayText);
		bindCommon(messageChat);
	}

	@Override
	public View getView(int type) {
		switch (type) {
		case 7:
			return itemView;
		default:
			return itemView;
		}
	}

	@Override
	public void bindData(MessageChatEntry messageChat,int position) {
		if (messageChat!=null){
			// Entries with any other unreadCount are ignored, and the row keeps its earlier
			// content.
			switch (messageChat.unreadCount) {
				case 7:
					bindRedPacket(messageChat);
					break;
			}
		}
	}

}
