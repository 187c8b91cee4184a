/*
 * Feeds a ViewPager from a list of BaseFragment pages that can be swapped at runtime.
 * updateFragments replaces the list and calls notifyDataSetChanged, and getItemPosition then
 * decides for each page whether it stays or is rebuilt.
 */
package com.bralefen.fansgroup

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import com.bralefen.base.BaseFragment

/**
 * State pager over a replaceable fragment list. Page titles come from each fragment's getTitle().
 */
class FansGroupFragmentAdapter(
        fragments: List<BaseFragment>,
        val fragmentManager: FragmentManager
):FragmentStatePagerAdapter(fragmentManager) {

    private var fragments = fragments

    fun getFragments(): List<BaseFragment> {
        return fragments
    }

    /**
     * Unlike updateFragments, this only swaps the list and does not notify the pager, so the
     * caller has to call notifyDataSetChanged.
     */
    fun setFragments(fragments: List<BaseFragment>) {
        this.fragments = fragments
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragments[position].title
    }

    /**
     * 触发 notifyDataSetChanged 时
     * 若返回值为 FragmentStatePagerAdapter.POSITION_UNCHANGED 则不刷新 Position
     * 若返回值为 FragmentStatePagerAdapter.POSITION_NONE 刷新(Position 发生变化)
     */
    override fun getItemPosition(obj: Any): Int {
        // contains uses equals, so a page kept in the new list keeps its place. A dropped page
        // gets POSITION_NONE, and getItem is called again for that position.
        return if (fragments.contains(obj)) {
            PagerAdapter.POSITION_UNCHANGED
        } else {
            PagerAdapter.POSITION_NONE
        }
    }

    fun updateFragments(fragments: List<BaseFragment>) {
        this.fragments = fragments
        notifyDataSetChanged()
    }
}
