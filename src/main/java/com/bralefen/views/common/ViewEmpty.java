/*
 * Shows an empty-content placeholder: a layout holding an icon, a text and an optional jump button
 * is inflated into this RelativeLayout over a background colour. Setters change the icon, the text
 * and the button. setWrapContent and setMatchParent switch the content block between sitting below
 * a top margin and filling the view. addCustomLayout hides the default content and puts a caller's
 * view in its place, and initEmptyStyle shows the default content and icon again with the button
 * removed. The icon, text and button setters use their views with no null check, so the layout
 * must contain those ids.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.baseui.R;

public class ViewEmpty extends RelativeLayout {
    public TextView jump_btn;
    private TextView empty_tv;
    private ImageView empty_iv;
    private View normalView;
    private RelativeLayout emptyView;

    public ViewEmpty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ViewEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewEmpty(Context context) {
        super(context);
        initView(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView(Context context) {
        // Inflated against this view but not attached; the addView call below then makes it fill
        // this view.
        View view = LayoutInflater.from(context).inflate(R.layout.H, this, false);
        // emptyView is the content block whose own params the wrap and match methods change, and
        // every other child is looked up inside it.
        emptyView = (RelativeLayout) view.findViewById(R.id.aA);
        setBackgroundResource(R.color.bi);
        empty_tv = (TextView) emptyView.findViewById(R.id.aC);
        empty_iv = (ImageView) emptyView.findViewById(R.id.aB);
        jump_btn = (TextView) emptyView.findViewById(R.id.bv);
        normalView = emptyView.findViewById(R.id.ab);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    public void setEmptyIcon(int iconRes) {
        empty_iv.setImageResource(iconRes);
    }

    public void setEmptyText(String text) {
        empty_tv.setText(text);
    }

    /**
     * 显示跳转按钮
     */
    public void showJumpBtn() {
        jump_btn.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the button's space in the layout, whereas dismissJumpBtn uses GONE and frees
     * that space.
     */
    public void hideJumpBtn() {
        jump_btn.setVisibility(View.INVISIBLE);
    }

    public void setJumpBtnText(String text) {
        jump_btn.setText(text);
    }

    public void dismissJumpBtn() {
        jump_btn.setVisibility(View.GONE);
    }

    public void setJumpListener(OnClickListener onClickListener) {
        jump_btn.setOnClickListener(onClickListener);
    }

    public void setMarginTop(int top) {
        // The cast needs the icon's parent in the layout to be a LinearLayout. The params are
        // changed in place without setLayoutParams, so the new margin shows at the next layout
        // pass.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) empty_iv.getLayoutParams();
        if (params != null) {
            params.setMargins(0, top, 0, 0);
        }
    }

    public void setWrapContent(int topMargin) {
        // Does nothing unless emptyView has margin params, which the cast below needs.
        if (emptyView != null && emptyView.getLayoutParams() != null && emptyView.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) emptyView.getLayoutParams();
            // Only FrameLayout params carry a gravity; NO_GRAVITY lets the top margin place the
            // block from the top.
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.NO_GRAVITY;
            }
            if (params != null) {
                params.height = LayoutParams.WRAP_CONTENT;
                params.width = LayoutParams.MATCH_PARENT;
                params.setMargins(0, topMargin, 0, 0);
                // Setting the params again makes the view request a layout, so the new size and
                // margin take effect.
                emptyView.setLayoutParams(params);
            }
        }
    }

    /**
     * Undoes setWrapContent: the block gets full size and no margins, and it is centred vertically
     * when its parent uses FrameLayout params.
     */
    public void setMatchParent() {
        if (emptyView != null && emptyView.getLayoutParams() != null && emptyView.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) emptyView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
            }
            if (params != null) {
                params.height = LayoutParams.MATCH_PARENT;
                params.width = LayoutParams.MATCH_PARENT;
                params.setMargins(0, 0, 0, 0);
                emptyView.setLayoutParams(params);
            }
        }
    }

    /**
     * The default content is hidden rather than removed, so initEmptyStyle can show it again. That
     * method leaves added custom views in place, and each call here adds one more view on top.
     */
    public void addCustomLayout(View view) {
        if (normalView != null) {
            normalView.setVisibility(GONE);
        }
        if (emptyView != null) {
            emptyView.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Replaces the colour resource set in initView for the whole placeholder.
     */
    public void setEmptyBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setIconVisibility(int visibility) {
        empty_iv.setVisibility(visibility);
    }

    /** The plain empty look: the default content with its icon, and no jump button. */
    public void initEmptyStyle() {
        if (normalView != null) {
            normalView.setVisibility(VISIBLE);
        }
        empty_iv.setVisibility(VISIBLE);
        dismissJumpBtn();
    }
}
