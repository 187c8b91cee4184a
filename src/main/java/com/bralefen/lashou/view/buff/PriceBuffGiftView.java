/*
 * A BuffGiftView variant whose only change is to report the buff type "price". All three
 * constructors pass straight to the parent.
 */
package com.bralefen.lashou.view.buff;

import android.content.Context;
import android.util.AttributeSet;

public class PriceBuffGiftView extends BuffGiftView {
    public PriceBuffGiftView(Context context) {
        super(context);
    }

    public PriceBuffGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceBuffGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getBuffType() {
        return "price";
    }
}
