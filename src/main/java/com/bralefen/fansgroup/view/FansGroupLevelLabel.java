/*
 * Shows a fan group's numeric level and name in a compound label whose icon, background and level
 * text colour depend on the level's band. The one- and two-argument constructors pass through to
 * the three-argument one, so the layout is inflated exactly once. The child views are found right
 * after inflation and are then only restyled by setdata. Each call to setdata replaces all three
 * band styles, so the label never keeps styles from an earlier level.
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
import com.bralefen.utils.LivingLog;

public class FansGroupLevelLabel  extends LinearLayout {
    private ImageView levelIcon;
    private TextView levelText;
    private TextView nameText;
    private ImageView background;
    private View placeholderView;

    public FansGroupLevelLabel(Context context) {
        this(context, null);
    }

    public FansGroupLevelLabel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansGroupLevelLabel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child view fields stay null until this runs, so setdata works only on a fully
        // constructed instance.
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children to this layout, which is why the
        // findViewById lookups below succeed.
        inflate(context, R.layout.fans_group_level_label_view, this);
        levelIcon = (ImageView) findViewById(R.id.fans_group_level_icon);
        levelText = (TextView) findViewById(R.id.fans_group_level_text);
        nameText = (TextView) findViewById(R.id.fans_group_name_text);
        background = (ImageView) findViewById(R.id.fans_group_bg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the sizes the parent offered through the measure specs, not the size this view
        // settled on after super.onMeasure.
        LivingLog.log("FansGroupLevel", " width: " + MeasureSpec.getSize(widthMeasureSpec));
        LivingLog.log("FansGroupLevel", " height: " + MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Bands are 21 and above, 11–20, 6–10, and everything else. Zero and negative levels fall into
     * the 1–5 style. The name is always white.
     */
    public void setdata(int level, String groupName) {
        Resources res = getResources();
        levelText.setText(String.valueOf(level));
        nameText.setText(groupName);
        nameText.setTextColor(Color.WHITE);
        // The top band returns early, so the remaining checks cover only levels up to 20. For
        // example, level 25 gets the 21 style and stops here.
        if (level >= 21) {
            levelIcon.setImageResource(R.drawable.fansgroup_21_);
            background.setBackgroundResource(R.drawable.fans_group_level_21_bg);
            levelText.setTextColor(res.getColor(R.color.fans_group_21_level_color));
            return;
        }
        // For example, 15 takes this branch and 8 takes the next. A level such as 3, 0 or -4 fails
        // both checks and falls to the final branch.
        if (level >= 11 && level <= 20) {
            levelIcon.setImageResource(R.drawable.fansgroup_11_20);
            background.setBackgroundResource(R.drawable.fans_group_level_11_20_bg);
            levelText.setTextColor(res.getColor(R.color.fans_group_11_20_color));
        } else if (level >= 6 && level <= 10) {
            levelIcon.setImageResource(R.drawable.fansgroup_6_10);
            background.setBackgroundResource(R.drawable.fans_group_level_6_10__bg);
            levelText.setTextColor(res.getColor(R.color.fans_group_6_10_color));
        } else {
            //1-5
            levelText.setTextColor(res.getColor(R.color.fans_group_1_5_color));
            levelIcon.setImageResource(R.drawable.fansgroup_1_5);
            background.setBackgroundResource(R.drawable.fans_group_level_1_5_bg);
        }
    }
}
