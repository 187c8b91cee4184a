/*
 * Draws a semi-transparent mask over an image everywhere except a centred rectangle whose size
 * grows with progress. While progress lies strictly between 0 and 1, it also outlines that
 * rectangle with a thin border. setProgress stores a fraction and invalidates; onDraw works out
 * the clear rectangle from the measured size on every pass.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bralefen.R;

public class ProgressMarkView extends AppCompatImageView {
    /**
     * Border width in pixels. The border is also pushed this far outside the clear rectangle, so
     * it does not cover the image.
     */
    private static final int STROKE_WIDTH = 2;
    private Paint maskPaint;
    private Paint borderPaint;
    private float progress=0f;

    public ProgressMarkView(Context context) {
        super(context);
        initPaints();
    }

    public ProgressMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        maskPaint=new Paint();
        maskPaint.setColor(getResources().getColor(R.color.alpha60_black));
        borderPaint=new Paint();
        borderPaint.setColor(getResources().getColor(R.color.camera_pb_bg));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(STROKE_WIDTH);
    }

    public void setProgress(int progress) {
        // Converts a percentage to a fraction; for example, 50 becomes 0.5. The value is not
        // clamped.
        this.progress = progress/100f;
        invalidate();
    }

    public int getProgress(){
        // Converts back to a whole percentage, truncating any fraction.
        return (int)(progress*100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // l and t are the margins from each edge to the clear area. Example: a width of 200 at
        // progress 0.5 gives l = 50, and the right mask starts at 200 × 0.75 = 150, so x from 50
        // to 150 stays clear.
        int l=(int)(getMeasuredWidth()*(1-progress)/2);
        int t=(int)(getMeasuredHeight()*(1-progress)/2);

        //绘制上下左右的灰色遮罩
        canvas.drawRect(0,0,getMeasuredWidth(),t,maskPaint);//上
        canvas.drawRect(0,(int) (getMeasuredHeight()*(0.5+0.5*progress)),getMeasuredWidth(),getMeasuredHeight(),maskPaint);//下
        // The left and right strips only cover the band between the top and bottom strips, so no
        // area is masked twice and darkened further.
        canvas.drawRect(0,t,l,(int)(getMeasuredHeight()*(0.5+0.5*progress)),maskPaint);//左
        canvas.drawRect((int)(getMeasuredWidth()*(0.5+0.5*progress)),t,getMeasuredWidth(),(int)(getMeasuredHeight()*(0.5+0.5*progress)),maskPaint);//右



        //绘制边界框
        if(progress>0&&progress<1) {
            // The border is skipped at 0, when there is no clear area, and at 1, when the clear
            // area fills the whole view.
            canvas.drawRect(l-STROKE_WIDTH, t-STROKE_WIDTH, getMeasuredWidth() - l + STROKE_WIDTH, getMeasuredHeight()-t+STROKE_WIDTH, borderPaint);
        }

    }

}
