/*
 * Builds one right-side text row of the chat list and refreshes it from a MessageChatEntry, using
 * the time, avatar and id fields inherited from ChatRightHolder. bindData accepts only entries
 * whose unreadCount is 1. It fills the text, the time row and the send-status widgets through
 * bindEntry, then tags the text view with the adapter position. When the anchor stored by
 * setAuthor has a noble id, NobilityManager later delivers a chat bean, and its rightIcon becomes
 * the bubble background if the tag still holds that position. setAuthor therefore has to run
 * before bindData for the avatar, the width limit and the noble bubble to appear.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.lashou.bean.LashouChatBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatRightTextHolder extends ChatRightHolder {

	private TextView contentText;
	private ProgressBar progressBar;
	private ImageView sendFailIcon;
	private LinearLayout tipLayout;
	private TextView tipText;


	public ChatRightTextHolder(Context context, int chatType,int unreadCount) {
		super(context, chatType,unreadCount);
		LivingLog.debug("ChatRightTextHolder", "this.viewTag===" + getChatType());
		itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_text, null);
		
		timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_timelayout);
		timeView = (TextView) itemView.findViewById(R.id.chat_right_text_textview_time);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_right_text_imageview_userpic);
		contentText = (TextView) itemView.findViewById(R.id.chat_right_text_textview_chattextcontent);
		progressBar = (ProgressBar) itemView.findViewById(R.id.chat_right_text_progressbar_sending);
		sendFailIcon = (ImageView) itemView.findViewById(R.id.chat_right_text_imageview_sendfail);
		tipLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_text_layout_jueshoutishi);
		tipText = (TextView) itemView.findViewById(R.id.chat_right_text_textview_jueshoutishi);
		this.timeViewId = R.id.chat_right_text_textview_time;
		this.timeLayoutId = R.id.chat_right_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,
							 ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
		super.setListeners(clickListener, longClickListener);
		// The three child views are wired only when both listeners are non-null; otherwise they
		// keep whatever listeners they already had.
		if (clickListener != null && longClickListener != null) {
			sendFailIcon.setOnClickListener(clickListener);
			contentText.setOnLongClickListener(longClickListener);
			contentText.setOnClickListener(clickListener);
		}
	}

	public void bindEntry(MessageChatEntry messageChatEntry) {
		// Non-empty text is rewritten only when it differs from the string already shown, and the
		// value set is spannableContent, not the plain text.
		if (TextUtils.isEmpty(messageChatEntry.text)) {
			contentText.setText("");
		} else {
			if (!messageChatEntry.text.equals(contentText.getText()
					.toString())) {
				contentText.setText(messageChatEntry.spannableContent);
			}
		}
		if (messageChatEntry.isSelected) {
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageChatEntry.tag);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
		// sendState 0 shows only the progress bar, 1 hides all three status views, and 2 shows the
		// fail icon and lets mediaType decide the tip row; any other value changes none of them.
		if (messageChatEntry.sendState == 0) {
			progressBar.setVisibility(View.VISIBLE);
			sendFailIcon.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		} else if (messageChatEntry.sendState == 1) {
			progressBar.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		} else if (messageChatEntry.sendState == 2) {
			progressBar.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.VISIBLE);
			// mediaType 1615 and 1628 show the same fixed tip, 1639 shows localPath or a fixed
			// fallback when localPath is empty, and any other type hides the tip row.
			if (messageChatEntry.mediaType == 1615) {
				tipLayout.setVisibility(View.VISIBLE);
				tipText.setText("消息已发出，但被对方拒收了");
			} else if(messageChatEntry.mediaType == 1628){
				tipLayout.setVisibility(View.VISIBLE);
				tipText.setText("消息已发出，但被对方拒收了");
			}else if(messageChatEntry.mediaType == 1639){
				tipLayout.setVisibility(View.VISIBLE);
				tipText.setText(TextUtils.isEmpty(messageChatEntry.localPath) ? "该消息已屏蔽，请注意社交礼仪" : messageChatEntry.localPath);
			} else {
				tipLayout.setVisibility(View.GONE);
			}
		}
		// The avatar and bubble style depend on the anchor set through setAuthor. With no anchor
		// they keep whatever was bound before.
		if (anchor != null) {
			avatarView.loadData(anchor, null, 0, 0);
			applyBubbleStyle(contentText);
		}
	}

	@Override
	public View getView(int unreadCount) {
			return itemView;
	}

	@Override
	public void bindData(MessageChatEntry message, int position) {
		// Entries with any other unreadCount are skipped, and the views keep their previous
		// content.
		if (message == null || message.unreadCount != 1)
			return;
		bindEntry(message);
		// The callback below compares this tag with its captured position and drops results meant
		// for an earlier binding.
		contentText.setTag(position);
		if (anchor != null) {
			String nobleId = anchor.getNobleId();
			if (!TextUtils.isEmpty(nobleId)) {
				NobilityManager.getInstance().loadChatBean(nobleId, new NobilityManager.NobleChatCallBack() {

					@Override
					public void onChatBeanReady(LashouChatBean bean) {
						// the holder may have been rebound to another position meanwhile
						if (contentText != null && (Integer)contentText.getTag()==position && bean != null) {
							if (bean.rightIcon != null) {
								// copyDrawable gives this bubble its own Drawable, built from the
								// icon's ConstantState, instead of attaching the bean's single
								// instance to several views.
								contentText.setBackgroundDrawable(copyDrawable(bean.rightIcon));
							}
						}
					}
				});
			}
		}
		
	}
	/**
	 * Keeps the bubble within the holder's maxWidth.
	 */
	private void applyBubbleStyle(TextView textView) {
		textView.setMaxWidth(maxWidth);
	}

	public static Drawable copyDrawable(Drawable drawable){
		Drawable.ConstantState state=drawable.getConstantState();
		return state.newDrawable();
		
	}
   
	@Override
	public void setAuthor(AuchorBean anchor) {
		// Only stores the anchor; it takes effect at the next bindEntry.
		this.anchor = anchor;
	}

	@Override
	public void setAvatarInfo(AuchorBean anchor) {
		
	}

}
