/*
 * Shows a row of three square tiles for a replay feed: a summary tile with a count caption and two
 * tiles with the covers of the first two videos. bindFeed stores the feed as given, unwraps a
 * ForwardFeed to its origin, and fills the tiles only when that content is a ReplayFeed. videoIdAt
 * repeats the same unwrapping when a tile is tapped, so clicks resolve against the feed bound
 * last. onMeasure sizes the tiles from the width it is given, and onClick routes summary taps to
 * onMomentClick and cover taps to onVideoClick.
 */
package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.VideoBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import java.util.List;

public class MomentView extends LinearLayout implements View.OnClickListener {
    private SimpleDraweeView summaryBackground;
    private TextView summaryText;
    private RelativeLayout firstMoment;
    private SimpleDraweeView firstMomentBackground;
    private SimpleDraweeView secondMomentBackground;

    private BaseFocusFeed feed;

    /**
     * Gap in pixels between tiles, one dip converted for the screen density; onMeasure subtracts
     * two of these from the width.
     */
    private int spacing = DisplayUtils.dip2px(1.0f);

    /**
     * Callbacks receive the feed exactly as bound, so a ForwardFeed wrapper is passed rather than
     * its origin.
     */
    public interface Listener {
        void onMomentClick(View view, BaseFeed feed);
        void onVideoClick(View view, BaseFeed feed, String videoId);
    }

    private Listener listener;

    public MomentView(Context context) {
        super(context);
        initView(context);
    }

    public MomentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MomentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);

        // Inflates into this view as parent; the findViewById calls below rely on the layout
        // holding these ids.
        LayoutInflater.from(context).inflate(R.layout.stagged_moment_view, this);
        summaryBackground = (SimpleDraweeView) findViewById(R.id.moment_summary_background);
        summaryBackground.setOnClickListener(this);
        summaryText = (TextView) findViewById(R.id.moment_summary_text);
        firstMomentBackground = (SimpleDraweeView) findViewById(R.id.first_moment_background);
        firstMomentBackground.setOnClickListener(this);
        firstMoment = (RelativeLayout) findViewById(R.id.first_moment);
        secondMomentBackground = (SimpleDraweeView) findViewById(R.id.second_moment_background);
        secondMomentBackground.setOnClickListener(this);
    }

    public void bindFeed(BaseFocusFeed feed) {
        if (feed == null) {
            return;
        }
        // The field keeps the argument as passed, while the local variable below is replaced by
        // the origin of a ForwardFeed.
        this.feed = feed;

        if (feed instanceof ForwardFeed) {
            feed = ((ForwardFeed)feed).origin;
        }

        // Any other content type leaves the tiles as an earlier bind left them.
        if (feed instanceof ReplayFeed) {
            ReplayFeed replayFeed = (ReplayFeed) feed;
            // Each tile takes its own color from StaggeredColors.nextColor() as a fill that shows
            // behind its image.
            summaryBackground.setBackgroundColor(StaggeredColors.nextColor());
            firstMomentBackground.setBackgroundColor(StaggeredColors.nextColor());
            secondMomentBackground.setBackgroundColor(StaggeredColors.nextColor());

            List<VideoBean> videos = replayFeed.videos;
            int count = replayFeed.small_videos;
            int videoCount = videos.size();
            // With fewer than two videos in the list or a small_videos count under two, text and
            // images are cleared so nothing from an earlier bind stays visible, and the tiles show
            // only their fill colors.
            if (videoCount < 2 || count < 2) {
                summaryText.setText(null);
                summaryBackground.setImageURI((Uri) null);
                firstMomentBackground.setImageURI((Uri) null);
                secondMomentBackground.setImageURI((Uri) null);
                return;
            }

            if (videoCount > 0) {
                // The count fills the feed_moment string resource; the summary tile shows the
                // feed's own image while the first tile uses the first video's cover.
                summaryText.setText(StringUtils.getString(R.string.feed_moment, count));
                FrescoImageLoader.getInstance().loadImage(summaryBackground, replayFeed.image);
                FrescoImageLoader.getInstance().loadImage(firstMomentBackground, videos.get(0).cover);
            }

            if (videoCount > 1) {
                FrescoImageLoader.getInstance().loadImage(secondMomentBackground, videos.get(1).cover);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a width of 1000 px with spacing 3 px, totalWidth is 994; 994 % 3 is 1, so 2 is
        // added, giving 996 and an itemSize of 332.
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec) - spacing * 2;

        // round the width up to a multiple of 3
        int mod = totalWidth % 3;
        if (mod == 2) ++totalWidth;
        else if (mod == 1) totalWidth += 2;

        int leftMargin = spacing;
        int middleMargin = spacing;
        int itemSize = totalWidth / 3;

        // The middle tile gets spacing on both sides, which makes the two gaps between the three
        // tiles; its top and bottom margins are kept.
        ViewGroup.LayoutParams params = firstMoment.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)params).setMargins(leftMargin, ((ViewGroup.MarginLayoutParams)params).topMargin, middleMargin, ((ViewGroup.MarginLayoutParams)params).bottomMargin);
        }

        // Layout params are set before super.onMeasure so the children are measured at the square
        // size in this same pass.
        setSquareSize(summaryBackground, itemSize);
        setSquareSize(firstMomentBackground, itemSize);
        setSquareSize(secondMomentBackground, itemSize);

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

    /**
     * Returns null when the bound content is not a ReplayFeed, when its video list is null, or
     * when index is past its end; with one video, index 1 gives null.
     */
    private String videoIdAt(int index) {
        BaseFocusFeed content = feed instanceof ForwardFeed ? ((ForwardFeed) feed).origin : feed;
        if (!(content instanceof ReplayFeed)) return null;
        List<VideoBean> videos = ((ReplayFeed) content).videos;
        return videos != null && index < videos.size() ? videos.get(index).videoid : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_summary_background:
                if (listener != null) {
                    listener.onMomentClick(v, feed);
                }
                break;
            case R.id.first_moment_background:
                // A tap on a cover tile is dropped when no video id exists for it.
                if (listener != null && videoIdAt(0) != null) {
                    listener.onVideoClick(v, feed, videoIdAt(0));
                }
                break;
            case R.id.second_moment_background:
                if (listener != null && videoIdAt(1) != null) {
                    listener.onVideoClick(v, feed, videoIdAt(1));
                }
                break;
            default:
                break;
        }
    }
}
