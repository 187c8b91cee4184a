/*
 * Shows a vertical list of users who can be invited to link mic, with a title, an empty-state text
 * and a notice shown in standard mode. Pages come from callers: setAdapterData replaces the list
 * and appendData adds to it. Both store the next offset and more flag, which the caller reads back
 * to build the next request. The inner adapter binds each row's number, name, avatar and status
 * text. Tapping the status of a row with status 0 sends an invite for the current liveId and, on
 * success, marks the row with status 3. The detached flag, set by the window attach callbacks,
 * drops replies that arrive after the view has left the window.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理对话框中可邀请用户的列表控件。
 */

public class PRoomManagerZXYRListView extends LinearLayout {

    private TextView titleView;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private PRoomManagerZXYRAdapter adapter;
    /**
     * Paging cursor and more flag from the last page received. setAdapterData and appendData
     * overwrite both; this class never uses them to fetch.
     */
    private String offset;
    private boolean hasMore;
    private Context context;
    private TextView emptyView;
    /**
     * Read by sendInvite at click time, so a mode change also affects rows already on screen.
     */
    private boolean standardMode;//标准连麦模式，不能邀请
    private View inviteDisableView;
    /**
     * Sent as the first argument of inviteUser. It is read when the tap happens, not when the data
     * is bound.
     */
    private String liveId;
    /**
     * Written by the attach callbacks and checked in both invite replies. A reply that comes after
     * the view leaves the window changes no row and no loading state.
     */
    boolean detached = false;

    public PRoomManagerZXYRListView(Context context) {
        super(context);
        initView(context);
    }

    public PRoomManagerZXYRListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PRoomManagerZXYRListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public String getOffset() {
        return offset;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Returns 0 only when there is no adapter, but every constructor creates one through initView.
     */
    public int getItemCount4() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    //设置是否为标准连麦模式，不能邀请。
    public void setStandardMode(boolean standard) {
        this.standardMode = standard;
        // Standard mode shows the notice; otherwise the notice is set to INVISIBLE, so it keeps
        // its space in the layout.
        setInviteDisableVisible(standard);
    }

    /**
     * Called by each constructor, so the child views, layout manager and adapter all exist before
     * any setter runs.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.proom_manager_link_request_zxyr_list_view, this);
        titleView = (TextView) findViewById(R.id.proom_manager_link_request_list_title);
        inviteDisableView = findViewById(R.id.proom_manager_link_invite_disable_tv);
        emptyView = (TextView) findViewById(R.id.proom_manager_link_empty);
        recyclerView = (RecyclerView) findViewById(R.id.proom_manager_link_request_recyclerview);
        layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PRoomManagerZXYRAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapterData(String title, LinkUserListData.LinkUserListBean data, PRoomManagerLXSQListView.OnItemClickListener listener) {
        // The title is set even when data is null. In that case the offset, more flag, listener
        // and rows all keep their earlier values.
        titleView.setText(title);
        if (data == null) {
            return;
        }
        offset = data.offset;
        hasMore = data.more;
        adapter.setItemClickListener(listener);
        // setItems copies the elements into the adapter's own list, so later changes to data.list
        // do not reach the adapter.
        adapter.setItems(data.list);
    }

    public void setEmptyText(String title) {
        if (emptyView != null) {
            emptyView.setText(title);
        }
    }

    public void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            if (visible) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    //只对标准连麦模式有效
    private void setInviteDisableVisible(boolean visible) {
        if (inviteDisableView != null) {
            if (visible) {
                inviteDisableView.setVisibility(View.VISIBLE);
            } else {
                inviteDisableView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setProomDialogManagerCallBack(ProomDialogManagerCallBack callBack) {
        if (adapter != null) {
            adapter.setCallBack(callBack);
        }
    }

    //加载更多之后的添加数据。
    public void appendData(LinkUserListData.LinkUserListBean data) {
        // A null page is ignored, and offset and more keep their values, so the caller can request
        // again from the same cursor.
        if (data == null) {
            return;
        }
        offset = data.offset;
        hasMore = data.more;
        adapter.addItems(data.list);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset here so a view that is attached again handles invite replies again.
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    /**
     * Keeps its own copy of the rows: setItems clears and refills it, while addItems appends. Both
     * redraw the whole list.
     */
    class PRoomManagerZXYRAdapter extends RecyclerView.Adapter {

        private List<LinkUserListData.LinkUserItemBean> items;
        private LayoutInflater inflater;
        private ProomDialogManagerCallBack callBack;
        private PRoomManagerLXSQListView.OnItemClickListener itemClickListener;

        public PRoomManagerZXYRAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setItemClickListener(PRoomManagerLXSQListView.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public void setCallBack(ProomDialogManagerCallBack callBack) {
            this.callBack = callBack;
        }

        public List<LinkUserListData.LinkUserItemBean> getItems() {
            return items;
        }

        public void setItems(List<LinkUserListData.LinkUserItemBean> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void addItems(List<LinkUserListData.LinkUserItemBean> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public LinkRequestZXYRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.proom_manager_link_request_zxyr_list_item, parent, false);
            return new LinkRequestZXYRViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Nothing is bound before the first setItems or addItems, while items is still null.
            if (holder != null && items != null) {
                final LinkRequestZXYRViewHolder viewHolder = (LinkRequestZXYRViewHolder) holder;
                final LinkUserListData.LinkUserItemBean item = items.get(position);
                if (item == null) {
                    return;
                }
                // Status 0 shows the invite label and 3 shows the waiting label; any other value
                // leaves the text empty. Only status 0 makes a tap do anything, through
                // onInviteClick.
                switch (item.status) {
                    case 0:
                        viewHolder.stateView.setText(R.string.proom_manage_link_invite);
                        break;
                    case 3:
                        viewHolder.stateView.setText(R.string.proom_manage_link_waiting);
                        break;
                    default:
                        viewHolder.stateView.setText("");
                        break;
                }

                // A row without a user still shows its number but clears the name, the image and
                // both click listeners, so a recycled holder keeps nothing from its previous row.
                if (item.user == null) {
                    viewHolder.nameView.setText("");
                    // Numbering is 1-based: position 0 shows 1.
                    viewHolder.indexView.setText(String.valueOf(position + 1));
                    viewHolder.avatarView.setImageDrawable(null);
                    viewHolder.avatarView.setOnClickListener(null);
                    viewHolder.stateView.setOnClickListener(null);
                    return;
                }
                viewHolder.nameView.setText(item.user.nickname);
                viewHolder.indexView.setText(String.valueOf(position + 1));
                FrescoImageLoader.getInstance().loadImage(viewHolder.avatarView, item.user.avatar);
                // The avatar tap builds an AuchorBean holding only the row's uid, nickname and
                // avatar and passes it to the listener given in setAdapterData. A row with an
                // empty uid does nothing.
                viewHolder.avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null && item.user != null && !TextUtils.isEmpty(item.user.uid)) {
                            if (itemClickListener != null) {
                                AuchorBean anchor = new AuchorBean();
                                anchor.uid = item.user.uid;
                                anchor.nickname = item.user.nickname;
                                anchor.avatar = item.user.avatar;
                                itemClickListener.onAnchorClick(anchor);
                            }
                        }
                    }
                });

                // The item's status is checked at tap time, so a row already switched to 3 by a
                // successful invite ignores further taps.
                viewHolder.stateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInviteClick(item);
                    }
                });

            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount() {
            return (items != null) ? items.size() : 0;
        }

        private void onInviteClick(LinkUserListData.LinkUserItemBean item) {
            if (item == null) {
                return;
            }
            switch (item.status) {
                case 0://可邀请
                    sendInvite(item);
                    break;
            }
        }

        private void sendInvite(final LinkUserListData.LinkUserItemBean item) {
            // Standard mode returns before the loading callback, so no loading state is started.
            if (standardMode) {//标准连麦无法邀请
                return;
            }

            String toUid = null;
            if (item != null && item.user != null) {
                toUid = item.user.uid;
            }

            // Loading is switched on before the request and switched off in both reply paths,
            // unless the view was detached by then.
            if (callBack != null) {
                callBack.onLoadingStateChanged(true);
            }

            ProomNetUtils.inviteUser(liveId, toUid, item.liveid, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }

                @Override
                public void onResponse(BaseBean baseBean) {
                    if (detached) {
                        return;
                    }
                    // Setting status 3 redraws the row with the waiting label and blocks repeat
                    // invites. The whole list is redrawn because the row's position is not kept.
                    item.status = 3;
                    adapter.notifyDataSetChanged();
                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                    if (detached) {
                        return;
                    }
                    // A failure leaves the status at 0, so the user can tap invite again.
                    ToastUtils.showToast(context, msg);
                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                    }
                }
            });

        }

        /**
         * Caches the four child views found by id, so binding does not search the row layout each
         * time.
         */
        class LinkRequestZXYRViewHolder extends RecyclerView.ViewHolder {

            RoundedImageView avatarView;
            TextView nameView;
            TextView stateView;
            TextView indexView;
            View rootView;

            public LinkRequestZXYRViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                avatarView = (RoundedImageView) itemView.findViewById(R.id.img_header);
                nameView = (TextView) itemView.findViewById(R.id.name_tv);
                stateView = (TextView) itemView.findViewById(R.id.state_tv);
                indexView = (TextView) itemView.findViewById(R.id.index);
            }
        }
    }

}
