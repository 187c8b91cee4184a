/*
 * Supplies a ViewPager with up to two HotFeedsFragment pages built from a HotFeeds value. setFeeds
 * replaces the whole page list and notifies the pager, and the getters read that list by position.
 */
package com.bralefen.main.hotfeedslist

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

class HotFeedsPageAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {
    /**
     * Holds zero to two fragments, hot first, and is replaced as a whole by setFeeds.
     */
    private var fragments: List<HotFeedsFragment> = emptyList()

    companion object {
        const val TAB_NORMAL = "normal"
        const val TAB_HOT = "hot"
    }

    override fun getItem(position: Int): Fragment? {
        return if (position in 0 until fragments.size) {
            fragments[position]
        } else null
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Returning POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged, so
     * all pages are rebuilt from the new list.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position in 0 until fragments.size) {
            fragments[position].getPageTitle()
        } else ""
    }

    /**
     * Order decides positions: with both sections, hot is page 0 and normal is page 1; with only
     * normal, normal is page 0. Null title, name or tab become empty strings.
     */
    fun setFeeds(hotFeeds: HotFeeds) {
        val list = arrayListOf<HotFeedsFragment>()
        hotFeeds.hot?.apply {
            list.add(HotFeedsFragment.newInstance(title ?: "", TAB_HOT, name ?: "", tab ?: ""))
        }
        hotFeeds.normal?.apply {
            list.add(HotFeedsFragment.newInstance(title ?: "", TAB_NORMAL, name ?: "", tab ?: ""))
        }
        fragments = list
        notifyDataSetChanged()
    }
}
