/*
 * Queues gift barrage messages by repeat id and feeds them one at a time to a GiftBarrageAnimView.
 * bindAnimView must run first: it hooks the view's finish and repeat callbacks and marks the
 * manager ready, and until then addGift drops everything. A gift sent to several receivers is held
 * until the expected receiver count has arrived, then queued as one message carrying the whole
 * group. The view's state decides dispatch: 0 plays the head of the first queue, 1 waits for the
 * finish callback, and 2 plays the next gift under the view's cycling repeat id.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.gift.view.GiftBarrageAnimView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 礼物弹幕的显示逻辑
 */
public class GiftBarrageShowManager {

	private boolean stopped = false;
	private boolean isFirstProomGift = false;

	GiftBarrageAnimView animView;

	/**
	 * Insertion order is kept, so dispatchNext serves the repeat id that was queued earliest.
	 */
	private Map<String, Queue<ChatGift>> queues = new LinkedHashMap<String, Queue<ChatGift>>();

	public void bindAnimView(GiftBarrageAnimView v) {

		this.animView = v;

		this.animView.setOnAnimListener(new GiftBarrageAnimView.OnAnimListener() {
			@Override
			public void onAnimFinish(String repeatId) {
				dispatchNext();
			}

			@Override
			public void onAnimRepeat(String id) {

				// A repeat plays the next gift with the same repeat id, so a run of identical
				// gifts continues without interruption.
				Queue<ChatGift> queue = queues.get(id);

				if (queue != null && queue.peek() != null) {
					animView.play(queue.poll());
				}

			}
		});

		ready.set(true);
	}

	/** 是否显示弹幕 */
	public AtomicBoolean ready = new AtomicBoolean();

	private List<ChatGift> pendingGifts = new ArrayList<ChatGift>();

	public void addGift(ChatGift chat) {
		if (!ready.get() || stopped) {
			return;
		}

		// Only gifts with a gift bean and a non-zero barrage_level are shown; all others are
		// ignored without a log.
		if (chat.mGiftBean != null && chat.barrage_level != 0) {

			// 空校验
			if (chat == null || chat.mGiftBean == null || chat.mAuthorBean == null) {
				HLog.log("GiftFlyAnim", "gift, add ChatBean, sender is null");
				return;
			}

			GiftBean bean = chat.mGiftBean;

			GiftRelativeInfo info = bean.relativeInfo;

			// Missing or empty repeat info is replaced, so enqueueGift always has a repeatId to
			// use as the map key.
			if (info == null || info.isEmpty() || TextUtils.isEmpty(info.repeatId)) {
				bean.relativeInfo = GiftRelativeInfo.createGiftFlyCompatible();
			}

			// 清除繁杂配置
			if (bean.subtype != GiftBean.TYPE_GIFT && bean.subtype != GiftBean.TYPE_SUN) {
				bean.subtype = GiftBean.TYPE_GIFT;
			}

			// Overwritten by every gift that reaches this point; it is not a sticky flag.
			isFirstProomGift = chat.isFirstProomQuanmaiQiftMessage;

			// 一收多礼物
			if (isFirstProomGift || (chat.receiver_ids != null && chat.receiver_ids.size() > 1)) {
				collectQuanmai(chat);
			}

			// 默认为一发一收
			else {
				enqueueGift(chat);
			}
		}
	}

	/** 收集一发全麦 */
	private void collectQuanmai(ChatGift chat) {

		// 先进入等待队列，当达到最大数量的时候才 clear
		if (pendingGifts.size() < chat.mReceiverSize) {
			pendingGifts.add(chat);
		}

		if (pendingGifts.size() == chat.mReceiverSize) {
			chat.quanmaiList = new ArrayList<>();

			chat.quanmaiList.addAll(pendingGifts);

			enqueueGift(chat);
			pendingGifts.clear();
		}
	}

	private void enqueueGift(ChatGift chat) {
		Queue<ChatGift> queue = queues.get(chat.mGiftBean.relativeInfo.repeatId);

		if (queue == null) {
			queue = new ArrayDeque<>();
			queues.put(chat.mGiftBean.relativeInfo.repeatId, queue);
		}

		queue.add(chat);

		// While the view is in state 1, the gift waits in its queue until onAnimFinish calls
		// dispatchNext.
		if (animView.getAnimState() == 1) {
			return;
		}

		dispatchNext();
	}

	/**
	 * The loop picks the first entry, because enqueueGift never stores a null queue. An empty
	 * queue is removed and the search repeats, so the recursion is at most as deep as the number
	 * of repeat ids.
	 */
	private synchronized void dispatchNext() {

		Queue<ChatGift> queue = null;
		String q = "";

		for (Map.Entry<String, Queue<ChatGift>> e : queues.entrySet()) {
			queue = e.getValue();
			q = e.getKey();

			if (queue != null) {
				break;
			}
		}

		// 全空
		if (queue == null) {
			queues.remove(q);
			if (queues.size() > 0) {
				dispatchNext();
			}
			return;
		}

		// 无 gift
		if (queue.peek() == null) {
			queues.remove(q);
			if (queues.size() > 0) {
				dispatchNext();
			}
			return;
		}

		ChatGift gift = queue.peek();

		if (animView.getAnimState() == 0 && gift != null) {
			animView.play(queue.poll());
		}

		// 轮询呀轮询
		else if (animView.getAnimState() == 2) {
			// In state 2 the view's cycling repeat id decides which queue plays next, not map
			// order.
			queue = queues.get(animView.getCycleRepeatId());
			if (queue != null && queue.peek() != null) {
				animView.play(queue.poll());
			}
		}
	}

	/**
	 * stopped is never reset, so after clear addGift drops every gift for the life of this
	 * manager; setReady(true) does not undo it.
	 */
	public void clear() {
		stopped = true;
		queues.clear();
	}

	public void setReady(boolean isReady) {
		this.ready.set(isReady);
		if (!isReady) {
			// Turning off empties the queues but keeps any partly collected multi-receiver group
			// in pendingGifts.
			queues.clear();
		}
	}

}
