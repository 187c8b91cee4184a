/*
 * Footer row for paged lists. It shows a spinner while loading, a "no more" text at the end of the
 * list, or a clickable error text after a failure. setLoadResult turns its success and loading
 * flags into one of three statuses, and setStatus updates the text and animation to match. A click
 * on the text passes the current flags to the Listener, which decides what to do. The height is
 * fixed at 52dp, and the animation starts and stops with window attach and detach.
 */
package com.bralefen.main.feed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.baseui.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class AdapterLoadingView extends RelativeLayout implements View.OnClickListener {

    /**
     * Converted from dp to pixels once, when the class loads.
     */
    public static final int LOADING_HEIGHT = DisplayUtils.dpToPx(52f);

    private TextView textView;
    private Listener listener;
    private AnimationDrawable loadingAnim;
    private boolean isLoading;
    /**
     * Starts true, so a click before any result reports success.
     */
    private boolean isSuccess = true;
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_NO_MORE = 1;
    public static final int STATUS_ERROR = 2;
    private int status = STATUS_LOADING;
    private ImageView loadingImage = null;

    private String noMoreText;
    private String errorText;
    private boolean showNoMore;

    /**
     * Default texts meaning "no more" and "load failed, tap to retry"; each constructor copies
     * them into the per-instance fields, and the setters can replace them.
     */
    public static final String DEFAULT_NO_MORE_TEXT = "没有更多了";
    public static final String DEFAULT_ERROR_TEXT = "加载失败，点击重试";

    public interface Listener {

        void onLoadingClick(View v, AdapterLoadingView loadingView, boolean isSuccess, boolean isLoading);

    }

    public AdapterLoadingView(Context context) {
        super(context);
        noMoreText = DEFAULT_NO_MORE_TEXT;
        errorText = DEFAULT_ERROR_TEXT;
        showNoMore = true;
        initView(context);
    }

    public AdapterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        noMoreText = DEFAULT_NO_MORE_TEXT;
        errorText = DEFAULT_ERROR_TEXT;
        showNoMore = true;
        initView(context);
    }

    public AdapterLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noMoreText = DEFAULT_NO_MORE_TEXT;
        errorText = DEFAULT_ERROR_TEXT;
        showNoMore = true;
        initView(context);
    }

    public void setNoMoreText(String text) {
        noMoreText = text;
    }

    public String getNoMoreText() {
        return noMoreText;
    }

    public void setErrorText(String text) {
        errorText = text;
    }

    public String getErrorText() {
        return errorText;
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.adapter_loading, this);

        textView = (TextView) findViewById(R.id.loading_text);
        textView.setOnClickListener(this);

        loadingImage = (ImageView) findViewById(R.id.img_loading);
        // The spinner is the image's background AnimationDrawable, kept in a field so it can be
        // started and stopped directly.
        loadingImage.setBackgroundResource(R.drawable.refresh_loading_anim);
        loadingAnim = (AnimationDrawable) loadingImage.getBackground();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly LOADING_HEIGHT whatever the parent asks for; width is passed
        // through unchanged.
        int heightSpec = MeasureSpec.makeMeasureSpec(LOADING_HEIGHT, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void onClick(View v) {

        // Only the text view registers this listener, so clicks come only from the loading or
        // error text.
        if (v.getId() == R.id.loading_text) {

            if (listener != null) {
                listener.onLoadingClick(v, this, isSuccess, isLoading);
            }
        }
    }

    public void setListener(Listener l) {
        listener = l;
    }

    private void startAnim() {
        if (loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnim.start();
        }
    }

    private void stopAnim() {
        if (loadingImage != null) {
            loadingImage.setVisibility(View.INVISIBLE);
            loadingAnim.stop();
        }
    }

    /**
     * Failure gives STATUS_ERROR whatever loading is; success with loading gives STATUS_LOADING;
     * success without loading gives STATUS_NO_MORE. For example, setLoadResult(true, false) shows
     * noMoreText.
     */
    public void setLoadResult(boolean success, boolean loading) {

        isSuccess = success;
        isLoading = loading;

        if (!success) {
            setStatus(STATUS_ERROR);
        } else {
            if (loading) {
                setStatus(STATUS_LOADING);
            } else {
                setStatus(STATUS_NO_MORE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LivingLog.e("loading-view", "AdapterLoadingView top:" + t + " bottom:" + b);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation restarts on attach whatever the status; the image keeps the visibility the
        // last status gave it.
        if (loadingAnim != null) {
            loadingAnim.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
    }

    /**
     * Values other than the three constants are stored but change nothing on screen.
     */
    public void setStatus(int s) {
        status = s;
        if (status == STATUS_LOADING) {
            // In the loading state the text is GONE, so the label is set but not shown and only
            // the spinner is visible.
            textView.setVisibility(GONE);
            textView.setText("正在加载");
            startAnim();
        } else if (status == STATUS_NO_MORE) {
            textView.setText(noMoreText);
            stopAnim();
            // When hidden, INVISIBLE is used rather than GONE, so the text keeps its place in the
            // row.
            if (!showNoMore) {
                textView.setVisibility(INVISIBLE);
            } else {
                textView.setVisibility(VISIBLE);
            }
        } else if (status == STATUS_ERROR) {
            textView.setVisibility(VISIBLE);
            textView.setText(errorText);
            stopAnim();
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes effect only the next time STATUS_NO_MORE is set.
     */
    public void setShowNoMore(boolean show) {
        showNoMore = show;
    }
}
