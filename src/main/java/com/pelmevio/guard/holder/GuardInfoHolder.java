/*
 * Binds one row of a guard ranking list. onCreate looks up the row's views once, and onSetValues
 * casts the item and passes it to bind. bind picks the rank display from the row position, then
 * fills in the avatar, nickname and score.
 */
package com.pelmevio.guard.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.pelmevio.guard.info.GuardListInfo;

public class GuardInfoHolder extends ItemViewHolder {

    private ImageView rankIcon;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView scoreView;
    private TextView rankText;

    @Override
    public void onSetValues(Object object, PositionInfo positionInfo) {
        // The item must be a GuardListInfo.ListBean; any other type throws ClassCastException
        // here.
        GuardListInfo.ListBean bean = (GuardListInfo.ListBean) object;
        bind(bean, positionInfo);
    }

    public void bind(GuardListInfo.ListBean bean, PositionInfo positionInfo) {
        // If either argument is null the row's views are left as they were.
        if (bean == null || positionInfo == null) {
            return;
        }
        int position = positionInfo.getPosition();

        // Positions 0 to 2 get an icon resource, and the number text is hidden.
        if (position < 3) {
            rankIcon.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            if (position == 0)
                rankIcon.setImageResource(R.drawable.km);
            else if (position == 1)
                rankIcon.setImageResource(R.drawable.kn);
            else if (position == 2)
                rankIcon.setImageResource(R.drawable.ko);
        } else {
            rankIcon.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            // The position is zero-based, so the row at position 3 shows "4".
            rankText.setText(String.valueOf(position + 1));
        }

        FrescoImageLoader.getInstance().loadRoundedImage(avatarView, bean.avatar);
        nicknameView.setText(bean.nickname);
        // The long score is shown as plain digits, for example 1500 as "1500".
        scoreView.setText(String.valueOf(bean.score));
    }

    @Override
    public void onCreate(int viewType) {
        // bind relies on these lookups having been done already, because until then every view
        // field is null.
        rankIcon = (ImageView) findViewById(R.id.sd);
        avatarView = (SimpleDraweeView) findViewById(R.id.We);
        nicknameView = (TextView) findViewById(R.id.RU);
        scoreView = (TextView) findViewById(R.id.RA);
        rankText = (TextView) findViewById(R.id.RO);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fs;
    }
}
