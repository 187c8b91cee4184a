package com.pelmevio.xinyuan;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.DisplayUtils;

/**
 * A slot of the wish being set: empty (a tap adds a gift) or filled with a picked gift, its name and count and a
 * button that takes it out.
 */
public class WishGiftSetItemView extends FrameLayout {
    public TextView emptyView;
    public LinearLayout filledView;
    public SimpleDraweeView giftImage;
    public TextView giftNameView;
    public TextView numberView;
    public TextView removeButton;
    public WishGiftListBean.GiftBean gift;

    public WishGiftSetItemView(Context context) {
        super(context);
        emptyView = new TextView(context);
        emptyView.setText("+");
        emptyView.setTextSize(28);
        emptyView.setTextColor(Color.parseColor("#FFB6BECA"));
        emptyView.setGravity(Gravity.CENTER);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        filledView = new LinearLayout(context);
        filledView.setOrientation(LinearLayout.VERTICAL);
        filledView.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = DisplayUtils.dpToPx(60f);
        giftImage = new SimpleDraweeView(context);
        filledView.addView(giftImage, new LinearLayout.LayoutParams(size, size));
        giftNameView = newText(context);
        numberView = newText(context);
        addView(filledView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        removeButton = new TextView(context);
        removeButton.setText("×");
        removeButton.setTextColor(Color.parseColor("#FF151F24"));
        filledView.addView(removeButton);
    }

    private TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.parseColor("#FF151F24"));
        text.setTextSize(12);
        filledView.addView(text);
        return text;
    }
}
