package com.pelmevio.xinyuan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.DisplayUtils;

/**
 * The gift wish on a user's page: the day's wished gifts, and the first giver and the biggest giver with their
 * avatars and names.
 */
public class WishUserDetailView extends LinearLayout {
    public RecyclerView giftList;
    public WishGiftIconAdapter giftAdapter;
    public SimpleDraweeView firstManAvatar;
    public TextView firstManName;
    public SimpleDraweeView bigBrotherAvatar;
    public TextView bigBrotherName;

    public WishUserDetailView(Context context) {
        this(context, null);
    }

    public WishUserDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        giftList = new RecyclerView(context);
        giftList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        giftAdapter = new WishGiftIconAdapter();
        giftList.setAdapter(giftAdapter);
        addView(giftList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        firstManAvatar = newAvatar(context);
        firstManName = newName(context);
        bigBrotherAvatar = newAvatar(context);
        bigBrotherName = newName(context);
    }

    private SimpleDraweeView newAvatar(Context context) {
        SimpleDraweeView avatar = new SimpleDraweeView(context);
        int size = DisplayUtils.dpToPx(24f);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = DisplayUtils.dpToPx(8f);
        addView(avatar, params);
        return avatar;
    }

    private TextView newName(Context context) {
        TextView name = new TextView(context);
        name.setTextColor(Color.parseColor("#FF151F24"));
        name.setTextSize(12);
        name.setPadding(DisplayUtils.dpToPx(4f), 0, 0, 0);
        addView(name);
        return name;
    }
}
