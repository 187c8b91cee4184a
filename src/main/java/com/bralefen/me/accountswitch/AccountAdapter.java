/*
 * Feeds a RecyclerView list of bound accounts followed by one trailing add-account row, used for
 * switching the signed-in account. setAccounts stores the list together with a snapshot of per-uid
 * message statuses from MessageMaxIdCacheManager. ItemViewHolder.bind draws each row from both,
 * while bindBadges reloads the snapshot whenever a row is refreshed through an Integer payload.
 * Rows compare their uid with UserUtilsLite.getUid() to hide badges and mark the current account.
 * Taps go to the OnSwitchAccountListener: the last row calls onAddAccountClick, and other rows
 * call onAccountSelected with the tapped uid unless it is the current one.
 */
package com.bralefen.me.accountswitch;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_NONE = 0;
    public static final int VIEW_TYPE_ADD = 1;
    private static final int VIEW_TYPE_ADD_ACCOUNT = 1;
    private static final int VIEW_TYPE_ACCOUNT = 2;
    /**
     * Uid-keyed status snapshot; it stays null until setAccounts or refreshMessageStatuses runs,
     * and every read of it checks for null.
     */
    private HashMap<String, MessageMaxIdCacheManager.MessageStatus> messageStatuses = null;
    private List<BindAccountInfo> accounts;
    private OnSwitchAccountListener switchListener;

    public void setAccounts(List<BindAccountInfo> accounts) {
        // Reloading the snapshot before notifyDataSetChanged makes the full rebind read statuses
        // that belong to the new list.
        messageStatuses = MessageMaxIdCacheManager.getInstance().loadMaxIdCache();
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    /**
     * Replaces the snapshot without notifying the RecyclerView, so rows already drawn keep their
     * badges until they are rebound.
     */
    public void refreshMessageStatuses() {
        messageStatuses = MessageMaxIdCacheManager.getInstance().loadMaxIdCache();
    }

    public List<BindAccountInfo> getAccounts() {
        return accounts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // The add-account type gets its own layout; any other type, including unknown ones, falls
        // through to the account row layout.
        switch (viewType) {
            case VIEW_TYPE_ADD_ACCOUNT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_new_account, parent, false);
                holder = new AddAccountViewHolder(view);
                break;
            case VIEW_TYPE_ACCOUNT:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_layout, parent, false);
                holder = new ItemViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only account rows take data; the add-account row has nothing to bind because its click
        // handler is set once in its constructor.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ACCOUNT:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.bind(accounts.get(position));
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload is read, and
        // it must be an Integer aimed at an account row whose list entry and user_info both exist.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (!(payloads.get(0) instanceof Integer)) {
                return;
            }
            if (holder.getItemViewType() != VIEW_TYPE_ACCOUNT) {
                return;
            }
            int param = (int)payloads.get(0);
            if (accounts == null || accounts.size() <= position || accounts.get(position) == null || accounts.get(position).user_info == null) {
                return;
            }
            AuchorBean account = accounts.get(position).user_info;
            // Payload 0 redraws the badges and the current-account marker, payload 1 redraws the
            // badges only, and any other value changes nothing.
            switch (param) {
                case 0:
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    bindBadges(itemViewHolder, position, account);
                    itemViewHolder.currentUserView.setVisibility(TextUtils.equals(account.getUid(), UserUtilsLite.getUid()) ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    itemViewHolder = (ItemViewHolder) holder;
                    bindBadges(itemViewHolder, position, account);
                    break;
            }
        }
    }

    /**
     * Accounts matching UserUtilsLite.getUid() never show either badge. For other accounts, the
     * new-message badge needs notices on (is_notice not 0) and a cached status with isNotice set.
     */
    private void bindBadges(@NonNull ItemViewHolder itemViewHolder, int position, AuchorBean account) {
        if (isCurrentUser(account.uid)) {
            itemViewHolder.newMsgView.setVisibility(View.GONE);
            itemViewHolder.closedNoticeView.setVisibility(View.GONE);
            return;
        }
        // is_notice 0 means notices are off for that account, which shows the closed-notice label
        // and suppresses the new-message badge.
        boolean isNoticeClosed = accounts.get(position).is_notice == 0;
        itemViewHolder.closedNoticeView.setVisibility(isNoticeClosed ? View.VISIBLE : View.GONE);

        // Reloads the cache on each partial refresh, so the badge reflects the latest stored
        // status rather than the one captured in setAccounts.
        refreshMessageStatuses();
        boolean isNotice = false;
        if (messageStatuses != null) {
            MessageMaxIdCacheManager.MessageStatus status = messageStatuses.get(account.getUid());
            if (status != null) {
                isNotice = status.isNotice;
            }
        }
        itemViewHolder.newMsgView.setVisibility(!isNoticeClosed && isNotice ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        // The add-account row is always last. With 3 accounts, getItemCount is 4: position 3 is
        // the add row and positions 0 to 2 index accounts.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_ADD_ACCOUNT;
        }
        return VIEW_TYPE_ACCOUNT;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add-account row, so a null list still shows that row alone.
        return accounts != null ? 1 + accounts.size() : 1;
    }

    public void setOnSwitchAccountListener(OnSwitchAccountListener listener) {
        this.switchListener = listener;
    }

    public class AddAccountViewHolder extends RecyclerView.ViewHolder {
        public AddAccountViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgentWrapper.onEvent(v.getContext(), "my_account_new_click");
                    if (switchListener != null) {
                        switchListener.onAddAccountClick();
                    }
                }
            });
        }
    }

    public boolean isCurrentUser(String uid) {
        return TextUtils.equals(UserUtilsLite.getUid(), uid);
    }

    /**
     * Holds the views of one account row; bind refills them each time the row is recycled.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        SimpleDraweeView avatarView;
        TextView nicknameView;
        TextView newMsgView;
        TextView closedNoticeView;
        TextView accountIdView;
        ImageView currentUserView;

        public ItemViewHolder(View view) {
            super(view);
            this.rootView = view;
            avatarView = view.findViewById(R.id.sdv);
            nicknameView = view.findViewById(R.id.tv_nickname);
            newMsgView = view.findViewById(R.id.tv_new_msg);
            closedNoticeView = view.findViewById(R.id.tv_closed_notice);
            accountIdView = view.findViewById(R.id.tv_account_id);
            currentUserView = view.findViewById(R.id.iv_current_user);
        }

        public void bind(BindAccountInfo accountInfo) {
            if (accountInfo == null) {
                return;
            }
            AuchorBean userInfo = accountInfo.user_info;
            if (userInfo == null) {
                return;
            }
            // Unlike bindBadges, this path reads the existing status snapshot without reloading
            // it.
            FrescoImageLoader.getInstance().loadImage(avatarView, userInfo.avatar);
            nicknameView.setText(userInfo.getVerifiedName());
            boolean isNotice = false;

            if (isCurrentUser(userInfo.uid)) {
                closedNoticeView.setVisibility(View.GONE);
                newMsgView.setVisibility(View.GONE);
            }else{
                if (messageStatuses != null) {
                    MessageMaxIdCacheManager.MessageStatus status = messageStatuses.get(userInfo.getUid());
                    if (status != null) {
                        isNotice = status.isNotice;
                    }
                }
                boolean isNoticeClosed = accountInfo.is_notice == 0;
                closedNoticeView.setVisibility(isNoticeClosed ? View.VISIBLE : View.GONE);
                newMsgView.setVisibility(!isNoticeClosed && isNotice ? View.VISIBLE : View.GONE);
            }

            // The id line prefers display_uid with the beauty-number string and falls back to uid
            // with the plain string; for example, an empty display_uid shows the uid.
            int resId = R.string.bralefen_number;
            Object args = userInfo.uid;
            if (!TextUtils.isEmpty(userInfo.display_uid)) {
                resId = R.string.bralefen_beauty_number;
                args = userInfo.display_uid;
            }
            accountIdView.setText(StringUtils.getAppString(resId, args));

            currentUserView.setVisibility(TextUtils.equals(UserUtilsLite.getUid(), userInfo.uid) ? View.VISIBLE : View.GONE);
            // The listener is rebuilt on each bind so it captures this row's userInfo, not the one
            // from a previous use of the recycled view.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the account already matching UserUtilsLite.getUid() does nothing; only
                    // other accounts reach onAccountSelected.
                    if (UserUtilsLite.getUid().equals(userInfo.uid)) {
                        return;
                    }
                    if (switchListener != null) {
                        switchListener.onAccountSelected(userInfo.uid);
                    }
                }
            });
        }
    }

    /**
     * Receiver for the two row actions; the adapter checks for a null listener before each call.
     */
    public interface OnSwitchAccountListener {
        void onAddAccountClick();

        void onAccountSelected(String uid);
    }
}
