/*
 * Binds a list of ShareViewType entries to RecyclerView rows. Each row shows the entry's label and
 * an icon whose enabled state follows the entry's visible flag. setShareTypes replaces the list
 * and redraws every row, and positions outside the list bind nothing. Each holder keeps the entry
 * it last bound and is its own click listener. A click reads the adapter's current listener and
 * calls the method chosen by that entry's platform.
 */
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
 * Lists the share actions. A tap forwards to the listener method picked by the item's platform.
 */
public class ShareTypesAdapter extends RecyclerView.Adapter {
    public static final String TAG = "ShareTypesAdapter";

    private ShareViewListener listener;
    private List<ShareViewType> shareTypes;

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With a null root, the layout_ attributes on the root of fullvideo_share_item are not
        // applied, which is the lint warning suppressed above.
        return new VideoViewHolder(inflater.inflate(R.layout.fullvideo_share_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem returns null for an empty list or an out-of-range position, and such a row keeps
        // whatever it was bound to before.
        ShareViewType type = getItem(position);
        if (type == null) {
            return;
        }
        ((VideoViewHolder) holder).bind(type);
    }

    /**
     * Bounds-checked lookup that returns null when Utils.isEmpty reports the list empty or when
     * position is negative or past the end, for example position 3 in a three-item list.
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
     * Keeps the given list reference and calls notifyDataSetChanged, so every visible row binds
     * again against the new list.
     */
    public void setShareTypes(List<ShareViewType> shareTypes) {
        this.shareTypes = shareTypes;
        notifyDataSetChanged();
    }

    /**
     * The listener is read on every click, so it can be set or replaced after rows are bound;
     * while it is null, clicks do nothing.
     */
    public void setListener(ShareViewListener listener) {
        this.listener = listener;
    }

    /**
     * Declared as an inner class rather than a static one so that onClick can reach the adapter's
     * listener field.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView label;

        /**
         * Null until bind runs; onClick ignores any click made before then.
         */
        private ShareViewType shareType;

        VideoViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_share_icon);
            label = itemView.findViewById(R.id.txt_share_type);
        }

        public void bind(@NonNull ShareViewType shareType) {
            this.shareType = shareType;
            // A share type carries no icon of its own; the label names the target.
            icon.setEnabled(this.shareType.visible);
            label.setText(shareType.label);
            // Registering on every bind is repeated work, but onClick reads the shareType stored
            // by the latest bind, so a recycled row dispatches for its newest entry.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (shareType == null) {
                return;
            }
            if (listener == null) {
                return;
            }
            // Platforms as every share list gives them: 0 WeChat, 1 moments, 2 Weibo, 3 QQ, 4 Qzone,
            // 5 my dynamics, 6 share code, 7 copy link, 8 QR code, 9 SMS, 10 Weibo story; any other
            // (download video) is the menu's own action.
            switch (shareType.platform) {
                case 0: {
                    listener.onShareWeixin();
                    break;
                }
                case 1: {
                    listener.onShareWeixinCircle();
                    break;
                }
                case 2: {
                    listener.onShareWeibo();
                    break;
                }
                case 3: {
                    listener.onShareQQ();
                    break;
                }
                case 4: {
                    listener.onShareQzone();
                    break;
                }
                case 5: {
                    listener.onShareToHJ();
                    break;
                }
                case 6: {
                    listener.onShareCommand();
                    break;
                }
                case 7: {
                    listener.onCopyLink();
                    break;
                }
                case 8: {
                    listener.onShareQRCode();
                    break;
                }
                case 9: {
                    listener.onShareSms();
                    break;
                }
                case 10: {
                    listener.onShareWeiboStory();
                    break;
                }
                // Any platform value without its own case, including a negative one, ends here at
                // onActionShare.
                default:
                    listener.onActionShare();
                    break;
            }
        }
    }
}
