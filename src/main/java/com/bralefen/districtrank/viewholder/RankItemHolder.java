/*
 * Binds one row of a district ranking list: position badge, avatar with a living marker, nickname,
 * fan count, level and experience. The constructor looks up the child views once and makes the
 * whole row clickable. bind stores the bean, and onClick later reads it to open that user's
 * profile page. The first three rows show medal images in place of a number, and the rest show a
 * one-based position.
 */
package com.bralefen.districtrank.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.adpter.ArrayListAdapter;
import com.bralefen.districtrank.adapter.DistrictRankListAdapter;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.TextViewWithFont;

public class RankItemHolder extends ArrayListAdapter.BaseViewHolder<DistrictRankBean> implements View.OnClickListener{

    /**
     * Protected so subclasses can override the badge choice after calling super.bind.
     */
    protected ImageView rankIcon;
    protected TextViewWithFont posText;
    private SimpleDraweeView avatarView;
    private TextViewWithFont livingText;
    private TextView nameText;
    private HostLevelView levelView;
    private TextView fansText;
    private TextView expText;
    /**
     * The last bound item. It stays null until the first bind, and onClick relies on that to
     * ignore early taps.
     */
    private DistrictRankBean bean;
    private DistrictRankListAdapter.DistrictRankItemCallback callback;


    public RankItemHolder(LayoutInflater inflater) {
        super(inflater);

        // The whole row is the click target. onClick ignores taps that arrive before the first
        // bind, while bean is still null.
        getView2().setOnClickListener(this);

        rankIcon = (ImageView)findView(R.id.img_rank_icon);
        rankIcon.setVisibility(View.GONE);
        posText = (TextViewWithFont)findView(R.id.txt_pos);
        avatarView = (SimpleDraweeView)findView(R.id.img_user_icon);
        // Cleared here so that a background appears only when bind sets one for a living user.
        avatarView.setBackgroundDrawable(null);
        livingText = (TextViewWithFont)findView(R.id.txt_living);
        livingText.setVisibility(View.GONE);
        nameText = (TextView)findView(R.id.txt_username);
        levelView = (HostLevelView)findView(R.id.level_view);
        fansText = (TextView)findView(R.id.txt_fans_num);
        expText = (TextView)findView(R.id.txt_exp_value);
    }

    @Override
    public void onClick(View v) {
        if (bean == null) {
            return;
        }

        openProfile(v.getContext(), bean.uid);
    }

    private void openProfile(Context context, String uid) {
        PersonalActivity.start(context, uid, "", 0);
    }

    public void setCallback(DistrictRankListAdapter.DistrictRankItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.district_rank_listitem;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void bind(DistrictRankBean data, int position) {
        // Stored before any view is updated, so a tap after bind always opens this row's user.
        bean = data;

        //rank icon
        if (position < 3) {
            rankIcon.setVisibility(View.VISIBLE);
            posText.setVisibility(View.GONE);

            if (position == 0) {
                rankIcon.setImageResource(R.drawable.rank_top1_num_icon);
            } else if (position == 1) {
                rankIcon.setImageResource(R.drawable.rank_top2_num_icon);
            } else if (position == 2) {
                rankIcon.setImageResource(R.drawable.rank_top3_num_icon);
            }
        } else {
            // Both visibility states are set in each branch because holders are reused, and a row
            // that once showed a medal may later be bound further down the list.
            rankIcon.setVisibility(View.GONE);
            posText.setVisibility(View.VISIBLE);

            //rank position, start from 1
            posText.setText(String.valueOf(position + 1));
        }

        //user avatar
        avatarView.setBackgroundResource(data.living ? R.drawable.bg_shape_district_headicon : 0);

        //living
        livingText.setVisibility(data.living ? View.VISIBLE : View.GONE);
        FrescoImageLoader.getInstance().loadImage(avatarView, data.avatar);

        //nickname
        nameText.setText(data.nickname);
        //fans number
        fansText.setText(StringUtils.getString(R.string.districtrank_some_fans, data.followers));

        //level
        levelView.setLevel(data.authorlevel);
        //exp
        expText.setText(StringUtils.getString(R.string.districtrank_some_exp, NumberUtils.formatNumber(data.authorexp)));
    }


}
