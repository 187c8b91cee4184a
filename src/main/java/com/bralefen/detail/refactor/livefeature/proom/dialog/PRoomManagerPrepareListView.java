/*
 * A settings panel lists users who have asked for a seat in a room and lets the manager accept or
 * reject each request. Owners fill it with bindData for a fresh page and appendData for later
 * pages; both store the paging offset and more flag from the response. The inner adapter draws one
 * row per request, and its accept and reject buttons start network calls that report loading state
 * through the ProomDialogManagerCallBack. The detached flag, flipped by the window attach and
 * detach callbacks, makes those network replies do nothing once the view has left the window.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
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

import org.json.JSONObject;

/**
 * Call setRoomId before any accept tap, because acceptLink sends the stored roomId with the invite
 * request.
 */
public class PRoomManagerPrepareListView extends LinearLayout {
    private Context context;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private PRoomManagerLinkPrepareAdapter adapter;
    /**
     * Paging cursor copied from the last bound or appended page, so the owner can ask for the page
     * that follows it.
     */
    private String offset;
    /**
     * True when the last response said more pages exist; read through hasMore().
     */
    private boolean more;
    private String roomId;

    public PRoomManagerPrepareListView(Context context) {
        super(context);
        initView(context);
    }

    public PRoomManagerPrepareListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PRoomManagerPrepareListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns the row count of the adapter, or 0 while no adapter exists.
     */
    public int getItemCount2() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getItemCount();
    }

    public String getOffset() {
        return offset;
    }

    public boolean hasMore() {
        return more;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * All three constructors end here, so the recycler and adapter exist before any bind, append
     * or callback setter can run.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.jk, this);

        recyclerView = findViewById(R.id.Ia);

        // Rows stack vertically in a wrap-content linear manager, and the adapter is attached once
        // here and then reused for every page.
        layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PRoomManagerLinkPrepareAdapter(this.context);
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    /**
     * Stores the page's offset and more flag, hands the listener to the adapter and replaces every
     * row with data.list. A null page is ignored, so the paging state and rows stay as they were.
     */
    public void bindData(LinkUserListData.LinkUserListBean data, final OnItemClickListener click) {
        if (data == null) {
            return;
        }
        offset = data.offset;
        more = data.more;
        // The listener is passed on every bind, so the latest caller's listener is the one that
        // receives avatar and nickname taps.
        adapter.setOnItemClickListener(click);
        adapter.setUsers(data.list);
    }

    public void setCallBack(ProomDialogManagerCallBack callBack) {
        if (adapter != null) {
            adapter.setCallBack(callBack);
        }
    }

    /**
     * Appends the next page after the current rows and moves offset and more forward. Unlike
     * bindData, it leaves the click listener unchanged.
     */
    public void appendData(LinkUserListData.LinkUserListBean data) {
        if (data == null) {
            return;
        }
        offset = data.offset;
        more = data.more;
        adapter.addUsers(data.list);
    }

    /**
     * Adapter over the request list; the accept and reject network calls live here so that they
     * can update the tapped item and redraw.
     */
    class PRoomManagerLinkPrepareAdapter extends RecyclerView.Adapter<PRoomManagerLinkPrepareAdapter.LinkRequestViewHolder> {
        private LayoutInflater inflater;

        private OnItemClickListener itemClickListener;

        /**
         * Backing list, created lazily by the first setUsers or addUsers; until then getItemCount
         * reports 0.
         */
        private List<LinkUserListData.LinkUserItemBean> users;

        public void setOnItemClickListener(OnItemClickListener l) {
            this.itemClickListener = l;
        }


        private ProomDialogManagerCallBack callBack;

        public void setCallBack(ProomDialogManagerCallBack callBack) {
            this.callBack = callBack;
        }

        public List<LinkUserListData.LinkUserItemBean> getUsers() {
            return users;
        }

        /**
         * Reuses one list: it is cleared and then refilled from the argument, so later changes to
         * the caller's list do not reach the rows.
         */
        public void setUsers(List<LinkUserListData.LinkUserItemBean> users) {
            if (this.users == null) {
                this.users = new ArrayList<>();
            } else {
                this.users.clear();
            }
            this.users.addAll(users);
            onDataUpdated();
            notifyDataSetChanged();
        }

        /**
         * Adds the new users after the existing ones; with rows A and B, adding C gives A, B, C,
         * and the new row shows index 3.
         */
        public void addUsers(List<LinkUserListData.LinkUserItemBean> users) {
            if (this.users == null) {
                this.users = new ArrayList<>();
            }
            this.users.addAll(users);
            onDataUpdated();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public LinkRequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated with attachToRoot false because the RecyclerView adds the view
            // itself.
            View view = inflater.inflate(R.layout.jj, parent, false);
            return new LinkRequestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LinkRequestViewHolder holder, int position) {
            // No rows can be drawn until a list has been set.
            if (holder == null || users == null) {
                return;
            }
            // Rows whose item is null are skipped; a row without a user gets a blank name and
            // avatar and no click handlers.
            final LinkUserListData.LinkUserItemBean item = users.get(position);
            if (item == null) {
                return;
            }
            if (item.user == null) {
                holder.nicknameText.setText("");
                holder.avatar.setImageDrawable(null);
                holder.nicknameText.setOnClickListener(null);
                holder.avatar.setOnClickListener(null);
                holder.acceptButton.setOnClickListener(null);
                holder.rejectButton.setOnClickListener(null);
                return;
            }

            // The index is one-based, so the first row shows 1.
            holder.indexText.setText(String.valueOf(position + 1));
            FrescoImageLoader.getInstance().loadImage(holder.avatar, item.user.avatar);

            //fill status
            final boolean isHost = item.use_host;
            if (isHost) {
                holder.statusText.setText("申请主持位");
            } else {
                int position2 = item.position;
                if (position2 <= 0) {
                    holder.statusText.setText("");
                } else {
                    holder.statusText.setText("申请" + position2 + "号麦");
                    if (item.boss_position) {
                        holder.statusText.append("-老板位");
                    }
                }
            }

            //fill level
            if (item.user != null && item.user.level > 0) {
                holder.levelView.setLevel(item.user.level);
                ViewUtils.showView(holder.levelView);
            } else {
                ViewUtils.hideView(holder.levelView);
            }
            holder.nicknameText.setText(item.user.nickname);
            // The nickname and the avatar both lead to the same anchor dispatch.
            holder.nicknameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchAnchorClick(item);
                }
            });
            holder.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchAnchorClick(item);
                }
            });

            // Accept and reject capture this row's item, so a late reply still updates the request
            // that was tapped.
            holder.acceptButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptLink(item);
                }
            });

            holder.rejectButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectLink(item);
                }
            });
            // An empty listener makes the row clickable, so a tap on its blank area is taken by
            // the row without any action.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        /**
         * Builds an AuchorBean from the row's uid, nickname and avatar and passes it to
         * onAnchorClick. Nothing happens without a user, with an empty uid or with no listener.
         */
        private void dispatchAnchorClick(LinkUserListData.LinkUserItemBean item) {
            if (item == null || item.user == null || TextUtils.isEmpty(item.user.uid)) {
                return;
            }
            if (itemClickListener != null) {
                AuchorBean bean = new AuchorBean();
                bean.uid = item.user.uid;
                bean.nickname = item.user.nickname;
                bean.avatar = item.user.avatar;
                itemClickListener.onAnchorClick(bean);
            }
        }

        // 根据各元素是否可见计算最大宽度
        public int getMaxWidth(boolean yerenTextViewISVisibility, boolean majiaIconISVisibility,
                               boolean selectViewISVisibility) {
            // Takes the screen width minus 174dp, then takes 40dp, 32dp and 26dp off for each
            // element marked visible. At density 2.0 on a 1080px screen with all three visible,
            // that gives 1080 - 348 - 80 - 64 - 52 = 536px.
            int maxWidth = DisplayUtils.getWidth() - dpToPx(174)
                    - (yerenTextViewISVisibility ? dpToPx(40) : 0)
                    - (majiaIconISVisibility ? dpToPx(32) : 0)
                    - (selectViewISVisibility ? dpToPx(26) : 0);


            LivingLog.logWarn("getMaxWidth", "DisplayUtils.getWidth()==" + DisplayUtils.getWidth() + "\n" +
                    "yerenTextViewISVisibility==" + yerenTextViewISVisibility + "  " + dpToPx(40) + "\n" +
                    "majiaIconISVisibility==" + majiaIconISVisibility + "  " + dpToPx(28) + "\n" +
                    "selectViewISVisibility==" + selectViewISVisibility + "  " + dpToPx(23) + "\n" +
                    "MaxWidth==" + maxWidth);

            return maxWidth;
        }


        @Override
        public void onViewAttachedToWindow(@NonNull LinkRequestViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }


        public void onDataUpdated() {
        }

        @Override
        public int getItemCount() {
            // Stays 0 until a list has been set, which matches the early return in
            // onBindViewHolder.
            return users != null ? users.size() : 0;
        }


        public PRoomManagerLinkPrepareAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Looks up each child view once, so binding a row does no further searches.
         */
        class LinkRequestViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            LinearLayout container;
            UserLevelViewNew levelView;
            RoundedImageView avatar;
            ImageView badge;
            TextView nicknameText;
            TextView indexText;
            TextView statusText;
            TextView acceptButton;
            TextView rejectButton;

            public LinkRequestViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                container = itemView.findViewById(R.id.YR);
                levelView = itemView.findViewById(R.id.Wp);
                avatar = itemView.findViewById(R.id.sw);
                nicknameText = itemView.findViewById(R.id.AF);
                rejectButton = itemView.findViewById(R.id.ln);
                badge = itemView.findViewById(R.id.HU);
                indexText = itemView.findViewById(R.id.sS);
                statusText = itemView.findViewById(R.id.Qf);
                acceptButton = itemView.findViewById(R.id.bv);
            }
        }

        /**
         * Asks the server to remove this request by its link id. On success the item takes status
         * 4 and the rows redraw; on failure a non-empty server message is shown as a toast.
         */
        private void rejectLink(final LinkUserListData.LinkUserItemBean item) {

            String linkId = item.linkid;
            if (callBack != null) {

                // Loading is turned on before the request is queued, and either reply turns it off
                // again.
                callBack.onLoadingStateChanged(true);
            }
            // Both the success and the failure branch call onLinkStarted after ending the loading
            // state, so the owner is notified whatever the outcome.
            JsonRequestListener requestListener = new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Once the view is detached the reply is dropped: no status change, no toast
                    // and no callback, so loading stays on.
                    if (detached) {
                        return;
                    }
                    item.status = 4;
                    notifyDataSetChanged();
                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                        callBack.onLinkStarted();
                    }
                }

                @Override
                public void onFailure(HttpError httpError, int errno, String errmsg, JSONObject json) {
                    if (detached) {
                        return;
                    }
                    if (!TextUtils.isEmpty(errmsg)) {
                        ToastUtils.showToastText(context, errmsg);
                    }
                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                        callBack.onLinkStarted();
                    }
                }
            };
            JsonRequest request = new JsonRequest(1, HttpConstant.Proom.adminLinkRemoveUrl, requestListener);
            request.addPostParameter("linkids", linkId);
            HttpClient.enqueue(request);
        }

        private void acceptLink(final LinkUserListData.LinkUserItemBean item) {
            // The uid is null when the item has no user; it is sent as it is, together with the
            // stored roomId and the link id.
            final String uid = item != null && item.user != null ? item.user.uid : null;
            final String linkid = item.linkid;
            if (callBack != null) {

                callBack.onLoadingStateChanged(true);
            }
            // Only the main-thread onResponse and onFailure act; onAsyncResponse is left empty.
            ProomNetUtils.inviteGuest(roomId, uid, linkid, new ModelRequestListener<BaseBean>() {
                @Override
                public void onFailure(HttpError httpError, int errno, String errmsg, BaseBean bean) {
                    if (detached) {
                        return;
                    }
                    if (!TextUtils.isEmpty(errmsg)) {
                        ToastUtils.showToastText(context, errmsg);
                    }
                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                        callBack.onLinkStarted();
                    }
                }

                @Override
                public void onResponse(BaseBean bean) {
                    if (detached) {
                        return;
                    }
                    // A successful invite marks the item with status 3, and the whole list
                    // redraws.
                    item.status = 3;
                    notifyDataSetChanged();
                    if (callBack != null) {
                        callBack.onLoadingStateChanged(false);
                        callBack.onLinkStarted();
                    }
                }

                @Override
                public void onAsyncResponse(BaseBean bean) {

                }
            });
        }
    }

    /**
     * Listener set through bindData; inside this view it receives onAnchorClick from avatar and
     * nickname taps.
     */
    public interface OnItemClickListener {
        void onToggle(boolean expand);

        void onUserClick(LinkUserListData.LinkUserItemBean user);

        void onAnchorClick(AuchorBean auchorBean);

        void onPositionClick(int position);

        Context getContext();

    }

    public interface SelectedListener {
        void onSelectionChanged(boolean isSelected);
    }

    /**
     * Converts dp to pixels with the app-wide display metrics, so the result does not depend on
     * which Context the view has.
     */
    public static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = AppEnvLite.getAppContext().getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        // Adding 0.5 before the int cast rounds positive values half up; 23dp at density 1.5 is
        // 34.5px, which becomes 35.
        return (int) (px + 0.5);
    }

    /**
     * Shared by every request listener in the adapter. It is true between detach and the next
     * attach, and while it is set all replies are ignored.
     */
    boolean detached = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Because this flag is set after the superclass detach, any reply that arrives from now on
        // is dropped until the view is attached again.
        detached = true;
    }
}
