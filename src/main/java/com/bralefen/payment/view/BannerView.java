package com.bralefen.payment.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The recharge dialog's banner: pages of BannerAdapter that turn every few seconds while more than
 * one is there. The author and live being watched go with each banner's link.
 */
public class BannerView extends ViewPager {

    private static final long LOOP_DELAY = 3000;

    private final BannerAdapter adapter;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, LOOP_DELAY);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new BannerAdapter(context);
        setAdapter(adapter);
    }

    public void setAuthorInfo(String authorId, String liveId) {
        adapter.setAuthorInfo(authorId, liveId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stopLoop();
        postDelayed(loopRunnable, LOOP_DELAY);
    }

    public void stopLoop() {
        removeCallbacks(loopRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
