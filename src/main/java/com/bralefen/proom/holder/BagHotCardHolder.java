package com.bralefen.proom.holder;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.chat.ChatBagHotCardBean;
import com.bralefen.utils.DisplayUtils;

/**
 * A hot card used in the room (chat type 267): a banner tells who used it and the heat it gave,
 * and the listener gets the room's new heat.
 */
public class BagHotCardHolder extends BaseViewHolder {
    private static final long BANNER_MS = 3000;

    private OnBagHotCardHolderListener listener;
    private TextView bannerView;
    private final Runnable hideBanner = new Runnable() {
        @Override
        public void run() {
            bannerView.setVisibility(View.GONE);
        }
    };

    public void setListener(OnBagHotCardHolderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(int type) {
        if (!(getView() instanceof ViewGroup)) {
            return;
        }
        bannerView = new TextView(getContext());
        bannerView.setTextColor(Color.WHITE);
        bannerView.setBackgroundColor(Color.parseColor("#CCFF7A00"));
        int padding = DisplayUtils.dpToPx(8f);
        bannerView.setPadding(padding, padding / 2, padding, padding / 2);
        bannerView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        params.topMargin = DisplayUtils.dpToPx(120f);
        ((ViewGroup) getView()).addView(bannerView, params);
    }

    public void onHotCardChat(ChatBagHotCardBean chat) {
        if (bannerView != null) {
            bannerView.setText(chat.nickname + " 使用了热度卡 +" + chat.heat);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.removeCallbacks(hideBanner);
            bannerView.postDelayed(hideBanner, BANNER_MS);
        }
        if (listener != null) {
            listener.onHotCardUsed(chat.fever);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            bannerView.removeCallbacks(hideBanner);
        }
        listener = null;
    }

    public interface OnBagHotCardHolderListener {
        void onHotCardUsed(long fever);
    }
}
