/*
 * Shows, in a horizontal list, the users a given uid follows, fetched in one request.
 * loadFollowUsers sends the request, and its listener fills the nested adapter, then reports
 * loaded, empty or error through OnLoadDataListener. When the server flags more results, a blank
 * entry is appended, and the adapter draws it as a "view more" tile. Window attach and detach
 * toggle isDetached and cancel the pending request, so a late response does not touch the list. A
 * click on a real user opens that user's page, and the tile opens the following list for the uid
 * given to setUid.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.FocusActivity;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.recyclerview.CustomRecyclerView;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaFollowUserHorizontalView extends RelativeLayout {
    private CustomRecyclerView recyclerView;
    private Context context;
    private UserRecyclerAdapter adapter;
    /**
     * The adapter is built over this list, but the adapter keeps its own list, which only setItems
     * fills, so rows come from each response and not from this field.
     */
    private List<AuchorBean> users = new ArrayList<>();
    /**
     * Sent as "num" with offset 0, so at most this many users are asked for and no later page is
     * ever requested.
     */
    private int pageSize = 100;
    public OnLoadDataListener onLoadDataListener;
    private HttpTask request;
    /**
     * Set only by the window attach and detach callbacks. onResponse reads it to drop results that
     * arrive after the view has left the window.
     */
    private boolean isDetached;

    public TaFollowUserHorizontalView(Context context) {
        super(context);
        initView(context);
    }

    public TaFollowUserHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TaFollowUserHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The root is null, so the layout's own layout_ attributes are not applied, and addView
        // below gives the inflated view this RelativeLayout's default params.
        View rootView = inflate(context, R.layout.ta_follow_user_horizontal_view, null);
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.recyclerview_horizontal);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new UserRecyclerAdapter(context, users);
        recyclerView.setAdapter(adapter);
        addView(rootView);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    /**
     * Each call replaces the stored request handle, and only the latest handle is cancelled on
     * detach. uid is captured by the listener and handed to the adapter on success.
     */
    public void loadFollowUsers(final String uid) {
        ModelRequestListener listener = new ModelRequestListener<FollowInfo>() {
            @Override
            public void onAsyncResponse(FollowInfo response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FollowInfo response) {
                if (onLoadDataListener != null) {
                    onLoadDataListener.onDataError();
                }
            }

            @Override
            public void onResponse(FollowInfo response) {
                // Returns before both the adapter update and the listener, so after detach a
                // successful response produces no callback at all.
                if (isDetached) {
                    return;
                }
                // A null response, a null user list and an empty user list all end in onDataEmpty,
                // and the adapter keeps whatever it showed before.
                if (response != null && response.users != null && !response.users.isEmpty()) {
                    // With more set, a new bean with no uid set is added last. For example, 100
                    // users plus more gives 101 rows, and the 101st becomes the "view more" tile
                    // because onBindViewHolder tests for an empty uid.
                    if (response.more) {
                        AuchorBean bean = new AuchorBean();
                        response.users.add(bean);
                    }
                    // Set before the items, so the "view more" click, which opens the following
                    // list, uses the uid of this request.
                    adapter.setUid(uid);
                    adapter.setItems(response.users);
                    if (onLoadDataListener != null) {
                        onLoadDataListener.onDataLoaded();
                    }
                } else {
                    if (onLoadDataListener != null) {
                        onLoadDataListener.onDataEmpty();
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        // Offset is fixed at 0 and num is pageSize, so each call refetches the same first page.
        params.put("offset", String.valueOf(0));
        params.put("num", String.valueOf(pageSize));
        params.put("uid", uid);
        params.put("simple", "1");
        ModelRequest request = new ModelRequest<>(1, HttpConstant.Login.userFollowingsUrl, listener);
        request.setParams(params);
        // The handle is kept so onDetachedFromWindow can cancel it.
        this.request = HttpClient.execute(request);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared on reattach, so a response to a later loadFollowUsers call updates the list
        // again.
        isDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
        // Cancelling is paired with the isDetached flag, and onResponse also checks that flag.
        if (request != null) {
            request.cancel();
        }
    }

    public void setOnLoadDataListener(OnLoadDataListener listener) {
        this.onLoadDataListener = listener;
    }

    /**
     * For each request that completes, onResponse calls onDataLoaded or onDataEmpty unless the
     * view is detached, and onFailure calls onDataError.
     */
    public interface OnLoadDataListener {
        void onDataLoaded();

        void onDataError();

        void onDataEmpty();
    }

    /**
     * One instance uses a single shared click listener. Each row's bean is stored as the row's tag
     * so the listener can tell a real user from the "view more" tile.
     */
    public static class UserRecyclerAdapter extends RecyclerView.Adapter<UserRecyclerAdapter.ViewHolder> {
        private List<AuchorBean> items = null;
        private Context context;
        private LayoutInflater inflater;
        /**
         * The uid whose followings are shown. It is passed to FocusActivity when the "view more"
         * tile is clicked.
         */
        private String uid;

        /**
         * The adapter starts with its own empty list. Rows appear only once setItems copies
         * entries in.
         */
        public UserRecyclerAdapter(Context context, List<AuchorBean> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        @Override
        public int getItemCount() {
            if (items != null && items.size() != 0) {
                return items.size();
            } else {
                return 0;
            }
        }

        /**
         * Copies the given entries into the adapter's own list and redraws everything. datas must
         * not be null, since addAll would throw.
         */
        public void setItems(List<AuchorBean> datas) {
            if (this.items != null) {
                this.items.clear();
            } else {
                this.items = new ArrayList<>();
            }
            this.items.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.ta_follow_user_item_view, parent, false);
            ViewHolder holder = new ViewHolder(itemView);
            holder.icon = (GoldBorderRoundedView) itemView.findViewById(R.id.user_icon_iv);
            holder.nameView = (TextView) itemView.findViewById(R.id.user_name_tv);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AuchorBean bean = items.get(position);
            // TextUtils.isEmpty treats null and "" alike, so any bean without a uid, like the one
            // appended when more is set, is drawn as the tile with a local drawable and the "view
            // more" text.
            if (TextUtils.isEmpty(bean.uid)) {
                holder.icon.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.follow_more_icon), 0, 0);
                holder.nameView.setText(StringUtils.getString(R.string.view_more));
            } else {
                holder.icon.loadData(bean, null, 0, 0);
                holder.nameView.setText(bean.getVerifiedName());
            }
            // The tag is rewritten on every bind, so a recycled row always carries the bean now
            // shown in it.
            holder.itemView.setTag(bean);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuchorBean bean = (AuchorBean) v.getTag();
                if (bean != null) {
                    // A real user opens that user's page, with a source label for the visit. The
                    // tile instead opens FocusActivity for the uid set through setUid.
                    if (!TextUtils.isEmpty(bean.uid)) {
                        PersonalActivity.start(context, bean.uid, "others_personal_page_focus", 0);
                    } else {
                        Intent intent = new Intent(context, FocusActivity.class);
                        intent.putExtra("uid", uid);
                        context.startActivity(intent);
                    }
                }
            }
        };

        /**
         * The fields are filled in onCreateViewHolder right after inflation, and onBindViewHolder
         * reads them.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            GoldBorderRoundedView icon;

            public ViewHolder(View view) {
                super(view);
            }
        }
    }
}
