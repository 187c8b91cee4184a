/*
 * Orders AuchorBean objects by rank from highest to lowest, and treats a null on either side as
 * equal.
 */
package com.bralefen.detail.Comment;

import com.bralefen.bean.AuchorBean;

import java.util.Comparator;

public class ListComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        AuchorBean user0 = (AuchorBean) lhs;
        AuchorBean user1 = (AuchorBean) rhs;
        int flag = 0;
        if (user0 == null || user1 == null) {
            return flag;
        }
        // The right side minus the left side is reduced to -1, 0 or 1. For ranks 5 and 3, diff is
        // 3 - 5 = -2, giving -1, so rank 5 sorts before rank 3.
        long diff = user1.rank
                - user0.rank;
        if (diff > 0)
            flag = 1;
        else if (diff == 0)
            flag = 0;
        else
            flag = -1;
        return flag;
    }
}
