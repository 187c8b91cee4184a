/*
 * Helpers that pick the corner badge image and the sign label for a focus feed card, choosing
 * between small and large variants.
 */
package com.bralefen.main.feed.stagged;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.feed.SignIconManager;

/**
 * feed绘制展示类
 */
public class FeedDisplayUtils {

    public static String getCornerImage(BaseFocusFeed focusFeed, boolean showSign, boolean isLarge) {
        // Non-live feeds always use corner_small; live feeds switch to corner_big when isLarge is
        // set.
        String cornerImage = focusFeed.corner_small;

        if (focusFeed instanceof LiveFeed) {
            LiveFeed feed = (LiveFeed) focusFeed;
            cornerImage = isLarge ? feed.corner_big : feed.corner_small;
        }

        return cornerImage;
    }

    public static String getSignText(BaseFocusFeed focusFeed, boolean showSign, boolean isLarge) {
        if (!showSign) {
            return null;
        }

        String text = null;

        if (focusFeed instanceof LiveFeed) {
            LiveFeed feed = (LiveFeed) focusFeed;

            // Only the first sign key is used; an empty list, an empty key or a key
            // SignIconManager doesn't resolve gives null.
            if (feed != null && feed.sign != null) {
                if (feed.sign.size() > 0) {
                    String key = feed.sign.get(0);
                    if (!TextUtils.isEmpty(key)) {
                        SignIconManager.SignImageBean b = SignIconManager.getInstance().getSignImage(key);
                        if (b != null) {
                            String url = null;
                            if (b.url != null) url = b.url.trim();
                            if (b.text != null) text = b.text.trim();

                            // In large mode the trimmed url replaces the text, so the result is an
                            // image url, or null if the bean has none.
                            if (isLarge) {
                                text = url;
                            }
                        }
                    }
                }
            }
        }

        return text;
    }
}
