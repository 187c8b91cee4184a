package com.bralefen.search;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * Plain holder for a user row of the "more users" list, like SearchPublicRoomViewHolder: a tap
 * opens the user's personal page.
 */
public class SearchUserViewHolder {
    private View itemView;
    private GoldBorderRoundedView icon;
    private TextView nameView;
    private TextView descView;
    private TextView fansView;
    private AuchorBean user;

    public SearchUserViewHolder(View iv) {
        this.itemView = iv;
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams
                    .WRAP_CONTENT);
        } else {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(layoutParams);
        icon = (GoldBorderRoundedView) iv.findViewById(R.id.search_item_user_icon);
        nameView = (TextView) iv.findViewById(R.id.search_item_user_name);
        descView = (TextView) iv.findViewById(R.id.search_item_user_desc);
        fansView = (TextView) iv.findViewById(R.id.search_item_user_fans);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    ActivityJumpUtils.jumpPersonal(v.getContext(), user.getUid());
                }
            }
        });
    }

    void bind(AuchorBean info, int pos, String keyword) {
        if (info == null) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            icon.loadData(info, null, 0, 0);
            nameView.setText(info.getVerifiedName());
            descView.setText(info.getVerifiedDes());
            fansView.setText(StringUtils.getString(R.string.search_fans_praise_count, info.followers, info.praises));
        }
        this.user = info;
    }
}
