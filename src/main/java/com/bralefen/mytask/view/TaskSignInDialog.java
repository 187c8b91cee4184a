/*
 * Shows a sign-in result dialog with seven daily reward slots, each slot a set of five views held
 * in a CommonItemView. The constructor sets the layout, and bindViews collects the slots into
 * items in day order, so items.get(0) is day 1. showSignIn then fills each slot from the award
 * list, marks the days up to the signed-in day as checked and fades in the current day. One second
 * later it shows a toast listing the rewards. Clicking the view with id iknow_btn closes the
 * dialog.
 */
package com.bralefen.mytask.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.mytask.bean.TaskRewardBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskSignInDialog extends CustomBaseDialog {

    /**
     * Kept to read string resources in showSignIn.
     */
    private Context context;

    private LinearLayout dayRow1;
    private RelativeLayout dayLayout1;
    private SimpleDraweeView giftImage1;
    private TextView giftContent1;
    private TextView giftDay1;
    private View giftBg1;
    private RelativeLayout dayLayout2;
    private SimpleDraweeView giftImage2;
    private TextView giftContent2;
    private TextView giftDay2;
    private View giftBg2;
    private RelativeLayout dayLayout3;
    private SimpleDraweeView giftImage3;
    private TextView giftContent3;
    private TextView giftDay3;
    private View giftBg3;
    private RelativeLayout dayLayout4;
    private SimpleDraweeView giftImage4;
    private TextView giftContent4;
    private TextView giftDay4;
    private View giftBg4;

    private LinearLayout dayRow2;
    private RelativeLayout dayLayout5;
    private SimpleDraweeView giftImage5;
    private TextView giftContent5;
    private TextView giftDay5;
    private View giftBg5;
    private RelativeLayout dayLayout6;
    private SimpleDraweeView giftImage6;
    private TextView giftContent6;
    private TextView giftDay6;
    private View giftBg6;
    private RelativeLayout dayLayout7;
    private SimpleDraweeView giftImage7;
    private TextView giftContent7;
    private TextView giftDay7;
    private View giftBg7;

    private TextView iKnowButton;
    private TextView titleView;
    private TextView contentText;

    /**
     * Slots in day order; showSignIn looks a day up at index day - 1, so the add order in
     * bindViews must stay day 1 to day 7.
     */
    private List<CommonItemView> items = new ArrayList<CommonItemView>();

    public TaskSignInDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.signin_success_dialog);
        bindViews();
    }

    /**
     * Must run after setContentView, since every lookup searches the dialog's content layout.
     */
    private void bindViews(){
        iKnowButton = (TextView) findViewById(R.id.iknow_btn);

        titleView = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.content);

        dayRow1 = (LinearLayout) findViewById(R.id.layout1);
        dayLayout1 = (RelativeLayout) findViewById(R.id.view1);
        giftImage1 = (SimpleDraweeView) findViewById(R.id.signin_img1);
        giftContent1 = (TextView) findViewById(R.id.content_gift1);
        giftDay1 = (TextView) findViewById(R.id.tv_gift_day1);
        giftBg1 = findViewById(R.id.gift_bg1);
        items.add(new CommonItemView(dayLayout1, giftImage1, giftContent1, giftDay1, giftBg1));

        dayLayout2 = (RelativeLayout) findViewById(R.id.view2);
        giftImage2 = (SimpleDraweeView) findViewById(R.id.signin_img2);
        giftContent2 = (TextView) findViewById(R.id.content_gift2);
        giftDay2 = (TextView) findViewById(R.id.tv_gift_day2);
        giftBg2 = findViewById(R.id.gift_bg2);
        items.add(new CommonItemView(dayLayout2, giftImage2, giftContent2, giftDay2, giftBg2));

        dayLayout3 = (RelativeLayout) findViewById(R.id.view3);
        giftImage3 = (SimpleDraweeView) findViewById(R.id.signin_img3);
        giftContent3 = (TextView) findViewById(R.id.content_gift3);
        giftDay3 = (TextView) findViewById(R.id.tv_gift_day3);
        giftBg3 = findViewById(R.id.gift_bg3);
        items.add(new CommonItemView(dayLayout3, giftImage3, giftContent3, giftDay3, giftBg3));

        dayLayout4 = (RelativeLayout) findViewById(R.id.view4);
        giftImage4 = (SimpleDraweeView) findViewById(R.id.signin_img4);
        giftContent4 = (TextView) findViewById(R.id.content_gift4);
        giftDay4 = (TextView) findViewById(R.id.tv_gift_day4);
        giftBg4 = findViewById(R.id.gift_bg4);
        items.add(new CommonItemView(dayLayout4, giftImage4, giftContent4, giftDay4, giftBg4));


        dayRow2 = (LinearLayout) findViewById(R.id.layout2);
        dayLayout5 = (RelativeLayout) findViewById(R.id.view5);
        giftImage5 = (SimpleDraweeView) findViewById(R.id.signin_img5);
        giftContent5 = (TextView) findViewById(R.id.content_gift5);
        giftDay5 = (TextView) findViewById(R.id.tv_gift_day5);
        giftBg5 = findViewById(R.id.gift_bg5);
        items.add(new CommonItemView(dayLayout5, giftImage5, giftContent5, giftDay5, giftBg5));

        dayLayout6 = (RelativeLayout) findViewById(R.id.view6);
        giftImage6 = (SimpleDraweeView) findViewById(R.id.signin_img6);
        giftContent6 = (TextView) findViewById(R.id.content_gift6);
        giftDay6 = (TextView) findViewById(R.id.tv_gift_day6);
        giftBg6 = findViewById(R.id.gift_bg6);
        items.add(new CommonItemView(dayLayout6, giftImage6, giftContent6, giftDay6, giftBg6));

        dayLayout7 = (RelativeLayout) findViewById(R.id.view7);
        giftImage7 = (SimpleDraweeView) findViewById(R.id.signin_img7);
        giftContent7 = (TextView) findViewById(R.id.content_gift7);
        giftDay7 = (TextView) findViewById(R.id.tv_gift_day7);
        giftBg7 = findViewById(R.id.gift_bg7);
        items.add(new CommonItemView(dayLayout7, giftImage7, giftContent7, giftDay7, giftBg7));

        // The dialog itself handles the click; onClick dismisses only for iknow_btn.
        iKnowButton.setOnClickListener(this);
        // Fills the content text with an empty day count until showSignIn supplies total_days.
        contentText.setText(Html.fromHtml(StringUtils.getAppString(R.string.signin_content, "")));
    }

    /**
     * Holds the container, icon, description, day label and check background of one day slot; the
     * no-argument constructor leaves all five null.
     */
    static class CommonItemView{
        public RelativeLayout container;
        public SimpleDraweeView image;
        public TextView content;
        public TextView day;
        public View bg;

        CommonItemView(){

        }

        CommonItemView(RelativeLayout container, SimpleDraweeView image, TextView content, TextView day, View bg){
            this.container = container;
            this.image = image;
            this.content = content;
            this.day = day;
            this.bg = bg;
        }
    }

    /**
     * Does nothing when either argument is null. A checked slot gets the checked background, a
     * transparent container and one shared highlight color on both text views. An unchecked slot
     * hides its check background, uses the unselected drawable and puts a second shared color on
     * both text views. show_effect only matters for checked slots.
     */
    private void bindAwardItem(TaskRewardBean.SignIn.AwardItem item, CommonItemView itemView, boolean checked, boolean show_effect){
        if (item == null || itemView == null)
            return;

        itemView.content.setText(item.award_desc);
        FrescoImageLoader.getInstance().loadImage(itemView.image,item.icon);
        if (checked){
            itemView.bg.setBackgroundResource(R.drawable.signin_gift_checked);
            if (show_effect) {
                // Alpha is reset to zero first so the fade starts from invisible; the animation
                // then raises it to one over 1000 ms, speeding up as it goes.
                itemView.bg.setAlpha(0f);
                itemView.bg.animate().alpha(0f).alpha(1f).setDuration(1000).setInterpolator(new AccelerateInterpolator()).start();
            }
            itemView.container.setBackgroundResource(R.color.transparent);
            // The color strings are fixed literals, so parseColor does not throw here.
            itemView.day.setTextColor(Color.parseColor("#FF409C"));
            itemView.content.setTextColor(Color.parseColor("#FF409C"));
        }else{
            itemView.bg.setVisibility(View.INVISIBLE);
            itemView.container.setBackgroundResource(R.drawable.signin_gift_bg_unselected);
            itemView.day.setTextColor(Color.parseColor("#A5A1A1"));
            itemView.content.setTextColor(Color.parseColor("#A5A1A1"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iknow_btn){
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Does nothing if bean or its signin is null. Example: with signin.day 3, the award items for
     * days 1 to 3 are checked, day 3 fades in, and days 4 to 7 stay unchecked.
     */
    public void showSignIn(final TaskRewardBean bean){
        if (bean != null && bean.signin != null){
            titleView.setText(context.getResources().getText(R.string.signin_success_title));
            // Replaces the placeholder content from bindViews with the real total_days.
            contentText.setText(Html.fromHtml(StringUtils.getAppString(R.string.signin_content, bean.signin.total_days)));
            for (TaskRewardBean.SignIn.AwardItem item : bean.signin.award_list){
                // The slot index is day - 1, so day 1 fills items[0]. Entries whose day is past
                // the number of day slots are skipped. A day counts as checked when the signed-in
                // day has reached it, and only the current day gets the fade effect.
                if (item.day - 1 < items.size()){
                    bindAwardItem(item, items.get(item.day - 1), bean.signin.day >= item.day, item.day == bean.signin.day);
                }
            }
            // Posting through contentText delays the toast by 1000 ms, the same length as the fade
            // on the current day's slot, so the toast comes after it; bean is final so the
            // Runnable can capture it.
            contentText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRewardToast(bean);
                }
            }, 1000);
        }
    }

    /**
     * Builds name*num pairs joined by commas and drops the trailing comma; for items (coin, 5) and
     * (card, 2) the text is coin*5,card*2. Any null link from bean to item_list, or an empty list,
     * leaves the builder empty, and then no toast is shown.
     */
    private void showRewardToast(TaskRewardBean bean){
        StringBuilder stringBuilder = new StringBuilder();
        if ( bean != null && bean.dialog != null && bean.dialog.content != null && bean.dialog.content.item_list != null ){
            for (TaskRewardBean.Dialog.Content.Item item : bean.dialog.content.item_list){
                stringBuilder.append(item.name+"*"+item.num+",");
            }
            if (stringBuilder.length() > 0){
                stringBuilder.deleteCharAt(stringBuilder.length()-1);
            }
        }
        if (stringBuilder.length() > 0) {
            // The fixed prefix text is joined directly to the list with no separator.
            ToastUtils.showToastText(getContext(), "恭喜您获得" + stringBuilder.toString());
        }
    }
}
