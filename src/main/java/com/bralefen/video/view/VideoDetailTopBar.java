/*
 * Top bar of the video page with back and more buttons, slid vertically by the show and hide
 * animators the base class drives. setData supplies the feed and the page and source tags that the
 * more menu needs, and setDeleteListener supplies the menu's delete callback. setAlpha is
 * overridden to cross-fade a pink bar and bottom line against the normal bar instead of fading the
 * whole view.
 */
package com.bralefen.video.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.home.view.VideoDeletePopupMenuNew;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.video.menu.VideoDetailMoreMenu;
import com.bralefen.video.utils.VideoUtil;

public class VideoDetailTopBar extends VideoControllBaseView {

    public static final String TAG3 = "VideoDetailTopBar";

    private VideoDetailMoreMenu moreMenu;


    private String pageTag;
    private String sourceTag;

    private View pinkBar;
    private View bottomLine;

    private View normalBar;

    private BaseFocusFeed feed;

    private VideoDeletePopupMenuNew.DeleteVideoListener deleteListener;

    public void onDismiss(){

    }

    public VideoDetailTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_more)).setOnClickListener(this);
        // The pink bar and bottom line start fully transparent, so the normal bar shows first.
        pinkBar = findViewById(R.id.topbar_pink);
        if(pinkBar!=null) {
            pinkBar.setAlpha(0f);
        }
        bottomLine = findViewById(R.id.line_bottom);
        if(bottomLine!=null) {
            bottomLine.setAlpha(0f);
        }
        normalBar = findViewById(R.id.topbar_normal);
    }

    @Override
    public void setAlpha(float alpha) {
        // If any of the three bars is missing from the layout, the whole view fades instead.
        if(pinkBar==null || normalBar==null || bottomLine==null) {
            super.setAlpha(alpha);
            return;
        }
        pinkBar.setAlpha(alpha);
        bottomLine.setAlpha(alpha);
        normalBar.setAlpha(1-alpha);
    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored while the bar is animating or hidden.
        if(animating||!showing) return;
        int id = v.getId();
        switch (id) {
            case R.id.img_more:
                // The more menu needs a logged-in user; otherwise the login page opens.
                if(!UserUtils.isLogin()){
                    ActivityJumpUtils.jumpLoginActivity((Activity)getContext());
                    break;
                }
                showMoreMenu(v, feed);
                break;
            case R.id.img_back:
                // Back leaves full screen first; playback is exited only when not in full screen.
                if(getPlayManager2().isFullScreenMode()) {
                    getPlayManager2().exitFullScreen();
                }
                else {
                    getPlayManager2().exitPlay(false);
                }
                break;
        }
    }


    protected void showMoreMenu(View view, BaseFocusFeed feed) {
        if (feed == null) return;
        // The menu is kept so that isMoreMenuShowing can report its state.
        moreMenu = VideoUtil.showMoreMenu((Activity) view.getContext(), feed, pageTag, sourceTag,deleteListener);
    }


    public boolean isMoreMenuShowing() {
        if (moreMenu == null) {
            return false;
        }
        return moreMenu.isShowing();
    }

    @Override
    protected ObjectAnimator createShowAnimator() {
        // Slides in from one bar height above its place to 0 over 300 ms; the hide animator runs
        // the reverse.
        return ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, -getHeight(), 0).setDuration(300);
    }

    @Override
    protected ObjectAnimator createHideAnimator() {
        return ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, -getHeight()).setDuration(300);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_detail_top_bar;
    }


    public void setData(BaseFocusFeed feed, String pageTag, String sourceTag) {
        this.feed = feed;
        this.pageTag = pageTag;
        this.sourceTag = sourceTag;
    }

    public void setDeleteListener(VideoDeletePopupMenuNew.DeleteVideoListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void onFullScreenChanged() {
        // Auto-hide is scheduled only in full screen.
        if(!getPlayManager2().isFullScreenMode()) return;
        scheduleAutoHide();
    }
}
