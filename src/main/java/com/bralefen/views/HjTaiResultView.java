/*
 * Inline white panel that inflates the same result layout the dialog uses and fills its three
 * counts from a HjTaiResultBean.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.HjTaiResultBean;
import com.bralefen.utils.StringUtils;

public class HjTaiResultView extends RelativeLayout {

    private TextView watchNumView;
    private TextView followNumView;
    private TextView hjMoneyNumView;

    public HjTaiResultView(Context context) {
        super(context);
        initView(context);
    }

    public HjTaiResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's views as children, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_hjtai_result, this);
        setBackgroundColor(Color.WHITE);
        watchNumView = (TextView) findViewById(R.id.watch_num);
        followNumView = (TextView) findViewById(R.id.follow_num);
        hjMoneyNumView = (TextView) findViewById(R.id.hj_money_num);
    }

    public void setResult(HjTaiResultBean result) {
        // A null result leaves the current texts unchanged.
        if (result != null) {
            watchNumView.setText(StringUtils.getString(R.string.views_watches, result.watches));
            followNumView.setText(StringUtils.getString(R.string.views_follows, result.followers));
            hjMoneyNumView.setText(StringUtils.getString(R.string.views_huajiaobi, result.beans));
        }
    }
}
