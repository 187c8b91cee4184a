/*
 * Shows a live feed's cover image with a corner badge, sized from the feed's stated width and
 * height, and forwards cover taps to a Listener. bind stores the wrapper feed, resizes and loads
 * the cover from the real feed, and picks the privacy or normal badge. resizeCover derives the
 * cover's width from the screen width minus a border, narrowing it for portrait covers. The height
 * then follows from the aspect ratio.
 */
package com.bralefen.main.feed.linear.component.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;

public class LiveCoverView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "LiveCoverView";
    private SimpleDraweeView coverView;
    private ImageView cornerImage;
    private BaseFocusFeed feed;
    private Listener listener;

    /**
     * Width divided by height of the last bound cover, or 1 when unknown or square.
     */
    private double aspectRatio;
    /**
     * Width factor applied only to portrait covers, those with aspectRatio below 1.
     */
    public static final float MAX_SCALE = 0.78431374F;

    public LiveCoverView(Context context) {
        super(context);
        init(context);
    }

    public LiveCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.linear_feed_live_cover_view,this);
        coverView = (SimpleDraweeView) findViewById(R.id.live_cover_view);
        cornerImage = (ImageView) findViewById(R.id.live_corner_img);

        coverView.setOnClickListener(this);
    }

    /**
     * A null feed leaves the previous feed, size and image in place.
     */
    public void bind(BaseFocusFeed feed,int index){
        if(feed == null){
            return;
        }
        this.feed = feed;
        BaseFocusFeed realFeed = feed.getRealFeed();
        resizeCover(realFeed);
        coverView.setBackgroundColor(StaggeredColors.nextColor());
        FrescoImageLoader.getInstance().loadImage(coverView, realFeed.image);
        // The privacy badge is used only for a LiveFeed that reports privacy; any other feed type
        // gets the normal badge.
        if(realFeed instanceof LiveFeed && ((LiveFeed) realFeed).isPrivacy()){
            cornerImage.setImageResource(R.drawable.living_vip_big);
        }else{
            cornerImage.setImageResource(R.drawable.living_new_big);
        }
    }


    /**
     * Example: screen 1080 px and border 360 px give width 720. A 600x900 cover (ratio about
     * 0.667) narrows to 564 px wide and 846 px tall. A 1600x900 cover stays 720 px wide and 405 px
     * tall.
     */
    private void resizeCover(BaseFocusFeed feed) {
        int w = NumberUtils.parseInt(feed.ss_width,0);
        int h = NumberUtils.parseInt(feed.ss_height,0);

        // parseInt falls back to 0, so missing or unparsable sizes also end up as a square cover.
        if (w == 0 || h == 0 || h == w) {
            // 宽高未知或相等
            aspectRatio = 1f;
        } else {
            aspectRatio = w / (h + 0f);
        }

        int screenWidth = DisplayUtils.getScreenWidth();

        // 边框
        int border = DisplayUtils.dp2px(120.0F);
        int width = screenWidth - border;

        // 有一个最大比率的限制
        if(aspectRatio < 1.0){
            width = (int) (width * MAX_SCALE);
        }

        int height = (int) (width / aspectRatio);

        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        // New params are created only when the cover has none; otherwise the existing ones are
        // resized in place.
        if(layoutParams == null){
            layoutParams = new RelativeLayout.LayoutParams(width,height);
        }else{
            layoutParams.width = width;
            layoutParams.height = height;
        }
        coverView.setLayoutParams(layoutParams);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void onCoverClick(BaseFocusFeed feed, View view);
    }

    @Override
    public void onClick(View v) {
        // Only cover taps are forwarded, with the wrapper feed passed to bind rather than its real
        // feed.
        if(v.getId() == R.id.live_cover_view){
            if(listener != null) {
                listener.onCoverClick(feed,v);
            }
        }
    }
}
