/*
 * An empty-state view for the collection list. It inflates its layout, shows a prompt and jump
 * button that depend on the mode, and animates a counter by adding small random steps at random
 * intervals. Callers use setMode to set the texts and starting number, startScrolling and
 * stopScrolling to run the counter, and setRecommendFeed to show either a recommendation list or
 * plain empty text. A Handler drives the counter loop; it is recreated on attach and set to null
 * on detach, so scrolling calls need an attached view.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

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
import com.bralefen.main.feed.empty.FeedEmptyView;
import com.bralefen.main.feed.empty.ScrollingNumberView;
import com.bralefen.main.feed.empty.SimpleEmptyView;
import com.bralefen.main.feed.linear.RecommendFollowView;
import com.bralefen.main.focus.HorizonFocusAndRecommendView;
import com.bralefen.utils.StringUtils;

import java.util.Random;

public class MyCollectProomEmptyView extends RelativeLayout implements View.OnClickListener, ScrollingNumberView.TextViewProvider {

    public interface Listener {

        void onJumpClick(View view, int mode);
    }

    private static final int MAX_RANDOM_DELAY = 3000;//0-3秒
    private static final int MAX_STEPS = 3;//每次变变添加的数据
    private static final int STEP_DURATION = 700;//滚动的时间

    /**
     * Mode values pick the texts in setMode and are passed back to the listener when the jump
     * button is clicked.
     */
    public static final int MODE_NEARBY = 0;
    public static final int MODE_HOT = 1;

    public static final int MSG_SCROLL = 1001;

    private SimpleDraweeView avatarView;
    private TextView tipsPrefixView;//第一个TextView 有你在 还是 附近 有
    private TextView jumpButton;//第二个TextView  查看直播 还是 去附近
    private ScrollingNumberView scrollingNumberView;
    private TextView tipText;

    private RecommendProomView recommendFollowView;
    private HorizonFocusAndRecommendView horizonFocusView;

    private Random random = new Random();
    private FeedEmptyView.Listener listener;
    private int numberTextSize;
    private int mode;//0附近 1查看热门

    private SimpleEmptyView simpleEmptyView;

    public MyCollectProomEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public MyCollectProomEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyCollectProomEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Modes other than the two constants leave both texts unchanged. An emptyType of 0 picks one
     * tip, and any other value picks the second.
     */
    public void setMode(int mode, int number, int emptyType) {
        this.mode = mode;
        if (mode == MODE_NEARBY) {
            tipsPrefixView.setText(StringUtils.getString(R.string.feed_nearby_have));
            jumpButton.setText(StringUtils.getString(R.string.feed_goto_nearby));
        } else if (mode == MODE_HOT) {
            tipsPrefixView.setText(StringUtils.getString(R.string.have));
            jumpButton.setText(StringUtils.getString(R.string.feed_view_hot));
        }
        if (emptyType == 0) {
            tipText.setText(StringUtils.getString(R.string.feed_follow_anyone));
        } else {
            tipText.setText(StringUtils.getString(R.string.feed_have_no_dynamic));
        }
        scrollingNumberView.setNumber(number);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.proom_empty_view, this);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_favorite_empty));

        avatarView = (SimpleDraweeView) findViewById(R.id.author_icon);
        tipsPrefixView = (TextView) findViewById(R.id.tips_prefix);
        jumpButton = (TextView) findViewById(R.id.jump_btn);
        jumpButton.setOnClickListener(this);
        scrollingNumberView = (ScrollingNumberView) findViewById(R.id.scrolling_number);
        scrollingNumberView.setTextViewProvider(this);
        // Pixel size applied to every digit view created in createDigitView.
        numberTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.scrolling_number_size);
        tipText = (TextView) findViewById(R.id.tip_text);

        recommendFollowView = (RecommendProomView) findViewById(R.id.layout_recommend_follow_view);

        simpleEmptyView = (SimpleEmptyView) findViewById(R.id.simple_empty_view);
        simpleEmptyView.setBackgroundColor(context.getResources().getColor(android.R.color.white));

    }

    public void loadAvatar(String avatarUrl) {
        FrescoImageLoader.getInstance().loadImage(avatarView, avatarUrl);
    }

    @Override
    public void onClick(View v) {

        // Only the jump button has this view registered as its click listener.
        if (v.getId() == R.id.jump_btn) {
            if (listener != null) {
                listener.onJumpClick(v, mode);
            }

        }
    }

    public void setListener(FeedEmptyView.Listener listener) {

        this.listener = listener;
    }

    public void setRecommandFollowViewListener(RecommendFollowView.Listener listener) {
        recommendFollowView.setListener(listener);
    }

    public void startScrolling() {
        // Pending messages are cleared first, so calling this twice does not run two loops at
        // once.
        handler.removeMessages(MSG_SCROLL);
        // nextInt gives 0 to 2999 ms before the first batch.
        int randomDelay = random.nextInt(MAX_RANDOM_DELAY);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, randomDelay);
    }

    public void stopScrolling() {
        // Resets the number view, then drops the queued message so the loop in the callback ends.
        scrollingNumberView.resetToTarget();
        handler.removeMessages(MSG_SCROLL);
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == MSG_SCROLL) {
                // One to three steps per batch at 700 ms each; for example, 2 steps animate over
                // 1400 ms.
                int randomSteps = random.nextInt(MAX_STEPS) + 1;
                int duration = randomSteps * STEP_DURATION;
                scrollingNumberView.animateAdd(randomSteps, duration);

                // The next batch waits for the current animation plus a random 0 to 2999 ms; for
                // example, 1400 + 500 gives 1900 ms, so animations never overlap.
                int nextBatchDelay = random.nextInt(MAX_RANDOM_DELAY) + duration;
                handler.sendEmptyMessageDelayed(MSG_SCROLL, nextBatchDelay);
            }
            return true;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the handler is null, so it is recreated here when the view is attached
        // again.
        if (handler == null) {
            handler = new Handler(callback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Queued messages are removed before the handler is dropped, so no scroll runs after
        // detach.
        handler.removeMessages(MSG_SCROLL);
        handler = null;
        super.onDetachedFromWindow();
    }

    /**
     * Field initializers run in declaration order, so callback is already set when this Handler is
     * built; declaring it above callback would pass null.
     */
    private Handler handler = new Handler(callback);

    @Override
    public TextView createDigitView(int position, int digit) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xfffe568d);
        // Only the last decimal digit is shown; for example, 12 displays as "2".
        textView.setText(String.valueOf(digit % 10));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);

        // Turning off font padding keeps each digit view only as tall as the glyph.
        textView.setIncludeFontPadding(false);
        return textView;
    }

    public void setRecommendFeed(RecommendFollowFeed feeds, int requestCode) {
        // The recommendation list replaces the simple empty view only when there is at least one
        // recommendation.
        if (feeds != null && feeds.getRecommends() != null && feeds.getRecommends().size() != 0) {
            recommendFollowView.setVisibility(View.VISIBLE);
            recommendFollowView.bindData(feeds, 0);
            simpleEmptyView.setVisibility(View.GONE);
        } else {
            recommendFollowView.setVisibility(View.GONE);
            simpleEmptyView.setVisibility(View.VISIBLE);
        }
        // The empty text is set in both branches, so it is ready even while the simple view is
        // hidden.
        simpleEmptyView.setEmptyText(R.string.proom_no_focus_empty_tip);
    }
}
