/*
 * Renders one gift cell of the gift panel and animates the selected cell. onCreate looks up the
 * child views once. onSetValues then fills the name, a price with a unit that depends on gift
 * type, the icon and an optional tag image. For free gifts it also shows a count, a sweep overlay
 * and a countdown. The selected cell's icon pulses by scale through an endlessly repeating set
 * shaped by BreatheInterpolator. pngAnimaStart and animatorSet are held across binds, so each bind
 * first stops the previous pulse before a new one can start.
 */
package com.bralefen.yuewan.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftFreeInfoBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.proom.bean.ProomGiftTags;
import com.bralefen.proom.manage.ProomGiftTagsManager;
import com.bralefen.proom.view.SweepView;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class GiftPanelViewHolder extends ItemViewHolder {

    private static final String TAG = "GiftPanelViewHolder";

    private SimpleDraweeView mGiftLabel;
    private SimpleDraweeView mGiftIcon;
    private TextView mGiftName;
    private TextView mGiftPrice;
    private View mCurrentSelectView;
    private View mCoverBg;
    private SweepView mSweepView;
    /**
     * Lets setFreeGiftCountDownTime tell whether the bound gift is free; it becomes null when a
     * gift without free info is bound.
     */
    private GiftFreeInfoBean freeInfoBean;
    private TextView mTvGiftCount;
    private AnimatorSet animatorSet;
    /**
     * Stops showPngGif from starting a second pulse while one runs; hiddenPngGif clears it.
     */
    private boolean pngAnimaStart;

    @Override
    public void onSetValues(Object item, PositionInfo posInfo) {
        if (item instanceof GiftModel) {
            GiftModel model = (GiftModel) item;
            mGiftName.setText(model.giftname);
            // gift_type 1 gets one unit suffix and every other type gets the other.
            if (model.gift_type == 1) {
                mGiftPrice.setText(model.amount + "罐头");
            } else {
                mGiftPrice.setText(model.amount + "豆");
            }
            FrescoImageLoader.getInstance().loadImage(mGiftIcon, model.icon);
            if (posInfo.isSelected()) {
                ViewUtils.showView(mCoverBg);
            } else {
                ViewUtils.hideView(mCoverBg);
            }
            String giftTag = model.getTag();
            // When tag override is enabled and the manager has an entry for this gift id, that
            // entry's tag replaces the model's tag.
            boolean isRevertTag = ProomGiftTagsManager.getInstance().isTagEnabled();
            ProomGiftTags.GiftTagsBean tagsBean = ProomGiftTagsManager.getInstance().getGiftTag(model.giftid);
            if (isRevertTag && tagsBean != null) {
                giftTag = tagsBean.tag;
            }
            if (!TextUtils.isEmpty(giftTag)) {
                mGiftLabel.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(mGiftLabel, giftTag);
            } else {
                // An empty tag hides the label but keeps its space.
                mGiftLabel.setVisibility(View.INVISIBLE);
            }
            // Stops any pulse left from a previous bind of this recycled holder and snaps the
            // scale back; the icon pulses again only if this cell is selected.
            hiddenPngGif(mCurrentSelectView);
            mCurrentSelectView = null;
            if (posInfo.isSelected()) {
                mCurrentSelectView = mGiftIcon;
                showPngGif(posInfo.isSelected(), mCurrentSelectView);
            }
            freeInfoBean = model.getGiftFreeInfoBean();
            if (freeInfoBean != null) {
                int count = freeInfoBean.getGiftCnt();
                if (count > 1) {
                    mTvGiftCount.setVisibility(View.VISIBLE);
                    mTvGiftCount.setText(String.valueOf(count));
                } else {
                    mTvGiftCount.setVisibility(View.GONE);
                }
                // For free gifts the price text is overwritten, first by the frozen time and then
                // by the mm:ss countdown set below.
                mGiftPrice.setText("" + freeInfoBean.getFrozenTime());
                mSweepView.setVisibility(View.VISIBLE);
                // A non-zero sweep angle, or an unselected cell, stops the pulse even if it was
                // just started above.
                if (freeInfoBean.getAngle() != 0 || !posInfo.isSelected()) {
                    hiddenPngGif(mCurrentSelectView);
                }
                setFreeGiftCountDownTime(freeInfoBean.getAngle(), freeInfoBean.getSeconds());
            } else {
                mTvGiftCount.setVisibility(View.GONE);
                mSweepView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(int position) {
        mGiftLabel = (SimpleDraweeView) findViewById(R.id.oQ);
        mGiftIcon = (SimpleDraweeView) findViewById(R.id.oT);
        mGiftName = (TextView) findViewById(R.id.oR);
        mGiftPrice = (TextView) findViewById(R.id.oS);
        mCoverBg = findViewById(R.id.jD);
        mSweepView = (SweepView) findViewById(R.id.Qq);
        mTvGiftCount = (TextView) findViewById(R.id.Un);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gk;
    }

    /**
     * Converts seconds to mm:ss, e.g. 125 gives m=2 and s=5, shown as "02:05"; 0 seconds shows a
     * string resource instead. The sweep angle is set even when no free info is bound, but the
     * text is then left unchanged.
     */
    public void setFreeGiftCountDownTime(float angle, int seconds) {
        mSweepView.setAngle(angle);
        if (freeInfoBean != null) {
            int m = seconds / 60;
            int s = seconds % 60;
            String minute;
            if (m == 0) {
                minute = "00";
            } else if (m < 10) {
                minute = "0" + m;
            } else {
                minute = "" + m;
            }
            String second;
            if (s == 0) {
                second = "00";
            } else if (s < 10) {
                second = "0" + s;
            } else {
                second = "" + s;
            }
            if (TextUtils.equals(minute, "00") && TextUtils.equals(second, "00")) {
                mGiftPrice.setText(R.string.dQ);
            } else {
                mGiftPrice.setText(minute + ":" + second);
            }
        }
    }

    protected void showPngGif(boolean isSelect, View view) {
        if (isSelect && !pngAnimaStart && view != null) {
            pngAnimaStart = true;
            startScaleBreathAnimation(view);
        }
    }

    private void startScaleBreathAnimation(View target) {
        if (target == null) {
            return;
        }
        // Scales the view from 1 to 1.1 on both axes; the infinite repeat keeps it pulsing until
        // hiddenPngGif cancels the set.
        ObjectAnimator valueAnimatorX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f);
        ObjectAnimator valueAnimatorY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f);
        valueAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
        // A previous set is cancelled first so two sets never drive the same scale.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimatorX, valueAnimatorY);
        // Each 800 ms cycle has its fraction reshaped by BreatheInterpolator.
        animatorSet.setDuration(800);
        animatorSet.setInterpolator(new BreatheInterpolator());
        animatorSet.start();
    }

    protected void hiddenPngGif(View view) {
        if (view == null) {
            return;
        }
        pngAnimaStart = false;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // A zero-duration property animation snaps the scale back to 1 after the set is cancelled.
        final ViewPropertyAnimator viewPropertyAnimator = view.animate();
        viewPropertyAnimator.scaleX(1f);
        viewPropertyAnimator.scaleY(1f);
        viewPropertyAnimator.setDuration(0);
        viewPropertyAnimator.start();
    }

    /**
     * Spreads the fraction over 6 units, rising on a sine half-wave over the first third and
     * falling on a squared sine over the rest: input 0 gives 0, input 1/6 gives x=1 and sin(0), so
     * 0.5, input 1/3 gives 1, and input 1 returns 0.
     */
    public static class BreatheInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float input) {
            float riseShare = 0.33333334f, riseEnd = 1 - 0.6666666f;
            int count = 6;
            float x = input * count;
            if (x >= 0 && x < count * riseEnd) {
                float length = count * riseShare;
                return (float) (0.5 + 0.5 * Math.sin(3.1416f / length * (x - length / 2 - 0)));
            } else if (x >= count * riseEnd && x < 6) {
                float length = count * 0.6666666f;
                return (float) Math.pow(0.5 + 0.5 * Math.sin(3.1416f / length * (x - 2.6666667f * count / 2 - 0)), 2);
            }
            return 0;

        }
    }
}
