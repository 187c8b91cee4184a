/*
 * Shows a fan-group label built from one inflated layout: a level number, a group name, a tier
 * icon and a tier background. setdata maps the level to one of four tiers and sets that tier's
 * icon, background and level-text color together, so the three always match. setGroupName changes
 * only the name text. onMeasure measures as usual and then logs the sizes it was given.
 */
package com.bralefen.fansgroup.viewv2;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.fansgroup.R;
import com.bralefen.utils.LivingLog;

public class FansGroupLevelLabelV2 extends LinearLayout {

  private ImageView levelIcon;
  private TextView levelText;
  private TextView groupNameText;
  private ImageView bgImage;

  private View labelView;


  public FansGroupLevelLabelV2(Context context) {
    this(context, null);
  }
  public FansGroupLevelLabelV2(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public FansGroupLevelLabelV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  /**
   * Runs from the constructor. It must finish before setdata or setGroupName are called, because
   * both use the child views found here.
   */
  private void initViews(Context context) {
    // 加载布局
    inflate(context, R.layout.view_fans_group_level_label, this);
    levelIcon = (ImageView)findViewById(R.id.fans_group_level_icon);
    levelText = (TextView)findViewById(R.id.fans_group_level_text);
    groupNameText = (TextView)findViewById(R.id.fans_group_name_text);
    bgImage = (ImageView)findViewById(R.id.fans_group_bg);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // MeasureSpec.getSize gives the bound passed in by the parent, not the size this view ends up
    // with after measuring.
    LivingLog.log("FansGroupLevel","" + " width: " + MeasureSpec.getSize(widthMeasureSpec));
    LivingLog.log("FansGroupLevel","" + " height: " + MeasureSpec.getSize(heightMeasureSpec));
  }

  /**
   *
   * @param level 粉丝团等级
   * @param groupName 粉丝团名称
   */
  public void setdata(int level, String groupName) {
    Resources res = getResources();
    levelText.setText(String.valueOf(level));
    groupNameText.setText(groupName);
    // The name color is reset to opaque white on every call, whatever the tier.
    groupNameText.setTextColor(0xffffffff);
    // Tiers are 21 and up, 11–20, 6–10, and everything else. The last tier also takes 0 and
    // negative levels. For example, level 15 takes the second branch and level 0 takes the last.
    if (level >= 21) {
      levelIcon.setImageResource(R.drawable.fansgroup_21_);
      bgImage.setBackgroundResource(R.drawable.fans_group_level_21_bg);
      levelText.setTextColor(res.getColor(R.color.fans_group_21_level_color));
    } else if (level >= 11 && level <= 20) {
      levelIcon.setImageResource(R.drawable.fansgroup_11_20);
      bgImage.setBackgroundResource(R.drawable.fans_group_level_11_20_bg);
      levelText.setTextColor(res.getColor(R.color.fans_group_11_20_color));
    } else if (level >= 6 && level <= 10) {
      levelIcon.setImageResource(R.drawable.fansgroup_6_10);
      bgImage.setBackgroundResource(R.drawable.fans_group_level_6_10__bg);
      levelText.setTextColor(res.getColor(R.color.fans_group_6_10_color));
    } else {
      levelText.setTextColor(res.getColor(R.color.fans_group_1_5_color));
      levelIcon.setImageResource(R.drawable.fansgroup_1_5);
      bgImage.setBackgroundResource(R.drawable.fans_group_level_1_5_bg);
    }
  }
  public void setGroupName(String str) {
    // A null or empty name is ignored and the previous text stays.
    if (TextUtils.isEmpty(str)) {
      return;
    }
    groupNameText.setText(str);
  }
}
