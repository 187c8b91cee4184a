/*
 * Rearranges LiveFragment's overlay views when the screen mode changes by rewriting their
 * RelativeLayout parameters in place. For Landscape it first calls onLinkStart and clears the vote
 * surface, then sets margins and right alignment. Any other mode stacks roomSubscript under
 * incomeView and guardAnimView under roomSubscript, and moves contentView2 off the parent bottom.
 * The fragment's view fields are read directly, so they must be set before any mode switch.
 */
package com.bralefen.live;

import android.widget.RelativeLayout;

import com.bralefen.kmusic.KMusicManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtils;

public class LiveScreenSwitchHelperImpl extends ScreenSwitchHelper {
    /**
     * Assigned once in the constructor; every view touched below is read from it on each call.
     */
    public LiveFragment liveFragment = null;

    public LiveScreenSwitchHelperImpl(LiveFragment f) {
        liveFragment = f;
    }

    @Override
    public void switchScreenMode(ScreenMode screenMode) {
        if (screenMode == ScreenMode.Landscape) {
            liveFragment.onLinkStart();
            RelativeLayout.LayoutParams paramsGe = (RelativeLayout.LayoutParams) liveFragment
                    .gradualLayout.getLayoutParams();
            // Left and bottom margins of 10 dp, right 60 dp and top 0.
            paramsGe.setMargins(KMusicManager.dipToPx(10), 0,
                    KMusicManager.dipToPx(60),
                    KMusicManager.dipToPx(10));
            liveFragment.gradualLayout.setLayoutParams(paramsGe);
            RelativeLayout.LayoutParams paramsRs = (RelativeLayout.LayoutParams) liveFragment
                    .roomSubscript.getLayoutParams();
            paramsRs.setMargins(0, 0, 0, 0);
            paramsRs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            liveFragment.roomSubscript.setLayoutParams(paramsRs);
            // reset runs before finish(true), so the vote surface is cleared and closed whenever
            // landscape is entered.
            liveFragment.voteSurface.reset();
            // finish vote
            liveFragment.voteSurface.finish(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    liveFragment.hotTipNoticeView.getLayoutParams();
            // The hot tip, rank change and active notices each get a 40 dp top margin with their
            // other margins set to 0.
            layoutParams.setMargins(0, KMusicManager.dipToPx(40), 0, 0);
            liveFragment.hotTipNoticeView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutChallenge = (RelativeLayout.LayoutParams)
                    liveFragment.authorRankChangeView.getLayoutParams();
            layoutChallenge.setMargins(0, KMusicManager.dipToPx(40), 0, 0);
            liveFragment.authorRankChangeView.setLayoutParams(layoutChallenge);

            RelativeLayout.LayoutParams plunderParams = (RelativeLayout.LayoutParams)
                    liveFragment.activeNoticeView
                            .getLayoutParams();
            plunderParams.setMargins(0, KMusicManager.dipToPx(40), 0, 0);
            liveFragment.activeNoticeView.setLayoutParams(plunderParams);

            int dipToPxToBottom = 40;
            ViewUtils
                    .setMargins(liveFragment.exceedRankNoticeView, 0,
                            dipToPxToBottom, 0, 0);
        } else {
            RelativeLayout.LayoutParams paramsRs = (RelativeLayout.LayoutParams) liveFragment
                    .roomSubscript.getLayoutParams();
            // Keeps the existing right margin and sets a 10 dp top margin for the view placed
            // below incomeView.
            paramsRs.setMargins(0, KMusicManager.dipToPx(10), paramsRs.rightMargin, 0);
            paramsRs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsRs.addRule(RelativeLayout.BELOW, liveFragment.incomeView.getId());
            liveFragment.roomSubscript.setLayoutParams(paramsRs);

            RelativeLayout.LayoutParams paramsGuard = (RelativeLayout.LayoutParams)
                    liveFragment.guardAnimView.getLayoutParams();
            paramsGuard.setMargins(paramsGuard.leftMargin, 0, paramsGuard.rightMargin, 0);
            paramsGuard.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Chains below roomSubscript, which is itself below incomeView, giving incomeView,
            // roomSubscript, guardAnimView from top down.
            paramsGuard.addRule(RelativeLayout.BELOW, liveFragment.roomSubscript.getId());
            liveFragment.guardAnimView.setLayoutParams(paramsGuard);
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)
                    liveFragment.contentView2
                            .getLayoutParams();
            // A subject of 0 removes the ALIGN_PARENT_BOTTOM rule, so the 365 dp top margin places
            // the view from the top instead.
            rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rParams.setMargins(rParams.leftMargin, DisplayUtils.dpToPx(365f), rParams.rightMargin,
                    rParams.bottomMargin);
            liveFragment.contentView2.setLayoutParams(rParams);
        }
    }
}
