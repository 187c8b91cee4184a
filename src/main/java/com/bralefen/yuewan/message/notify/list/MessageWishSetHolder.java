/*
 * Binds one WishSetMessage to a row of layout lX, the same layout and view ids that
 * MessageWishSendHolder uses: a rounded avatar image from avatar, the content text, and mTime
 * formatted by MessageUtils.formatTime. MessageWishGiftSetActivity's adapter creates this holder
 * for every row. onCreate looks the views up once, and onSetValues, which runs on each bind,
 * depends on it having run first.
 */
package com.bralefen.yuewan.message.notify.list;

import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.message.WishSetMessage;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class MessageWishSetHolder extends ItemViewHolder<WishSetMessage> {
    SimpleDraweeView auchor_iv;
    protected int position;

    TextView sub_titile_tv;
    TextView sub_time_tv;
    ImageView subscribe_btn;

    @Override
    public void onCreate(int itemType) {
        auchor_iv = (SimpleDraweeView) getView().findViewById(R.id.ch);
        sub_titile_tv = (TextView) getView().findViewById(R.id.Qc);
        sub_time_tv = (TextView) getView().findViewById(R.id.Qb);
        subscribe_btn = (ImageView) getView().findViewById(R.id.Ql);


    }

    @Override
    public void onSetValues(WishSetMessage item, PositionInfo info) {
        // The position is refreshed on every bind, because a recycled holder can be bound to a
        // different row.
        position = info.getPosition();
        FrescoImageLoader.getInstance().loadRoundedImage(auchor_iv, item.avatar);
        sub_titile_tv.setText(item.content);
        sub_time_tv.setText(MessageUtils.formatTime(item.mTime));
    }

    @Override
    public int getLayoutId() {
        return R.layout.lX;
    }
}
