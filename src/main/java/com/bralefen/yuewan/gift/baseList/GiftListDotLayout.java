/*
 * Horizontal row of page indicator dots that grows on demand and highlights the dot at the
 * selected index.
 */
package com.bralefen.yuewan.gift.baseList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.ViewUtils;

public class GiftListDotLayout extends LinearLayout {
    private int offset;
    public GiftListDotLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public GiftListDotLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftListDotLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(HORIZONTAL);
        offset = DensityUtil.dp2px(3.5f);
    }

    /**
     * Reuses existing child dots, adds 5dp ImageViews with 3.5dp side margins when more are
     * needed, and hides surplus ones instead of removing them; e.g. with 5 children, count 3 and
     * selectIndex 1, dots 0 to 2 show with 1 highlighted while 3 and 4 are hidden.
     */
    public void refreshDotList(int selectIndex,int count){
        // A single page or none needs no indicator; the dots are still updated below.
        if(count<=1){
            ViewUtils.makeInvisible(this);
        }else{
            ViewUtils.showView(this);
        }

        for(int i=0;i<count;i++){
            View dotView;
            if(getChildCount()-1>=i){
                dotView = getChildAt(i);
            }else{
                dotView = new ImageView(getContext());
                ViewGroup.MarginLayoutParams layoutParams = new MarginLayoutParams(DensityUtil.dp2px(5),DensityUtil.dp2px(5));
                layoutParams.leftMargin = offset;
                layoutParams.rightMargin = offset;
                dotView.setLayoutParams(layoutParams);
                addView(dotView);
            }
            // An out of range selectIndex highlights no dot.
            if(i==selectIndex){
                dotView.setBackgroundResource(R.drawable.jt);
            }else{
                dotView.setBackgroundResource(R.drawable.ju);
            }
            ViewUtils.showView(dotView);
        }
        for(int j = count;j<getChildCount();j++){
            View view = getChildAt(j);
            ViewUtils.hideView(view);
        }
    }
}
