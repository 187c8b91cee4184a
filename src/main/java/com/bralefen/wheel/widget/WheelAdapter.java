package com.bralefen.wheel.widget;

/**
 * WheelView的适配器
 */
public interface WheelAdapter {
	/**
	 * 获取要显示的条目数量
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * 得到数据列表的item
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * 获取条目的最大长度
	 */
	int getMaximumLength();
}
