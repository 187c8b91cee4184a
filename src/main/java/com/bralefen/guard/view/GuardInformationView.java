/*
 * Lays out one row of a name, two level views and a title card, and narrows the name when the row
 * would be wider than the space offered. The child views are looked up once inflation is done, and
 * onMeasure reads their measured widths after the normal measure pass.
 */
package com.bralefen.guard.view;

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

public class GuardInformationView extends LinearLayout {

    private TextView nameView;
    private View userLevelView;
    private View hostLevelView;
    private View titleCardView;
    private final String TAG = GuardInformationView.class.getSimpleName();

    public GuardInformationView(Context context) {
        super(context);
    }

    public GuardInformationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GuardInformationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onMeasure dereferences all four views, so the inflated layout must contain each of these
     * ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.guard_person_name);
        userLevelView = findViewById(R.id.user_level);
        hostLevelView = findViewById(R.id.host_level);
        titleCardView = findViewById(R.id.guard_user_title_card);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default pass runs first so that every child's measured width is known below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        int nameWidth = nameView.getMeasuredWidth();
        int imageWidth = userLevelView.getMeasuredWidth();
        int userLevelViewWidth = hostLevelView.getMeasuredWidth();
        // Sum of the four children, a 15dp gap and the right padding, compared below with the
        // width the parent offers.
        int width = nameWidth + imageWidth + DisplayUtils.dp2px(15.0F) + userLevelViewWidth + titleCardView.getMeasuredWidth() + getPaddingRight();
        int marginWidth = DisplayUtils.dp2px(15.0F);
        int width3 = titleCardView.getMeasuredWidth();
        LivingLog.d(TAG, "========start=========");
        LivingLog.d(TAG, "nameWidth:" + nameWidth);
        LivingLog.d(TAG, "imageWidth:" + imageWidth);
        LivingLog.d(TAG, "userLevelViewWidth: " + userLevelViewWidth);
        LivingLog.d(TAG, "width3:" + width3);
        LivingLog.d(TAG, "marginWidth:" + marginWidth);
        LivingLog.d(TAG, "measureWidth:" + measureWidth);
        LivingLog.d(TAG, "========end=========");
        // when the row does not fit, the name gets the remaining width
        if (width >= measureWidth) {
            setGravity(Gravity.NO_GRAVITY);
            // Example: measureWidth 300, right padding 10, level views 40 and 30, title card 50
            // and a 15dp margin of 30 px leave the name exactly 140 px.
            int widthspec = MeasureSpec.makeMeasureSpec(measureWidth - getPaddingRight() - imageWidth - userLevelViewWidth - width3 - marginWidth, MeasureSpec.EXACTLY);
            nameView.measure(widthspec, heightMeasureSpec);
        } else {
            // A row that fits is centered and the name keeps its measured width.
            setGravity(Gravity.CENTER);

        }
    }
}
