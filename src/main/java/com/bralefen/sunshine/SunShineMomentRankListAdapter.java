/*
 * Feeds the sunshine ranking into a ListView using two row layouts: the first three positions get
 * a medal-image row, and the rest get a row with a numeric rank. The data lives in the adapter's
 * own list, which the constructor and replaceData fill by copying from the caller. getView
 * recycles rows with a holder for each type and delegates to bindTopItem or bindNormalItem. Those
 * fill the level, avatar, name, audience count and sunshine score, and make the row open the
 * user's profile after logging a statistics event.
 */
package com.bralefen.sunshine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.sunshine.bean.SunShineMomentItemRankBean;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.HostLevelView;

import java.util.ArrayList;
import java.util.List;

public class SunShineMomentRankListAdapter  extends BaseAdapter{

    /**
     * View-type ids; getItemViewType only ever returns TOP or NORMAL, which matches
     * getViewTypeCount of 2.
     */
    public static final int TYPE_TOP = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_EXTRA = 2;

    private LayoutInflater inflater = null;
    /**
     * Adapter-owned list of rows; callers' lists are copied in, never held.
     */
    public List<SunShineMomentItemRankBean> rankList = new ArrayList<SunShineMomentItemRankBean>();
    public Context context = null;

    public SunShineMomentRankListAdapter(Context context, List<SunShineMomentItemRankBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if(rankList != null && rankList.size() > 0) {
            rankList.clear();
        }
        // Copies the elements of list; later changes to the caller's list are not seen until
        // replaceData is called.
        rankList.addAll(list);
    }

    /**
     * Clears and then copies, so list must not be this adapter's own rankList as returned by
     * getData, or the result would be empty.
     */
    public void replaceData(List<SunShineMomentItemRankBean> list) {
        if(rankList != null && rankList.size() > 0) {
            rankList.clear();
        }
        rankList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<SunShineMomentItemRankBean> getData() {
        return rankList;
    }

    @Override
    public int getCount() {
        if(rankList == null) {
            return 0;
        } else {
            return rankList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if(rankList == null) {
            return null;
        } else {
            return rankList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0, 1 and 2 are TOP, and position 3 onward is NORMAL, whatever the
        // data holds.
        if(position < 3) {
            return TYPE_TOP;
        }else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView recycle top rows and normal rows separately, so a convertView
        // always carries the holder class its type expects.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NormalItemHolder normalHolder = null;
        TopItemHolder topHolder = null;

        int type = getItemViewType(position);

        if(convertView == null) {

            if(type == TYPE_TOP) {
                topHolder = new TopItemHolder();

                convertView = inflater.inflate(R.layout.sunshine_rank_top3_list_item_view, null);
                topHolder.itemView = convertView;
                topHolder.rankNumImage = (ImageView) convertView.findViewById(R.id.rank_num_iv);
                topHolder.headerView = (GoldBorderRoundedView) convertView.findViewById(R.id.header_riv);
                topHolder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
                topHolder.levelView = (HostLevelView) convertView.findViewById(R.id.host_level_view);
                topHolder.watchNumText = (TextView) convertView.findViewById(R.id.watch_num_tv);
                topHolder.sunshineNumText = (TextView) convertView.findViewById(R.id.sunshine_num_tv);

                convertView.setTag(topHolder);
            } else {
                normalHolder = new NormalItemHolder();

                convertView = inflater.inflate(R.layout.sunshine_rank_list_item_view, null);
                normalHolder.itemView = convertView;
                normalHolder.rankNumText = (TextView) convertView.findViewById(R.id.rank_num_tv);
                normalHolder.headerView = (GoldBorderRoundedView) convertView.findViewById(R.id.header_riv);
                normalHolder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
                normalHolder.levelView = (HostLevelView) convertView.findViewById(R.id.host_level_view);
                normalHolder.watchNumText = (TextView) convertView.findViewById(R.id.watch_num_tv);
                normalHolder.sunshineNumText = (TextView) convertView.findViewById(R.id.sunshine_num_tv);

                convertView.setTag(normalHolder);
            }
        } else {
            // The tag cast relies on per-type recycling: a convertView offered for a TOP position
            // was inflated as a TOP row.
            if(type == TYPE_TOP) {
                topHolder = (TopItemHolder) convertView.getTag();
            } else {
                normalHolder = (NormalItemHolder) convertView.getTag();
            }
        }

        SunShineMomentItemRankBean bean = rankList.get(position);

        if(type == TYPE_TOP) {
            bindTopItem(bean, topHolder, position);
        } else {
            bindNormalItem(bean, normalHolder, position);
        }

        return convertView;
    }

    public void bindTopItem(final SunShineMomentItemRankBean bean, TopItemHolder holder, int position) {

        // The listener is replaced on every bind, so a recycled row opens the profile of its
        // current bean.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean != null && bean.user != null) {
                    openUserProfile(bean.user.uid);
                }
            }
        });

        AuchorBean user = bean.user;

        holder.levelView.setLevel(user.charmlevel);

        // Medal images for positions 0 to 2; getItemViewType sends no other position here.
        if(position == 0) {
            holder.rankNumImage.setImageResource(R.drawable.rank_top1_num_icon);
        } else if(position == 1) {
            holder.rankNumImage.setImageResource(R.drawable.rank_top2_num_icon);

        } else if(position == 2) {
            holder.rankNumImage.setImageResource(R.drawable.rank_top3_num_icon);
        }

        holder.headerView.loadData(user, null, 0, 0);
        holder.nameText.setText(user.getVerifiedName().trim());
        holder.watchNumText.setText(StringUtils.getString(R.string.sunshine_audience_count, new Object[]{bean.watches}));
        holder.sunshineNumText.setText(StringUtils.getString(R.string.sunshine_count, new Object[]{NumberUtils.formatCount((long) bean.score)}));
    }

    public void bindNormalItem(final SunShineMomentItemRankBean bean, NormalItemHolder holder, int position) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean != null && bean.user != null) {
                    openUserProfile(bean.user.uid);
                }
            }
        });

        AuchorBean user = bean.user;

        holder.levelView.setLevel(user.charmlevel);

        // The displayed rank is one-based: position 3, the first normal row, shows 4.
        holder.rankNumText.setText(String.valueOf(position + 1));
        holder.headerView.loadData(user, null, 0, 0);
        holder.nameText.setText(user.getVerifiedName().trim());
        holder.watchNumText.setText(StringUtils.getString(R.string.sunshine_audience_count, new Object[]{bean.watches}));
        holder.sunshineNumText.setText(StringUtils.getString(R.string.sunshine_count, new Object[]{NumberUtils.formatCount((long) bean.score)}));

    }

    /**
     * Logs the click with the uid before starting the profile screen.
     */
    public void openUserProfile(String uid) {
        EventAgentWrapper.onSunshineListClickEvent(context, uid);

        PersonalActivity.start(context, uid,"",0);
    }

    /**
     * Caches the views of a top-three row so rebinding skips findViewById.
     */
    public static class TopItemHolder {
        View itemView;
        ImageView rankNumImage;
        GoldBorderRoundedView headerView;
        TextView nameText;
        HostLevelView levelView;
        TextView watchNumText;
        TextView sunshineNumText;
    }

    /**
     * Caches the views of a normal row, which has a text rank instead of a medal image.
     */
    public static class NormalItemHolder {
        View itemView;
        TextView rankNumText;
        GoldBorderRoundedView headerView;
        TextView nameText;
        HostLevelView levelView;
        TextView watchNumText;
        TextView sunshineNumText;

    }
}
