/*
 * Shows a bottom-anchored dialog with three counts from a HjTaiResultBean: watches, followers and
 * beans. The constructor sets the content layout, then sizes the window, then looks up the three
 * text views, so that showResult can fill them and then show the dialog.
 */
package com.bralefen.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.HjTaiResultBean;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.StringUtils;

import java.text.DecimalFormat;

public class HjTaiResultDialog extends Dialog {

    private TextView watchNumView;
    private TextView followNumView;
    private TextView hjMoneyNumView;

    public HjTaiResultDialog(Context context) {
        super(context, R.style.UserMiniDialog);
        setContentView(R.layout.view_hjtai_result);
        applyWindowLayout();
        bindViews();
    }

    private void applyWindowLayout() {
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A fixed 220dp height converted to pixels for the device density; the width fills the
        // screen.
        params.height = DeviceUtils.dip2px(getContext(),220.0f);
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void bindViews() {
        // These lookups only resolve because setContentView has already run in the constructor.
        watchNumView = (TextView)findViewById(R.id.watch_num);
        followNumView = (TextView)findViewById(R.id.follow_num);
        hjMoneyNumView = (TextView)findViewById(R.id.hj_money_num);
    }

    public void showResult(HjTaiResultBean result) {
        // A null result still shows the dialog, with whatever texts the views already hold from
        // the layout or an earlier call.
        if (result != null) {
            watchNumView.setText(StringUtils.getString(R.string.views_watches_number, result.watches));
            followNumView.setText(StringUtils.getString(R.string.views_follows, result.followers));
            hjMoneyNumView.setText(StringUtils.getString(R.string.views_huajiaobi, result.beans));
        }
        super.show();
    }

    private String formatCount(int count) {
        if(count>10000){
            return StringUtils.getString(R.string.ten_thousand, new DecimalFormat("######0.0").format(count/10000.0));
        }else{
            return ""+count;
        }
    }
}
