/*
 * Styles an age TextView as a gender badge. For "F" or "M" it sets a matching background and a
 * left-side icon; any other value only clears the compound drawables.
 */
package com.bralefen.yuewan.minepage.follow.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bralefen.R;

public class Utils {

    /**
     * 设置年龄的状态
     */
    public static void setAgeTextState(String state, TextView tv) {
        Drawable dra = null;
        Context context = tv.getContext();
        // A null state would throw here, so callers check for emptiness first.
        if (state.equals("F")) { // 女
            dra = context.getResources().getDrawable(R.drawable.lC);
            tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dK));
        } else if (state.equals("M")) { // 男
            dra = context.getResources().getDrawable(R.drawable.lD);
            tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dI));
        }
        if (dra != null) {
            // setCompoundDrawables draws a drawable with the bounds it already has, so without
            // this line the icon would not appear.
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight()); // 此为必须写的
        }
        tv.setCompoundDrawables(dra, null, null, null); // 性别图片显示在最左边
    }
}
