package com.bralefen.yuewan.message.notify.list;

import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.message.PraiseMessage;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class MessagePraiseHolder extends ItemViewHolder<PraiseMessage> {

    protected int position;
    SimpleDraweeView auchor_iv;
    TextView sub_titile_tv;
    TextView sub_time_tv;
    ImageView subscribe_btn;
    SimpleDraweeView dynamic_ic;

    @Override
    public void onCreate(int position) {
        auchor_iv = (SimpleDraweeView) getView().findViewById(R.id.ch);
        sub_titile_tv = (TextView) getView().findViewById(R.id.Qc);
        sub_time_tv = (TextView) getView().findViewById(R.id.Qb);
        subscribe_btn = (ImageView) getView().findViewById(R.id.Ql);
        dynamic_ic = (SimpleDraweeView) getView().findViewById(R.id.lH);
    }

    @Override
    public void onSetValues(PraiseMessage feed, PositionInfo positionInfo) {
        this.position = positionInfo.getPosition();
        FrescoImageLoader.getInstance().loadImage(auchor_iv, feed.praise_avatar);
        sub_titile_tv.setText(feed.content);
        sub_time_tv.setText(MessageUtils.formatTime(feed.mTime));
        FrescoImageLoader.getInstance().loadImage(dynamic_ic, feed.moment_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.iV;
    }
}
