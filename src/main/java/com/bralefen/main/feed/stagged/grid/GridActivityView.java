/*
 * Vertical tile with a square cover image for an ActivityInfo; its caption text is hidden at
 * setup. bindActivity stores the info and loads its background over a fill color, onMeasure makes
 * the cover as tall as the tile is wide, and a cover tap reports the stored info and its url
 * through the Listener.
 */
package com.bralefen.main.feed.stagged.grid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.main.feed.stagged.StaggeredColors;

public class GridActivityView extends LinearLayout implements View.OnClickListener {
    public interface Listener {
        void onActivityClick(View view, ActivityInfo activity, String url);
    }

    private SimpleDraweeView coverView;
    private TextView activityText;

    private ActivityInfo info;
    private Listener listener;

    public GridActivityView(Context context) {
        super(context);
        initView(context);
    }

    public GridActivityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GridActivityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.grid_activity_view, GridActivityView.this);
        coverView = (SimpleDraweeView)findViewById(R.id.activity_cover_view);
        coverView.setOnClickListener(this);
        activityText = (TextView)findViewById(R.id.activity_text);
        // Line height is scaled by 1.3 before the text is hidden.
        activityText.setLineSpacing(0, 1.3f);
        activityText.setVisibility(GONE);
    }

    public void bindActivity(ActivityInfo info) {
        // A null info is ignored, so the view keeps its previous image.
        if (info == null) {
            return;
        }
        this.info = info;

        // The fill color from StaggeredColors.nextColor() shows behind the image while it loads.
        coverView.setBackgroundColor(StaggeredColors.nextColor());
        FrescoImageLoader.getInstance().loadImage(coverView, info.background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Cover side equals the offered width, so 360 px gives a 360 by 360 cover; it is set
        // before super.onMeasure so it applies in this pass.
        setSquareSize(coverView, widthSize);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setSquareSize(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = size;
        params.width = size;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_cover_view:
                if (listener != null) {
                    // Passes both the stored info and its url.
                    listener.onActivityClick(v, info, info.url);
                }
                break;
            default:
                break;
        }
    }
}
