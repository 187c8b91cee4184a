/*
 * Grid cell for an ImageFeed: it loads the post's cover image over a StaggeredColors colour and
 * shows a badge when the post holds several images. Taps on the cover go to a Listener with the
 * bound feed. initView wires the view once; bindFeed updates the feed, the badge and the image on
 * each reuse. onMeasure gives the cover a 3:4 shape.
 */
package com.bralefen.profile.works;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.Image;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.main.feed.stagged.StaggeredColors;

import java.util.List;

public class PersonalImageWorkView extends RelativeLayout {
    private SimpleDraweeView backgroundView;
    private ImageView multiImageIcon;
    /**
     * Read when the cover is tapped, so taps always report the most recently bound feed; it is
     * null before the first bind.
     */
    private ImageFeed feed;
    private Listener listener;

    public PersonalImageWorkView(Context context) {
        super(context);
        initView(context);
    }

    public PersonalImageWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalImageWorkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.personal_image_work_view, this);
        backgroundView = (SimpleDraweeView) findViewById(R.id.personal_work_img_bg);
        // The tapped view passed on is the cover drawee itself; nothing happens while no listener
        // is set.
        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(feed, v);
                }
            }
        });
        multiImageIcon = (ImageView) findViewById(R.id.multi_image_icon);
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }

    public void bindFeed(ImageFeed feed) {
        this.feed = feed;
        List<Image> list = feed.images;
        // A null image list counts as zero images.
        int pCount = (list != null ? list.size() : 0);
        // The badge shows only for two or more images; with one or none it is GONE, so it takes no
        // layout space.
        if (pCount > 1) {
            multiImageIcon.setVisibility(VISIBLE);
        } else {
            multiImageIcon.setVisibility(GONE);
        }
        // A fresh colour per bind fills the cover behind the loaded image.
        int randomColor = StaggeredColors.nextColor();
        backgroundView.setBackgroundColor(randomColor);
        FrescoImageLoader.getInstance().loadImage(backgroundView, feed.image);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // keep the item at a 3:4 aspect ratio
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division, e.g. a 240 px width gives a 320 px height.
        int height = size * 4 / 3;

        // The cover's own params are sized before super.onMeasure, so it is measured at the new
        // height in this pass.
        ViewGroup.LayoutParams layoutParams = backgroundView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Receives the bound feed and the tapped cover view.
     */
    public interface Listener {
        void onItemClick(ImageFeed feed, View view);
    }
}
