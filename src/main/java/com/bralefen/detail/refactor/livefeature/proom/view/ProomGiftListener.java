package com.bralefen.detail.refactor.livefeature.proom.view;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;

/**
 * 发送礼物监听器
 */
public interface ProomGiftListener {
	/**
	 * 礼物按钮UI模式一
	 */
	int GIFT_MODE_ONE = 1;
	/**
	 * 礼物按钮UI模式二
	 */
	int GIFT_MODE_TWO = 2;

	/**
	 * 礼物数据发出回调
	 * 
	 * @param gift
	 *            礼物对象
	 * @param auchor
	 *            相关联的主播
	 * @param groupId
	 *            相关群组id
	 * @param state
	 *            一个标识位，代表此时的礼物面板处在什么状态，见上面的定义
	 * @param buttonTransStatus
	 *            一个标识位，代表点击发送的按钮处在那个状态
	 */
	void onGiftSent(ChatGift gift, AuchorBean auchor, String groupId, int state, int buttonTransStatus);

}
