/*
 * Binds live-room feeds into chat list rows with a cover image, the author's nickname, the room id
 * and a mic-activity marker; items of other feed types are left unbound.
 */
package com.bralefen.yuewan.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;

public class ChatListAdapter extends BaseQuickAdapter<BaseFeed, BaseViewHolder> {

    public ChatListAdapter() {
        super(R.layout.bh);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseFeed item) {
        if (item instanceof LiveFeed) {
            LiveFeed liveFeed = (LiveFeed) item;
            FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) helper.getView(R.id.jE), liveFeed.image);
            // Without a nickname the text is cleared.
            if (liveFeed.author != null && !TextUtils.isEmpty(liveFeed.author.nickname)) {
                helper.setText(R.id.hC, liveFeed.author.nickname);
            } else {
                helper.setText(R.id.hC, "");
            }
            // The room number follows a literal "ID" and two spaces.
            helper.setText(R.id.hB, "ID" + "  " + liveFeed.publicroom);
            // Any non-zero open_mic_act shows the marker; when hidden it is invisible rather than
            // gone, so it keeps its space.
            helper.setVisible(R.id.nb, liveFeed.open_mic_act != 0);
        }
    }
}
