/*
 * Uses RankGiftDataBean for both type parameters of the fans group wrapper; its two constructors
 * only pass through to the base class.
 */
package com.bralefen.fansgroup.grouplist.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.ranklist.bean.RankGiftDataBean;

public class FansGroupJinkuRecyclerViewWrapper extends FansGroupBaseRecyclerViewWrapper<RankGiftDataBean, RankGiftDataBean> {
    public FansGroupJinkuRecyclerViewWrapper(Context context) {
        super(context);
    }

    public FansGroupJinkuRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
