/*
 * Uses RankGiftDataBean for both type parameters of the fans group wrapper; its attribute-set
 * constructor also calls setupView after the base setup.
 */
package com.bralefen.fansgroup.grouplist.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.ranklist.bean.RankGiftDataBean;

public class FansGroupScoreRecyclerViewWrapper extends FansGroupBaseRecyclerViewWrapper<RankGiftDataBean, RankGiftDataBean> {
    public FansGroupScoreRecyclerViewWrapper(Context context) {
        super(context);
    }

    public FansGroupScoreRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    /**
     * Only calls getEmptyView and ignores the value it returns.
     */
    private void setupView(Context context) {
        getEmptyView();
    }

}
