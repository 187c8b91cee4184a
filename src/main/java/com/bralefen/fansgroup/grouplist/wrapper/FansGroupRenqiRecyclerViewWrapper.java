/*
 * Uses RankGiftDataBean for both type parameters of the fans group wrapper; its two constructors
 * only pass through to the base class.
 */
package com.bralefen.fansgroup.grouplist.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.ranklist.bean.RankGiftDataBean;

public class FansGroupRenqiRecyclerViewWrapper extends FansGroupBaseRecyclerViewWrapper<RankGiftDataBean, RankGiftDataBean> {
    public FansGroupRenqiRecyclerViewWrapper(Context context) {
        super(context);
    }

    public FansGroupRenqiRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
