/*
 * Shows one activity banner as a full-width image whose height follows its width, and forwards
 * taps to a Listener with the bound BannerInfo. ExploreHotGridAdapter builds it for view type 9
 * and binds it through bindBanner.
 */
package com.bralefen.main.exploretag.hot;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.BannerInfo;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.statistics.EventAgentWrapper;

public class FeedActivityView extends LinearLayout implements View.OnClickListener {

    private BannerInfo bannerInfo;
    private SimpleDraweeView imageView;

    private Listener listener;

    /**
     * Stays -1 unless setPosition is called; while it is -1, clicks skip the click event and only
     * reach the listener.
     */
    private int position = -1;

    public void setPosition(int pos) {
        this.position = pos;
    }

    public FeedActivityView(Context context) {
        super(context);
        initView();
    }

    public FeedActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedActivityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext())
                .inflate(R.layout.activity_feed_view, this, true);
        imageView = (SimpleDraweeView) findViewById(R.id.activity_view);
        imageView.setOnClickListener(this);
    }

    /**
     * A null banner is ignored and the previous banner stays bound. A missing image loads an empty
     * URI, and the background color from StaggeredColors.nextColor() stays behind it.
     */
    public void bindBanner(BannerInfo bannerInfo) {
        if (bannerInfo == null) {
            return;
        }

        this.bannerInfo = bannerInfo;

        String uri = TextUtils.isEmpty(bannerInfo.image)
                ? "" : bannerInfo.image;

        imageView.setBackgroundColor(StaggeredColors.nextColor());
        FrescoImageLoader.getInstance().loadImage(imageView, uri);
    }

    /**
     * Clicks do nothing until a listener is set.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (v.getId() == R.id.activity_view) {
            if (position >= 0) {
                String p = String.valueOf(position);
                EventAgentWrapper.onEvent(getContext(), "hot_ad_click", "position", p);
            }
            if (listener != null) {
                listener.onBannerClick(this.bannerInfo, v);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Resizes the image before super.onMeasure, so the children are measured with the new size.
     * For example, a width of 1000 gives a height of 376 after truncation to int. A width of 0
     * leaves the layout params unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            /** 活动宽高比  **/
            int normalHeight = (int)(0.37662337662337664f * width);
            LayoutParams layoutParams = (LayoutParams)imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(width, normalHeight);
                imageView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = width;
                layoutParams.height = normalHeight;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface Listener {
        void onBannerClick(BannerInfo bannerInfo, View view);
    }
}
