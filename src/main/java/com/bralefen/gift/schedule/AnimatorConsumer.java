/*
 * Drives animation playback by pairing queued items from a Provider with a free view chosen by
 * AnimtorStrategy. An item push and an animation end each post a message to a Handler, and each
 * message tries to start one item. It peeks the head item and asks for a view, and only when a
 * view comes back does it poll the item and start it with this object as the end listener. An item
 * with no available view stays at the head of the queue until the next push or animation end
 * retries it.
 */
package com.bralefen.gift.schedule;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;

import com.bralefen.utils.LivingLog;

import java.util.List;

public class AnimatorConsumer<T> implements Animator.AnimatorListener, Handler.Callback, Provider.ProviderListener {
	public static final int MSG_ANIMATION_END = 1001;
	public static final int MSG_NEW_ITEM = 1002;

	AnimtorStrategy<T> strategy;
	Handler handler;
	private List<AnimViewInterface<T>> views;
	private Provider<?, T> provider;

	public AnimatorConsumer(List<AnimViewInterface<T>> views, Provider<?, T> provider) {
		// Handler(Callback) binds to the looper of the constructing thread, so every start happens
		// on that thread.
		handler = new Handler(this);
		this.views = views;
		strategy = new AnimtorStrategy<>(views);
		this.provider = provider;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_ANIMATION_END:
				consumeNext();
				break;
			case MSG_NEW_ITEM:
				handleNewItem();
				break;
		}
		return true;
	}

	private void consumeNext() {
		if (provider == null) return;
		T item = provider.peek();
		if (item != null) {
			AnimViewInterface<T> view = strategy.chooseView(item);
			if (view != null) {
				provider.poll();
				view.start(item, this);
			}
		}
	}

	public void handleNewItem(){
		LivingLog.e("jialiwei-hj", "AnimatorConsumer handleNewItem: ");
		T item = provider.peek();
		if (item != null) {
			AnimViewInterface<T> view = strategy.chooseView(item);
			if (view != null) {
				LivingLog.e("jialiwei-hj", "AnimatorConsumer handleNewItem choose view: " + view.getClass().getName());
				provider.poll();
				view.start(item, this);
			}
		}
	}


	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		handler.sendEmptyMessage(MSG_ANIMATION_END);

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onItemPushed(Provider provider) {
		handler.sendEmptyMessage(MSG_NEW_ITEM);
	}

	@Override
	public void release() {
		for (AnimViewInterface<T> view : views) {
			view.release();
		}
	}
}
