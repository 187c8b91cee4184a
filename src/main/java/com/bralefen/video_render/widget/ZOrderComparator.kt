/*
 * Orders widgets by getZOrder ascending, breaking ties by hashCode, so a TreeSet keeps
 * equal-z-order widgets apart only when their hash codes differ.
 */
package com.bralefen.video_render.widget

object ZOrderComparator : Comparator<IWidget> {
    override fun compare(item1: IWidget?, item2: IWidget?): Int {
        return compareByZOrder(item1, item2)
    }

    private fun compareByZOrder(item1: IWidget?, item2: IWidget?): Int {
        if (item1?.getZOrder() != item2?.getZOrder()) {
            return item1?.getZOrder()!!.compareTo(item2?.getZOrder()!!)
        }
        return item1.hashCode().compareTo(item2.hashCode())
    }
}
