/*
 * Overlay that shows floating "+Exp" text and level-up badges above the bottom edge. Each add call
 * builds an UpdateViewCallBack. Its onAnimationStart creates and adds the label, its location
 * methods turn LevelAnimation's distance and alpha into setY and setAlpha, and its onAnimationEnd
 * removes the label again. Exp animations start at once and may overlap. Only one level animation
 * runs at a time: extra requests wait in levelAnimList, and each finishing one starts the next
 * from its onAnimationEnd.
 */
package com.bralefen.yuewan.gift.level;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LevelUpgradeView extends FrameLayout {
    private LevelAnimation levelAnimation;
    /**
     * Pixel gap between the layout's bottom and the label before it rises.
     */
    private int expBottom;
    private int levelBottom;
    /**
     * Waiting level callbacks, oldest first.
     */
    private List<UpdateViewCallBack> levelAnimList;
    public static final String TAG = "LevelUpgradeView";

    public LevelUpgradeView(@NonNull Context context) {
        super(context);
        init();
    }

    public LevelUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LevelUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        levelAnimation = new LevelAnimation();
        levelAnimation.init();
        expBottom = DensityUtil.dip2px(15);
        levelBottom = DensityUtil.dip2px(15);
        levelAnimList = new ArrayList<>();
    }


    public void addExpAnimation(long exp) {
        UpdateViewCallBack callBack = new UpdateViewCallBack(exp) {

            @Override
            public void onViewLocationOnEnter(float distance, float alpha) {
                if (getView() != null) {
                    // Y is measured from the top, so a growing distance moves the label up; with
                    // height 1000, label height 50, expBottom 45 and distance 30, Y = 1000 - 125 =
                    // 875.
                    getView().setY(LevelUpgradeView.this.getHeight() - (distance + getView().getHeight() + expBottom));
                    getView().setAlpha(alpha);
                }
            }

            @Override
            public void onViewLocationOnExit(float distance, float alpha) {
                if (getView() != null) {
                    // Adding expEnterDistance starts the exit where the enter stopped: exit
                    // distance 0 gives the same Y as enter at its full distance.
                    getView().setY(LevelUpgradeView.this.getHeight() - (distance + getView().getHeight()
                            + levelAnimation.expEnterDistance + expBottom));
                    getView().setAlpha(alpha);
                }
            }

            @Override
            public void onAnimationEnd() {
                if (getView() != null) {
                    // Removes the label without requesting another layout pass.
                    removeViewInLayout(getView());
                    // Once unbound, later location calls and a second end call do nothing.
                    bindView(null);
                }
            }

            @Override
            public void onAnimationStart() {
                // The label exists only while its animation runs; it is built here, not in
                // addExpAnimation.
                TextView tv = new TextView(getContext());
                tv.setText(String.format("+Exp %d", getExp()));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.leftMargin = DensityUtil.dip2px(12);
                tv.setLayoutParams(params);
                tv.setTextSize(16);
                tv.setTextColor(Color.parseColor("#FFDB44"));
                LevelUpgradeView.this.addView(tv);
                bindView(tv);
            }
        };

        levelAnimation.doExpAnim(callBack);
    }

    public void addLevelAnimation(int oldLevel, int newLevel) {
        UpdateViewCallBack levelCallBack = new UpdateViewCallBack(oldLevel, newLevel) {
            @Override
            public void onViewLocationOnEnter(float distance, float alpha) {
                if (getView() != null) {
                    getView().setY(LevelUpgradeView.this.getHeight() - (distance + getView().getHeight() + levelBottom));
                    getView().setAlpha(alpha);
                }
            }

            @Override
            public void onViewLocationOnExit(float distance, float alpha) {
                if (getView() != null) {
                    getView().setY(LevelUpgradeView.this.getHeight() - (distance + getView().getHeight()
                            + levelAnimation.expEnterDistance + levelBottom));
                    getView().setAlpha(alpha);
                }
            }

            @Override
            public void onAnimationEnd() {
                if (getView() != null) {
                    removeViewInLayout(getView());
                    bindView(null);
                    // Inside the null check, so the queue moves at most once per label even when
                    // the end is reported twice after a cancel.
                    refreshLevelList();
                }
            }

            @Override
            public void onAnimationStart() {
                // Inflating with this view as parent but not attaching gives
                // FrameLayout.LayoutParams, which the cast below relies on.
                View levelUpgradeView = LayoutInflater.from(getContext()).inflate(R.layout.gR, LevelUpgradeView.this, false);
                TextView levelOld = levelUpgradeView.findViewById(R.id.vj);
                TextView levelNew = levelUpgradeView.findViewById(R.id.vh);
                levelOld.setText(String.format("Lv%d  ", getOldVer()));
                levelNew.setText(String.format("Lv%d", getNewVer()));
                FrameLayout.LayoutParams params = (LayoutParams) levelUpgradeView.getLayoutParams();
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.leftMargin = DensityUtil.dip2px(7);
                levelUpgradeView.setLayoutParams(params);
                LevelUpgradeView.this.addView(levelUpgradeView);
                bindView(levelUpgradeView);
            }
        };

        // While a level set runs, the request waits in the queue instead of starting a second
        // level label.
        if (levelAnimation.isInLevelAnimation()) {
            levelAnimList.add(levelCallBack);
        } else {
            levelAnimation.doLevelAnim(levelCallBack);
        }
    }

    private void refreshLevelList() {
        // Starts the oldest waiting callback only if no level set is running.
        if (!levelAnimList.isEmpty()) {
            if (!levelAnimation.isInLevelAnimation()) {
                UpdateViewCallBack callBack = levelAnimList.remove(0);
                levelAnimation.doLevelAnim(callBack);
            }
        }
    }
}
