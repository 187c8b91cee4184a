/*
 * A horizontal row layout that keeps a username and up to five badge views on one line by letting
 * only the username shrink when the row would overflow. onMeasure first measures with the username
 * at its natural width and adds up the widths of every child that is not GONE, plus 16dp and the
 * right padding. If that total reaches the available width, the username gets weight 1 and width 0
 * and the row is measured again. Otherwise the natural widths stand and the row is centered. The
 * child fields are looked up in onFinishInflate, which must run before the first measure.
 */
package com.bralefen.dialog.user;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class AdjustLabelLayout extends LinearLayout {
    private final String logTag = AdjustLabelLayout.class.getSimpleName();

    private TextView usernameText;

    private View sexView;
    private View verifyView;
    private View levelLayout;
    private View areaLabelView;
    private View titleCardView;

    public AdjustLabelLayout(Context context) {
        super(context);
    }

    public AdjustLabelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustLabelLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViewById returns null for an id absent from the inflated children, and onMeasure
        // dereferences every one of these fields.
        usernameText = (TextView) findViewById(R.id.username_tv);

        sexView = findViewById(R.id.img_sex);
        verifyView = findViewById(R.id.img_verify);
        levelLayout = findViewById(R.id.level_layout);
        areaLabelView = findViewById(R.id.img_area_controller_label);
        titleCardView = findViewById(R.id.profile_titile_card);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset to wrap content before the first pass so the name reports its natural width, not
        // the narrowed width left by a previous weighted pass.
        LayoutParams nameParams = (LayoutParams) usernameText.getLayoutParams();
        nameParams.weight = 0;
        nameParams.width = LayoutParams.WRAP_CONTENT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A GONE child takes no space in a LinearLayout, so it counts as zero width.
        int width1=usernameText.getVisibility()==GONE?0:usernameText.getMeasuredWidth();
        int width2=sexView.getVisibility()==GONE?0:sexView.getMeasuredWidth();
        int width3=verifyView.getVisibility()==GONE?0:verifyView.getMeasuredWidth();
        int width4=levelLayout.getVisibility()==GONE? 0:levelLayout.getMeasuredWidth();
        int width5=areaLabelView.getVisibility()==GONE?0:areaLabelView.getMeasuredWidth();
        int width6=titleCardView.getVisibility()==GONE?0:titleCardView.getMeasuredWidth();
        LivingLog.d(logTag,"width5="+width6);
        // Example: parent 1080px, child widths summing to 900, 16dp = 48px at density 3, right
        // padding 150 gives 1098 >= 1080, so the name is shrunk.
        if (width1 + width2 + width3 + width4+width5+width6 + DisplayUtils.dpToPx(16f) + getPaddingRight() >= parentWidth) {
            int remainWidth = parentWidth - getPaddingRight() - width2 - width3 - width4-width5-width6 - DisplayUtils.dpToPx(18f);
            MeasureSpec.makeMeasureSpec(remainWidth, MeasureSpec.EXACTLY);
            setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams layoutParams = (LayoutParams) usernameText.getLayoutParams();
            // Weight 1 with width 0 makes LinearLayout give the name only the width the other
            // children leave.
            layoutParams.weight = 1f;
            layoutParams.width = 0;
            usernameText.setLayoutParams(layoutParams);
            // The layout params changed after the first pass, so the row must be measured again
            // for them to take effect.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // This branch keeps the first pass's measurement as the final one.
            LayoutParams layoutParams = (LayoutParams) usernameText.getLayoutParams();
            layoutParams.weight = 0;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            usernameText.setLayoutParams(layoutParams);
            setGravity(Gravity.CENTER);
        }
    }
}
