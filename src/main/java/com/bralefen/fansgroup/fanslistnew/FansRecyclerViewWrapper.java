/*
 * Fixes the generic recycler wrapper to RankClubDataBean for both type parameters, adding only the
 * constructors used from code and from XML inflation.
 */
package com.bralefen.fansgroup.fanslistnew;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.fansgroup.grouplist.wrapper.FansGroupBaseRecyclerViewWrapper;
import com.bralefen.fansgroup.rank.RankClubDataBean;

public class FansRecyclerViewWrapper extends FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> {

    public FansRecyclerViewWrapper(Context context) {
        super(context);
    }

    public FansRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
