/*
 * Picks which view should play an item, and refuses all views while any one of them is busy.
 */
package com.bralefen.gift.schedule;

import java.util.ArrayList;
import java.util.List;

public class AnimtorStrategy<T> {
	List<AnimViewInterface<T>> views = new ArrayList<>();

	public AnimtorStrategy(List<AnimViewInterface<T>> views) {
		this.views = views;
	}

	/**
	 * Returns null if any view reports CONSUMEING; otherwise the last accepting view wins, e.g.
	 * with A and B both idle and accepting, B is returned.
	 */
	public AnimViewInterface chooseView(T item) {
		AnimViewInterface choosen = null;
		boolean busy = false;
		for (AnimViewInterface<T> view : views) {
			if (view.getStatus() == AnimViewStatus.CONSUMEING) {
				//已经有一个在消耗了，停止查找其他的view
				busy = true;
				break;
			} else if (view.accept(item)) {
				choosen = view;
				//查找其他的view，因为可能有正在消耗中的view
			}
		}
		if (!busy) {
			return choosen;
		} else return null;
	}

	public List<AnimViewInterface<T>> getViews() {
		return views;
	}
}
