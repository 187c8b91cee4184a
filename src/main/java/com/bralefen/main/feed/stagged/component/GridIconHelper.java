/*
 * Picks the drawable resource for a feed's type badge. A forwarded feed is first replaced by its
 * origin, so the badge reflects the forwarded content rather than the forward itself.
 */
package com.bralefen.main.feed.stagged.component;

import com.bralefen.baseui.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;

public class GridIconHelper {

    public static int getIconRes(BaseFocusFeed baseFeed) {

        BaseFocusFeed feed = baseFeed;
        if (feed instanceof ForwardFeed) {
            feed = ((ForwardFeed)feed).origin;
        }

        final int type = feed.type;
        switch (type) {
            case 1: {
                // Type 1 is cast to LiveFeed, so a type-1 feed of any other class throws. VR is
                // checked before privacy, so a private VR live gets the VR label.
                LiveFeed liveFeed = (LiveFeed) feed;
                if (liveFeed.isVR()) {
                    return R.drawable.label_vr_middle;
                }
                if (liveFeed.isPrivacy()) {
                    return R.drawable.living_vip_big;
                }
                return R.drawable.living_new_big;
            }
            case 2: {
                ReplayFeed replayFeed = (ReplayFeed) feed;
                if (replayFeed.isPrivacy()) {
                    return R.drawable.label_secretreplay_middle;
                }
                return R.drawable.replay_small;
            }
            case 4: {
                return R.drawable.video_small;
            }
            // Any type other than 1, 2 and 4 falls back to the same drawable as an ordinary live.
            default:
                return R.drawable.living_new_big;
        }
    }
}
