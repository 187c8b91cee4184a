package com.prinono.zego.lianmaipk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;

/**
 * The background of a running PK: the dividing line between the two players' videos, from the
 * videos' top to the PK bar, which grows in when the PK starts.
 */
public class LianmaiPkBgView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int blankStart;
    private int blankEnd;
    private boolean twoPlayers;
    private float progress = 1f;

    public LianmaiPkBgView(Context context) {
        this(context, null);
    }

    public LianmaiPkBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The line runs from startPos to endPos, in pixels from the view's top. */
    public void setBlankPos(int startPos, int endPos) {
        blankStart = startPos;
        blankEnd = endPos;
        invalidate();
    }

    /** The line shows only while the PK has two players. */
    public void setData(LinkPkGetPkInfoBean pkInfo) {
        twoPlayers = LianmaiPkUtil.hasTwoPlayers(pkInfo);
        invalidate();
    }

    public void playAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!twoPlayers || blankEnd <= blankStart) {
            return;
        }
        float x = getWidth() / 2f;
        canvas.drawLine(x, blankStart, x, blankStart + (blankEnd - blankStart) * progress, linePaint);
    }
}
