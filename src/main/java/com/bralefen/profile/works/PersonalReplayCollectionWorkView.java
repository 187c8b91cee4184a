/*
 * Grid cell for a ReplayCollectionInfo: it shows the collection's count in a custom typeface over
 * the author's avatar and a StaggeredColors colour. initView wires the container's tap handler and
 * applies the typeface once. bindInfo fills the count and image, and a tap hands the stored info
 * to a Listener. onMeasure keeps the container at a 3:4 shape.
 */
package com.bralefen.profile.works;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.bean.feed.ReplayCollectionInfo;
import com.bralefen.main.feed.stagged.StaggeredColors;

public class PersonalReplayCollectionWorkView extends RelativeLayout {
    private SimpleDraweeView backgroundView;
    private TextView replayCountText;
    private ViewGroup container;
    /**
     * Set only by a non-null bindInfo and read when the container is tapped.
     */
    private ReplayCollectionInfo info;
    private Listener listener;

    public PersonalReplayCollectionWorkView(Context context) {
        super(context);
        initView(context);
    }

    public PersonalReplayCollectionWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalReplayCollectionWorkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.personal_replay_collection_work, this);
        container = (ViewGroup) findViewById(R.id.container);
        // Taps anywhere in the container report the stored info, and are ignored while no listener
        // is set.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(info, v);
                }
            }
        });
        backgroundView = (SimpleDraweeView) findViewById(R.id.personal_replay_collection_work_bg);
        replayCountText = (TextView) findViewById(R.id.replay_count);
        // Applied once at inflation, so every later count shown in this cell uses it.
        Typeface typeface = GlobalFunctions.getTypeface(getContext());
        replayCountText.setTypeface(typeface);
    }

    public void bindInfo(ReplayCollectionInfo info) {
        // A null info returns at once and leaves the previously bound count, image and click
        // target in place, which matters when the cell is reused.
        if (info == null) {
            return;
        }

        this.info = info;

        // The count is shown as plain decimal digits with no formatting.
        replayCountText.setText(String.valueOf(info.count));
        // A new colour is drawn on each non-null bind.
        backgroundView.setBackgroundColor(StaggeredColors.nextColor());

        // Without an author no image request is made for this bind, and only the colour change
        // applies.
        if (info.author != null) {
            String url = info.author.getAvatarM();
            FrescoImageLoader.getInstance().loadImage(backgroundView, url);
        }
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // keep the item at a 3:4 aspect ratio
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division, e.g. a 330 px width gives a 440 px height.
        int height = size * 4 / 3;

        // The container's params must be set before super.onMeasure so its children are measured
        // at this size in the same pass.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = size;
        params.height = height;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Receives the bound collection info and the tapped container.
     */
    public interface Listener {
        void onItemClick(ReplayCollectionInfo info, View view);
    }
}
