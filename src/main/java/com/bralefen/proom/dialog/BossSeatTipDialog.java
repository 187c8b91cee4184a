package com.bralefen.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.chat.BossSeatUserInfoBean;
import com.bralefen.utils.DisplayUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Tells the user on the boss seat that the seat is theirs, with their avatar.
 */
public class BossSeatTipDialog extends Dialog {
    private final SimpleDraweeView avatarView;

    public BossSeatTipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        avatarView = new SimpleDraweeView(context);
        int size = DisplayUtils.dpToPx(60f);
        root.addView(avatarView, new ViewGroup.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText("你已坐上老板位");
        text.setTextColor(Color.parseColor("#FF333333"));
        root.addView(text);
        setContentView(root);
    }

    public void setData(BossSeatUserInfoBean data) {
        if (data != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, data.getCover());
        }
    }
}
