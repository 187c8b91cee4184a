/*
 * Keeps the last accepted incrid for each subtype and filters ChatExceedRank messages against it,
 * so a message whose incrid is lower than the stored one for its subtype is rejected. record
 * stores a value without any check, and clear forgets every subtype.
 */
package com.bralefen.bean.chat;

import android.util.SparseArray;

public class ChatExceedRankHelper {
    private final SparseArray<Integer> latestIds = new SparseArray<>();

    public void record(int subtype, int incrid) {
        latestIds.put(subtype, incrid);
    }

    public boolean acceptIfNewer(ChatExceedRank quickBooRankBean) {
        if(quickBooRankBean == null) {
            return false;
        }
        int subtype = quickBooRankBean.subtype;
        int incrid = quickBooRankBean.incrid;

        int index = latestIds.indexOfKey(subtype);
        if(index < 0) {
            latestIds.put(subtype, incrid);
            return true;
        }

        int preIncrid = latestIds.get(quickBooRankBean.subtype);
        // Equal ids pass too. Example: with 5 stored for a subtype, 5 or 7 is accepted and stored,
        // while 4 is rejected.
        if(preIncrid <= incrid) {
            latestIds.put(subtype, incrid);
            return true;
        }

        return false;
    }

    public void clear() {
        latestIds.clear();
    }
}
