/*
 * A bottom-tab cell that inflates a fixed layout into itself and holds its parts: a Lottie
 * animation, an icon, a title, three indicator views and a numeric badge. Construction reads
 * styled attributes once to set the icon background, the title text, the animation asset and the
 * animation's right padding. After that, callers drive it through play and reset, the indicator
 * toggles and setBadgeCount. Every public method works on child views looked up during
 * construction.
 */
package com.bralefen.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class MainTabItemView extends RelativeLayout {
    private LottieAnimationView lottieView;
    private ImageView iconView;
    private TextView titleView;
    private View indicatorView;
    private View secondIndicatorView;
    private View thirdIndicatorView;
    private TextView badgeView;
    private int backgroundResId;
    private String titleText;
    private String animationName;
    private int paddingEnd;
    public MainTabItemView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MainTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MainTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * All three constructors route here. The attributes are read and the TypedArray recycled
     * before inflating, and the children are looked up only after inflate, because findViewById
     * would return null before the layout is attached.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.uV, defStyleAttr, 0);
        // -1 marks an absent attribute and is checked below, so the icon keeps whatever background
        // the layout gives it.
        backgroundResId = array.getResourceId(1, -1);
        titleText = array.getString(4);
        animationName = array.getString(0);
        paddingEnd = array.getDimensionPixelSize(2, 0);
        array.recycle();
        LayoutInflater.from(context).inflate(R.layout.hw, this);
        lottieView = (LottieAnimationView)findViewById(R.id.yl);
        // The dimension from attribute index 2 pads only the right side of the animation;
        // resetPadding sets it back to zero.
        lottieView.setPadding(0, 0, paddingEnd, 0);
        iconView = (ImageView)findViewById(R.id.yj);
        titleView = (TextView)findViewById(R.id.ym);
        indicatorView = findViewById(R.id.eO);
        secondIndicatorView = findViewById(R.id.eK);
        thirdIndicatorView = findViewById(R.id.eJ);
        badgeView = findViewById(R.id.eR);
        if (backgroundResId != -1) {
            iconView.setBackgroundResource(backgroundResId);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(animationName)) {
            lottieView.setAnimation(animationName);
        }
    }

    public void playAnimation() {
        if (lottieView != null) {
            lottieView.playAnimation();
        }
    }

    /**
     * Cancelling alone leaves the current frame on screen; setting progress to 0 rewinds to the
     * first frame, so the next playAnimation starts from the beginning.
     */
    public void resetAnimation() {
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView.setProgress(0f);
        }
    }

    public void setAnimation(String s) {
        if (lottieView != null) {
            lottieView.setAnimation(s);
        }
    }

    public void resetPadding() {
        if (lottieView != null) {
            lottieView.setPadding(0, 0, 0, 0);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the indicator's space in the layout, so toggling it does
     * not move sibling views positioned against it.
     */
    public void setIndicatorVisible(boolean isVisible) {
        if (isVisible) {
            indicatorView.setVisibility(VISIBLE);
        } else {
            indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    public void setSecondIndicatorVisible(boolean isVisible) {
        if (isVisible) {
            secondIndicatorView.setVisibility(VISIBLE);
        } else {
            secondIndicatorView.setVisibility(View.INVISIBLE);
        }
    }

    public void setThirdIndicatorVisible(boolean isVisible) {
        if (isVisible) {
            thirdIndicatorView.setVisibility(VISIBLE);
        } else {
            thirdIndicatorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A count of zero or below hides the badge with GONE. Otherwise it starts as a 16dp square and
     * widens for more digits: 5 shows "5" at 16dp wide, 42 shows "42" at 21dp, and 150 shows "99+"
     * at 25dp. The height stays 16dp in every case.
     */
    public void setBadgeCount(int count) {
        if (count > 0){
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) badgeView.getLayoutParams();
            layoutParams.height = DisplayUtils.dip2px(16f);
            layoutParams.width = layoutParams.height;
            badgeView.setBackgroundResource(R.drawable.FO);
            badgeView.setVisibility(VISIBLE);
            if (count > 9 && count < 100){
                layoutParams.width = DisplayUtils.dip2px(21f);
                badgeView.setText(String.valueOf(count));
            }else if (count > 99){
                layoutParams.width = DisplayUtils.dip2px(25f);
                badgeView.setText("99+");
            }else {
                badgeView.setText(String.valueOf(count));
            }
            // The params object was changed in place; passing it back here makes the badge apply
            // the new size.
            badgeView.setLayoutParams(layoutParams);
        } else{
            badgeView.setVisibility(GONE);
        }
    }

    public TextView getBadgeView(){
        return badgeView;
    }
}
