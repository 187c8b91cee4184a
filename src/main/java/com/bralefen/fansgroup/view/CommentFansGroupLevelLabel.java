/*
 * Shows a fans group badge for the comment area: a level number, a group name in white, a tier
 * icon and a tier background. The child views are inflated once in the constructor and kept in
 * fields. setdata and setClubInfo each map a level onto one of four tiers, but with different
 * cut-offs, and setClubInfo sets its background on the badge itself rather than on the background
 * image view.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.bean.ClubInfo;

/**
 * 评论区的粉丝团徽章
 */
public class CommentFansGroupLevelLabel extends LinearLayout {
    private View containerView;
    private ImageView levelIconView;
    private TextView levelText;
    private TextView groupNameText;
    private ImageView bgView;

    public CommentFansGroupLevelLabel(Context context) {
        this(context, null);

    }

    public CommentFansGroupLevelLabel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentFansGroupLevelLabel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Must run before either setter, because setdata and setClubInfo use these child references
     * without null checks. Every id looked up here has to exist in the inflated layout.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.comment_fans_group_level_label_view, this);
        containerView = findViewById(R.id.fans_label_container);
        levelIconView = findViewById(R.id.fans_group_level_icon);
        levelText = findViewById(R.id.fans_group_level_text);
        groupNameText = findViewById(R.id.fans_group_name_text);
        bgView = findViewById(R.id.fans_group_bg);
    }

    /**
     * Only the width mode is rewritten. An AT_MOST width from a wrap_content parent becomes
     * EXACTLY at that size, so the badge fills the space it is offered instead of shrinking to its
     * content. The height spec is passed through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度固定为给定的尺寸
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setdata(int level, String name) {
        Resources res = getResources();
        levelText.setText(String.valueOf(level));
        groupNameText.setText(name);
        groupNameText.setTextColor(Color.WHITE);
        // Tiers are 21 and up, 11–20, 6–10, and everything else. The last tier includes 0 and
        // negative levels and uses the 1–5 look. For example, level 15 picks the 11–20 icon,
        // background and level text color.
        if (level >= 21) {
            levelIconView.setImageResource(R.drawable.fansgroup_21_);
            bgView.setBackgroundResource(R.drawable.fans_group_level_21_bg);
            levelText.setTextColor(res.getColor(R.color.fans_group_21_level_color));
        } else if (level >= 11 && level <= 20) {
            levelIconView.setImageResource(R.drawable.fansgroup_11_20);
            bgView.setBackgroundResource(R.drawable.fans_group_level_11_20_bg);
            levelText.setTextColor(res.getColor(R.color.fans_group_11_20_color));
        } else if (level >= 6 && level <= 10) {
            levelIconView.setImageResource(R.drawable.fansgroup_6_10);
            bgView.setBackgroundResource(R.drawable.fans_group_level_6_10__bg);
            levelText.setTextColor(res.getColor(R.color.fans_group_6_10_color));
        } else {
            levelText.setTextColor(res.getColor(R.color.fans_group_1_5_color));

            levelIconView.setImageResource(R.drawable.fansgroup_1_5);
            bgView.setBackgroundResource(R.drawable.fans_group_level_1_5_bg);
        }
    }

    void setClubInfo(ClubInfo clubInfo) {
        // A null club leaves whatever the badge showed before.
        if (clubInfo == null) {
            return;
        }
        int level = clubInfo.level;
        levelText.setText(String.valueOf(level));
        groupNameText.setText(clubInfo.club_name);
        groupNameText.setTextColor(Color.WHITE);
        // Cut-offs here are 31 and up, 21–30, 11–20 and the rest. Only the level icon, the badge
        // background and, for the top tier, the name color change; the level text color keeps its
        // previous value. For example, level 25 takes the 11–20 icon and background.
        if (level > 30) {
            levelIconView.setImageResource(R.drawable.fansgroup_21_);
            setBackgroundResource(R.drawable.fans_group_level_21_bg);
            groupNameText.setTextColor(Color.parseColor("#F2E5BC"));
        } else if (level > 20 && level <= 30) {
            levelIconView.setImageResource(R.drawable.fansgroup_11_20);
            setBackgroundResource(R.drawable.fans_group_level_11_20_bg);
        } else if (level > 10 && level <= 20) {
            levelIconView.setImageResource(R.drawable.fansgroup_6_10);
            setBackgroundResource(R.drawable.fans_group_level_6_10__bg);

        } else {
            levelIconView.setImageResource(R.drawable.fansgroup_1_5);
            setBackgroundResource(R.drawable.fans_group_level_1_5_bg);
        }
    }
}
