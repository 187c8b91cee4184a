/*
 * Shows an incoming text message and can restyle its bubble from the anchor's noble configuration.
 * bindData handles entries whose unreadCount is 0. bindText sets the text, the tip line and the
 * time row, then calls bindCommon. The position is then stored as contentText's tag. If the anchor
 * has a noble id, NobilityManager is asked for a chat bean whose leftIcon becomes the bubble
 * background. The tag lets the callback tell, when it arrives, whether the row still shows the
 * same position.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.lashou.bean.LashouChatBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatLeftTextHolder extends ChatLeftHolder {

	protected TextView contentText;
	private LinearLayout tipLayout;
	private TextView tipText;

	public ChatLeftTextHolder(Context context,int audienceState,int type) {
		super(context,audienceState,type);
		itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_left_text, null);
		timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_timelayout);
		timeView = (TextView) itemView.findViewById(R.id.chat_left_text_textview_time);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_avatar);
		contentText = (TextView) itemView.findViewById(R.id.chat_left_text_textview_chattextcontent);
		tipLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_text_layout_tishi);
		tipText = (TextView) itemView.findViewById(R.id.chat_left_text_textview_tishi);
		timeViewId=R.id.chat_left_text_textview_time;
		timeLayoutId=R.id.chat_left_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
		super.setListeners(clickListener,longClickListener);
		if (clickListener!=null&&longClickListener!=null){
			contentText.setOnLongClickListener(longClickListener);
			contentText.setOnClickListener(clickListener);
		}
	}

	private void bindText(MessageChatEntry messageChat ){
		// messageChat.text is compared with the shown string, and spannableContent is set only
		// when they differ; equal text skips setText, so rebinding the same message keeps its
		// current spans.
		if(TextUtils.isEmpty(messageChat.text)){
			contentText.setText("");
		}else if(!messageChat.text.equals(contentText.getText().toString())){
			contentText.setText(messageChat.spannableContent);
		}
		// isRead decides whether the tip row shows, with extraJson as its text; hiding the row
		// also clears that text.
		if (messageChat.isRead){
			tipLayout.setVisibility(View.VISIBLE);
			tipText.setText(messageChat.extraJson);
		}else{
			tipLayout.setVisibility(View.GONE);
			tipText.setText("");
		}
		if (messageChat.isSelected){
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageChat.tag);
		}else{
			timeLayout.setVisibility(View.GONE);
		}
		bindCommon(messageChat);
		LivingLog.debug("ChatLeftTextHolder", "文字消息个人头像=messageChat.otherPic="+messageChat.displayText);
	}

	@Override
	public View getView(int type) {
		switch (type) {
			default:
				return itemView;
		}
	}

	@Override
	public void bindData(final MessageChatEntry messageChat,final int position) {
		if (messageChat!=null){
			switch (messageChat.unreadCount) {
				case 0:
					bindText(messageChat);
					contentText.setTag(position);
					// With no anchor or an empty noble id, no background is set here and the
					// bubble keeps whatever background it already had.
					if (anchor != null) {
						String nobleId = anchor.getNobleId();
						if (!TextUtils.isEmpty(nobleId)) {
							NobilityManager.getInstance().loadChatBean(nobleId, new NobilityManager.NobleChatCallBack() {
								@Override
								public void onChatBeanReady(LashouChatBean bean) {
									// skip if this view has been rebound to another position meanwhile
									if (contentText != null && (Integer) (contentText.getTag()) == position) {
										if (bean != null && bean.leftIcon != null) {
											contentText.setBackgroundDrawable(copyDrawable(bean.leftIcon));
										}
									}
								}
							});
						}
					}
					break;
			}
		}
	}
	/**
	 * newDrawable gives each TextView its own Drawable instance from the shared constant state,
	 * since one Drawable instance holds a single set of bounds and one callback.
	 */
	public static Drawable copyDrawable(Drawable src) {
		Drawable.ConstantState constantState = src.getConstantState();
		return constantState.newDrawable();
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		onViewCreated(contentText);
	}

}
