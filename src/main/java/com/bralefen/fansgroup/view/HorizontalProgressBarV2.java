/*
 * Draws its own rounded progress bar inside a FrameLayout: a rounded rectangle in the background
 * colour, a gradient-filled progress rectangle over it, and an optional centred label. The colours
 * come from styleable attributes. The setters reduce the input to a 0–100 value, and applyProgress
 * stores it before updateProgressLayout computes the rectangles, gradient and clip path. When the
 * view has no size yet, that computation waits for the first global layout. The rectangles are
 * recomputed only when progress is applied, not on later size changes.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bralefen.fansgroup.R;
import com.bralefen.imchat.utils.ImChatUitl;

/**
 * 自定义水平进度条V2
 */
public class HorizontalProgressBarV2 extends FrameLayout {
    private String text;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private boolean showText;
    private int startColor;
    private int endColor;
    private int backgroundColor;
    private int textColor;
    // 进度条的最大值
    int max = 100;
    // 当前值
    int progress = 1;

    // 背景的矩形（外边框）
    RectF backgroundRect = new RectF();
    // 前景的矩形 (内侧进度条)
    RectF progressRect = new RectF();
    /**
     * Replaced by half the height on every layout update. While it is above zero, draw clips to
     * clipPath.
     */
    private float cornerRadius = 14f;

    /**
     * Stays empty until buildClipPath first runs. Until then the clip in draw hides the bar's own
     * shapes.
     */
    private Path clipPath = new Path(); // 裁剪路径

    public HorizontalProgressBarV2(Context context) {
        super(context);

        init(context, null);
    }

    public HorizontalProgressBarV2(final Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public HorizontalProgressBarV2(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // FrameLayout skips its own drawing by default; without this call the overridden draw
        // would not run.
        setWillNotDraw(false);

        // The one-argument constructor passes null attrs, in which case every colour below takes
        // its default.
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarV2);

        // The gradient colours default to grey, while the background and text default to white.
        int defaultColor = Color.parseColor("#6E6E6E");
        startColor = typedArray.getColor(R.styleable.HorizontalProgressBarV2_progress_startcolor, defaultColor);
        endColor = typedArray.getColor(R.styleable.HorizontalProgressBarV2_progress_endcolor, defaultColor);
        backgroundColor = typedArray.getColor(R.styleable.HorizontalProgressBarV2_progress_background_color, Color.WHITE);
        textColor = typedArray.getColor(R.styleable.HorizontalProgressBarV2_progress_text_color, Color.WHITE);

        typedArray.recycle();


        progressPaint = new Paint();
        progressPaint.setAntiAlias(true); // 设置抗锯齿
        progressPaint.setStyle(Paint.Style.FILL); // 设置填充样式


        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true); // 设置抗锯齿
        backgroundPaint.setStyle(Paint.Style.FILL); // 设置填充样式

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(ImChatUitl.dpToPx(9.0f));
        textPaint.setColor(textColor);



        // Replaces the paint set up above, so the background is drawn with a fresh Paint that only
        // has backgroundColor set.
        backgroundPaint = new Paint(); // 用于绘制背景
        backgroundPaint.setColor(backgroundColor);
    }

    /**
     * Example: goal 3 and num 2 give 66.67%, rounded up to 67, with the label "2/3". Progress
     * above max is clamped first.
     */
    public void setMaxAndProgress(long max, long progress, boolean showText) {
        if (progress > max) {
            progress = max;
        }
        this.showText = showText;
        int maxValue;
        int progressValue;
        if (max == Long.MAX_VALUE) {
            text = progress + "/max";
            maxValue = 100;
            progressValue = 100;
        } else {
            text = progress + "/" + max;
            float percent = progress * 1.0f / max * 100.0f;
            progressValue = (int) Math.ceil(percent);
            maxValue = 100;
            if (progressValue > 100) {
                progressValue = 100;
            }
        }

        //绘制进度条
        applyProgress(progressValue, maxValue);
    }

    /**
     * The values are stored before any geometry is computed, so a deferred layout callback always
     * reads the latest call's values.
     */
    private void applyProgress(int curProgress, int maxProgress) {
        this.max = maxProgress;
        this.progress = curProgress;

        // Defers only when both width and height are zero. A zero width with a non-zero height is
        // computed right away.
        if (getWidth() == getHeight() && getWidth() == 0) {
            final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            if (viewTreeObserver == null || !viewTreeObserver.isAlive()) {
                // Without a live observer the values stay stored but the geometry is not rebuilt
                // until the next applyProgress.
                return;
            }
            // A one-shot listener that removes itself on the first layout and then computes the
            // geometry. Several calls before that layout each add one; all of them read the same
            // latest fields.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The observer captured earlier may no longer be alive by now, so this falls
                    // back to the view's current one.
                    ViewTreeObserver targetObserver = viewTreeObserver.isAlive() ? viewTreeObserver : getViewTreeObserver();
                    if (targetObserver != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            targetObserver.removeOnGlobalLayoutListener(this);
                        } else {
                            targetObserver.removeGlobalOnLayoutListener(this);
                        }
                    }

                    updateProgressLayout();
                }
            });
            return;
        }
        updateProgressLayout();
    }

    private void updateProgressLayout() {
        // Half the height gives pill-shaped ends; for example, a height of 12 gives a radius of 6.
        cornerRadius = 1f * getHeight() / 2f;

        // 绘制进度条背景
        backgroundRect.set(0, 0, getWidth(), getHeight());

        // 绘制进度条
        float progressWidth = (float) progress / max * 1.0f * getWidth() ;
        progressRect.set(0, 0, progressWidth, getHeight()); // 根据进度调整宽度

        // The gradient spans only the filled width, so both end colours appear at any fill level.
        // CLAMP repeats the edge colours beyond it.
        LinearGradient linearGradient = new LinearGradient(
                0,
                0,
                progressWidth,
                0,
                startColor,
                endColor, Shader.TileMode.CLAMP);

        progressPaint.setShader(linearGradient);

        // Must come after backgroundRect is set, because the path is built from it.
        buildClipPath();
        invalidate();
    }

    private void buildClipPath() {
        //绘制圆角
        clipPath.reset();
        clipPath.addRoundRect(backgroundRect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    public void setUnlimitedProgress(long progress, boolean showText) {
        this.showText = showText;
        this.text = progress + "/max";
        applyProgress(100, 100);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The clip is applied after super.draw, so children drawn by the FrameLayout are not
        // clipped; only the shapes and text below are.
        if (cornerRadius > 0) {
            canvas.clipPath(clipPath);
        }

        // Drawing order puts the background first, then the progress fill, then the label on top.
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);

        if (showText && !TextUtils.isEmpty(text)) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            // Uses the same vertical centring as the first progress bar, again with integer
            // division of the height.
            int textY = (int) (getHeight() / 2 - fontMetrics.bottom + fontHeight / 2);
            canvas.drawText(text, 0, text.length(), getWidth() / 2f - bounds.width() / 2f, textY, textPaint);
        }
    }
}
