/*
 * Removes a room's seven-day newcomer from its audience list, but only while the shared static
 * flag says filtering applies, and that flag is rebuilt from each new live mode.
 */
package com.bralefen.detail.refactor;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatAudiences;
import com.prinono.zego.LiveMode;

import java.util.List;

/**
 * 观众列表过滤器
 */
public class AudienceFileter {

	static boolean filterEnabled;

	public static void updateFilter(LiveMode mode) {
		// Filtering is off whenever the mode is game or special.
		AudienceFileter.filterEnabled = !mode.game && !mode.special;
	}

	/**
	 * 移除七日新人
	 */
	public static void removeSevenDayFirst(ChatAudiences audiences) {
		if (audiences == null) {
			return;
		}
		List<AuchorBean> list = audiences.audiences;
		if  (list == null) {
			return;
		}
		if (audiences.seven_day_first != null && filterEnabled) {
			list.remove(audiences.seven_day_first);
		}
	}
}
