/*
 * Draws a download progress bar and a status label on top of a button, and passes on the download
 * progress and result from the shared DynamicLoaderMgr. startDownload marks the indicator active
 * and registers it as a listener. It then starts the loader only if nothing has started or
 * finished yet. Loader callbacks feed setProgress, and onComplete2, which runs on the main thread,
 * updates the StateDelegate flags before the weakly held DownloadListener is told of success or
 * failure. onDraw reads those flags and the progress to choose what to paint. stopListening must
 * be called to undo the registration made in startDownload.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.dialog.CompleteMessage;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Random;

public class DownloadIndicator extends AppCompatButton implements DynamicLoadListener {
    /**
     * Shared loader singleton; its isDownloadFinished state seeds the completed flag in every
     * constructor and in setStateDelegate.
     */
    private final DynamicLoaderMgr loaderMgr;
    /**
     * Current progress in 0..maxProgress; setProgress only ever raises it.
     */
    private int progress;
    private int maxProgress;
    private final Paint fillPaint;//进度条的画笔
    private final Paint bgPaint;//每个按钮的背景画笔
    private final TextPaint textPaint;
    private StateDelegate stateDelegate;
    /**
     * Weak reference, so this view does not keep the listener alive; getListener returns null once
     * it is collected.
     */
    private WeakReference<DownloadIndicatorDialog.DownloadListener> listenerRef;

    /**
     * All three constructors do the same setup: maxProgress 100, fill paints, and white, centered
     * 15dp label text. Each then starts a fresh delegate whose completed flag mirrors the loader.
     */
    public DownloadIndicator(final Context context) {
        super(context);
        maxProgress = 100;
        loaderMgr = DynamicLoaderMgr.getInstance();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtils.dpToPx(15));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        stateDelegate = new StateDelegate();
        stateDelegate.setCompleted(loaderMgr.isDownloadFinished());

        this.progressRect =new RectF();
    }

    public DownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progressRect =new RectF();
        maxProgress = 100;
        loaderMgr = DynamicLoaderMgr.getInstance();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtils.dpToPx(15));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        stateDelegate = new StateDelegate();
        stateDelegate.setCompleted(loaderMgr.isDownloadFinished());
    }

    public DownloadIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progressRect =new RectF();
        maxProgress = 100;
        loaderMgr = DynamicLoaderMgr.getInstance();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtils.dpToPx(15));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.stateDelegate = new StateDelegate();
        this.stateDelegate.setCompleted(loaderMgr.isDownloadFinished());
    }

    /**
     * Replaces any earlier listener; the reference is read only when a download succeeds or fails.
     */
    public void setDownloadListener(DownloadIndicatorDialog.DownloadListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * 状态代理会同步直播间流程的最新状态
     */
    public void setStateDelegate(final StateDelegate stateDelegate) {
        // A null delegate is ignored and the current one is kept.
        if (null == stateDelegate) {
            return;
        }
        // copy writes this view's active, stopped, completed and text values into the passed
        // delegate and returns it. The caller's object, with any overridden text getters, becomes
        // the live state.
        this.stateDelegate = this.stateDelegate.copy(stateDelegate);
        // Re-reads completion from the loader rather than trusting the copied flag.
        this.stateDelegate.setCompleted(loaderMgr.isDownloadFinished());
    }

    @Override
    public void setTextSize(final float textSize) {
        // Changes only the paint used by drawLabel; super is not called, so the button's own text
        // settings stay as they were.
        textPaint.setTextSize(textSize);
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The button's own drawing comes first, so the bar and label are painted over it.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawBar(canvas);
        drawLabel(canvas);
    }

    private void drawBackground(Canvas canvas) {
    }

    /**
     * 绘制渐变色进度条：两端为圆形，中间为矩形
     */
    private void drawBar(Canvas canvas) {
        // Nothing is drawn while the indicator is inactive.
        if (!stateDelegate.isActive()) {
            return;
        }
        int anchor = getWidth();
        // Completed forces a full bar; otherwise the fraction is progress/maxProgress, e.g. 50/100
        // = 0.5.
        float process = stateDelegate.isCompleted() ? 1 : progress * 1.0f / maxProgress;
        float cellBorderWidth = getMeasuredHeight();
        int fillHeight = getMeasuredHeight();
        // One bar height is kept back for the two rounded caps. Example: width 300, height 40,
        // process 0.5 gives fillWidth (300-40)*0.5 = 130.
        float fillWidth = (anchor - cellBorderWidth) * process;
        // The gradient spans from 0 to cellBorderWidth+fillWidth (170 in the example), so its
        // colors stretch with the filled part rather than the whole view.
        fillPaint.setShader(new LinearGradient(0, 0, cellBorderWidth + fillWidth, 0,
                new int[]{
						Color.argb(255, 253, 89, 148), Color.argb(255, 248, 113, 199)
                }, null, Shader.TileMode.MIRROR));
        fillPaint.setColor(Color.argb(255, 253, 89, 148));

        // Caps are drawn only once there is some progress or the download is complete. In the
        // example they are circles of radius 20 centered at x=20 and x=150; at full progress the
        // right cap's edge reaches x=300, the view width.
        if (progress >= 1 || stateDelegate.isCompleted()) { // 进度至少为1或已完成时才画两端圆形
            float fillRadius = fillHeight / 2;
            canvas.drawCircle(fillRadius, fillRadius, fillRadius, fillPaint);
            canvas.drawCircle(fillRadius + fillWidth, fillRadius, fillRadius, fillPaint);
        }

        // The rectangle joins the two cap centers, from x=20 to x=150 in the example, filling the
        // straight middle of the bar.
        progressRect.left = (float) ((fillHeight / 2));
        progressRect.top = 0;
        progressRect.right = (fillHeight / 2) + fillWidth;
        progressRect.bottom = fillHeight;

        canvas.drawRect(progressRect,fillPaint);
    }
    /**
     * Reused on every draw instead of allocating a new rectangle per frame.
     */
    final RectF progressRect;

    private void drawLabel(final Canvas canvas) {
        // Baseline that centers the text vertically: half the height minus the middle of ascent
        // and descent, where ascent is negative.
        float textVerticalOffset = canvas.getHeight() / 2 - (textPaint.descent() / 2 + textPaint.ascent() / 2);
        int progress = getProgress();
        // Three cases in order. If loaded and completed, or stopped, the loading string is shown.
        // Otherwise a progress of zero or less shows the fail string. Anything else shows the init
        // string plus a percentage.
        if ((loaderMgr.isDownloadFinished() && stateDelegate.isCompleted()) || stateDelegate.isStopped()) {
            drawText(canvas, stateDelegate.getLoadingText(), textVerticalOffset, textPaint);//显示已经下载完成的状态
        } else if (getProgress() <= 0) {
            drawText(canvas, stateDelegate.getFailText(), textVerticalOffset, textPaint);//显示失败时的状态
        } else {
            // The percentage is capped at 99 here, so 100 appears only through the first branch
            // once completion is set.
            drawText(canvas, stateDelegate.getInitText() + (progress >= 100 ? 99 : progress) + "%", textVerticalOffset, textPaint);//显示还未下载完成时的状态
        }
    }

    /**
     * 绘制文字部分
     */
    private void drawText(final Canvas canvas, final String text, final float textVerticalOffset, final TextPaint textPaint) {
        drawOverlay(canvas, textVerticalOffset);
        // Drawn at the horizontal center because textPaint is center-aligned.
        canvas.drawText(text, getMeasuredWidth() / 2, textVerticalOffset, textPaint);//绘制文字
    }

    private void drawOverlay(final Canvas canvas, final float textVerticalOffset) {

    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(final int progress) {
        // Values above maxProgress are clamped to it, so only negative values reach the toast
        // branch.
        int pg = progress;
        if (pg >= maxProgress) {
            pg = maxProgress;
        }
        if (pg < 0 || pg > maxProgress) {
            Toast.makeText(getContext(), stateDelegate.getProgressText(), Toast.LENGTH_SHORT).show();
        } else {
            // Keeps the larger of the old and new progress, so progress never moves backwards and
            // a lower value is ignored.
            this.progress = Math.max(pg, this.progress);
            invalidate();
        }
    }

    /**
     * Failure path: the delegate becomes inactive and stopped, and not completed. drawLabel then
     * takes its first branch because stopped is set.
     */
    private void handleComplete(final DynamicLoadListener.CompleteType completeType) {
        CompleteMessage.describe(completeType);
        stateDelegate.setCompleted(false);//是否完成
        stateDelegate.setActive(false);
        stateDelegate.setStopped(true);//已经停止
        final DownloadIndicatorDialog.DownloadListener listener = getListener();
        // With no listener, or one already collected, only the state changes and the bar is not
        // filled.
        if (listener == null) {
            return;
        }
        resetProgress(false);
        // The listener hears of the failure 100 ms later, through this view's message queue.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFailure3(completeType);
            }
        }, 100);
    }

    /**
     * Success path: completed and not stopped. The bar stops drawing because active is cleared.
     */
    private void handleDownloadSuccess() {
        stateDelegate.setCompleted(true);
        stateDelegate.setActive(false);
        stateDelegate.setStopped(false);
        final DownloadIndicatorDialog.DownloadListener listener = getListener();
        if (listener == null) {
            return;
        }
        // The listener is notified before progress is pushed to 100.
        listener.onFinished();
        resetProgress(false);
    }

    private void resetProgress(final boolean reset) {
        // true asks for 0 and false for 100. Because setProgress keeps the maximum, 0 does not
        // lower a progress already reached.
        setProgress(reset ? 0 : 100);
    }

    @Nullable
    private DownloadIndicatorDialog.DownloadListener getListener() {
        if (null == listenerRef) {
            return null;
        }
        DownloadIndicatorDialog.DownloadListener listener = listenerRef.get();
        if (null == listener) {
            return null;
        }
        return listener;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * 下载直播的文件，开始下载前调用
     */
    public void startDownload() {
        // A second call while active does nothing, so the listener is added only once per active
        // run.
        if (stateDelegate.isActive()) {
            return;
        }
        stateDelegate.setActive(true);
        loaderMgr.addListener(this);

        LogManager.getInstance().e(" tmx prepare live fragment 是否正在下载 === " + loaderMgr.isStarted());
        LivingLog.log(" tmx prepare live fragment ", " 是否正在下载中 " + loaderMgr.isStarted());

        //如果本次登播还未开启过下载，则立即下载
        if (!loaderMgr.isDownloadFinished() && !loaderMgr.isStarted()) {
            loaderMgr.startDownload();
            LogManager.getInstance().e(" tmx DownloadIndicator 进入到获得下载状态异常的情况 === ");
        }
    }

    /**
     * 测试
     * 生产环境勿用
     */
    public void startFakeProgress() {
        // Drives the indicator without the loader. Each run adds a random 10..19 to progress,
        // capped at 100. Once progress reaches 80 or more, the failure path runs with the
        // hash-error type and later runs return early.
        if (stateDelegate.isActive()) {
            return;
        }
        stateDelegate.setActive(true);
        Utils.runTask(new Runnable() {
            final Random random = new Random();
            private boolean finished = false;

            @Override
            public void run() {
                if (finished) {
                    return;
                }
                int progress = getProgress() + random.nextInt(10) + 10;
                progress = progress > 100 ? 100 : progress;
                setProgress(progress);
                if (getProgress() >= 80) {
                    handleComplete(DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_HASH_ERROR);
                    finished = true;
                }
            }

            private boolean randomBoolean() {
                return random.nextInt(2) < 1;
            }
        });
    }

    @Override
    public void onProgress(final float progress) {
        // Converts a fraction to a percentage by truncation, e.g. 0.456 becomes 45.
        setProgress((int) (progress * 100));
    }

    @Override
    public void onComplete2(final boolean success, final CompleteType completeType) {
        // Loader callbacks may arrive on any thread; the state changes and listener calls are
        // posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    // Marks completion and fills the bar at once. The listener's onFinished
                    // follows 400 ms later through handleDownloadSuccess.
                    stateDelegate.setCompleted(true);
                    setProgress(100);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleDownloadSuccess();
                        }
                    }, 400);
                } else {
                    handleComplete(completeType);
                }
            }
        });
    }

    public void stopListening() {
        loaderMgr.removeListener(this);
    }

    public boolean isStarted() {
        return stateDelegate.isActive();
    }

    /**
     * 记录直播流程的一些回调，起到状态委托的作用
     */
    public static class StateDelegate {
        private boolean active = false;
        private boolean completed = false;
        private boolean stopped = false;
        private String text = "";

        public boolean isActive() {
            return active;
        }

        public void setText(final String text) {
            // Empty or null text is ignored, so getDisplayText falls back to the live_starting
            // string.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            this.text = text;
        }

        /**
         * 下载成功回调刷新状态，下载失败也刷新状态
         */
        private void setCompleted(final boolean completed) {
            this.completed = completed;
        }

        public boolean isCompleted() {
            return completed;
        }

        /**
         * 下载成功回调刷新状态，下载失败也刷新状态
         */
        private void setActive(final boolean active) {
            this.active = active;
        }

        public String getDisplayText() {
            return TextUtils.isEmpty(text) ? StringUtils.getString(R.string.live_starting) : text;
        }

        public String getInitText() {
            return StringUtils.getString(R.string.live_init);
        }

        protected String getLoadingText() {
            return StringUtils.getString(R.string.live_starting);
        }

        protected String getProgressText() {
            return StringUtils.getString(R.string.live_progress_not);
        }

        public String getFailText() {
            return StringUtils.getString(R.string.live_init_fail);
        }

        public final void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        protected boolean isStopped() {
            return stopped;
        }

        /**
         * Copies this delegate's four fields into another and returns another, or returns this
         * when another is null; the copy goes from this into the argument.
         */
        StateDelegate copy(final StateDelegate another) {
            if (null == another) {
                return this;
            }
            another.active = this.active;
            another.stopped = this.stopped;
            another.completed = this.completed;
            another.text = this.text;
            return another;
        }

        private boolean isBetween(final int value, final int max) {
            return value > 0 && value < max;
        }

    }
}
