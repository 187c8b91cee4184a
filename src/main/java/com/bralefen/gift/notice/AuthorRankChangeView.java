/*
 * Shows a ranking banner: a medal icon plus an HTML congratulation naming the sender and rank. It
 * slides in from the right, stops centred, scrolls the text when it is too long, then slides off
 * to the left and hides. start binds the notice, which sets textWidth, containerWidth and
 * totalWidth, and then builds one sequential AnimatorSet from those widths; status is CONSUMEING
 * until the set ends. Tapping the text passes the sender to a NoticeActionListener.
 * updateScreenWidth adapts the screen width, the text width limit and the top margin to
 * orientation.
 */
package com.bralefen.gift.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.gift.anim.SimpleAnimListener;
import com.bralefen.gift.schedule.AnimViewInterface;
import com.bralefen.gift.schedule.AnimViewStatus;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

public class AuthorRankChangeView extends RelativeLayout implements AnimViewInterface<Notice> {
    private static final int DEFAULT_DELAY_MS = 2000; //延迟开始时间，单位：毫秒

    private TextView title;
    private SimpleDraweeView icon;
    private LinearLayout background;
    private ImageView rankIcon;
    private View container;
    private View emptyGiftView;
    private View emptyHotView;

    public Notice notice;
    private AnimatorSet animatorSet;
    private NoticeActionListener actionListener;
    AnimViewStatus status = AnimViewStatus.IDLE;
    int screenWidth; //屏幕的宽度，设定初始显示的动画开始位置
    private int totalWidth;//整个态的显示View的宽度（包括空格）
    private int textWidth;//文字的宽度
    private int containerWidth;//container的宽度
    int iconWidth; //图标的宽度
    int nameColor; //名字的颜色

    private long startDelay = DEFAULT_DELAY_MS;
    private long defaultDuration = 5 * 1000; //动画总时长，不含滚动时间
    /**
     * Space left for text beside the icon; it caps containerWidth.
     */
    int maxTextWidth;//最大的长度
    /**
     * Applied as the text's left margin only when the text scrolls.
     */
    int leftMargin; //距离左侧图标的间距

    public AuthorRankChangeView(Context context) {
        super(context);
        init(context);
    }

    public AuthorRankChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.notice_anim_view, this);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The icon part is a fixed 116 dp. For example, an iconWidth of 348 px on a 1080 px screen
        // leaves maxTextWidth 732.
        iconWidth = DisplayUtils.dip2px(116f);
        maxTextWidth = screenWidth - iconWidth;

        nameColor = context.getResources().getColor(R.color.author_rank_name_color);
        container = findViewById(R.id.notice_container);
        title = (TextView) findViewById(R.id.notice_gift_title);
        icon = (SimpleDraweeView) findViewById(R.id.notice_gift_icon);
        background = (LinearLayout) findViewById(R.id.notice_bg_view);
        rankIcon = (ImageView) findViewById(R.id.notice_ic_view);
        emptyGiftView = findViewById(R.id.view_empty_gift);
        emptyHotView = findViewById(R.id.view_empty_hot);
        leftMargin = DisplayUtils.dip2px(20f);
    }

    @Override
    public void start(Notice data, Animator.AnimatorListener listener) {
        this.notice = data;
        status = AnimViewStatus.CONSUMEING;
        // Binding must come first: it sets the widths that createAnimatorSet reads.
        bindNotice(notice);
        animatorSet = createAnimatorSet(notice, listener);
        animatorSet.start();
    }

    private AnimatorSet createAnimatorSet(Notice notice, Animator.AnimatorListener listener) {
        int startX = screenWidth;
        // Centres the whole banner; for example, screen 1080 and totalWidth 800 give 140. The
        // hidden position is exactly one banner width past the left edge.
        int endX = (screenWidth - totalWidth) / 2;//背景的x坐标
        int hiddenX = -totalWidth; //消失时


        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator slideInAnim = slideInAnimator(startX, endX);

        // Clears any scroll offset left from the previous notice.
        title.setX(0);
        long duration = defaultDuration;
        if (notice.worldDuration > 0.5f) {
            duration = (long) (notice.worldDuration * 1000);
        }
        // bindNotice clamps containerWidth to at most textWidth, so this holds only when the text
        // is wider than maxTextWidth.
        if (containerWidth < textWidth) { //需要滚动
            //更改文字的左边距为leftMargin
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) title.getLayoutParams();
            lp.setMargins(leftMargin, 0, 0, 0);
            title.setLayoutParams(lp);

            // For example, textWidth 1000, containerWidth 732 and duration 5000 give 268*5000/732
            // = 1830 ms.
            int rollTime = (int) ((textWidth - containerWidth) * duration * 1.0f / containerWidth); //滚动时长

            // Scrolls from leftMargin to containerWidth - textWidth, -268 in the example, so the
            // end of the text meets the container's right edge.
            ValueAnimator rollAnim = ValueAnimator.ofFloat(leftMargin, containerWidth - textWidth);
            rollAnim.setDuration(rollTime);
            rollAnim.setStartDelay(300); //延迟300毫秒滚动
            rollAnim.setInterpolator(new LinearInterpolator());
            rollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float newX = (Float) animation.getAnimatedValue();
                    title.setX(newX);
                }
            });

            // After a scroll the banner holds for a fixed 2 s rather than the full duration.
            ValueAnimator slideOutAnim = slideOutAnimator(endX, hiddenX, 2 * 1000);
            animatorSet.playSequentially(slideInAnim, rollAnim, slideOutAnim);
        } else {
            ValueAnimator slideOutAnim = slideOutAnimator(endX, hiddenX, duration);
            animatorSet.playSequentially(slideInAnim, slideOutAnim);
        }

        // Runs before the caller's listener, so the status is IDLE and the view hidden when the
        // caller is told.
        animatorSet.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                status = AnimViewStatus.IDLE;
                AuthorRankChangeView.this.setVisibility(View.GONE); //隐藏自己
            }
        });

        animatorSet.addListener(listener);
        return animatorSet;
    }

    private ValueAnimator slideInAnimator(int startX, int endX) {
        // Places the view off the right edge before it becomes visible at the end of the start
        // delay.
        setX(startX); //这句很重要
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startX, endX);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newX = (int) animation.getAnimatedValue();
                setX(newX);
            }
        });
        valueAnimator.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE); //显示自己
            }
        });
        return valueAnimator;
    }

    private ValueAnimator slideOutAnimator(int startX, int endX, long delayMs) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startX, endX);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(delayMs);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newX = (int) animation.getAnimatedValue();
                setX(newX);
            }
        });
        return valueAnimator;
    }

    private void bindNotice(final Notice notice) {
        // Stays the width when no paint is available.
        textWidth = DisplayUtils.dip2px(200f);//最大长度
        // Always the gold style here.
        setBackgroundStyle(true);
        icon.setVisibility(View.VISIBLE);
        emptyHotView.setVisibility(View.GONE);
        emptyGiftView.setVisibility(View.VISIBLE);
        final int rank = notice.rank;
        String name = "";
        // The name stays empty when there is no sender or the sender has no verified name.
        if (!(notice.sender == null || notice.sender.getVerifiedName() == null)) {
            name = notice.sender.getVerifiedName();
        }
        // Ranks 1 and 2 have their own strings; any other value, including 0 or negative, uses the
        // third-place string.
        String rankStr = StringUtils.getString(R.string.notice_three);
        if (rank == 1) {
            rankStr = StringUtils.getString(R.string.notice_one);
        } else if (rank == 2) {
            rankStr = StringUtils.getString(R.string.notice_two);
        }
        //设置内容
        String txt;
        // rank_type 2 selects the today-contribution text; every other value selects the
        // total-contribution text.
        if (notice.rank_type == 2) {
            txt = StringUtils.getString(R.string.notice_congratulation_today_contribution_rank_top, name, rankStr);
        } else {
            txt = StringUtils.getString(R.string.notice_congratulation_total_contribution_rank_top, name, rankStr);
        }

        // The string is parsed as HTML, and the trimmed plain text of the result is what gets
        // measured.
        title.setText(Html.fromHtml(txt));
        //获取textView 所显示字符的总宽度
        TextPaint paint = title.getPaint();
        if (paint != null) {
            textWidth = (int) paint.measureText(title.getText().toString().trim());
        }
        // Captured per bind; a tap reports it only when both it and the listener are non-null.
        final AuchorBean sender=notice.sender;
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sender!=null&&actionListener!=null){
                    actionListener.onSenderClicked(sender);
                }
            }
        });
        //加载图标图片
        String url="http://static.app.example/gift/medal"+rank+".png";
        // The medal image is chosen by the rank number itself, for example medal2.png for rank 2.
        FrescoImageLoader.getInstance().loadImage(icon,url);
        //设置宽度
        containerWidth = maxTextWidth;
        if (containerWidth > textWidth) {
            containerWidth = textWidth;
        }
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = containerWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(lp);

        ViewGroup.LayoutParams titleParams = title.getLayoutParams();
        // The text view spans the whole line, so scrolling only changes its x.
        titleParams.width = textWidth;
        titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        title.setLayoutParams(titleParams);
        // For example, 500 + 348 - 60 = 788 px. This width is used for centring and for the hidden
        // position.
        totalWidth = containerWidth + iconWidth - DisplayUtils.dip2px(20f);
    }

    //设置背景的样式
    private void setBackgroundStyle(boolean isGold) {
        // The background and the small icon always switch together.
        if (isGold) {
            background.setBackgroundResource(R.drawable.bg_gift_notice); //背景
            rankIcon.setImageResource(R.drawable.ic_gift_notice); //小图标
        } else {
            background.setBackgroundResource(R.drawable.bg_gift_notice_silver); //背景
            rankIcon.setImageResource(R.drawable.ic_gift_notice_silver); //小图标
        }
    }

    @Override
    public AnimViewStatus getStatus() {
        return status;
    }

    @Override
    public boolean accept(Notice notice) {
        // Accepts only type code 80.
        return notice.type == 80;
    }

    @Override
    public void release() {
        // Cancel still runs the end listeners, so the view goes back to IDLE and hides.
        if(animatorSet!=null) animatorSet.cancel();
    }

    public void updateScreenWidth(boolean isLandscape) {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        // screenWidth takes the longer side in landscape and the shorter side in portrait.
        // maxTextWidth always uses the shorter side minus the icon; for example, 1920x1080 gives
        // 1080 - 348 = 732 in either orientation.
        if (isLandscape) {
            if (width > height) {
                screenWidth = width;
                maxTextWidth = height - iconWidth;

            } else {
                screenWidth = height;
                maxTextWidth = width - iconWidth;
            }
        } else {
            if (width > height) {
                screenWidth = height;
                maxTextWidth = height - iconWidth;
            } else {
                screenWidth = width;
                maxTextWidth = width - iconWidth;
            }
        }
        // The view must already be attached in a RelativeLayout, or this cast and the margin
        // update cannot work.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (isLandscape) {
            // The top margin is 40 dp in landscape and 67 dp in portrait.
            layoutParams.setMargins(0, KMusicManager.dipToPx(40), 0, 0);
        } else {
            layoutParams.setMargins(0, KMusicManager.dipToPx(67), 0, 0);
        }
        setLayoutParams(layoutParams);
    }
    public void setNoticeActionListener(NoticeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface NoticeActionListener{
        void onSenderClicked(AuchorBean auchorBean);
    }
}
