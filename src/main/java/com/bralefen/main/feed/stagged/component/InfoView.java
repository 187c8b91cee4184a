/*
 * Shows the text area of a feed card: a title, the author's avatar and name, a channel or time
 * line, and a forward/record line. bindFeed wraps the feed in an InfoFeed together with the
 * display mode and category, and the bind helpers read every displayed value from that wrapper.
 * onClick reads the same wrapper, so clicks report what was bound. The adjusted category decides
 * whether the channel block, the time text or neither is visible.
 */
package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.RoundedImageView;

/**
 * 信息显示
 */
public class InfoView extends LinearLayout implements View.OnClickListener {

    /**
     * Wraps a feed with a display mode and a category; each getter derives its value from these
     * three fields at call time.
     */
    public static class InfoFeed {

        /**
         * Loaded once when the class loads, and used only as the mode-1 fallback title.
         */
        static final String defaultTitle = StringUtils.getString(R.string.feed_default_title);

        BaseFocusFeed feed;
        int mode;
        int category;

        public InfoFeed(BaseFocusFeed feed, int mode, int category) {
            this.feed = feed;
            this.mode = mode;
            this.category = category;
        }

        /**
         * In mode 2 a video's recommend text replaces the title when present. An empty result
         * becomes the default title only in mode 1; in other modes it stays empty and bindTitle
         * hides the title.
         */
        public String getTitle() {
            String title = feed.title;
            if (mode == 2 && feed instanceof VideoFeed) {
                VideoFeed video = (VideoFeed) feed;
                if (!TextUtils.isEmpty(video.recommend)) {
                    title = video.recommend;
                }
            }
            if (TextUtils.isEmpty(title)) {
                if (mode == 1) {
                    title = defaultTitle;
                }
            }
            return title;
        }

        /**
         * Mode 2 always allows 3 lines; otherwise types 1 and 2 get one line and every other type
         * gets 3.
         */
        public int getMaxLines() {
            boolean moreLine = mode == 2;
            if (moreLine) {
                return 3;
            }

            int type = feed.type;
            switch (type) {
                case 1:
                case 2:
                    return 1;
            }
            return 3;
        }

        public AuchorBean getAuthor() {
            // A forward is unwrapped to its origin, while a video record reports the author of the
            // video's origin instead.
            BaseFocusFeed realFeed = (feed instanceof ForwardFeed) ? ((ForwardFeed) feed).origin : feed;
            if (isVideoRecord()) {
                return ((VideoFeed)realFeed).origin.author;
            }
            return realFeed.author;
        }

        /**
         * HIDDEN always wins. Types 2, 3 and 4 are forced to RECORD. Type 1 and every other type
         * reach the same return through the default label placed above case 1, so they keep the
         * constructor's category.
         */
        public int getCategory() {
            if (category == CATEGORY_HIDDEN) {
                return CATEGORY_HIDDEN;
            }
            int type = feed.type;
            switch (type) {
                default:
                case 1:
                    return category;
                case 2:
                case 4:
                case 3:
                    return CATEGORY_RECORD;
            }
        }

        /**
         * Only the live category has an icon; other categories get null, which bindCategory treats
         * as no icon.
         */
        public String getCategoryIcon() {
            if (category == CATEGORY_LIVE) {
                return feed.cate_icon;
            }
            return null;
        }

        /**
         * Live uses live_cate and label uses the first label; everything else, including an empty
         * or null label list, gives "".
         */
        public String getCategoryText() {
            if (category == CATEGORY_LIVE) {
                return feed.live_cate;
            } else if (category == CATEGORY_LABEL){
                if (feed.labels != null && feed.labels.size() > 0) {
                    return feed.labels.get(0);
                }
            }
            return "";
        }

        /**
         * Record categories show a formatted date; the others show a relative time or date from
         * TimeUtils.
         */
        public String getTimeText() {
            int cate = getCategory();

            if (cate == CATEGORY_RECORD) {
                return TimeUtils.formatDateWithPattern(feed.publishtime);
            }
            return TimeUtils.formatTimeAgoOrDate(feed.publishtime);
        }

        /**
         * Requires a non-null author. A name over 12 characters keeps its first 12 plus "...", so
         * a 15-character name shows 12 characters and the ellipsis. Type 5 then appends the
         * forwarding text, and any other type appends the recording text.
         */
        public String getForwardText() {
            String authorName = feed.author.getVerifiedName();
            if (authorName.length() > 12) {
                authorName = authorName.substring(0, 12) + "...";
            }
            return authorName + (feed.type == 5 ?
                    StringUtils.getString(R.string.forwarding) : StringUtils.getString(R.string.feed_recording));
        }

        /**
         * True for type 5 or a video record, matching getForwardText and getForwardIcon, which
         * also branch on type 5.
         */
        public boolean hasForwardInfo() {
            if (feed.type == 5) {
                return true;
            }

            if (isVideoRecord()) {
                return true;
            }
            return false;
        }

        public boolean isVideoRecord() {
            return (feed instanceof VideoFeed) && ((VideoFeed) feed).mode == 2;
        }

        public int getForwardIcon() {
            return feed.type == 5 ? R.drawable.feed_forward : R.drawable.feed_record;
        }

    }

    public static final int CATEGORY_NONE = 0;
    public static final int CATEGORY_LIVE = 1;
    /**
     * Shares the value 1 with CATEGORY_LIVE, so every check against one also matches the other.
     */
    public static final int CATEGORY_CHANNEL = 1;
    public static final int CATEGORY_LABEL = 2;
    public static final int CATEGORY_VIDEO = 3;
    public static final int CATEGORY_RECORD = 4;
    public static final int CATEGORY_HIDDEN = 5;

    private TextView titleView;
    private RoundedImageView authorIcon;
    private TextView authorName;

    private LinearLayout channelContainer;
    private SimpleDraweeView channelIcon;
    private TextView channelText;

    private TextView timeText;

    private RelativeLayout forwardInfo;
    private ImageView forwardIcon;
    private TextView forwardText;

    private Listener listener;

    /**
     * Kept next to infoFeed so listeners receive the bound feed, forwards included, rather than
     * the unwrapped origin.
     */
    private BaseFocusFeed feed;
    private int displayMode;
    private InfoFeed infoFeed;

    public InfoView(Context context) {
        super(context);
        initView(context);
    }

    public InfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.stagged_info_view, this);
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

        forwardInfo = (RelativeLayout) findViewById(R.id.forward_info);
        forwardIcon = (ImageView) forwardInfo.findViewById(R.id.forward_icon);
        forwardText = (TextView) forwardInfo.findViewById(R.id.forward_text);
        forwardText.setOnClickListener(this);

    }

    /**
     * A null feed returns before any field is touched, leaving the previous content shown. The
     * wrapper is rebuilt on each call, and the helpers run in a fixed order, each reading only
     * that wrapper.
     */
    public void bindFeed(BaseFocusFeed feed, int category, int displayMode) {
        if (feed == null) {
            return;
        }
        this.feed = feed;
        infoFeed = new InfoFeed(feed, displayMode, category);
        this.displayMode = displayMode;

        bindTitle(infoFeed);
        bindAuthor(infoFeed);
        bindChannel(infoFeed);
        bindForward(infoFeed);
    }

    private void bindForward(InfoFeed feed) {
        if (feed.hasForwardInfo()) {
            forwardInfo.setVisibility(VISIBLE);
            String text = feed.getForwardText();
            int res = feed.getForwardIcon();
            forwardIcon.setImageResource(res);
            forwardText.setText(text);
        } else {
            forwardInfo.setVisibility(GONE);
        }

    }

    /**
     * Uses the adjusted category from getCategory, so a live-category record still shows its time.
     * A value outside the listed cases leaves both views as they were.
     */
    private void bindChannel(InfoFeed feed) {
        int category = feed.getCategory();
        switch (category) {
            case CATEGORY_NONE:
            case CATEGORY_LABEL:
            case CATEGORY_LIVE:
                channelContainer.setVisibility(VISIBLE);
                timeText.setVisibility(GONE);
                bindCategory(feed);
                break;
            case CATEGORY_VIDEO:
            case CATEGORY_RECORD:
                channelContainer.setVisibility(GONE);
                timeText.setVisibility(VISIBLE);
                bindTime(feed);
                break;
            case CATEGORY_HIDDEN:
                channelContainer.setVisibility(GONE);
                timeText.setVisibility(GONE);
                break;
        }
    }

    /**
     * With no author, the previous avatar and name stay in place.
     */
    private void bindAuthor(InfoFeed feed) {
        AuchorBean author = feed.getAuthor();
        if (author != null) {
            String url = author.avatar;
            FrescoImageLoader.getInstance().loadImage(authorIcon, url);
            authorIcon.setVerified(author.getVerifiedType(), author.getTuHaoMedal());
            String text = author.getVerifiedName();
            authorName.setText(text);
        }
    }


    private void bindTitle(InfoFeed feed) {
        if (feed == null) {
            return;
        }
        String title = feed.getTitle();
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
            int maxLines = feed.getMaxLines();
            titleView.setMaxLines(maxLines);
            // Multi-line titles get 1.3x line spacing, and single-line titles are set back to 1.0x
            // because the view is reused.
            if (maxLines > 1) {
                // add line spacing gap
                titleView.setLineSpacing(0f, 1.3f);
            } else {
                titleView.setLineSpacing(0f, 1.0f);
            }
        }
    }

    private void bindCategory(InfoFeed feed) {
        String iconUrl = feed.getCategoryIcon();
        if (TextUtils.isEmpty(iconUrl)) {
            channelIcon.setVisibility(GONE);
        } else {
            channelIcon.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImage(channelIcon, iconUrl);
        }
        String text = feed.getCategoryText();
        // Category text longer than 4 characters is cut to 4 plus "...": "abcdef" becomes
        // "abcd...".
        if (text != null && text.length() > 4) {
            StringBuilder sb = new StringBuilder(text.substring(0, 4));
            sb.append("...");
            text = sb.toString();
        }
        channelText.setText(text);
    }

    private void bindTime(InfoFeed feed) {
        timeText.setText(feed.getTimeText());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onAuthorClick(View view, BaseFocusFeed feed, AuchorBean author);
        void onChannelClick(View view, BaseFocusFeed feed, String channel, boolean isLive);
    }

    /**
     * The author and channel branches rely on bindFeed having set infoFeed before a click arrives
     * with a listener set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The avatar and the name both report the author resolved by getAuthor, which is the
            // origin's author for forwards and video records.
            case R.id.author_name:
            case R.id.author_icon: {
                if (listener != null) {
                    AuchorBean author = infoFeed.getAuthor();
                    listener.onAuthorClick(v, feed, author);
                }
                break;
            }
            case R.id.channel_container: {
                if (listener != null) {
                    int category = infoFeed.getCategory();
                    String text = infoFeed.getCategoryText();
                    // isLive is true for CATEGORY_LIVE and, because they share a value, for
                    // CATEGORY_CHANNEL too.
                    listener.onChannelClick(v, feed, text, category == CATEGORY_LIVE);
                }
                break;
            }
            case R.id.forward_text: {
                if (listener != null) {
                    // The forward line reports the bound feed's own author rather than the author
                    // resolved by getAuthor.
                    listener.onAuthorClick(v, feed, feed.author);
                }
                break;
            }
        }
    }

}
