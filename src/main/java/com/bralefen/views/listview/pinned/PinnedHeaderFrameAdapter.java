/*
 * Flattens sectioned data into one list, in which each section gives one header row followed by
 * its child rows. Subclasses supply the section count, the child counts and the views. Every flat
 * position is mapped back to a section and a child index by walking the section start rows. Counts
 * and lookups are kept in sparse arrays until notifyDataSetChanged or notifyDataSetInvalidated
 * clears them all. Pinned-header drawing can reuse one header view per section view type through
 * getSectionViewCache.
 */
package com.bralefen.views.listview.pinned;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * For child counts [2, 0, 3], rows 0 to 7 are: header 0, two children, header 1, header 2, then
 * three children.
 */
public abstract class PinnedHeaderFrameAdapter extends BaseAdapter implements PinnedHeader {
	/**
	 * 默认view分类数量
	 */
	private final static int TYPE_COUNT_DEFAULT = 2;
	/**
	 * section的类型
	 */
	private final static int TYPE_SECTION_DEFAULT = 0;
	/**
	 * section中的具体项目
	 */
	private final static int TYPE_ITEM_DEFAULT = 1;

	/**
	 * 所有item和section的数量，缓存下来
	 */
	private int mCount = -1;
	/**
	 * section的数量
	 */
	private int mSectionCount = -1;
	/**
	 * 每个position所属section的缓存
	 */
	private SparseArray<Integer> mSectionPositionArray = null;
	/**
	 * section中具体项目的position
	 */
	private SparseArray<Integer> mSectionItemPositionArray = null;
	/**
	 * 每个section中子项数量的缓存
	 */
	private SparseArray<Integer> mSectionItemCount = null;
	/**
	 * 判断当前position是否为section
	 */
	private SparseArray<Boolean> mSectionHeaderArray = null;
	/**
	 * 缓存所有Section View
	 */
	private Map<Integer, View> mCacheHeaderMap = null;

	public PinnedHeaderFrameAdapter() {
		super();

		// A count of -1 marks a value as not yet computed, and clear() returns the counts to this
		// state.
		mCount = -1;
		mSectionCount = -1;
		mSectionPositionArray = new SparseArray<Integer>();
		mSectionItemPositionArray = new SparseArray<Integer>();
		mSectionItemCount = new SparseArray<Integer>();
		mSectionHeaderArray = new SparseArray<Boolean>();

		mCacheHeaderMap = new HashMap<Integer, View>();
	}

	@Override
	public void notifyDataSetChanged() {
		// The caches are emptied before observers are notified, so the list re-reads counts and
		// positions from the new data.
		clear();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		clear();
		super.notifyDataSetInvalidated();
	}

	private void clear() {
		mCount = -1;
		mSectionCount = -1;

		mSectionPositionArray.clear();
		mSectionItemPositionArray.clear();
		mSectionItemCount.clear();
		mSectionHeaderArray.clear();

		mCacheHeaderMap.clear();
	}

	@Override
	public int getViewTypeCount() {
		// 一种区段，一种Item
		return TYPE_COUNT_DEFAULT;
	}

	@Override
	public final int getItemViewType(int position) {
		if (isSectionHeader(position)) {
			// The default types give headers 0 and children 1, matching a type count of 2.
			// Subclasses that return other types must also raise getViewTypeCount.
			return TYPE_SECTION_DEFAULT + getSectionViewType(getSectionPosition(position));
		} else {
			return getSectionChildViewType(getSectionPosition(position), getItemPositionInSection(position));
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionView(getSectionPosition(position), (convertView == null ? null : convertView), parent);
		} else {
			return getItemView(getSectionPosition(position), getItemPositionInSection(position), (convertView == null ? null
					: convertView), parent);
		}
	}

	@Override
	public final View getSectionViewCache(int section, View convertView, ViewGroup parent) {
		// With only two view types, every header shares one type, so there is nothing to cache.
		// Otherwise one header view is kept per section view type. A null convertView builds a
		// fresh view and replaces the cached one. A non-null convertView is ignored in favor of
		// the cached view for that type.
		if (getViewTypeCount() == TYPE_COUNT_DEFAULT) {
			// 没有重写Section的getItemViewType函数，只会有一个Section的View
			return getSectionView(section, convertView, parent);
		} else {
			View view = null;
			int itemViewType = getSectionViewType(section);
			if (convertView == null) {
				view = getSectionView(section, convertView, parent);
				mCacheHeaderMap.put(itemViewType, view);
			} else {
				View cacheView = mCacheHeaderMap.get(itemViewType);
				view = getSectionView(section, cacheView, parent);
				if (cacheView == null) {
					mCacheHeaderMap.put(itemViewType, view);
				}
			}
			return view;
		}
	}

	@Override
	public final int getSectionPosition(int position) {
		Integer value = mSectionPositionArray.get(position);
		if (value != null) {
			return value;
		}
		// With counts [2, 0, 3], position 4 gives section 0 spanning rows 0 to 2, section 1
		// spanning row 3 only, and section 2 starting at row 4, so the result is 2. A position
		// past every section falls back to 0 and is not cached.
		int m = 0;
		// 遍历所有的section
		for (int i = 0; i < getSectionCountCached(); i++) {
			// n = m + (item_count_in_section + 1) - 1;
			int n = m + getItemCountInSectionCached(i);
			if (position >= m && position <= n) {
				mSectionPositionArray.put(position, i);
				return i;
			}
			m = n + 1;
		}
		return 0;
	}

	@Override
	public final int getItemPositionInSection(int position) {
		Integer value = mSectionItemPositionArray.get(position);
		if (value != null) {
			return value;
		}
		int m = 0;
		// 遍历所有的section
		for (int i = 0; i < getSectionCountCached(); i++) {
			// n = m + (item_count_in_section + 1) - 1;
			int n = m + getItemCountInSectionCached(i);
			if (position >= m && position <= n) {
				// The header row itself gives -1. With section 2 starting at row 4, position 5
				// gives 0.
				int k = position - m - 1;
				mSectionItemPositionArray.put(position, k);
				return k;
			}
			m = n + 1;
		}
		return 0;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		Boolean value = mSectionHeaderArray.get(position);
		// 缓存值未被使用，总是重新计算
		if (value != null) {
			value.booleanValue();
		}
		boolean isHeader = false;
		int m = 0;
		// The loop jumps from one section start row to the next and stops early once it has passed
		// the position.
		for (int i = 0; i < getSectionCountCached(); ++i) {
			if (position == m) {
				isHeader = true;
				break;
			} else if (position < m) {
				break;
			}
			m += getItemCountInSectionCached(i) + 1;
		}
		mSectionHeaderArray.put(position, isHeader);
		return isHeader;
	}

	@Override
	public final int getCount() {
		if (mCount >= 0) {
			return mCount;
		}
		int count = 0;
		int sectionCount = getSectionCountCached();
		for (int i = 0; i < sectionCount; i++) {
			count += getItemCountInSectionCached(i);
		}
		// Each section adds one header row to its children. With counts [2, 0, 3], that is 5 + 3 =
		// 8.
		mCount = count + sectionCount;
		return mCount;
	}

	public final int getSectionCountCached() {
		if (mSectionCount >= 0) {
			return mSectionCount;
		}
		mSectionCount = getSectionCount();
		return mSectionCount;
	}

	public final int getItemCountInSectionCached(int section) {
		Integer value = mSectionItemCount.get(section);
		if (value != null) {
			return value;
		}
		int i = 0;
		// A section whose children are hidden reports 0 without calling getItemCountInSection, so
		// only its header row appears.
		if (isSectionChildVisible(section)) {
			i = getItemCountInSection(section);
		}
		mSectionItemCount.put(section, i);
		return i;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public int getSectionViewType(int section) {
		return TYPE_SECTION_DEFAULT;
	}

	@Override
	public int getSectionChildViewType(int section, int position) {
		return TYPE_ITEM_DEFAULT;
	}

	@Override
	public boolean isSectionChildVisible(int section) {
		return true;
	}
}
