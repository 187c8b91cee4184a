/*
 * Feeds a horizontal list of PK invite candidates in which position 0 is a fixed invite entry and
 * the rest are SlaveLink rows. setData rebuilds the list with an empty SlaveLink placeholder at
 * index 0 followed by the given links, while appendData adds links to the end without a
 * placeholder. Every row is created as an InviteViewHolder, set to a fixed width at bind time, and
 * filled by bindLink, which picks the invite look by position alone. Taps are passed, with the
 * row's link and position, to the listener set through setClickListener, if there is one.
 */
package com.prinono.zego.widgets;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftPkInviteAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; after setData, index 0 holds the placeholder link, so its size is one more
     * than the number of links passed in.
     */
    private List<SlaveLink> links = new ArrayList<>();
    /**
     * Width in pixels given to every row, converted from 80dp in the constructor.
     */
    private int itemWidth = 0;
    private PKFriendsClickListener clickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInviteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an InviteViewHolder,
        // whatever the view type.
        bindInviteViewHolder((InviteViewHolder) holder, position);
    }

    public GiftPkInviteAdapter() {
        itemWidth = DisplayUtils.dip2px(80f);
    }

    public interface PKFriendsClickListener {
        void onItemClick(SlaveLink link, int position);
    }

    public void setClickListener(PKFriendsClickListener l) {
        this.clickListener = l;
    }

    /**
     * Replaces the data; position 0 is always the WeChat invite entry.
     */
    public void setData(List<SlaveLink> list) {
        // A null list leaves the current rows, placeholder included, untouched; an empty list
        // still yields one row, the placeholder.
        if (list == null) return;
        links.clear();
        SlaveLink link = new SlaveLink();
        links.add(link);
        links.addAll(list);
        notifyDataSetChanged();
    }

    public void appendData(List<SlaveLink> list) {
        // Null or empty input does nothing; otherwise the links go after the current rows and
        // index 0 is left unchanged.
        if (list != null && list.size() > 0) {
            links.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<SlaveLink> getData() {
        // Returns null rather than an empty list when there are no rows, so callers must check for
        // null; otherwise it returns the live backing list itself.
        if (links != null && links.size() > 0) {
            return links;
        }
        return null;
    }

    /**
     * Also removes the placeholder, so the list has no rows until setData is called again.
     */
    public void clearData() {
        links.clear();
        notifyDataSetChanged();
    }

    public int getLinkCount() {
        return links.size();
    }

    public InviteViewHolder createInviteViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.gift_pk_invite_item, parent, false);
        return new InviteViewHolder(view);
    }

    public void bindInviteViewHolder(final InviteViewHolder holder, final int position) {
        if (holder == null) return;

        // Forces each row to itemWidth and the full parent height; a view with no layout params
        // gets new StaggeredGridLayoutManager params of that size.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (params == null) {
            params = new StaggeredGridLayoutManager.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = itemWidth;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        holder.itemView.setLayoutParams(params);

        final SlaveLink link = links.get(position);
        holder.bindLink(link, position);
        // The listener captures this bind's link and position; a later bind of the same holder
        // replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(link, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    public class InviteViewHolder extends RecyclerView.ViewHolder {
        public TextView watchesText;
        public TextView usernameText;
        public SimpleDraweeView avatarView;
        public View maskView;

        public InviteViewHolder(View itemView) {
            super(itemView);

            watchesText = (TextView) itemView.findViewById(R.id.pk_invite_item_live_watches);
            usernameText = (TextView) itemView.findViewById(R.id.pk_invite_item_username);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.pk_invite_item_avatar_view);
            maskView = itemView.findViewById(R.id.pk_invite_item_mask);
        }

        public void bindLink(SlaveLink link, int position) {
            // Position alone decides the invite look, so the placeholder link at index 0 is never
            // read.
            if (position == 0) {
                maskView.setVisibility(View.GONE);
                usernameText.setText(R.string.gift_pk_invite_wx);
                watchesText.setText("");
                FrescoImageLoader.getInstance().displayImage(avatarView, R.drawable.ic_pk_invite_wx);
            } else if (link != null) {
                maskView.setVisibility(View.VISIBLE);
                AuchorBean author = link.getAuthor();
                if (author != null) {
                    usernameText.setText(author.getVerifiedName());
                    FrescoImageLoader.getInstance().displayImage(avatarView, author.avatar);
                }
                watchesText.setText(StringUtils.getString(R.string.lvv_peopel_count, NumberUtils.formatNumber((long) link.watching)));
            }
        }
    }
}
