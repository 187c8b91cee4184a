package com.bralefen.gift.schedule;

import android.animation.Animator;

/**
 * 动画模块视图
 *
 * @param <T> 处理的动画item类型
 */
public interface AnimViewInterface<T> {
	/**
	 * While any view returns CONSUMEING, the strategy hands no item to any view.
	 */
	AnimViewStatus getStatus();

	/**
	 * 视图能否接受此item
	 */
	boolean accept(T item);

	/**
	 * 此视图开始播放此item的动画
	 *
	 * @param item     要播放动画的item
	 * @param listener 播放完毕的监听，处理完毕后必须回调listener的动画结束接口
	 */
	void start(T item, Animator.AnimatorListener listener);

	void release();
}
