/*
 * Shows a tip row whose traceId text carries two clickable ranges, plus an optional time row.
 * setListeners stores the adapter click listener, and bindData hands entries with unreadCount 13
 * to bindEntry4, which builds the text through buildSpannable. Each Clickable span writes tag 100
 * or 101 onto the clicked view before forwarding to that listener. setListeners therefore has to
 * run before binding for clicks to reach the adapter.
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

public class LaHeiTiShiHolder extends ChatHolder {
	private LinearLayout timeLayout6;
	private TextView timeText;

	private TextView contentText;
	/**
	 * Each Clickable captures this listener when buildSpannable runs, so spans built earlier keep
	 * the listener that was current at that time.
	 */
	private ChatAdapter.ChatAdapterOnclickListener clickListener;

	public LaHeiTiShiHolder(Context context, int chatType,int unreadCount) {
		super(context, chatType,unreadCount);
		if (getChatType() == 0) {
			itemView = LinearLayout.inflate(context, R.layout.chatactivity_laheitishi, null);
		} else if (getChatType() == 1) {
			itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_laheitishi, null);
		}

		timeLayout6 = (LinearLayout) itemView.findViewById(R.id.chat_lahei_tishi_timelayout);
		timeText = (TextView) itemView.findViewById(R.id.chat_lahei_tishi_text_textview_time);

		contentText = (TextView) itemView.findViewById(R.id.chat_lahei_tishi_text_textview_chattextcontent);
		this.timeViewId = R.id.chat_lahei_tishi_text_textview_time;
		this.timeLayoutId = R.id.chat_lahei_tishi_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
		this.clickListener = clickListener;
	}

	private void bindEntry4(MessageChatEntry messageChatEntry) {
		if (TextUtils.isEmpty(messageChatEntry.traceId)) {
			contentText.setText("");
		} else {
			contentText.setText(buildSpannable(messageChatEntry));
		}
		
		// LinkMovementMethod makes the TextView route touches to ClickableSpan objects; without it
		// the two ranges would be drawn but would not respond.
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
		
		if (messageChatEntry.isSelected) {
			timeLayout6.setVisibility(View.VISIBLE);
			timeText.setText(messageChatEntry.tag);
		} else {
			timeLayout6.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int unreadCount) {
		if (unreadCount == 13) {
			return itemView;
		} else {
			return itemView;
		}
	}

	@Override
	public void bindData(MessageChatEntry message, int position) {
		if (message == null || message.unreadCount != 13)
			return;
		
			bindEntry4(message);

	}

	private SpannableString buildSpannable(MessageChatEntry messageChatEntry) {
		SpannableString str = new SpannableString(messageChatEntry.traceId);
		if (messageChatEntry.spannableContent != null) {
			str = messageChatEntry.spannableContent;
			// spannableContent is modified in place, so Clickables from an earlier bind are
			// removed first; otherwise every rebind would stack another pair on the same text.
			for (Clickable old : str.getSpans(0, str.length(), Clickable.class)) {
				str.removeSpan(old);
			}
		}
		// Each bound must be non-negative and no greater than the text length. For example, text
		// of length 10 with layoutType 2, position 5, viewType 6 and lineCount 9 gets spans over
		// 2–5 and 6–9, while a lineCount of 11 sets neither span.
		if (str != null && str.length() >= messageChatEntry.layoutType && str.length() >= messageChatEntry.position && str.length()>= messageChatEntry.viewType 
				&& str.length() >= messageChatEntry.lineCount && messageChatEntry.layoutType >=0 && messageChatEntry.position >=0
				 && messageChatEntry.viewType >=0 && messageChatEntry.lineCount >=0) {
			// Tags 100 and 101 let the shared listener tell the two ranges apart by reading the
			// view's tag.
			Clickable combivation = new Clickable(clickListener, 100);
			str.setSpan(combivation, messageChatEntry.layoutType, messageChatEntry.position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Clickable action2 = new Clickable(clickListener, 101);
			str.setSpan(action2, messageChatEntry.viewType, messageChatEntry.lineCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return str;
	}

	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;
		private int tag = -1;

		public Clickable(View.OnClickListener l, int tag) {
			mListener = l;
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			if (v != null) {
				v.setTag(tag);
			}
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// 改变下划线和颜色
			super.updateDrawState(ds);
			// clearShadowLayer also drops any shadow the text paint carries, and the color stays a
			// fixed red regardless of theme.
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
			ds.setColor(Color.parseColor("#FF0000"));
		}
	}
}
