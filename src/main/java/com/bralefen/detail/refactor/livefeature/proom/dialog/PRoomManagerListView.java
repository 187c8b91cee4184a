/*
 * Vertical list of the users currently linked in a room, as a LinearLayout around a RecyclerView.
 * bindData replaces every row. Each row shows a status label, a 1-based index, a seat label, the
 * nickname, a mic toggle and the user level. Tapping the name or avatar sends a minimal AuchorBean
 * to the item listener. Tapping the status asks for confirmation and then ends the link through
 * ProomNetUtils.finishLink. The mic button calls ProomNetUtils.setLinkAudio. Outcomes are reported
 * through ProomDialogManagerCallBack: loading is shown around ending a link, and onLinkStopped
 * follows a successful end or mic change. The window attach state is tracked so responses to
 * finishLink are ignored once the view is detached.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.bralefen.yuewan.level.UserLevelViewNew;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class PRoomManagerListView extends LinearLayout {
    private Context context;
    private String anchorUid;
    private String roomId;
    /**
     * Only chooses the wording of the end-link confirmation dialog.
     */
    private boolean isHost;
    /**
     * Compared with 6 when the status label is tapped; in that mode the anchor's own row cannot be
     * taken off the mic.
     */
    private int mode = 0;
    private WrapContentLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private PRoomManagerLinkAdapter linkAdapter;

    /**
     * Flipped by onAttachedToWindow and onDetachedFromWindow; read by both finishLink handlers in
     * endLink.
     */
    boolean detached = false;

    public PRoomManagerListView(Context context) {
        super(context);
        initView(context);
    }

    public PRoomManagerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PRoomManagerListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public int getCount() {
        return linkAdapter == null ? 0 : linkAdapter.getItemCount();
    }

    /**
     * These values are read when a row is clicked, not when it is bound, so a later call also
     * affects rows already on screen.
     */
    public void setRoomInfo(String roomId, String anchorUid, int mode) {
        this.roomId = roomId;
        this.anchorUid = anchorUid;
        this.mode = mode;
    }

    /**
     * All three constructors end here, so the layout, layout manager and the single adapter are
     * created once per view.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.jm, this);
        recyclerView = findViewById(R.id.Ia);
        layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        linkAdapter = new PRoomManagerLinkAdapter(this.context);
        recyclerView.setAdapter(linkAdapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * A null data object is ignored. Otherwise the click listener is set and every row is replaced
     * with data.list.
     */
    public void bindData(LinkUserListData.LinkUserListBean data, PRoomManagerPrepareListView.OnItemClickListener clickListener) {
        if (data == null) {
            return;
        }
        linkAdapter.setItemClickListener(clickListener);
        linkAdapter.setItems(data.list);
    }

    public void setHost(boolean isHost) {
        this.isHost = isHost;
    }

    public void setCallBack(ProomDialogManagerCallBack back) {
        if (linkAdapter != null) {
            linkAdapter.setCallBack(back);
        }
    }

    /**
     * Raw adapter with a single view type; every holder is created as LinkRequestViewHolder and
     * cast back when bound or attached.
     */
    class PRoomManagerLinkAdapter extends RecyclerView.Adapter {
        private PRoomManagerPrepareListView.OnItemClickListener itemClickListener;
        private ProomDialogManagerCallBack callBack = null;
        private List<LinkUserListData.LinkUserItemBean> items;
        private LayoutInflater inflater;

        public PRoomManagerLinkAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setCallBack(ProomDialogManagerCallBack back) {
            this.callBack = back;
        }

        public void setItemClickListener(PRoomManagerPrepareListView.OnItemClickListener clickListener) {
            itemClickListener = clickListener;
        }

        public List<LinkUserListData.LinkUserItemBean> getItems() {
            return items;
        }

        /**
         * The adapter's own list is cleared and refilled rather than replaced, so it holds a copy
         * of the caller's elements.
         */
        public void setItems(List<LinkUserListData.LinkUserItemBean> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
            }
            this.items.addAll(items);

            notifyDataSetChanged();
        }

        /**
         * Appends to the current rows instead of replacing them, creating the list on first use.
         */
        public void addItems(List<LinkUserListData.LinkUserItemBean> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }

            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((LinkRequestViewHolder) holder, position);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            onViewAttached((LinkRequestViewHolder) holder);
        }

        public LinkRequestViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.jl, parent, false);
            return new LinkRequestViewHolder(view);
        }

        /**
         * Status 1, 3 and 5 each get their own label, and any other value clears it; every case
         * writes the text, so a reused holder never keeps an old status.
         */
        public void bindItem(LinkRequestViewHolder holder, int position) {
            if (holder == null || items == null) {
                return;
            }

            final LinkUserListData.LinkUserItemBean item = items.get(position);
            if (item == null) {
                return;
            }

            switch (item.status) {
                case 1:
                    holder.statusView.setText(R.string.mJ);
                    break;
                case 3:
                    holder.statusView.setText(R.string.mL);
                    break;
                case 5:
                    holder.statusView.setText(R.string.mK);
                    break;
                default:
                    holder.statusView.setText("");
                    break;
            }

            // Rows without a user stop here with a blank name and avatar and no click handlers,
            // before the index, labels and level are bound.
            if (item.user == null) {
                holder.nicknameView.setText("");
                holder.avatarView.setImageDrawable(null);
                holder.nicknameView.setOnClickListener(null);
                holder.avatarView.setOnClickListener(null);
                holder.statusView.setOnClickListener(null);
                holder.audioButton.setOnClickListener(null);
                return;
            }

            // The index is 1-based: the row at adapter position 0 shows "1".
            holder.indexView.setText(String.valueOf(position + 1));
            FrescoImageLoader.getInstance().loadImage(holder.avatarView, item.user.avatar);
            // A host-seat user gets the host label. Otherwise a position of 0 or less means still
            // connecting, and a positive position names the mic. Position 3 shows "当前3号麦", or
            // "当前3号麦-老板位" when boss_position is set.
            if (item.use_host) {
                holder.positionView.setText("当前主持位");
            } else {
                if (item.position <= 0) {
                    holder.positionView.setText("正在连线");
                } else {
                    holder.positionView.setText("当前" + item.position + "号麦");
                    if (item.boss_position) {
                        holder.positionView.append("-老板位");
                    }
                }
            }

            holder.nicknameView.setText(item.user.nickname);

            // An audio value of 0 offers to turn the mic on; any other value offers to turn it
            // off.
            if (item.audio == 0) {
                holder.audioButton.setText("开麦");
            } else {
                holder.audioButton.setText("关麦");
            }

            // Each handler captures this row's item, so a tap acts on the user bound at that
            // moment.
            holder.nicknameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });

            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In mode 6 a tap on the anchor's own row only shows a toast; every other row
                    // goes to onEndLinkClick.
                    if (mode == 6 &&
                            TextUtils.equals(item.user.uid, anchorUid)) {
                        ToastUtils.showToastText(AppEnv.getAppContext(), "不可以下麦哦~");
                    } else {
                        onEndLinkClick(item);
                    }
                }
            });

            holder.audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The direction comes from the button's current text, not from item.audio:
                    // "开麦" sends open=true and anything else sends false.
                    if (TextUtils.equals("开麦", holder.audioButton.getText())) {
                        changeAudio(roomId, item.linkid, true);
                    } else {
                        changeAudio(roomId, item.linkid, false);
                    }
                }
            });

            // The level badge shows only for a positive level; 0 or below hides it.
            if (item.user != null && item.user.level > 0) {
                holder.levelView.setLevel(item.user.level);
                ViewUtils.showView(holder.levelView);
            } else {
                ViewUtils.hideView(holder.levelView);
            }

        }

        /**
         * Rows without a user or with an empty uid are ignored. Otherwise the listener gets a new
         * AuchorBean carrying only uid, nickname and avatar.
         */
        private void onItemClick(LinkUserListData.LinkUserItemBean item) {
            if (item == null || item.user == null || TextUtils.isEmpty(item.user.uid)) {
                return;
            }

            if (itemClickListener != null) {
                AuchorBean auchorBean = new AuchorBean();
                auchorBean.uid = item.user.uid;
                auchorBean.nickname = item.user.nickname;
                auchorBean.avatar = item.user.avatar;

                itemClickListener.onAnchorClick(auchorBean);
            }
        }

        public int getItemWidth(boolean hasEnter) {
            // Screen width minus 177dp, minus another 33dp when hasEnter is true. On a 1080px
            // screen at density 3 that is 1080 - 531 = 549px, or 450px with the extra 99px.
            return DisplayUtils.getScreenWidth() - dp2px(177.0f) - (hasEnter ? dp2px(33.0f) : 0);
        }

        public void onViewAttached(@NonNull LinkRequestViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        private void onEndLinkClick(LinkUserListData.LinkUserItemBean item) {
            if (item == null) {
                return;
            }

            // Only a row in status 5 leads to the confirmation dialog; taps on other statuses do
            // nothing.
            if (item.status == 5) {
                showEndLinkConfirm(item);
            }
        }

        private void showEndLinkConfirm(LinkUserListData.LinkUserItemBean bean) {
            // The confirmation dialog is built on the listener's context, so without a listener or
            // a context nothing appears.
            if (itemClickListener == null || itemClickListener.getContext() == null) {
                return;
            }

            CustomDialogNew cdn = new CustomDialogNew(itemClickListener.getContext());
            if (isHost) {
                cdn.setMessageText("确认结束当前用户的连线？");
            } else {
                cdn.setMessageText("确定关闭视频连线？");
            }
            // Touching outside does not close it. Only OK ends the link; cancel does nothing.
            cdn.setCanceledOnTouchOutside(false);
            cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onClickCancel() {

                }

                @Override
                public void onCLickOk() {
                    endLink(bean);
                }

                @Override
                public void Trigger(Object args) {

                }
            });
            cdn.show();
        }

        /**
         * Loading is shown before the request. Failure shows the server message and hides loading.
         * Success reports onLinkStopped and then hides loading. Both handlers return at once once
         * the view is detached.
         */
        private void endLink(LinkUserListData.LinkUserItemBean item) {
            if (callBack != null) {
                callBack.onLoadingStateChanged(true);
            }
            ProomNetUtils.finishLink(item.linkid, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, BaseBean extraData) {
                    if (detached) return;
                    ToastUtils.showToastText(context, errmsg);

                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                    }
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (detached) return;
                    if (callBack != null) {
                        callBack.onLinkStopped();
                    }

                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                    }
                }
            });
        }

        private void changeAudio(String roomId, String linkId, boolean open) {
            // Failure is logged with errno and message, and a toast appears only for a non-empty
            // message. Success reports onLinkStopped so the owner can reload, and that reload
            // rebinds the button text.
            ProomNetUtils.setLinkAudio(roomId, linkId, true, open, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, BaseBean extraData) {
                    LivingLog.e("wzt-change", "changeAudio, errno:" + errno + ", msg:" + errmsg);
                    if (!TextUtils.isEmpty(errmsg)) {
                        ToastUtils.showToastText(BaseApplication.getContext(), errmsg);
                    }
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (callBack != null) {
                        callBack.onLinkStopped();
                    }
                }
            });
        }

        /**
         * Looks up each row's views once, when the holder is created, so binding does no view
         * lookups.
         */
        class LinkRequestViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            RoundedImageView avatarView;
            TextView nicknameView;
            TextView statusView;
            TextView indexView;
            TextView positionView;
            TextView audioButton;
            UserLevelViewNew levelView;
            LinearLayout levelContainer;
            boolean selected = false;

            public LinkRequestViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                levelContainer = itemView.findViewById(R.id.YR);
                levelView = itemView.findViewById(R.id.Wp);
                avatarView = itemView.findViewById(R.id.sw);
                nicknameView = itemView.findViewById(R.id.AF);
                statusView = itemView.findViewById(R.id.PX);
                indexView = itemView.findViewById(R.id.sS);
                positionView = itemView.findViewById(R.id.Qf);
                audioButton = itemView.findViewById(R.id.ci);
            }
        }
    }

    /**
     * Converts dp to pixels with the application's display metrics and rounds to nearest: 10dp at
     * density 2.625 is 26.25, plus 0.5, truncated to 26.
     */
    public static int dp2px(float dpVal) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, AppEnvLite.getAppContext().getResources().getDisplayMetrics()) + 0.5);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared on reattach so responses that arrive later are handled again.
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set so that finishLink responses arriving after detach are dropped.
        detached = true;
    }
}
