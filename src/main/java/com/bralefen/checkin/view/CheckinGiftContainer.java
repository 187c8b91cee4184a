/*
 * Lays out up to seven check-in day tiles in two rows: the first four side by side, the rest on a
 * second row shifted right by half a tile plus half a gap. Each tile gets a number image, either a
 * gift icon or an experience value, and a background, mask or spinning light pair chosen by
 * CheckinItemBean.getState against the stored CheckinData. Long presses and touch releases on a
 * tile are forwarded to OnHoverListener. Rotation animators are kept in a list and cancelled when
 * the view leaves the window.
 */
package com.bralefen.checkin.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.checkin.bean.CheckinData;
import com.bralefen.checkin.bean.CheckinItemBean;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class CheckinGiftContainer extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Field initializers run after the RelativeLayout constructor, so getResources is usable here;
     * these sizes drive both tile size and the row offsets.
     */
    private int itemWidth = getResources().getDimensionPixelSize(R.dimen.checkin_item_width);
    private int itemHeight = getResources().getDimensionPixelSize(R.dimen.checkin_item_height);
    private int itemGap = getResources().getDimensionPixelSize(R.dimen.checkin_item_gap);
    /**
     * One id per tile, assigned as the view id so RIGHT_OF and BELOW rules can name sibling tiles;
     * rewardlist must therefore hold at most seven entries.
     */
    private int itemIds[] = { R.id.checkin_item_first_view_id, R.id.checkin_item_two_view_id,
            R.id.checkin_item_third_view_id, R.id.checkin_item_four_view_id,
            R.id.checkin_item_five_view_id, R.id.checkin_item_six_view_id,
            R.id.checkin_item_seven_view_id };
    /**
     * Kept because createItemView reads cycledays and today from it for every tile.
     */
    private CheckinData data;
    private boolean useWhiteTheme;
    private List<ObjectAnimator> animators = new ArrayList<>();
    public OnHoverListener hoverListener;

    public CheckinGiftContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CheckinGiftContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckinGiftContainer(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    public void setData(CheckinData data, boolean whiteTheme) {
        if (data == null) {
            return;
        }
        // Both fields are stored before the loop because createItemView reads data and
        // useWhiteTheme while building each tile.
        this.data = data;
        this.useWhiteTheme = whiteTheme;
        // Only the list is copied; the beans are shared, so the id written below is visible in the
        // caller's items too.
        List<CheckinItemBean> rewards = new ArrayList<>(data.rewardlist);
        int firstId = itemIds[0];
        if (rewards.isEmpty()) {
            return;
        }
        for (int i = 0; i < rewards.size(); i++) {
            CheckinItemBean item = rewards.get(i);
            // Set before createItemView, which uses item.id as the tile's view id that later tiles
            // anchor to.
            item.id = itemIds[i];
            View view;
            view = createItemView(item, i);
            if (i == 0) {
                // The first tile has no rules and sits at the top-left; tiles 5 to 7 use its id to
                // drop below the top row.
                addView(view);
            } else if (i > 0 && i < 4) {// 第2,3,4
                // These params are the RelativeLayout.LayoutParams of itemWidth by itemHeight
                // created in createItemView, so the cast holds.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                params.leftMargin = itemGap;
                params.addRule(RelativeLayout.RIGHT_OF, itemIds[i - 1]);
                view.setLayoutParams(params);
                addView(view);
            } else if (i == 4) {// 第5
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                // Offsets the second row by half a tile plus half a gap; with itemWidth 100 and
                // itemGap 10 this is 55, so tile 5 spans 55 to 155 and its center 105 falls in the
                // gap between top tiles at 0-100 and 110-210.
                params.leftMargin = (itemWidth + itemGap) / 2;
                params.topMargin = itemGap;
                params.addRule(RelativeLayout.BELOW, firstId);
                view.setLayoutParams(params);
                addView(view);
            } else if (i > 4) {// 第6，7
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                params.leftMargin = itemGap;
                params.topMargin = itemGap;
                params.addRule(RelativeLayout.RIGHT_OF, itemIds[i - 1]);
                // Tiles 6 and 7 chain right of the previous tile while staying below the first,
                // keeping the half-tile offset from tile 5.
                params.addRule(RelativeLayout.BELOW, firstId);
                view.setLayoutParams(params);
                addView(view);
            }
        }
    }

    public void setData(CheckinData data) {
        setData(data, false);
    }

    /**
     * Each light turns once every 10 seconds at constant speed and repeats without end; both
     * animators are recorded so onDetachedFromWindow can stop them.
     */
    private void startRotation(View lightIconYellow, View lightIconOrange) {
        if (lightIconYellow == null || lightIconOrange == null) {

            return;
        }
        // 顺时针旋转的动画
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(lightIconYellow, "rotation", 0f, 359f);
        yAnimator.setDuration(10000);
        yAnimator.setInterpolator(new LinearInterpolator());
        yAnimator.setRepeatCount(ValueAnimator.INFINITE);
        yAnimator.start();
        animators.add(yAnimator);
        // 逆时针旋转的动画
        ObjectAnimator oAnimator = ObjectAnimator.ofFloat(lightIconOrange, "rotation", 0f, -359f);
        oAnimator.setDuration(10000);
        oAnimator.setInterpolator(new LinearInterpolator());
        oAnimator.setRepeatCount(ValueAnimator.INFINITE);
        oAnimator.start();
        animators.add(oAnimator);
    }

    /**
     * pos is the zero-based index in rewardlist and decides the number drawable shown; data must
     * already be set because getState reads it.
     */
    private View createItemView(final CheckinItemBean item, int pos) {
        View view = inflater.inflate(R.layout.checkin_item_view, null);
        int unCheckInBgId;
        if (useWhiteTheme) {
            unCheckInBgId = R.drawable.checkin_item_bg_r4_uncheckin_white;
        } else {
            unCheckInBgId = R.drawable.checkin_item_bg_r4_uncheckin;
        }
        view.setBackgroundResource(unCheckInBgId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        view.setLayoutParams(lp);
        view.setId(item.id);
        ImageView lightIconYellow = (ImageView) view.findViewById(R.id.checkin_light_icon_yellow);
        ImageView lightIconOrange = (ImageView) view.findViewById(R.id.checkin_light_icon_orange);
        ImageView numView = (ImageView) view.findViewById(R.id.checkin_num);
        // Number images are 1-based, so index 0 shows checkin_number_1.
        setNumberImage(numView, pos + 1);
        View expView = view.findViewById(R.id.exp_view);
        SimpleDraweeView expIcon = (SimpleDraweeView) view.findViewById(R.id.exp_icon);
        TextView expValue = (TextView) view.findViewById(R.id.exp_value);
        SimpleDraweeView giftIcon = (SimpleDraweeView) view.findViewById(R.id.gift_icon);
        View maskView = view.findViewById(R.id.mask_view);
        // Gift-bag days show only the gift icon; other days show the experience block, both using
        // item.iconurl.
        if (item.giftbag) {
            expView.setVisibility(View.GONE);
            giftIcon.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(giftIcon, item.iconurl);
        } else {
            expView.setVisibility(View.VISIBLE);
            giftIcon.setVisibility(View.GONE);
            // Only the first reward entry's val is shown, as "+val"; with no usable entry the text
            // view keeps its layout text.
            if (item.reward != null && item.reward.size() > 0 && item.reward.get(0) != null) {
                expValue.setText(String.valueOf("+" + item.reward.get(0).val));
            }
            FrescoImageLoader.getInstance().loadImage(expIcon, item.iconurl);
        }
        // State 1 gives the checked-in background and mask, state 2 starts the two lights, and any
        // other value keeps the unchecked background with no mask.
        int state = item.getState(data.cycledays, data.today);
        if (state == 1) {// 已签到
            view.setBackgroundResource(R.drawable.checkin_item_bg_r4_checkined);
            maskView.setVisibility(View.VISIBLE);
        } else if (state == 2) {// 今天
            lightIconYellow.setVisibility(View.VISIBLE);
            lightIconOrange.setVisibility(View.VISIBLE);
            // 让两个图片都开始转动（播放旋转动画）
            startRotation(lightIconYellow, lightIconOrange);
            view.setBackgroundResource(unCheckInBgId);
            maskView.setVisibility(View.GONE);
        }else{
            view.setBackgroundResource(unCheckInBgId);
            maskView.setVisibility(View.GONE);
        }

        view.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                LivingLog.log("dev_user", "onLongClick");
                if (hoverListener != null) {
                    hoverListener.onItemLongPress(v, item);
                }
                // Returning false leaves the long click unconsumed by this listener.
                return false;
            }
        });

        // Returns false for every action so the view's own press and long-click handling still
        // receives the events; ACTION_UP or ACTION_CANCEL tells the listener the press ended,
        // whether or not a long press fired.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        LivingLog.log("dev_user", "ACTION_HOVER_ENTER");
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        LivingLog.log("dev_user", "ACTION_HOVER_EXIT");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LivingLog.log("dev_user", "ACTION_CANCEL");
                        if (hoverListener != null) {
                            hoverListener.onPressReleased();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        LivingLog.log("dev_user", "ACTION_UP");
                        if (hoverListener != null) {
                            hoverListener.onPressReleased();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        LivingLog.log("dev_user", "ACTION_DOWN");
                        break;
                }
                return false;
            }
        });

        return view;
    }

    private void setNumberImage(ImageView numberImageView, int number) {
        if (numberImageView == null) {
            return;
        }
        // Looks up a drawable named checkin_number_ plus the number in the app package;
        // getIdentifier returns 0 when none exists.
        int resId = getResources().getIdentifier("checkin_number_" + number, "drawable",
                BaseApplication.getContext().getPackageName());
        if (resId <= 0) {
            // Falls back to the first number image when no drawable matches.
            resId = R.drawable.checkin_number_1;
        }
        numberImageView.setImageResource(resId);
    }

    public void setOnHoverListener(OnHoverListener listener) {
        hoverListener = listener;
    }

    /**
     * onItemLongPress fires on a tile long click with that tile's bean; onPressReleased fires on
     * every release or cancel of a tile touch.
     */
    public interface OnHoverListener {
        public void onPressReleased();

        public void onItemLongPress(View view, CheckinItemBean item);
    }

    /**
     * The rotation animators repeat indefinitely, so they are cancelled here and the list cleared
     * once the container is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animators != null) {
            for (ObjectAnimator oa : animators) {
                if (oa != null) {
                    oa.cancel();
                }
            }
            animators.clear();
        }
    }
}
