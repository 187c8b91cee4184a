/*
 * Shows the header of a linear feed item: the author row (avatar, name, sex and age, time or live
 * label, optional distance, status label, follow button), the title with an optional clickable
 * "record" line naming a live author, a forwarded-origin block and a row of tags. The caller calls
 * setListener and then bind, which runs bindAuthor, bindTitle, bindForward and bindTags in that
 * order on the same feed. The bound feed and showConfig are kept in fields, and the click handlers
 * and spans read them later. bindForward sets the tag container's background and padding, and
 * bindTags then decides whether that container is shown.
 */
package com.bralefen.main.feed.linear.component.header;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.SexAgeView;

import java.util.List;

/**
 * One instance is reused across feeds, so every bind step sets each view it touches in both
 * branches (shown or hidden, clickable or not) rather than relying on defaults.
 */
public class LinearHeaderView extends LinearLayout implements View.OnClickListener {
    protected GoldBorderRoundedView avatarView;
    protected TextView nameView;
    protected SexAgeView sexAgeView;
    protected TextView focusInvisibleText;
    protected TextView timeText;
    protected TextView statusText;
    protected LinearLayout titleContainer;
    protected LinearLayout forwardContainer;
    protected LinearLayout tagContainer;
    protected LottieAnimationView focusButton;

    /**
     * May be null; every use checks for null first, and a null config hides the distance, the live
     * status label and the follow button.
     */
    private LinearShowConfig showConfig;
    /**
     * The feed from the last bind call, passed to every Listener callback from onClick,
     * tagClickListener and AuthorTextClickSpan.
     */
    private BaseFocusFeed feed;
    private Listener listener;
    private CollapsibleView titleView;
    private TextView recordText;
    private CollapsibleView forwardOriginTitle;
    private TextView forwardOriginRecord;
    private LinearLayout tagLayout;
    private int tagLeftMargin;
    private int tagRightMargin;
    private int forwardBgColor;
    private int whiteColor;
    private int gapSize;
    private int coverPadding;
    private int titleMaxWidth;
    private int titleMaxWidthNoStatus;
    /**
     * Read only in bindTitle, so a change made through setShowTitle appears at the next bind.
     */
    private boolean showTitle = true;

    private String forwardAuthorPrefix;
    private int highlightColor;
    /**
     * Replaced by a new span on each bindForwardOrigin call that has an author.
     */
    private AuthorTextClickSpan authorSpan;
    private static final String RECORD_PREFIX = StringUtils.getAppString(R.string.feed_record_prefix);
    private static final String RECORD_SUFFIX = StringUtils.getAppString(R.string.feed_record_surffix);

    public LinearHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public LinearHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // Inflating with this as the root attaches the layout's children directly, which is why
        // the findViewById calls below resolve on this view.
        LayoutInflater.from(context).inflate(R.layout.linear_header_layout, this);

        avatarView = (GoldBorderRoundedView) findViewById(R.id.author_icon);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.author_name);
        nameView.setOnClickListener(this);
        sexAgeView = (SexAgeView) findViewById(R.id.sex_age_view);
        // titleMaxWidth leaves room for the status label. titleMaxWidthNoStatus differs only in
        // the constant passed to DisplayUtils.dip2px (138 instead of 198), so it gives the name more
        // room.
        titleMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(198f) - 42;
        titleMaxWidthNoStatus = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(138f) - 42;
        nameView.setMaxWidth(titleMaxWidth);
        focusInvisibleText = (TextView) findViewById(R.id.focus_invisible_tv);
        timeText = (TextView) findViewById(R.id.time_text);
        statusText = (TextView) findViewById(R.id.status_text);
        statusText.setOnClickListener(this);
        titleContainer = (LinearLayout) findViewById(R.id.title_container);
        //原分享标题
        titleView = (CollapsibleView) findViewById(R.id.title_text);
        // One LinkMovementMethod is shared by the record line and the forward title so that taps
        // on their ClickableSpans reach AuthorTextClickSpan.onClick.
        MovementMethod movementMethod = LinkMovementMethod.getInstance();

        recordText = (TextView) findViewById(R.id.record_text);
        recordText.setMovementMethod(movementMethod);

        forwardContainer = (LinearLayout) findViewById(R.id.forward_container);
        forwardOriginTitle = (CollapsibleView) findViewById(R.id.forward_origin_title);
        forwardOriginTitle.setTitleMovementMethod(movementMethod);
        forwardOriginTitle.setTitleColor(Color.parseColor("#ff979393"));
        forwardOriginRecord = (TextView) findViewById(R.id.forward_origin_record);
        forwardOriginRecord.setMovementMethod(movementMethod);
        //标签
        tagContainer = (LinearLayout) findViewById(R.id.tag_container);
        tagLayout = (LinearLayout) findViewById(R.id.tag_layout);

        Resources resources = getContext().getResources();
        tagLeftMargin = resources.getDimensionPixelOffset(R.dimen.linear_feed_tag_left_margin);
        // Tags get equal left and right margins, both taken from the one dimension.
        tagRightMargin = tagLeftMargin;
        forwardBgColor = resources.getColor(R.color.forward_bg);
        whiteColor = resources.getColor(R.color.white);
        highlightColor = resources.getColor(R.color.linear_forward_highlight_blue);

        int leftMargin = resources.getDimensionPixelOffset(R.dimen.linear_feed_content_left_margin);
        int rightMargin = resources.getDimensionPixelOffset(R.dimen.linear_feed_content_right_margin);

        // The title gets the full screen width minus the content margins and its own horizontal
        // padding; for example, a 1080 px screen with 30 px margins on each side and no padding
        // gives 1020 px.
        int titleWidth = DisplayUtils.getScreenWidth() - leftMargin - rightMargin - titleView.getPaddingLeft() - titleView.getPaddingRight();
        int forwardTitleWidth = DisplayUtils.getScreenWidth() - leftMargin - rightMargin - forwardOriginTitle.getPaddingLeft() - forwardOriginTitle.getPaddingRight();
        titleView.setTitleWidth(titleWidth);
        forwardOriginTitle.setTitleWidth(forwardTitleWidth);

        coverPadding = resources.getDimensionPixelOffset(R.dimen.linear_feed_cover_forward_padding);
        gapSize = DisplayUtils.dip2px(10f);

        focusButton = (LottieAnimationView) findViewById(R.id.focus_btn);
        focusButton.setOnClickListener(this);
        // When the follow animation finishes, the button hides itself; bindAuthor resets progress
        // to 0 before showing it again for another feed.
        focusButton.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                focusButton.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * A null feed returns at once and leaves the previous feed's content on screen. The two flags
     * restore each title's expanded state, which the caller can read back through isTitleExpanded
     * and isForwardTitleExpanded.
     */
    public void bind(BaseFocusFeed feed, boolean showTitleFull, boolean showForwardTitleFull, LinearShowConfig showConfig) {
        if (feed == null) {
            return;
        }
        this.showConfig = showConfig;
        this.feed = feed;
        titleView.setTitleShowAll(showTitleFull);
        forwardOriginTitle.setTitleShowAll(showForwardTitleFull);
        //作者部分
        bindAuthor(feed);
        //原分享标题
        bindTitle(feed);
        //转发源
        bindForward(feed);
        //标签
        bindTags(feed);
    }

    /**
     * With no author the method returns before touching any author-row view, so those views keep
     * whatever the previous bind set.
     */
    private void bindAuthor(BaseFocusFeed feed) {
        AuchorBean author = feed.author;
        if (author == null) {
            return;
        }
        avatarView.loadData(author, null, 0, 0);
        nameView.setText(author.getVerifiedName());
        sexAgeView.setTextSize(9);
        sexAgeView.setData(author.gender, 0);
        // The hidden marker appears only for feeds whose fromWhere is "focus" or "person_follow"
        // and that have is_hide set.
        if ((TextUtils.equals(feed.fromWhere, "focus") || TextUtils.equals(feed.fromWhere, "person_follow")) && feed.is_hide) {
            focusInvisibleText.setVisibility(VISIBLE);
        } else {
            focusInvisibleText.setVisibility(GONE);
        }
        String text;
        // Type 1 shows the in-living label in place of the publish time.
        if (feed.type == 1) {
            text = StringUtils.getAppString(R.string.in_living);
        } else {
            text = TimeUtils.formatTimeAgoOrDate(feed.publishtime);
        }
        // Distance is appended only for positive distances in the large layout; for example, a
        // live feed at distance 2.5 shows the live label, two spaces, then NumberUtils' formatting
        // of 2.5.
        if (feed.distance > 0 && showConfig != null && showConfig.type == LinearShowConfig.TYPE_LARGE) {
            //要展示距离
            text += ("  " + NumberUtils.formatDistance((float) feed.distance));
        }
        timeText.setText(text);
        String statusTextStr = "";
        // The pink, clickable live label needs a looping config, a non-forward feed and a living
        // author; in every other case the grey label is set and statusText is made non-clickable.
        if (showConfig != null && showConfig.getLoop() && feed.type != 5 && author.living != 0) {
            statusTextStr = StringUtils.getAppString(R.string.in_living);
            statusText.setTextColor(0xffff4081);
            statusText.setClickable(true);
        } else {
            statusText.setTextColor(0xff979393);
            //具体状态
            if (feed.type == 5) {
                int type = feed.getRealType();
                if (type == 1) {
                    statusTextStr = StringUtils.getAppString(R.string.feed_forward_live);
                } else if (type == 2) {
                    statusTextStr = StringUtils.getAppString(R.string.feed_forward_playback);
                } else if (type == 4) {
                    statusTextStr = StringUtils.getAppString(R.string.feed_forward_video);
                } else if (type == 3) {
                    statusTextStr = StringUtils.getAppString(R.string.feed_forward_pic);
                } else if (type == 16) {
                    statusTextStr = StringUtils.getAppString(R.string.feed_forward_vote);
                }

            }
            statusText.setClickable(false);
        }
        statusText.setText(statusTextStr);
        // An empty status hides the label, and the name then gets the wider titleMaxWidthNoStatus
        // limit.
        statusText.setVisibility(TextUtils.isEmpty(statusTextStr) ? GONE : VISIBLE);
        if (TextUtils.isEmpty(statusTextStr)) {
            nameView.setMaxWidth(titleMaxWidthNoStatus);
        } else {
            nameView.setMaxWidth(titleMaxWidth);
        }
        // The follow button shows only when auto-play is on and the author is not yet followed;
        // progress is reset to 0 so a finished animation from an earlier bind does not carry over.
        if (showConfig != null && showConfig.getAutoPlay() && !author.followed) {//显示关注按钮
            focusButton.setProgress(0f);
            focusButton.setVisibility(VISIBLE);
        } else {
            focusButton.setVisibility(GONE);
        }
    }

    /**
     * The title container shows if there is a title, a live-record author, or both. The title line
     * also needs showTitle, and the record line is built by buildRecordText.
     */
    private void bindTitle(BaseFocusFeed feed) {
        String title = feed.title;
        titleView.setTitle(title);
        AuchorBean liveAuthor = getLiveAuthor(feed);
        String recordAuthorName = null;
        if (liveAuthor != null) {
            recordAuthorName = liveAuthor.getVerifiedName();
        }
        // Both flags hold true when the string has text: isTitleEmpty for the title and
        // isAuthorEmpty for the record author name.
        boolean isTitleEmpty = !TextUtils.isEmpty(title);
        boolean isAuthorEmpty = !TextUtils.isEmpty(recordAuthorName);
        if (isTitleEmpty || isAuthorEmpty) {//有标题或者有作者
            titleContainer.setVisibility(VISIBLE);
            if (isTitleEmpty && showTitle) {//有标题
                titleView.setVisibility(VISIBLE);
                titleView.refreshTitle();
            } else {
                titleView.setVisibility(GONE);
            }
            if (isAuthorEmpty) {
                recordText.setVisibility(VISIBLE);
                recordText.setText(buildRecordText(recordAuthorName, liveAuthor));
            } else {
                recordText.setVisibility(GONE);
            }
        } else {
            titleContainer.setVisibility(GONE);
        }
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * This has three outcomes. A forward whose origin exists and is not a preparing replay gets
     * the tinted, padded tag background and the origin block. A forward of a preparing replay gets
     * a white background and no origin block. Anything else, including a forward with a deleted
     * origin, falls through to the same white layout at the end.
     */
    private void bindForward(BaseFocusFeed feed) {
        boolean showForward = false;
        if (feed instanceof ForwardFeed) {
            ForwardFeed forwardFeed = (ForwardFeed)feed;
            if (!forwardFeed.isOriginDeleted()) {
                BaseFocusFeed realFeed = feed.getRealFeed();
                ReplayFeed replayFeed = null;
                if (realFeed instanceof ReplayFeed) {
                    replayFeed = (ReplayFeed)realFeed;
                }
                if (replayFeed == null || !replayFeed.isReplayPreparing()) {//不处于预热状态
                    tagContainer.setBackgroundColor(forwardBgColor);
                    tagContainer.setPadding(coverPadding, 0, 0, gapSize);
                    forwardContainer.setVisibility(VISIBLE);
                    showForward = true;
                    //转发源
                    BaseFocusFeed origin = forwardFeed.origin;
                    bindForwardOrigin(origin);
                    //标题---转发源的转发源
                    AuchorBean liveAuthor = getLiveAuthor(origin);
                    String recordAuthorName = null;
                    if (liveAuthor != null) {
                        recordAuthorName = liveAuthor.getVerifiedName();
                    }
                    boolean isAuthorEmpty = !TextUtils.isEmpty(recordAuthorName);
                    if (isAuthorEmpty) {
                        forwardOriginRecord.setVisibility(VISIBLE);
                        forwardOriginRecord.setText(buildRecordText(recordAuthorName, liveAuthor));
                    } else {
                        forwardOriginRecord.setVisibility(GONE);
                    }
                } else {
                    tagContainer.setBackgroundColor(whiteColor);
                    tagContainer.setPadding(0, 0, 0, gapSize);
                    forwardContainer.setVisibility(GONE);
                    // Set to true so the fallback block below does not run again; it would apply
                    // the same settings.
                    showForward = true;
                }
            }
        }
        if (!showForward) {
            tagContainer.setBackgroundColor(whiteColor);
            tagContainer.setPadding(0, 0, 0, gapSize);
            forwardContainer.setVisibility(GONE);
        }
    }

    private void bindForwardOrigin(BaseFocusFeed origin) {
        AuchorBean author = origin.author;
        if (author == null) {
            forwardOriginTitle.setTitle(origin.title);
            // The text is set both on the collapsible view and on its inner TextView before
            // refreshTitleCollapsed recomputes the collapsed state.
            forwardOriginTitle.getTitleView().setText(origin.title);
            forwardOriginTitle.refreshTitleCollapsed();
            return;
        }
        forwardAuthorPrefix = "@" + author.getVerifiedName() + "：";
        String content = forwardAuthorPrefix + origin.title;
        TextView titleTextView = forwardOriginTitle.getTitleView();
        authorSpan = new AuthorTextClickSpan(author);
        Spannable spanTitle = Spannable.Factory.getInstance().newSpannable(content);
        spanTitle.setSpan(authorSpan, 0, forwardAuthorPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forwardOriginTitle.setTitle(spanTitle);
        titleTextView.setText(spanTitle);
        forwardOriginTitle.refreshTitleCollapsed();
    }

    /**
     * Returns an author only for a VideoFeed recorded from a live stream that has a non-null
     * origin, and then it is the origin's author; every other feed gives null.
     */
    private AuchorBean getLiveAuthor(BaseFocusFeed feed) {
        AuchorBean author = null;
        if (feed instanceof VideoFeed) {
            VideoFeed videoFeed = (VideoFeed)feed;
            if (videoFeed.isRecordFromLive() && videoFeed.origin != null) {
                author = videoFeed.origin.author;
            }
        }
        return author;
    }

    private String getRecordAuthorName(BaseFocusFeed feed) {
        String name = null;
        if (feed instanceof VideoFeed) {
            VideoFeed videoFeed = (VideoFeed)feed;
            if (videoFeed.isRecordFromLive()) {
                name = videoFeed.author.getVerifiedName();
            }
        }
        return name;
    }

    /**
     * Labels and type come from the real feed, so a forward of a type-4 feed shows that feed's
     * labels. Forwards with a deleted origin hide the tags. removeAllViews runs before adding so a
     * reused view never keeps the previous feed's tags.
     */
    private void bindTags(BaseFocusFeed feed) {
        List<String> labels = feed.getRealFeed().labels;
        if (labels != null && labels.size() > 0 && feed.getRealType() == 4) {
            if (!(feed instanceof ForwardFeed) || !((ForwardFeed)feed).isOriginDeleted()) {
                tagContainer.setVisibility(VISIBLE);
                tagLayout.removeAllViews();
                addTagViews(labels, tagLayout);
                return;
            }
        }
        tagContainer.setVisibility(GONE);
    }

    /**
     * Each tag's text is also stored with setTag, because tagClickListener reads it back from the
     * clicked view.
     */
    private void addTagViews(List<String> tags, LinearLayout tagLayout) {
        for (String tag : tags) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setTextColor(0xff979393);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = tagLeftMargin;
            params.rightMargin = tagRightMargin;
            tagView.setLayoutParams(params);
            tagView.setTag(tag);
            tagView.setOnClickListener(tagClickListener);
            tagLayout.addView(tagView);
        }
    }

    /**
     * Callers can save these values and pass them back to bind so that expansion survives
     * rebinding.
     */
    public boolean isTitleExpanded() {
        return titleView.isShowAll();
    }

    public boolean isForwardTitleExpanded() {
        return forwardOriginTitle.isShowAll();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 构造录播样式文字
     */
    public CharSequence buildRecordText(String recordAuthor, AuchorBean recordAuthorBean) {
        if (TextUtils.isEmpty(recordAuthor)) {
            return recordAuthor;
        }
        if (recordAuthor.length() > 9) {//超过9字
            recordAuthor = recordAuthor.substring(0, 9) + "...";
        }
        String content = RECORD_PREFIX + recordAuthor + RECORD_SUFFIX;
        Spannable spanTitle = Spannable.Factory.getInstance().newSpannable(content);
        // The span starts at the last character of RECORD_PREFIX and ends after the name. For a
        // 3-character prefix and name "Abc", start is 2 and end is 6, covering indices 2 through
        // 5; a truncated name includes its "...".
        int start = RECORD_PREFIX.length() - 1;
        int end = start + recordAuthor.length() + 1;
        AuthorTextClickSpan span = new AuthorTextClickSpan(recordAuthorBean);
        spanTitle.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanTitle;
    }

    @Override
    public void onClick(View view) {
        // Taps on the avatar, the name and the status label all report the bound feed's own
        // author; only the follow button reports onFocusClick.
        int id = view.getId();
        if (id == R.id.author_icon || id == R.id.author_name || id == R.id.status_text) {
            if (listener != null) {
                listener.onAuthorClick(feed, feed.author, view);
            }
        } else if (id == R.id.focus_btn) {
            if (listener != null) {
                listener.onFocusClick(feed, view);
            }
        }
    }

    /**
     * Reads the tag string stored by addTagViews and reports it with the currently bound feed.
     */
    private OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String)v.getTag();
            if (listener != null) {
                listener.onTagClick(feed, tag, v);
            }
        }
    };

    /**
     * Reports its own author, which may be a live-record or forward-origin author rather than
     * feed.author. updateDrawState only sets the color and does not call super, so the span text
     * is drawn without the ClickableSpan underline.
     */
    class AuthorTextClickSpan extends ClickableSpan {
        AuchorBean author;

        public AuthorTextClickSpan(AuchorBean author) {
            this.author = author;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onAuthorClick(feed, author, view);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(highlightColor);
        }
    }

    /**
     * Callbacks for author, tag and follow taps; all of them receive the feed from the most recent
     * bind.
     */
    public interface Listener {
        void onAuthorClick(BaseFocusFeed feed, AuchorBean origin, View view);

        void onTagClick(BaseFocusFeed feed, String tag, View view);

        void onFocusClick(BaseFocusFeed focus, View view);
    }
}
