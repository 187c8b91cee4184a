/*
 * Renders the bottom strip of a linear feed item: gift supporters' avatars with a tip, a
 * watch-count info line, like/comment/forward actions and an operation view, and passes their
 * clicks to a Listener. bindFeed is the entry point. It picks a four-slot visibility flag array
 * from the feed's deletion state, replay state, type and real type, and stores it in currentFlags.
 * bindSupport, bindInfoText and bindActions then read those flags in turn, and
 * updateOperationVisibility runs last. The bound feed and position are kept for onClick, which
 * hands them to the listener and, when the listener accepts a like, flips favorited and the praise
 * count on the feed itself.
 */
package com.bralefen.main.feed.linear.component.footer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedUpdateInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinearFooterView extends LinearLayout implements View.OnClickListener {

    //thumbs up icon
    private ImageView likeIcon;

    //thumbs up count text view
    private TextView likeNum;

    //comment count view
    private TextView commentNum;

    //feed applied
    private BaseFocusFeed feed;

    //live watches and other info text view
    private TextView liveInfoText;

    //Rewards
    private LinearLayout supportContainer;

    //thumbs up container
    private LinearLayout likeContainer;

    //comment container
    private LinearLayout commentContainer;

    //forward icon
    private ImageView forwardIcon;

    //action callback
    private Listener listener;

    //up operation view
    private View operationContainer;

    //down operation view
    private ImageView operationViewBelow;

    //left margin of text view
    private int leftMargin;

    /**
     * Written by bindActions to say whether the action row is shown; updateOperationVisibility
     * reads it, so it always reflects the last bound feed.
     */
    private boolean operationVisible = true;

    //list index
    private int position = -1;

    /**
     * Every constructor inflates the layout and wires the click targets through initView.
     */
    public LinearFooterView(Context context) {
        super(context);
        initView(context);
    }

    public LinearFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * view initialization
     */
    private void initView(Context context) {
        // The layout is inflated straight into this LinearLayout, so its top-level views stack
        // vertically.
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_feed_footer_view, this);
        supportContainer = (LinearLayout) findViewById(R.id.ll_support);
        liveInfoText = (TextView) findViewById(R.id.live_info_text);
        operationContainer = findViewById(R.id.operation_container);
        likeContainer = (LinearLayout) findViewById(R.id.like_container);
        likeContainer.setOnClickListener(this);
        likeNum = (TextView) findViewById(R.id.like_num);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        commentContainer = (LinearLayout) findViewById(R.id.comment_container);
        commentContainer.setOnClickListener(this);
        commentNum = (TextView) findViewById(R.id.comment_num);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        forwardIcon.setOnClickListener(this);
        operationViewBelow = (ImageView) findViewById(R.id.operation_view_below);
        operationViewBelow.setOnClickListener(this);
        supportContainer.setOnClickListener(this);
        leftMargin = getResources().getDimensionPixelOffset(R.dimen.linear_feed_info_text_left_margin);
    }

    /**
     * bind feed
     */
    public void bindFeed(BaseFocusFeed feed, int position) {
        // A null feed leaves the previous binding and all views untouched.
        if (feed == null) return;
        this.feed = feed;
        this.position = position;
        // currentFlags must be set before the bind calls below, because each of them reads it.
        // bindInfoText and bindActions both set operationViewBelow, so the action-row flags decide
        // its visibility. updateOperationVisibility then relies on the field that bindActions has
        // just written.
        currentFlags = resolveFlags(feed);
        bindSupport(feed);
        bindInfoText(feed);
        bindActions(feed);
        updateOperationVisibility();
    }

    /**
     * Checks run in priority order: a forward whose origin is deleted wins, then a replay that is
     * still preparing, then the type. Type 5 is resolved through getRealType() instead of its own
     * type. For example, type 5 with real type 2 yields {true, true, false, false}, which shows
     * the count line and the operation view and hides the actions. Any other type or real type
     * falls through to all-false and hides every row. The returned arrays are shared statics, so
     * they are only ever read.
     */
    private boolean[] resolveFlags(BaseFocusFeed feed) {
        if (feed.isForwardAndOriginDeleted()) {
            if (feed.getRealType() == 16) {
                return FLAGS_DELETED_REAL16;
            }
            return FLAGS_DELETED;
        }
        if (feed instanceof ReplayFeed && ((ReplayFeed) feed).isReplayPreparing()) {
            return FLAGS_REPLAY_PREPARING;
        }
        int type = feed.type;
        if (type == 5) {
            int realType = feed.getRealType();
            if (realType == 16) {
                return FLAGS_REAL_TYPE16;
            }
            switch (realType) {
                case 1:
                    return FLAGS_REAL_TYPE1;
                case 2:
                    return FLAGS_REAL_TYPE2;
                case 3:
                    return FLAGS_REAL_TYPE3;
                case 4:
                    return FLAGS_REAL_TYPE4;
            }
        } else {
            if (type == 16) {
                return FLAGS_TYPE16;
            }
            switch (type) {
                case 1:
                    return FLAGS_TYPE1;
                case 2:
                    return FLAGS_TYPE2;
                case 3:
                    return FLAGS_TYPE3;
                case 4:
                    return FLAGS_TYPE4;
            }
        }
        return new boolean[]{false, false, false, false};
    }

    /**
     * bind supporters
     */
    private void bindSupport(BaseFocusFeed feed) {
        // Supporters appear only for types 1, 2 and 4, and only when the gift has at least one
        // user; every other case hides the container.
        if ((feed.type != 1) && (feed.type != 2) && (feed.type != 4)) {
            supportContainer.setVisibility(View.GONE);
        } else {
            if (feed.gift != null && feed.gift.users != null && feed.gift.users.size() > 0) {
                // Clearing first keeps a rebind from stacking a second set of avatars and tip text
                // onto the previous one.
                supportContainer.removeAllViews();
                supportContainer.setVisibility(View.VISIBLE);
                List<AuchorBean> users = feed.gift.users;
                // At most three avatars are shown. They are added from index maxValue down to 0,
                // so users.get(0) ends up rightmost. For example, with five users maxValue becomes
                // 2, and users 2, 1 and 0 are added in that order.
                int maxValue = users.size() < 3 ? users.size() : 3;
                maxValue = maxValue - 1;
                for (int i = maxValue; i >= 0; i--) {
                    RoundedImageView avatar = (RoundedImageView) LayoutInflater.
                            from(getContext()).inflate(R.layout.ic_rounded_image_view, supportContainer, false);
                    // Every avatar after the first one added gets a -13dp left margin, so it
                    // overlaps its left neighbour.
                    if (i < maxValue) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatar.getLayoutParams();
                        params.leftMargin = DisplayUtils.dpToPx(-13.0F);
                        avatar.setLayoutParams(params);
                    }
                    FrescoImageLoader.getInstance().loadImage(avatar, users.get(i).avatar);
                    supportContainer.addView(avatar);
                }
                // A tip text holding the gift description follows the avatars, 7dp to their right.
                TextView supporterTipTextView = new TextView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DisplayUtils.dpToPx(7.0F);
                supporterTipTextView.setTextSize(12);
                supporterTipTextView.setTextColor(getResources().getColor(R.color.user_color_21));
                supporterTipTextView.setText(feed.gift.desc);
                supportContainer.addView(supporterTipTextView, params);
            } else {
                supportContainer.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Acts only when bindActions hid the action row. In that case the operation view below is
     * shown again for every type except 1.
     */
    private void updateOperationVisibility() {
        if (!operationVisible) {
            if (feed.type == 1) {
                operationViewBelow.setVisibility(View.GONE);
            } else {
                operationViewBelow.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The flags chosen by resolveFlags for the bound feed; null until the first bindFeed.
     */
    private boolean[] currentFlags;

    /**
     * bind statistics for top row
     */
    private void bindInfoText(BaseFocusFeed feed) {
        //info text visibility
        boolean infoVisible = currentFlags[0];
        //operation view visibility in the info row
        boolean operationVisible = currentFlags[1];
        // When both flags are false, the info line and the operation view are hidden and the rest
        // is skipped.
        if (infoVisible || operationVisible) {
            liveInfoText.setVisibility(View.VISIBLE);
            operationViewBelow.setVisibility(View.VISIBLE);
        } else {
            liveInfoText.setVisibility(View.GONE);
            operationViewBelow.setVisibility(View.GONE);
            return;
        }
        if (infoVisible) {
            liveInfoText.setVisibility(View.VISIBLE);
            //see count or view count
            String countLabel = getCountLabel(feed);
            // The text is the watch count formatted by NumberUtils.formatCount, followed by the
            // label from getCountLabel, such as the play-count label for real type 2.
            liveInfoText.setText(NumberUtils.formatCount(getWatches(feed)) + countLabel);
        } else {
            liveInfoText.setVisibility(View.GONE);
        }
        if (operationVisible) {
            operationViewBelow.setVisibility(View.VISIBLE);
        } else {
            operationViewBelow.setVisibility(View.GONE);
        }
    }


    private long getWatches(BaseFocusFeed feed) {
        // The count comes from getRealFeed(), not from this feed object.
        return feed.getRealFeed().watches;
    }

    private void bindActions(BaseFocusFeed feed) {
        boolean actionVisible = currentFlags[2];
        boolean operationVisible = currentFlags[3];
        // If either flag is set, the whole action row is shown and the operationVisible field
        // records true; otherwise the row is hidden and the counts are not bound.
        if (actionVisible || operationVisible) {
            setActionsVisible(true);
            operationViewBelow.setVisibility(View.VISIBLE);
            this.operationVisible = true;
        } else {
            setActionsVisible(false);
            operationViewBelow.setVisibility(View.GONE);
            this.operationVisible = false;
            return;
        }
        if (actionVisible) {
            likeIcon.setSelected(feed.favorited);
            // A count of zero or less shows an empty label instead of a number.
            likeNum.setText(feed.praises > 0 ? NumberUtils.formatCount(feed.praises) : "");
            commentNum.setText(feed.replies > 0 ? NumberUtils.formatCount(feed.replies) : "");
        }
        if (operationVisible) {
            operationViewBelow.setVisibility(View.VISIBLE);
        } else {
            operationViewBelow.setVisibility(View.GONE);
        }
    }


    /**
     * Real types 2 and 4 get the play-count label, real type 1 gets the see-count label, and any
     * other value gets the view-count label.
     */
    public String getCountLabel(BaseFocusFeed feed) {
        switch (feed.getRealType()) {
            case 2:
            case 4:
                return StringUtils.getString(R.string.feed_play_count);
            case 1:
                return StringUtils.getString(R.string.feed_see_count);
        }
        return StringUtils.getString(R.string.feed_view_count);
    }


    /**
     * @see {@link LinearLayout#setVisibility(int)}
     */
    public void setActionsVisible(boolean visible) {
        // The like, comment and forward controls always share one visibility.
        likeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        commentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        forwardIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Takes no action; the footer changes only through bindFeed and like clicks.
     */
    public void onFeedUpdated(FeedUpdateInfo info) {
    }

    /**
     * @param listener
     * @see #listener
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        /**
         * Returning true lets the footer toggle the like locally; false leaves the feed and the
         * views unchanged.
         */
        boolean onLikeClick(BaseFocusFeed feed, View view);

        void onOperationClick(BaseFocusFeed feed, View view);

        void onCommentClick(BaseFocusFeed feed, View view, int position);

        void onForwardClick(BaseFocusFeed feed, View view);

        void onSupportClick(BaseFocusFeed feed, View view);
    }


    @Override
    public void onClick(View v) {
        // Every case does nothing when no listener is set.
        switch (v.getId()) {
            case R.id.like_container:
                if (listener != null) {
                    // The like toggles immediately: favorited flips and praises moves by one on
                    // the feed object. For example, with praises 1 and favorited true, a click
                    // leaves praises 0, favorited false and the count text blank.
                    if (listener.onLikeClick(feed, v)) {
                        boolean selected = feed.favorited;
                        feed.favorited = !feed.favorited;
                        if (selected) {
                            feed.praises--;
                            if (feed.praises > 0) {
                                likeNum.setText(NumberUtils.formatCount(feed.praises));
                            } else {
                                likeNum.setText("");
                            }
                        } else {
                            feed.praises++;
                            likeNum.setText(NumberUtils.formatCount(feed.praises));
                        }
                        likeIcon.setSelected(!selected);
                    }
                }
                break;
            case R.id.comment_container:
                if (listener != null) {
                    // position is the value given to bindFeed, or -1 if the view was never bound.
                    listener.onCommentClick(feed, v, position);
                }
                break;
            case R.id.forward_icon:
                if (listener != null) {
                    listener.onForwardClick(feed, v);
                }
                break;
            case R.id.ll_support:
                if (listener != null) {
                    listener.onSupportClick(feed, v);
                }
                break;
            case R.id.operation_view_below:
                if (listener != null) {
                    listener.onOperationClick(feed, v);
                }
                break;
        }

    }


    // visibility flags: [0] info text, [1] operation view with info row,
    // [2] action buttons, [3] operation view with action row
    private static final boolean[] FLAGS_TYPE1 = new boolean[]{true, false, false, false};
    private static final boolean[] FLAGS_TYPE2 = new boolean[]{true, true, false, false};
    private static final boolean[] FLAGS_TYPE4 = new boolean[]{true, false, true, true};
    /**
     * Type 3 shares the very same array instance as type 4.
     */
    private static final boolean[] FLAGS_TYPE3 = FLAGS_TYPE4;

    private static final boolean[] FLAGS_REAL_TYPE1 = new boolean[]{true, true, false, false};
    private static final boolean[] FLAGS_REAL_TYPE2 = FLAGS_REAL_TYPE1;
    private static final boolean[] FLAGS_REAL_TYPE4 = new boolean[]{true, false, true, true};
    private static final boolean[] FLAGS_REAL_TYPE3 = FLAGS_REAL_TYPE4;

    /**
     * Type 16, whether its own type or the real type of a type 5 feed, shows only the action row
     * and its operation view.
     */
    private static final boolean[] FLAGS_TYPE16 = new boolean[]{false, false, true, true};
    private static final boolean[] FLAGS_REAL_TYPE16 = new boolean[]{false, false, true, true};
    private static final boolean[] FLAGS_REPLAY_PREPARING = new boolean[]{true, true, false, false};
    private static final boolean[] FLAGS_DELETED = FLAGS_REPLAY_PREPARING;
    /**
     * A forward with a deleted origin and real type 16 shows only the operation view, with no
     * count text and no actions.
     */
    private static final boolean[] FLAGS_DELETED_REAL16 = new boolean[]{false, true, false, false};


    private static final int UNUSED_ONE_FLAG = 1;
    private static final int MAX_INT_VALUE = Integer.MAX_VALUE;
    private static final int MAX_INT_MINUS_ONE = Integer.MAX_VALUE - 1;
    private static final int BLACK_COLOR = 0xFF000000;
    private static final Map<Integer, boolean[]> VISIBILITY_BY_TYPE = new HashMap<>();
    static {
        VISIBILITY_BY_TYPE.put(1, FLAGS_TYPE1);
        VISIBILITY_BY_TYPE.put(2, FLAGS_TYPE2);
        VISIBILITY_BY_TYPE.put(4, FLAGS_TYPE4);
        VISIBILITY_BY_TYPE.put(3, FLAGS_TYPE3);
        VISIBILITY_BY_TYPE.put(0, FLAGS_REAL_TYPE1);
        VISIBILITY_BY_TYPE.put(0, FLAGS_REAL_TYPE2);
        VISIBILITY_BY_TYPE.put(0, FLAGS_REAL_TYPE4);
        VISIBILITY_BY_TYPE.put(0, FLAGS_REAL_TYPE3);
        VISIBILITY_BY_TYPE.put(MAX_INT_VALUE, FLAGS_REPLAY_PREPARING);
        VISIBILITY_BY_TYPE.put(MAX_INT_MINUS_ONE, FLAGS_DELETED);
    }

}
