package com.bralefen.video.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.share.ShareViewListener;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.utils.Utils;

import java.util.List;

/**
 * Lists the share actions. A tap forwards to the listener method picked by the item's type code.
 */
public class ShareTypesAdapter extends RecyclerView.Adapter {
    public static final String TAG = "ShareTypesAdapter";

    private ShareViewListener listener;
    private List<ShareViewType> shareTypes;

    /**
     * Inflating with a null parent means the root element's layout_ attributes are not applied.
     * The lint warning for this is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VideoViewHolder(inflater.inflate(R.layout.fullvideo_share_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareViewType type = getItem(position);
        // Missing or out-of-range items leave the holder as it was, still bound to its previous
        // share type.
        if (type == null) {
            return;
        }
        ((VideoViewHolder) holder).bind(type);
    }

    /**
     * Returns null for a null or empty list and for any position outside 0..size-1.
     */
    private ShareViewType getItem(int position) {
        if (Utils.isEmpty(shareTypes)) {
            return null;
        }
        if (position < 0 || position >= shareTypes.size()) {
            return null;
        }
        return shareTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return Utils.size(shareTypes);
    }

    /**
     * Keeps the caller's list by reference. Later changes to it reach the view only after another
     * notify.
     */
    public void setShareTypes(List<ShareViewType> shareTypes) {
        this.shareTypes = shareTypes;
        notifyDataSetChanged();
    }

    public void setListener(ShareViewListener listener) {
        // May be set after binding, because onClick reads the listener at tap time.
        this.listener = listener;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView label;

        private ShareViewType shareType;

        VideoViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_share_icon);
            label = itemView.findViewById(R.id.txt_share_type);
        }

        public void bind(@NonNull ShareViewType shareType) {
            this.shareType = shareType;
            icon.setImageResource(this.shareType.iconRes);
            icon.setEnabled(this.shareType.enabled);
            label.setText(shareType.title);
            // The holder is its own click listener and acts on the share type bound most recently.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps before any bind, or while no listener is set, are ignored.
            if (shareType == null) {
                return;
            }
            if (listener == null) {
                return;
            }
            // Codes 10, 11 and any other unlisted value fall to default and do nothing.
            switch (shareType.type) {
                case 0: {
                    listener.onGetMyQr();
                    break;
                }
                case 1: {
                    listener.onWechatFriend();
                    break;
                }
                case 2: {
                    listener.onWechatTimeline();
                    break;
                }
                case 3: {
                    listener.onSinaWeibo();
                    break;
                }
                case 4: {
                    listener.onQqFriend();
                    break;
                }
                case 5: {
                    listener.onQqZone();
                    break;
                }
                case 6: {
                    listener.onCopyLink();
                    break;
                }
                case 7: {
                    listener.onShield();
                    break;
                }
                case 8: {
                    listener.onJumpDetail();
                    break;
                }
                case 9: {
                    listener.onReport();
                    break;
                }
                case 12: {
                    listener.onEdit();
                    break;
                }
                case 13: {
                    listener.onFeedback();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
