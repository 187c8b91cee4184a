/*
 * Lottery loading dialog on layout hq that sets or clears a loading text on a BlackBGViewLoading.
 * It keeps the base 320dp bottom window but uses its own window animation.
 */
package com.bralefen.focuslottery;

import android.content.Context;

import com.bralefen.R;
import com.bralefen.views.common.BlackBGViewLoading;

/**
 * 抽奖加载弹窗
 */
public class LotteryProgressDialog extends BaseLotteryDialog {

    private BlackBGViewLoading loadingView;

    public LotteryProgressDialog(Context context) {
        super(context, R.style.ks);
    }

    public LotteryProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void initViews() {
        // Assigned during the base constructor; because loadingView has no initializer, the value
        // survives the subclass's field setup.
        loadingView = findViewById(R.id.ek);
    }

    public void showLoading(String text) {
        loadingView.setLoadingText(text);
    }

    public void hideLoading() {
        loadingView.removeLoadingText();
    }

    @Override
    protected int getWindowAnimation() {
        return R.style.h;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hq;
    }

}
