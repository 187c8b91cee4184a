package com.bralefen.profile.me;

import android.content.Context;
import android.graphics.Bitmap;

import com.engine.stackblur.StackBlurManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.utils.ActivityJumpUtils;

public class KotlinHelper {

    /**
     * Null-safe: a null bean gives null instead of throwing.
     */
    static EquipmentsBean getEquipments(AuchorBean bean) {
        if(bean == null) {
            return null;
        }
        return bean.equipments;
    }
    public static Bitmap blurBitmap(Bitmap sentBitmap) {
        // Passes a fixed 30 to StackBlurManager.process on a manager built from the given bitmap.
        return new StackBlurManager(sentBitmap).process(30);
    }

    /**
     * 跳转关注
     */
    public static void jumpToFocus(BaseFeed feed,Context context, String channel, String url, int followid, String from) {
        // Forwards all arguments unchanged.
        ActivityJumpUtils.jumpFocuse(feed,context, channel, url, followid, from);
    }

    /**
     * 跳转作品: opens the feed in the watch pager, which pages through the feeds stored under from.
     */
    public static void jumpToFeed(BaseFocusFeed feed, Context context, String source, String from, int position, String channel) {
        ActivityJumpUtils.jumpFocuse(feed, context, from, channel, position, source);
    }
}
