/*
 * Renders one bullet-comment bubble and slides it right to left across its parent. show() stores
 * the item, styles the avatar, name and text through bindItem, then posts initAnimator so the
 * animator is built from the freshly measured width. The animator moves the view with setX at a
 * constant speed. It tells the onFlyListener through onFlyPassed once the right edge falls below a
 * threshold, and through onFlyEnd when the flight ends. The same view is used again and again:
 * reset() stops and detaches the old animator, and any property that a bind branch leaves unset
 * keeps its earlier value.
 */
package com.bralefen.detail.fly;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;

public class FlyItemView extends RelativeLayout implements View.OnClickListener {

	private GoldBorderRoundedView avatarView;
    private TextView usernameView;
    private TextView valueView;
    
    private ImageView topStarView;
    private ImageView rightStarView;
    
    public FlyItem item;
    public ValueAnimator animator;

    private onFlyListener flyListener;
    private OnFlyItemClickListener itemClickListener;

    /**
     * Horizontal paddings in pixels, converted once from dp in initViews: 18 dp on the left, and
     * 7, 3 or 18 dp on the right depending on the bubble style.
     */
    private int paddingLeft;
    private int paddingRightSmall;
    private int paddingRightTiny;
	private int paddingRightLarge;

    /**
     * Set again by each show() call; when true, items with a positive songId get the fast-singing
     * label and icon.
     */
    private boolean fastSinging;

    public interface onFlyListener {
        /**
         * @param flyItemLeft 当前飞过的点右边的位置
         * @return true 表示已处理，之后不再回调
         */
        boolean onFlyPassed(FlyItemView flyItem, float flyItemLeft);

        /**
         * Called from onAnimationEnd, before the fallback onFlyPassed call made for a flight whose
         * pass was never accepted.
         */
        void onFlyEnd(FlyItemView view);
    }

    public interface OnFlyItemClickListener {

        /**
         * Called when the animation starts, and only for items with a positive songId.
         */
        void onFlyStart();

        void onItemClick(FlyItemView view);
    }

    public FlyItemView(Context context) {
        super(context);
        initViews(context);
    }

    public FlyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FlyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is inflated into this view itself, so the children are looked up inside it;
        // this view is also its own click listener, which routes taps on the whole bubble to
        // onClick.
        View view = inflate(context, R.layout.fly_anim_view, this);
        avatarView = (GoldBorderRoundedView) view.findViewById(R.id.fly_anim_avatar);
        setOnClickListener(this);
        usernameView = (TextView) view.findViewById(R.id.fly_anim_username);
        valueView = (TextView) view.findViewById(R.id.fly_anim_value);
        topStarView = (ImageView) view.findViewById(R.id.fly_anim_top_star_iv);
        rightStarView = (ImageView) view.findViewById(R.id.fly_anim_right_star_iv);
        paddingLeft = DisplayUtils.dip2px(18.0f);
        paddingRightSmall = DisplayUtils.dip2px(7.0f);
        paddingRightTiny = DisplayUtils.dip2px(3.0f);
        paddingRightLarge = DisplayUtils.dip2px(18.0f);
    }

    /**
     * Becomes true once the listener accepts a pass. show() and reset() clear it, so each flight
     * reports its pass anew.
     */
    boolean handled = false;

    /**
     * start is the starting x in pixels, and fraction is the x that the right edge must fall below
     * to trigger onFlyPassed; duration is only written to the log by initAnimator.
     */
    public void show(FlyItem item, final int start, final int duration, final int fraction, boolean fastSinging) {
        this.fastSinging = fastSinging;
        this.handled = false;
        this.item = item;
        bindItem(item);
        // The animator is built later on the UI queue because initAnimator reads getWidth(), which
        // must reflect the text just bound and the layout that bindItem requests at its end.
        post(new Runnable() {
            @Override
            public void run() {
                initAnimator(start, duration, fraction);
                animator.start();
            }
        });
    }

    /**
     * Read again at the top of each bind, so the own-message check for gift level 1 uses the
     * current user id rather than the one from construction time.
     */
    private String currentUserId = UserUtils.getUserId();
    private LogManager logger = LogManager.getInstance();

    String format = "%s %s %s";

    /**
     * Span colors by part. For the level-up text, the congratulation and level parts use
     * chat_yellow and the name uses alpha80_white. colors[0] alone colors the ranking text, the
     * short-video label and the fast-singing label.
     */
    private int[] colors = new int[]{
            R.color.chat_yellow,
            R.color.alpha80_white,
            R.color.chat_yellow
    };

    private void bindItem(FlyItem flyItem) {
        currentUserId = UserUtils.getUserId();
        logger.handleLogEvent("FlyItem_manager", "update view :" + flyItem.text);
        final AuchorBean bean = flyItem.sender;
        // Cleared first so a right-hand icon left by an earlier item does not carry over; the
        // chatType 84 and fast-singing branches add one back.
        valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // With no sender, none of the styling below runs, and the view keeps the background,
        // colors and visibility from its previous item.
        if (bean != null) {
            // The three special types share one look: a fixed resource image as avatar, the name
            // hidden and both star images shown; this branch sets no background and no text color.
            if (flyItem.type == FlyItem.TYPE_LEVEL_UP || flyItem.type == FlyItem.TYPE_RANKING || flyItem.type == FlyItem.TYPE_FANS_GROUP) {
                String uri = "res://" + BaseApplication.getContext().getPackageName() + "/2131232704";
                avatarView.loadData(null, uri, 2, 0);
                usernameView.setVisibility(View.GONE);
                topStarView.setVisibility(View.VISIBLE);
                rightStarView.setVisibility(View.VISIBLE);
                valueView.setPadding(paddingLeft, 0, paddingRightSmall, 0);
                valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
            	// chatType 84 outranks giftLevel, both here and in the text choice below. It uses
            	// the bar background, the ic_live_minivideo icon on the right and the tiny right
            	// padding that fits it.
            	if(flyItem.chatType == 84) {
            		valueView.setBackgroundResource(R.drawable.live_bullet_bar1);
            		valueView.setPadding(paddingLeft, 0, paddingRightTiny, 0);
            		valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_live_minivideo, 0);
            		valueView.setTextColor(getContext().getResources().getColor(
            				R.color.white));
            		usernameView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.chat_yellow));
            	} else {
	                // giftLevel picks the background. Levels outside 1 to 3 get the same plain bar
	                // and white name as another user's level-1 message.
	                switch (flyItem.giftLevel) {
	                    case 1:
	                    	// Own messages are found by comparing the sender uid with
	                    	// currentUserId; an empty uid always counts as someone else.
	                    	if(!TextUtils.isEmpty(bean.uid) && bean.uid.equals(currentUserId)){
	                    		valueView.setBackgroundResource(R.drawable.live_bullet2);
	                    		valueView.setTextColor(getContext().getResources().getColor(
	                    				R.color.white));
	                    		valueView.setPadding(paddingLeft, 0, paddingRightSmall, 0);
	                    		valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	                    	} else {
	                    		valueView.setBackgroundResource(R.drawable.live_bullet_bar1);
	                    		valueView.setTextColor(getContext().getResources().getColor(
	                    				R.color.white));
	                    		valueView.setPadding(paddingLeft, 0, paddingRightSmall, 0);
	                    		valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	                    		usernameView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
	                    	}
	                        break;
	                    // Levels 2 and 3 set no username color, so the name keeps whatever color
	                    // this view last had; the right icon stays as cleared at the top of
	                    // bindItem.
	                    case 2:
	                        valueView.setBackgroundResource(R.drawable.live_bullet3);
	                        valueView.setTextColor(getContext().getResources().getColor(
	                        		R.color.color_T4));
	                        valueView.setPadding(paddingLeft, 0, paddingRightSmall, 0);
	                        break;
	                    case 3:
	                        valueView.setBackgroundResource(R.drawable.live_bullet4);
	                        valueView.setTextColor(getContext().getResources().getColor(
	                        		R.color.white));
	                        // Only level 3 uses the large 18 dp right padding.
	                        valueView.setPadding(paddingLeft, 0, paddingRightLarge, 0);
	                        break;
	                    default:
	                        valueView.setBackgroundResource(R.drawable.live_bullet_bar1);
	                        valueView.setTextColor(getContext().getResources().getColor(
	                        		R.color.white));
	                        valueView.setPadding(paddingLeft, 0, paddingRightSmall, 0);
	                        valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	                        usernameView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
	                        break;
	                }
            	}
                // Shared by all non-special items: the sender avatar, the verified name shown and
                // the star images hidden, which undoes the special look if this view showed it
                // before.
                avatarView.loadData(bean,null,0,0);
                usernameView.setText(bean.getVerifiedName());
                usernameView.setVisibility(View.VISIBLE);
                topStarView.setVisibility(View.GONE);
				rightStarView.setVisibility(View.GONE);
                int level = bean.level;
                if (bean != null && bean.noble != null
                        && bean.noble.mystery_online) {
                }
                // Runs after the level styling, so chatType -102 overrides the text color chosen
                // above.
                if (flyItem.chatType == -102) {
                    valueView.setTextColor(getContext().getResources().getColor(
                            R.color.join_title));
                }
            }

        }
        // The text is chosen in a fixed order: level-up with a sender, then ranking, chatType 84,
        // song, then plain text. A fans-group item matches neither of the first two tests and gets
        // one of the later texts.
        if (flyItem.type == FlyItem.TYPE_LEVEL_UP && bean != null) {
            String first = StringUtils.getString(R.string.flyitem_congratulations, new Object[0]);
            String second = bean.getVerifiedName();
            String thrid = StringUtils.getString(R.string.flyitem_level_up, new Object[]{bean.level});

            // Joins the three parts and colors each one with its entry in colors.
            SpannableStringBuilder textColorString = buildColoredText(BaseApplication.getContext(), true, format, colors, first, second, thrid);
            valueView.setText(textColorString);
        } else if (flyItem.type == FlyItem.TYPE_RANKING) {
            // 排名消息，文本为空时使用默认文案
            if (LivingLog.isDebug() && TextUtils.isEmpty(flyItem.text)) {
                // Only debug builds show the error toast; otherwise the code falls back to the
                // default text without notice.
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.flyitem_service_error, new Object[0]));
            }
            // The default text is written back into the item, so later reads of flyItem.text, such
            // as the animator logs, see it too.
            if (TextUtils.isEmpty(flyItem.text)) {
                flyItem.text = StringUtils.getString(R.string.flyitem_congratulations_ranking, new Object[0]);
            }
            SpannableStringBuilder textColorString = new SpannableStringBuilder(flyItem.text);
            // The whole text is colored. SPAN_EXCLUSIVE_INCLUSIVE means text appended at the end
            // also takes the color.
            textColorString.setSpan(new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(colors[0])), 0, flyItem.text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            valueView.setText(textColorString);
        } else if (flyItem.chatType == 84) {
            String videoclip = StringUtils.getString(R.string.flyitem_short_video, new Object[0]);
            String auchor = StringUtils.getString(R.string.flyitem_aunchor, new Object[0]);

            // When sender and receiver share a uid, the myself string replaces the anchor string
            // inside the prefix.
            if (flyItem.sender != null && flyItem.receiver != null && TextUtils.equals(flyItem.sender.uid, flyItem.receiver.uid)) {
                auchor = StringUtils.getString(R.string.flyitem_myself, new Object[0]);
            }


            String preString = StringUtils.getString(R.string.flyitem_recoder, new Object[]{auchor});
            // Only the label after the prefix is colored. For a 10-character prefix and a
            // 4-character label, the span covers 10 to 14.
            SpannableStringBuilder textColorString = new SpannableStringBuilder(preString + videoclip);
            textColorString.setSpan(new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(colors[0])),
                    preString.length(), preString.length() + videoclip.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            valueView.setText(textColorString);
        } else if (flyItem.songId > 0) {
            if (fastSinging) {
                // The text plus a space forms the uncolored prefix. The fast-singing label after
                // it is colored, and the subtitle_fastsing icon goes on the right.
                String preSongString = "" + flyItem.text + " ";
                String fastSong = StringUtils.getString(R.string.flyitem_fast_singing, new Object[0]);

                SpannableStringBuilder textColorString = new SpannableStringBuilder(preSongString + fastSong);
                textColorString.setSpan(new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(colors[0])),
                        preSongString.length(), preSongString.length() + fastSong.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                valueView.setText(textColorString);
                valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.subtitle_fastsing, 0);
            } else {
                valueView.setText(flyItem.text);
            }
        } else if (flyItem.giftLevel == 1 || flyItem.giftLevel == 2 || flyItem.giftLevel == 3) {
            valueView.setText(flyItem.text);
        } else {
            valueView.setText(flyItem.text);
        }


        // Text and padding changes alter the width that initAnimator later reads through
        // getWidth().
        requestLayout();

    }

    /**
     * Builds, but does not start, a linear animator from x = start to x = -min(width, start). When
     * the view is narrower than start, its right edge ends at x 0, just past the left edge. The
     * running time comes from the travelled distance, not from duration.
     */
    public void initAnimator(final int start, int duration, final int fraction) {
        final int end = 0 - Math.min(getWidth(), start);
        // 按 40dp/s 的速度计算时长
        final int temp = (int) (DisplayUtils.px2dip((float) (start - end)) * 1000 / 40.0);
        logger.handleLogEvent("FlyItem_manager", "initAnimator: start:" +
                start + " end " + end + ", duration:" + duration + ", real:" + temp + " getWidth:" + getWidth() + " text" + item.text);
        // FloatEvaluator receives the int start and end, and the update listener reads each
        // animated value as a float.
        animator = ValueAnimator.ofObject(new FloatEvaluator(), start, end);
        animator.setDuration(temp);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                setX(animatedValue);
                // rightX is the current right edge in the parent's x coordinates.
                float rightX = animatedValue + getWidth();
                if (rightX < 0) {
                    logger.handleLogEvent("FlyItem_manager", "animation passed rightX < 0 rightX" +
                            rightX + " getWidth:" + getWidth() + " animatedValue:" + animatedValue);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            animator.cancel();
                        }
                    });
                }
                // Fires on every frame once the right edge is left of fraction, until the listener
                // returns true. For example, with fraction 500 and width 300 this starts once x
                // drops below 200.
                if (rightX < fraction) {
                    if (!handled) {
                        logger.handleLogEvent("FlyItem_manager", "animation passed " + item.text + " rightX:" + rightX + " fraction:" + fraction);
                        if (flyListener != null) {
                            boolean passed = flyListener.onFlyPassed(FlyItemView.this, rightX);
                            if (passed) {
                                handled = true;
                            }
                        }
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is visible only while it flies; onAnimationEnd hides it again.
                setVisibility(View.VISIBLE);
                if (item.songId > 0 && itemClickListener != null && item != null) {
                    itemClickListener.onFlyStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden and moved back to start for its next flight before the
                // listener hears of the end.
                setVisibility(View.INVISIBLE);
                setX(start);
                logger.handleLogEvent("FlyItem_manager", "animation onAnimationEnd" + item.text + " x:" + getX()
                        + " getWidth:" + getWidth() + " text " +item.text);
                if (flyListener != null) {
                    flyListener.onFlyEnd(FlyItemView.this);
                }
                // A flight whose pass was never accepted still reports one final pass at position
                // 0, after onFlyEnd.
                if (!handled && flyListener != null) {
                    flyListener.onFlyPassed(FlyItemView.this, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        //弹幕点击回调
        if (itemClickListener != null && item != null) {
            itemClickListener.onItemClick(FlyItemView.this);
        }
    }

    //设置弹幕飞过和飞行结束的监听器
    public void setOnFlyListener(FlyItemView.onFlyListener flyListener) {
        this.flyListener = flyListener;
    }
    
    //设置点击事件
    public void setOnAnimItemClickListener(OnFlyItemClickListener listener) {
        this.itemClickListener = listener;
    }

    //重置视图
    public void reset() {
        // cancel() on a running animator also delivers onAnimationEnd, so the end handling (hide,
        // reset x, onFlyEnd) runs before the listeners are removed.
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
        }
        setVisibility(View.INVISIBLE);
        // handled is cleared so a later flight reports its pass again.
        handled = false;
    }
    

    //释放监听器
    public void release() {
        // The animator callbacks and onClick check these listeners for null, so a released view
        // still flies but reports nothing.
        flyListener = null;
        itemClickListener = null;
    }

	StringBuffer textBuffer = new StringBuffer();

	/**
	 * Concatenates texts in order and gives part i the color colors[i], so colors needs at least
	 * as many entries as texts. For parts "ab" and "cde", the spans cover 0 to 2 and 2 to 5. The
	 * shared textBuffer field is emptied first, so it holds only this call's parts.
	 */
	public SpannableStringBuilder buildColoredText(Context context, boolean needFormat, String format, int[] colors, String... texts) {
        int textLen = texts.length;

        int length = textBuffer.length();
        textBuffer.delete(0, length);

        for (int i = 0; i < textLen; i++) {
            textBuffer.append(texts[i]);
        }
        SpannableStringBuilder textColorString = new SpannableStringBuilder(textBuffer.toString());
        int offset = 0;
        for (int i = 0; i < textLen; i++) {
            textColorString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colors[i])),
                    offset, offset + texts[i].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            offset += texts[i].length();
        }
        return textColorString;
    }

}
