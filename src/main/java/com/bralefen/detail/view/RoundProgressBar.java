/*
 * Draws a round progress indicator: a filled track disc, a ring, a clockwise arc from 12 o'clock
 * and a centred "<n>s" label. The colours, sizes, max and label visibility come from the
 * RoundProgressBar styleable attributes, with defaults. setProgress and setMax guard their input,
 * are synchronized, and setProgress triggers a redraw from any thread. Subclasses reuse the
 * protected paint and style fields in their own onDraw.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.R;

public class RoundProgressBar extends View{
    //paint 画其它部分，画圆环的画笔
    protected Paint paint = new Paint();
    //最大进度
    private int max = 100;
    //当前进度
    private int progress;
    //是否显示中间的进度
    protected boolean textVisible;
    //进度环外的上面颜色
    protected int trackColor;
    //进度条画笔颜色
    protected int progressColor;
    //圆环颜色
    protected int ringColor;
    //中间进度文字的颜色
    protected int textColor;
    //中间进度文字的字号
    protected float textSize;
    //圆环的宽度
    protected float strokeWidth;

    /**
     * Read from attributes, though onDraw does not consult it.
     */
    private int style;
    public static final int STYLE_FILL = 0;
    public static final int STYLE_STROKE = 1;

   public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With null attrs, every read below falls back to its default value.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        //获取自定义属性和默认值
        trackColor = a.getColor(R.styleable.RoundProgressBar_roundTrackColor, Color.RED);

        progressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        ringColor = a.getColor(R.styleable.RoundProgressBar_roundRingColor, Color.GREEN);

        textColor = a.getColor(R.styleable.RoundProgressBar_roundTextColor, Color.GREEN);
        textSize = a.getDimension(R.styleable.RoundProgressBar_roundTextSize, 15);
        strokeWidth = a.getDimension(R.styleable.RoundProgressBar_roundStrokeWidth, 5);
        max = a.getInteger(R.styleable.RoundProgressBar_roundMax,100);
        // A non-positive roundMax from XML becomes 1 silently, whereas setMax throws for the same
        // input.
        if(max<=0)
        	max=1;
        textVisible= a.getBoolean(R.styleable.RoundProgressBar_roundTextVisible, true);
        style = a.getInt(R.styleable.RoundProgressBar_roundStyle, STYLE_FILL);
        a.recycle();
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if(max==0) {
        	return;
        }
        // Both coordinates use half the width, so the circle sits centred only in a square view.
        int center = getWidth()/2; //获取圆心的x坐标
        int radius = (int) (center - strokeWidth/2); //圆环的半径
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius); //用于定义的圆弧的形状和大小的界限
        
        paint.setAntiAlias(true);
        paint.setColor(trackColor);
        // Integer math gives the sweep of the remaining share: max 100 and progress 25 give
        // 75*360/100 = 270; max 7 and progress 1 give 2160/7 = 308.
        float degree= (max - progress) * 360 /max;
        paint.setStyle(Paint.Style.FILL);
        // The track disc is drawn only once progress is above zero.
        if (progress  != 0){
            canvas.drawArc(oval, 0, 360, true, paint);
        }
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE); //空心圆
        paint.setStrokeWidth(strokeWidth); //设置圆环的宽度
        canvas.drawCircle(center, center, radius  , paint);  //画空心圆
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(oval, -90, degree, false, paint);  //根据进度画圆弧
        
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        // The label shows progress itself, not the remaining amount, so progress 25 reads "25s".
        float textWidth = paint.measureText(progress + "s");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        if(textVisible){
            canvas.drawText(progress + "s", center - textWidth / 2, center + textSize/ 3, paint); //画出进度
        }

        

    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Rejects zero and negatives, which keeps the sweep division in onDraw defined; the change
        // shows on the next redraw.
        if(max <= 0){
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress(){
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress){
        // Negative values throw, and values above max are clamped to max.
        if(progress < 0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        if(progress > max){
            progress = max;
        }
        if(progress <= max){
            this.progress = progress;
            // postInvalidate may be called from any thread, while invalidate must run on the UI
            // thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                postInvalidate();
            } else {
                invalidate();
            }

        }

    }
    
    /**
     * The colour and size setters below only store the value, so a change appears on the next
     * redraw.
     */
    public int getTrackColor()
	{
		return trackColor;
	}

	public void setTrackColor(int trackColor)
	{
		this.trackColor = trackColor;
	}


	public int getProgressColor()
	{
		return progressColor;
	}

	public void setProgressColor(int progressColor)
	{
		this.progressColor = progressColor;
	}

	public int getRingColor()
	{
		return ringColor;
	}

	public void setRingColor(int ringColor)
	{
		this.ringColor = ringColor;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public float getTextSize()
	{
		return textSize;
	}

	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
	}

	public float getStrokeWidth()
	{
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth)
	{
		this.strokeWidth = strokeWidth;
	}
}
