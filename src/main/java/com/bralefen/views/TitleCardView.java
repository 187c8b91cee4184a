/*
 * Shows a title-card image and a text label from a TitleCardBean, inflated from a layout into this
 * frame. setTitleCardData loads the image URL through FrescoImageLoader and sets the text. An
 * empty or null field makes its view INVISIBLE rather than GONE, so the card keeps its size and
 * layout whether or not each part is present. The bean itself must not be null.
 */
package com.bralefen.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.equipments.activity.TitleCardBean;

public class TitleCardView extends FrameLayout {
    private final String tag = TitleCardView.class.getSimpleName();
    private SimpleDraweeView mTitleCardImage;
    private TextView mTitleCardName;

    public TitleCardView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TitleCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kD, this);

        mTitleCardImage = (SimpleDraweeView) findViewById(R.id.Sv);
        mTitleCardName = (TextView) findViewById(R.id.Sw);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Plain delegation; measuring works exactly as in FrameLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Visibility is set in both branches so a view reused for another bean never keeps the state
     * left by the previous one.
     */
    public void setTitleCardData(TitleCardBean bean) {
        if (TextUtils.isEmpty(bean.url)) {
            mTitleCardImage.setVisibility(View.INVISIBLE);
        } else {
            mTitleCardImage.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(mTitleCardImage, bean.url);
        }

        if (TextUtils.isEmpty(bean.text)) {
            mTitleCardName.setVisibility(View.INVISIBLE);
        } else {
            mTitleCardName.setVisibility(View.VISIBLE);
            mTitleCardName.setText(bean.text);
        }
    }

}
