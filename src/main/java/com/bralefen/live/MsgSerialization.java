/*
 * Paces chat messages and praise notices for a listener. Producers add to two blocking queues, and
 * two TimerTasks post drain jobs to a Handler bound to the thread that built this object. Every
 * 100 ms all messages queued at that moment are delivered, but every 200 ms at most one praise is,
 * so ten queued praises take about two seconds. Nothing is delivered before start, and start can
 * run only once because a TimerTask cannot be scheduled again after being scheduled or cancelled.
 */
package com.bralefen.live;

import android.os.Handler;

import com.bralefen.bean.chat.BaseChatText;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class MsgSerialization {
	
	public class MsgSerializationMsgInfo {
		public static final int TYPE_NORMAL = 0;
		public static final int TYPE_GIFT = 1;
		public static final int TYPE_ENTER = 2;
		public static final int TYPE_SYSTEM = 3;
		public static final int TYPE_OTHER = 4;
		
		public BaseChatText chat;
		/**
		 * Stays TYPE_NORMAL only if enqueueMsg is not used; enqueueMsg always overwrites it.
		 */
		public int type = TYPE_NORMAL;
	}
	
	public class MsgSerializationPraiseInfo {
		public long userId;
		public String nickname;
		public long count;
	}
	
	public static final int MSG_INTERVAL_MS = 100;
	public static final int PRAISE_INTERVAL_MS = 200;
	
	Handler handler = new Handler();
	
	Timer timer;
	boolean ownTimer;
	MsgSerializeInterface listener;
	
	public MsgSerialization(Timer timer) {
		// A null timer makes this object create its own Timer, which stop then cancels; a timer
		// passed in is used as is.
		if (timer == null) {
			this.timer = new Timer();
			ownTimer = true;
		} else {
			this.timer = timer;
		}
	}
	
	// hands queued chat messages to the listener on the handler's thread
	TimerTask msgTask = new TimerTask() {

		@Override
		public void run() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					synchronized (msgQueue) {
						if (listener != null) {
							// n is read once, so messages added during this pass wait for the next
							// tick; this includes ones added by a listener on the same thread,
							// since the lock is reentrant.
							for (int i = 0, n = msgQueue.size(); i < n; i++) {
								if (!msgQueue.isEmpty()) {
									MsgSerializationMsgInfo info = msgQueue.poll();
									if (info != null) {
										listener.onMsg(info);
									}
								}
							}
						}
					}
				}
			});
		}
	};
	
	// hands one queued praise per tick to the listener on the handler's thread
	TimerTask praiseTask = new TimerTask() {

		@Override
		public void run() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (listener != null) {
						MsgSerializationPraiseInfo info = praiseQueue.poll();
						if (info != null) {
							listener.onPraise(info);
						}
					}
				}
			});
		}
	};
	
	public interface MsgSerializeInterface {
		public void onMsg(MsgSerializationMsgInfo info);
		public void onPraise(MsgSerializationPraiseInfo info);
	}
	
	BlockingQueue<MsgSerializationMsgInfo> msgQueue = new LinkedBlockingQueue<MsgSerializationMsgInfo>();
	BlockingQueue<MsgSerializationPraiseInfo> praiseQueue = new LinkedBlockingQueue<MsgSerializationPraiseInfo>();
	
	public void enqueueMsg(BaseChatText chat, int type) {
		// Takes the same lock as the drain pass, so an add never interleaves with a delivery loop.
		synchronized (msgQueue) {
			MsgSerializationMsgInfo info = new MsgSerializationMsgInfo();
			info.chat = chat;
			info.type = type;
			msgQueue.offer(info);
		}
	}
	
	public void enqueuePraise(long uid, long count, String nickname) {
		MsgSerializationPraiseInfo info = new MsgSerializationPraiseInfo();
		info.userId = uid;
		info.nickname = nickname;
		info.count = count;
		praiseQueue.offer(info);
	}
	
	public void start(MsgSerializeInterface i) {
		// The listener is set before scheduling; each task first runs one interval after start.
		listener = i;
		timer.schedule(msgTask, MSG_INTERVAL_MS, MSG_INTERVAL_MS);
		timer.schedule(praiseTask, PRAISE_INTERVAL_MS, PRAISE_INTERVAL_MS);
	}
	
	/**
	 * Cancels the two tasks, and the timer only if this instance created it, since a passed timer
	 * may be shared. Runnables already posted to the handler can still run.
	 */
	public void stop() {
		msgTask.cancel();
		praiseTask.cancel();
		if (ownTimer) {
			timer.cancel();
		}
	}
}
