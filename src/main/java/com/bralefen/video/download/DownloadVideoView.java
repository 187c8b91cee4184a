/*
 * Compound view that inflates download_video_view into itself and forwards progress to the
 * ArcProgressBar inside it. setProgress keeps the bar's clamp and never-decrease rule, and
 * setStartProgress sets the value directly.
 */
package com.bralefen.video.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bralefen.R;

public class DownloadVideoView extends RelativeLayout {

    private ArcProgressBar progressBar;

    public DownloadVideoView(Context context) {
        this(context, null);
    }

    public DownloadVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.download_video_view, this);
        // Null if the layout has no progress_bar, in which case both setters do nothing.
        progressBar = findViewById(R.id.progress_bar);
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setStartProgress(int progress) {
        if (progressBar != null) {
            progressBar.setStartProgress(progress);
        }
    }
}
