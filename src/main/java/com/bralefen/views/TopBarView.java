/*
 * Implements a reusable title bar that inflates a left/back button, a centre title, right text and
 * image, a divider, and an unread dot and count. Tapping the left button calls onBackPressed when
 * the context is an Activity. Alias fields expose the same three text views under other names, and
 * subclasses add setup by overriding initInternal. A view registered with setBehindLayerClickView
 * receives a click when a finger is lifted over it, even though the bar is on top.
 */
package com.bralefen.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.baseui.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DisplayUtils;

public class TopBarView extends RelativeLayout implements View.OnClickListener {
    public ImageView mRightImage;
    public TextView mLeft, mCenter, mRight;
    /** The same three views under the names most screens use. */
    public TextView leftButton, backButton, titleView, titleText, rightButton;
    public View line_bingbing;
    public ImageView imageUnreadPoint;
    public TextView textUnreadNumbers;
    /**
     * Kept after init; only used there to inflate the layout.
     */
    private LayoutInflater mInflater;
    /**
     * Null means no pass-through; dispatchTouchEvent checks it before every event.
     */
    private View mClickView;

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopBarView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor nothing is inflated, so every view field stays null and the bar
        // draws empty.
        if (isInEditMode()) {
            return;
        }
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.am, this);

        mLeft = (TextView) findViewById(R.id.ef);
        mLeft.setOnClickListener(this);
        mCenter = (TextView) findViewById(R.id.ee);
        mRight = (TextView) findViewById(R.id.eh);
        mRightImage = (ImageView) findViewById(R.id.ei);
        line_bingbing = findViewById(R.id.bH);
        imageUnreadPoint = (ImageView) findViewById(R.id.eg);
        textUnreadNumbers = (TextView) findViewById(R.id.ej);
        leftButton = backButton = mLeft;
        titleView = titleText = mCenter;
        rightButton = mRight;
        // Sets the back arrow as the left drawable of the back text view.
        mLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fs, 0, 0, 0);
        setBackgroundColor(getResources().getColor(R.color.da));
        // Runs last, so an override already sees every view bound and the default background set.
        initInternal();
    }

    protected void initInternal() {
    }

    public void showMsgIndicator(boolean isShow) {
        if (imageUnreadPoint == null) {
            return;
        }

        if (isShow) {
            imageUnreadPoint.setVisibility(View.VISIBLE);
        } else {
            imageUnreadPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The right margin shrinks as the text widens. Example: 150 shows "99+" with 3dp, 42 uses 5dp,
     * and 7 uses 9dp. Zero or negative hides the count with GONE.
     */
    public void setUnreadValue(int value) {
        if (value > 0) {
            textUnreadNumbers.setVisibility(View.VISIBLE);
            if (value > 99) {
                textUnreadNumbers.setText("99+");
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textUnreadNumbers.getLayoutParams();
                lp.rightMargin = DisplayUtils.dip2px(AppEnvLite.getAppContext(), 3.0F);
                textUnreadNumbers.setLayoutParams(lp);
            } else {
                textUnreadNumbers.setText(String.valueOf(value));
                if (value > 9) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textUnreadNumbers.getLayoutParams();
                    lp.rightMargin = DisplayUtils.dip2px(AppEnvLite.getAppContext(), 5.0F);
                    textUnreadNumbers.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textUnreadNumbers.getLayoutParams();
                    lp.rightMargin = DisplayUtils.dip2px(AppEnvLite.getAppContext(), 9.0F);
                    textUnreadNumbers.setLayoutParams(lp);
                }
            }
        } else {
            textUnreadNumbers.setVisibility(View.GONE);
        }
    }

    public void showDivider(boolean visible) {
        if (line_bingbing != null)
            line_bingbing.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * TRANSPARENT clears the background. DEFAULT uses colour bv, which differs from the da colour
     * set in init, so it is not a way back to the starting colour.
     */
    public void setTopBarMode(Mode mode) {
        switch (mode) {
            case TRANSPARENT:
                setBackgroundColor(Color.TRANSPARENT);
                break;
            case DEFAULT:
                setBackgroundColor(getResources().getColor(R.color.bv));
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The id check keeps clicks from other views that might use this listener from triggering
        // back navigation.
        if (v.getId() == R.id.ef && getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    public enum Mode {
        DEFAULT, TRANSPARENT
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_UP is taken over: the click is delivered and its result returned, and the
        // bar's own children never see that up event. Down and move events still go through normal
        // dispatch.
        if (mClickView != null && mClickView.isShown() && mClickView.isEnabled() && event.getAction() == android.view.MotionEvent.ACTION_UP
                && inRangeOfView(mClickView, event)) {
            return mClickView.callOnClick();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Passing null turns the pass-through off.
     */
    public void setBehindLayerClickView(View clickView) {
        mClickView = clickView;
    }

    /**
     * Compares the event coordinates with the view's screen position shifted up by the status bar
     * height, using measured width and height for the box. Edges count as inside.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        y = y - DisplayUtils.getStatusBarHeight(AppEnvLite.getAppContext());

        if (ev.getX() < x || ev.getX() > (x + view.getMeasuredWidth())
                || ev.getY() < y || ev.getY() > (y + view.getMeasuredHeight())) {
            return false;
        }
        return true;
    }
}
