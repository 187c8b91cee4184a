/*
 * One click handler shared by staggered feed cards that turns each callback into navigation:
 * profile, topic list, moment and video screens, in-app web pages or the feed's own target. It
 * keeps the context used to start screens, plus a page name and source tag that are passed along
 * with cover clicks. Operation and not-like clicks do nothing.
 */
package com.bralefen.main.feed.stagged;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.main.feed.stagged.grid.GridActivityView;
import com.bralefen.moment.MomentActivity;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.video.utils.VideoUtil;

public class StaggeredFeedViewListenerImpl implements StaggeredViewListener, GridActivityView.Listener{

    private Context context;

    private String pageName;

    private final String sourceTag;

    public StaggeredFeedViewListenerImpl(Context context, String pageName) {
        // Without a source tag, cover clicks are reported with "staggered".
        this(context, pageName, "staggered");
    }

    public StaggeredFeedViewListenerImpl(Context context, String pageName, String sourceTag) {
        this.context = context;
        this.pageName = pageName;
        this.sourceTag = sourceTag;
    }

    @Override
    public void onOperationClick(View view, BaseFeed feed) {
        //nothing
    }

    @Override
    public void onMomentClick(View v, BaseFeed baseFeed) {
        EventAgentWrapper.onEvent(v.getContext(), "click_moments_highlights");
        if (UserUtils.isLoggedIn()) {
            // The intent is built from the clicked view's context but started from the stored one;
            // logged-out users go to login instead, which needs the view's context to be an
            // Activity.
            Intent intent = new Intent(v.getContext(), MomentActivity.class);
            // 5 = 转发
            if(baseFeed.type == 5){
                // A forward sends the relateid of its origin rather than its own.
                intent.putExtra("relateid",((ForwardFeed)baseFeed).origin.relateid);
            }else {
                intent.putExtra("relateid", baseFeed.relateid);
            }
            context.startActivity(intent);
        } else {
            ActivityJumpUtils.jumpLoginActivity((Activity)v.getContext());
        }
    }

    @Override
    public void onVideoClick(View v, BaseFeed feed, String videoId) {
        if(feed==null){
            return ;
        }

        EventAgentWrapper.onEvent(v.getContext(), "moments_video_play_success");

        VideoUtil.openMomentVideo(context, "feed_list", feed.relateid, videoId, null,null);
    }

    @Override
    public void onAuthorClick(View v, BaseFocusFeed feed, AuchorBean bean) {
        if (bean != null) {
            PersonalActivity.start(context, bean.uid, "", 0);
        }
    }


    @Override
    public void onChannelClick(View v, BaseFocusFeed feed, String id, boolean isVertical) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // An id of "42" gives title "tag_42" and page name "banner_tag_42"; the local pageName
        // hides the field for this call.
        String title = "tag_" +id;
        String pageName = "banner_" + title;
        ActivityJumpUtils.jumpTopicListCategoryActivity(context, id, title, pageName, isVertical, isVertical);
    }

    @Override
    public void onCoverClick(View v, BaseFocusFeed feed) {
        // Uses the sourceTag and pageName given at construction.
        ActivityJumpUtils.jumpFocuse(feed, context, sourceTag, pageName, -1, "channel");
    }

    @Override
    public void onActivityClick(View v, ActivityInfo feed, String url) {
        JumpUtils.H5Inner.create(url).start(context);
    }

    @Override
    public void onNotLikeClick(View v, BaseFocusFeed feed) {
        //nothing
    }
}
