/*
 * Contribution strip for the fans group, made of a title and three rounded rank avatars and built
 * on FansCountributeView. initViews swaps in this view's own layout and adds the avatars to the
 * inherited rankViews list. setIsMe then changes the title and can hide the avatars.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.profile.views.FansCountributeView;
import com.bralefen.views.RoundedImageView;

/**
 * 粉丝团中展示的我的和他的贡献列表
 */
public class FansGroupCountributeView extends FansCountributeView {
    private TextView titleView;

    private RoundedImageView firstRankView;
    private RoundedImageView secondRankView;
    private RoundedImageView thirdRankView;

    public FansGroupCountributeView(Context context) {
        super(context);
    }

    public FansGroupCountributeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FansGroupCountributeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(Context context) {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.fans_group_contribute_view, this);
        firstRankView = (RoundedImageView) findViewById(R.id.rank_first_iv);
        // The order of these adds fixes the order of rankViews: first, second, third.
        rankViews.add(firstRankView);
        secondRankView = (RoundedImageView) findViewById(R.id.rank_second_iv);
        rankViews.add(secondRankView);
        thirdRankView = (RoundedImageView) findViewById(R.id.rank_third_iv);
        rankViews.add(thirdRankView);
        titleView = (TextView) findViewById(R.id.host_rank_title_tv);
    }

    public void setIsMe(boolean isMe) {
        // INVISIBLE keeps the avatars' space in the row. The false branch only changes the title
        // and does not show them again, so after setIsMe(true) they stay hidden.
        if (isMe) {
            titleView.setText(R.string.fansgroup_its_true_love_me);
            firstRankView.setVisibility(View.INVISIBLE);
            secondRankView.setVisibility(View.INVISIBLE);
            thirdRankView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText(R.string.fansgroup_its_true_love);
        }
    }


}
