/*
 * Info block under a grid cover: title, author avatar and name, then either a channel label or a
 * time text. Each bind wraps the feed in an InfoView.InfoFeed built with 1 and the chosen style,
 * and title, author and the channel or time row are read from that wrapper; the category it
 * reports decides which row is visible. The wrapper and feed are kept for onClick, which reports
 * author and channel taps through the Listener.
 */
package com.bralefen.main.feed.stagged.grid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.stagged.component.InfoView;
import com.bralefen.views.RoundedImageView;

public class GridInfoView extends LinearLayout implements View.OnClickListener {
    /**
     * Style values passed to InfoView.InfoFeed; bindFeed uses STYLE_DEFAULT.
     */
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_TIME = 3;
    public static final int STYLE_TIME_ALT = 4;

    public interface Listener {
        void onChannelClick(View view, BaseFocusFeed feed, String channel, boolean isVideo);
        void onAuthorClick(View view, BaseFocusFeed feed, AuchorBean author);
    }

    // 标题
    private TextView titleView;

    // 头像、昵称
    private RoundedImageView authorIcon;
    private TextView authorName;

    // 分区
    private LinearLayout channelContainer;
    private SimpleDraweeView channelIcon;
    private TextView channelText;

    // 时间
    private TextView timeText;

    private Listener listener;

    private BaseFocusFeed feed;
    /**
     * Rebuilt on each bind and read again by onClick for the channel category and text.
     */
    private InfoView.InfoFeed infoFeed;

    public GridInfoView(Context context) {
        super(context);
        initView(context);
    }

    public GridInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GridInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.grid_info_view, GridInfoView.this);

        titleView = (TextView) findViewById(R.id.title);

        authorIcon = (RoundedImageView) findViewById(R.id.author_icon);
        authorIcon.setOnClickListener(this);
        authorName = (TextView) findViewById(R.id.author_name);
        authorName.setOnClickListener(this);

        channelContainer = (LinearLayout) findViewById(R.id.channel_container);
        channelContainer.setOnClickListener(this);

        channelIcon = (SimpleDraweeView) findViewById(R.id.channel_icon);
        channelText = (TextView) findViewById(R.id.channel_text);

        timeText = (TextView) findViewById(R.id.time_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.author_icon:
            case R.id.author_name:
                if (listener != null) {
                    // The author passed here is feed.author from the stored feed, not the one
                    // returned by infoFeed.getAuthor().
                    listener.onAuthorClick(v, feed, feed.author);
                }
                break;
            case R.id.channel_container: {
                if (listener != null) {
                    int category = infoFeed.getCategory();
                    String text = infoFeed.getCategoryText();
                    // Category 1 gives true for the boolean argument, every other category false.
                    boolean isSubChannel = category == 1;
                    listener.onChannelClick(v, feed, text, isSubChannel);
                }
            }
            break;
        }
    }

    public void bindFeed(BaseFocusFeed feed) {
        bindFeedWithStyle(feed, STYLE_DEFAULT);
    }

    public void bindFeedWithStyle(BaseFocusFeed feed, int style) {
        // A null feed is ignored and the view keeps showing the previous feed.
        if (feed == null) {
            return;
        }
        this.feed = feed;

        infoFeed = new InfoView.InfoFeed(feed, 1, style);

        bindAuthor(infoFeed);
        bindTitle(infoFeed);
        bindModeVisibility(infoFeed);
    }

    private void bindAuthor(InfoView.InfoFeed f) {
        if (f == null) {
            return;
        }

        AuchorBean author = f.getAuthor();
        // With no author, the avatar and name keep whatever an earlier bind set.
        if (author == null) {
            return;
        }

        String url = author.avatar;
        FrescoImageLoader.getInstance().loadImage(authorIcon, url);
        authorIcon.setVerified(author.getVerifiedType(), author.getTuHaoMedal());

        String name = author.getVerifiedName();
        authorName.setText(name);
    }

    private void bindModeVisibility(InfoView.InfoFeed f) {
        // Category 5 hides both rows, 0 to 2 show the channel row, 3 and 4 show the time row; any
        // other value changes neither row, so visibility stays as the last bind left it.
        int mode = f.getCategory();

        switch (mode) {
            case 5:
                channelContainer.setVisibility(GONE);
                timeText.setVisibility(GONE);
                break;
            case 0:
            case 1:
            case 2:
                channelContainer.setVisibility(VISIBLE);
                timeText.setVisibility(GONE);
                bindChannel(f);
                break;
            case 3:
            case 4:
                channelContainer.setVisibility(GONE);
                timeText.setVisibility(VISIBLE);
                bindTime(f);
                break;
            default:
                break;
        }
    }

    private void bindChannel(InfoView.InfoFeed f) {
        String icon = f.getCategoryIcon();
        // A null or empty icon hides only the icon view; the channel text is still set.
        if (TextUtils.isEmpty(icon)) {
            channelIcon.setVisibility(GONE);
        } else {
            channelIcon.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImage(channelIcon, icon);
        }

        String text = f.getCategoryText();
        // Text longer than four characters is cut to its first four plus "...", so "ABCDEFG"
        // becomes "ABCD..."; four or fewer are shown whole.
        if (text != null && text.length() > 4) {
            text = text.substring(0, 4) + "...";
        }
        channelText.setText(text);
    }

    private void bindTime(InfoView.InfoFeed f) {
        // Reached only for categories 3 and 4.
        String text = f.getTimeText();
        timeText.setText(text);
    }

    private void bindTitle(InfoView.InfoFeed f) {
        String title = f.getTitle();
        titleView.setText(title);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
