/*
 * Binds a list that mixes live-room cards and banner rows, and picks one of two card layouts from
 * the style passed at construction. Each card row loads its cover, an optional label icon and an
 * optional edge image through the shared Fresco loader. It also fills its two text labels and sets
 * their colours according to the style, and plays a Lottie animation only while the feed reports
 * links. Banner rows hand the item's banner list to a carousel view. Item type 1 is a card and
 * type 2 a banner; any other type binds nothing.
 */
package com.bralefen.yuewan.adapter;

import android.animation.Animator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.yuewan.bean.PartyPageListBean;
import com.bralefen.yuewan.view.ActivityViewNew;

public class PartyPagerListAdapter extends BaseMultiItemQuickAdapter<PartyPageListBean, BaseViewHolder> {

    /**
     * Fixed at construction. On every bind it decides which fields go into the two text labels and
     * which colour they use, so a recycled view is always rebound under the same style.
     */
    private int styleType;

    public PartyPagerListAdapter(int styleType) {
        // Starts with no data; rows arrive later through the base adapter's data methods.
        super(null);
        this.styleType = styleType;
        // Style 2 maps card rows to layout gB and any other value to gA; the banner layout is the
        // same for every style.
        if (styleType == 2) {
            addItemType(1, R.layout.gB);
        } else {
            addItemType(1, R.layout.gA);
        }
        addItemType(2, R.layout.gC);
    }

    @Override
    protected void convert(BaseViewHolder helper, PartyPageListBean item) {
        switch (item.getItemType()) {
            case 1:
                LiveFeed liveFeed = item.getLiveFeed();
                // The lock marker shows only for feeds flagged as encrypted.
                helper.setVisible(R.id.DM, liveFeed.is_encryption);
                // An empty or null label_icon hides the label view instead of loading an empty
                // address.
                if (TextUtils.isEmpty(liveFeed.label_icon)) {
                    helper.setVisible(R.id.DF, false);
                } else {
                    helper.setVisible(R.id.DF, true);
                    FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) helper.getView(R.id.DF), liveFeed.label_icon);
                }
                FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) helper.getView(R.id.DH), liveFeed.image);
                // Without an edge image the overlay is set to GONE so it takes no space; otherwise
                // it is shown and loaded.
                if (TextUtils.isEmpty(liveFeed.edge)) {
                    helper.getView(R.id.tz).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.tz).setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) helper.getView(R.id.tz), liveFeed.edge);
                }

                // In style 2, DJ shows anchor_name and DE shows the author nickname. Otherwise DJ
                // shows the nickname and DE shows sub_title in bold. The nickname is only written
                // when author and nickname are both present; otherwise its label is cleared.
                if (styleType == 2) {
                    helper.setTextColor(R.id.DJ, mContext.getResources().getColor(R.color.gw));
                    helper.setTextColor(R.id.DE, mContext.getResources().getColor(R.color.gw));
                    helper.setText(R.id.DJ, liveFeed.anchor_name);
                    if (liveFeed.author != null && !TextUtils.isEmpty(liveFeed.author.nickname))
                        helper.setText(R.id.DE, liveFeed.author.nickname);
                    else
                        helper.setText(R.id.DE, "");
                } else {
                    ((TextView) helper.getView(R.id.DE)).getPaint().setFakeBoldText(true);
                    helper.setTextColor(R.id.DJ, mContext.getResources().getColor(R.color.as));
                    helper.setTextColor(R.id.DE, mContext.getResources().getColor(R.color.as));
                    if (liveFeed.author != null && !TextUtils.isEmpty(liveFeed.author.nickname))
                        helper.setText(R.id.DJ, liveFeed.author.nickname);
                    else
                        helper.setText(R.id.DJ, "");
                    helper.setText(R.id.DE, liveFeed.sub_title);
                }

                // The animation plays only when link_num is positive. Checking isAnimating first
                // keeps a rebind from restarting a loop that is already running. A row with no
                // links has its animation cancelled before the view is hidden.
                LottieAnimationView view = helper.getView(R.id.DG);
                if (liveFeed.link_num > 0) {
                    helper.setVisible(R.id.DG, true);
                    if (!view.isAnimating()) {
                        view.playAnimation();
                    }
                } else {
                    if (view.isAnimating()) {
                        view.cancelAnimation();
                    }
                    helper.setVisible(R.id.DG, false);
                }

                // Recycled views keep their animator listeners, so clearing them before adding one
                // stops listeners from piling up across binds.
                view.removeAllAnimatorListeners();
                view.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;
            case 2:
                // The banner carousel gets its fixed pager parameters and dot settings again on
                // every bind, before it receives the item's banner list.
                ActivityViewNew activityViewNew = helper.getView(R.id.DL);
                activityViewNew.setViewPagerParam(0,0,65,394);
                activityViewNew.setDot(false, true);
                activityViewNew.refreshData(item.getBanners());
                break;
        }
    }
}
