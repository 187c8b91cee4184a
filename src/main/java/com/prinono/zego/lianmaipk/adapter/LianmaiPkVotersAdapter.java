/*
 * Fills a list of PK supporters where each row shows only that supporter's avatar, loaded through
 * the shared Fresco loader.
 */
package com.prinono.zego.lianmaipk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseRVAdapter;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public class LianmaiPkVotersAdapter extends BaseRVAdapter<LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VoterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lianmai_pk_bar_voters_item, parent, false));
    }

    class VoterViewHolder extends BaseViewHolder<LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean> {
        /**
         * Looked up in a field initializer, which runs once super(itemView) has returned, so the
         * item view is already in place for the lookup.
         */
        private SimpleDraweeView avatarView = (SimpleDraweeView) findViewById(R.id.voter_icon);
        VoterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean data, int position) {
            // Only the avatar is bound, so supporter fields other than getAvatar() never appear in
            // the row.
            FrescoImageLoader.getInstance().loadImage(avatarView, data.getAvatar());
        }
    }
}
