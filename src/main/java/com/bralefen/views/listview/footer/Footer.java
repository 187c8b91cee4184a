package com.bralefen.views.listview.footer;

/**
 * 上拉加载尾部在普通、加载中、没有更多三种状态之间切换时的动作
 */
public interface Footer {

	void action_normal_to_refresh();

	void action_normal_to_nomore();

	void action_refresh_to_normal();

	void action_refresh_to_nomore();

	void action_nomore_to_normal();

	void action_nomore_to_refresh();
}
