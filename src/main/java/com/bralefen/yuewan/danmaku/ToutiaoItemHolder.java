/*
 * Binds one RecentMsgBean to a row. onCreate finds three views in the inflated layout, and
 * onSetValues needs them. onSetValues shows the privilege "1" icon if present, loads a rounded
 * avatar, and sets a "nickname: content" line with both parts shortened.
 */
package com.bralefen.yuewan.danmaku;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.bean.HeadLineInfoBean;

public class ToutiaoItemHolder extends ItemViewHolder<HeadLineInfoBean.RecentMsgBean> {

    private SimpleDraweeView noble_view;
    private SimpleDraweeView user_avatar;
    private TextView user_content;

    @Override
    public void onSetValues(HeadLineInfoBean.RecentMsgBean recentMsgBean, PositionInfo pos) {
        NewNobleBean nobleBean = recentMsgBean.getNew_noble();
        // Every path without a non-empty privilege "1" icon hides noble_view, so a recycled row
        // never keeps an earlier icon.
        if (nobleBean != null && nobleBean.my_privilege != null) {
            NewNobleBean.PrivilegeBean privilegeBean = nobleBean.my_privilege.get("1");
            if (privilegeBean != null && !TextUtils.isEmpty(privilegeBean.icon)) {
                FrescoImageLoader.getInstance().loadImage(noble_view, privilegeBean.icon);
                noble_view.setVisibility(View.VISIBLE);
            } else {
                noble_view.setVisibility(View.GONE);
            }
        } else {
            noble_view.setVisibility(View.GONE);
        }
        FrescoImageLoader.getInstance().loadRoundedImage(user_avatar, recentMsgBean.getAvatar());
        // Nickname is capped at 16 characters and content at 40; e.g. a 20-character nickname
        // becomes its first 16 characters plus "...", followed by ": " and the content.
        String content = handleStringContentEllipsize(recentMsgBean.getNickname(), 16) + ": " + handleStringContentEllipsize(recentMsgBean.getContent(), 40);
        user_content.setText(content);
    }

    @Override
    public void onCreate(int viewType) {
        noble_view = (SimpleDraweeView) getView().findViewById(R.id.zc);
        user_avatar = (SimpleDraweeView) getView().findViewById(R.id.VP);
        user_content = (TextView) getView().findViewById(R.id.VU);
    }

    /**
     * Content must be non-null here because length() is called on it directly; a string of exactly
     * maxLength characters is returned unchanged.
     */
    private String handleStringContentEllipsize(String content, int maxLength) {
        if (content.length() > maxLength) {
            content = content.substring(0, maxLength) + "...";
        }
        return content;
    }

    @Override
    public int getLayoutId() {
        return R.layout.kF;
    }
}
