/*
 * Binds each BindAccountInfo to a row showing an avatar, the verified name, the account id and a
 * label that appears while notices are off. More-button taps go to an OnAccountManagerMoreListener
 * along with the entry and its position. The list is held by reference, so changes the caller
 * makes to it appear after the matching notify call. An Integer payload redraws only the notice
 * label, and any other bind redraws the whole row.
 */
package com.bralefen.me.accountswitch;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.utils.StringUtils;

import java.util.List;

public class AccountManagerAdapter extends RecyclerView.Adapter {
    private List<BindAccountInfo> accounts;
    private OnAccountManagerMoreListener moreListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItemWithPayloads((ViewHolder) holder, position, payloads);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType is ignored.
        return createItemViewHolder(parent, viewType);
    }

    public void setAccounts(List<BindAccountInfo> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    public List<BindAccountInfo> getAccounts() {
        return accounts;
    }

    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_manager, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        holder.bind(accounts.get(position), position);
    }

    public void bindItemWithPayloads(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. A first payload that is an Integer of any
        // value refreshes only the notice label, and other payloads do nothing.
        if (payloads.isEmpty()) {
            bindItem(holder, position);
        } else {
            if (!(payloads.get(0) instanceof Integer)) {
                return;
            }
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
            // when notices are toggled.
            holder.noticeStateView.setVisibility(accounts.get(position).is_notice == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return accounts == null ? 0 : accounts.size();
    }

    public void setOnAccountManagerMoreListener(OnAccountManagerMoreListener listener) {
        this.moreListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView nicknameView;
        TextView accountIdView;
        TextView noticeStateView;
        ImageButton moreButton;

        public ViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.sdv);
            nicknameView = view.findViewById(R.id.tv_nickname);
            accountIdView = view.findViewById(R.id.tv_account_id);
            noticeStateView = view.findViewById(R.id.tv_notice_state);
            moreButton = view.findViewById(R.id.ib_more);
        }

        public void bind(BindAccountInfo info, int position) {
            if (info == null) {
                return;
            }
            AuchorBean userInfo = info.user_info;
            if (userInfo == null) {
                return;
            }
            FrescoImageLoader.getInstance().loadImage(avatarView, userInfo.avatar);
            nicknameView.setText(userInfo.getVerifiedName());

            int resId = R.string.bralefen_number;
            Object args = userInfo.uid;
            if (!TextUtils.isEmpty(userInfo.display_uid)) {
                resId = R.string.bralefen_beauty_number;
                args = userInfo.display_uid;
            }
            accountIdView.setText(StringUtils.getAppString(resId, args));

            // The listener captures position at bind time, so after a removal the later rows must
            // be rebound before they report correct positions.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreListener.onMoreClick(info, position);
                    }
                }
            });

            // Visible only when is_notice is 0, meaning notices are off; this matches the payload
            // refresh above.
            noticeStateView.setVisibility(info.is_notice == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnAccountManagerMoreListener {
        void onMoreClick(BindAccountInfo info, int position);
    }

}
