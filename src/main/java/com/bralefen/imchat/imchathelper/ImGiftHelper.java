package com.bralefen.imchat.imchathelper;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.dealing.ImDealing;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.user.UserUtils;

/**
 * 处理私信礼物：礼物以礼物消息（type 6，礼物 JSON 存于随消息发出的 url2）发给对方
 */
public class ImGiftHelper {

	private static ImGiftHelper instance;

	public static ImGiftHelper getInstance() {
		synchronized (ImGiftHelper.class) {
			if (instance == null) {
				instance = new ImGiftHelper();
			}
		}
		return instance;
	}

	/**
	 * A null gift or an empty uid sends nothing.
	 */
	public void sendGift(GiftModel gift, String uid) {
		if (gift == null || TextUtils.isEmpty(uid)) {
			return;
		}
		send(uid, gift);
	}

	/**
	 * Sends the gift of a failed row again, as a new message to the same peer.
	 */
	public void resendGift(MessageChatEntry entry) {
		if (entry == null) {
			return;
		}
		sendGift(entry.gift, !TextUtils.isEmpty(entry.peerUid) ? entry.peerUid : entry.otherUid);
	}

	private void send(String uid, GiftModel gift) {
		String json = JSONUtils.toJson(gift);
		MessageBean m = ImApi.getInstance().buildMessage(UserUtils.getUid(), uid, json, MessageBean.TYPE_GIFT, "", json);
		ImApi.getInstance().fillMessageFields(m);
		ImDealing.getInstance().sendMessage(m);
	}
}
