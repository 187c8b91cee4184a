/*
 * Lists the users in the link queue (the maiXu page) in a vertical RecyclerView, with a separate
 * text view for the empty state. The owner supplies the room id, radio mode, row data through
 * `setAdapterData` and a ProomDialogManagerCallBack. Each row shows a one-based index, avatar,
 * optional role icon, width-capped name, link-position text and status text. Tapping the avatar
 * reports the user to the item listener. Tapping the status of an item with status 5 asks for
 * confirmation and then calls ProomNetUtils.finishLink, which reports loading and refresh through
 * the callback. The `detached` flag, kept in step with window attach and detach, makes replies
 * that arrive after the view has left the window be ignored.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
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
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class PRoomManagerMXListView extends LinearLayout {

    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private PRoomManagerLinkRequestMaixuListAdapter adapter;
    private TextView emptyView;
    private Context context;
    private String liveId;
    /**
     * true when the room links without video
     */
    private boolean radioMode;

    /**
     * Set by onDetachedFromWindow and cleared by onAttachedToWindow. Both finishLink reply
     * handlers check it before touching the toast or the callback.
     */
    boolean detached = false;

    /**
     * Returns 0 when the adapter or its list is not yet set.
     */
    public int getDataCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public PRoomManagerMXListView(Context context) {
        super(context);
        init(context);
    }

    public PRoomManagerMXListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PRoomManagerMXListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here. The layout is inflated with this view as its root, so its
     * children become children of this LinearLayout. The context is kept for failure toasts.
     */
    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.proom_manager_link_request_maixu_list_view,
                this);

        emptyView = (TextView) view.findViewById(R.id.proom_manager_link_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.proom_manager_link_request_recyclerview);
        layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PRoomManagerLinkRequestMaixuListAdapter(this.context);
        recyclerView.setAdapter(adapter);

    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * A null bean is ignored and the previous rows stay. Otherwise the listener is set and the
     * rows are replaced with the bean's list.
     */
    public void setAdapterData(LinkUserListData.LinkUserListBean listBean, PRoomManagerLXSQListView.OnItemClickListener itemClickListener) {
        if (listBean == null) {
            return;
        }
        adapter.setItemClickListener(itemClickListener);
        adapter.setItems(listBean.list);

    }

    public void setEmptyText(String text) {
        if (emptyView != null) {
            emptyView.setText(text);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden empty text takes no space.
     */
    public void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            if (visible) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only changes which text the end-link confirmation dialog shows.
     */
    public void setRadioMode(boolean radioMode) {
        this.radioMode = radioMode;
    }

    /**
     * The adapter is built in init, so the callback reaches it on any instance constructed through
     * the three constructors.
     */
    public void setProomDialogManagerCallBack(ProomDialogManagerCallBack callBack) {
        if (adapter != null) {
            adapter.setCallBack(callBack);
        }
    }

    class PRoomManagerLinkRequestMaixuListAdapter extends RecyclerView.Adapter {

        /**
         * Null until the first setItems or appendItems call, in which case getItemCount gives 0.
         */
        private List<LinkUserListData.LinkUserItemBean> items;
        private LayoutInflater inflater;
        private PRoomManagerLXSQListView.OnItemClickListener itemListener;
        private ProomDialogManagerCallBack callBack = null;

        public PRoomManagerLinkRequestMaixuListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setCallBack(ProomDialogManagerCallBack callback) {
            this.callBack = callback;
        }

        public void setItemClickListener(PRoomManagerLXSQListView.OnItemClickListener itemListener) {
            this.itemListener = itemListener;
        }

        public List<LinkUserListData.LinkUserItemBean> getItems() {
            return items;
        }

        /**
         * Keeps the same list object, clearing it rather than replacing it, then redraws every
         * row.
         */
        public void setItems(List<LinkUserListData.LinkUserItemBean> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
            }

            this.items.addAll(items);

            this.notifyDataSetChanged();
        }

        /**
         * Adds to the end without checking for duplicates, then redraws every row.
         */
        public void appendItems(List<LinkUserListData.LinkUserItemBean> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public LinkRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.proom_manager_link_request_maixu_list_item, parent, false);
            return new LinkRequestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinkRequestViewHolder realHolder = (LinkRequestViewHolder) holder;
            if (realHolder == null || items == null) {
                return;
            }

            final LinkUserListData.LinkUserItemBean item = items.get(position);
            if (item == null) {
                return;
            }

            // Each of the status codes 5, 1 and 3 gets its own label, and any other code gets
            // empty text. Only 5 also makes the status view start the end-link flow.
            switch (item.status) {
                case 5:
                    realHolder.stateView.setText(R.string.proom_manage_link_finish);
                    break;
                case 1:
                    realHolder.stateView.setText(R.string.proom_manage_link_accept);
                    break;
                case 3:
                    realHolder.stateView.setText(R.string.proom_manage_link_waiting);
                    break;
                default:
                    realHolder.stateView.setText("");
                    break;
            }

            // Holders are recycled, so the name, avatar and both click listeners are cleared here.
            // Otherwise a row without a user would keep the previous row's data and actions.
            if (item.user == null) {
                realHolder.nameView.setText("");
                realHolder.avatarView.setImageDrawable(null);
                realHolder.avatarView.setOnClickListener(null);
                realHolder.stateView.setOnClickListener(null);
                return;
            }

            // The index is one-based: position 0 shows "1".
            realHolder.indexView.setText(String.valueOf(position + 1));

            FrescoImageLoader.getInstance().loadImage(realHolder.avatarView, item.user.avatar);
            // The host flag wins over the mic position. Otherwise a position of 3 shows text
            // naming mic 3, while 0 or a negative value shows the generic linking text.
            if (item.use_host) {
                realHolder.subView.setText("正在主持人位置连线");
            } else {
                if (item.position > 0) {
                    realHolder.subView.setText("正在" + item.position + "号麦连线");
                } else {
                    realHolder.subView.setText("正在连线");
                }
            }

            // The role icon is shown only when its URL is non-empty. The other icon is always
            // hidden.
            if (TextUtils.isEmpty(item.user.role_icon)) {
                realHolder.majiaIcon.setVisibility(View.GONE);
            } else {
                realHolder.majiaIcon.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(realHolder.majiaIcon, item.user.role_icon);
            }
            realHolder.yirenIcon.setVisibility(View.GONE);

            // Reads the visibility that was just set, so the width cap matches what this row
            // actually shows.
            boolean majiaVisible = realHolder.majiaIcon.getVisibility() == View.VISIBLE;
            int maxWitdh = computeMaxWidth(majiaVisible);
            realHolder.nameView.setMaxWidth(maxWitdh);
            realHolder.nameView.setText(item.user.nickname);

            realHolder.avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is reported when the user or uid is missing. Otherwise the listener
                    // gets a new AuchorBean carrying uid, nickname and avatar.
                    if (item == null || item.user == null || TextUtils.isEmpty(item.user.uid)) {
                        return;
                    }
                    if (itemListener != null) {
                        AuchorBean auchor = new AuchorBean();
                        auchor.uid = item.user.uid;
                        auchor.nickname = item.user.nickname;
                        auchor.avatar = item.user.avatar;
                        itemListener.onAnchorClick(auchor);
                    }
                }
            });

            realHolder.stateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEndLinkClicked(item);
                }
            });
        }

        /**
         * Subtracts 177dp from the screen width, plus another 33dp when the role icon is visible.
         * On a 1080px screen at density 3, that is 1080 - 531 - 99 = 450px.
         */
        public int computeMaxWidth(boolean majiaVisible) {
            int maxWidth = DisplayUtils.getScreenWidth()
                    - dpToPx(177)
                    - (majiaVisible ? dpToPx(33) : 0);

            return maxWidth;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        private void onEndLinkClicked(final LinkUserListData.LinkUserItemBean item) {
            if (item == null) {
                return;
            }
            // Taps on any status other than 5 are ignored.
            if (item.status == 5) {
                showEndLinkConfirm(item);
            }
        }

        private void showEndLinkConfirm(final LinkUserListData.LinkUserItemBean item) {
            // The dialog is built on the item listener's context. Without a listener or a context,
            // no dialog appears. Radio mode picks between the end-user-link text and the
            // close-video-link text.
            if (itemListener == null || itemListener.getContext() == null) {
                return;
            }
            CustomDialogNew dlg = new CustomDialogNew(itemListener.getContext());
            if (radioMode) {
                dlg.setContent("确认结束当前用户的连线？");
            } else {
                dlg.setContent("确定关闭视频连线？");
            }
            // Touching outside does not close the dialog. Only OK starts the request, and Trigger
            // and Cancel do nothing.
            dlg.setCanceledOnTouchOutside(false);

            dlg.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void Trigger(Object arg) {
                }

                @Override
                public void onCLickOk() {
                    requestEndLink(item);
                }

                @Override
                public void onClickCancel() {
                }

            });
            dlg.show();
        }

        private void requestEndLink(LinkUserListData.LinkUserItemBean item) {
            if (callBack != null) {
                // The loading indicator is shown before the request is sent. The failure handler
                // and the success handler each hide it again.
                callBack.onLoadingStateChanged(true);
            }

            ProomNetUtils.finishLink(item.linkid, new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                    if (detached) {
                        return;
                    }

                    // On failure the server message is shown as a toast before the indicator is
                    // hidden.
                    ToastUtils.showToast(context, message);
                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                    }
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (detached) {
                        return;
                    }

                    if (callBack != null) {
                        // In the owning dialog this leads to a reload of both pages, which is how
                        // the ended link disappears from the list.
                        callBack.onListRefreshed();
                    }

                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                    }
                }
            });

        }

        /**
         * Looks up every child view once, so binding a row does no findViewById calls.
         */
        class LinkRequestViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            LinearLayout yrLayout;
            TextView yirenIcon;
            RoundedImageView majiaIcon;
            RoundedImageView avatarView;
            TextView nameView;
            TextView stateView;
            TextView indexView;
            TextView subView;

            boolean selected = false;

            public LinkRequestViewHolder(View view) {
                super(view);
                rootView = view;
                yrLayout = (LinearLayout) view.findViewById(R.id.yr_layout);
                yirenIcon = (TextView) view.findViewById(R.id.yiren_icon);
                majiaIcon = (RoundedImageView) view.findViewById(R.id.majia_icon);
                avatarView = (RoundedImageView) view.findViewById(R.id.img_header);
                nameView = (TextView) view.findViewById(R.id.name_tv);
                stateView = (TextView) view.findViewById(R.id.state_tv);
                indexView = (TextView) view.findViewById(R.id.index);
                subView = (TextView) view.findViewById(R.id.sub_tv);
            }

        }
    }

    /**
     * Converts dp using the application context's display metrics and rounds to the nearest pixel
     * by adding 0.5 before truncating. For example, 177dp at density 2.75 gives 486.75 + 0.5,
     * which becomes 487.
     */
    public static int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, AppEnvLite.getContext().getResources().getDisplayMetrics()) + 0.5);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that is attached again handles network replies again.
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }
}
