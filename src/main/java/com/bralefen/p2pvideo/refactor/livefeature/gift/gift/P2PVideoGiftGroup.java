package com.bralefen.p2pvideo.refactor.livefeature.gift.gift;

import android.view.View;

import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.views.VoteSurface;

/**
 * 1v1 视频页的礼物区：与直播间相同的左侧连送与大礼物队列
 */
public class P2PVideoGiftGroup extends GiftGroup {

    public P2PVideoGiftGroup(View view, VoteSurface voteSurface, LeftGiftAnimView.OnAnimItemClickListener listener) {
        super(view, voteSurface, listener);
    }
}
