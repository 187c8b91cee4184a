/*
 * A horizontal row of three ranking avatars inflated from its own layout, filled by position
 * through setRankAvatars with a default icon for missing entries. The static openContributeList
 * opens the contribution web page for a user and records a click event.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FansCountributeView extends LinearLayout {
    /**
     * Holds the first, second and third avatar views in that order, so index i shows
     * avatars.get(i).
     */
    protected List<SimpleDraweeView> rankViews = new ArrayList<>();


    public FansCountributeView(Context context) {
        super(context);
        initViews(context);
    }

    public FansCountributeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FansCountributeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called by every constructor; inflate attaches the layout to this view before the avatar
     * views are looked up.
     */
    public void initViews(Context context) {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.fans_contribute_view, this);
        RoundedImageView firstAvatar = (RoundedImageView) findViewById(R.id.rank_first_iv);
        rankViews.add(firstAvatar);
        RoundedImageView secondAvatar = (RoundedImageView) findViewById(R.id.rank_second_iv);
        rankViews.add(secondAvatar);
        RoundedImageView thirdAvatar = (RoundedImageView) findViewById(R.id.rank_third_iv);
        rankViews.add(thirdAvatar);

    }

    public void setRankAvatars(List<String> avatars) {
       // A null list leaves all three avatars as they were.
       if (avatars == null) {
           return ;
       }
        FrescoImageLoader loader = FrescoImageLoader.getInstance();
        int avatarSize = avatars.size();
        for (int i = 0; i < rankViews.size(); i++) {
            SimpleDraweeView imageView = rankViews.get(i);
            // Indexes past the list or holding empty strings get the default icon. For example,
            // ["a", ""] loads "a" into the first view and the default icon into the other two.
            // Only the image branch sets the view visible.
            if (i < avatarSize && !TextUtils.isEmpty(avatars.get(i))) {
                imageView.setVisibility(VISIBLE);
                loader.displayImage(imageView, avatars.get(i));
            } else {
                loader.displayResource(imageView, R.drawable.host_rank_default_icon);
            }
        }
    }

    public static void openContributeList(String uid, Context context) {
        // Opens the contribution page for uid, not full screen, with refresh and share shown; the
        // context is used only for the click event.
        JumpUtils.H5Inner.url(StringUtils.getContributionUrl(false)).userId(uid).fullScreen(false).showRefresh(true).showShare(true).start();
        EventAgentWrapper.onEvent(context,"personal_contribute_list_click");
    }

}
