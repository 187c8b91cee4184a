/*
 * Shows a list of AuchorBean players as rows with an avatar, a verified name and a selected or
 * unselected oval icon, and hands the tapped row's bean to a registered listener. The icon is
 * drawn from each bean's selected flag, which this adapter only reads, so the listener has to
 * change that flag and refresh the list before the icon changes.
 */
package com.prinono.zego.lianmaipk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseRVAdapter;
import com.bralefen.bean.AuchorBean;

public class LianmaiPkPlayersAdapter extends BaseRVAdapter<AuchorBean> {
    /**
     * Null until setOnPlayerSelectListener is called, and taps are ignored while it is null.
     */
    private OnPlayerSelectListener playerSelectListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pk_select_user_item, parent, false));
    }

    public void setOnPlayerSelectListener(OnPlayerSelectListener listener) {
        playerSelectListener = listener;
    }
    public interface OnPlayerSelectListener {
        void onPlayerSelected(AuchorBean bean);
    }
    class PlayerViewHolder extends BaseRVAdapter.BaseViewHolder<AuchorBean> implements View.OnClickListener {
        private AuchorBean player;
        /**
         * These initializers run after the super constructor returns, so findViewById already has the
         * item view.
         */
        private SimpleDraweeView avatarView = (SimpleDraweeView) findViewById(R.id.image_icon);
        private ImageView selectIcon = (ImageView) findViewById(R.id.image_select);
        private TextView nameView = (TextView) findViewById(R.id.text_name);

        PlayerViewHolder(View itemView) {
            super(itemView);
            // The shared item layout has a number label that this list never uses, so it is hidden
            // once per inflated row.
            findViewById(R.id.text_num).setVisibility(View.GONE);
            // The holder itself handles the tap, so a click reports whichever player was bound
            // last.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(AuchorBean data, int position) {
            // Stored before the null check, so a recycled holder bound to null forgets the old
            // player and ignores later taps instead of reporting a stale player.
            player = data;
            if (player == null) {
                return;
            }
            FrescoImageLoader.getInstance().loadImage(avatarView, player.avatar);
            nameView.setText(player.getVerifiedName());
            selectIcon.setImageResource(player.selected ? R.drawable.pk_oval_selected : R.drawable.pk_oval_normal);
        }

        @Override
        public void onClick(View view) {
            if (player == null) {
                return;
            }
            if (playerSelectListener == null) {
                return;
            }
            playerSelectListener.onPlayerSelected(player);
        }
    }
}
