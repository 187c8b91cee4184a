/*
 * Queues converted items for a consumer: push turns each input into a queued value through the
 * subclass's create and notifies the listener, while peek and poll read the head of a LinkedList.
 * Disabling drops everything queued and calls the listener's release.
 */
package com.bralefen.gift.schedule;

import com.engine.logfile.LogManager;
import com.bralefen.utils.LivingLog;

import java.util.LinkedList;

public abstract class Provider<T, S> {
	private static final boolean DEBUG_LOG = true;
	protected LinkedList<S> queue = new LinkedList<>();
	private boolean enabled = true;
	private ProviderListener listener;

	public S poll() {
		if (DEBUG_LOG) {
			LogManager.getInstance().e("provider-notice, before getNext, size:" + queue.size());
		}
		return queue.poll();
	}

	/**
	 * Returns false without queuing when disabled, when item is null, or when create yields null;
	 * the listener is told only after the add succeeds.
	 */
	public boolean push(T item) {
		LivingLog.e("jialiwei-hj", "push: push new item enable:" + enabled);
		if (DEBUG_LOG) {
			LogManager.getInstance().e("provider-notice, before push, size:" + queue.size() + ", enable:" + enabled);
		}
		if (enabled && (item != null)) {
			S s = create(item);
			if (s == null) return false;
			queue.add(s);
			if (listener != null) listener.onItemPushed(this);
			return true;
		}
		return false;
	}

	public S peek() {
		return queue.peek();
	}

	protected abstract S create(T item);

	public void setListener(ProviderListener listener) {
		this.listener = listener;
	}

	public void clear() {
		if (queue != null) queue.clear();
		if (listener != null) listener.release();
	}

	/**
	 * Unlike clear, this also detaches the listener, so later pushes notify no one.
	 */
	public void release() {
		clear();
		listener = null;
	}

	public void notifyCleared() {
		if (listener != null) listener.release();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (S todo : queue) {
			sb.append(todo);
		}
		return sb.toString();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			clear();
		}
	}

	public interface ProviderListener {
		void onItemPushed(Provider provider);

		void release();
	}
}
