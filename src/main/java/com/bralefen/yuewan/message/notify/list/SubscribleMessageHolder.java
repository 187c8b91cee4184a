/*
 * Binds one SubscribeMessage to a row of layout hP: the fan_avatar image (loaded with loadImage,
 * not the rounded loader), the content text, and mTime formatted by MessageUtils.formatTime.
 * onCreate finds the views once and onSetValues fills them on each bind, so onCreate must have run
 * first.
 */
package com.bralefen.yuewan.message.notify.list;

import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.message.SubscribeMessage;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class SubscribleMessageHolder extends ItemViewHolder<SubscribeMessage> {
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
    public void onSetValues(SubscribeMessage item, PositionInfo info) {
        // The position is refreshed on every bind, because a recycled holder can be bound to a
        // different row.
        position = info.getPosition();
        FrescoImageLoader.getInstance().loadImage(auchor_iv, item.fan_avatar);
        sub_titile_tv.setText(item.content);
        sub_time_tv.setText(MessageUtils.formatTime(item.mTime));
    }

    @Override
    public int getLayoutId() {
        return R.layout.hP;
    }
}
