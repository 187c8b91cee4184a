/*
 * A horizontal RecyclerView of followed users. It shows at most ten users, followed by a trailing
 * "more" entry when the list is longer. Tapping a user opens that user's PersonalActivity. Tapping
 * the "more" entry opens FocusActivity with the title and source stored through setData. Items use
 * the layout and ViewHolder type of TaFollowUserHorizontalView's adapter.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.FocusActivity;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.recyclerview.CustomRecyclerView;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FollowUserHorizontalView extends RelativeLayout {
    private CustomRecyclerView recyclerView;
    private UserRecyclerAdapter adapter;
    private Context context;


    public FollowUserHorizontalView(Context context) {
        super(context);
        initViews(context);
    }

    public FollowUserHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FollowUserHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds the horizontal list and its adapter once per view, so setUsers and setData always
     * find an adapter after construction.
     */
    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.follow_user_horizontal_view, this);
        recyclerView = (CustomRecyclerView) findViewById(R.id.recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new UserRecyclerAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public void setUsers(List<AuchorBean> users) {
        if (adapter != null) {
            adapter.setItems(users);
        }
    }

    /**
     * Must be called before the "more" entry is tapped; the values are read only when the click
     * happens.
     */
    public void setData(String focusTitle, String focusSource) {
        if (adapter != null) {
            adapter.setFocusInfo(focusTitle, focusSource);
        }
    }

    public static class UserRecyclerAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        private List<AuchorBean> items = new ArrayList<>();
        private String focusTitle;
        private String focusSource;

        public UserRecyclerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setFocusInfo(String focusTitle, String focusSource) {
            this.focusTitle = focusTitle;
            this.focusSource = focusSource;
        }

        @Override
        public int getItemCount() {
            if (items.size() == 0) {
                return 0;
            }
            return items.size();
        }

        /**
         * The previous items are cleared first. For example, 15 users give 10 users plus the
         * "more" bean, 11 items in all, while exactly 10 give 10 items and no "more" entry.
         */
        public void setItems(List<AuchorBean> list) {
            items.clear();
            if (list.size() > 10) {
                items.addAll(list.subList(0, 10));
                // an empty bean stands for the trailing "more" entry
                AuchorBean auchorBean = new AuchorBean();
                items.add(auchorBean);
            } else {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
           // The cast holds because createItemHolder builds every holder as
           // TaFollowUserHorizontalView's ViewHolder type.
           bindItemView((TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder) holder, position);
        }

        public TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.ta_follow_user_item_view, parent, false);
            TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder holder = new TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder(itemView);
            holder.icon = (GoldBorderRoundedView) itemView.findViewById(R.id.user_icon_iv);
            holder.nameView = (TextView) itemView.findViewById(R.id.user_name_tv);
            return holder;
        }

        public void bindItemView(TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder holder, int position) {
            AuchorBean item = items.get(position);
            GoldBorderRoundedView userIconView = holder.icon;
            // Holders are recycled, so the icon is reset before loading new data.
            userIconView.reset();
            // An empty uid marks the "more" entry; a real bean with an empty uid would also be
            // shown as "more".
            if (TextUtils.isEmpty(item.uid)) {
                userIconView.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.follow_more_icon), 0, 0);
                holder.nameView.setText(StringUtils.getString(R.string.more, new Object[0]));
            } else {
                holder.icon.loadData(item, null,0,0);
                holder.nameView.setText(item.getVerifiedName());
            }

            // The tag carries the bean to the one shared click listener, which reads it back on
            // tap.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(onItemClickListener);
        }

        public View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuchorBean bean = (AuchorBean) v.getTag();
                if (bean != null) {
                    // Users with a uid open their profile page; the uid-less "more" entry opens
                    // the follow list with the stored title and source.
                    if (!TextUtils.isEmpty(bean.uid)) {
                        PersonalActivity.start(context, bean.uid, "others_personal_page_focus", 0);
                    } else {
                        FocusActivity.start(context, focusTitle, focusSource);
                    }
                }
            }
        };
        public static class ViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView iconView;
            TextView nameView;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
