/*
 * Draws a circular countdown on top of RoundProgressBar, tracking progress2 out of total as longs
 * and labelling the remaining seconds. super.onDraw first paints the parent's own ring and text
 * from its int progress. This class then paints its own disc, ring, arc and text over them with
 * the inherited paint and fields. setProgress clamps the value and schedules a redraw, while
 * setTotal only stores. drawFill, drawStroke and drawDot draw a pie, a ring and a dot around a
 * given centre with their own paints, leaving the inherited paint untouched.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

public class BackpackProgressBar extends RoundProgressBar{
    final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint fillPaint = new Paint();
    private int dotColor;
    private float dotRadius;
    private int fillColor;
    private float arcRadius;
    private long total;
    private long progress2;
    private int strokeColor;
    private float strokeWidth2;

    public BackpackProgressBar(Context context) {
        this(context, null);
    }

    public BackpackProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackpackProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth()/2; //获取圆心的x坐标
        // Both coordinates use half the width, so the circle is centred vertically only when
        // height equals width.
        int radius = (int) (center - strokeWidth/2); //圆环的半径
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);

        paint.setAntiAlias(true);
        paint.setColor(trackColor);
        // Long arithmetic, truncated before widening to float: progress2 1 of total 7 gives 360/7
        // = 51, not 51.43. With total at 0 no progress arc is swept.
        float progressInDeg= total > 0 ? progress2 * 360L /total : 0;
        paint.setStyle(Paint.Style.FILL);
        if (progress2  != 0){
            // With any nonzero progress the whole disc is filled in trackColor, beneath the ring
            // and the arc.
            canvas.drawArc(oval, 0, 360, true, paint);
        }
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(center, center, radius  , paint);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        // The arc starts at 12 o'clock (-90 degrees) and sweeps clockwise by the elapsed share of
        // total.
        canvas.drawArc(oval, -90, progressInDeg, false, paint);

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        // The label shows what is left: total 10 and progress2 3 give "7s".
        String progressText = (total - progress2) + "s";
        float textWidth = paint.measureText(progressText);
        if (textVisible){
            // Placing the baseline a third of the text size below the centre roughly centres the
            // digits vertically.
            canvas.drawText(progressText,center - textWidth/2, center + textSize/3,paint);
        }
    }


    private void drawFill(Canvas canvas, int ox, int oy){
        //arc填充,扇形
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        RectF oval = new RectF(ox - arcRadius, oy - arcRadius, ox + arcRadius, oy + arcRadius);
        // Pie of the remaining share, starting where the elapsed part ends; in long division,
        // progress2 1 of total 4 starts at 90 - 90 = 0 degrees and sweeps 270.
        if (progress2 > 0 && progress2 <= total){
            canvas.drawArc(oval, 360 * progress2/total + (-90), 360 * (total - progress2)/ total, true, fillPaint);
        }

    }

    private void drawStroke(Canvas canvas, int ox, int oy){
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth2);
        strokePaint.setColor(strokeColor);
        canvas.drawCircle(ox, oy, dotRadius, strokePaint);
    }

    private void drawDot(Canvas canvas, int ox, int oy){
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);
        canvas.drawCircle(ox, oy, dotRadius, dotPaint);
    }

    public synchronized long getTotal() {
        return total;
    }

    public synchronized void setTotal(long total) {
        // Negative totals are ignored, and progress2 is left as it is even if it now exceeds the
        // new total.
        if(total < 0){
            return;//设置不能小于0
        }
        this.total = total;
    }

    public synchronized long getProgress2(){
        return progress2;
    }

    public synchronized void setProgress(long progress){
        // Negative progress is ignored here, where the parent throws; values above total are
        // clamped to total.
        if (progress < 0){
            return;
        }
        if(progress > total){
            progress = total;
        }
        if(progress <= total){
            this.progress2 = progress;
            // postInvalidate may be called from any thread, while invalidate must run on the UI
            // thread; synchronized keeps the setters and getters serialized.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                postInvalidate();
            } else {
                invalidate();
            }
        }
    }
}
