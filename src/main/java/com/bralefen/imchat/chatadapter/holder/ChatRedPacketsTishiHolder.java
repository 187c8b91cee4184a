/*
 * Shows a system tip line about red packets in which part of the text can be tapped. The
 * constructor picks one of two layouts from getChatType. setListeners only stores the click
 * listener, and bindData always calls bindTishi. bindTishi builds a SpannableString from traceId
 * and marks the range from readCount to sortOrder as a Clickable that forwards taps to the stored
 * listener. It also toggles the time row.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;

public class ChatRedPacketsTishiHolder extends ChatHolder {
	private TextView contentText;

	private LinearLayout timeLayout3;
	private TextView timeText;
	private ChatAdapter.ChatAdapterOnclickListener clickListener;

	public ChatRedPacketsTishiHolder(Context context,int audienceState,int type) {
		super(context,audienceState,type);
		if (getChatType()==0){
			itemView = LinearLayout.inflate(context, R.layout.chatactivity_redpackets_tishi, null);
		}else if(getChatType()==1){
			itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_redpackets_tishi, null);
		}
		timeLayout3 = (LinearLayout) itemView.findViewById(R.id.chat_redpackets_tishi_timelayout);
		timeText = (TextView) itemView.findViewById(R.id.chat_redpackets_tishi_text_textview_time);
		contentText = (TextView) itemView.findViewById(R.id.chat_redpackets_tishi_text_textview_chattextcontent);
		timeViewId=R.id.chat_redpackets_tishi_text_textview_time;
		timeLayoutId=R.id.chat_redpackets_tishi_timelayout;
	}
 
	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
		// super.setListeners is not called and the long-click listener is dropped, so only the
		// span handles taps.
		this.clickListener = clickListener;
	}

	private void bindTishi(MessageChatEntry messageChat){
		if (TextUtils.isEmpty(messageChat.traceId)){
			contentText.setText("");
		}else{
			SpannableString str = buildClickableText(messageChat);
			contentText.setText(str);
		}
		// LinkMovementMethod routes touches on the TextView to its ClickableSpan; without it the
		// span is drawn but never receives clicks.
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
		if (messageChat.isSelected){
			timeLayout3.setVisibility(View.VISIBLE);
			timeText.setText(messageChat.tag);
		}else{
			timeLayout3.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int type) {
		switch (type) {
		case 2:
			return itemView;
		default:
			return itemView;
		}
	}

	@Override
	public void bindData(MessageChatEntry messageChat ,int position) {
		bindTishi(messageChat);
	}

	private SpannableString buildClickableText(MessageChatEntry messageChat) {
		SpannableString spanString = new SpannableString(messageChat.traceId);
		// The span is set only when 0 <= readCount < length and 0 <= sortOrder <= length. For
		// example, a traceId of length 10 with readCount 4 and sortOrder 8 makes characters 4 to 7
		// clickable, while sortOrder 11 leaves the whole text plain.
		if (spanString!=null&&spanString.length()>messageChat.readCount&&spanString.length()>=messageChat.sortOrder&&messageChat.readCount>=0&&messageChat.sortOrder>=0){
			spanString.setSpan(new Clickable(clickListener), messageChat.readCount, messageChat.sortOrder,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanString;
	}
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
			ds.setColor(Color.parseColor("#FB6C13"));
		}

	}
}
