/*
 * Shows one host's name, experience and rank in the district-rank layout. initView binds the three
 * text fields and setData fills them.
 */
package com.bralefen.districtrank.view;

import android.content.Context;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TextViewWithFont;

public class DistrictHostInfoView extends CustomBaseView {



    private TextViewWithFont txt_username;
    private TextViewWithFont txt_exp_value;
    private TextViewWithFont txt_user_rank;


    public DistrictHostInfoView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.district_myrank_hostinfo;
    }

    @Override
    protected void initView() {

        txt_username = (TextViewWithFont) findViewById(R.id.txt_username);
        txt_exp_value = (TextViewWithFont) findViewById(R.id.txt_exp_value);
        txt_user_rank = (TextViewWithFont) findViewById(R.id.txt_user_rank);

    }

    /**
     * Needs initView to have run first. rank is shown as given, while exp is inserted into a
     * format string.
     */
    public void setData(String name,String exp,String rank){
        txt_username.setText(name);
        txt_exp_value.setText(StringUtils.getString(R.string.districtrank_some_exp,exp));
        txt_user_rank.setText(rank);
    }
}
