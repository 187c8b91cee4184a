/*
 * A TextView that adds 4 dp to its measured width when its text has two or more characters, and
 * draws its text centred and shifted up by 1 dp.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.utils.DisplayUtils;

public class BackpackSurplusTextView extends AppCompatTextView {
    public BackpackSurplusTextView(Context context) {
        this(context,null);
    }

    public BackpackSurplusTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BackpackSurplusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass finds the natural width; the second fixes it as EXACTLY that plus 4 dp,
        // so 30 px of text at density 2 becomes 38 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if(text.length() < 2){
            return;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() + DisplayUtils.dp2px(4f),
                MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Gravity is reapplied on every draw, so the text stays centred whatever gravity was set
        // elsewhere.
        setGravity(Gravity.CENTER);
        if(TextUtils.isEmpty(getText())){
            super.onDraw(canvas);
        }else {
            canvas.translate(0 , -DisplayUtils.dip2px(getContext() , 1f));//上下摆正居中
            super.onDraw(canvas);
        }
    }
}
