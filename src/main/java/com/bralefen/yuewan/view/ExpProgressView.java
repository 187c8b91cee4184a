/*
 * Draws a two-layer experience bar: the first image's width shows exp earned inside the current
 * level, and the second image's width shows that exp plus a previewed amount. setExpData has to
 * run first, because it loads the level thresholds, current level, totals and bean-to-exp rate
 * that every later width, level and span calculation reads. Every width change goes through
 * startAddAnim, whose end callback empties a full first bar, can raise the level through
 * calculatePendingLevel, recomputes the span and animates again. sendGiftSuccess commits exp and
 * tells the optional ExpAndLevelsListener while the view is visible, whereas setSelectGiftModel
 * and updateSelectMicAnchor only change the preview and its "+n" label.
 */
package com.bralefen.yuewan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpProgressView extends FrameLayout {
    private ImageView mFirstView;
    private ImageView mSecondView;
    private TextView mExpRank;
    /**
     * Exp span of the current level, which is the next level's threshold minus this level's
     * threshold; both bar ratios divide by it.
     */
    private long mMaxValue = 1;
    /**
     * Total exp, compared against the thresholds in mExpLevelObject.
     */
    private long mCurrentExp;
    private long mCurrentLevelMaxValue;
    private long mNextLevelMaxValue;
    private TextView mExpNumber;
    /**
     * Exp above the current level's threshold, which is what the bars measure against mMaxValue.
     */
    private long mCurrentExtraExp;
    /**
     * Map keyed by the level number as a string, where each entry holds that level's threshold
     * under "exp".
     */
    private JSONObject mExpLevelObject;
    private int mMaxLevel;
    private int mCurrentLevel;
    /**
     * Exp of the highest level, also returned as the threshold for any level the map cannot
     * supply.
     */
    private long mMaxExp;
    /**
     * Exp per bean, read from "bean_to_exp" and used by setSelectGiftModel to price the preview.
     */
    private long mDouToExp = 1;

    public ExpProgressView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ExpProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExpProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated into this FrameLayout itself, so both bars and both labels are
        // found as its children.
        inflate(context, R.layout.gi, this);
        mFirstView = (ImageView) findViewById(R.id.mI);
        mSecondView = (ImageView) findViewById(R.id.mN);
        mExpRank = (TextView) findViewById(R.id.mM);
        mExpNumber = (TextView) findViewById(R.id.mL);
    }

    public void setMaxValue(long value) {
        mMaxValue = value;
    }

    public void sendGiftSuccess(long gfit_consumption, long multiple, int number, long multiple_beans_to_exp) {
        // For example, a rate of 2, multiple 3 and number 5 adds 30 exp to both the total and the
        // in-level amount.
        long value = multiple_beans_to_exp * multiple * number;
        mCurrentExp += value;
        mCurrentExtraExp += value;
        // When the second bar's animation ends, the same amount is laid over the bar once more as
        // a preview.
        lastSelectExp = value;
        setFirstProgress();
        setSecondProgress(0);
        if (mExpAndLevelsListener != null && getVisibility() == VISIBLE) {
            mExpAndLevelsListener.addExpNum(value);
        }
    }

    public void setFirstProgress() {
        // For example, 30 extra exp over a span of 120 gives 0.25, which is 100 px on a 400 px
        // wide view.
        float f = mCurrentExtraExp * 1.0f / mMaxValue;
        // The width is capped at the full view width, and that exact width is what the end
        // callback treats as a full bar.
        if (f >= 1) {
            startAddAnim(mFirstView, mFirstView.getMeasuredWidth(), getMeasuredWidth());
        } else {
            startAddAnim(mFirstView, mFirstView.getMeasuredWidth(), (int) (f * getMeasuredWidth()));
        }
    }

    public void setSecondProgress(long currentValue) {
        // The preview is counted on top of the committed in-level exp, so the second bar never
        // ends up shorter than the first bar for the same state.
        float f = (mCurrentExtraExp + currentValue) * 1.0f / mMaxValue;
        if (f >= 1) {
            startAddAnim(mSecondView, mSecondView.getMeasuredWidth(), getMeasuredWidth());
        } else {
            startAddAnim(mSecondView, mSecondView.getMeasuredWidth(), (int) (f * getMeasuredWidth()));
        }
    }

    private void startAddAnim(final ImageView view, int startWidth, final int newWidth) {
        // The bar animates over 500 ms from its current measured width to the target width.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startWidth, newWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Without layout params this frame is skipped and the width stays unchanged.
                if (layoutParams == null) {
                    return;
                }
                layoutParams.width = (int) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only an animation that reached the view's full measured width triggers the reset
                // and level handling.
                if (newWidth == getMeasuredWidth()) {
                    if (view == mFirstView) {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        if (params == null) {
                            return;
                        }
                        params.width = 0;
                        view.setLayoutParams(params);
                        ViewGroup.LayoutParams layoutParams = mSecondView.getLayoutParams();
                        if (layoutParams == null) {
                            return;
                        }
                        layoutParams.width = 0;
                        mSecondView.setLayoutParams(layoutParams);
                        // A full bar is reset to empty before the level is recomputed. When the
                        // extra exp reaches the span and the level is below mMaxLevel, the level
                        // moves up and only the leftover exp above the new threshold carries over.
                        if (mCurrentExtraExp >= mMaxValue && mCurrentLevel < mMaxLevel) {
                            int pendingLevel = calculatePendingLevel(mCurrentExp);
                            if (mExpAndLevelsListener != null && getVisibility() == VISIBLE) {
                                // The listener receives the old level and the new level before
                                // mCurrentLevel is overwritten.
                                mExpAndLevelsListener.upgradeShow(mCurrentLevel, pendingLevel);
                            }
                            mCurrentLevel = pendingLevel;
                            mExpRank.setText("Lv." + mCurrentLevel);
                            mCurrentExtraExp = mCurrentExp - calculatTargetLevelExp(mCurrentLevel);
                        }
                        // The span is recomputed even when the level did not change; for example,
                        // thresholds of 500 and 800 give a span of 300.
                        setMaxValue(calculatTargetLevelExp(mCurrentLevel + 1) - calculatTargetLevelExp(mCurrentLevel));
                        // Once the total reaches the max level's exp, the bar is left empty and is
                        // not animated again.
                        if (mCurrentExp < mMaxExp) {
                            setFirstProgress();
                            setSecondProgress(0);
                        }
                    }
                }
                // The stored preview is re-applied a single time and then cleared, so the end of
                // that animation does not start yet another one.
                if (view == mSecondView && lastSelectExp != 0) {
                    setSecondProgress(lastSelectExp);
                    lastSelectExp = 0;
                }
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();

    }

    public void setExpData(String expData) {
        try {
            JSONObject jsonObject = new JSONObject(expData);
            // The max level, max exp and level map must be set before the threshold lookups below,
            // because calculatTargetLevelExp reads them.
            mMaxLevel = jsonObject.getJSONObject("max_level").getInt("level");
            mMaxExp = jsonObject.getJSONObject("max_level").getInt("exp");
            mCurrentLevel = jsonObject.getInt("level");
            mExpLevelObject = jsonObject.getJSONObject("exp_level_map");
            mCurrentExp = jsonObject.getLong("exp");
            mCurrentLevelMaxValue = calculatTargetLevelExp(mCurrentLevel);
            mNextLevelMaxValue = calculatTargetLevelExp(mCurrentLevel + 1);
            setMaxValue(mNextLevelMaxValue - mCurrentLevelMaxValue);
            // The in-level exp is taken from the data as given, not derived from the total and the
            // threshold.
            mCurrentExtraExp = jsonObject.getLong("exp_extra");
            mDouToExp = jsonObject.getLong("bean_to_exp");
            setFirstProgress();
            setSecondProgress(0);
            mExpRank.setText("Lv." + mCurrentLevel);
        } catch (Exception e) {
            e.printStackTrace();
            setVisibility(INVISIBLE);
            HLog.log("expProgressview", e.getLocalizedMessage());
        }
    }

    public void setIsShowExpView(boolean isShow) {
        setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /*
     * 根据选择的礼物值显示在经验视图上
     */
    private long lastSelectExp;

    public void setSelectGiftModel(GiftModel model, GiftCustomRepeatBean bean) {
        if (model == null) {
            return;
        }
        long gfit_consumption = model.quanmaiSize;
        long quantity = model.amount;

        // For example, a size of 10, an amount of 2 and a rate of 3 give a preview of 60, and a
        // bean number of 4 raises it to 240.
        long addSecondValue = gfit_consumption * quantity * mDouToExp;
        // This clears any preview still waiting from sendGiftSuccess, so a commit animation that
        // finishes later cannot replace this selection.
        lastSelectExp = 0;
        if (bean == null || bean.number <= 0) {
            setSecondProgress(addSecondValue);
            mExpNumber.setText("+" + addSecondValue);
            if (addSecondValue == 0) {
                mExpNumber.setVisibility(INVISIBLE);
            } else {
                mExpNumber.setVisibility(VISIBLE);
            }
        } else {
            long value = addSecondValue * bean.number;
            setSecondProgress(value);
            mExpNumber.setText("+" + value);
            if (value == 0) {
                mExpNumber.setVisibility(INVISIBLE);
            } else {
                mExpNumber.setVisibility(VISIBLE);
            }
        }
    }

    public void updateSelectMicAnchor(long one_bean_to_exp, long number, long param) {
        // With a positive number the value is multiplied by it; otherwise the single value is
        // used.
        long value = param * one_bean_to_exp;
        lastSelectExp = 0;
        if (number <= 0) {
            setSecondProgress(value);
            mExpNumber.setText("+" + value);
            // The label is hidden when the rate is zero, so its visibility depends on the rate
            // rather than on the computed total.
            if (one_bean_to_exp == 0) {
                mExpNumber.setVisibility(INVISIBLE);
            } else {
                mExpNumber.setVisibility(VISIBLE);
            }
        } else {
            long totalExp = value * number;
            setSecondProgress(totalExp);
            mExpNumber.setText("+" + totalExp);
            if (one_bean_to_exp == 0) {
                mExpNumber.setVisibility(INVISIBLE);
            } else {
                mExpNumber.setVisibility(VISIBLE);
            }
        }
    }

    /*
     * 根据经验计算等级
     */
    public int calculatePendingLevel(long currentExp) {
        // The search starts at the current level and only moves upward, so the lowest result it
        // can give is one level below the current one.
        int pendingLevel = mCurrentLevel;
        while (pendingLevel < mMaxLevel) {
            long targetLevelExp = calculatTargetLevelExp(pendingLevel);
            // For example, with thresholds 300, 500 and 800 for levels 3 to 5, starting at level 3
            // with 600 exp moves through levels 4 and 5 and then returns 4.
            if (currentExp < targetLevelExp) {
                pendingLevel--;
                return pendingLevel;
            } else if (currentExp == targetLevelExp) {
                return pendingLevel;
            }
            pendingLevel++;
        }
        // When the total passes every threshold below mMaxLevel, the result is mMaxLevel.
        return pendingLevel;
    }

    /*
     * 计算目标等级的经验值，用于本地计算
     */
    private long calculatTargetLevelExp(int pendingLevel) {
        // Level 0 always has a threshold of 0, with no map lookup.
        if (pendingLevel == 0) {
            return 0;
        }
        try {
            // In org.json, getJSONObject throws JSONException when the key is absent, so a level
            // missing from the map ends in the catch block and falls back to mMaxExp.
            if (mExpLevelObject == null || mExpLevelObject.getJSONObject(String.valueOf(pendingLevel)) == null) {
                return mMaxExp;
            }
            return mExpLevelObject.getJSONObject(String.valueOf(pendingLevel)).getLong("exp");
        } catch (JSONException e) {
            HLog.log("ExpProgressView", LogUtils.getStackTrace(e));
        }
        return mMaxExp;
    }

    /**
     * The callbacks fire only while this view is VISIBLE: addExpNum after each committed gift, and
     * upgradeShow after a full bar raises the level.
     */
    public interface ExpAndLevelsListener {
        void addExpNum(long addExp);

        void upgradeShow(int oldLevel, int newLevel);
    }

    private ExpAndLevelsListener mExpAndLevelsListener;

    public void setExpAndLevelsListener(ExpAndLevelsListener listener) {
        mExpAndLevelsListener = listener;
    }
}
