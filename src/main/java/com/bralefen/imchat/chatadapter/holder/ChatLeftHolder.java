/*
 * Shared base for incoming chat rows, whose subclasses call bindCommon at the end of their bind to
 * pick the avatar.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.im.R;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;

class ChatLeftHolder extends ChatHolder {

	public ChatLeftHolder(Context context, int audienceState, int type) {
		super(context, audienceState, type);
	}

	protected void bindCommon(final MessageChatEntry messageChat) {
		LivingLog.debug("imchat","ChatLeftHolder---111111");
		// The avatar shows the built-in service icon only when imageUrl equals this fixed string
		// and displayText is empty; every other case goes through loadAvatar.
		if(TextUtils.equals(messageChat.imageUrl,"26398756")){
			if(TextUtils.isEmpty(messageChat.displayText)) {
				avatarView.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.ic_message_service), 0, 0);
			}else{
				loadAvatar(messageChat);
			}
		}else{
			loadAvatar(messageChat);
		}
		LivingLog.debug("imchat","ChatLeftHolder---2222222");

	}

}
