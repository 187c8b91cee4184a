/*
 * Singleton listener that the staggered feed presenter receives from the explore fragment's
 * factory. It reports banner exposure with the logged-in user's uid, opens focus feeds from item
 * clicks (after a tourist login when OptimizeService asks for one), and opens activity targets as
 * inner H5 pages.
 */
package com.bralefen.main.exploretag.classify

import android.content.Context
import android.text.TextUtils
import com.bralefen.advertmanager.AdReportManager
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.manager.WatchesPagerManager
import com.bralefen.optimizelogin.OptimizeService
import com.bralefen.profile.me.KotlinHelper
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.StaggeredFeedPresenter
import com.bralefen.user.UserUtils
import com.bralefen.utils.JumpUtils

object StaggeredListenerImpl : StaggeredFeedPresenter.Listener {
    override fun onBannerClick(cardInfo: CardInfo?, adapterPosition: Int, pageName: String) {
        // Nothing is reported without both a target and ad_param or with a negative position.
        if (cardInfo == null || adapterPosition < 0 || TextUtils.isEmpty(cardInfo.target) || TextUtils.isEmpty(cardInfo.ad_param)) {
            return
        }
        // Stays null for logged-out users, and the exposure is still reported.
        var uid: String? = null
        if (UserUtils.isLoggedIn()) {
            val auchorBean = UserUtils.getCurrentUser()
            if (auchorBean != null) {
                uid = auchorBean.uid
            }
        }
        AdReportManager.getInstance().reportExposure(pageName, adapterPosition, uid, cardInfo.ad_param)
    }

    override fun onItemClick(feedCategory: FeedCategory, positionOfTabs: Int, position: Int, feedInPage: List<BaseFeed>, baseFeed: BaseFeed, tag: String, from: String, first: Int, context: Context) {
        // Clicks on any other feed type are ignored.
        if (baseFeed is BaseFocusFeed) {
            val source = "squarechannel_$from"
            if (OptimizeService.isEnabled() && OptimizeService.needTouristLogin()) {
                val optimizeService = OptimizeService(context)
                OptimizeService.setAuthorUid(baseFeed.author.uid)
                OptimizeService.setRelateId(baseFeed.relateid)
                // The feed is opened from both callbacks, so it opens whichever way the login
                // ends.
                optimizeService.touristLogin(object : OptimizeService.TouristCallBack {
                    override fun onResult(flag: Boolean) {
                        openFeed(baseFeed, source, tag, first, feedInPage, context)
                    }

                    override fun onFinish() {
                        openFeed(baseFeed, source, tag, first, feedInPage, context)
                    }
                })
            } else {
                openFeed(baseFeed!!, source, tag, first, feedInPage, context)
            }
        }

    }

    /**
     * The page list is stored under the tag before the jump, so the focus pager can page through
     * the same feeds; position here is the first value passed to onItemClick.
     */
    private fun openFeed(baseFeed: BaseFocusFeed, source: String, from: String, position: Int, list: List<BaseFeed>, context: Context) {

        WatchesPagerManager.getInstance().setFeeds(from, list)
        KotlinHelper.jumpToFocus(baseFeed, context, source, from, position, "channel")

    }

    override fun onActivityClick(feedCategory: FeedCategory, positionOfTabs: Int, target: String, position: Int, context: Context) {
        // The target is opened as an inner H5 page, with no check for an empty target.
        JumpUtils.H5Inner.open(target).launchIn(context)
    }

}
