/*
 * One author tile: a rounded avatar and a seat label whose background depends on gender, with a
 * content area that can be shown or collapsed.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.live.layout.bean.ContentsBean;

public class ProomGiftViewAuchorSingleView extends FrameLayout {

    private SimpleDraweeView avatarView;

    private TextView seatText;
    private View contentView;


    public ProomGiftViewAuchorSingleView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ProomGiftViewAuchorSingleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout.inflate(context, R.layout.jH, this);
        avatarView = (SimpleDraweeView) findViewById(R.id.qx);
        seatText = (TextView) findViewById(R.id.RG);
        contentView = findViewById(R.id.qy);
    }

    public void bindData(ContentsBean contentsBean, boolean isShow) {
        // Visibility is applied before the null checks, so the tile can be shown or collapsed even
        // without data.
        setContentVisible(isShow);
        // If the content or author is missing, the previous avatar and seat stay on screen.
        if (contentsBean != null && contentsBean.getContent() != null && contentsBean.getContent().getAuthor() != null) {
            FrescoImageLoader.getInstance().loadRoundedImage(avatarView, contentsBean.getContent().getAuthor().avatar);
            seatText.setText(contentsBean.getSeat());
            // The third background covers every other gender value, including null, since
            // "F".equals(null) is false.
            if ("F".equals(contentsBean.getContent().getAuthor().gender)) {
                seatText.setBackgroundResource(R.drawable.zR);
            } else if ("M".equals(contentsBean.getContent().getAuthor().gender)) {
                seatText.setBackgroundResource(R.drawable.zS);
            } else {
                seatText.setBackgroundResource(R.drawable.zT);
            }
        }


    }

    public void setSeatVisibility(int visibility) {
        seatText.setVisibility(visibility);
    }

    public void setContentVisible(boolean visible) {
        // GONE collapses the area's space instead of just hiding it.
        contentView.setVisibility(visible ? VISIBLE : GONE);
    }
}
