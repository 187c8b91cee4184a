/*
 * Binds link PK contribution rank entries into the host rank list rows, with separate binding for
 * the top rows and the normal rows that the base adapter calls. Each row shows the user's level,
 * avatar with verification badge, trimmed verified name and score. Tapping a row opens that user's
 * profile. Tapping the follow button passes the uid and the current follow state to the base
 * adapter's followUser. The follow button is disabled and shows the followed icon when the entry
 * is already followed or is the logged-in user.
 */
package com.bralefen.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.ranklist.hostranks.BaseHostRankListAdapter;
import com.bralefen.user.UserUtils;
import com.prinono.zego.bean.LinkPkContribution;

import java.util.List;

public class ContributeListAdapter extends BaseHostRankListAdapter<LinkPkContribution.RankBean> {


    public ContributeListAdapter(Context context, List<LinkPkContribution.RankBean> list, String liveId) {
        super(context, list, liveId);
    }

    /**
     * Binds one of the top rows. Positions 0, 1 and 2 each get their own rank image; any other
     * position keeps whatever image the holder already had.
     */
    @Override
    public void bindTopItem(final LinkPkContribution.RankBean rankBean, TopItemHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler checks the bean again and opens no profile when the uid is
                // null or empty.
                if (rankBean != null && !TextUtils.isEmpty(rankBean.getUid())) {
                    openProfile(rankBean.getUid());
                }
            }
        });

        AuchorBean author = rankBean.getUser();
        holder.userLevelView.setLevel(author.level, author.isOfficial());
        if (position == 0) {
            holder.rankNumIv.setImageResource(R.drawable.rank_top1_num_icon);
        } else if (position == 1) {
            holder.rankNumIv.setImageResource(R.drawable.rank_top2_num_icon);
        } else if (position == 2) {
            holder.rankNumIv.setImageResource(R.drawable.rank_top3_num_icon);
        }
        holder.scoreTv.setText(String.valueOf(rankBean.getScore()));
        FrescoImageLoader.getInstance().loadImage(holder.headerIv, author.avatar);
        holder.headerIv.setVerified(author.getVerifiedType(),author.getTuHaoMedal());
        holder.nameTv.setText(author.getVerifiedName().trim());
        // The name width is capped at the screen width divided by 2.7. For example, a screen 1080
        // px wide gives (int) 400.0 = 400 px.
        int maxWidth = (int) (BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels / 2.7f);
        holder.nameTv.setMaxWidth(maxWidth);

        if (!rankBean.isIsFollowed()) {
            holder.focusIv.setEnabled(true);
            holder.focusIv.setImageResource(R.drawable.follow_btn_selector_bingbing);
        } else {
            holder.focusIv.setEnabled(false);
            holder.focusIv.setImageResource(R.drawable.rank_list_item_followed_icon);
        }

        // This runs after the followed check, so the user's own row always ends with a disabled
        // button showing the followed icon, even when it is not marked followed.
        final String uid = UserUtils.getUserId();
        if (TextUtils.equals(uid, rankBean.getUid())) {
            holder.focusIv.setEnabled(false);
            holder.focusIv.setImageResource(R.drawable.rank_list_item_followed_icon);
        }
        // The follow flag is read from the bean when the click happens, not when the row was
        // bound.
        holder.focusIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(v, rankBean.getUid(), rankBean.isIsFollowed());
            }
        });
    }

    /**
     * Binds rows below the top group. The rank text is position + 1, so position 3 shows 4. The
     * follow button logic is the same as in the top rows.
     */
    @Override
    public void bindNormalItem(final LinkPkContribution.RankBean rankBean, NormalItemHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(rankBean.getUid());
            }
        });

        AuchorBean userBean = rankBean.getUser();
        holder.userLevelView.setLevel(userBean.level, userBean.isOfficial());
        holder.rankNumTv.setText(String.valueOf(position + 1));
        holder.scoreTv.setText(String.valueOf(rankBean.getScore()));
        FrescoImageLoader.getInstance().loadImage(holder.headerRiv, userBean.avatar);
        holder.headerRiv.setVerified(userBean.getVerifiedType(), userBean.getTuHaoMedal());
        holder.nameTv.setText(userBean.getVerifiedName().trim());
        int maxWidth = (int) (BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels / 2.7f);
        holder.nameTv.setMaxWidth(maxWidth);

        if (!rankBean.isIsFollowed()) {
            holder.focusIv.setEnabled(true);
            holder.focusIv.setImageResource(R.drawable.follow_btn_selector_bingbing);
        } else {
            holder.focusIv.setEnabled(false);
            holder.focusIv.setImageResource(R.drawable.rank_list_item_followed_icon);
        }
        final String uid = UserUtils.getUserId();
        if (TextUtils.equals(uid, rankBean.getUid())) {
            holder.focusIv.setEnabled(false);
            holder.focusIv.setImageResource(R.drawable.rank_list_item_followed_icon);
        }
        holder.focusIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(v, rankBean.getUid(), rankBean.isIsFollowed());
            }
        });
    }
}
