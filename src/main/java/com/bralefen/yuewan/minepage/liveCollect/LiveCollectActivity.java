/*
 * Shows the signed-in user's collected rooms as a paged list and lets each row toggle its
 * collected state. onCreate builds the list and a loading overlay in the same container, then
 * requests offset 0. getProomList feeds each page into RefreshListWidget and keeps the server's
 * next offset in mOffset. A row's collect click goes to startCollect or, after a confirm dialog,
 * to the cancel request; both update the row's flag, redraw the list and call
 * MineFragment.updateUserInfo. The activity registers on the event bus in onCreate and unregisters
 * in onDestroy.
 */
package com.bralefen.yuewan.minepage.liveCollect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.RecommendUser;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.ProomCollectRequest;
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.CollectProomBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyMessageEvent;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.minepage.MineFragment;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName LiveCollectActivity
 * @Description 我喜欢的直播
 */
public class LiveCollectActivity extends BaseFragmentActivity {

    protected LinearLayoutManager layoutManager;
    private TextView titleTv;
    /**
     * Offset for the next load-more. It starts at 0 for the first request and is replaced by each
     * successful response.
     */
    private int mOffset = 0;
    private ViewLoading loading;
    private RefreshListWidget<RecommendUser> refreshListWidget;
    private HeaderEasyAdapter<RecommendUser> adapter;//适配器

    public static void start(Activity context) {
        // Only signed-in users reach the screen; others are sent to login and no activity starts.
        if (!UserUtils.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(context);
            return;
        }
        context.startActivity(new Intent(context, LiveCollectActivity.class));
    }

    @Override
    protected void onResume() {
        // Each traced lifecycle method wraps its super call in an ActivityAgent.onTrace pair, true
        // before and false after.
        ActivityAgent.onTrace("com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //清除未读提示
        NotifyInfoProvider.getInstance().clearUnread(14L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // The guard means register is only called when this instance is not already registered.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.bQ);
        ViewGroup fl = (ViewGroup) findViewById(R.id.Am);
        //初始化列表控件
        initRefreshListWidget(fl);
        initLoadingView(fl);
        findViewById(R.id.uX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTv = findViewById(R.id.SE);
        // The first request uses mOffset, which is still 0 at this point.
        titleTv.setText("我收藏的");
        loading.setVisibility(View.VISIBLE);
        getProomList(mOffset);
        ActivityAgent.onTrace("com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity", "onCreate", false);
    }


    @Override
    protected void onDestroy() {
        // Unregisters under the same kind of guard, mirroring the registration in onCreate.
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    private void initLoadingView(ViewGroup fl) {
        loading = new ViewLoading(this);
        loading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fl.addView(loading);
    }

    private void initRefreshListWidget(@NonNull View fl) {
        refreshListWidget = new RefreshListWidget<RecommendUser>() {

            @Override
            protected void requestPageIndex(int y) {
                // Page 1, the refresh case, requests offset 0; a load-more asks from the offset the
                // server gave last.
                getProomList(y == 1 ? 0 : mOffset);
            }

            @Override
            public View setEmptyLayout(ViewGroup contentView) {
                // Placeholder with its image and text, returned to the widget for the empty list.
                return PlaceHolderView.createEmptyView(LiveCollectActivity.this, R.drawable.mr, "您还没有收藏记录～");
            }

            @Override
            public View setErrorLayout(ViewGroup contentView) {
                PlaceHolderView stateView = PlaceHolderView.createErrorView(LiveCollectActivity.this);
                // The retry control is made visible here and repeats the request from the current
                // mOffset.
                stateView.getRetry().setVisibility(View.VISIBLE);
                stateView.getRetry().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getProomList(mOffset);
                    }
                });
                return stateView;
            }
        };
        refreshListWidget.bindView((ViewGroup) fl);
        refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));//底层灰色
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //列表的管理器布局
        refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);
        //设置适配器
        adapter = new HeaderEasyAdapter<RecommendUser>(this, new ArrayList<>(), new LiveCollectListener() {
            @Override
            public void onCollectClick(RecommendUser mRecommendUser) {
                if (mRecommendUser.isCollect()) {
                    cancleCollect(mRecommendUser);
                } else {
                    startCollect(mRecommendUser);
                }
            }
        }) {
            @Override
            protected ItemViewHolder<RecommendUser> getViewHolder(int viewType) {
                // Every row uses LiveCollectItemHolder, whatever its viewType.
                return new LiveCollectItemHolder();
            }
        };
        refreshListWidget.setAdapter(adapter);
        refreshListWidget.getController().disableOverDrag();
        //添加一个30dp的底部
        View footView = new View(this);
        footView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(30.0F)));
        adapter.addFooterView(footView);
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<RecommendUser>() {
            @Override
            public void onItemClick(int position, RecommendUser data) {
                // Rows without a liveid ignore taps; the others open that live room with a fixed
                // source tag.
                if (!TextUtils.isEmpty(data.getLiveid()))
                    ActivityJumpCenter.jumpWithSource(LiveCollectActivity.this, data.getLiveid(), "live_collect_list_page");
            }
        });

    }

    private void getProomList(final int page) {
        // The overlay is shown on every request, including refresh and load-more. Each callback
        // hides it again unless the activity is finishing.
        loading.setVisibility(View.VISIBLE);
        ProomCollectRequest.loadCollectList(page, new ModelRequestListener<CollectProomBean>() {

            @Override
            public void onResponse(CollectProomBean collectProomBean) {
                // A response that arrives after the activity started finishing is dropped without
                // touching any view.
                if (isFinishing()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                // more == false tells the list this is the last page. Its page index is the offset
                // plus one: the first page is 1, so the next load-more (2) is not taken for a refresh.
                mOffset = collectProomBean.offset;
                refreshListWidget.onGetListData(collectProomBean.list, page + 1, !collectProomBean.more);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, CollectProomBean collectProomBean) {
                if (isFinishing()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                // mOffset is left as it was, so the retry from setErrorLayout asks for the same
                // page again.
                refreshListWidget.addListError();
            }

            @Override
            public void onAsyncResponse(CollectProomBean collectProomBean) {
            }
        });
    }

    /**
     * Collects the room by prid with no confirmation. errno 0 sets the row collected and logs an
     * event; any other errno sets it uncollected. Either way the whole list redraws and
     * MineFragment refreshes. A transport failure only toasts errmsg and leaves the row as it is.
     */
    private void startCollect(final RecommendUser mRecommendUser) {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                if (baseBean != null && baseBean.errno == 0) {
                    mRecommendUser.setCollect(true);
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "public_house_collection", "from", "mine_follow_room");
                } else {
                    mRecommendUser.setCollect(false);
                }

                // The row's position isn't known here, so every row is redrawn.
                refreshListWidget.getMyAdapter().notifyDataSetChanged();
                MineFragment.updateUserInfo();
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                ToastUtils.showToastText(BaseApplication.getContext(), errmsg);
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }
        };

        ProomCollectRequest.collectProom(mRecommendUser.getPrid(), listener);
    }

    private void cancleCollect(final RecommendUser mRecommendUser) {
        // A null row is ignored and no dialog opens.
        if (mRecommendUser == null) {
            return;
        }
        CustomDialogNew dialogNew = new CustomDialogNew(this);
        dialogNew.setMessageText("取消收藏后无法快速进入喜欢的房间哦～");
        dialogNew.setCancelText("取消收藏");
        dialogNew.setOkText("暂不取消");
        // Only the cancel-text button sends the request; the ok button does nothing, and taps
        // outside the dialog don't dismiss it.
        dialogNew.setCanceledOnTouchOutside(false);
        dialogNew.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {

            }

            @Override
            public void onClickCancel() {
                ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

                    @Override
                    public void onResponse(BaseBean baseBean) {
                        if (isFinishing()) {
                            return;
                        }
                        // errno 0 clears the flag and logs the cancel event; any other errno keeps
                        // the row collected.
                        if (baseBean != null && baseBean.errno == 0) {
                            mRecommendUser.setCollect(false);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("from", "follow_room");
                            map.put("userid", UserUtils.getUid());
                            map.put("prid", mRecommendUser.getPrid());
                            map.put("liveid", mRecommendUser.getLiveid());
                            EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "public_house_cancel_collection", "from", "liveroom_barrage");
                        } else {
                            mRecommendUser.setCollect(true);
                        }

                        refreshListWidget.getMyAdapter().notifyDataSetChanged();
                        MineFragment.updateUserInfo();

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                        // A transport failure only shows errmsg; the row flag and list stay
                        // unchanged.
                        ToastUtils.showToastText(BaseApplication.getContext(), errmsg);
                    }

                    @Override
                    public void onAsyncResponse(BaseBean baseBean) {

                    }
                };
                ProomCollectRequest.cancelCollectProom(mRecommendUser.getPrid(), listener);
            }

            @Override
            public void Trigger(Object obj) {

            }
        });
        dialogNew.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(NotifyMessageEvent messageEvent) {
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.minepage.liveCollect.LiveCollectActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
