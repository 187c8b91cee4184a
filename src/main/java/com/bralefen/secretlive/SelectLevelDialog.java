/*
 * Full-width dialog with four fixed level choices, 5, 10, 15 and 20, plus a cancel entry. Tapping
 * a choice reports its number through the callback, and any tap closes the dialog.
 */
package com.bralefen.secretlive;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class SelectLevelDialog extends Dialog implements View.OnClickListener {
    private LevelSelectCallBack callBack = null;

    private RelativeLayout root;
    private TextView levelFiveView;
    private TextView levelTenView;
    private TextView levelFifteenView;
    private TextView levelTwentyView;
    private TextView cancelView;

    public SelectLevelDialog(Context context) {
        super(context, R.style.ReportDialog);
        setContentView(R.layout.popup_secret_level_choose);

        root = (RelativeLayout) findViewById(R.id.layout_root);
        levelFiveView = (TextView) findViewById(R.id.tv_level_five);
        levelTenView = (TextView) findViewById(R.id.tv_level_ten);
        levelFifteenView = (TextView) findViewById(R.id.tv_level_fifteen);
        levelTwentyView = (TextView) findViewById(R.id.tv_level_twenty);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        this.setCanceledOnTouchOutside(true);
        // Sets the window width to the screen width in pixels, read from the application context's
        // display metrics. The height keeps the window default.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);

        root.setOnClickListener(this);
        levelFiveView.setOnClickListener(this);
        levelTenView.setOnClickListener(this);
        levelFifteenView.setOnClickListener(this);
        levelTwentyView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, no level is reported, but the dialog still closes below.
        if (callBack != null) {
            // The root and cancel views have no case, so tapping them only closes the dialog.
            switch (v.getId()) {
                case R.id.tv_level_five:
                    callBack.onLevelSelected(5);
                    break;
                case R.id.tv_level_ten:
                    callBack.onLevelSelected(10);
                    break;
                case R.id.tv_level_fifteen:
                    callBack.onLevelSelected(15);
                    break;
                case R.id.tv_level_twenty:
                    callBack.onLevelSelected(20);
                    break;
            }
        }
        // Runs after the callback, so the receiver gets the level before any dismiss listener is
        // notified.
        this.dismiss();
    }

    public void setCallBack(LevelSelectCallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * SecretLiveChooseDialog sets an implementation that passes the level unchanged to its own
     * onLevelSet.
     */
    public interface LevelSelectCallBack {
        void onLevelSelected(int level);
    }
}
