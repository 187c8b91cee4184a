/*
 * Shows the personal ranking row pinned below a fans ranking list, reusing the same row layout as
 * the list items. Either setter stores the bean, makes the view visible, picks a medal image or
 * rank text from the position, and writes the score with one of two string resources. It then
 * fills the avatar, name and level label from the stored bean. The whole view takes clicks itself,
 * so taps on it do not reach whatever lies behind it.
 */
package com.bralefen.fansgroup.fanslistnew;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.rank.MyRankClubBean;
import com.bralefen.fansgroup.view.FansGroupLevelLabel;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;

/**
 * 粉丝榜底部的个人排行榜
 */
public class FansListBottomView extends RelativeLayout {

    private ImageView ivRankMedal;
    private TextView tvRank;
    private GoldBorderRoundedView imgHeader;
    private TextViewWithFont tvName;
    private TextView tvValue;
    private FansGroupLevelLabel levelLabel;

    /**
     * Holds the bean for updateUserInfo, which reads it instead of taking a parameter, so each
     * setter assigns it before calling that method.
     */
    private MyRankClubBean rankData;

    public FansListBottomView(Context context) {
        this(context, null);
    }

    public FansListBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansListBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fans_rank_item, this);
        ivRankMedal = (ImageView) findViewById(R.id.image_rank);
        tvRank = (TextView) findViewById(R.id.text_rank);
        imgHeader = (GoldBorderRoundedView) findViewById(R.id.img_header);
        tvName = (TextViewWithFont) findViewById(R.id.tv_name);
        tvValue = (TextView) findViewById(R.id.tv_value);
        levelLabel = (FansGroupLevelLabel) findViewById(R.id.fansrankadapter_levellayout);
        // Any registered listener marks the view clickable, and that alone stops touches from
        // falling through; the empty body is enough.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费事件
            }
        });
    }

    /**
     * A null bean is ignored and leaves the view as it was, including its visibility. The score
     * uses fansgroup_rank_score, and setJinkuData is identical apart from using
     * fans_group_jinku_score.
     */
    public void setRankData(MyRankClubBean data) {
        if (data == null) {
            return;
        }
        this.rankData = data;
        setVisibility(VISIBLE);
        updateMedal(data.pos);
        tvValue.setText(StringUtilsLite.getString(R.string.fansgroup_rank_score, String.valueOf(data.score)));
        updateUserInfo();
    }

    public void setJinkuData(MyRankClubBean data) {
        if (data == null) {
            return;
        }
        this.rankData = data;
        setVisibility(VISIBLE);
        updateMedal(data.pos);
        tvValue.setText(StringUtilsLite.getString(R.string.fans_group_jinku_score, String.valueOf(data.score)));
        updateUserInfo();
    }

    private void updateMedal(int rankPos) {
        // Reset to 15dip on every call because an earlier call with position 0 may have shrunk the
        // text to 10dip, and the same view is updated again.
        tvRank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        if (rankPos == 1) {
            ivRankMedal.setVisibility(VISIBLE);
            tvRank.setVisibility(GONE);
            ivRankMedal.setImageResource(R.drawable.fans_medals13x);
        } else if (rankPos == 2) {
            ivRankMedal.setVisibility(VISIBLE);
            tvRank.setVisibility(GONE);
            ivRankMedal.setImageResource(R.drawable.fans_medals23x);
        } else if (rankPos == 3) {
            ivRankMedal.setVisibility(VISIBLE);
            tvRank.setVisibility(GONE);
            ivRankMedal.setImageResource(R.drawable.fans_medals33x);
        } else {
            // Only position 0 gets the smaller 10dip size for the not-on-list text from
            // formatRank. A negative position shows that same text at 15dip, and a position such
            // as 1200 shows "999+".
            if (rankPos == 0) {
                tvRank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
            ivRankMedal.setVisibility(GONE);
            tvRank.setVisibility(VISIBLE);
            tvRank.setText(FansRankViewHolder.formatRank(rankPos));
        }
    }

    private void updateUserInfo() {
        // With no user, the avatar and name keep whatever an earlier call set.
        if (rankData.user != null) {
            imgHeader.loadData(rankData.user, null, 0, 0);
            tvName.setText(rankData.user.getVerifiedName());
        }
        // The label needs both the membership (for the level) and the club (for its name); if
        // either is missing it gets level 0 and an empty name.
        if (rankData.club != null && rankData.mine != null) {
            levelLabel.setdata(rankData.mine.level, rankData.club.club_name);
        } else {
            levelLabel.setdata(0, "");
        }
    }

}
