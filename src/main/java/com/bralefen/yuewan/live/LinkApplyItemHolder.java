/*
 * Binds one entry of the link-apply list to a row view. onCreate looks up the four views once per
 * holder, and onSetValues fills them for each bound bean with a 1-based rank, avatar, nickname and
 * level. Rows for the signed-in user get white text and all others a translucent white, so a
 * recycled row is always recoloured.
 */
package com.bralefen.yuewan.live;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.user.UserUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.level.UserLevelViewNew;

public class LinkApplyItemHolder extends ItemViewHolder<LinkUserListData.LinkUserItemBean> {
    private TextView apply_index;
    private SimpleDraweeView apply_ic;
    private TextView apply_name;
    private UserLevelViewNew user_level_new;

    @Override
    public void onSetValues(LinkUserListData.LinkUserItemBean bean, PositionInfo positionInfo) {
        // Position is 0-based, so the first row shows 1.
        apply_index.setText(String.valueOf(positionInfo.getPosition() + 1));
        // bean.user must be non-null, since every field below is read from it.
        FrescoImageLoader.getInstance().loadImage(apply_ic, bean.user.avatar);
        apply_name.setText(bean.user.nickname);
        // Both branches set both text views, because a recycled holder keeps the colour of its
        // previous bean.
        if (TextUtils.equals(UserUtils.getUid(), bean.user.uid)) {
            apply_index.setTextColor(Color.WHITE);
            apply_name.setTextColor(Color.WHITE);
        } else {
            // ARGB string: white at alpha 0xa5, that is 165 of 255, about 65% opacity.
            apply_index.setTextColor(Color.parseColor("#a5ffffff"));
            apply_name.setTextColor(Color.parseColor("#a5ffffff"));
        }

        user_level_new.setLevel(bean.user.level);
    }

    @Override
    public void onCreate(int i) {
        apply_index = (TextView) findViewById(R.id.bY);
        apply_ic = (SimpleDraweeView) findViewById(R.id.bX);
        apply_name = (TextView) findViewById(R.id.bZ);
        user_level_new = (UserLevelViewNew) findViewById(R.id.Wo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gS;
    }
}
