/*
 * Loads gift face-animation resources one at a time through FaceAnimManager, as a process-wide
 * singleton. download appends to a pending queue and, if no chain is running, posts the first
 * MSG_DOWNLOAD_NEXT. Each message takes one model and starts its load, and the load's success or
 * failure callback posts the next message after a delay. When the queue is found empty, the
 * running flag is cleared and the most recently passed listener gets onFinished.
 */
package com.bralefen.gift.tuya;

import android.os.Message;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.faceanim.FaceAnimManager;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class TuyaResDownloadManager implements WeakHandler.IHandler, FaceAnimManager.OnFaceULoadListener {
	private static final int MSG_DOWNLOAD_NEXT = 1001;

	private static TuyaResDownloadManager instance;
	private static final Object LOCK = new Object();
	private WeakHandler handler;
	private AtomicBoolean downloading;
	private BlockingQueue<GiftEffectModel> pending;
	private FaceAnimManager faceAnimManager;
	private long startTime;
	public OnTuyaDownloadListener listener;
	private static final int RETRY_DELAY_MS = 500;

	private TuyaResDownloadManager() {
		handler = new WeakHandler(this);
		downloading = new AtomicBoolean();
		pending = new LinkedBlockingQueue<>();
		faceAnimManager = FaceAnimManager.getInstance();
	}

	public static TuyaResDownloadManager getInstance() {
		synchronized (LOCK) {
			if (instance == null) instance = new TuyaResDownloadManager();
			return instance;
		}
	}

	public void download(List<GiftEffectModel> list, OnTuyaDownloadListener listener) {
		// Overwrites any earlier listener, so only the latest caller hears onFinished for the
		// whole chain.
		this.listener = listener;
		synchronized (LOCK){
			pending.addAll(list);
		}
		// If a chain is already running, the added models are simply picked up by it.
		if (!downloading.get()) {
			startTime = System.currentTimeMillis();
			LogManager.getInstance().e("tuya,download tuya res start");
			downloading.set(true);
			handler.removeMessages(MSG_DOWNLOAD_NEXT);
			handler.sendEmptyMessage(MSG_DOWNLOAD_NEXT);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_DOWNLOAD_NEXT:
				GiftEffectModel next = null;
				synchronized (LOCK) {
					next = pending.poll();
					while (next == null && pending.size() != 0) {
						next = pending.poll();
					}
				}
				boolean has_next = next != null;
				if (has_next) {
					faceAnimManager.loadFaceAnim(next, this, false);
				}
				if (!has_next) {
					downloading.set(false);
					if (listener != null) listener.onFinished();
				}
				break;
		}
	}

	@Override
	public void onSuccess(String id) {
		// Removing first keeps at most one pending MSG_DOWNLOAD_NEXT; success and failure both
		// move on to the next model, and the failed model is not queued again.
		handler.removeMessages(MSG_DOWNLOAD_NEXT);
		handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_NEXT, RETRY_DELAY_MS);
	}

	@Override
	public void onFailure(String id) {
		handler.removeMessages(MSG_DOWNLOAD_NEXT);
		handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_NEXT, RETRY_DELAY_MS);
	}

	public interface OnTuyaDownloadListener {
		void onFinished();
	}
}
