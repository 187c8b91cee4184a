/*
 * Draws a download bar by resizing an inflated child view to a share of this layout's width.
 * setProgress stores a percentage, and updateBarWidth converts it to pixels once the layout has a
 * width. onLayout reruns that conversion whenever the width changes, so progress set before the
 * first layout is applied later.
 */
package com.bralefen.upgrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;

public class DownLoadProgressBar extends RelativeLayout {

    private View progressView = null;
    private int progress = 0;

    private int viewWidth = 0;
    private int barWidth = 0;
    private int viewHeight = 0;

    public DownLoadProgressBar(Context context) {
        this(context, null);
    }

    public DownLoadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the bar layout into this view, then keeps its progress child to resize and
        // recolour.
        inflate(context, R.layout.lg, this);

        progressView = findViewById(R.id.GH);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateBarWidth();
    }

    public void setHighlighted(boolean highlighted) {
        // Switches the bar's background between two drawables, one for each state.
        if (highlighted) {
            if (progressView != null) {
                progressView.setBackgroundResource(R.drawable.hb);
            }
        } else {
            if (progressView != null) {
                progressView.setBackgroundResource(R.drawable.gZ);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Recomputes only when the width changes; viewHeight is captured here and sets the bar's
        // minimum width.
        if (getWidth() != viewWidth) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            updateBarWidth();
        }
    }

    // 按进度计算进度条宽度，最小为控件高度
    private void updateBarWidth() {
        viewWidth = getWidth();
        // Before layout the width is 0, so this returns and onLayout applies the stored progress
        // later.
        if (viewWidth == 0) {
            return;
        }
        // Progress is treated as a percentage: a width of 300 at 40 gives 120. With a height of
        // 20, 5% gives 15, which is raised to 20 below.
        barWidth = viewWidth * progress / 100;
        if (barWidth < viewHeight) {
            barWidth = viewHeight;
        }
        // setLayoutParams requests a new layout, so it is skipped when the width already matches.
        if (barWidth != progressView.getWidth()) {
            LayoutParams layoutParams = (LayoutParams) progressView.getLayoutParams();
            layoutParams.width = barWidth;
            progressView.setLayoutParams(layoutParams);
        }
    }

}
