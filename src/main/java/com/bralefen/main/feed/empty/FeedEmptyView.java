/*
 * Empty-feed placeholder showing a count that keeps ticking upward, mode-dependent prompt and
 * button texts, an avatar, a recommend-follow block and a simple empty message. setMode sets the
 * texts and the starting count. startScrolling then drives a Handler loop that repeatedly asks
 * ScrollingNumberView to roll the count up by a few, with stopScrolling ending the loop. This view
 * also acts as the digit-cell factory for that number view. The jump button reports the current
 * mode to the listener.
 */
package com.bralefen.main.feed.empty;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.RecommendFollowFeed;
import com.bralefen.main.feed.linear.RecommendFollowView;
import com.bralefen.main.focus.HorizonFocusAndRecommendView;
import com.bralefen.utils.StringUtils;

import java.util.Random;

public class FeedEmptyView extends RelativeLayout implements View.OnClickListener,
                                                             ScrollingNumberView.TextViewProvider {

    /**
     * Upper bound in milliseconds for the random pause before each tick; together with MAX_STEPS
     * and STEP_DURATION it sets how fast the count climbs.
     */
    private static final int MAX_RANDOM_DELAY = 3000;
    private static final int MAX_STEPS = 3;
    private static final int STEP_DURATION = 700;

    public static final int MSG_SCROLL = 1001;

    public static final int MODE_NEARBY = 0;
    public static final int MODE_HOT = 1;

    private SimpleDraweeView avatarView;
    private TextView tipsPrefixView;
    private TextView jumpButton;
    private Listener listener;

    private ScrollingNumberView scrollingNumberView;
    private TextView tipText;
    private int mode;

    private Random random = new Random();

    private int numberTextSize;
    private RecommendFollowView recommendFollowView;

    private HorizonFocusAndRecommendView horizonFocusAndRecommendView;
    private SimpleEmptyView simpleEmptyView;
    /**
     * Each tick adds 1 to MAX_STEPS, animated at STEP_DURATION per step, then schedules the next
     * tick after that duration plus 0 to 2999 ms, so the next tick never lands while this
     * animation is still running. Example: scrollN 2 gives duration 1400, and the next tick comes
     * 1400 to 4399 ms later.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL) {
                int scrollN = random.nextInt(MAX_STEPS) + 1;
                int duration = scrollN * STEP_DURATION;

                scrollingNumberView.animateAdd(scrollN, duration);
                int nextScroll = random.nextInt(MAX_RANDOM_DELAY) + duration;
                handler.sendEmptyMessageDelayed(MSG_SCROLL, nextScroll);
            }
            return true;
        }
    };

    /**
     * Set to null in onDetachedFromWindow and rebuilt in onAttachedToWindow.
     */
    private Handler handler = new Handler(callback);

    public interface Listener {

        void onJumpClick(View v, int mode);

    }

    public FeedEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public FeedEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A mode other than MODE_NEARBY or MODE_HOT keeps the previous prompt and button texts. total
     * is shown without animation and must be at least 0, or setNumber throws.
     */
    public void setMode(int mode, int total, int myFollowFeedCount) {
        this.mode = mode;
		if(mode == MODE_NEARBY){
            tipsPrefixView.setText(StringUtils.getString(R.string.feed_nearby_have));
            jumpButton.setText(StringUtils.getString(R.string.feed_goto_nearby));
		}else if(mode == MODE_HOT){
            tipsPrefixView.setText(StringUtils.getString(R.string.have));
            jumpButton.setText(StringUtils.getString(R.string.feed_view_hot));
		}
		if(myFollowFeedCount == 0){
            tipText.setText(StringUtils.getString(R.string.feed_follow_anyone));
        }else {
            tipText.setText(StringUtils.getString(R.string.feed_have_no_dynamic));
        }
        scrollingNumberView.setNumber(total);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.feed_empty_view, this);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_favorite_empty));
        avatarView = (SimpleDraweeView)findViewById(R.id.author_icon);
        tipsPrefixView = (TextView)findViewById(R.id.tips_prefix);
        jumpButton = (TextView)findViewById(R.id.jump_btn);
        jumpButton.setOnClickListener(this);

        scrollingNumberView = (ScrollingNumberView) findViewById(R.id.scrolling_number);
        // The provider has to be set before any digits are built, because fillDigitColumn calls it
        // for every cell.
        scrollingNumberView.setTextViewProvider(this);
        numberTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.scrolling_number_size);
        tipText = (TextView)findViewById(R.id.tip_text);
        recommendFollowView = findViewById(R.id.layout_recommend_follow_view);
        simpleEmptyView=findViewById(R.id.simple_empty_view);
        simpleEmptyView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
    }

    public void loadAvatar(String path) {
        FrescoImageLoader.getInstance().loadImage(avatarView,path);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jump_btn) {
            if (listener != null) {
                listener.onJumpClick(v, mode);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRecommandFollowViewListener(RecommendFollowView.Listener listener) {
        recommendFollowView.setListener(listener);
    }

    /**
     * Clearing pending ticks first means repeated calls keep one loop rather than two; the first
     * tick fires after 0 to 2999 ms.
     */
    public void startScrolling() {
        handler.removeMessages(MSG_SCROLL);
        int delay = random.nextInt(MAX_RANDOM_DELAY);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, delay);
    }

    public void stopScrolling() {
        // Rebuilds the digits at the target of the most recent animateAdd, then drops any pending
        // tick.
        scrollingNumberView.resetToTarget();
        handler.removeMessages(MSG_SCROLL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the handler that onDetachedFromWindow cleared when the view is attached again.
        if (handler == null) {
            handler = new Handler(callback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing pending ticks before clearing the field stops the callback from scheduling
        // further ticks.
        handler.removeMessages(MSG_SCROLL);
        handler = null;
        super.onDetachedFromWindow();
    }

    @Override
    public TextView createDigitView(int i, int val) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xfffe568d);
        textView.setText(String.valueOf(val % 10));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    /**
     * The recommend block is shown only for a non-null feed with a non-empty recommend list.
     * emptyType 0 selects the no-focus tip, and any other value selects the general empty tip.
     */
    public void setRecommendFeed(RecommendFollowFeed recommendRelay,int emptyType){
        if (recommendRelay!=null&&recommendRelay.getRecommends()!=null&&
                recommendRelay.getRecommends().size()!=0){
            recommendFollowView.setVisibility(VISIBLE);
            recommendFollowView.bindFeed(recommendRelay,0);
        } else {
            recommendFollowView.setVisibility(GONE);
        }

        simpleEmptyView.setEmptyText(emptyType==0?R.string.follow_no_focus_empty_tip:R.string.follow_empty_tip);
    }
}
