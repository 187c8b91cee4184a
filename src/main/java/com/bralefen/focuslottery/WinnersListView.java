/*
 * Lays out winner avatars and nicknames in centred rows of five inside one vertical LinearLayout,
 * sizing each item by the number of winners. setWinners fills each item at once. setWinnersDelay
 * builds the same grid with blank items and keeps a holder per winner, so the caller can reveal
 * them one at a time with showHolder, by list index. Both setters first clear the previous rows,
 * winners and holders. rowSpace must be set before a setter is called to affect its rows.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WinnersListView extends RelativeLayout{

    /**
     * Winner i goes into row i / 5, and a new row starts whenever i % 5 is 0.
     */
    private static final int PER_ROW_COUNT = 5;

    private LinearLayout container;

    private List<LotteryUser> winners = new ArrayList<>();
    /**
     * Filled only by setWinnersDelay, in the same order as winners, so a holder's index equals its
     * winner's list index.
     */
    private List<ViewHolder> holders = new ArrayList<>();

    /**
     * These sizes start with the defaults from initViews. updateSizes overwrites them on every
     * setter call, and addWinnerItem reads them for each item.
     */
    private int itemWidth;
    private int nicknameWidth;
    private int nicknameTopMargin;
    private int rowSpace;

    private LayoutInflater inflater;
    /**
     * The row that receives new items. It is replaced every fifth item.
     */
    private LinearLayout currentRow;

    private int delayIndex;

    public WinnersListView(Context context) {
        this(context,null);
    }

    public WinnersListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WinnersListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);
        // The container takes full width and its own height, centred vertically, so a short grid
        // sits in the middle of this view.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(container, lp);
        inflater = LayoutInflater.from(context);

        itemWidth = DisplayUtils.dip2px(65f);
        nicknameWidth = DisplayUtils.dip2px(45f);
        nicknameTopMargin = DisplayUtils.dip2px(3f);
        rowSpace = DisplayUtils.dip2px(12f);
    }

    /**
     * The value is in pixels, not dp, and applies only to rows built after this call.
     */
    public void setRowSpace(int rowSpace){
        this.rowSpace = rowSpace;
    }

    /**
     * A null or empty list leaves the view empty. Example: 12 winners give rows of 5, 5 and 2,
     * with rowSpace above the second and third rows.
     */
    public void setWinners(List<LotteryUser> newWinners){
        winners.clear();
        container.removeAllViews();
        holders.clear();

        if(newWinners == null || newWinners.size() <= 0){
            return;
        }

        winners.addAll(newWinners);
        final int count = newWinners.size();
        updateSizes(count);

        for(int i = 0; i < count; i++){
            if(i % PER_ROW_COUNT == 0){
                currentRow = new LinearLayout(getContext());
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(i > 0){
                    lp.setMargins(0, rowSpace, 0, 0);
                }
                container.addView(currentRow, lp);
            }

            addWinnerItem(currentRow, winners.get(i), false);


        }
    }

    /**
     * One winner gets 120 dp items with 108 dp names. Two to four get 76 dp and 68 dp, and five or
     * more get 65 dp and 45 dp. The name's top margin is 10 dp up to five winners and 3 dp above
     * that.
     */
    private void updateSizes(int count){
        if(count == 1){
            itemWidth = DisplayUtils.dip2px(120f);
            nicknameWidth = DisplayUtils.dip2px(108f);
            nicknameTopMargin = DisplayUtils.dip2px(10f);
        }else if(count < 5){
            itemWidth = DisplayUtils.dip2px(76f);
            nicknameWidth = DisplayUtils.dip2px(68f);
            nicknameTopMargin = DisplayUtils.dip2px(10f);
        }else{
            itemWidth = DisplayUtils.dip2px(65f);
            nicknameWidth = DisplayUtils.dip2px(45f);
            if(count == 5){
                nicknameTopMargin = DisplayUtils.dip2px(10f);
            }else{
                nicknameTopMargin = DisplayUtils.dip2px(3f);
            }
        }
    }

    /**
     * Builds the same grid as setWinners, but the items stay blank until showHolder binds them.
     */
    public void setWinnersDelay(List<LotteryUser> newWinners){
        winners.clear();
        container.removeAllViews();
        holders.clear();
        delayIndex = 0;

        if(newWinners == null || newWinners.size() <= 0){
            return;
        }

        winners.addAll(newWinners);
        final int count = newWinners.size();
        updateSizes(count);
        for(int i = 0; i < count; i++){
            if(i % PER_ROW_COUNT == 0){
                currentRow = new LinearLayout(getContext());
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(i > 0){
                    lp.setMargins(0, rowSpace, 0, 0);
                }
                container.addView(currentRow, lp);
            }

            addWinnerItem(currentRow, winners.get(i), true);


        }
    }

    /**
     * The item is inflated with a null parent, so its size is set here: itemWidth wide and its own
     * height. The nickname's params are cast to LinearLayout.LayoutParams, so the nickname must
     * sit directly in a LinearLayout in the item layout.
     */
    private void addWinnerItem(LinearLayout row, LotteryUser w, boolean delay){
        View item = inflater.inflate(R.layout.lottery_user_item, null);
        LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.addView(item, itemLP);

        SimpleDraweeView avatarView = (SimpleDraweeView) item.findViewById(R.id.lottery_user_avatar);
        TextView nicknameView = (TextView) item.findViewById(R.id.lottery_user_nickname);
        LinearLayout.LayoutParams nicknameLP = (LinearLayout.LayoutParams) nicknameView.getLayoutParams();
        nicknameLP.width = nicknameWidth;
        nicknameLP.topMargin = nicknameTopMargin;

        if(delay){
            final ViewHolder holder = new ViewHolder();
            holder.avatar = avatarView;
            holder.nickname = nicknameView;
            holder.user = w;
            holders.add(holder);
        }else{
            FrescoImageLoader.getInstance().loadImage(avatarView,w.avatar);
            nicknameView.setText(w.nickname);
        }


    }

    /**
     * An index out of range returns quietly. That includes any call after setWinners, which leaves
     * holders empty. Calling it twice for the same index loads the avatar again.
     */
    public void showHolder(int index){
        if(index <= -1 || index >= holders.size()){
            return;
        }

        final ViewHolder holder = holders.get(index);
        if(holder != null){
            holder.bind();
        }
    }



    static class ViewHolder{
        SimpleDraweeView avatar;
        TextView nickname;

        LotteryUser user;

        /**
         * Loads the avatar and sets the nickname from the winner stored when the blank item was
         * built.
         */
        public void bind(){
            FrescoImageLoader.getInstance().loadImage(avatar, user.avatar);
            nickname.setText(user.nickname);
        }
    }
}
